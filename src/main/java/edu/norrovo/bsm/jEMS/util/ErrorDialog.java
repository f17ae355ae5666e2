package edu.norrovo.bsm.jEMS.util;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** 
 * Error Display dialog box.
 *  The following error codes are implemented in JEMS GUI, and are called 
 *  without a Packet:
 *  <li> 1 - DataBase Connection failure
 */
public class ErrorDialog {
    /**
     * Language is the resource bundle that is used to display application
     * error messages.
     */
    private static final ResourceBundle language =
            ResourceBundle.getBundle(
                "edu/norrovo/bsm/jEMS/util/ErrorDialog"); // NOI18N
    
    /**
     * Standard Logger for JEMS GUI
     */
    private static final Logger log = Logger.getLogger(
            ErrorDialog.class.getName() );

    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    
    // See the class javadoc for a description.
    public static final int DB_CONNECTION = 1;
    
    /**
     * Time of the last dialog in milliseconds, shared by all overloads, so only one dialog shows
     * per second and later ones are dropped, not queued.
     */
    static private long lastMessage = 0;
    
    /**
	 * Check packet, and display it.
     * Display Error code number and the Error Text.
     * @param p packet to decode
     */
    public static void showErrorMessage(Packet p) {
        int i = 0;
        
        // 94 is the error message command
        if (p.cmd != Protocol.ERR_WRITE) {
            if (lastMessage + 1000 > System.currentTimeMillis())
                //Only display an error message every second or so
                return; 
            lastMessage = System.currentTimeMillis();
            JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("ERROR_Bad_Command_in_Packet"), language.getString("Emcs_Error"), JOptionPane.ERROR_MESSAGE);
        } else {
            // Rewind so the tag lookup reads the packet from its start.
            p.rewind();
            boolean badTag = false;
            String errorMessage = "";

            try {
                // 64 is the error code tag
                i = p.getINT16U((short) 64);
            } catch (NoSuchFieldException ex) {
                badTag = true;
            }
            errorMessage += language.getString("Error_Code_=_") + (new Integer(i)).toString() + ": ";
            errorMessage += ConstantTable.lookupConstantName(i);
            errorMessage += "\n" + getAdvice(i);
            if (badTag) {
                if (lastMessage + 1000 > System.currentTimeMillis())
                    //Only display an error message every second or so
                    return;
                lastMessage = System.currentTimeMillis();                
                JOptionPane.showMessageDialog(JemsMDI.instance(), language.getString("ERROR_Bad_Tag_in_Error_Packet"), language.getString("Emcs_Error"), JOptionPane.ERROR_MESSAGE);
            } else {
                if (lastMessage + 1000 > System.currentTimeMillis())
                    //Only display an error message every second or so
                    return;
                lastMessage = System.currentTimeMillis();                
                log.debug("send message: " + errorMessage + " from ");
                JOptionPane.showMessageDialog(JemsMDI.instance(), errorMessage, language.getString("Emcs_Error"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Display the given error text.
     * @param errorMessage text to display
     */
    public static void showErrorMessage(String errorMessage) {
        if (lastMessage + 1000 > System.currentTimeMillis())
            //Only display an error message every second or so
            return;
        lastMessage = System.currentTimeMillis();
        JOptionPane.showMessageDialog(null, errorMessage, language.getString("Emcs_Error"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Display the error text for an error code implemented in JEMS GUI.
     * @param errorCode code of the error, see the class javadoc
     */
    public static void showErrorMessage(int errorCode) {
        String message;
        switch(errorCode) {
            case DB_CONNECTION:
                message = (language.getString("DB_CONNECTION"));
                break;
            default:
                // Unknown codes show an empty message, still subject to the one-second limit.
                message = "";
        }

        showErrorMessage(message);
    }

    /**
     * Extra advice text for some codes; other codes give an empty line after the message.
     */
    private static String getAdvice( int code ) {
        String returnValue = "";
        switch (code) {
            case 3000:
                returnValue = language.getString("Initialize_SIMUX");
                break;
            case 3003:
                returnValue = language.getString("Check_communication_lines");
                break;
        }
        return returnValue;
    }
    
}
