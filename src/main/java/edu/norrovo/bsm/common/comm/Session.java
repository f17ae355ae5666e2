package edu.norrovo.bsm.common.comm;

import com.obvovel.exceptions.DBException;
import com.obvovel.exceptions.ProfilesConnectionException;
import com.obvovel.util.Util;

import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.entity.EmcsUserPerm;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Container encapsulating a EMCS jEMS client.
 * <p>
 * 
 * Container manages communication with a single endpoint server.  It creates
 * the socket to that server, sends packets to it and dispatches the replies
 * to the registered callbacks.
 */
public class Session implements Runnable {
	private static final Logger log = Logger.getLogger(Session.class.getName());
	public static final int retryCount = 2;
	private static final ResourceBundle language = ResourceBundle
			.getBundle("edu/norrovo/bsm/common/comm/Session");

	private static final ResourceBundle MAIN__BUNDLE = ResourceBundle
			.getBundle("edu/norrovo/bsm/jEMS/gui/JemsMDI");

	/**
	 * A delay of 0 ms runs each reply handler as soon as the single delayTimer thread is free.
	 * Handlers therefore run one at a time, in the order the replies were read.
	 */
	private static final int messageDelayTime = 0;

	private Timer delayTimer;
	private boolean isAdmin = false;
	private Socket socket = null;
	private DataOutputStream outputStream = null;
	private DataInputStream inputStream = null;
	/**
	 * The unit is seconds. With this default, a registered request gets its timeout check after
	 * 60000 ms and counts as expired after 75000 ms.
	 */
	private double defaultTimeOut = 60.0;
	private UserSettings userSettings;
	private boolean loggedInFlag;
	private int pktSeqNumber;
	public EmcsObjectID userObjID, dbMgrID, compMgrID, trendMgrID, cbkMgrID,
			archiveMgrID;

	private String dbUserName, dbPassword, dbHostName, shellUserName, shellPassword,
			userName;
	private boolean sqlSSHTunnel;
	private EmcsUserPerm userPerm = EmcsUserPerm.adminPerm;
	private EmcsAcronym userPermAcronym;
	/**
	 * substring(1) drops the first character of the bundle's version string before it is compared
	 * with the server's version at login.
	 */
	private String profileUpdateDate, profileUpdateTime, ourVersion = MAIN__BUNDLE
			.getString("version").substring(1), serverExpectedVersion, savedUsername, savedPassword;

	private static Session instance = null;
	private Registry registry;
	private Vector<LoginStatusObserver> loginStatusObserverVector = new Vector<LoginStatusObserver>();
	private Vector<UnsolicitedPacketHandler> unsolicitedPacketHandlerVector = new Vector<UnsolicitedPacketHandler>();
	Thread sessionThread;

	static {
		// The log level is read from the user settings once, when the class loads.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
				UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	/**
	 * access to the default singleton instance of this class.
	 * 
	 * @return the default singleton instance
	 */
	public synchronized static Session instance() {
		if (instance == null) {
			instance = new Session();
		}

		return instance;
	}

	/**
	 * Hand the response to the callback on the delay timer thread.
	 */
	private void doCallback(final RegistryEntry entry, final Packet response) {
		TimerTask delayedMessage = new TimerTask() {
			public void run() {
				try {
					entry.callBackObj.handleResponse(response);
				} catch (RuntimeException e) {
					// an exception escaping here would cancel the timer and every later reply
					log.error("response handler failed", e);
				}
			}
		};
		delayTimer.schedule(delayedMessage, messageDelayTime);
	}

	public static class LoginException extends Exception {
		private static final long serialVersionUID = 100L;

		LoginException() {
		}

		LoginException(String description) {
			super(description);
		}
	}

	public synchronized boolean isLoggedIn() {
		return loggedInFlag;
	}

	public boolean getAdminFlag() {
		return isAdmin;
	}
	public String getUserName() {
		return userName;
	}

	SocketFactory socketFactory = null;
	javax.net.ssl.TrustManager[] trustAllCerts = new javax.net.ssl.TrustManager[] { new TrustManager() };

	/**
	 * Have the TLS handshake check that the server certificate matches the
	 * host name the socket was opened to.
	 */
	private static void enableHostnameVerification(Socket socket) {
		// Sockets from a non-TLS factory are left unchanged.
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			SSLParameters params = sslSocket.getSSLParameters();
			// This must be set before any read or write, because the first I/O on the socket
			// starts the handshake that applies the check.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			sslSocket.setSSLParameters(params);
		}
	}

