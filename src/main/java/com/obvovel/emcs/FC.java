/*
 * Reads an IP address for the object's top-level ID by sending an SQL read packet through an
 * SQLProxySession and waiting for the reply. getIP builds the packet and then polls the shared
 * responseString field. handleResponsePacket is called back from the session and fills that field
 * with the parsed result, or with an empty string when nothing usable came back. The call blocks
 * its caller for up to about one second and falls back to the loopback address on a timeout or an
 * empty answer.
 */
package com.obvovel.emcs;

import com.obvovel.util.Util;
import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.SQLParse;
import edu.norrovo.bsm.common.comm.SQLProxySession;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class represents an FC object for (currently) reading an IP address.
 * 
 * This class uses log4j for logging.
 * 
 */
public class FC {
    private static final Logger log = Logger.getLogger(FC.class.getName());

    private EmcsObject wrappedObject = null;

    /**
     * Null means no reply yet; handleResponsePacket sets it to a value or to "", and getIP resets
     * it to null before each send.
     */
    private String responseString = null;

    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * constructor
     * @param object
     */
    public FC(EmcsObject object) {
        wrappedObject = object;
    }

    /**
     * This method returns an ip address
     * 
     * @return retrieved String or the loopback address if unable to read IP.
     */
    public String getIP() {
        // String Constants
        String hostname = "127.0.0.1";
        Packet packet = new Packet();

        // Polling budget: with 10 ms steps the wait loop runs at most 100 times, about one second,
        // before it gives up.
        int maxSleep = 1000;
        int sleepLength = 10;

        // The SQL query is keyed by the top part of the wrapped object's ID, not by the full ID.
        int fcTop = wrappedObject.getEmcsObjectID().getObjIdTop();
        String query = SQLFormatterManager.instance().createGetIPQuery(fcTop);

        // Create a packet
        packet.to = wrappedObject.getEmcsObjectID();

        packet.cmd = Protocol.SQL_READ;

        // The same tag is written before and after the three string triples below.
        packet.putAttribute((short) 69);

        packet.putAttribute(AttributeTags.makeTriple((short) 68));
        packet.putSTRING(hostname);

        packet.putAttribute(AttributeTags.makeTriple((short) 67));
        packet.putSTRING("GREEDO");

        packet.putAttribute(AttributeTags.makeTriple((short) 64));
        packet.putSTRING(query);

        packet.putAttribute((short) 69);

        // Holding the lock makes a second getIP call on the same FC wait, so it cannot clear
        // responseString while the first call is still polling.
        synchronized (this) {
            responseString = null;
            new SQLProxySession().sendPacket(packet, new ResponseHandler(){

                @Override
                public void handleResponse(Packet packet) {
                    handleResponsePacket(packet);
                }});
            // Wait for a response
            
            int timeSlept = 0;

            // Exits as soon as the handler stores any non-null value, including the empty string
            // it writes when the reply is unusable.
            while (responseString == null && timeSlept < maxSleep) {
                timeSlept += sleepLength;

                Util.sleep(sleepLength);
            }

            // On a timeout the error dialog is shown and the result is forced to "", so the
            // loopback fallback below applies.
            if (timeSlept >= maxSleep) {
                ErrorDialog.showErrorMessage("FC:getIP - no response");
                responseString = "";
            }
        }

        String returnValue = responseString;

        if (returnValue == null || "".equals(returnValue)) {
            log.info("FC.getIP returning loopback");
            returnValue = "127.0.0.1";
        }

        return returnValue;
    }

    /**
     * This is the response handler which takes action after the response has
     * returned from the server
     * 
     * Note: responseString stays null until a response is recieved or timed
     * out
     * @param packet
     */
    private void handleResponsePacket(Packet packet) {
        // Only this reply command is parsed as SQL rows; any other reply is reported through
        // ErrorDialog and yields "".
        if (packet.cmd == 109) {
            try {
                Vector<String> rows = SQLParse.parseSqlResponse(packet);
                Iterator<String> pos = rows.iterator();
                while(pos.hasNext()) {
                    try {
                        Vector<String> parameterList = SQLParse.parseSqlRow(pos.next());
                        // Only a single-column row is taken as the address, and if several rows
                        // qualify the last one wins. Wider rows are only logged.
                        if (parameterList.size()==1) {
                        	responseString = parameterList.get(0);
                        } else {
                            for (String parameter : parameterList){
                                log.debug("com.obvovel.emcs.handleResponsePacket value = " +  parameter);
                            }
                        }
                    } catch (SQLParse.SQLParseException sqle1) {
                        log.error("SQLParseException occured",sqle1.getCause());
                    }
                }
            } catch (SQLParse.SQLParseException sqle2) {
                log.error("SQLParseException occured",sqle2.getCause());
                ErrorDialog.showErrorMessage(" Bad SQL response from Server ");
            }
        } else {
            ErrorDialog.showErrorMessage(packet);
        }

        // Guarantees a non-null value after every reply, so the wait loop in getIP ends even when
        // no address was found.
        if (responseString == null) {
            responseString = "";
        }

    }


}
