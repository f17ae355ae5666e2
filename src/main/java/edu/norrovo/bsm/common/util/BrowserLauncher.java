package edu.norrovo.bsm.common.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Opens a web address in the user's browser.
 */
public final class BrowserLauncher {

    private static final Logger log = Logger.getLogger(BrowserLauncher.class.getName());

    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    private BrowserLauncher() {
    }

    /**
     * Hands the address to the desktop's browser; where Java has no desktop support (common on
     * Linux without GNOME) the desktop's own opener, xdg-open, is run instead.
     *
     * @throws IOException when the address is malformed or no browser could be started
     */
    public static void openURL(String url) throws IOException {
        log.info("Calling openURL " + url);
        // Both checks are needed: a desktop can be supported while BROWSE is not.
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            try {
                Desktop.getDesktop().browse(new URI(url));
            } catch (URISyntaxException e) {
                throw new IOException("Malformed address: " + url, e);
            }
        } else {
            // The process is not waited for. If xdg-open cannot be started, start() throws an
            // IOException, which reaches the caller.
            new ProcessBuilder("xdg-open", url).start();
        }
    }
}
