package com.obvovel.util;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Keeps the session busy while a user works without sending anything (editing control block
 * source): once a minute, while beating, it reads the status (attribute 18, command 4 OBJ_READ)
 * of the logged-in user's own object and ignores the reply. Nothing is sent when not logged in.
 *
 * This class uses log4j for logging.
 */
public class HeartBeater {
	private static final Logger log = Logger.getLogger(HeartBeater.class.getName());

	/** Time between beats in milliseconds. */
	private static final long PERIOD = 60000;

	private Timer timer;

	static {
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	public synchronized void startBeating() {
		// A second start while already beating does not add a second timer.
		if (timer != null) {
			return;
		}
		// A daemon thread, so a running timer does not keep the JVM from exiting.
		timer = new Timer("HeartBeater", true);
		// The first beat comes one PERIOD after start, then one every PERIOD.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				beat();
			}
		}, PERIOD, PERIOD);
	}

	public synchronized void stopBeating() {
		if (timer != null) {
			// A cancelled Timer cannot be scheduled again, so the next start makes a new one.
			timer.cancel();
			timer = null;
		}
	}

	private void beat() {
		Session session = Session.instance();
		// Checked on every beat, because the session can log out while the timer runs.
		if (!session.isLoggedIn() || session.userObjID == null) {
			return;
		}
		Packet packet = new EmcsObject(session.userObjID).addSimpleAtt((short) 18).createPacket(Protocol.OBJ_READ);
		session.sendPacket(packet, new ResponseHandler() {
			public void handleResponse(Packet reply) {
				log.debug("Heartbeat reply " + reply.cmd);
			}
		});
	}
}
