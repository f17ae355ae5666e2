/*
 * Starts an external VPN client program to open or close a tunnel, passing the profile, user name
 * and password from its fields as command-line arguments. connect() and disconnect() each launch
 * the program once and return at once, without reading its output or exit status; a launch failure
 * is logged, not thrown. isConnected() throws UnsupportedOperationException. The fields are plain
 * bean properties and must be set before connect() is called.
 */
package com.obvovel.util.vpn;

import edu.norrovo.bsm.common.util.UserSettings;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CiscoVPN implements VPNConnectable {

    /**
     * Same value as in ManualVPN, OpenVPN and RasdialVPN.
     */
    private static final long serialVersionUID = 9384023804L;
    private static final Logger log = Logger.getLogger(CiscoVPN.class.getName());

    static {
        // Runs once at class load, so later changes to the logging setting do not reach this
        // logger. log4j's Level.toLevel falls back to DEBUG for a name it does not recognise.
        log.setLevel(
                Level.toLevel(
                        UserSettings.instance()
                        .getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)
                )
        );
    }

    private String clientPath;

    public String getClientPath() {
        return clientPath;
    }

    public void setClientPath(String clientPath) {
        this.clientPath = clientPath;
    }

    private String profilePath;

    public String getProfilePath() {
        return profilePath;
    }

    public void setProfilePath(String profilePath) {
        this.profilePath = profilePath;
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
    public void connect() {
        // Each value is one array element, so spaces survive. A null field makes exec throw
        // NullPointerException, which the IOException catch below does not handle.
        String cmd[] = new String[]{clientPath, "connect", profilePath, "user", userName, "pwd", Password};
        // same command with the password masked, for logging
        String shownCmd[] = new String[]{clientPath, "connect", profilePath, "user", userName, "pwd", "****"};

        try {
            log.info("connect "+String.join(" ", shownCmd));
            // Only starts the process. The returned Process is not waited on, so the tunnel may
            // not be up when connect() returns.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ex) {
            log.error("Can not exec " + String.join(" ", shownCmd));
        }

    }

    @Override
    public void disconnect() {
        //C:\“Program Files (x86)”\Cisco\“Cisco AnyConnect Secure Mobility Client”\vpncli.exe disconnect
        String cmd[] = new String[]{clientPath, "disconnect"};

        try {
            log.info("disconnet "+String.join(" ", cmd));
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ex) {
            log.error("Can not exec " + String.join(" ", cmd));
        }
    }

    @Override
    public boolean isConnected() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String toString() {
        return "CiscoVPN";
    }

}
