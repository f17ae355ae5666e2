/*
 * Dials a named connection with the rasdial command, passing the user name and password as
 * arguments. No directory is given, so the system search path locates the command. connect() only
 * starts the process and does not read its result, and a launch failure is logged with the
 * password masked. disconnect() and isConnected() throw UnsupportedOperationException.
 */
package com.obvovel.util.vpn;

import edu.norrovo.bsm.common.util.UserSettings;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class RasdialVPN implements VPNConnectable {

    private static final long serialVersionUID = 9384023804L;
    private static final Logger log = Logger.getLogger(RasdialVPN.class.getName());

    static {
        log.setLevel(
                Level.toLevel(
                        UserSettings.instance()
                        .getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)
                )
        );
    }

    private String connName;

    public String getConnName() {
        return connName;
    }

    public void setConnName(String connName) {
        this.connName = connName;
    }

    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private String Password;

    public String getPassword() {
        return Password;
    }

    public void setPassword(String Password) {
        this.Password = Password;
    }

    @Override
    public boolean isConnected() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void connect() {
        // Arguments follow rasdial's order of entry name, user name and password. A null field
        // makes exec throw NullPointerException, which is not caught.
        String cmd[] = new String[]{"rasdial", connName, userName, Password};
        // same command with the password masked, for logging
        String shownCmd[] = new String[]{"rasdial", connName, userName, "****"};
        try {
            log.info("connect "+String.join(" ", shownCmd));
            // Returns once the process starts, not when the dial finishes.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ex) {
            log.error("Can not exec " + String.join(" ", shownCmd));
        }
    }

    @Override
    public void disconnect() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    @Override
    public String toString(){
        return "RasdialVPN";
    }
}
