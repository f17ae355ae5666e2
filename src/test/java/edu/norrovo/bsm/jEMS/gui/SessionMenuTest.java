package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.showingWindow;
import static edu.norrovo.bsm.jEMS.gui.PortfolioLoginFrameTest.field;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.Component;
import java.awt.Dialog;
import java.net.Socket;

import javax.swing.AbstractButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * The Session menu's jobs against the site server stand-in.
 */
class SessionMenuTest {

    @Test
    void logoutFromTheMenuAndFromTheLoginFrameClosesTheFrames() throws Exception {
        TestSite.logIn();
        JInternalFrame settings = openSettingsFrame();
        SwingUtilities.invokeAndWait(() -> sessionMenuItem("Log Out").doClick());
        assertFalse(Session.instance().isLoggedIn());
        assertFalse(settings.isVisible());

        TestSite.logIn();
        JInternalFrame again = openSettingsFrame();
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) field(PortfolioLoginFrame.instance(), "logoutButton")).doClick());
        assertFalse(Session.instance().isLoggedIn());
        assertFalse(again.isVisible());
    }

    @Test
    void sessionLogsInAgainWhenTheSiteServerIsBack() throws Exception {
        TestSite.logIn();
        Object before = field(Session.instance(), "socket");
        TestSite.server.stop();
        Dialog lost = (Dialog) showingWindow(w -> w instanceof Dialog && "Connection Lost".equals(((Dialog) w).getTitle()));
        TestSite.server.start();
        SwingUtilities.invokeAndWait(() -> button(lost, "Connect Now").doClick());
        for (int i = 0; i < 100 && field(Session.instance(), "socket") == before; i++) {
            Thread.sleep(100);
        }
        assertNotSame(before, field(Session.instance(), "socket"));
        assertTrue(Session.instance().isLoggedIn());
        assertTrue(((Socket) field(Session.instance(), "socket")).isConnected());
    }

    private static JInternalFrame openSettingsFrame() throws Exception {
        JInternalFrame[] frame = new JInternalFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            IconList.instance();
            JemsMDI.instance().setVisible(true);
            frame[0] = new SettingsFrame();
        });
        assertTrue(frame[0].isVisible());
        return frame[0];
    }

    static JMenuItem sessionMenuItem(String text) {
        for (Component c : JemsMDI.instance().getJMenuBar().getMenu(0).getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
        }
        throw new AssertionError("no menu item " + text);
    }
}