	/**
	 * Create a socket to the EMCSServerSSL, log in, set up the thread to
	 * handle replies, and notify anyone who cares that we just logged in!
	 */
	public synchronized void logIn(String userName, String passWord)
			throws LoginException, UnknownHostException, IOException {

		// This stays false unless the reply holds attribute 73. In that case logIn returns without
		// an exception but also without logging in, so callers must check isLoggedIn().
		boolean localLoggedInFlag = false;
		this.userName=userName;
		// This is a non-daemon timer. It is cancelled only when the reply command is 79; otherwise
		// it lives until its task has run.
		final Timer loginTimer = new Timer(false);
		
		// Create the SSLSocketFactory
		try {			
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null,null,new java.security.SecureRandom());
			socketFactory = sc.getSocketFactory();
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			log.error("\n Sorry, exiting.\n.", e.getCause());
			JemsMDI.exit(1);
		}
		 
		try {
			socket = socketFactory.createSocket(userSettings
					.getUserSetting(UserSettings.SettingItem.APP_HOST_ADDRESS),
					Integer.parseInt(userSettings
							.getUserSetting(UserSettings.SettingItem.HOST_PORT_NUMBER)));
			enableHostnameVerification(socket);
			// This disables Nagle's algorithm, so small packets go out without waiting to be
			// coalesced.
			socket.setTcpNoDelay(true);
			inputStream = new DataInputStream(new BufferedInputStream(
					socket.getInputStream()));
			outputStream = new DataOutputStream(new BufferedOutputStream(
					socket.getOutputStream()));
		} catch (UnknownHostException e) {
			log.error("Throwing UnknownHostException", e.getCause());
			throw (e);
		} catch (IOException e) {
			log.error("Throwing IOException", e.getCause());
			e.printStackTrace();
			throw (e);
		}
		
		// Log into the EMCS server by building up a packet with the username
		// and password.
		Packet loginPacket = new Packet();
		Packet resp = new Packet();

		// Create a packet with the username/password.
		// from object is empty.
		//
		loginPacket.to = new EmcsObjectID(100, 10, 0);
		loginPacket.from = new EmcsObjectID();
		loginPacket.cmd = Protocol.USER_WRITE;
		loginPacket.putAttribute(AttributeTags.makeTriple((short) 64)).putSTRING(
						userName);
		loginPacket.putAttribute(AttributeTags.makeTriple((short) 65)).putSTRING(
						passWord);

