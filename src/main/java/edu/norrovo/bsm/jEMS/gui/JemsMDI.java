/*
 * Builds and runs the application's main window: a desktop pane of internal frames, with a
 * toolbar, Session and Forms menus, and a status bar showing the user, the site and when profiles
 * were last updated. main turns command-line flags into static fields, then on the Swing event
 * thread creates the single frame. The constructor applies the saved look and feel, builds the
 * components and registers the frame with the session as a login observer. Each login or logout
 * then passes through updateLoginStatus, which enables or hides actions and restyles the status
 * bar. Two Action subclasses route every toolbar button and menu item by comparing the action's
 * name with bundle strings. A static list of pending file writes, guarded by the class lock, lets
 * exit wait for those writes before ending the JVM.
 */
package edu.norrovo.bsm.jEMS.gui;

import com.obvovel.util.Util;
import com.obvovel.util.gui.ExportSettingFrame;
import com.obvovel.util.gui.ImportSettingFrame;
import com.sun.java.swing.plaf.motif.MotifLookAndFeel;
import com.sun.java.swing.plaf.windows.WindowsClassicLookAndFeel;
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import edu.norrovo.bsm.common.comm.LoginStatusObserver;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.gui.EmcsFramePrinter;
import edu.norrovo.bsm.common.gui.MDIDesktopPane;
import edu.norrovo.bsm.common.util.AudioPlayer;
import edu.norrovo.bsm.common.util.FrameSelectedEvent;
import edu.norrovo.bsm.common.util.FrameSelectedListener;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.GridDisplayView;
import edu.norrovo.bsm.jEMS.util.IconList;
import edu.norrovo.bsm.jEMS.util.SiteInfo;
import edu.norrovo.bsm.jEMS.util.WindowMenu;

import ilog.views.composer.Composer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.PrintWriter;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * class <b><i>jEMS</i></b>
 * <p>
 * This class is responsible for controlling all swing components and default
 * attributes of this application.
 *
 * @see javax.swing.JFrame
 */
public class JemsMDI extends JFrame implements LoginStatusObserver {

	private static final long serialVersionUID = -5404313694376527304L;

	/**
	 * Its level is not fixed here; the static initializer at the end of the class sets it from the
	 * user's saved logging setting when the class loads.
	 */
	private static final Logger log = Logger.getLogger(JemsMDI.class.getName());

    /**
     * Also supplies the names of the action fields and the strings SessionAction and FormsAction
     * compare against, so an action's label and its dispatch test always come from the same bundle
     * key.
     */
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/JemsMDI");

    /**
     * Appended to the window title in the constructor.
     */
    private static final String VERSION = language.getString("version");

    /**
     * Set only by the CacheOff command-line argument in main; public so other classes can read it.
     */
    public static boolean cacheOff = false;

    /**
     * Raised by setOutOfMemory and never reset; while it is set, exit's wait loop logs a
     * possible-corruption error on every pass.
     */
    private static boolean outOfMemory = false;
    /**
     * Becomes true on the first exitStarted call and stays true. It makes later exit calls return
     * at once, and it is the only condition under which updatePendingWrite records progress.
     */
    private static boolean exiting = false;
    /**
     * Set by a kiosk argument in any letter case. It must be set before the first instance() call
     * because the constructor reads it, which is why main parses arguments before scheduling any
     * Swing work.
     */
    private static boolean kiosk;

    /**
     * Files still being written, at most one entry per name. Entries are added, updated and
     * removed under the class lock by the static synchronized methods, and exit polls the list
     * until it is empty.
     */
    private static Vector<PendingFile> pendingFiles = new Vector<>();

    /**
     * Free heap bytes at class initialisation; main only logs it.
     */
    private static long startMemory = Runtime.getRuntime().freeMemory();

    /**
     * Stays false during the constructor's first updateLoginStatus call, so setFrameLogout does
     * not play the logout sound at start-up.
     */
    private boolean GUILoaded = false;

    /**
     * Copy of the command-line arguments, filled in main before the window is built.
     */
    public static String[] cmdArgs;

    /**
     * Created lazily by instance().
     */
    private static JemsMDI instance = null;

    /**
     * Holds the internal frames and is the view inside mainScrollPane.
     */
    private MDIDesktopPane desktopPane;

    /**
     * Taken from Session.instance(), as the session field is; the Logout action calls logOut on
     * it.
     */
    private Session thisSession;

    private JScrollPane mainScrollPane = new JScrollPane();

    /**
     * Window menu built over desktopPane; the constructor adds it after the Session and Forms
     * menus that initComponents created.
     */
    private JMenu menuWindows;

    /**
     * True only when main sees a composer argument. Otherwise initActions disables the composer
     * button and menu item, even for admins who can see them.
     */
    private static boolean showComposerButton = false;

    /**
     * Created anew on each login by setFrameLogin and null until the first login, which is why
     * setFrameLogout checks for null before stopping it.
     */
    Timer profileUpdateTimer;

    /**
     * Created by the first GraphicComposer action on a worker thread and reused for every later
     * click.
     */
    private Composer composer = null;

    /**
     * Builds the frame on the first call and returns that same frame afterwards. main first calls
     * it on the event thread after flag parsing, so kiosk and showComposerButton are already final
     * when the constructor reads them.
     */
    public static JemsMDI instance() {
        if (instance == null) {
            instance = new JemsMDI();
        }
        return instance;
    }

    /**
     * The setup order matters. The look and feel is applied first so every component created later
     * uses it. Then the desktop and layout, then components and actions, then the window menu, and
     * last the initial login state.
     */
    private JemsMDI() {
        log.info("Calling JemsMDI");
        // The saved name is matched exactly against five names. Any other value leaves the current
        // look and feel in place but still applies the tooltip and mnemonic defaults below.
        String laf = UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOOK_AND_FEEL);
        try {
            log.info("Setting application look and feel to: " + laf);
            // A null setting makes this string switch throw NullPointerException, which the catch
            // below logs; every UIManager.put after it is then skipped.
            switch (laf) {
                case "Windows":
                    UIManager.setLookAndFeel(new WindowsLookAndFeel());
                    break;
                case "Windows Classic":
                    UIManager.setLookAndFeel(new WindowsClassicLookAndFeel());
                    // Title-button width for internal frames, set only for this look and feel.
                    UIManager.put("InternalFrame.titleButtonWidth", 20);
                    break;
                case "CDE/Motif":
                    UIManager.setLookAndFeel(new MotifLookAndFeel());
                    break;
                case "Nimbus":
                    UIManager.setLookAndFeel(new NimbusLookAndFeel());
                    // Extra padding defaults used only with Nimbus.
                    UIManager.put("TextField.contentMargins", new Insets(1, 3, 1, 3));
                    UIManager.put("TitledBorder.border", new Insets(1, 5, 1, 5));
                    break;
                case "Metal":
                    UIManager.setLookAndFeel(new MetalLookAndFeel());
                    break;
                default:
                    break;
            }

            // Applied for every look-and-feel choice, including the default branch, as long as no
            // exception was thrown above.
            UIManager.put("ToolTip.background", new Color(204, 204, 255));
            UIManager.put("ToolTip.foreground", new Color(0, 0, 0));

            // Mnemonics for the standard dialog and file-chooser buttons, given as key-code
            // strings.
            UIManager.put("OptionPane.okButtonMnemonic", "79");
            UIManager.put("OptionPane.cancelButtonMnemonic", "67");
            UIManager.put("FileChooser.saveButtonMnemonic", "83");
            UIManager.put("FileChooser.openButtonMnemonic ", "79");
            UIManager.put("FileChooser.cancelButtonMnemonic", "67");

        } catch (NullPointerException e) {
            log.error("NullPointerException while setting application look and feel ", e.getCause());
        } catch (UnsupportedLookAndFeelException e) {
            log.error("The selected look and feel is not supported ", e.getCause());
        }

