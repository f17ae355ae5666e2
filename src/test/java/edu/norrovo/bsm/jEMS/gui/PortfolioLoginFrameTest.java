/*
 * Two tests build fresh login frames by reflection and drive them through the event thread, while
 * the test thread waits for the dialogs they open. The first test tries an empty name, a wrong
 * password and then the seed user. It checks the error texts, the admin-only menus, the refreshed
 * profile and the remembered name and password. The second test, in admin mode, adds a site and a
 * user, edits the site's port, reads the settings file back, and then removes both. The helpers
 * queue clicks with invokeLater whenever a modal dialog will follow and find that dialog with
 * showingWindow.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.components;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.field;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.common.gui.SiteInfoDialog;
import edu.norrovo.bsm.jEMS.util.IconList;
import edu.norrovo.bsm.jEMS.util.SiteInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * The login frame's jobs against the site server stand-in.
 */
class PortfolioLoginFrameTest {

    @Test
    void emptyNameAndWrongPasswordAreRefusedSeedUserLogsInAndIsRemembered() throws Exception {
        // Any session left by an earlier test is logged out, so the logins below start from a
        // logged-out state.
        TestSite.start();
        if (Session.instance().isLoggedIn()) {
            Session.instance().logOut();
        }
        PortfolioLoginFrame frame = newFrame();

        // Each refused login returns the text of its error dialog, which logIn closes.
        assertEquals("Username and password can not be empty", logIn(frame, "", "admin", true));
        assertEquals("Bad UserName or Password", logIn(frame, "admin", "wrong", true));
        // Both remember boxes are checked before the successful login, so the name and password
        // are written to the settings file.
        SwingUtilities.invokeAndWait(() -> {
            ((AbstractButton) field(frame, "remIDCheckBox")).setSelected(true);
            ((AbstractButton) field(frame, "remPassCheckBox")).setSelected(true);
        });
        // With refused false, logIn returns at once; the loop then waits up to 10 seconds for the
        // frame to hide.
        logIn(frame, "admin", "admin", false);
        for (int i = 0; i < 100 && frame.isVisible(); i++) {
            Thread.sleep(100);
        }
        assertTrue(Session.instance().isLoggedIn());
        assertFalse(frame.isVisible());
        // the seed user is an administrator: the admin-only Tree and Groups items show
        assertTrue(((JComponent) field(JemsMDI.instance(), "menuItemTree")).isVisible());
        assertTrue(((JComponent) field(JemsMDI.instance(), "menuGroups")).isVisible());
        // then the login refreshes the profile cache from GREEDO, as the server's update time is newer
        Session s = Session.instance();
        // Up to 300 passes of 100 ms, about 30 seconds, for the profile cache to catch up with the
        // server's update time.
        for (int i = 0; i < 300 && ProfileDB.instance().isUpdateNeeded(s.getProfileUpdateDate(), s.getProfileUpdateTime(), s.getUserName()); i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of("LIBRARY"), ProfileDB.instance().getUniqueBuildingList("*", -1));

        // Read from the file, not from memory, so this checks what the next start would see.
        UserSettings.LastUserInfo remembered = savedSettings().getLastUserInfo();
        assertEquals("admin", remembered.getSavedID());
        assertEquals("admin", remembered.getSavedPass());
    }

