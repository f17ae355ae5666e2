package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.util.UserSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * What the window tests share: a settings file of their own, finding components by text or by
 * the field that holds them, and answering file choosers.
 */
public final class GuiTestSupport {

    private GuiTestSupport() {
    }

    /**
     * Drops the settings already loaded, so the next UserSettings.instance() reads the settings
     * file again; with freshHome, from a new empty user.home.
     */
    public static void reloadUserSettings(boolean freshHome) throws Exception {
        // user.home is set for the whole JVM, so every later settings read in it uses the new
        // directory.
        if (freshHome) {
            System.setProperty("user.home", Files.createTempDirectory("jems-home").toString());
        }
        // Clears the static field "instance", so the next instance() builds and reads again.
        Field instance = UserSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Every component under root, depth first.
     */
    public static List<Component> components(Container root) {
        List<Component> all = new ArrayList<>();
        for (Component c : root.getComponents()) {
            all.add(c);
            if (c instanceof Container) {
                // Every Swing component is a Container, so the walk goes into all nested panels.
                all.addAll(components((Container) c));
            }
        }
        return all;
    }

    /**
     * The first button (or radio button, check box) under root showing the text.
     */
    public static AbstractButton button(Container root, String text) {
        // Depth-first order decides which one is "first" when two buttons share a text.
        for (Component c : components(root)) {
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                return (AbstractButton) c;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Waits up to ten seconds for a showing window that matches, such as a modal dialog opened by
     * a click queued with invokeLater.
     */
    public static Window showingWindow(Predicate<Window> match) throws InterruptedException {
        // 100 polls of 100 ms each give the ten seconds.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                // getWindows also returns hidden and disposed windows. isShowing leaves those out.
                if (w.isShowing() && match.test(w)) {
                    return w;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("window did not show");
    }

    /** The value of the owner's field of that name, such as one of a frame's controls. */
    public static Object field(Object owner, String name) {
        try {
            // getDeclaredField finds only fields declared by the object's own class, not inherited
            // ones. A missing name ends in IllegalStateException.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The file chooser the window shows, or null. */
    public static JFileChooser fileChooser(Window w) {
        return (JFileChooser) components(w).stream().filter(c -> c instanceof JFileChooser).findFirst().orElse(null);
    }

    /**
     * Waits for a dialog that shows a file chooser, such as one a click queued with invokeLater
     * opens, picks the file in it and lets the event thread handle the choice.
     */
    public static void chooseFile(File file) throws Exception {
        // Waits off the event thread, so the dialog's modal loop can run. The file is then picked
        // on the event thread.
        JFileChooser chooser = fileChooser(showingWindow(w -> w instanceof Dialog && fileChooser(w) != null));
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        // An empty task queued after approveSelection runs only once the events that approval
        // queued have been handled.
        SwingUtilities.invokeAndWait(() -> { });
    }
}