		try {
			loginPacket.write(outputStream);

			// close the input stream if no reply arrives within 30 seconds
			long futureTime = System.currentTimeMillis() + 30000;

			// Closing the stream makes the blocked resp.read below fail with an IOException, which
			// limits the wait for the login reply to 30 s. The task tests the shared loggedInFlag,
			// not the local flag.
			loginTimer.schedule(new TimerTask() {
				public void run() {
					Thread.currentThread().setName("LoginTimeOutTask");
					if (!loggedInFlag && inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							log.error("IOException caught", e.getCause());
						}
						inputStream = null;
					}
				}
			}, new Date(futureTime));
			resp.read(inputStream);
		} catch (IOException e) {
			log.error("Throwing IOException", e.getCause());
			e.printStackTrace();
			throw (e);
		}

		// set the default user permision in case we don't get one from the
		// server.
		userPerm = EmcsUserPerm.adminPerm;
		// A fresh acronym is made for every login, so profile names from a previous login do not
		// carry over. The permission above stays adminPerm unless attribute 25 arrives.
		userPermAcronym    = new EmcsAcronym();

		if (resp.cmd == 79) {
			loginTimer.cancel();
			// Each attribute is a triple-encoded tag, then a data tag that must match the expected
			// type, then the value. Reading stops when the whole reply is consumed. Fields are
			// assigned as they are parsed, so a LoginException thrown midway leaves the earlier
			// ones updated.
			while (resp.position() < resp.length) {
				short aTag = resp.getINT8U();

				// Get all the attributes and data from the reply packet.
				if (AttributeTags.isTriple(aTag)) {
					aTag = AttributeTags.readTriple(aTag);
				} else {
					log.error("Throwing LoginException");
					throw (new LoginException(language
							.getString("Rcvd_Bad_Attribute_from_the_Server")));
				}

				switch (aTag) {
				case 73: // login allowed
					short dTag = resp.getINT8U();

					if (dTag == 33) {
						// Any value other than 1 counts as a refusal.
						localLoggedInFlag = (resp.getINT8U() == 1);
						if(!localLoggedInFlag){
							log.error("Throwing LoginException");
							throw (new LoginException(language
									.getString("Bad_UserName_or_Password")));
						}
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 9: // user object id
					dTag = resp.getINT8U();
					if (dTag == 2) {
						userObjID = resp.getObjectID();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 74: // database manager id
					dTag = resp.getINT8U();
					if (dTag == 2) {
						dbMgrID = resp.getObjectID();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 75: // component manager id
					dTag = resp.getINT8U();

					if (dTag == 2) {
						compMgrID = resp.getObjectID();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 76: // trend manager id
					dTag = resp.getINT8U();

					if (dTag == 2) {
						trendMgrID = resp.getObjectID();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 79: // callback manager id
					dTag = resp.getINT8U();

					if (dTag == 2) {
						cbkMgrID = resp.getObjectID();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 80: // archive manager id
					dTag = resp.getINT8U();

					if (dTag == 2) {
						archiveMgrID = resp.getObjectID();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 2: // profile building name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						userPermAcronym.setBuildingName(resp.getSTRING());
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 3: // profile system name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						userPermAcronym.setSystemName(resp.getSTRING());
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 4: // profile subsystem name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						userPermAcronym.setSubsystemName(resp.getSTRING());
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 5: // profile object name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						userPermAcronym.setObjectName(resp.getSTRING());
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 81: // database user name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						dbUserName = resp.getSTRING();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 82: // database password
					dTag = resp.getINT8U();

					if (dTag == 0) {
						dbPassword = resp.getSTRING();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 83: // database host name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						dbHostName = resp.getSTRING();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 84: // SSH tunnel user name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						shellUserName = resp.getSTRING();
						sqlSSHTunnel = true;
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 85: // SSH tunnel password
					dTag = resp.getINT8U();

					if (dTag == 0) {
						  shellPassword = resp.getSTRING();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}

					break;

				case 21: // profile update date
					dTag = resp.getINT8U();

					if (dTag == 3) {
						profileUpdateDate = resp.getDATE();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 22: // profile update time
					dTag = resp.getINT8U();

					if (dTag == 4) {
						profileUpdateTime = resp.getTIME();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 71: // read and ignored
					// The data tag and 16-bit value are consumed unchecked to keep the reader
					// aligned with the next attribute.
					resp.getINT8U();
					resp.getINT16U();
					break;

				case 25: // profile permissions
					dTag = resp.getINT8U();

					if (dTag == 33) {
						short val = resp.getINT8U();
						userPerm = new EmcsUserPerm(val);
						// note:  this is a "server-side" bitfield
						// 'set' means has privilege "off-line"
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;
				case 78:// special username: admin
					dTag = resp.getINT8U();

					if (dTag == 33) {
						short val = resp.getINT8U();
						isAdmin = (val == 1);
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;
				case 66: // server side JEMSC version
					dTag = resp.getINT8U();
					if (dTag == 0) {
						serverExpectedVersion = resp.getSTRING();
						System.out.println("Latest Version " + serverExpectedVersion + ", this version " + ourVersion);
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					
					break;

				default: // endpoint should only send us true attributes.
					log.error("Throwing LoginException");
					throw (new LoginException(language
							.getString("Rcvd_Unexpected_attribute_from_the_Server")));
				}
			}
		} else {
			log.error("Throwing LoginException");
			throw (new LoginException(language
					.getString("Check_Username_Password")));
		}
		if (localLoggedInFlag) {

			// These are the credentials reLogIn sends when the session thread reconnects.
			savedUsername = this.userName;
			savedPassword = passWord;
			// This is an exact string match. If no attribute 66 was in the reply,
			// serverExpectedVersion is still null on a first login and the reminder is shown.
			if (!ourVersion.equals(serverExpectedVersion)) {
				JOptionPane.showConfirmDialog(null,
						"Please go to http://updates.example and install latest Digi-SFT ("
								+ serverExpectedVersion + ")",
						"Upgrade Reminder", JOptionPane.DEFAULT_OPTION);
			}

			// Launch a thread to handle any replies sent to us by the
			// EMCSServerSSL server.
			sessionThread = new Thread(this);
			// The thread is a daemon, so it does not keep the JVM alive after the GUI exits.
			sessionThread.setDaemon(true);
			sessionThread.setName("Session Thread");
			sessionThread.setPriority(Thread.MIN_PRIORITY);
			// The thread's first isLoggedIn() call waits for this object's lock until logIn
			// returns, and by then setLoggedInFlag below has set the flag. If it ran earlier it
			// would see false and end at once.
			sessionThread.start();
		}
		// Observers are notified only if the state actually changes.
		setLoggedInFlag(localLoggedInFlag);
		return;
	}

	/**
	 * re-create the socket to the EMCSServerSSL and log in again with the
	 * saved username and password.
	 */
	public synchronized void reLogIn() throws UnknownHostException,
			IOException, LoginException {

		// Unlike logIn, no session thread is started here; run() keeps reading from the new
		// inputStream once this returns.
		boolean localLoggedInFlag = false;

		final Timer loginTimer = new Timer(false);
		
		// Create the SSLSocketFactory
		try {			
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null,null,new java.security.SecureRandom());
			socketFactory = sc.getSocketFactory();
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			log.error("\n Sorry, exiting.\n.", e.getCause());
			JemsMDI.exit(1);
		}
		 
		try {
			socket = socketFactory.createSocket(userSettings
					.getUserSetting(UserSettings.SettingItem.APP_HOST_ADDRESS),
					Integer.parseInt(userSettings
							.getUserSetting(UserSettings.SettingItem.HOST_PORT_NUMBER)));
			enableHostnameVerification(socket);
			socket.setTcpNoDelay(true);
			inputStream = new DataInputStream(new BufferedInputStream(
					socket.getInputStream()));
			outputStream = new DataOutputStream(new BufferedOutputStream(
					socket.getOutputStream()));
		} catch (UnknownHostException e) {
			log.error("Throwing UnknownHostException", e.getCause());
			throw (e);
		} catch (IOException e) {
			log.error("Throwing IOException", e.getCause());
			e.printStackTrace();
			throw (e);
		}
		
		// Log into the EMCS server
		Packet loginPacket = new Packet();
		Packet resp = new Packet();

		// Create a packet with the username/password.
		// from object is empty.
		//
		loginPacket.to = new EmcsObjectID(100, 10, 0);
		loginPacket.from = new EmcsObjectID();
		loginPacket.cmd = Protocol.USER_WRITE;
		// This needs an earlier successful logIn; until then the saved credentials are null.
		loginPacket.putAttribute(AttributeTags.makeTriple((short) 64)).putSTRING(
				savedUsername);
		loginPacket.putAttribute(AttributeTags.makeTriple((short) 65)).putSTRING(
				savedPassword);

		try {
			loginPacket.write(outputStream);

			// close the input stream if no reply arrives within 30 seconds
			long futureTime = System.currentTimeMillis() + 30000;

			// When reLogIn is reached from run() the shared flag is still true, so this task
			// leaves the stream open.
			loginTimer.schedule(new TimerTask() {
				public void run() {
					Thread.currentThread().setName("LoginTimeOutTask");
					if (!loggedInFlag && inputStream != null) {

						try {
							inputStream.close();
						} catch (IOException e) {
							log.error("IOException caught", e.getCause());
						}
						inputStream = null;
					}
				}
			}, new Date(futureTime));
			resp.read(inputStream);
		} catch (IOException e) {
			log.error("Throwing IOException", e.getCause());
			e.printStackTrace();
			throw (e);
		}

		// set the default user permission in case we don't get one from the
		// server.
		userPerm = EmcsUserPerm.adminPerm;
		userPermAcronym = new EmcsAcronym();

		if (resp.cmd == 79) {
			loginTimer.cancel();
			while (resp.position() < resp.length) {
				short aTag = resp.getINT8U();

				// Get all the attributes and data from the reply packet.
				if (AttributeTags.isTriple(aTag)) {
					 aTag = AttributeTags.readTriple(aTag);
				} else {
					log.error("Throwing LoginException");
					throw (new LoginException(language
							.getString("Rcvd_Bad_Attribute_from_the_Server")));
				}

				switch (aTag) {
				case 73: // login allowed
					short dTag = resp.getINT8U();

					if (dTag == 33) {
						localLoggedInFlag = (resp.getINT8U() == 1);
						if (!localLoggedInFlag) {
							log.error("Throwing LoginException");
							throw (new LoginException(language
									.getString("Bad_UserName_or_Password")));
						}
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 9: // user object id
					dTag = resp.getINT8U();

					if (dTag == 2) {
						userObjID = resp.getObjectID();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 74: // database manager id
					dTag = resp.getINT8U();

					if (dTag == 2) {
						dbMgrID = resp.getObjectID();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 75: // component manager id
					dTag = resp.getINT8U();

					if (dTag == 2) {
						compMgrID = resp.getObjectID();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 76: // trend manager id
					dTag = resp.getINT8U();

					if (dTag == 2) {
						trendMgrID = resp.getObjectID();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 79: // callback manager id
					dTag = resp.getINT8U();

					if (dTag == 2) {
						cbkMgrID = resp.getObjectID();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 80: // archive manager id
					dTag = resp.getINT8U();

					if (dTag == 2) {
						archiveMgrID = resp.getObjectID();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 2: // profile building name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						userPermAcronym.setBuildingName(resp.getSTRING());
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 3: // profile system name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						userPermAcronym.setSystemName(resp.getSTRING());
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 4: // profile subsystem name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						userPermAcronym.setSubsystemName(resp.getSTRING());
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 5: // profile object name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						userPermAcronym.setObjectName(resp.getSTRING());
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 81: // database user name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						dbUserName = resp.getSTRING();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 82: // database password
					dTag = resp.getINT8U();

					if (dTag == 0) {
						dbPassword = resp.getSTRING();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 83: // database host name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						dbHostName = resp.getSTRING();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 84: // SSH tunnel user name
					dTag = resp.getINT8U();

					if (dTag == 0) {
						shellUserName = resp.getSTRING();
						sqlSSHTunnel = true;
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 85: // SSH tunnel password
					dTag = resp.getINT8U();

					if (dTag == 0) {
						shellPassword = resp.getSTRING();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}

					break;

				case 21: // profile update date
					dTag = resp.getINT8U();

					if (dTag == 3) {
						profileUpdateDate = resp.getDATE();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 22: // profile update time
					dTag = resp.getINT8U();

					if (dTag == 4) {
						profileUpdateTime = resp.getTIME();
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 71: // read and ignored
					resp.getINT8U();
					resp.getINT16U();
					break;

				case 25: // profile permissions
					dTag = resp.getINT8U();

					if (dTag == 33) {
						short val = resp.getINT8U();
						userPerm = new EmcsUserPerm(val);

						// note: this is a "server-side" bitfield
						// 'set' means has privilege "off-line"
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 78:// special username: admin
					dTag = resp.getINT8U();

					if (dTag == 33) {
						short val = resp.getINT8U();
						isAdmin =(val == 1);
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				case 66: // server side JEMSC version
					dTag = resp.getINT8U();
					if (dTag == 0) {
						serverExpectedVersion = resp.getSTRING();
						System.out.println("Latest Version " + serverExpectedVersion + ", this version " + ourVersion);
					} else {
						log.error("Throwing LoginException");
						throw (new LoginException(language
								.getString("Rcvd_Bad_Data_Tag")));
					}
					break;

				default: // endpoint should only send us true attributes.
					log.error("Throwing LoginException");
					throw (new LoginException(language
							.getString("Rcvd_Unexpected_attribute_from_the_Server")));
				}
			}
		} else {
			log.error("Throwing LoginException");
			throw (new LoginException(language
					.getString("Check_Username_Password")));
		}

		// A reconnect from run() notifies no observer, because the flag was already true.
		setLoggedInFlag(localLoggedInFlag);

		return;
	}

	/**
	 * Do whatever socket close cleaning up needs to be done.
	 */
	public void logOut() {
		// Notify any interested listeners that we are signing off
		setLoggedInFlag(false);
		// The flag is cleared before the socket closes, so the session thread's failing read sees
		// a logged-out state and ends instead of reconnecting. Before any login the socket is null
		// and the NullPointerException below is logged. If one close throws, the later ones are
		// skipped.
		try {
			socket.close();
			inputStream.close();
			outputStream.close();
			EmcsDBConnectionFactory.instance().close();
		} catch (IOException e) {
			log.error("IOException caught", e.getCause());
		} catch (NullPointerException e) {
			log.error("NullPointerException caught", e.getCause());
		}
	}

	/**
	 * Do we have a callback registered of this packet?
	 */
	public boolean isPacketPending(Packet packet) {
		return isPacketPending(Integer.valueOf(packet.seq));
	}

	/**
	 * Do we have a callback registered of this sequence number?
	 */
	public synchronized boolean isPacketPending(Integer checking) {
		// An entry past its expiry still reports true once, but this call removes it, so a second
		// check returns false.
		return registry.containsEntry(checking);
	}

	/**
	 * Send a packet to the endpoint server.
	 */
	public void sendPacket(Packet packet, ResponseHandler callBackObj) {
		packetDispatch(defaultTimeOut, packet, callBackObj);
	}

	/**
	 * Send a packet to the endpoint server.
	 */
	public int sendPacket(double timeout, Packet packet,
			ResponseHandler callBackObj) {
		return packetDispatch(timeout, packet, callBackObj);
	}

	/**
	 * Write the packet to the server and register the callback for its reply.
	 */
	private synchronized int packetDispatch(double timeout, Packet packet,
			ResponseHandler callBackObj) {
		// -1 is returned without sending, the same value used for a write failure below.
		if (!isLoggedIn()) {
			return -1;
		}

		// sequence numbers run from 1 to 65000 and then wrap around.
		if (pktSeqNumber < 65000) {
			// For example, after 65000 the next number is 1. After a write failure sets it to -1,
			// the next packet gets 0.
			pktSeqNumber++;
		} else {
			pktSeqNumber = 1;
		}

		// The caller's from field is always overwritten with this session's user object.
		packet.from = userObjID;

		// Set the sequence number on even commands, except command 94.
		if (packet.cmd % 2 == 0 && packet.cmd != Protocol.ERR_WRITE)
		{
			// This must agree with run(), which treats arriving even commands other than ERR_WRITE
			// as unsolicited.
			packet.seq = pktSeqNumber;
		} // end of seq # set
		try {

			packet.write(outputStream);
		} catch (IOException e) {
			if (isLoggedIn()) {
				// logOut clears the flag first, so the session thread does not try to reconnect
				// after this failure.
				logOut();
				log.error("IOException caught, attempt to write, log out",
						e.getCause());
				ErrorDialog.showErrorMessage(language
						.getString("Logged_Out_By_Server"));
			}
			// -1 keeps the packet out of the registry and is returned to the caller as the failure
			// mark.
			pktSeqNumber = -1;
		}

		// Register the packet. Create a callback timer
		if (packet.getAckFlag() == 1 && pktSeqNumber >= 0) {
			// Packets without the ack flag get no registry entry, so they get no reply callback
			// and no timeout.
			RegistryEntry entry = new RegistryEntry(packet, callBackObj, timeout);
			registry.putEntry(pktSeqNumber, entry);
		}
		return pktSeqNumber;
	}

	/**
	 * Packet logging is not implemented.
	 */
	public void startPacketLogging() {

	}

	/**
	 * Packet logging is not implemented.
	 */
	public void stopPacketLogging() {

	}

	/**
	 * Receive spontaneous packet coming off the wire.  Dispatch messages to waiting callbacks.
	 */
	public void run() {

		while (true) {

			// Receive packets coming from the wire. Pass serious messages
			// onto the anyone who registered to hear about them.
			//
			Packet response = new Packet();
			// This is checked before every read, so logOut ends this thread once the blocked read
			// fails.
			if (!isLoggedIn()) {
				return;
			}

			// protect against corrupt packets possibly arriving.
			try {

				response.read(inputStream);

			} catch (IOException e) {
				if (isLoggedIn()) {
					// The prompt is modal and runs on this thread, so no replies are read while it
					// is shown. It closes after 10 s or when the button is pressed.
					JOptionPane pane = new JOptionPane(
							"Auto reconnet in 10 seconds ... ",
							JOptionPane.INFORMATION_MESSAGE,
							JOptionPane.DEFAULT_OPTION, null,
							new Object[] { "Connect Now" });
					final JDialog dialog = pane.createDialog(null,
							"Connection Lost");
					ActionListener actionListener = new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							dialog.dispose();
						}
					};
					javax.swing.Timer elapseTimer = new javax.swing.Timer(10000,
							actionListener);
					elapseTimer.start();
					dialog.setModal(true);
					dialog.setVisible(true);
					elapseTimer.stop();
					try {
						System.out
								.println("connection broken or logged out by server, reconnecting ...");
						socket.close();
						inputStream.close();
						outputStream.close();
						EmcsDBConnectionFactory.instance().close();
						// Pending requests are dropped without a callback. Their timers still fire
						// later, but timeOutCheck finds no entry and does nothing.
						registry.clearRegistry();
						reLogIn();
						System.out.println("reconnect to Server succeeded");
						EmcsDBConnectionFactory.instance()
								.getMainDBConnection();
						EmcsDBConnectionFactory.instance()
								.getArchiveDBConnection();
						System.out.println("reconnect to Server DB succeeded");
					} catch (IOException | LoginException
							| ProfilesConnectionException | DBException
							| NullPointerException e1) {
						// A failed reconnect is only logged. The loop goes on, the next read on
						// the closed stream fails again, and the prompt comes back.
						log.error(e1.getMessage());
						e1.printStackTrace();
					}
				}
			}

			// unsolicited packets are identified with even cmd codes
			// so don't try to figure out who wants them.
			if (response.cmd % 2 == 0 && response.cmd != Protocol.ERR_WRITE)
			{
				notifyUnsolicitedPacketHandlers(response);
			} else {

				RegistryEntry entry;
				synchronized (this) { // waits until packetDispatch has registered the request a quick reply answers
					entry = registry.getEntry(response.seq);
				}

				if (entry != null) {// if null, a reply came back we didn't want.
					// The handler runs on delayTimer, so a slow handler does not stall reading
					// from the socket.
					doCallback(entry, response);
				} else {
					// else really no one wants this message.  sleep for a bit.
					Util.sleep(100);
				}
			}
		}
	}

	/*
	 * Update the login state and notify the observers when it changes.
	 */
	final protected void setLoggedInFlag(boolean b) {
		// A call with the current value notifies no one.
		if (b != loggedInFlag) {
			loggedInFlag = b;
			notifyLoginObserverers();
		}
	}

	/*
	 * Check to see if this session has timed out waiting for a message.
	 */

	private synchronized void timeOutCheck(int sequenceNumber) {
		if ( registry.containsEntry(sequenceNumber)) {
			RegistryEntry entry = registry.getEntry( sequenceNumber );
			// This is null when containsEntry above found the entry past its expiry and already
			// removed it. No error packet is sent then.
			if (entry == null)
				return;

			// The handler gets this ERR_WRITE packet in place of the reply. It carries the
			// original sequence number, its from is set to the original destination, and its ack
			// flag is 0.
			Packet errorPacket = new Packet();
			errorPacket.from = entry.packet.to;
			errorPacket.seq = entry.packet.seq;
			errorPacket.setAckFlag((short) 0);
			errorPacket.cmd = Protocol.ERR_WRITE;
			errorPacket.putAttribute(AttributeTags.makeTriple((short) 64));
			errorPacket.putINT16U(3003);
			
			// This runs on the entry's own Timer thread, and catching everything keeps a handler
			// exception from escaping into that thread.
			try {
				log.info(ObjectsTable.lookup(errorPacket.from).getEmcsAcronym().toString()
							+": Message timeout.  Message expected within "
							+ entry.seconds + " seconds, it has been "
							+ ((System.currentTimeMillis() - entry.startTime) / 1000.0));
				
				entry.callBackObj.handleResponse(errorPacket);
			} catch (Exception ex) {
				log.error("Exception caught", ex.getCause());
			}
		}
	}
	/*
	 * Manage LoginStatusObservers, which want to know when we log in/out.
	 */
	public boolean addLoginObserver(LoginStatusObserver observer) {
		// Removing first means a re-added observer moves to the end and is notified only once.
		loginStatusObserverVector.remove(observer);// duplicates not allowed.
		loginStatusObserverVector.add(observer);
		// The current state is returned so a new observer need not wait for the next change.
		return isLoggedIn();
	}

	public void removeLoginObserver(LoginStatusObserver observer) {
		loginStatusObserverVector.remove(observer);
	}

	private void notifyLoginObserverers() {
		for (int i = 0; i < loginStatusObserverVector.size(); i++) {
			LoginStatusObserver observer = (LoginStatusObserver) (loginStatusObserverVector
					.get(i));
			if (observer != null) {
				observer.updateLoginStatus(isLoggedIn());
			}
		}
	}
	/* end of LoginStatusObserver stuff. */

	/*
	 * Manage UnsolicitedPacketHandlers.
	 */
	public void addUnsolicitedPacketHandler(UnsolicitedPacketHandler handler) {
		// Removing first keeps each handler in the list only once.
		unsolicitedPacketHandlerVector.remove(handler);// duplicates not allowed.
		unsolicitedPacketHandlerVector.add(handler);
	}

	public void removeUnsolicitedPacketHandler(UnsolicitedPacketHandler handler) {
		unsolicitedPacketHandlerVector.remove(handler);
	}

	private void notifyUnsolicitedPacketHandlers(Packet p) {
		for (int i = 0; i < unsolicitedPacketHandlerVector.size(); i++) {
			UnsolicitedPacketHandler handler = (UnsolicitedPacketHandler) (unsolicitedPacketHandlerVector
					.get(i));
			if (handler != null) {
				handler.handleUnsolicitedPacket(p);
			}
		}
	}
	/*
	 * End of UnsolicitedPacketHandler stuff
	 */

	/*
	 * Constructor.  Creates a session between jEMS and an EMCSServerSSL.
	 */
	private Session() {
		// Set the logged in flag to false. Initially we are not logged in
		// and this call will notify all the LoginStatusObservers that we
		// are currently not logged in.
		setLoggedInFlag(false);
		// setLoggedInFlag(false) above notifies nobody because the flag is already false, so
		// observers are notified explicitly here.
		notifyLoginObserverers();

		// The variable which holds the last sequence number put in a packet.
		// When we send a packet that needs a reply, it gets a sequence
		// number and the reply encloses that same sequence number.
		pktSeqNumber = 0;

		// Create a registry to handle timeouts
		registry = new Registry();

		// Allocate memory for the object ID of this session's
		// user object. It is replaced by the one received at login.
		//
		userObjID = new EmcsObjectID();

		userSettings = UserSettings.instance();
		delayTimer = new Timer();
	}

	/*
	 * Private inner class which manages the registry between the Packets
	 * that have been dispatched to the network and those who want to
	 * be notified with the reply.
	 */
	private class Registry {
		/**
		 * The map is keyed by sequence number. Each entry owns a Timer that is cancelled when
		 * getEntry removes the entry.
		 */
		private final HashMap<Integer, RegistryEntry> registry = new HashMap<Integer, RegistryEntry>();

		public Registry() {
		}

		public void putEntry(int seqNumber, RegistryEntry entry) {
			synchronized (this) {
				registry.put(seqNumber, entry);
				entry.startTimer();
			}
		}

		public boolean containsEntry(Integer seqNumber) {
			boolean returnValue;
			synchronized (this) {
				if (registry.containsKey(seqNumber)) {
					RegistryEntry entry = registry.get(seqNumber);
					if (entry.isExpired()) {
						getEntry(seqNumber);// clean up registry & timers.
					}
					returnValue = true;
				} else {
					returnValue = false;
				}
			}
			return returnValue;
		}

		/**
		 * This removes the entry as well as returning it, so each reply or timeout is handled at
		 * most once. The entry's timer is cancelled here.
		 */
		public RegistryEntry getEntry(Integer seqNumber) {
			RegistryEntry entry;
			synchronized (this) {
				entry = registry.remove(seqNumber);
				if (entry != null) {
					entry.scheduler.cancel();
				}
			}
			return entry;
		}

		public void clearRegistry() {
			synchronized (this) {
				// Entries are dropped here without cancelling their timers.
				registry.clear();
			}
		}

		public int size() {
			int size;
			synchronized (this) {
				size = registry.size();
			}
			return size;
		}

	}

	/*
	 * Private inner class for managing data inserted into the private registry class.
	 */
	private class RegistryEntry {
		private Packet packet;
		private ResponseHandler callBackObj;
		private Timer scheduler;
		private double seconds;
		private long startTime;
		private java.util.TimerTask timeOutTask = null;
		private java.util.TimerTask[] retryTask;

		RegistryEntry(Packet packet, ResponseHandler callBackObj, double seconds) {
			this.packet = packet;
			this.startTime = System.currentTimeMillis();
			this.callBackObj = callBackObj;
			this.seconds = seconds;
			// Each entry gets its own non-daemon Timer, which means one thread per pending request
			// until getEntry cancels it.
			this.scheduler = new Timer(false);
		}

		/**
		 * For example, with the default 60 s timeout an entry is expired after 75000 ms, 15 s
		 * after its timeout check was due.
		 */
		public boolean isExpired() {
			// expired once 125% of the timeout has passed.
			return (System.currentTimeMillis() - startTime) > (seconds * 1250);
		}

		public void startTimer() {
			timeOutTask = new java.util.TimerTask() {
				public void run() {
					// The check goes through the singleton, so it looks in the registry of the
					// instance() session.
					Session.instance().timeOutCheck(packet.seq);
				}
			};
			// This fires seconds * 1000 ms after registration, for example 60000 ms for the
			// default timeout.
			scheduler.schedule(timeOutTask, new Date(System.currentTimeMillis() + (long)(seconds * 1000)));
		}
	} /* end of Registry & RegistryEntry stuff. */

	/*
	 * Getters & setters
	 */
	public String getDbUserName() {
		return dbUserName;
	}
	public String getDbPassword() {
		return dbPassword;
	}

	public String getDbHostName() {
		return dbHostName;
	}

	public boolean isSQLSSHTunnel() {
		return sqlSSHTunnel;
	}
	public String getShellUserName() {
		return shellUserName;
	}
	
	public String getShellPassword() {
		return shellPassword;
	}

	public EmcsUserPerm getUserPerm() {
		return userPerm;
	}

	/**
	 * This replaces the permission received at login until the next login resets it.
	 */
	public void setUserPerm(EmcsUserPerm eup) {
		userPerm = eup;
	}

	public String getProfileUpdateDate() {
		return profileUpdateDate;
	}

	public String getProfileUpdateTime() {
		return profileUpdateTime;
	}

	public EmcsAcronym getUserPermAcronym() {
		return userPermAcronym;
	}

} // End of Session class