    @Test
    void siteAndUserMadeInTheAdminCardAreSavedAndReadBackAndTheSiteRemoved() throws Exception {
        UserSettings settings = UserSettings.instance();
        // Restored at the end, since the changes to the site list can move the selection.
        int selected = settings.getSelectedSiteIndex();
        // nanoTime makes the site name unique across runs.
        String site = "Local" + System.nanoTime();
        PortfolioLoginFrame frame = newFrame();
        // Switching to admin mode asks for a password in a modal dialog, so the click is queued;
        // answer types "admin" into its password field and confirms.
        SwingUtilities.invokeLater(((AbstractButton) field(frame, "adminModeRadioButton"))::doClick);
        answer(pane -> ((JTextField) components(pane).stream().filter(c -> c instanceof JPasswordField).findFirst().get()).setText("admin"));

        // sitesPanel is not a JList, so it is right-clicked at the default point (5, 5).
        click(field(frame, "sitesPanel"), 0, "Add Site");
        SiteInfoDialog add = (SiteInfoDialog) showingWindow(w -> w instanceof SiteInfoDialog);
        SwingUtilities.invokeLater(() -> {
            setText(add, "siteNameTextField", site);
            setText(add, "hostAddressTextField", "localhost");
            setText(add, "graphicHostAddressTextField", "127.0.0.1:8080");
            button(add.getContentPane(), "Save").doClick();
        });
        // The host "localhost" is refused; answer presses the dialog's first button with nothing
        // filled in and returns the message.
        assertEquals("Host Name must be IP addr or host.domain string", answer(pane -> { }));
        // invokeAndWait is used here on the expectation that a valid save opens no modal dialog.
        SwingUtilities.invokeAndWait(() -> {
            setText(add, "hostAddressTextField", "127.0.0.1");
            // the graphic host follows the host as it is typed, unless typed after it
            setText(add, "graphicHostAddressTextField", "127.0.0.1:8080");
            button(add.getContentPane(), "Save").doClick();
        });
        click(field(frame, "usersPanel"), 0, "Add User");
        // Add User asks for the name in an option pane, and the first text field in it gets "bob".
        answer(pane -> ((JTextField) components(pane).stream().filter(c -> c instanceof JTextField).findFirst().get()).setText("bob"));
        JList<?> sites = (JList<?>) field(frame, "siteList");
        // The new site is expected to be the last entry of the list.
        int index = sites.getModel().getSize() - 1;
        click(sites, index, "Edit Site");
        // The edit dialog must be a different window from the one used for the add.
        SiteInfoDialog edit = (SiteInfoDialog) showingWindow(w -> w instanceof SiteInfoDialog && w != add);
        SwingUtilities.invokeAndWait(() -> {
            setText(edit, "portNumberTextField", "6770");
            button(edit.getContentPane(), "Save").doClick();
        });

        UserSettings.SettingBundle saved = savedSettings();
        // The last saved site must carry the name, host, edited port, a profiles port of "2212"
        // that was never typed, and the graphic host.
        SiteInfo made = saved.getSitesInfos().get(saved.getSitesInfos().size() - 1);
        assertEquals(List.of(site, "127.0.0.1", "6770", "2212", "127.0.0.1:8080"), List.of(made.getSiteName(),
                made.getHostAddress(), made.getPortNumber(), made.getProfilesPort(), made.getGraphicHostAddress()));
        assertEquals("bob", saved.getUsersInfos().get(saved.getUsersInfos().size() - 1).getUserName());

        click(sites, index, "Remove Site");
        // Remove Site asks for confirmation, so its dialog is answered; Remove User is followed
        // only by an empty invokeAndWait that lets the event thread finish.
        answer(pane -> { });
        JList<?> users = (JList<?>) field(frame, "userList");
        click(users, users.getModel().getSize() - 1, "Remove User");
        SwingUtilities.invokeAndWait(() -> { });
        saved = savedSettings();
        assertTrue(saved.getSitesInfos().stream().noneMatch(si -> si.getSiteName().equals(site)));
        assertTrue(saved.getUsersInfos().stream().noneMatch(ui -> ui.getUserName().equals("bob")));
        settings.setSelectedSiteIndex(selected);
    }

