package edu.norrovo.bsm.common.comm;

import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class provides methods which allow requests to be sent out via a socket
 * to the application host process. The reply is read on a separate thread
 * and handed to the callback object. A timer can be started which sends
 * back an "ERR_COMM_TIME_OUT" error response via the same callback method.
 */

public class SQLProxySession implements Runnable {
	// private Logger
	private static final Logger log = Logger.getLogger(SQLProxySession.class.getName());

//  Socket
	private Socket socket = null;

    // outputStream
    private DataOutputStream outputStream = null;

    // inputStream
    private DataInputStream inputStream = null;

	// Time in seconds that the session will wait for a response from the
	// application host after each request goes out.
	private int defaultTimeOut = 500;
	// Call back routine for the response.
	public ResponseHandler callBackObj;

	// host address
	private String hostaddr = "192.168.0.20";

	// host port number
	private int portnum = 6769;

    // Initialize the packet sequence number
	private int pktSeqNumber = 0;
	// Time out check is done using this timer object
	private Timer timeOut;

	// time out value in seconds used by the timer.
	private int seconds = 0;

    // thread for running requests on;
	Thread sqlProxySessionThread;

    // socket Factory
    SocketFactory socketFactory = null;

    // trust cert list for ssl
    javax.net.ssl.TrustManager trustAllCerts[] = new javax.net.ssl.TrustManager[] {
        new TrustManager()
    };

	/**
	 * Method to be called from the GUI thread to send an asynchronous packet
	 * out to the Application Host. When a reply occurs, the method handleResponse
	 * in the object callBackObject will be called and it will be passed the
	 * response packet.
	 */
	public int sendPacket(Packet packet, ResponseHandler  callBackObject ) {
		return packetDispatch(defaultTimeOut, packet, callBackObject);
    }
    /**
	 * Method to be called from the GUI thread to send an asynchronous packet
	 * out to the Application Host. When a reply occurs, the method handleResponse
	 * in the object callBackObject will be called and it will be passed the
	 * response packet.
	 * @param timeout sets the timeout for getting a response packet before an error response is send back
     * @param packet to send to server
     * @param callBackObject to call back when response from server is received
     * @return return this packets sequence number or -1 if error
	 */
    public int sendPacket(int timeout, Packet packet, ResponseHandler  callBackObject ) {
        return packetDispatch(timeout, packet, callBackObject);
    }

