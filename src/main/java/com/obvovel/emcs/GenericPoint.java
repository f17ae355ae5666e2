/*
 * Base for points that wrap an EmcsObject and push it to the server as a packet. A subclass sets
 * the command, then calls setReadyForUpdate(true). Each update call then builds a packet from the
 * object with that command and sends it through the shared Session. While the point is ready,
 * setCommand refuses changes. The default response handler clears the flag once the reply carrying
 * the command plus one arrives; until then, repeated update calls resend the same command. Packets
 * sent with the default handler are tracked, and sending stops while 1000 are outstanding.
 */
package com.obvovel.emcs;

import com.obvovel.util.PacketList;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.util.ResourceBundle;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * The base of all point types. This class provides the base functions and attributes
 * required for every point.
 */

public abstract class GenericPoint {

    private static final Logger log = Logger.getLogger(GenericPoint.class.getName());

    protected static final short aOBJ_EU_PRIMARY      =  26;
    protected static final short aOBJ_EU_SECONDARY    =  27;
    protected static final short aOBJ_ID              =   9;
    protected static final short aOBJ_RECEIVER_LOCK   =  29;

    /**
     * Holds packets sent with the default handler until their reply arrives; packets sent with a
     * caller-supplied handler are never added here.
     */
    private final PacketList outstandingPackets = new PacketList();

    private static final ResourceBundle language;

