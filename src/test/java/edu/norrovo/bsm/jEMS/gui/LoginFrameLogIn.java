package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.components;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A login as the user makes it: the seed user typed into the login frame, which logs in on its
 * login thread (here the calling thread) and refreshes the profile cache.
 */
public final class LoginFrameLogIn {

    private LoginFrameLogIn() {
    }

    /** Logs in through the login frame and waits until the profile refresh it starts has filled the cache. */
    public static void logIn() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The icons are loaded before the login frame's window is used.
            IconList.instance();
            for (Component c : components(PortfolioLoginFrame.instance().getContentPane())) {
                if (c instanceof JTextField) {
                    ((JTextField) c).setText("admin");
                }
            }
        });
        // run() is called on this thread, so the login has finished when it returns.
        PortfolioLoginFrame.instance().run();
        Session session = Session.instance();
        // Waits at most 600 × 100 ms, 60 seconds. After that it returns without failing.
        for (int i = 0; i < 600 && ProfileDB.instance().isUpdateNeeded(session.getProfileUpdateDate(),
                session.getProfileUpdateTime(), session.getUserName()); i++) {
            Thread.sleep(100);
        }
    }
}
