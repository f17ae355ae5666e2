package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.jEMS.util.IconList;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import sitestub.TestSite;

/**
 * What the job tests against the site server stand-in share: the main window logged in to the
 * stand-in through the login frame, SQL on its GREEDO database, and waiting for the result.
 */
final class SiteDesktop {

    private SiteDesktop() {
    }

    /** Starts the main window and logs in as the seed user through the login frame, as a user does. */
    static void logIn() throws Exception {
        // Selects the test site, so the login frame opens with it.
        TestSite.start();
        PortfolioLoginFrame[] login = new PortfolioLoginFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            IconList.instance();
            login[0] = PortfolioLoginFrame.instance();
            login[0].setVisible(true);
        });
        // typed after the opened frame has filled in the last user, as a user types
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) GuiTestSupport.field(login[0], "usernameTextField")).setText("admin");
            ((JPasswordField) GuiTestSupport.field(login[0], "passwordField")).setText("admin");
        });
        TestSite.start(); // selects the stand-in's site again after the login frame chose its own
        // A session left open by another test is closed, so run() below opens a new one.
        if (Session.instance().isLoggedIn()) {
            Session.instance().logOut();
        }
        // the reader of the session before must stop before the next login's socket opens
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Session Thread")));
        // The login runs on this thread, so it has finished when logIn returns.
        login[0].run();
    }

    /** Waits up to 20 seconds for the condition; whether it holds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 × 100 ms makes 20 seconds. The condition is checked once more after the loop, so
        // turning true during the last sleep still counts.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    /** Answers the option dialog that comes up (a message with OK_OPTION); its message. */
    static String answer(int option) throws Exception {
        // Takes the first showing JDialog. Its pane must be component 0 of its content pane.
        JDialog dialog = (JDialog) GuiTestSupport.showingWindow(w -> w instanceof JDialog);
        JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
        // The dialog sets the pane's value back when its shown event comes, which can be after it
        // is showing; an answer given before that is lost, so it is given again until the dialog
        // closes.
        for (int tries = 0; tries < 20 && dialog.isShowing(); tries++) {
            SwingUtilities.invokeAndWait(() -> pane.setValue(option));
            // Each try waits up to 1 second for the dialog to close. 20 tries make 20 seconds in
            // all.
            for (int i = 0; i < 10 && dialog.isShowing(); i++) {
                Thread.sleep(100);
            }
        }
        return String.valueOf(pane.getMessage());
    }

    /** Runs the SQL on GREEDO through the client's tunnel; the first column of the first row, if any. */
    static String sql(String sql, Object... values) {
        // The connection and statement are closed on every return. Parameters count from 1, so
        // values[0] goes to the first ?.
        try (Connection c = EmcsDBConnectionFactory.instance().getMainDBConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            // execute is true only for a result set. Updates return null.
            if (ps.execute()) {
                ResultSet rs = ps.getResultSet();
                return rs.next() ? rs.getString(1) : null;
            }
            return null;
        } catch (Exception e) {
            // Wrapped unchecked so tests can call sql without throws clauses.
            throw new IllegalStateException(e);
        }
    }
}