	/**
	 * Sends packet to server, stores the timeout and callback object and starts the thread reading the response.
     * @param packetTimeOut timeout to use if ack is needed.
     * @param outPacket packet to send
     * @param callBackObject to notify when packet response arrives.
	 * @return the packet sequence number or -1 on error
	 */
	private synchronized int packetDispatch(int packetTimeOut, Packet outPacket, ResponseHandler callBackObject) {

		// set up our socket
        try {

            // A fresh SSL context is built for every packet. The null managers passed to init
            // select the JVM's default key and trust managers. Any failure here ends the whole
            // application.
            SSLContext sc = SSLContext.getInstance("SSL");

            sc.init(null, null, new SecureRandom());

            socketFactory = sc.getSocketFactory();
        } catch(NoSuchAlgorithmException | KeyManagementException e) {
            log.error("Exception caught " + e.getCause() + "\nSystem error, Exiting.\n.");
			JemsMDI.exit(-1);
        }

        // Set timer for this packet
		seconds = packetTimeOut;
		// Save call back
		this.callBackObj = callBackObject;

		// set up the socket
        try {
            // Every request opens its own connection, and readResponse closes it after the reply,
            // so nothing is reused between packets.
            socket = socketFactory.createSocket(hostaddr, portnum);
            // Disables Nagle's algorithm so small request packets go out without waiting to be
            // coalesced.
            socket.setTcpNoDelay(true);
            inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            outputStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));

        } catch(UnknownHostException e) {
            log.error("UnknownHostException caught", e.getCause());
            return -1;
        } catch( IOException e ) {
            log.error("IOException caught" , e.getCause());
            return -1;
        }

		// create a sequence number with some rollover
		if(pktSeqNumber < 65000) {
			pktSeqNumber += 1;
        } else {
			pktSeqNumber = 1;
        }

		// Only even request commands get a sequence number. ERR_WRITE is even but is sent without
		// one, and odd replies keep their own.
		if(outPacket.cmd % 2 == 0) {// even commands get a sequence number
		    if( outPacket.cmd != Protocol.ERR_WRITE )
                outPacket.seq = pktSeqNumber;
        }

        // send packet to server

        try {
            outPacket.write(outputStream);
        } catch (IOException e) {
            log.error("Exception caught", e.getCause());
            return -1;
        }

        log.debug("Packet Sent : \n"+outPacket.toString());

		// The reader captures this dispatch's socket, streams and callback. The fields are
		// overwritten by the next dispatch while this reply may still be pending.
		final Socket replySocket = socket;
		final DataInputStream replyIn = inputStream;
		final DataOutputStream replyOut = outputStream;
		final ResponseHandler replyCallBack = callBackObject;
		Thread sessionThread = new Thread(new Runnable() {
			public void run() {
				readResponse(replySocket, replyIn, replyOut, replyCallBack);
			}
		});
        // Daemon, so a reply that is still pending does not keep the JVM alive at exit.
        sessionThread.setDaemon(true);
        sessionThread.setName("SQLProxy Thread");
        sessionThread.setPriority(Thread.MIN_PRIORITY);
        sessionThread.start();

        // The counter value is returned even when the packet was not stamped with it.
        return pktSeqNumber;
    }
    /**
	 * Thread is started to process request. Once request is processed callback is notified of response packet
	 */
	public void run() {
		// Uses the fields, so it reads the connection of the most recent dispatch.
		readResponse(socket, inputStream, outputStream, callBackObj);
	}

	/**
	 * Reads the response of one request from the given stream and notifies the given callback.
	 */
	private void readResponse(Socket socket, DataInputStream inputStream, DataOutputStream outputStream, ResponseHandler callBackObj) {
		Packet inPacket = new Packet();
		try {
			// A failed read is only logged, and the callback still receives whatever was read into
			// the packet.
			inPacket.read(inputStream);
		} catch(Exception e) {
			log.error("Exception caught", e.getCause());
		}

		synchronized (this) {
			// The pending timer is cancelled before the callback so that a timeout error is not
			// delivered after a real reply has been handled.
			if (timeOut != null) {
				timeOut.cancel();
			}
		}

		// Notify the client of the response.
        callBackObj.handleResponse(inPacket);

        try { // close the socket
            // The connection is closed only after handleResponse returns.
            socket.close();
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            log.error("Exception caught", e.getCause());
        } catch( NullPointerException e ) {
            log.error("Exception caught", e.getCause());
        }

    }

	/**
	 * Called when the timer times out.
     * An ERR_COMM_TIME_OUT error packet is sent back to the client via callback to notify them that there was a comm error.
	 */
	private synchronized void timeOutCheck() {
		// Create a new error packet for return to the calling object
		Packet errorPacket = new Packet();

		// Fill in the error packet and pass it to the callback as if it had come from the
		// remote Application Host
		errorPacket.setAckFlag((short) 0);
		// The timeout reuses ERR_WRITE with attribute 64 and the ERR_COMM_TIME_OUT code, so the
		// callback sees it in the same form as an error from the host.
		errorPacket.cmd = Protocol.ERR_WRITE;
          errorPacket.putAttribute( AttributeTags.makeTriple((short) 64) );
          errorPacket.putINT16U(ConstantTable.reverseLookup("ERR_COMM_TIME_OUT"));

		// Notify the client
        callBackObj.handleResponse(errorPacket);
    }

	/** Starts a timer that calls timeOutCheck after the stored time out.
	 */
	public void startTimer() {
		// Set timer for this packet
		timeOut = new Timer(true);

		// Set timer for this packet
		timeOut.schedule(
		new TimerTask() {
			/**
			 * The action to be performed by this timer task.
			 */
			public void run() {
				// Fires seconds * 1000 ms after startTimer, using the value stored by the last
				// packetDispatch. Before any dispatch, seconds is 0 and the timer fires at once.
				// The default of 500 gives 500000 ms. The product is int arithmetic, so timeouts
				// above 2147483 seconds overflow. This runs on the timer's own thread.
				timeOutCheck();
			}
		}, new Date(System.currentTimeMillis() + seconds * 1000));
    }

    /**
     *
     * @param hostname to connect to
     * @param portnum to use for socket connection
     */
    public SQLProxySession( String hostname, int portnum )
    {
        // No check is made here; the connection is first attempted on sendPacket.
        this.hostaddr = hostname;
        this.portnum = portnum;

    }

    /**
     * Construct a SQLProxySession using information from UserSettings instance
     */
    public SQLProxySession()
	{
		this.hostaddr = UserSettings.instance().getUserSetting(UserSettings.SettingItem.APP_HOST_ADDRESS);
		// Connects one port above the configured host port, so a setting of 5000 gives 5001. A
		// non-numeric setting throws NumberFormatException.
		this.portnum = Integer.parseInt(UserSettings.instance().getUserSetting(UserSettings.SettingItem.HOST_PORT_NUMBER)) + 1;
    }

	static { // set logging level from settings file
		// Same logging setup as Protocol, applied once when the class loads.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}
}