    private static final int MAX_OUTSTANDING_PACKETS = 1000;

    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
        language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/GraphicsViewerFrame");
    }

    protected EmcsObject object;

    /**
     * Command passed to createPacket; it stays 0 until setCommand is called.
     */
    private short command;

    /**
     * True from the moment a subclass prepares a request until the matching reply arrives; it
     * gates every update overload and freezes command.
     */
    private boolean readyForUpdate = false;

    /**
     * Timeout passed to Session.sendPacket by update() and update(ResponseHandler), which take
     * none of their own.
     */
    private final double defaultTimeout = 60.0;

    public abstract short getReadCommand();

    public abstract short getWriteCommand();

    public abstract short getCreateCommand();

    public String getAcronym() {
        return object.getEmcsAcronym().toString();
    }

    public String getEUPrimary() {
        return object.getSimpleAttribute(aOBJ_EU_PRIMARY);
    }

    public void setEUPrimary(String value) {
        this.object.addSimpleAtt(aOBJ_EU_PRIMARY, (short) 36, value);
    }

    public String getEUSecondary() {
        return object.getSimpleAttribute(aOBJ_EU_SECONDARY);
    }

    public void setEUSecondary(String value) {
        this.object.addSimpleAtt(aOBJ_EU_SECONDARY, (short) 36, value);
    }

    public String getObjID() {
        return object.getSimpleAttribute(aOBJ_ID);
    }

    public void setObjID(String value) {
        this.object.addSimpleAtt(aOBJ_ID, (short) 2, value);
    }

    public String getReceiverLock() {
        return object.getSimpleAttribute(aOBJ_RECEIVER_LOCK);
    }

    public void setReceiverLock(String value) {
        this.object.addSimpleAtt(aOBJ_RECEIVER_LOCK, (short) 36, value);
    }

    public int getTrendInterval() {
        return object.getTrendInterval();
    }

    protected abstract void setProperty(Property property, String value);

    public boolean isTrendable() {
        return false;
    }

    /**
     * The property name is not used; every value goes to Property.INPUT of the subclass.
     */
    public void setProperty(String property, String value) {
        setProperty(Property.INPUT, value);
    }

    protected void setReadyForUpdate(boolean readyForUpdate) {
        this.readyForUpdate = readyForUpdate;
    }

    /**
     * While a request is pending the new command is dropped and only logged at debug level, and
     * the caller gets no error.
     */
    protected void setCommand(short command) {
        if (readyForUpdate) {
            StringBuilder builder = new StringBuilder();
            builder.append("com.obvovel.emcs.GenericPoint.setCommand - unable to change command to ");
            builder.append(command);
            builder.append(".  Pending update in progress");

            log.debug(builder.toString());
        } else {
            this.command = command;
        }
    }

    /**
     * Returns the number from Session.sendPacket, or -1 when the point is not ready or the send is
     * skipped or fails.
     */
    public final synchronized int update() {
        int packetNumber = -1;

        if (readyForUpdate) {
            packetNumber = sendPacket(defaultTimeout);
        } else {
            log.debug("Not ready for update");
        }

        return packetNumber;
    }

    public int update(ResponseHandler responseHandler) {
        return update(defaultTimeout, responseHandler);
    }

    public final synchronized int update(double timeout) {
        int packetNumber = -1;

        if (readyForUpdate) {
            packetNumber = sendPacket(timeout);
        } else {
            log.debug("Not ready for update");
        }

        return packetNumber;
    }

    /**
     * Returns the number of outstanding packets.
     * @return number of outstanding packets
     */
    public int getPendingPackets() {
        // Dead packets are purged first, so the count covers only live outstanding requests.
        outstandingPackets.cleanupDead();
        return outstandingPackets.size();
    }

    private int sendPacket(double timeout) {
        // The default handler expects the reply command to be the request command plus one; for
        // example, a command of 62 expects 63.
        return sendPacket(timeout, new GenericPointResponseHandler(command + 0x1));
    }

    private int sendPacket(double timeout, ResponseHandler responseHandler) {
        Packet packet = null;
        int packetNumber = -1;

        outstandingPackets.cleanupDead();

        // At 1000 or more pending packets the send is skipped without an error and -1 is returned.
        if (getPendingPackets() < MAX_OUTSTANDING_PACKETS) {
            try {

                packet = object.createPacket(command);

                Session session = Session.instance();
                packetNumber = session.sendPacket(timeout, packet, responseHandler);

                // Only default-handler sends are tracked, because only that handler removes its
                // packet when the reply arrives.
                if (responseHandler instanceof GenericPointResponseHandler && !outstandingPackets.addPacket(packet)) {
                    log.debug("Packet not sent");
                }

            } catch (EmcsObject.EmcsObjectException e) {
                // If createPacket throws, packet is still null, nothing is removed, and the method
                // returns -1 after showing the error dialog.
                log.error("EmcsObjectException caught",e.getCause());
                if (packet != null) {
                    outstandingPackets.removePacket(packet.seq);
                }
                ErrorDialog.showErrorMessage(language.getString("Error_in_creating_packet."));
            }
        }
        return packetNumber;
    }

    /**
     * With a caller-supplied handler, readyForUpdate stays set after the reply, because only
     * GenericPointResponseHandler clears it.
     */
    public int update(double timeout, ResponseHandler responseHandler) {
        int packetNumber = -1;

        if (readyForUpdate) {
            packetNumber = sendPacket(timeout, responseHandler);
        } else {
            log.debug("Not ready for update");
        }

        return packetNumber;
    }

    protected class GenericPointResponseHandler extends Thread implements ResponseHandler {
        private final int callbackCmd;

        public GenericPointResponseHandler(int callbackCmd) {
            this.callbackCmd = callbackCmd;
        }

        @Override
        public void handleResponse(Packet packet) {
            // A mismatched reply leaves readyForUpdate set, so the point stays ready; in both
            // cases the packet leaves the outstanding list.
            if (packet.cmd != callbackCmd) {
                StringBuilder builder = new StringBuilder();
                builder.append("Bad response, ");
                builder.append(callbackCmd);
                builder.append(" not ");
                builder.append(packet.cmd);

                log.debug(builder.toString());
                ErrorDialog.showErrorMessage(packet);
            } else {
                readyForUpdate = false;
            }
            outstandingPackets.removePacket(packet);
        }
    }

    /**
     * Returns at once while a low-priority background thread fills the collection, so the
     * collection may still be filling when the caller gets it.
     */
    public TrendDataCollection getTrendData(DateTime start, DateTime end) {
        TrendDataCollection result = new TrendDataCollection(this);

        TrendData.GetTrendDataRunner thread = new TrendData.GetTrendDataRunner(result, start, end, object);

        Thread t = new Thread(thread);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();

        return result;
    }
}
