/*
 * Each test starts this class's main in a child JVM that has a new temporary user.home, the test's
 * classpath and an export of the motif look-and-feel package. The child starts the program, prints
 * lines prefixed "SEEN " into a file, and then ends the program. startProgram waits up to 60
 * seconds, requires exit code 0, and returns the SEEN lines joined by newlines. The arguments
 * choose the ending: with none the window is closed and the close confirmed, with any argument
 * Session > Exit is used, and with a second argument a pending CSV write is registered first.
 * After 30 seconds the child calls System.exit(3), and the exit-code check turns that into a
 * failure.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.components;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.showingWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The program as a user starts it: JemsMDI.main in a JVM of its own with a fresh home, then ended
 * by closing the window (after its confirmation) or by Session > Exit.
 */
class JemsMDIStartTest {

    @Test
    void freshStartShowsWindowAndLoginFrameAndClosingTheWindowEndsIt() throws Exception {
        String seen = startProgram();
        // The expected line says that the settings directory exists, the width is 75% of the
        // screen, the window is decorated, the login frame shows, and the last menu lists only
        // "Login Window".
        assertEquals("settings dir true, 75% true, decorated true, login showing true, windows [Login Window]", seen);
    }

    @Test
    void kioskStartsUndecoratedAndExitEndsIt() throws Exception {
        String seen = startProgram("kiosk");
        // A first argument of "kiosk" gives an undecorated main window.
        assertTrue(seen.contains("decorated false"), seen);
    }

    @Test
    void exitWaitsForAPendingCsvWrite() throws Exception {
        // The line is printed only when the program is still running 6 seconds after Exit, which
        // is what the pending write keeps it doing.
        assertTrue(startProgram("kiosk", "pending").contains("still running with a pending write"));
    }

    /** Runs main below in a new JVM; returns what it saw, once the program has ended by itself. */
    private static String startProgram(String... args) throws Exception {
        Path home = Files.createTempDirectory("jems-home");
        // The java launcher comes from the same java.home, so the child runs on the same runtime
        // as the test.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
                "--add-exports=java.desktop/com.sun.java.swing.plaf.motif=ALL-UNNAMED", "-Djava.awt.headless=false",
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), JemsMDIStartTest.class.getName()));
        cmd.addAll(List.of(args));
        // Output and errors go to a file in the temporary home, so nothing has to read them while
        // the child runs.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(home.resolve("out").toFile()).start();
        assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the program did not end");
        String out = Files.readString(home.resolve("out"), StandardCharsets.UTF_8);
        assertEquals(0, p.exitValue(), out);
        // For example, "SEEN a" and "SEEN b" become "a\nb"; when there is no SEEN line, the whole
        // output is returned so that a failed assertion shows it.
        return out.lines().filter(l -> l.startsWith("SEEN ")).map(l -> l.substring(5)).reduce((a, b) -> a + "\n" + b).orElse(out);
    }

    /** In the new JVM: starts the program, reports what shows, then ends it as the user does. */
    public static void main(String[] args) throws Exception {
        JemsMDI.main(args);
        // isInitialized is checked first, so instance() is called only once the login frame
        // exists.
        Component login = showingWindow(w -> PortfolioLoginFrame.isInitialized() && PortfolioLoginFrame.instance().isShowing());
        JemsMDI mdi = JemsMDI.instance();
        StringBuilder seen = new StringBuilder("SEEN settings dir " + new File(System.getProperty("user.home"), ".digisft730").isDirectory());
        SwingUtilities.invokeAndWait(() -> {
            // The width is truncated to an int: on a 1920-pixel screen it is 1440.
            int width = (int) (Toolkit.getDefaultToolkit().getScreenSize().width * .75);
            seen.append(", 75% ").append(mdi.getWidth() == width).append(", decorated ").append(!mdi.isUndecorated())
                    .append(", login showing ").append(PortfolioLoginFrame.instance().isShowing());
            // The last menu is read as the Windows menu, and it is selected while its items are
            // listed, as it would be when a user opens it.
            JMenu windows = mdi.getJMenuBar().getMenu(mdi.getJMenuBar().getMenuCount() - 1);
            windows.setSelected(true);
            List<String> items = new ArrayList<>();
            for (Component c : windows.getMenuComponents()) {
                items.add(((JMenuItem) c).getText());
            }
            windows.setSelected(false);
            seen.append(", windows ").append(items);
        });
        System.out.println(seen);
        // The temporary writer is registered as a pending write only when two or more arguments
        // are given.
        PrintWriter csv = new PrintWriter(File.createTempFile("history", ".csv"));
        if (args.length > 1) {
            JemsMDI.addPendingWrite(csv, "history.csv");
        }
        if (args.length == 0) {
            // invokeLater because the closing event opens a modal confirmation; the test thread
            // waits for the option-pane dialog and then queues the OK click.
            SwingUtilities.invokeLater(() -> mdi.dispatchEvent(new WindowEvent(mdi, WindowEvent.WINDOW_CLOSING)));
            JDialog confirm = (JDialog) showingWindow(w -> w instanceof JDialog
                    && components(((JDialog) w).getContentPane()).stream().anyMatch(c -> c instanceof JOptionPane));
            SwingUtilities.invokeLater(() -> button(confirm.getContentPane(), "OK").doClick());
        } else {
            SwingUtilities.invokeLater(() -> {
                JMenu session = mdi.getJMenuBar().getMenu(0);
                for (Component c : session.getMenuComponents()) {
                    if (c instanceof JMenuItem && "Exit".equals(((JMenuItem) c).getText())) {
                        ((JMenuItem) c).doClick();
                    }
                }
            });
        }
        if (args.length > 1) {
            // Gives Exit 6 seconds in which it must not end the JVM while the write is pending.
            Thread.sleep(6000);
            System.out.println("SEEN still running with a pending write");
            // Once the write is removed, the waiting exit can go ahead before the 30-second
            // fallback.
            JemsMDI.removePendingWrite(csv);
        }
        Thread.sleep(30000);
        System.exit(3);
    }
}
