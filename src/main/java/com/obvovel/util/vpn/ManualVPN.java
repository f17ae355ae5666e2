/*
 * Brings up a VPN by launching whatever program path names, with no arguments; with a null path,
 * connect() does nothing. disconnect() and isConnected() throw UnsupportedOperationException.
 * autoLaunch is only stored and returned here, and nothing in this class reads it.
 */
package com.obvovel.util.vpn;

import edu.norrovo.bsm.common.util.UserSettings;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ManualVPN implements VPNConnectable {

    private static final Logger log = Logger.getLogger(ManualVPN.class.getName());

    static {
        // Set once at class load from user settings, as in the other launchers.
        log.setLevel(
                Level.toLevel(
                        UserSettings.instance()
                        .getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)
                )
        );
    }
    private static final long serialVersionUID = 9384023804L;

    private boolean autoLaunch;

    public void setAutoLaunch(boolean autoLaunch) {
        this.autoLaunch = autoLaunch;
    }

    public boolean isAutoLaunch() {
        return autoLaunch;
    }

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public void connect() {
        if (path != null) {
            log.info("connect "+path);
            try {
                // The path is passed as a single array element, so spaces in it are kept.
                Runtime.getRuntime().exec(new String[]{path});
            } catch (IOException ex) {
                // The failure is logged and swallowed, so the caller gets no sign that the launch
                // failed.
                log.error("Can Not Launch " + path);
            }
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
        return "ManualVPN";
    }
}
