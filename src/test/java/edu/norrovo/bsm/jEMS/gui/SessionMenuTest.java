/*
 * Drives the main window's Session menu and the login frame against the TestSite server. Logging
 * out closes the open internal frames, a lost connection is recovered from the Connection Lost
 * dialog, and Print Active Frame prints the selected frame. Each test logs in with TestSite.logIn
 * and opens a SettingsFrame on the event thread through openSettingsFrame. sessionMenuItem finds
 * menu items by their text, and GuiTestSupport.field reads private fields of Session and the login
 * frame by reflection.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.field;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.gui.EmcsFramePrinter;
import edu.norrovo.bsm.jEMS.util.IconList;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.beans.PropertyVetoException;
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
        // invokeAndWait runs the click on the event thread and returns only after its handler
        // finishes, so the asserts that follow see the logged-out state.
        SwingUtilities.invokeAndWait(() -> sessionMenuItem("Log Out").doClick());
        assertFalse(Session.instance().isLoggedIn());
        assertFalse(settings.isVisible());

        // A fresh login and frame test the second logout path apart from the first.
        TestSite.logIn();
        JInternalFrame again = openSettingsFrame();
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) field(PortfolioLoginFrame.instance(), "logoutButton")).doClick());
        assertFalse(Session.instance().isLoggedIn());
        assertFalse(again.isVisible());
    }

    @Test
    void sessionLogsInAgainWhenTheSiteServerIsBack() throws Exception {
        TestSite.logIn();
        EmcsDBConnectionFactory.instance().getMainDBConnection();
        // The socket object is kept, so identity can show that reconnecting made a new one.
        Object before = field(Session.instance(), "socket");
        TestSite.server.stop();
        // Stopping the server makes the client raise this dialog; showingWindow waits until it is
        // on screen.
        Dialog lost = (Dialog) showingWindow(w -> w instanceof Dialog && "Connection Lost".equals(((Dialog) w).getTitle()));
        // The server is back before Connect Now is pressed, so the reconnect attempt can succeed.
        TestSite.server.start();
        SwingUtilities.invokeAndWait(() -> button(lost, "Connect Now").doClick());
        // Polls up to 100 times at 100 ms, about 10 seconds, until the socket field holds a
        // different object.
        for (int i = 0; i < 100 && field(Session.instance(), "socket") == before; i++) {
            Thread.sleep(100);
        }
        assertNotSame(before, field(Session.instance(), "socket"));
        assertTrue(Session.instance().isLoggedIn());
        assertTrue(((Socket) field(Session.instance(), "socket")).isConnected());
        // and GREEDO is reached again through a new SSH tunnel
        assertTrue(EmcsDBConnectionFactory.instance().getMainDBConnection().isValid(5));
    }

    @Test
    void printActiveFramePrintsTheSelectedFrameOnOnePage() throws Exception {
        TestSite.logIn();
        JInternalFrame settings = openSettingsFrame();
        PageFormat format = PrinterJob.getPrinterJob().defaultPage();
        // The image has one pixel per point of the default page, for example 612 × 792 for US
        // Letter, so page coordinates map straight to pixels.
        BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        // A white page makes any pixel the printer draws stand out from the background.
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        SwingUtilities.invokeAndWait(() -> {
            // Page index 0 exists and index 1 does not, so the frame prints on exactly one page.
            assertEquals(Printable.PAGE_EXISTS, new EmcsFramePrinter(settings).print(g, format, 0));
            assertEquals(Printable.NO_SUCH_PAGE, new EmcsFramePrinter(settings).print(g, format, 1));
        });
        // the frame's title bar lands at the top left of the printable area
        int x = (int) format.getImageableX() + 40, y = (int) format.getImageableY() + 8;
        // A point 40 right and 8 down from the printable origin falls in the title bar; a
        // non-white pixel there shows that the frame was drawn.
        assertNotEquals(Color.WHITE.getRGB(), page.getRGB(x, y));

        // the menu item hands the selected frame to the platform's print dialog (or its message
        // that there is no printer)
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Print Active Frame acts on the selected frame. setSelected may be vetoed, and
                // the lambda cannot throw a checked exception, so the veto is rethrown unchecked.
                settings.setSelected(true);
            } catch (PropertyVetoException e) {
                throw new IllegalStateException(e);
            }
            sessionMenuItem("Print Active Frame").doClick();
        });
        // Either the print dialog or the no-printer message counts; disposing it keeps it from
        // blocking later tests.
        Window dialog = showingWindow(w -> w instanceof Dialog);
        SwingUtilities.invokeAndWait(dialog::dispose);
    }

    private static JInternalFrame openSettingsFrame() throws Exception {
        JInternalFrame[] frame = new JInternalFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            IconList.instance();
            JemsMDI.instance().setVisible(true);
            frame[0] = new SettingsFrame();
        });
        // The check runs right after construction, so SettingsFrame must make itself visible.
        assertTrue(frame[0].isVisible());
        return frame[0];
    }

    /**
     * Only the first menu of the menu bar is searched, with an exact text match; an AssertionError
     * makes a renamed item fail the test plainly.
     */
    static JMenuItem sessionMenuItem(String text) {
        for (Component c : JemsMDI.instance().getJMenuBar().getMenu(0).getMenuComponents()) {
            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                return (JMenuItem) c;
            }
        }
        throw new AssertionError("no menu item " + text);
    }
}
