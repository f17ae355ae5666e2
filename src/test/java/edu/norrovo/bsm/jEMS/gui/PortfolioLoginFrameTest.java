package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.components;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.Component;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * The login frame's jobs against the site server stand-in.
 */
class PortfolioLoginFrameTest {

    @Test
    void emptyNameAndWrongPasswordAreRefusedSeedUserLogsInAndIsRemembered() throws Exception {
        TestSite.start();
        if (Session.instance().isLoggedIn()) {
            Session.instance().logOut();
        }
        PortfolioLoginFrame frame = newFrame();

        assertEquals("Username and password can not be empty", logIn(frame, "", "admin", true));
        assertEquals("Bad UserName or Password", logIn(frame, "admin", "wrong", true));
        SwingUtilities.invokeAndWait(() -> {
            ((AbstractButton) field(frame, "remIDCheckBox")).setSelected(true);
            ((AbstractButton) field(frame, "remPassCheckBox")).setSelected(true);
        });
        logIn(frame, "admin", "admin", false);
        for (int i = 0; i < 100 && frame.isVisible(); i++) {
            Thread.sleep(100);
        }
        assertTrue(Session.instance().isLoggedIn());
        assertFalse(frame.isVisible());
        // then the login refreshes the profile cache from GREEDO, as the server's update time is newer
        Session s = Session.instance();
        for (int i = 0; i < 300 && ProfileDB.instance().isUpdateNeeded(s.getProfileUpdateDate(), s.getProfileUpdateTime(), s.getUserName()); i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of("LIBRARY"), ProfileDB.instance().getUniqueBuildingList("*", -1));

        UserSettings.LastUserInfo remembered;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(UserSettings.filePath + "setting"))) {
            remembered = ((UserSettings.SettingBundle) in.readObject()).getLastUserInfo();
        }
        assertEquals("admin", remembered.getSavedID());
        assertEquals("admin", remembered.getSavedPass());
    }

    /** A login frame of its own, built from the settings as they are now. */
    static PortfolioLoginFrame newFrame() throws Exception {
        PortfolioLoginFrame[] frame = new PortfolioLoginFrame[1];
        Constructor<PortfolioLoginFrame> build = PortfolioLoginFrame.class.getDeclaredConstructor();
        build.setAccessible(true);
        SwingUtilities.invokeAndWait(() -> {
            IconList.instance();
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
        for (int i = 0; i < 50 && !((AbstractButton) field(frame, "userModeRadioButton")).isEnabled(); i++) {
            Thread.sleep(100);
        }
        return message;
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
