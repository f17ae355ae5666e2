/*
 * Launches a VPN client program with a config file and a credentials file, as in the Javadoc
 * example, using three path fields that must be set before connect(). connect() only starts the
 * process and returns, without waiting for the tunnel. disconnect() and isConnected() throw
 * UnsupportedOperationException.
 */
package com.obvovel.util.vpn;

import edu.norrovo.bsm.common.util.UserSettings;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <p>
 * openvpn.exe –config C:\dosbox\config-auto.ovpn –auth-user-pass
 * C:\dosbox\auth-auto.txt
 * </p>
 *
 */
public class OpenVPN implements VPNConnectable {

    private static final long serialVersionUID = 9384023804L;
    private static final Logger log = Logger.getLogger(OpenVPN.class.getName());

    static {
        log.setLevel(
                Level.toLevel(
                        UserSettings.instance()
                        .getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)
                )
        );
    }

    private String appPath;

    public String getAppPath() {
        return appPath;
    }

    public void setAppPath(String appPath) {
        this.appPath = appPath;
    }

    private String configPath;

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    private String authPath;

    public String getAuthPath() {
        return authPath;
    }

    public void setAuthPath(String authPath) {
        this.authPath = authPath;
    }

    /**
     * Unlike CiscoVPN and RasdialVPN, no password goes on the command line, so the whole command
     * is logged as it is. A null path field makes exec throw NullPointerException, which is not
     * caught.
     */
    @Override
    public void connect() {
        // The second flag uses a double ASCII hyphen, unlike "-config", so check
        // what the client accepts before changing either.
        String[] cmd = new String[] {appPath,  "-config", configPath, "--auth-user-pass", authPath};
        try {
            log.info("connect "+String.join(" ", cmd));
            // Returns once the process has started, not when the tunnel is up.
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ex) {
            // Logged at info level, where ManualVPN, CiscoVPN and RasdialVPN use error for the
            // same failure.
            log.info("Can not exec "+String.join(" ", cmd));
        }
    }

    @Override
    public void disconnect() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean isConnected() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public String toString(){
        return "OpenVPN";
    }

}