        desktopPane = new MDIDesktopPane();
        // The desktop becomes the scroll pane's view, so internal frames larger than the window
        // can be scrolled to.
        mainScrollPane.getViewport().add(desktopPane);
        // The BorderLayout must be in place before initComponents, which adds the toolbar to NORTH
        // and the status bar to SOUTH of this same content pane.
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainScrollPane, BorderLayout.CENTER);
        thisSession = Session.instance();

        // Kiosk mode: no title bar, always on top, fixed size. setUndecorated must run before the
        // frame becomes displayable, which first happens in pack() at the end of initComponents,
        // so this block has to stay above that call.
        if (kiosk) {
            setUndecorated(true);
            setAlwaysOnTop(true);
            setResizable(false);
        }
        // initComponents creates the buttons and menu items that initActions, the window menu and
        // setAdmin use, so it must run first.
        initComponents();
        initActions();

        menuWindows = new WindowMenu(desktopPane);
        menuWindows.setMnemonic('W');
        menuMainMenu.add(menuWindows);

        // Starts with the admin-only controls hidden; the updateLoginStatus call below then sets
        // their real state.
        setAdmin(false, false);

        setTitle(language.getString("jEMS_") + VERSION);
        // The boolean returned by addLoginObserver is used as the initial login state, so the
        // window shows the correct status before the first notification arrives.
        updateLoginStatus(session.addLoginObserver(this));
        // Set only after that first status update, so setFrameLogout skips the logout sound during
        // construction.
        GUILoaded = true;

        // Window.setSize enlarges any requested size up to the minimum size. In kiosk mode, main's
        // 75% sizing therefore ends up at full screen. Otherwise the floor is 600 × 600, so an 800
        // × 600 screen gives 600 × 600 instead of 600 × 450.
        if (kiosk) {
            setMinimumSize(Toolkit.getDefaultToolkit().getScreenSize());
        } else {
            setMaximizedBounds(null);
            setMinimumSize(new Dimension(600, 600));
        }
        setIconImage(IconList.ICON_LOGO_16.getImage());
    }

    /**
     * Parses the arguments first, so the flags the constructor reads are set, then builds, sizes
     * and shows the window on the event thread.
     */
    public static void main(String args[]) {
        log.info("Application starting up....");
        log.info("Bytes of memory available: " + startMemory);
        log.info("Argument count: " + args.length);

        cmdArgs = new String[args.length];

        if (args.length > 0) {
            int index = 0;
            for (String s : args) {
                cmdArgs[index++] = s;
                log.debug(s);

                // composer and CacheOff match case-sensitively; kiosk, below, matches in any case.
                // Repeated or unknown arguments change nothing beyond being copied into cmdArgs.
                if (s.equals("composer")) {
                    log.info("Enabling Composer");
                    showComposerButton = true;
                }
                if (s.equals("CacheOff")) {
                    log.info("Cache has been turned off");
                    cacheOff = true;
                }

                if (s.toLowerCase().equals("kiosk")) {
                    log.info("kiosk mode");
                    kiosk = true;
                }
            }
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // IconList is initialised before the frame because the action fields take its
                // icons in their initialisers.
                IconList.instance();
                JemsMDI mainWin = JemsMDI.instance();
                Toolkit tk = Toolkit.getDefaultToolkit();
                // Three quarters of the screen in each direction, truncated to int; for example,
                // 1920 × 1080 gives 1440 × 810. The minimum size set in the constructor may
                // enlarge the result.
                mainWin.setSize((int) (tk.getScreenSize().width * .75), (int) (tk.getScreenSize().height * .75));

                // Passing null centres the window on the screen.
                mainWin.setLocationRelativeTo(null);
                mainWin.setVisible(true);
                // The login frame is requested only after the main window is visible.
                PortfolioLoginFrame.instance();
            }
        });
    }

    /**
     * Hides the window, then blocks the calling thread until every pending write has left the
     * list, and only then ends the JVM with exitValue. When reached from a menu or the close
     * dialog, the blocked thread is the event thread. Only the first call goes through; every
     * later call returns at once without exiting.
     */
    public static void exit(final int exitValue) {
        log.info("Calling exit");
        if (exitStarted()) {
            return;
        }

        instance().setVisible(false);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // lastComplete and i are shared by all pending files rather than kept per file, so
                // progress reported by any file resets the stall count.
                long lastComplete = -1;
                int i = 0;
                JemsMDI.instance().setVisible(false);

                // Checks every 5 seconds until the pending list is empty. Each pass runs while
                // holding the class lock used by the pending-write methods.
                while (instance != null && (!pendingFiles.isEmpty())) { // loop while files are still being written
                    synchronized (JemsMDI.class) {
                        // Iterates over a copy because getRecordsComplete may call
                        // removePendingWrite, which changes pendingFiles. That call re-enters the
                        // class lock already held here.
                        Iterator<PendingFile> index = new ArrayList<>(pendingFiles).iterator();
                        if (isOutOfMemory()) {
                            log.error("System ran out of memory. Possible data corruption");
                        }
                        while (index.hasNext()) {
                            PendingFile f = index.next();
                            log.debug("Write of " + f.getFileName() + " status: " + f.getRecordsComplete() + " records complete");
                            // No new records since the last check counts as a stall. With one
                            // stalled file, the first check raises lastComplete from -1 to the
                            // current count. After that, i reaches 25 on the 25th stalled pass,
                            // about 125 seconds (25 × 5 s) later, and the hang error is logged on
                            // every pass after that.
                            if (f.getRecordsComplete() <= lastComplete) {
                                if (++i > 24) {
                                    log.error("Your file seems to be hung.  Possibly memory related.  Memory free: " + Runtime.getRuntime().freeMemory());
                                }
                            } else {
                                lastComplete = f.getRecordsComplete();
                                i = 0;
                            }
                        }
                    }
                    // The sleep happens outside the lock so the write methods can update the list
                    // between passes. There is no time limit: the loop ends only when the list is
                    // empty or instance is null.
                    Util.sleep(5000);
                }
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();

        // join makes exit wait for the polling thread. If the wait is interrupted, the
        // interruption is logged and the JVM exits anyway.
        try {
            t.join();
        } catch (InterruptedException ex) {
            log.error("InterruptedException thrown while exiting application ", ex.getCause());
        }
        System.exit(exitValue);
    }

    /**
     * Call this any time a file is about to be written we need to keep track of
     * it in case of a <b>exit()</b> call.
     *
     * @param out The PrintWriter used to "write"
     * @param name The name of the file
     */
    static synchronized void addPendingWrite(PrintWriter out, String name) {
        log.info("Calling addPendingWrite");
        // A name is listed at most once. Registering it again keeps the existing entry, and its
        // recorded progress, and only swaps in the new writer.
        if (!isWriting(name)) {
            pendingFiles.add(new PendingFile(out, name));
        } else {
            // The file is already pending; update the PendingFile object with
            // the new out object.
            Iterator<PendingFile> i = pendingFiles.iterator();
            while (i.hasNext()) {
                PendingFile f = i.next();
                if ((f != null) && f.getFileName().equals(name)) {
                    f.setOut(out);
                }
            }
        }
    }

    /**
     * Removes every entry whose writer is the given one or is null. Matches are collected first
     * and removed afterwards, so the list is never changed while being iterated. Passing null
     * removes only entries with a null writer, since a non-null writer never equals null.
     */
    static synchronized void removePendingWrite(PrintWriter out) {
        log.info("Calling removePendingWrite");
        Iterator<PendingFile> i = pendingFiles.iterator();
        Vector<PendingFile> list = new Vector<>();

        while (i.hasNext()) {
            PendingFile temp = i.next();
            if ((temp.getOut() == null) || temp.getOut().equals(out)) {
                list.add(temp);
            }
        }

        if (list.isEmpty()) {
            log.debug(" Nothing to remove! ");
        }

        while (!list.isEmpty()) {
            pendingFiles.remove(list.remove(0));
        }
    }

    /**
     * Records progress only once exiting is true; before exit starts it does nothing. Every entry
     * whose writer equals out gets the new count, which is what exit's stall check compares
     * between passes.
     */
    static void updatePendingWrite(PrintWriter out, long recordsComplete) {
        log.info("Calling updatePendingWrite");
        if (exiting) {
            boolean done = false;
            PendingFile f = null;
            Iterator<PendingFile> i = pendingFiles.iterator();
            while (i.hasNext()) {
                f = i.next();
                if (f != null && f.getOut() != null) {
                    if (f.getOut().equals(out)) {
                        f.setRecordsComplete(recordsComplete);
                        done = true;
                    }
                } else {
                    log.warn("Out for " + f.getFileName() + " is null");
                }
            }
            if (!done) {
                log.warn("Unable to update " + f.getFileName());
            }
        }
    }

    /**
     * Stops at the first entry with the given name and skips null entries. addPendingWrite calls
     * it while already holding the class lock, which Java monitors allow.
     */
    public static synchronized boolean isWriting(String fileName) {
        log.info("Calling isWriting");

        Iterator<PendingFile> i = pendingFiles.iterator();

        boolean result = false;
        while (i.hasNext() && !result) {
            PendingFile f = i.next();
            if ((f != null) && f.getFileName().equals(fileName)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Synchronized on the class lock, the same lock exit's wait loop holds while it reads this
     * flag.
     */
    public static synchronized void setOutOfMemory() {
        log.info("Calling setOutOfMemory");
        outOfMemory = true;
    }

    public static boolean isOutOfMemory() {
        log.info("Calling isOutOfMemory");
        return outOfMemory;
    }

    /**
     * Test-and-set: returns the previous exiting value and leaves it true, so the first caller
     * sees false and every later caller sees true. Only exit calls it.
     */
    private static boolean exitStarted() {
        log.info("Calling exitStarted");
        boolean result = exiting;
        exiting = true;
        return result;
    }

    public MDIDesktopPane getDesktopPane() {
        log.info("Calling getDesktopPane");
        return desktopPane;
    }

    public int getDesktopHeight() {
        log.info("Calling getDesktopHeight");
        return desktopPane.getHeight();
    }

    public int getDesktopWidth() {
        log.info("Calling getDesktopWidth");
        return desktopPane.getWidth();
    }

    /**
     * Stamps the selected site with the current time, stores the changed list back through
     * siteInfoListReload, and shows the time in the status bar. The site list is copied, changed
     * at the selected index and passed whole to the reload; an index outside the list makes get
     * throw before anything is stored.
     */
    public void setProfileUpdateTime() {
        log.info("Calling setProfileUpdateTime");
        LocalDateTime now = LocalDateTime.now();
        List<SiteInfo> sitelist = new ArrayList<>(UserSettings.instance().getSiteInfos());
        sitelist.get(UserSettings.instance().getSelectedSiteIndex()).setLastUpdateTime(now);
        UserSettings.instance().siteInfoListReload(sitelist);
        // The pattern gives a two-digit month, day and year, then a 12-hour time with an AM/PM
        // marker, followed by a comma and the text from Util.elapsedDHM. setFrameLogin uses the
        // same format.
        labelProfileUpdated.setText(now.format(DateTimeFormatter.ofPattern("MM/dd/yy hh:mm a")) + ", " + Util.elapsedDHM(now));
    }

    private void setAdmin(boolean adminFlag, boolean loggedInFlag) {
        log.info("Calling setAdmin");
        // only set these buttons visible if administrator permission flag is set and the user is logged in
        buttonGraphicsComposer.setVisible(adminFlag & loggedInFlag);
        menuItemGraphicComposer.setVisible(adminFlag & loggedInFlag);
        buttonGroups.setVisible(adminFlag & loggedInFlag);
        menuGroups.setVisible(adminFlag & loggedInFlag);
        buttonTree.setVisible(adminFlag & loggedInFlag);
        menuItemTree.setVisible(adminFlag & loggedInFlag);
    }

    /**
     * Restores the logged-in styling that setFrameLogout turns red or hides, and fills in the name
     * of the currently selected site.
     */
    public void setCurrentUser(String text) {
        log.info("Calling setCurrentUser");
        labelCurrentUser.setText(text);
        labelCurrentlyLoggedInAs.setVisible(true);
        labelCurrentUser.setForeground(new Color(102, 102, 153));
        labelAt.setVisible(true);
        labelSiteName.setText(UserSettings.instance().getSelectedSiteInfo().getSiteName());
        labelSiteName.setForeground(new Color(102, 102, 153));
    }

    private void initActions() {
        log.debug("Calling initActions");
        // Runs after initComponents, so the composer button and menu item already exist when they
        // are disabled here.
        if (!showComposerButton) {
            buttonGraphicsComposer.setEnabled(false);
            menuItemGraphicComposer.setEnabled(false);
        }

        // Selecting a frame enables printing and deselecting disables it. updateLoginStatus also
        // sets this action, so whichever runs last decides its state.
        desktopPane.addFrameSelectedListener(new FrameSelectedListener() {
            @Override
            public void frameSelected(FrameSelectedEvent e) {
                printFrameAction.setEnabled(e.getSelected());
            }
        });
    }

    public void closeAllFrames() {
        desktopPane.closeAllFrames();
    }

    /**
     * Closes the internal frames, keeping the login frame when PortfolioLoginFrame.isInitialized
     * is true. It then plays the logout sound once the window is loaded, turns the desktop pink
     * without its background image, marks the user label red and clears the site and
     * profile-update text.
     */
    public void setFrameLogout() {
        log.info("Calling setFrameLogout");
        if (PortfolioLoginFrame.isInitialized()) {
            desktopPane.closeAllFramesExcept(PortfolioLoginFrame.instance());
        } else {
            desktopPane.closeAllFrames();

        }

        // Skipped while GUILoaded is false, that is, during the constructor's initial status
        // update.
        if (GUILoaded) {
            URL soundURL = JemsMDI.class.getResource("/com/obvovel/resources/Logout.wav");
            AudioPlayer.playAudioInThread(soundURL);
        }

        desktopPane.setBackground(Color.PINK);
        desktopPane.setDrawBgImg(false);
        labelCurrentlyLoggedInAs.setVisible(false);
        labelCurrentUser.setForeground(Color.RED);
        labelCurrentUser.setText(language.getString("Not_Logged_in"));
        labelAt.setVisible(false);
        labelSiteName.setForeground(Color.RED);
        labelSiteName.setText("");
        Optional.ofNullable(profileUpdateTimer).ifPresent(Timer::stop); // will be null until someone logs in one time
        labelProfileUpdated.setText("");
    }

    /**
     * Shows the user and site, restores the white desktop with its background image, and displays
     * the last profile update at once. It then starts a timer that redraws that line every 60 000
     * ms so the elapsed part stays current. If the selected site has no update time, the label
     * keeps its previous text.
     */
    public void setFrameLogin() {
        log.info("Calling setFrameLogin");
        setCurrentUser(session.getUserName());

        desktopPane.setBackground(Color.WHITE);
        desktopPane.setDrawBgImg(true);

        Optional.ofNullable(UserSettings.instance().getSelectedSiteInfo().getLastUpdateTime())
                .ifPresent((LocalDateTime then) -> {
                            labelProfileUpdated.setText(then.format(DateTimeFormatter.ofPattern("MM/dd/yy hh:mm a")) + ", " + Util.elapsedDHM(then));
                        }
                );
        // A new timer replaces the field on every login, and setFrameLogout stops whichever one
        // the field holds. The lambda rereads the selected site on each tick, so a site change
        // shows on the next refresh.
        profileUpdateTimer = new Timer(60000, e -> // refresh once per minute
                Optional.ofNullable(UserSettings.instance().getSelectedSiteInfo().getLastUpdateTime())
                        .ifPresent(then -> labelProfileUpdated.setText(then.format(DateTimeFormatter.ofPattern("MM/dd/yy hh:mm a")) + ", " + Util.elapsedDHM(then)))
        );
        profileUpdateTimer.start();
    }

    /**
     * Runs Session-menu commands. The action is chosen by comparing its NAME with bundle strings,
     * tested in order, and the first match wins. The setText calls in initComponents change only
     * the component text, not NAME, so dispatch still works.
     */
    class SessionAction extends AbstractAction {

		private static final long serialVersionUID = 8213336322797601190L;

		SessionAction(String name) {
            super(name);
        }

        SessionAction(String name, Icon icon) {
            super(name, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            log.info("Calling actionPerformed");
            // Login matches by prefix, so any name beginning with the Portfolio_Login text
            // matches; the other branches need an exact match.
            if (((String) getValue(Action.NAME)).startsWith(language.getString("Portfolio_Login"))) {

                log.info("Login session action selected");
                PortfolioLoginFrame.instance().setVisible(true);
            } else if (((String) getValue(Action.NAME)).equals(language.getString("Logout"))) {

                log.info("Logout session action selected");
                thisSession.logOut();
            } else if (((String) getValue(Action.NAME)).equals(language.getString("Settings"))) {

                log.info("Settings session action selected");
                new SettingsFrame();
            } else if (((String) getValue(Action.NAME)).equals(language.getString("Import_Settings"))) {

                log.info("Import Settings session action selected");
                new ImportSettingFrame();
            } else if (((String) getValue(Action.NAME)).equals(language.getString("Export_Settings"))) {

                log.info("Export Settings session action selected");
                new ExportSettingFrame();
            } else if (((String) getValue(Action.NAME)).equals(language.getString("Profiles"))) {

                log.info("Profiles session action selected");
                // Profiles needs a live connection; otherwise an information dialog is shown and
                // no frame opens.
                if (!Session.instance().isLoggedIn()) {
                    JOptionPane.showMessageDialog(null, language.getString("You_are_not_connected_to_the_server._Please_log_in_first"), "", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                ProfileFrame.getInstance();
            } else if (((String) getValue(Action.NAME)).equals(language.getString("Print_Active_Frame"))) {

                log.info("Print active frame session action selected");
                // Run this as a separate thread so as not to tie up the Swing thread
                // when the printing is being done.
                Thread printFrameRunner = new Thread() {
                    @Override
                    public void run() {
                        printActiveFrame();
                    }
                };
                printFrameRunner.start();
            } else if (((String) getValue(Action.NAME)).equals(language.getString("Exit"))) {

                log.info("Exit session action selected");
                // exit blocks this thread until pending writes finish and, on the first call, ends
                // the JVM.
                exit(0);
            }
        }
    }

    /**
     * Opens a form window, but only while logged in; otherwise it shows the not-connected dialog
     * and returns. The form is chosen by matching NAME against bundle strings in order, first
     * match wins, with Grid matched by prefix.
     */
    class FormsAction extends AbstractAction {

		private static final long serialVersionUID = -285676973796750192L;

		FormsAction(String name) {
            super(name);
        }

        FormsAction(String name, Icon icon) {
            super(name, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            log.info("Calling actionPerformed");
            if (!Session.instance().isLoggedIn()) {
                JOptionPane.showMessageDialog(null, language.getString("You_are_not_connected_to_the_server._Please_log_in_first"), "", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            if (((String) getValue(Action.NAME)).startsWith(language.getString("Grid"))) {

                log.info("Grid forms action selected");
                // The grid view opens with its field view on and doAll set.
                GridDisplayView gdo = new GridDisplayView();
                gdo.setFieldView(true);
                gdo.setDoAll(true);
                new GridDisplayFrame(gdo);
            } else if (((String) getValue(Action.NAME)).equals(language.getString("Tree"))) {

                log.info("Tree forms action selected");
                new TreeDisplayFrame();
            } else if (((String) getValue(Action.NAME)).equals(language.getString("DCL"))) {

                log.info("DCL forms action selected");
                // The typed local gives the null argument the static type Vector<EmcsObject>,
                // which fixes which DclEditorFrame constructor is chosen.
                Vector<EmcsObject> v = null;
                new DclEditorFrame(v);
            } else if (((String) getValue(Action.NAME)).equals(language.getString("Log/History"))) {

                log.info("Log/History forms action selected");
                new ArchiveDataFrame(null);
            } else if (((String) getValue(Action.NAME)).equals(language.getString("Alarm"))) {

                log.info("Alarm forms action selected");
                // Alarm and messaging frames come from their classes' instance methods and are
                // added to the desktop here, while the other forms are built with their
                // constructors.
                desktopPane.add(AlarmDisplayFrame.instance(AlarmDisplayFrame.CALLED_FROM_MDI));
            } else if (((String) getValue(Action.NAME)).equals(language.getString("Messaging"))) {

                log.info("Messaging forms action selected");
                desktopPane.add(MessagingFrame.instance());
            } else if (((String) getValue(Action.NAME)).equals(language.getString("Groups"))) {

                log.info("Groups forms action selected");
                new GroupDisplayFrame();
            } else if (((String) getValue(Action.NAME)).equals(language.getString("GraphicViewer"))) {

                log.info("GraphicsViewer forms action selected");
                new GraphicsViewerFrame(null);
            } else if (((String) getValue(Action.NAME)).equals(language.getString("GraphicComposer"))) {

                log.info("GraphicComposer forms action selected");
                // Run this as a separate thread so as not to tie up the Swing thread
                // while the composer is busy loading.
                Thread composerRunner = new Thread() {
                    @Override
                    public void run() {
                        String[] args = {language.getString("-p")};
                        // The composer is created only while the field is null, behind a splash
                        // screen that closes once construction returns. Later clicks only show and
                        // focus it. The field is read and written on this worker thread.
                        if (composer == null) {
                            ComposerSplashScreen splash = new ComposerSplashScreen();
                            composer = new Composer("JEMS", args);
                            splash.close();
                        }
                        composer.setVisible(true);
                        composer.requestFocus();
                    }
                };
                composerRunner.start();
            }
        }
    }

    /**
     * Prints the selected internal frame through EmcsFramePrinter using the printer's default page
     * format, and does nothing when no frame is selected. Cancelling the print dialog prints
     * nothing. The print action runs this off the event thread, and print errors are only logged.
     */
    private void printActiveFrame() {
        log.info("Calling printActiveFrame");
        if (desktopPane.getSelectedFrame() == null) {
            return;
        }

        try {

            PrinterJob printJob = PrinterJob.getPrinterJob();
            EmcsFramePrinter framePrinter = new EmcsFramePrinter(desktopPane.getSelectedFrame());
            PageFormat pageFormat = printJob.defaultPage();
            printJob.setPrintable(framePrinter, pageFormat);

            if (printJob.printDialog()) {
                printJob.print();
            }

        } catch (PrinterException e) {
            log.error("PrinterException caught", e.getCause());
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        mainToolbar = new JToolBar();
        buttonLogin = new JButton();
        buttonSettings = new JButton();
        buttonProfiles = new JButton();
        buttonPrintFrame = new JButton();
        jSeparator5 = new JSeparator();
        buttonGrid = new JButton();
        buttonTree = new JButton();
        buttonDCL = new JButton();
        jSeparator6 = new JSeparator();
        buttonGraphicsViewer = new JButton();
        buttonGraphicsComposer = new JButton();
        jSeparator8 = new JSeparator();
        buttonLogHist = new JButton();
        buttonAlarm = new JButton();
        jSeparator7 = new JSeparator();
        buttonMessaging = new JButton();
        buttonGroups = new JButton();
        panelStatusBar = new JPanel();
        panelProfileInfo = new JPanel();
        jLabel1 = new JLabel();
        labelProfileUpdated = new JLabel();
        panelUserInfo = new JPanel();
        labelCurrentlyLoggedInAs = new JLabel();
        labelCurrentUser = new JLabel();
        labelAt = new JLabel();
        labelSiteName = new JLabel();
        menuMainMenu = new JMenuBar();
        menuSession = new JMenu();
        menuItemLogin = new JMenuItem();
        menuItemSettings = new JMenuItem();
        menuItemUpdateProfiles = new JMenuItem();
        menuItemPrintActiveFrame = new JMenuItem();
        jSeparator1 = new JSeparator();
        menuItemImportSetting = new JMenuItem();
        menuItemExportSetting = new JMenuItem();
        jSeparator9 = new JPopupMenu.Separator();
        menuItemLogout = new JMenuItem();
        menuItemExit = new JMenuItem();
        menuForms = new JMenu();
        menuItemGridDisplay = new JMenuItem();
        menuItemTree = new JMenuItem();
        menuItemDCLEditor = new JMenuItem();
        jSeparator2 = new JSeparator();
        menuItemGraphicsViewer = new JMenuItem();
        menuItemGraphicComposer = new JMenuItem();
        jSeparator3 = new JSeparator();
        menuItemLogData = new JMenuItem();
        menuAlarmDisplayFrame = new JMenuItem();
        jSeparator4 = new JSeparator();
        menuItemMessaging = new JMenuItem();
        menuGroups = new JMenuItem();

        // Closing the window only triggers mdiClosing, which asks for confirmation; the window
        // stays open unless the user confirms.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        setTitle(language.getString("jEMS_FrontEnd"));
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setName("Main Frame"); // NOI18N
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                mdiClosing(evt);
            }
        });

        mainToolbar.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        // Each toolbar button takes its icon, enabled state and handler from its action.
        // setText(null) after setAction removes the name text so only the icon shows, and the
        // fixed 24 × 24 sizes keep every button square.
        buttonLogin.setAction(portfolioLoginAction);
        // A second lookup of the same bundle that language already holds.
        ResourceBundle bundle = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/JemsMDI");
        buttonLogin.setToolTipText(bundle.getString("Login_to_EMCS_Server"));
        buttonLogin.setMaximumSize(new Dimension(24, 24));
        buttonLogin.setMinimumSize(new Dimension(24, 24));
        buttonLogin.setPreferredSize(new Dimension(24, 24));
        buttonLogin.setText(null);
        mainToolbar.add(buttonLogin);

        buttonSettings.setAction(settingsAction);
        buttonSettings.setToolTipText(language.getString("View/Modify_jEMS_Settings"));
        buttonSettings.setMaximumSize(new Dimension(24, 24));
        buttonSettings.setMinimumSize(new Dimension(24, 24));
        buttonSettings.setPreferredSize(new Dimension(24, 24));
        buttonSettings.setText(null);
        mainToolbar.add(buttonSettings);

        buttonProfiles.setAction(profilesAction);
        buttonProfiles.setToolTipText(language.getString("Update_your_profiles"));
        buttonProfiles.setMaximumSize(new Dimension(24, 24));
        buttonProfiles.setMinimumSize(new Dimension(24, 24));
        buttonProfiles.setPreferredSize(new Dimension(24, 24));
        buttonProfiles.setText(null);
        mainToolbar.add(buttonProfiles);

        buttonPrintFrame.setAction(printFrameAction);
        buttonPrintFrame.setToolTipText(language.getString("Print_Active_Window"));
        buttonPrintFrame.setMaximumSize(new Dimension(24, 24));
        buttonPrintFrame.setMinimumSize(new Dimension(24, 24));
        buttonPrintFrame.setPreferredSize(new Dimension(24, 24));
        buttonPrintFrame.setText(null);
        mainToolbar.add(buttonPrintFrame);

        // Separators are capped at 15 pixels wide, so they add only a small gap between button
        // groups.
        jSeparator5.setMaximumSize(new Dimension(15, 24));
        mainToolbar.add(jSeparator5);

        buttonGrid.setAction(gridAction);
        buttonGrid.setToolTipText(language.getString("Grid_Display"));
        buttonGrid.setMaximumSize(new Dimension(24, 24));
        buttonGrid.setMinimumSize(new Dimension(24, 24));
        buttonGrid.setPreferredSize(new Dimension(24, 24));
        buttonGrid.setText(null);
        mainToolbar.add(buttonGrid);

        buttonTree.setAction(treeAction);
        buttonTree.setToolTipText(language.getString("Tree_Display"));
        buttonTree.setMaximumSize(new Dimension(24, 24));
        buttonTree.setMinimumSize(new Dimension(24, 24));
        buttonTree.setPreferredSize(new Dimension(24, 24));
        buttonTree.setText(null);
        mainToolbar.add(buttonTree);

        buttonDCL.setAction(dclAction);
        buttonDCL.setToolTipText(language.getString("DCL_Editor"));
        buttonDCL.setMaximumSize(new Dimension(24, 24));
        buttonDCL.setMinimumSize(new Dimension(24, 24));
        buttonDCL.setPreferredSize(new Dimension(24, 24));
        buttonDCL.setText(null);
        mainToolbar.add(buttonDCL);

        jSeparator6.setMaximumSize(new Dimension(15, 32767));
        mainToolbar.add(jSeparator6);

        buttonGraphicsViewer.setAction(graphicViewerAction);
        buttonGraphicsViewer.setToolTipText(language.getString("Graphics_Viewer"));
        buttonGraphicsViewer.setMaximumSize(new Dimension(24, 24));
        buttonGraphicsViewer.setMinimumSize(new Dimension(24, 24));
        buttonGraphicsViewer.setPreferredSize(new Dimension(24, 24));
        buttonGraphicsViewer.setText(null);
        mainToolbar.add(buttonGraphicsViewer);

        buttonGraphicsComposer.setAction(graphicComposerAction);
        buttonGraphicsComposer.setToolTipText(language.getString("Graphics_Composer"));
        buttonGraphicsComposer.setMaximumSize(new Dimension(24, 24));
        buttonGraphicsComposer.setMinimumSize(new Dimension(24, 24));
        buttonGraphicsComposer.setPreferredSize(new Dimension(24, 24));
        buttonGraphicsComposer.setText(null);
        mainToolbar.add(buttonGraphicsComposer);

        jSeparator8.setMaximumSize(new Dimension(15, 32767));
        mainToolbar.add(jSeparator8);

        buttonLogHist.setAction(logHistAction);
        buttonLogHist.setToolTipText(language.getString("Archive_Data_Viewer"));
        buttonLogHist.setMaximumSize(new Dimension(24, 24));
        buttonLogHist.setMinimumSize(new Dimension(24, 24));
        buttonLogHist.setPreferredSize(new Dimension(24, 24));
        buttonLogHist.setText(null);
        mainToolbar.add(buttonLogHist);

        buttonAlarm.setAction(alarmAction);
        buttonAlarm.setToolTipText(language.getString("Alarm_Display"));
        buttonAlarm.setMaximumSize(new Dimension(24, 24));
        buttonAlarm.setMinimumSize(new Dimension(24, 24));
        buttonAlarm.setPreferredSize(new Dimension(24, 24));
        buttonAlarm.setText(null);
        // Besides its action, the alarm button gets a listener whose handler is empty, so a click
        // does only what alarmAction does.
        buttonAlarm.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                buttonAlarmActionPerformed(evt);
            }
        });
        mainToolbar.add(buttonAlarm);

        jSeparator7.setMaximumSize(new Dimension(15, 32767));
        mainToolbar.add(jSeparator7);

        buttonMessaging.setAction(messagingAction);
        buttonMessaging.setToolTipText(language.getString("Chat_window"));
        buttonMessaging.setMaximumSize(new Dimension(24, 24));
        buttonMessaging.setMinimumSize(new Dimension(24, 24));
        buttonMessaging.setPreferredSize(new Dimension(24, 24));
        buttonMessaging.setText(null);
        mainToolbar.add(buttonMessaging);

        buttonGroups.setAction(groupAction);
        buttonGroups.setToolTipText(language.getString("Group_Definitions"));
        buttonGroups.setMaximumSize(new Dimension(24, 24));
        buttonGroups.setMinimumSize(new Dimension(24, 24));
        buttonGroups.setPreferredSize(new Dimension(24, 24));
        buttonGroups.setText(null);
        mainToolbar.add(buttonGroups);

        getContentPane().add(mainToolbar, BorderLayout.NORTH);

        // Status bar layout: profile-update information on the left (WEST), user and site on the
        // right (EAST).
        panelStatusBar.setBorder(BorderFactory.createEtchedBorder());
        panelStatusBar.setLayout(new BorderLayout());

        jLabel1.setForeground(new Color(102, 102, 153));
        jLabel1.setText(language.getString("Profiles_Last_Updated_on:_"));
        panelProfileInfo.add(jLabel1);

        labelProfileUpdated.setForeground(new Color(102, 102, 153));
        labelProfileUpdated.setMaximumSize(null);
        labelProfileUpdated.setMinimumSize(null);
        // A fixed preferred width keeps the label's space while its text is empty or changes every
        // minute.
        labelProfileUpdated.setPreferredSize(new Dimension(300, 16));
        panelProfileInfo.add(labelProfileUpdated);

        panelStatusBar.add(panelProfileInfo, BorderLayout.WEST);

        labelCurrentlyLoggedInAs.setForeground(new Color(102, 102, 153));
        labelCurrentlyLoggedInAs.setText(language.getString("Currently_Logged_in_as:_"));
        panelUserInfo.add(labelCurrentlyLoggedInAs);

        labelCurrentUser.setForeground(new Color(102, 102, 153));
        labelCurrentUser.setText(language.getString("Not_Logged_in."));
        panelUserInfo.add(labelCurrentUser);

        labelAt.setForeground(new Color(102, 102, 153));
        labelAt.setText("@");
        panelUserInfo.add(labelAt);

        labelSiteName.setForeground(new Color(102, 102, 153));
        panelUserInfo.add(labelSiteName);

        panelStatusBar.add(panelUserInfo, BorderLayout.EAST);

        getContentPane().add(panelStatusBar, BorderLayout.SOUTH);

        menuSession.setMnemonic('S');
        menuSession.setText(language.getString("Session"));

        // Menu items share the toolbar's action objects, so enabling or disabling an action
        // updates both the button and the item.
        menuItemLogin.setAction(portfolioLoginAction);
        // Accelerators are Ctrl plus a letter, and no letter is used twice across the Session and
        // Forms menus.
        menuItemLogin.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
        menuItemLogin.setMnemonic('L');
        menuItemLogin.setText(language.getString("Login"));
        menuItemLogin.setToolTipText(language.getString("Login_to_EMCS_Server"));
        menuSession.add(menuItemLogin);

        menuItemSettings.setAction(settingsAction);
        menuItemSettings.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        menuItemSettings.setMnemonic('S');
        menuItemSettings.setText(language.getString("Settings"));
        menuItemSettings.setToolTipText(language.getString("View/Modify_jEMS_Settings"));
        menuSession.add(menuItemSettings);

        menuItemUpdateProfiles.setAction(profilesAction);
        menuItemUpdateProfiles.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        menuItemUpdateProfiles.setMnemonic('P');
        menuItemUpdateProfiles.setText(language.getString("Update_Profiles"));
        menuItemUpdateProfiles.setToolTipText(language.getString("Update_your_profiles"));
        // Like the alarm button, this item also calls an empty handler; the work is done by
        // profilesAction.
        menuItemUpdateProfiles.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                menuItemUpdateProfilesActionPerformed(evt);
            }
        });

        menuSession.add(menuItemUpdateProfiles);

        menuItemPrintActiveFrame.setAction(printFrameAction);
        menuItemPrintActiveFrame.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        menuItemPrintActiveFrame.setMnemonic('N');
        menuItemPrintActiveFrame.setText(language.getString("Print_Active_Frame"));
        menuItemPrintActiveFrame.setToolTipText(language.getString("Print_Active_Window"));
        menuSession.add(menuItemPrintActiveFrame);
        menuSession.add(jSeparator1);

        menuItemImportSetting.setAction(importSettingsAction);
        menuItemImportSetting.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK));
        menuItemImportSetting.setMnemonic('I');
        menuItemImportSetting.setText("Import Settings");
        menuItemImportSetting.setToolTipText("");
        // Import and export start disabled, and nothing in this class changes the enabled state of
        // their items or actions.
        menuItemImportSetting.setEnabled(false);
        menuSession.add(menuItemImportSetting);

        menuItemExportSetting.setAction(exportSettingsAction);
        menuItemExportSetting.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
        menuItemExportSetting.setMnemonic('E');
        menuItemExportSetting.setText("Export Settings");
        menuItemExportSetting.setEnabled(false);
        menuSession.add(menuItemExportSetting);
        menuSession.add(jSeparator9);

        menuItemLogout.setAction(logoutAction);
        menuItemLogout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        menuItemLogout.setMnemonic('O');
        menuItemLogout.setText(language.getString("LogOut"));
        menuItemLogout.setToolTipText(language.getString("LogOut"));
        menuSession.add(menuItemLogout);

        menuItemExit.setAction(exitAction);
        menuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
        menuItemExit.setMnemonic('X');
        menuItemExit.setText(language.getString("Exit"));
        menuItemExit.setToolTipText(language.getString("Exit"));
        menuSession.add(menuItemExit);

        menuMainMenu.add(menuSession);

        menuForms.setMnemonic('F');
        menuForms.setText(language.getString("Forms"));

        menuItemGridDisplay.setAction(gridAction);
        menuItemGridDisplay.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK));
        menuItemGridDisplay.setMnemonic('G');
        menuItemGridDisplay.setText(language.getString("GridDisplay"));
        menuItemGridDisplay.setToolTipText(language.getString("Grid_Display"));
        menuForms.add(menuItemGridDisplay);

        menuItemTree.setAction(treeAction);
        menuItemTree.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));
        menuItemTree.setMnemonic('T');
        menuItemTree.setText(language.getString("Tree_Display"));
        menuItemTree.setToolTipText(language.getString("Tree_Display"));
        menuForms.add(menuItemTree);

        menuItemDCLEditor.setAction(dclAction);
        menuItemDCLEditor.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
        menuItemDCLEditor.setMnemonic('E');
        menuItemDCLEditor.setText(language.getString("DCL_Editor"));
        menuItemDCLEditor.setToolTipText(language.getString("DCL_Editor"));
        menuForms.add(menuItemDCLEditor);
        menuForms.add(jSeparator2);

        menuItemGraphicsViewer.setAction(graphicViewerAction);
        menuItemGraphicsViewer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK));
        menuItemGraphicsViewer.setMnemonic('W');
        menuItemGraphicsViewer.setText(language.getString("GraphicsViewer"));
        menuItemGraphicsViewer.setToolTipText(language.getString("Graphics_Viewer"));
        menuForms.add(menuItemGraphicsViewer);

        menuItemGraphicComposer.setAction(graphicComposerAction);
        menuItemGraphicComposer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK));
        menuItemGraphicComposer.setMnemonic('I');
        menuItemGraphicComposer.setText(language.getString("Graphics_Composer"));
        menuItemGraphicComposer.setToolTipText(language.getString("Graphics_Composer"));
        menuForms.add(menuItemGraphicComposer);
        menuForms.add(jSeparator3);

        menuItemLogData.setAction(logHistAction);
        menuItemLogData.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
        menuItemLogData.setMnemonic('H');
        menuItemLogData.setText(language.getString("Archive_Data_Viewer"));
        menuItemLogData.setToolTipText(language.getString("Archive_Data_Viewer"));
        menuForms.add(menuItemLogData);

        menuAlarmDisplayFrame.setAction(alarmAction);
        menuAlarmDisplayFrame.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));
        menuAlarmDisplayFrame.setMnemonic('A');
        menuAlarmDisplayFrame.setText(language.getString("Alarms"));
        menuAlarmDisplayFrame.setToolTipText(language.getString("Alarm_Display"));
        menuForms.add(menuAlarmDisplayFrame);
        menuForms.add(jSeparator4);

        menuItemMessaging.setAction(messagingAction);
        menuItemMessaging.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK));
        menuItemMessaging.setMnemonic('M');
        menuItemMessaging.setText(language.getString("Messaging"));
        menuItemMessaging.setToolTipText(language.getString("Chat_window"));
        menuForms.add(menuItemMessaging);

        menuGroups.setAction(groupAction);
        menuGroups.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK));
        menuGroups.setMnemonic('U');
        menuGroups.setText(language.getString("Groups"));
        menuGroups.setToolTipText(language.getString("Group_Definitions"));
        menuForms.add(menuGroups);

        menuMainMenu.add(menuForms);

        // The constructor adds a third menu, the window menu, to this bar after this method
        // returns.
        setJMenuBar(menuMainMenu);

        // Sizes the frame to its contents for now; main later resizes it to three quarters of the
        // screen.
        pack();
    }
    // </editor-fold>

    private void mdiClosing(WindowEvent evt) {
        // OK leads to exit(0). Cancel, or closing the dialog, leaves the window as it was, because
        // the default close operation does nothing.
        int opt = JOptionPane.showConfirmDialog(this, language.getString("Are_you_sure_to_close_Digi_SFT"), language.getString("Closing_Digi_SFT"), JOptionPane.OK_CANCEL_OPTION);
        if (opt == JOptionPane.OK_OPTION) {
            exit(0);
        }


    }

    private void buttonAlarmActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonAlarmActionPerformed

    }

    private void menuItemUpdateProfilesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_menuItemUpdateProfilesActionPerformed

    }

    @Override
    public final void updateLoginStatus(boolean loggedIn) {
        log.info("Calling updateLoginStatus");
        log.info("updateLoginStatus called");
        if (!loggedIn) {
            labelCurrentUser.setText(language.getString("Not_Logged_in"));
            labelCurrentlyLoggedInAs.setVisible(true);
            labelCurrentUser.setForeground(new Color(102, 102, 153));
            setFrameLogout();

        } else  { // session is logged in
            setFrameLogin();
        }
        // Admin-only controls appear only when the session's admin flag is set and the user is
        // logged in.
        setAdmin(session.getAdminFlag(), loggedIn);
        profilesAction.setEnabled(loggedIn);
        printFrameAction.setEnabled(loggedIn);
        gridAction.setEnabled(loggedIn);
        treeAction.setEnabled(loggedIn);
        // The DCL editor needs cbEdit or dbModify; a user with neither has it disabled even when
        // logged in.
        if (!session.getUserPerm().cbEdit && !session.getUserPerm().dbModify) {// Don't allow those without permissions to access the DCL Edit menu item
            dclAction.setEnabled(false);
        } else {
            dclAction.setEnabled(loggedIn);
        }
        graphicViewerAction.setEnabled(loggedIn);
        logHistAction.setEnabled(loggedIn);
        alarmAction.setEnabled(loggedIn);
        messagingAction.setEnabled(loggedIn);
        // The groups and composer actions are not toggled here; setAdmin hides their controls
        // instead, and the settings and exit actions stay enabled at all times.
        logoutAction.setEnabled(loggedIn);
    }

    // Session and menu/toolbar actions
    private Session session = Session.instance();
    JProgressBar progressBar;
    /**
     * Instance field initialisers run before the constructor body, so these actions exist when
     * initComponents and updateLoginStatus use them. Each name is the bundle text that
     * SessionAction.actionPerformed compares against.
     */
    private SessionAction logoutAction = new SessionAction(language.getString("Logout"), IconList.ICON_LOGOUT);
    private SessionAction portfolioLoginAction = new SessionAction(language.getString("Portfolio_Login"), IconList.ICON_PORTFOLIO_LOGIN);
    private SessionAction profilesAction = new SessionAction(language.getString("Profiles"), IconList.ICON_PROFILE);
    private SessionAction settingsAction = new SessionAction(language.getString("Settings"), IconList.ICON_SETTINGS_24);
    private SessionAction exitAction = new SessionAction(language.getString("Exit"), IconList.ICON_EXIT);
    private SessionAction printFrameAction = new SessionAction(language.getString("Print_Active_Frame"), IconList.ICON_PRINT);
    private SessionAction importSettingsAction = new SessionAction(language.getString("Import_Settings"), IconList.ICON_IMPORT_16);
    private SessionAction exportSettingsAction = new SessionAction(language.getString("Export_Settings"), IconList.ICON_EXPORT_16);

    /**
     * These names are matched in FormsAction.actionPerformed, and the Grid name is matched by
     * prefix.
     */
    private FormsAction gridAction = new FormsAction(language.getString("Grid"), IconList.ICON_TABLE);
    private FormsAction treeAction = new FormsAction(language.getString("Tree"), IconList.ICON_TREE);
    private FormsAction dclAction = new FormsAction(language.getString("DCL"), IconList.ICON_EDITOR);
    private FormsAction logHistAction = new FormsAction(language.getString("Log/History"), IconList.ICON_HISTORY_LOG);
    private FormsAction alarmAction = new FormsAction(language.getString("Alarm"), IconList.ICON_ALARM_24);
    private FormsAction messagingAction = new FormsAction(language.getString("Messaging"), IconList.ICON_MESSAGE);
    private FormsAction groupAction = new FormsAction(language.getString("Groups"), IconList.ICON_GROUP_32);
    private FormsAction graphicViewerAction = new FormsAction(language.getString("GraphicViewer"), IconList.ICON_GRAPHIC_VIEWER);
    private FormsAction graphicComposerAction = new FormsAction(language.getString("GraphicComposer"), IconList.ICON_GRAPHIC_COMPOSER);

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton buttonAlarm;
    private JButton buttonDCL;
    private JButton buttonGraphicsComposer;
    private JButton buttonGraphicsViewer;
    private JButton buttonGrid;
    private JButton buttonGroups;
    private JButton buttonLogHist;
    private JButton buttonLogin;
    private JButton buttonMessaging;
    private JButton buttonPrintFrame;
    private JButton buttonProfiles;
    private JButton buttonSettings;
    private JButton buttonTree;
    private JLabel jLabel1;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JSeparator jSeparator4;
    private JSeparator jSeparator5;
    private JSeparator jSeparator6;
    private JSeparator jSeparator7;
    private JSeparator jSeparator8;
    private JPopupMenu.Separator jSeparator9;
    private JLabel labelAt;
    private JLabel labelCurrentUser;
    private JLabel labelCurrentlyLoggedInAs;
    private JLabel labelProfileUpdated;
    private JLabel labelSiteName;
    private JToolBar mainToolbar;
    private JMenuItem menuAlarmDisplayFrame;
    private JMenu menuForms;
    private JMenuItem menuGroups;
    private JMenuItem menuItemDCLEditor;
    private JMenuItem menuItemExit;
    private JMenuItem menuItemExportSetting;
    private JMenuItem menuItemGraphicComposer;
    private JMenuItem menuItemGraphicsViewer;
    private JMenuItem menuItemGridDisplay;
    private JMenuItem menuItemImportSetting;
    private JMenuItem menuItemLogData;
    private JMenuItem menuItemLogin;
    private JMenuItem menuItemLogout;
    private JMenuItem menuItemMessaging;
    private JMenuItem menuItemPrintActiveFrame;
    private JMenuItem menuItemSettings;
    private JMenuItem menuItemTree;
    private JMenuItem menuItemUpdateProfiles;
    private JMenuBar menuMainMenu;
    private JMenu menuSession;
    private JPanel panelProfileInfo;
    private JPanel panelStatusBar;
    private JPanel panelUserInfo;
    // End of variables declaration//GEN-END:variables

    static {
        // Runs after the earlier static initialisers, so log already exists when its level is set
        // from the saved logging setting. An unrecognised value falls back to DEBUG, as log4j's
        // toLevel does.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * One file being written: its name, its writer and the record count last reported through
     * updatePendingWrite. equals is not overridden, so Vector.remove in removePendingWrite removes
     * exactly the collected objects.
     */
    private static class PendingFile {

        private String fileName = " Unknown ";

        private long recordsComplete = 0;

        /**
         * Package-visible; setOut replaces it when the same name is registered again.
         */
        PrintWriter out = null;

        public PendingFile(PrintWriter o, String fileName) {
            log.info("Calling PendingFile");
            this.out = o;
            this.fileName = fileName;
        }

        public String getFileName() {
            log.info("Calling getFileName");
            return fileName;
        }

        /**
         * Has a side effect. PrintWriter.checkError flushes the stream and reports whether any
         * write has failed. On failure, this entry, along with any entry whose writer is null,
         * leaves the pending list, so a failed write no longer holds up exit. The count returned
         * is still the last one stored.
         */
        public long getRecordsComplete() {
            log.info("Calling getRecordsComplete");
            if (out.checkError()) {
                removePendingWrite(out);
            }
            return recordsComplete;
        }

        public void setRecordsComplete(long recordsComplete) {
            log.info("Calling setRecordsComplete");
            this.recordsComplete = recordsComplete;
        }

        private PrintWriter getOut() {
            log.info("Calling getOut");
            return this.out;
        }

        private void setOut(PrintWriter out) {
            log.info("Calling setOut");
            this.out = out;
        }
    }
}