    /** The settings as the next start reads them from the file. */
    private static UserSettings.SettingBundle savedSettings() throws Exception {
        // The file is UserSettings.filePath followed by "setting", holding one serialized
        // SettingBundle.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(UserSettings.filePath + "setting"))) {
            return (UserSettings.SettingBundle) in.readObject();
        }
    }

    /** Right-clicks the row of a list (or a panel) and chooses the item of the menu that pops up. */
    private static void click(Object target, int row, String item) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JComponent c = (JComponent) target;
            // For a list, the row is selected and the click lands 2 px inside its cell at
            // mid-height: a cell at y 40 with height 18 gives y 49.
            Point at = new Point(5, 5);
            if (c instanceof JList) {
                ((JList<?>) c).setSelectedIndex(row);
                Rectangle cell = ((JList<?>) c).getCellBounds(row, row);
                at = new Point(cell.x + 2, cell.y + cell.height / 2);
            }
            // A plain MOUSE_CLICKED with button 3 and popupTrigger false, so the component's own
            // mouse listener has to open the popup.
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, at.x, at.y, 1, false, MouseEvent.BUTTON3));
        });
        // Read after invokeAndWait returns, when the popup opened by the click is the first
        // element of the selected menu path.
        JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        // The popup is hidden and the item clicked later on the event thread, because the item may
        // open a modal dialog.
        SwingUtilities.invokeLater(() -> {
            menu.setVisible(false);
            button(menu, item).doClick();
        });
    }

    /** Fills in the option pane that shows next, presses its first button and returns its message. */
    private static String answer(Consumer<JOptionPane> fill) throws Exception {
        // Waits for a dialog whose content holds a JOptionPane, since option-pane dialogs are
        // recognised by that component.
        JDialog dialog = (JDialog) showingWindow(w -> w instanceof JDialog
                && components(((JDialog) w).getContentPane()).stream().anyMatch(c -> c instanceof JOptionPane));
        JOptionPane pane = (JOptionPane) components(dialog.getContentPane()).stream().filter(c -> c instanceof JOptionPane).findFirst().get();
        SwingUtilities.invokeAndWait(() -> {
            fill.accept(pane);
            ((AbstractButton) components(pane).stream().filter(c -> c instanceof JButton).findFirst().get()).doClick();
        });
        // Lets the event thread finish what the answer queued before the message is returned.
        SwingUtilities.invokeAndWait(() -> { }); // what follows the dialog's answer
        return String.valueOf(pane.getMessage());
    }

    private static void setText(SiteInfoDialog dialog, String name, String text) {
        ((JTextField) field(dialog, name)).setText(text);
    }

    /** A login frame of its own, built from the settings as they are now. */
    static PortfolioLoginFrame newFrame() throws Exception {
        // A one-element array lets the lambda hand back the frame.
        PortfolioLoginFrame[] frame = new PortfolioLoginFrame[1];
        Constructor<PortfolioLoginFrame> build = PortfolioLoginFrame.class.getDeclaredConstructor();
        build.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            // The icons are loaded and the main window shown before the frame is built.
            IconList.instance();
            JemsMDI.instance().setVisible(true);
            try {
                frame[0] = build.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            frame[0].setVisible(true);
        });
        return frame[0];
    }

    /**
     * Types the name and password, presses Login and connects to the test site; returns the
     * message of the error dialog that follows (closing it), or null when none is expected.
     */
    private static String logIn(PortfolioLoginFrame frame, String user, String password, boolean refused) throws Exception {
        // Queued because a refused login shows a modal error that would block invokeAndWait; the
        // site list is read after Get Site, and Connect is pressed once "Test_Site" is selected.
        SwingUtilities.invokeLater(() -> {
            ((JTextField) field(frame, "usernameTextField")).setText(user);
            ((JTextField) field(frame, "passwordField")).setText(password);
            ((AbstractButton) field(frame, "getSiteButton")).doClick();
            JList<?> sites = (JList<?>) field(frame, "assignSiteList");
            for (int i = 0; i < sites.getModel().getSize(); i++) {
                if ("Test_Site".equals(sites.getModel().getElementAt(i).toString())) {
                    sites.setSelectedIndex(i);
                    ((AbstractButton) field(frame, "connectButton")).doClick();
                }
            }
        });
        if (!refused) {
            return null;
        }
        JDialog error = (JDialog) showingWindow(w -> w instanceof JDialog
                && components(((JDialog) w).getContentPane()).stream().anyMatch(c -> c instanceof JOptionPane));
        String message = null;
        for (Component c : components(error.getContentPane())) {
            if (c instanceof JOptionPane) {
                message = String.valueOf(((JOptionPane) c).getMessage());
            }
        }
        SwingUtilities.invokeAndWait(error::dispose);
        // Waits up to 5 seconds for the user-mode radio button to be enabled again before
        // returning, so the next attempt starts from a usable frame.
        for (int i = 0; i < 50 && !((AbstractButton) field(frame, "userModeRadioButton")).isEnabled(); i++) {
            Thread.sleep(100);
        }
        return message;
    }
}
