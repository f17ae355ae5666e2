package edu.norrovo.bsm.jEMS.gui;

import com.obvovel.emcs.GenericPoint;
import com.obvovel.emcs.PointFactory;
import com.obvovel.util.PacketList;
import com.obvovel.util.PacketUtil;
import com.obvovel.util.Util;
import com.obvovel.util.gui.ButtonControlUI;
import com.obvovel.util.gui.ValueInputUI;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectSelectorCallback;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.fieldinfo.FieldInfoDialog;
import edu.norrovo.bsm.jEMS.gui.fieldinfo.FieldInformationFrame;
import edu.norrovo.bsm.jEMS.gui.objdef.ObjectDefFrame;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.IconList;

import ilog.jlm.Jlm;
import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.interactor.IlvZoomViewInteractor;
import ilog.views.io.IlvReadFileException;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.IlvValueException;
import ilog.views.swing.IlvJScrollManagerView;
import ilog.views.swing.IlvToolTipManager;
import ilog.views.util.IlvProductUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Internal frame that shows one or more EMCS graphics files as tabs and keeps their values
 * refreshed. The notReady counter gates all user interaction: it starts at 1 and every background
 * load increments it before starting and decrements it when done, so interaction is allowed only
 * when it is 0.
 */
public class GraphicsViewerFrame extends javax.swing.JInternalFrame {    
    private static final long serialVersionUID = -8552503192358023331L;
	
    //log4j logger
    private final static Logger log =
        Logger.getLogger(GraphicsViewerFrame.class.getName());

    //log4j logging level
    static {
        log.setLevel(Level.toLevel(UserSettings.instance().
                    getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }    

    //i18n
    private final static ResourceBundle language =
        ResourceBundle.getBundle("edu.norrovo.bsm.jEMS.gui.GraphicsViewerFrame");
    
    /** Minimum packet timeout value in seconds when waiting for accesses to the EMCS. */
    private static final double MIN_TIMEOUT_VALUE = 9.5;
    /** The default packet timeout value when communicating with the EMCS IIG. */
    private static final double DEFAULT_TIMEOUT = 60.0;
    /** Time to wait for a reply before dropping the packet. */
    private static final double UPDATE_TIMEOUT = 40.0;
    /** Maximum number of graphics files that can be opened */
    private final static int MAX_OPEN_GRAPHICS = 20;
    /** Maximum number of packets that can be added to the list before looping */
    private final static int MAX_OUTSTANDING_PACKETS = 1000;

    /** Minimum Refresh rate in seconds. */
    private final static float MIN_REFRESH_INTERVAL = 1;
    /** The minimum refresh rate for non admin users */
    private static final float USER_MIN_REFRESH_INTERVAL = 10.0f;
    /** Make sure only one EMCS object watcher occurs at a time. */
    private static boolean EmcsObjectWatcherRunning = false;

    private JPanel panelWaiting;
    private JMenuBar jMenuBar1;
    private JMenu menuFile;
    private JMenuItem menuItemOpen;
    private JMenuItem menuItemClose;
    private JMenuItem menuItemCloseAll;
    private JSeparator separatorFile2;
    private JMenuItem menuItemExit;
    private JLabel labelMessage;
    private JLabel labelDots;
    private JPanel panelToolBar;
    private JToolBar toolBar;
    private JButton buttonOpen;
    private JButton buttonZoomIn;
    private JButton buttonZoomOut;
    private JButton buttonZoomBox;
    private JButton buttonFit;
    private JButton buttonIdentity;
    private JPanel bottomPanel;
    private JLabel labelAutoRefresh;
    private JPanel panelAutoRefresh;
	private JTextField txtAutoRefSeconds;
    private JToggleButton btnAutoRefresh;
    private JTabbedPane tabbedPane;
    private JLabel processingLabel;
     
    private final GraphicsToolBarAction openAction =
        new GraphicsToolBarAction("Open", IconList.ICON_OPEN);
    private final GraphicsToolBarAction closeAction =
        new GraphicsToolBarAction("Close");
    private final GraphicsToolBarAction closeAllAction =
        new GraphicsToolBarAction("CloseAll");
    private final GraphicsToolBarAction exitAction =
        new GraphicsToolBarAction("Exit");
    private final GraphicsToolBarAction zoomInAction =
        new GraphicsToolBarAction("Zoom", IconList.ICON_ZOOM);
    private final GraphicsToolBarAction zoomOutAction =
        new GraphicsToolBarAction("UnZoom", IconList.ICON_UNZOOM);
    private final GraphicsToolBarAction zoomBoxAction =
        new GraphicsToolBarAction("ZoomBox", IconList.ICON_ZOOMBOX);
    private final GraphicsToolBarAction fitAction =
        new GraphicsToolBarAction("Fit", IconList.ICON_FIT);
    private final GraphicsToolBarAction identityAction =
        new GraphicsToolBarAction("Identity", IconList.ICON_IDENTITY);

    /** Flag to test if communication pipe to EMCS is ready */
    private int notReady = 1;

    /** Flag that prevents unsolicited user interaction while loading graphics file. */
    private boolean loading = false;
    /** Is the GUI auto refreshing? */
    private boolean autoRefresh = true;
    /** The Refresh interval in seconds. */
    private float autoRefreshInterval;

    //reference to the main frame
    private JemsMDI mainWin;

    /** Unique sequence numbers for outstanding packets. */
    private PacketList packetList;

    /** Keep track of user events.  Whenever the user clicks on a point or turns off the timer
     * then the event is recorded.  So, if while waiting for a packet callback that user event
     * changes then the callback is skipped.  Values are unique integers obtained by incrementing
     * the last value. */
    private int lastUserEvent;

    /** The current user event.  If this is non-zero then the user click on the EMCS point
     * or is changing items in the viewer frame. */
    private int userEvent;

    /** Timer mechanism to call the EMCS watcher repeatedly */
    private Timer updateTimer;
    /** How long to wait for a packet to complete */
    private double packetTimeout;

    /** Set the UI auto-refresh interval from the text field and sanity check the value */
     private void parseRefreshIntervalTextField() {

         // Parse the user-entered string
         String s = txtAutoRefSeconds.getText().trim();

         try {

             // Convert the string to a float
             autoRefreshInterval = Float.parseFloat(s);

             // Limit the minimum refresh interval
             if (autoRefreshInterval < MIN_REFRESH_INTERVAL) {
                 // The general minimum is applied first and the non-admin minimum second. So "0.5"
                 // becomes 1.0 for an admin and 10.0 for anyone else.
                 autoRefreshInterval = MIN_REFRESH_INTERVAL;
             }

             // Limit the minimum refresh to USER_MIN_REFRESH_INTERVAL for non admin users
             if (!Session.instance().getAdminFlag() &&
                 autoRefreshInterval < USER_MIN_REFRESH_INTERVAL) {
                 autoRefreshInterval = USER_MIN_REFRESH_INTERVAL;
             }

             // Reset the text field in case the refresh rate was updated above
             txtAutoRefSeconds.setText(String.valueOf(autoRefreshInterval));

             // Packet timeout follows the refresh interval
             packetTimeout = autoRefreshInterval * .75;
             if (packetTimeout < MIN_TIMEOUT_VALUE) {
                 packetTimeout = MIN_TIMEOUT_VALUE;
             }

         } catch (NumberFormatException ex) {
             // On unparsable text the previous interval and timeout are kept unchanged. Before the
             // first successful parse, autoRefreshInterval is still 0.
             log.info("NumberFormatException caught, user might be editing " +
                      "the refresh interval", ex.getCause());
         }

     }
    
    /** Set the user event to true so packet callbacks will ignore their responses */
	private synchronized void setUserEvent() {

        // User can't interact without graphics loaded
        if (notReady == 0) {
            // Each user action gets a new, larger event number. Emptying the packet list makes
            // every outstanding response fail containsPendingPacket, so late replies are discarded
            // instead of overwriting the display.
            lastUserEvent++;
            userEvent = lastUserEvent;
            packetList.emptyList();
        }
    }

    /** Get the current user event */
	private synchronized int getUserEvent() {
        return userEvent;
    }

    /** Reset the user event only if it has not been updated by another thread. */
	private synchronized void resetUserEvent(int event) {
        if (userEvent == event) {
            userEvent = 0;
        }
    }
    
    /** Open an ObjectPlotFrame with the RealTime tab preselected */
    private void realTimePlot(EmcsObject rtp) {
        Vector<EmcsObject> chartObjects = new Vector<EmcsObject>();
        chartObjects.add(rtp);
        new ObjectPlotFrame(chartObjects, 0,
                            rtp.getEmcsAcronym().toString());
    }
    
    /** Open an ObjectPlotFrame with the RealTime tab preselected */
    private void realTimePlotMultiple(Vector<EmcsObject> rtp) {
        // Titles the plot with the first object's acronym. The vector must contain at least one
        // element.
        new ObjectPlotFrame(rtp, 0,
                            rtp.get(0).getEmcsAcronym().toString());
    }
    
    /** Open an ObjectPlotFrame with the TrendPlot tab preselected */
    private void trendPlot(EmcsObject rtp) {
        Vector<EmcsObject> chartObjects = new Vector<EmcsObject>();
        chartObjects.add(rtp);
        new ObjectPlotFrame(chartObjects, 1,
                            rtp.getEmcsAcronym().toString());
    }
    
    /** Open an ObjectPlotFrame with the TrendPlot tab preselected */
    private void trendPlotMultiple(Vector<EmcsObject> rtp) {
        new ObjectPlotFrame(rtp, 1,
                            rtp.get(0).getEmcsAcronym().toString());
    }
    
    /** Add a task to execute at a future date */
	private synchronized void addTask(TimerTask timerTask, Date date) {
        
        // Reset the timer if it was cancelled
        if (updateTimer == null) {
            resetTimer();
        }
        
        // Schedule the task to run at the given date
        updateTimer.schedule(timerTask ,date);
    }

    /** Start a new timer */	
    private synchronized void resetTimer() {
        
        // Run the watcher every 1000 ms
        long watcherDelay = 1000;
        
        // Cleanup old updateTimer
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        
        // Start a new timer
        updateTimer = new Timer(true);
        
        // Start the EmcsObject watcher task; a run is skipped while a previous
        // run of this task is still in progress
        updateTimer.schedule(new EmcsObjectWatcherTask(), 0, watcherDelay);
        
        // Start UI update task
        processAutoRefresh();
    }
    
    /** Return how many packets are waiting to be serviced from the EMCS server. */
    public int getPendingPacketCount() {
        return packetList.size();
    }
    
    /** Add a sequence number block to the packet list */
	public boolean addPendingPacket(int sequenceNumber) {
        log.info("Calling addPendingPacket");
        return packetList.addPacket(sequenceNumber);
    }

	/** Check whether a packet sequence number is still in the list of outstanding packets */
    public boolean containsPendingPacket(int sequenceNumber) {
        log.info("Calling containsPendingPacket");
        return packetList.containsPacket(sequenceNumber);
    }

    /** Remove a sequence number from the packet list */
	public boolean removePendingPacket(int sequenceNumber) {
        log.info("Calling removePendingPacket");
        return packetList.removePacket(sequenceNumber);
    }

    /** Wait until the packet count is 0 before proceeding */	
    private void waitForPendingPackets() {
        log.info("Calling waitForPendingPackets");
        int i = 0;
        int pauseBeforeCleanup = 90;

        while (getPendingPacketCount() > 0) {
            Util.sleep(100);
            i++;

            // If we are auto refreshing then make the pause before cleanup longer
            if (autoRefresh) {
                // While auto refreshing, the pause is twice the refresh interval, never below 20
                // s. For example, a 10 s interval gives 200, so about 200 s pass before
                // cleanupDead runs.
                pauseBeforeCleanup = (int)(autoRefreshInterval * 10 * 2) ;
                if (pauseBeforeCleanup < 20) { pauseBeforeCleanup = 20; }
            }

            // The counter restarts after each cleanup, so the loop keeps waiting until the list is
            // empty.
            if (i > pauseBeforeCleanup * 10) {
                packetList.cleanupDead();
                i = 0;
            }
        }
    }
    
    /** Creates new form GraphicsViewer */
    public GraphicsViewerFrame(Vector<EmcsObject> objectVector) {
        log.info("Calling GraphicsViewerFrame constructor");

        // Without a login the constructor returns before any components exist. The frame is never
        // added to the desktop.
        if (!Session.instance().isLoggedIn()) {
            ErrorDialog.showErrorMessage(language.
                    getString("You_must_be_logged_into_the_EMCS_to_view_graphics"));
            return;
        }                 

        //add a runtime restriction for the JViews-Diagrammer
        Jlm.hintForProduct(new String[ ]{
            ("JViews-Diagrammer")});        
        IlvProductUtil.DeploymentLicenseRequired("JViews-Diagrammer");

        // The order matters: actions must carry their properties before components bind to them,
        // and packetList must exist before any panel is created.
        initActions();
        initComponents();
        initFields();        

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setFrameIcon(IconList.ICON_GRAPHIC_VIEWER);
        setTitle(language.getString("Graphics_Viewer"));

        // Give this Graphics viewer frame to the desktop pane
        mainWin = JemsMDI.instance();
        mainWin.getDesktopPane().add(this);
        
        // show frame on main window
        try {
            setVisible(true);
            setSelected(true); //bring to front
        } catch (java.beans.PropertyVetoException ex) {
            log.error("Could not add internal window to main window:", ex.getCause());
        }

        // Set the size to 5/6 of the main window size
        setSize((5 * mainWin.getWidth()) / 6, (5 * mainWin.getHeight()) / 6);

        //this mouse listener catches tab close clicks
        tabbedPane.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                log.info("Viewer was clicked!");
                int tabNumber = tabbedPane.getUI().
                        tabForCoordinate(tabbedPane, evt.getX(), evt.getY());

                // Clicks outside any tab, or while any load is in progress, are ignored.
                if ((tabNumber < 0) || (notReady != 0)) {
                    evt.consume();
                } else {
                    // Every tab is added with a CloseTabIcon, so the cast holds. Only a click
                    // inside the icon's bounds closes the tab.
                    Rectangle rect =
                            ((CloseTabIcon) tabbedPane.getIconAt(tabNumber)).getBounds();
                    if (rect.contains(evt.getX(), evt.getY())) {
                        ((GraphicsPanel) tabbedPane.getComponentAt(
                                tabNumber)).cleanup();
                        tabbedPane.removeTabAt(tabNumber);
                        // Closing the last tab closes the whole viewer.
                        if (tabbedPane.getTabCount() == 0) {
                            dispose();
                        } else {
                            resetTimer();
                        }
                    }
                }
            }
        });

        // Start thread to load graphics and set up UI
        final Vector<EmcsObject> objects = objectVector;
        // Loading runs off the event thread so the desktop stays responsive while files are
        // fetched over HTTP.
        Thread openRunner = new Thread() {
            public void run() {
                //prepare http and connect to server
                httpSetup();
                int numberOfGraphics;

                // Can only open MAX_OPEN_GRAPHICS at a time
                if (objects != null) {
                    // Only the first MAX_OPEN_GRAPHICS objects of the vector are opened; the rest
                    // are ignored after the message.
                    if (objects.size() > MAX_OPEN_GRAPHICS) {
                        StringBuffer sb = new StringBuffer();
                        sb.append("More than ").append(MAX_OPEN_GRAPHICS);
                        sb.append(" CB's have been selected for edit.");
                        sb.append("  Only ").append(MAX_OPEN_GRAPHICS).
                                append(" will be loaded.");
                        ErrorDialog.showErrorMessage(sb.toString());
                        numberOfGraphics = MAX_OPEN_GRAPHICS;
                    } else {
                        numberOfGraphics = objects.size();
                    }

                    // Replace tabbedPane with processingLabel while loading graphics
                    getContentPane().remove(tabbedPane);
                    getContentPane().add(processingLabel, BorderLayout.CENTER);
                    getContentPane().validate();
                    JemsMDI.instance().repaint();

                    // Load graphics for all requested objects
                    for (int i = 0; i < numberOfGraphics; i++) {
                        open(objects.get(i));
                    }

                    // Bring back tabbedPane when loading is complete
                    getContentPane().remove(processingLabel);
                    getContentPane().add(tabbedPane, BorderLayout.CENTER);
                    getContentPane().validate();
                    JemsMDI.instance().repaint();

                    //Once the graphic has completed loading enable the autorefresh button and toolbar
                    notReady--;

                    // Send an update packet per tab as a fast update
                    Component[] panels = tabbedPane.getComponents();
                    for (int i = 0; i < panels.length; i++) {
                        GraphicsPanel graphicsPanel = (GraphicsPanel) panels[i];
                        graphicsPanel.sendUpdatePackets();
                    }

                    // Launch next task
                    processAutoRefresh();
                } else {
                    notReady--;
                    btnAutoRefresh.setEnabled(false);
                    buttonZoomIn.setEnabled(false);
                    buttonZoomOut.setEnabled(false);
                    buttonZoomBox.setEnabled(false);
                    buttonFit.setEnabled(false);
                    buttonIdentity.setEnabled(false);
                }
            }
        };
        openRunner.setPriority(Thread.MIN_PRIORITY);
        openRunner.start();
        
        //listen for window close event
        addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameClosing(InternalFrameEvent e) {

                // Stops every panel's timer and watcher and the frame's own timer, so no tasks
                // keep polling after the frame closes.
                cleanup();

            }
        });
               
    }
    
    protected void cleanup() {     
        log.info("Calling cleanup");
        Component[] panels = tabbedPane.getComponents();
        for (int i = 0; i < panels.length; i++) {
            GraphicsPanel graphicsPanel = (GraphicsPanel) panels[i];
            graphicsPanel.cleanup();
        }

        if (!(updateTimer == null)) {
            updateTimer.cancel();
        }
    }

    /** Initialize actions and their properties */
    private void initActions() {
        log.info("Calling initActions");
        //action initializations
        openAction.putValue(AbstractAction.SHORT_DESCRIPTION,
                            language.getString("Open_Exisiting_Graphics_File..."));
        openAction.putValue(AbstractAction.ACCELERATOR_KEY,
                            KeyStroke.getKeyStroke(KeyEvent.VK_O,
                                                   InputEvent.CTRL_MASK));

        closeAction.putValue(AbstractAction.SHORT_DESCRIPTION,
                             language.getString("Close_Selected_Graphic"));
        closeAllAction.putValue(AbstractAction.SHORT_DESCRIPTION,
                                language.getString("Close_All_Graphics"));
        exitAction.putValue(AbstractAction.SHORT_DESCRIPTION,
                            language.getString("Exit_Graphics_Viewer"));
    }
    
    /** Set up the UI component definitions and layout, including menu bar */
    private void initComponents() {

        log.info("Calling initComponents");
        processingLabel = new JLabel(language.getString("Processing_request"), SwingConstants.CENTER);

        // Create the "Please wait label" panel
        panelWaiting = new javax.swing.JPanel();
        panelWaiting.setLayout(new BorderLayout(0, 0));
        {
            labelMessage = new JLabel(language.getString("Please_Wait_-_Loading_Graphics"));
            labelMessage.setFont(new java.awt.Font("Dialog", 0, 12));
            labelMessage.setForeground(new java.awt.Color(102, 102, 153));
            labelMessage.setHorizontalTextPosition(SwingConstants.LEADING);
            panelWaiting.add(labelMessage, BorderLayout.WEST);
            {
                labelDots = new JLabel(" . . . . . . . . . . .");
                labelDots.setFont(new java.awt.Font("Dialog", 0, 12));
                labelDots.setForeground(new java.awt.Color(102, 102, 153));
                labelDots.setHorizontalTextPosition(SwingConstants.LEFT);
                panelWaiting.add(labelDots, BorderLayout.CENTER);
            }
        }

        // Design the main frame layout
        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        jMenuBar1 = new JMenuBar();
        setJMenuBar(jMenuBar1);
        getContentPane().setLayout(new BorderLayout(0, 0));
        {
            bottomPanel = new JPanel();
            getContentPane().add(bottomPanel, BorderLayout.SOUTH);
            bottomPanel.setLayout(new BorderLayout(0, 0));
            {
                panelAutoRefresh = new JPanel();
                bottomPanel.add(panelAutoRefresh, BorderLayout.EAST);
                {
                    labelAutoRefresh = new JLabel(language.getString("Auto_Refresh_Seconds_"));
                    labelAutoRefresh.setForeground(new java.awt.Color(102, 102, 153));
                    panelAutoRefresh.add(labelAutoRefresh);
                }
                {
                    // The default of 10 equals the non-admin minimum, so it is valid for every
                    // user.
                    txtAutoRefSeconds = new JTextField("10");
                    // Admins may use a shorter refresh interval
                    if(Session.instance().getAdminFlag()){
						txtAutoRefSeconds.setToolTipText("Minimum 1s. Press Enter to Apply");
                    }
                    else{
						txtAutoRefSeconds.setToolTipText("Minimum 10s. Press Enter to Apply");
                    }
					panelAutoRefresh.add(txtAutoRefSeconds);
					txtAutoRefSeconds.setColumns(10);
                }
                {
                    btnAutoRefresh = new JToggleButton(language.getString("Disable_Auto_Refresh"));
                    // Stays disabled until a panel finishes loading and enables it.
                    btnAutoRefresh.setEnabled(false);
                    // The toggle's selected state mirrors autoRefresh.
                    btnAutoRefresh.setSelected(autoRefresh);
                    btnAutoRefresh.setMnemonic('H');
                    btnAutoRefresh.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                            btnAutoRefreshAction(evt);
                        }
                    });
                    panelAutoRefresh.add(btnAutoRefresh);
                }
            }

            // Add the main tabbed pane
            tabbedPane = new JTabbedPane(SwingConstants.LEFT);
            getContentPane().add(tabbedPane, BorderLayout.CENTER);

            // North panel to hold the tool button bar
            panelToolBar = new JPanel();
            getContentPane().add(panelToolBar, BorderLayout.NORTH);
            panelToolBar.setLayout(new BoxLayout(panelToolBar, BoxLayout.X_AXIS));
            {
                toolBar = new JToolBar();
                panelToolBar.add(toolBar);
            
                {
                    buttonOpen = new JButton();
                    buttonOpen.setAction(openAction);
                    buttonOpen.setToolTipText(language.getString("Open_EMCS_Graphic"));
                    buttonOpen.setText(null);
                    toolBar.add(buttonOpen);
                }
                {
                    buttonZoomIn = new JButton();
                    buttonZoomIn.setAction(zoomInAction);
                    buttonZoomIn.setToolTipText(language.getString("Zoom_In"));
                    buttonZoomIn.setText(null);
                    toolBar.add(buttonZoomIn);
                }
                {
                    buttonZoomOut = new JButton();
                    buttonZoomOut.setAction(zoomOutAction);
                    buttonZoomOut.setToolTipText(language.getString("Zoom_Out"));
                    buttonZoomOut.setText(null);
                    toolBar.add(buttonZoomOut);
                }
                {
                    buttonZoomBox = new JButton();
                    buttonZoomBox.setAction(zoomBoxAction);
                    buttonZoomBox.setToolTipText(language.getString("Zoom_In_Rectangle"));
                    buttonZoomBox.setText(null);
                    toolBar.add(buttonZoomBox);
                }
                {
                    buttonFit = new JButton();
                    buttonFit.setAction(fitAction);
                    buttonFit.setToolTipText(language.getString("Fit_to_View"));
                    buttonFit.setText(null);
                    toolBar.add(buttonFit);
                }
                {
                    buttonIdentity = new JButton();
                    buttonIdentity.setAction(identityAction);
                    buttonIdentity.setToolTipText(language.getString("Zoom_to_Original_Size"));
                    buttonIdentity.setText(null);
                    toolBar.add(buttonIdentity);
                }                
            }

            // Create menu bar
            menuFile = new JMenu();
            menuFile.setText(language.getString("File"));
            menuFile.setMnemonic('F');
            jMenuBar1.add(menuFile);  //add the file menu to the menu bar
            {
                menuItemOpen = new JMenuItem();
                menuItemOpen.setAction(openAction);
                menuItemOpen.setText(language.getString("Open"));
                menuItemOpen.setToolTipText(language.getString("Open_Exisiting_Graphics_File..."));
                menuItemOpen.setMnemonic('O');
                menuFile.add(menuItemOpen);
            }
            {
                menuItemClose = new JMenuItem();
                menuItemClose.setAction(closeAction);
                menuItemClose.setText(language.getString("Close"));
                menuItemClose.setToolTipText(language.getString("Close_Selected_Graphic"));
                menuItemClose.setMnemonic('C');
                menuFile.add(menuItemClose);
            }
            {
                menuItemCloseAll = new JMenuItem();
                menuItemCloseAll.setAction(closeAllAction);
                menuItemCloseAll.setText(language.getString("Close_All"));
                menuItemCloseAll.setToolTipText(language.getString("Close_All_Graphics"));
                menuItemCloseAll.setMnemonic('A');
                menuFile.add(menuItemCloseAll);
            }
             
            {
                separatorFile2 = new JSeparator();
                menuFile.add(separatorFile2);
            }
            {
                menuItemExit = new JMenuItem();
                menuItemExit.setAction(exitAction);
                menuItemExit.setText(language.getString("Exit_"));
                menuItemExit.setToolTipText(language.getString("Exit_Graphics_Viewer"));
                menuItemExit.setMnemonic('X');
                menuFile.add(menuItemExit);
            }
        }

        pack();  //minimum size to hold the components
    }
    
     /** Set up other field values */
	private void initFields() {
        log.info("Calling initFields");
        // packetList must exist before any panel sends packets or setUserEvent empties it.
        packetList = new PacketList();
        lastUserEvent = 0;
        userEvent = 0;
        packetTimeout = DEFAULT_TIMEOUT;   
    }    
    
	/** Make sure auto refresh menu item reflects autoRefresh */
    protected void processAutoRefresh() {
        log.info("Calling processAutoRefresh");
        setAutoRefresh(autoRefresh);
    }

    /** Set the auto refresh to true/false and make sure UI/packets written accordingly. */
    private void setAutoRefresh(boolean refresh) {
        log.info("Calling setAutoRefresh");
        autoRefresh = refresh;

        // If graphics are not loaded then don't do anything
        if (notReady == 0) {


            // Enable auto-refresh
            if (refresh) {
                btnAutoRefresh.setText(language.getString("Disable_Auto_Refresh"));
                btnAutoRefresh.setEnabled(true);

                // Set to automatically update after each refresh
                for (int i = 0; i < tabbedPane.getTabCount(); i++) {
                    GraphicsPanel panel =
                            (GraphicsPanel) tabbedPane.getComponentAt(i);
                    panel.autoUpdate();
                }

                // Disable auto-refresh
            } else {
                btnAutoRefresh.setText(language.getString("Enable_Auto_Refresh"));
                btnAutoRefresh.setEnabled(true);
            }
        }
    }
    
    /** Set up the HTTP communication */
    private void httpSetup() {
        log.info("Calling httpSetup");
        //create and set the prototype library path
        String graphicsHost = UserSettings.instance().
                                    getUserSetting(UserSettings.SettingItem.GRAPHIC_HOST_ADDRESS);
        String prototypeUrlString = "http://" + graphicsHost +
                "/EMCSGraphics/" + "prototypes/";
        URL prototypeLocation = null;
        try {
            prototypeLocation = new URL(prototypeUrlString);
        } catch (MalformedURLException ex) {
            log.error("MalformedURLException caught", ex.getCause());
        }
        // If the URL is malformed, prototypeLocation stays null when it is added to the path.
        IlvPrototypeLibrary.addToPath(prototypeLocation);
    }
    
    /** Open a new file from the given EmcsObject */
    private void open(EmcsObject graphic) {
        log.info("Calling open");
        String fileName = graphic.getEmcsAcronym().toString() + ".ivl";
        
        String subDir = graphic.getEmcsAcronym().getBuildingName() + "/";
        
        String graphicsHost = UserSettings.instance().getUserSetting(UserSettings.SettingItem.GRAPHIC_HOST_ADDRESS);
        //create the string representation of the URL
        String fileUrlString = "http://" + graphicsHost + "/EMCSGraphics/" +
                subDir + fileName;
        URL location = null;
        boolean found = false;

        //check to see if a graphic has already been opened
        Component[] panels = tabbedPane.getComponents();
        for (int i = 0; i < panels.length; i++) {
            GraphicsPanel graphicsPanel = (GraphicsPanel) panels[i];
            EmcsObject g = graphicsPanel.getEmcsObject();
            if (g.getEmcsObjectID().equals(graphic.getEmcsObjectID())) {
                tabbedPane.setSelectedComponent(graphicsPanel);
                found = true;
                break;
            }
        }

        //open the graphic if not already open
        if (!found) {
            //test to make sure the url is valid
            try {
                location = new URL(fileUrlString);
            } catch (MalformedURLException ex) {
                log.error("MalformedURLException caught", ex.getCause());
            }

            //create new graphic panel and add it to the tabbed pane
            GraphicsPanel panel = new GraphicsPanel(location, graphic);
            tabbedPane.addTab(graphic.getEmcsAcronym().toString(), new CloseTabIcon(
                    null), panel);
            tabbedPane.setSelectedComponent(panel);
        }
    }

    private void btnAutoRefreshAction(ActionEvent evt) {
        log.info("Calling btnAutoRefreshAction");
        if (notReady == 0) {
            setAutoRefresh(!autoRefresh);
        } else {
            // While loading, the toggle's own state change is reverted so it keeps matching
            // autoRefresh.
            btnAutoRefresh.setSelected(!btnAutoRefresh.isSelected());
        }
    }
    
/** Custom action for the toolbar */
private class GraphicsToolBarAction extends AbstractAction {

    private static final long serialVersionUID = 1374192854010615755L;

    public GraphicsToolBarAction(String name) {
        super(name);
    }

    public GraphicsToolBarAction(String name, Icon icon) {
        super(name, icon);
    }

    public void actionPerformed(ActionEvent e) {
        final String name;
        GraphicsPanel panel = (GraphicsPanel) tabbedPane.getSelectedComponent();
        //get action name
        name = (String) getValue(Action.NAME);

        // Every toolbar and menu action is refused while any graphic is loading.
        if (notReady != 0) {
            ErrorDialog.showErrorMessage(language.getString("Graphics_Loading_Action_unavailable"));
        } else if (name.equals("Open")) {

            Point selectorLocation = null;
            //Depending on what was selected the menu needs to be
            //placed in the approperiate position.
            if (e.getSource() == buttonOpen) {
                selectorLocation = buttonOpen.getLocationOnScreen();
            } else {
                selectorLocation = menuFile.getLocationOnScreen();
            }

            // 1011 is the same object type that sendUpdatePackets skips as a graphic object.
            ObjectSelectorDialog.instance(selectorLocation,
                                          Protocol.OBJ_GRAPHIC,
                                          new ObjectSelectorCallback() {

                public void callBackAction(EmcsObject callBackObject) {
                    final EmcsObject object = callBackObject;

                    // Incremented on the event thread before the loader starts and decremented at
                    // the end of run, which blocks interaction for the whole load.
                    notReady++;
                    Thread openRunner = new Thread() {
                        public void run() {

                            // Replace tabbedPane with processingLabel while loading graphics
                            getContentPane().remove(tabbedPane);
                            getContentPane().add(processingLabel, BorderLayout.CENTER);
                            getContentPane().validate();
                            JemsMDI.instance().repaint();

                            open(object);

                            // A count of 1 after opening means the viewer had been empty (or
                            // everything was closed), so auto refresh and the zoom buttons must be
                            // turned back on.
                            if (tabbedPane.getTabCount() == 1) {
                                processAutoRefresh();
                                buttonZoomIn.setEnabled(true);
                                buttonZoomOut.setEnabled(true);
                                buttonZoomBox.setEnabled(true);
                                buttonFit.setEnabled(true);
                                buttonIdentity.setEnabled(true);
                            }

                            // Bring back tabbedPane when loading is complete
                            getContentPane().remove(processingLabel);
                            getContentPane().add(tabbedPane, BorderLayout.CENTER);
                            getContentPane().validate();
                            JemsMDI.instance().repaint();

                            //Once the graphic has completed loading enable the
                            //autoupdate button and toolbar
                            GraphicsPanel graphicsPanel =
                                    (GraphicsPanel) tabbedPane.getSelectedComponent();
                            // Send an update packet per tab as a fast update
                            graphicsPanel.sendUpdatePackets();
                            notReady--;
                        }
                    };

                    openRunner.start();

                }
            });
            // Close a graphic
        } else if (name.equals("Close")) {

            int activeTab = tabbedPane.getSelectedIndex();
            if (activeTab == -1) {
                ErrorDialog.showErrorMessage("No graphic is currently open");
                return;
            }
            tabbedPane.remove(activeTab);

            // With no tabs left, refresh and zoom controls are disabled, because their actions
            // would act on a null panel.
            if (tabbedPane.getTabCount() == 0) {
                btnAutoRefresh.setEnabled(false);
                buttonZoomIn.setEnabled(false);
                buttonZoomOut.setEnabled(false);
                buttonZoomBox.setEnabled(false);
                buttonFit.setEnabled(false);
                buttonIdentity.setEnabled(false);
            }
            // Close all graphics
        } else if (name.equals("CloseAll")) {

            tabbedPane.removeAll();
            btnAutoRefresh.setEnabled(false);
            buttonZoomIn.setEnabled(false);
            buttonZoomOut.setEnabled(false);
            buttonZoomBox.setEnabled(false);
            buttonFit.setEnabled(false);
            buttonIdentity.setEnabled(false);

        } else if (name.equals("Print")) {
            Thread printThread = new Thread() {
            };
            printThread.start( );
            // Exit the graphic viewer
        } else if (name.equals("Exit")) {
            if (tabbedPane.getTabCount() > 0) {
                tabbedPane.removeAll();
            }

            dispose();

        } else if (name.equals("Zoom")) {
            // Zooms by a factor of 2 about the view's center.
            panel.zoomIn(2);
        } else if (name.equals("UnZoom")) {
            panel.zoomOut(2);
        } else if (name.equals("ZoomBox")) {
            panel.zoomToBox();
        } else if (name.equals("Fit")) {
            panel.fitToView();
        } else if (name.equals("Identity")) {
            panel.zoomIdentity();
        }

    }
}//end GraphicsAction

    
/** The GraphicPanel handles all the actions on the individual graphics files */
private class GraphicsPanel extends JPanel {

    private EmcsObjectWatcher watcher; //Own watcher
    private static final long serialVersionUID = 1L;


    IlvManager manager;
    IlvGroupBag groupBag;
    IlvManagerView view;
    IlvJScrollManagerView scrollManager;
    


    /** Creates new form GraphicsPanel */
    public GraphicsPanel(URL fileURL, EmcsObject emcsObject) {
        log.info("Calling GraphicsPanel constructor");
        this.emcsObject = emcsObject;

        //perform all setup before the file load
        beforeFileLoadSetup();

        //read the file over the Internet
        try {
            manager.read(fileURL);
        } catch (IlvReadFileException ex) {
            log.error("IlvReadFileException caught", ex.getCause());
            IlvPrototypeLibrary lib = null;
            openFileError(language.getString("Ilog_read_exception.__"));
            return;
        } catch (java.io.FileNotFoundException ex) {
            log.error("FileNotFoundException caught", ex.getCause());
            ErrorDialog.showErrorMessage(language.getString("File_not_found.__") +
                    "\n" + fileURL);
            return;
        } catch (java.io.IOException ex) {
            log.error("IOException caught", ex.getCause());
            ErrorDialog.showErrorMessage(language.getString("Problem_connecting_with_the_server.__") +
                    language.getString("Check_the_Graphic_Host_Address_and_try_again.__"));
            return;
        }
        
        initialize();
    }

/** Creates new form GraphicsPanel */
    public GraphicsPanel(String filename, EmcsObject emcsObject) {
        log.info("Calling GraphicsPanel constructor");
        this.emcsObject = emcsObject;

        //perform all setup before the file load
        beforeFileLoadSetup();

        //read the file
        try {
            manager.read(filename);
        } catch (IlvReadFileException ex) {
            log.error("IlvReadFileException caught", ex.getCause());
            openFileError();
            return;
        } catch (java.io.IOException ex) {
            log.error("IOException caught", ex.getCause());
            openFileError();
            return;
        }

        initialize();
    }
    
     /** Common initializations */
    private void initialize() {
        log.info("Calling GraphicsPanel initialize");
        initPrototypes();
        afterFileLoadSetup();
        registerEmcsWatchers();

        // Restart the timer
        restartTimer();

        // This task runs immediately on the timer thread. It blocks until no packets are pending
        // and no load is in progress, and only then enables the refresh button and starts auto
        // refresh.
        addTask(new TimerTask() {
            @Override
            public void run() {
                do {
                    waitForPendingPackets();
                } while (notReady != 0);

                //Enable the refresh button
                btnAutoRefresh.setEnabled(true);

                // Start auto refresh so will be done after the initial update.
                processAutoRefresh();
            }
        }, new Date());

    }

    protected void cleanup() {
        log.info("Calling GraphicsPanel cleanup");
        stopTimer();
        if (watcher != null) {
            try {
                // finalize clears the watcher's lists and owner so later watcher passes do nothing
                // for this panel.
                watcher.finalize();
            } catch (Throwable t) {
                log.error("Throwable catched when cleaning up GraphicsPanel", t);
            }
        }

    }

    /** Common method for Zoom actions */
    public void zoomIn(double zoomFactor) {
        log.info("Calling zoomIn");
        // Any manual zoom turns off auto-fit, so later resizes keep the user's transform.
        view.setAutoFitToContents(false);
        Dimension size = view.getSize();
        view.zoom(new IlvPoint(size.width / 2, size.height / 2), zoomFactor,
                    zoomFactor,
                    true);
    }

    public void zoomOut(double zoomFactor) {
        log.info("Calling zoomOut");
        view.setAutoFitToContents(false);
        // Inverts the factor, so a zoomOut of 2 scales by 0.5.
        zoomFactor = 1 / zoomFactor;

        Dimension size = view.getSize();
        IlvTransformer vt;
        IlvTransformer t;
        
        // Zoom out without resizing the elements.
        t = new IlvTransformer();
        vt = view.getTransformer();
        IlvPoint point = new IlvPoint(size.width / 2, size.height / 2);

        // The default translation keeps the view center fixed. For example, with center x 400 and
        // factor 0.5, x0 = 400 - 200 = 200.
        double x0 = point.x - zoomFactor * point.x;
        double y0 = point.y - zoomFactor * point.y;    
        t.setValues(zoomFactor, 0.0, 0.0, zoomFactor, x0, y0);
        vt.compose(t);
        IlvRect bbox = view.computeBBox(vt);
        IlvRect bbox2 = view.computeBBox();
        
        // When the zoomed content is narrower than the view it is centered horizontally. Otherwise
        // a gap at the left or right edge is removed by aligning that edge with the view border.
        // The vertical axis below follows the same rule.
        if (bbox.width < size.width) {
            x0 = (size.width / 2) - (zoomFactor * (bbox2.x + bbox2.width / 2.0f));
        } else {
            if (bbox.x > 0) {
                x0 = -zoomFactor * bbox2.x;
            }
            else if (bbox.x + bbox.width < size.width) {
                x0 = size.width - zoomFactor * (bbox2.x + bbox2.width);
            } 
		 }    
		 
        if (bbox.height < size.height) {
            y0 = (size.height / 2) - (zoomFactor * (bbox2.y + bbox2.height / 2.0f));
        } else {
            if (bbox.y > 0) {		               
                y0 = -zoomFactor * bbox2.y;
            }
            else if (bbox.y + bbox.height < size.height) {
                y0 = size.height - zoomFactor * (bbox2.y + bbox2.height);
            } 
        }        
		
        t.setValues(zoomFactor, 0.0, 0.0, zoomFactor, x0, y0);
        view.addTransformer(t);
        view.repaint();
    }

    public void zoomToBox() {
        log.info("Calling zoomToBox");
        view.setAutoFitToContents(false);
        IlvZoomViewInteractor zoomer = new IlvZoomViewInteractor();
        view.pushInteractor(zoomer);
    }

    public void fitToView() {
        log.info("Calling fitToView");
        view.setAutoFitToContents(false);
        view.fitTransformerToContent();
        view.repaint();
    }

    public void zoomIdentity() {
        log.info("Calling zoomIdentity");
        view.setAutoFitToContents(false);
        if (!view.getTransformer().isIdentity()) {
            view.setTransformer(new IlvTransformer());
            view.repaint();
        }
    }
    

    /** Set up the Diagrammer pieces*/
    private void initIlogComponents() {
        log.info("Calling initIlogComponents");
        manager = new IlvManager();
        groupBag = new IlvGroupBag(manager);
        view = new IlvManagerView(manager);
        // Starts auto-fitted. The zoom actions switch this off.
        view.setKeepingAspectRatio(true);
        view.setAutoFitToContents(true);
        scrollManager = new IlvJScrollManagerView(view);
        IlvToolTipManager.registerView(view);
    }
     
    /** Do any setup before trying to load the file */
    private void beforeFileLoadSetup() {
        log.info("Calling beforeFileLoadSetup");
        //disable the refresh button
        btnAutoRefresh.setEnabled(false);

        initIlogComponents();

        setLayout(new java.awt.BorderLayout());
        setBackground(new java.awt.Color(255, 255, 255));
        add(scrollManager, java.awt.BorderLayout.CENTER);
    }
    
    /** Set up Ilog graphic components */
    private void afterFileLoadSetup() {
        log.info("Calling afterFileLoadSetup");
        //enable the drawing panel
        userInteractionSetup();

        //set the default packet timeout
        packetTimeout = DEFAULT_TIMEOUT;

        //reset the transform
        view.setTransformer(new IlvTransformer());
        view.repaint();
    }
    
    /** Initialize the pop up menu */
    private JPopupMenu initPopUpMenu() {
        log.info("Calling initPopUpMenu");
        JPopupMenu popUpRightClick = new JPopupMenu();

        JMenuItem menuItemObjectDefinition = new JMenuItem();
        menuItemObjectDefinition.setText(language.getString("View_/_Modify_ObjectDefinition"));
        menuItemObjectDefinition.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                new ObjectDefFrame(activeEmcsObject, false, null);
            }
        });
        popUpRightClick.add(menuItemObjectDefinition);

        JMenuItem menuItemFieldInformation = new JMenuItem();
        menuItemFieldInformation.setText(language.getString("View_/_Modify_Field_Information"));
        menuItemFieldInformation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                new FieldInformationFrame(activeEmcsObject,
                    // Give a callback for when the FieldInformationDialog has writen updates to EMCS
                    new ResponseHandler() {
                        public void handleResponse(Packet packet) {
                            // Reset the Graphics Viewer's auto-refresh timers
                            resetTimer();
                            // Do a one-time update to provide immediate feedback to user
                            autoUpdate();
                        };
                    }
                );
            }
        });
        popUpRightClick.add(menuItemFieldInformation);

        JMenuItem menuItemCBKSource = new JMenuItem();
        menuItemCBKSource.setText(language.getString("View_/_Modify_CBK_Source"));
        menuItemCBKSource.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Vector<EmcsObject> objects = new Vector<EmcsObject>();
                objects.add(activeEmcsObject);
                new DCLEditorDispatch(objects);
            }
        });
        popUpRightClick.add(menuItemCBKSource);
        //disable the menu item if edit is not allowed
        menuItemCBKSource.setEnabled((Session.instance().getUserPerm().cbEdit ||
                Session.instance().getUserPerm().dbModify));

        JSeparator jSeparator1 = new JSeparator();
        popUpRightClick.add(jSeparator1);

        JMenuItem menuItemChart = new JMenuItem();
        menuItemChart.setText(language.getString("RealTime_Plot"));
        menuItemChart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {                        
                Vector<EmcsObject> objects = new Vector<EmcsObject>();
                objects.add(activeEmcsObject);
                new ObjectPlotFrame(objects, 0,
                            activeEmcsObject.getEmcsAcronym().toString());
            }
        });
        popUpRightClick.add(menuItemChart);

        JMenuItem menuItemTrend = new JMenuItem();
        menuItemTrend.setText(language.getString("Trend_Plot"));
        menuItemTrend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Vector<EmcsObject> objects = new Vector<EmcsObject>();
                objects.add(activeEmcsObject);
                new ObjectPlotFrame(objects, 1,
                            activeEmcsObject.getEmcsAcronym().toString());
            }
        });
        popUpRightClick.add(menuItemTrend);

        // See if we should enable some menu items
        switch (activeEmcsObject.getEmcsObjectType()) {
            case Protocol.OBJ_CBK:
                menuItemCBKSource.setEnabled((Session.instance().getUserPerm().cbEdit ||
                        Session.instance().getUserPerm().dbModify));
                break;
            default:
                menuItemCBKSource.setEnabled(false);
        }
        return popUpRightClick;
    }
    
    /** Initialize the EMCS objects for the selected prototype*/
    private void initEmcsObjects() {
        log.info("Calling initEmcsObjects");
        String stringID = "";
        EmcsObjectID id = null;
        EmcsObject object = null;

        try {
            // See if the EmcsObjectID exists related to this EmcsObject
            stringID = (String) activeEmcsObjectPrototype.get("objectID");
            id = new EmcsObjectID(stringID);
            object = ObjectsTable.lookup(id);
        } catch (IlvValueException ex) {
            log.error("IlvValueException caught", ex.getCause());
        }

        if ((object != null) && (id != null)) {

            //if the object is set to be hidden then until the graphic is compiled
            //again this will not be reflected in the hidden property.
            //so we need to change visible instead
            try {
                // "hidden" is read-only at run time, so a hidden object is hidden by clearing
                // "visible" instead.
                if ((Boolean) activeEmcsObjectPrototype.get("hidden")) {
                    activeEmcsObjectPrototype.set("visible", false);
                }
            } catch (IlvValueException ex) {
                // Try to set the visible flag
                log.error("Your EMCSGraphics library is old please call Contoso Support for an update", ex.getCause());
                try {
                    activeEmcsObjectPrototype.set("visible", false);
                } catch (IlvValueException ex1) {
                    log.error("IlvValueException caught", ex1.getCause());
                }
            }

            // Keep track of the active Prototypes that have an EmcsObjectID
            emcsObjectPrototypeTable.put(id, activeEmcsObjectPrototype);
        } else {
            // Get the Acronym for this EmcsObject if there is no EmcsObjectID
            try {
                stringID = (String) activeEmcsObjectPrototype.get("acronym");
            } catch (IlvValueException ex) {
                log.error("IlvValueException caught", ex.getCause());
            }

            // Create an EMCSObject with only this acronym for display
            object = new EmcsObject();
            object.setEmcsAcronym(new EmcsAcronym(stringID));

            // Add the EmcsObject to a vector of bad responses
            badResponseVector.add(object);
        }
    }
    
    /** Method to combine initialization of all prototypes for EmcsObjects */
    private void initPrototypes() {
        log.info("Calling initPrototypes");
        Enumeration<?> prototypes = groupBag.getGroups();

        while (prototypes.hasMoreElements()) {
            Object obj = prototypes.nextElement();


            IlvPrototypeInstance prototype = null;

            if (obj instanceof IlvPrototypeInstance) {
                prototype = (IlvPrototypeInstance) obj;

                try {
                    // If the prototype does not have these properties then it is not
                    // applicable to this watcher
                    prototype.getString("objectID");
                    prototype.getString("acronym");
                    prototype.getString("visible");
                } catch (IlvValueException ex) {
                    continue;
                }


                // initEmcsObjects and findSubscribers both read this field, so it must be set
                // first.
                activeEmcsObjectPrototype = prototype;

                // INITIALIZE THE EMCSOBJECT
                initEmcsObjects();

                // INITIALIZE THE SUBSCRIBER TABLE
                findSubscribers(activeEmcsObjectPrototype);
            }//end get prototype
        }//end get groups

    }

    private void registerEmcsWatchers() {
        log.info("Calling registerEmcsWatchers");
        watcher = new EmcsObjectWatcher();
        //get the prototypes
        Enumeration<?> prototypes = groupBag.getGroups();

        while (prototypes.hasMoreElements()) {
            //get graphic element
            Object obj = prototypes.nextElement();


            IlvGroupElement graphicElement = null;
            if (obj instanceof IlvPrototypeInstance) {
                graphicElement = (IlvGroupElement) obj;

                //get all the references
                for (IlvGroupElement subscriber : graphicElement.getSubscribers()) {

                    try {
                        // If the prototype does not have these properties then it is not
                        // applicable to this watcher
                        subscriber.getString("objectID");
                        subscriber.getString("acronym");
                    } catch (IlvValueException ex) {
                        continue;
                    }

                    // Index 1 of the subscription values is the subscriber's property that is
                    // watched for changes.
                    watcher.addElement(subscriber,
                             graphicElement.getSubscriptionValues(subscriber)[1],
                             graphicElement);
                }
            }
        }
        //before starting we make sure the timer is running
        watcher.start(this);
        // Restarts the timer so the watcher task also covers this new panel.
        resetTimer();
    }

    /** Recursive method to find all the Subscribers of an Ilog prototype */
    private void findSubscribers(IlvGroupElement prototype) {
        log.info("Calling findSubscribers");
        IlvGroupElement[] subscribers = prototype.getSubscribers();

        if (subscribers.length == 0) {
            return;
        }

        for (int i = 0; i < subscribers.length; i++) {
            subscriberTable.put(subscribers[i], activeEmcsObjectPrototype);
            findSubscribers(subscribers[i]);
        }
    }

    /** Output a generic graphic file error */
    private void openFileError() {
        log.info("Calling openFileError");
        openFileError("");
    }

    /** Output a specific graphic file error */
    private void openFileError(String message) {
        log.info("Calling openFileError");
        String errorMessage = message +
                language.getString("Unable_to_open_graphics_file.");
        ErrorDialog.showErrorMessage(errorMessage);
    }
    

    private Hashtable<EmcsObjectID, IlvPrototypeInstance> emcsObjectPrototypeTable =
            new Hashtable<EmcsObjectID, IlvPrototypeInstance>();
    private Hashtable<IlvGroupElement, IlvPrototypeInstance> subscriberTable =
            new Hashtable<IlvGroupElement, IlvPrototypeInstance>();
    IlvPrototypeInstance activeEmcsObjectPrototype;
    EmcsObject activeEmcsObject;
    // EMCS objects that did not respond as expected
    private Vector<EmcsObject> badResponseVector = new Vector<EmcsObject>( );


    //automatic UPDATE stuff

    /** A TimerTask that will handle the updating of a displayed graphics panel */
    private class UpdateTask extends TimerTask {

        public void run() {
            if (isClosed()) {
                return;
            }

            GraphicsPanel panel = (GraphicsPanel) tabbedPane.getSelectedComponent();

            // Only the panel shown in the selected frame sends packets. Hidden tabs and unfocused
            // frames only reschedule themselves, so polling continues when they become visible
            // again.
            if ((!isSelected()) || (panel != GraphicsPanel.this)) {
                autoUpdate();
            } else {
                sendUpdatePackets();
                autoUpdate();
            }
        }
    }

    /**
     * Start a task to auto update at a certain rate
     */
    private void autoUpdate() {
        log.info("Calling autoUpdate");
        // Each run schedules the next one, forming a chain that stops when autoRefresh is false or
        // a load is in progress.
        if ((autoRefresh) && (notReady == 0)) {

            //Call to set autoRefreshInterval from the textfield of the UI
            parseRefreshIntervalTextField();

            //Add a new task to be delayed and then execute
            long futureTime = System.currentTimeMillis() + (long) (autoRefreshInterval * 1000.0f);

            addTask(new UpdateTask(), new Date(futureTime));
        }
    }

    /**
     * Send a packet to the EMCS IIG for each pointer in the graphic file
     */
    private synchronized void sendUpdatePackets() {
        log.info("Calling sendUpdatePackets");

        // Since we only allow 1000 outstanding packets in our pending packet
        // queue at a time one must first clear out all pending packets
        // before adding more.
        while (getPendingPacketCount() > 0 && getUserEvent() != 0 && notReady == 0) {
            Util.sleep(100);
        }

        //get emcsobjects iterator
        Iterator<EmcsObjectID> pos = emcsObjectPrototypeTable.keySet().iterator();

        // Handle any leftover bad responses
        if (!pos.hasNext()) {
            handleBadResponses();
            return;
        }


        //iterate through all the objects and send packets
        EmcsObject object;
        EmcsObjectID id;
        Session s = Session.instance();

        // The loop stops early on a user event and caps the number of outstanding packets at
        // MAX_OUTSTANDING_PACKETS. Remaining objects are polled on the next refresh.
        while (pos.hasNext() && (getUserEvent() == 0 || notReady != 0) && getPendingPacketCount() < MAX_OUTSTANDING_PACKETS) {
            // Get the EmcsObjectID
            id = pos.next();

            //get the object
            object = ObjectsTable.lookup(id);

            // If an object is missing, stop
            if (object == null) {
                // Just stop because the objects should already be
                // loaded into the HashTable.
                return;
            }

            // Skip graphic objects, they have no values to poll
            if (object.getEmcsObjectType() == Protocol.OBJ_GRAPHIC) {
                continue;
            }

            //build the object for a response packet
            short cmd = 0;
            // Common fields returned in every response
            object.addSimpleAtt((short) 18);
            object.addSimpleAtt((short) 16);
            //build the rest of the response packet based on
            //object type and required fields
            switch (object.getEmcsObjectType()) {
                case Protocol.OBJ_AI:
                    cmd = Protocol.AI_READ;
                    object.addSimpleAtt((short) 71);
                    break;
                case Protocol.OBJ_AO:
                    cmd = Protocol.AO_READ;
                    object.addSimpleAtt((short) 76);
                    object.addSimpleAtt((short) 75);
                    object.addSimpleAtt((short) 73);
                    object.addSimpleAtt((short) 74);
                    break;
                case Protocol.OBJ_DI:
                    cmd = Protocol.DI_READ;
                    object.addSimpleAtt((short) 65);
                    break;
                case Protocol.OBJ_DO:
                    cmd = Protocol.DO_READ;
                    object.addSimpleAtt((short) 65);
                    object.addSimpleAtt((short) 66);
                    break;
                case Protocol.OBJ_LOOP:
                    cmd = Protocol.LP_READ;
                    object.addSimpleAtt((short) 84);
                    object.addSimpleAtt((short) 83);
                    object.addSimpleAtt((short) 68);
                    break;
                case Protocol.OBJ_CBK:
                    cmd = Protocol.CB_READ;
                    object.addSimpleAtt((short) 64);
                    object.addSimpleAtt((short) 65);
                    object.addSimpleAtt((short) 67);
                    break;
                // Unknown types are sent with cmd 0 and only the common attributes.
                default:
            }

            //build the packet
            Packet p = new Packet( );
            try {
                p = object.createPacket(cmd);
            } catch( EmcsObject.EmcsObjectException e ) {
                log.error( "EmcsObjectException caught", e.getCause( ) );

                ErrorDialog.showErrorMessage( language.getString( "Error_in_creating_packet." ) );
                return;
            }

            //send packet to the server, the reply command is cmd + 1
            s.sendPacket(packetTimeout, p,
                        new GraphicsResponseHandler(this, cmd + 1, object));

            // Add the PACKET sequence number to the outstanding list so we can
            // restart auto-update after all packets are finished.
            addPendingPacket(p.seq);
        }
        // Wait for all packets to complete or timeout before allowing another packet
        // to be sent.
        waitForPendingPackets();
    }

    /**
     * Output a message containing all the EMCS that did not respond as expected
     */
    private void handleBadResponses() {
        log.info("Calling handleBadResponses");
        if (badResponseVector.size() > 0) {
            StringBuffer acrList = new StringBuffer();
            int j;

            acrList.append(language.getString("Bad_responses_received_for_the_following_EMCS_objects:\n"));
            for (int i = 0; i < badResponseVector.size(); i++) {
                j = i;
                EmcsObject obj = badResponseVector.get(j);
                acrList.append(obj.getEmcsAcronym().toString() + '\n');
            }

            acrList.append(language.getString("Objects_may_no_longer_exist_or_may_have_been_moved_to_another_HW_platform."));
            acrList.append(language.getString("Check_object_mapping_using_graphics_composer."));

            log.error(acrList.toString());

            //reset bad response vector
            badResponseVector.clear();
        }
    }

    /** Kill the auto refresh timer */
    private void stopTimer() {
        log.info("Calling stopTimer");
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer = null;
        }

    }

    /** Rebuild the auto refresh timer nad start it */
    private void restartTimer() {
        log.info("Calling restartTimer");
        resetTimer();
        autoUpdate();
    }

    /**
     * Set up the user click event handling in the graphics panel
     */
    private void userInteractionSetup() {
        log.info("Calling userInteractionSetup");
        view.addMouseMotionListener(new MouseMotionAdapter() {

            public void mouseMoved(MouseEvent e) {
                // If graphics are loading then don't allow mouse to move
                if (notReady != 0) {
                    e.consume();
                    return;

                }
                //get point
                IlvPoint p = new IlvPoint(e.getX(), e.getY());

                IlvGraphic obj = null;

                // Not sure if this is the most efficible way of finding selected
                // object on the screen.. but seems to work fine this way.
                obj = view.getManager().getObject(p, view);

                if (obj == null) {
                    return;
                }

                //get the prototype
                IlvGroup group = null;
                IlvPrototypeInstance subscriber = null;
                IlvGraphicElement graphicElement = null;

                try {
                    graphicElement = IlvGraphicElement.getElement(obj);
                    group = graphicElement.getParent().getTopGroup();

                    if (group instanceof IlvPrototypeInstance) {
                        subscriber = (IlvPrototypeInstance) group;
                    }
                } catch (java.lang.NullPointerException ex) {
                    // Elements without a parent group throw here and are ignored.
                    return;
                }

                if (subscriber == null)
                {
                    return;
                }

                IlvPrototypeInstance emcsObjectPrototype = null;

                String typeCode = "";
                try {
                    typeCode = (String) subscriber.get("typeCode");
                } catch (IlvValueException ex) {
                }

                //get the acronym and objectID prototype

                if (typeCode.compareTo("CB") == 0 ||
                    typeCode.compareTo("LOOP") == 0 ||
                    typeCode.compareTo("GRAPHIC") == 0 ||
                    typeCode.compareTo("REAL TIME PLOT") == 0 ||
                    typeCode.compareTo("TREND PLOT") == 0) {
                    emcsObjectPrototype = subscriber;
                } else {
                    emcsObjectPrototype = subscriberTable.get(subscriber);
                }

                if (emcsObjectPrototype == null) {
                    return;
                }


                String acronymString = "";
                try {
                    acronymString = (String) emcsObjectPrototype.get("acronym");
                } catch (IlvValueException ex) {
                    log.error("IlvValueException caught", ex.getCause());
                    return;
                }
            }
        });

        view.addMouseListener(new MouseAdapter() {

            public void mousePressed(final MouseEvent event) {

                // If graphics are loaded then do any interaction
                if (notReady == 0 && loading) {

                    // Set user interaction flag to invalidate any pending packet
                    setUserEvent();

                    // Stop the timer so it doesn't get fired while user selects from menu
                    stopTimer();

                    //get point
                    IlvPoint p = new IlvPoint(event.getX(), event.getY());
                    IlvGraphic obj = null;

                    // Not sure if this is the most efficible way of finding selected
                    // object on the screen.. but seems to work fine this way.
                    obj = view.getManager().getObject(p, view);

                    if (obj == null) {
                        setUserEvent();
                        // Restart the timer
                        restartTimer();
                        return;
                    }

                    //get the prototype
                    IlvGraphicElement graphicElement = IlvGraphicElement.getElement(obj);                    
                    IlvGroup group = null;
                    IlvPrototypeInstance subscriber = null;

                    // Get the subscriber group
                    if (graphicElement != null && graphicElement.getParent() != null) {
                        group = graphicElement.getParent().getTopGroup();
                    }
                    if (group instanceof IlvPrototypeInstance) {
                        subscriber = (IlvPrototypeInstance) group;

                        // Get the prototype by recursively looking up subscribers if typecode is
                        // CB, LOOP or GRAPHIC or an INPUT
                        IlvPrototypeInstance emcsObjectPrototype = null;
                        String typeCode = "";
                        try {
                            typeCode = (String) subscriber.get("typeCode");
                        } catch (IlvValueException ex) {
                        }
                        // These types handle the click themselves. Any other element is resolved
                        // to its owning prototype through subscriberTable.
                        if (typeCode.compareTo("CB") == 0 ||
                            typeCode.compareTo("LOOP") == 0 ||
                            typeCode.compareTo("GRAPHIC") == 0 ||
                            typeCode.compareTo("REAL TIME PLOT") == 0 ||
                            typeCode.compareTo("TREND PLOT") == 0 ||
                            typeCode.compareTo("INPUT") == 0 ||
                            typeCode.compareTo("BUTTONCONTROL") == 0) {
                            emcsObjectPrototype = subscriber;
                        } else {
                            emcsObjectPrototype = subscriberTable.get(subscriber);
                        }

                        // We might not actually have been clicked on a select object
                        if (emcsObjectPrototype == null) {

                            // Restart the timer
                            setUserEvent();
                            restartTimer();
                            return;
                        }
                        // Handle object selection for INPUT
                        if (typeCode.compareTo("INPUT") == 0) {
                            new ValueInputUI(subscriber);                            
                            // Restart the timer
                            restartTimer();
                            return;
                        }
                        // Handle dialog selection for buttoncontrol
                        if (typeCode.compareTo("BUTTONCONTROL") == 0) {
                            ButtonControlUI bcUI = new ButtonControlUI(subscriber);                            
                            // Move button control UI and make sure it stays visible on screen
                            int xx = event.getX() - 150;
                            int yy = event.getY();
                            if (xx <= 20) { xx = 20; }
                            if (yy <= 20) { yy = 20; }
                            bcUI.setLocation(xx, yy);
                            // Restart the timer
                            restartTimer();
                            return;
                        }

                        // Get the objectID so we can lookup the emcs object
                        EmcsObjectID objID = null;
                        // There will be no multiple lookup's unless it's a real time plot or trend plot.
                        Vector<EmcsObject> objIDVector = new Vector<EmcsObject>();
                        String objIDString = "";

                        try {
                            objIDString = (String) emcsObjectPrototype.get("objectID");
                        } catch (IlvValueException ex) {
                            log.error("IlvValueException caught", ex.getCause());

                            // Restart the timer
                            setUserEvent();
                            restartTimer();
                            return;
                        }
                        
                        objIDString = objIDString.trim();

                        // Split the objectID's in case it is a real time plot.
                        String[] objIDArray = objIDString.split(";");

                        if (objIDArray.length > 1) {
                            for (int i = 0; i < objIDArray.length; i++) {
                                objID = new EmcsObjectID(objIDArray[i]);
                                EmcsObject rtp = ObjectsTable.lookup(objID);
                                objIDVector.add(rtp);
                            }
                        } else {
                            // Get EmcsObjectID
                            objID = new EmcsObjectID(objIDString);
                        }


                        // Lookup the EMCS object
                        activeEmcsObject = ObjectsTable.lookup(objID);
                        if(activeEmcsObject == null){
							// Restart the timer
							setUserEvent();
							restartTimer();
							return;
                        }

                        // Determine program response
                        if (SwingUtilities.isRightMouseButton(event)) { // Pop Up Menu

                            //make and pop the menu
                            JPopupMenu menu = initPopUpMenu();
                            menu.show(event.getComponent(), (int) p.x, (int) p.y);

                        }
                        if (SwingUtilities.isLeftMouseButton(event)) {
                            // Open new graphic
                            if (typeCode.compareTo("GRAPHIC") == 0) {
                                //get the emcsObject                                
                                final EmcsObject graphic =
                                        ObjectsTable.lookup(objID);
                                if (graphic == null) {
                                	// Restart the timer
									setUserEvent();
									restartTimer();
                                    return;
                                }

                                //need to check if graphic has already been opened
                                boolean found = false;
                                //check to see if a graphic has already been opened
                                Component[] panels =
                                        tabbedPane.getComponents();
                                for (int i = 0; i < panels.length; i++) {
                                    GraphicsPanel graphicsPanel =
                                            (GraphicsPanel) panels[i];
                                    EmcsObject g = graphicsPanel.
                                            getEmcsObject();
                                    if (g.getEmcsObjectID().equals(graphic.
                                            getEmcsObjectID())) {
                                        tabbedPane.setSelectedComponent(graphicsPanel);
                                        found = true;
                                        break;
                                    }
                                }

                                //only open if not already opened
                                if (!found) {
                                    // Paired with notReady-- at the end of the loader thread,
                                    // which blocks interaction during the load.
                                    notReady++;

                                    //create thread to load graphic and hide canvas and back ground panel
                                    Thread openThread = new Thread() {

                                        public void run() {
                                            // Replace tabbedPane with processingLabel while loading graphics
                                            getContentPane().remove(tabbedPane);
                                            getContentPane().add(processingLabel, BorderLayout.CENTER);
                                            getContentPane().validate();
                                            JemsMDI.instance().repaint();

                                            // Load the graphic window
                                            open(graphic);

                                            //start the auto-refresh
                                            if (tabbedPane.getTabCount() == 1) {
                                                processAutoRefresh();
                                            }

                                            // Bring back tabbedPane when loading is complete
                                            getContentPane().remove(processingLabel);
                                            getContentPane().add(tabbedPane, BorderLayout.CENTER);
                                            getContentPane().validate();
                                            JemsMDI.instance().repaint();

                                            //Once the graphic has completed loading enable the
                                            //autoupdate button and toolbar
                                            GraphicsPanel graphicsPanel =
                                                    (GraphicsPanel) tabbedPane.getSelectedComponent();
                                            // Send an update packet per tab as a fast update
                                            graphicsPanel.sendUpdatePackets();

                                            notReady--;
                                        }
                                    };
                                    openThread.start();
                                }
                            } else if (typeCode.compareTo("REAL TIME PLOT") == 0) {
                                if (objIDArray.length > 1) {
                                    // Open real-time chart
                                    // loads a vector of multiple real time plots on one panel
                                    Thread realTimePlotMultipleThread = new Thread() {
                                        public void run() {
                                            realTimePlotMultiple(objIDVector);
                                        }
                                    };

                                    realTimePlotMultipleThread.start();

                                } else {
                                    final EmcsObject rtp = ObjectsTable.lookup(objID);

                                    // Open real-time chart
                                    Thread realTimePlotThread = new Thread() {
                                        public void run() {
                                            realTimePlot(rtp);
                                        }
                                    };

                                    realTimePlotThread.start();
                                }
                            } else if (typeCode.compareTo("TREND PLOT") == 0) {
                                if (objIDArray.length > 1) {
                                    // Open trend chart
                                    // loads a vector of multiple trend plots on one panel
                                    Thread trendPlotMultipleThread = new Thread() {
                                        public void run() {
                                            trendPlotMultiple(objIDVector);
                                        }
                                    };

                                    trendPlotMultipleThread.start();

                                } else {
                                    final EmcsObject rtp = ObjectsTable.lookup(objID);

                                    // Open trend chart
                                    Thread trendPlotThread = new Thread() {
                                        public void run() {
                                            trendPlot(rtp);
                                        }
                                    };

                                    trendPlotThread.start();
                                }
                            } else {
                                // Show field information for selected EmcsObject
                                new FieldInfoDialog(activeEmcsObject,
                                                    event.getLocationOnScreen());
                            }
                        }
                    }
                    // Restart the timer
                    setUserEvent();
                    restartTimer();
                    return;
                }
                event.consume();
            }
        });
    }

    /** CallBack thread for GraphicsViewerFrame Responses */
    private class GraphicsResponseHandler extends SwingWorker<Integer, String> implements ResponseHandler {

        private int callbackCmd;
        private EmcsObject callbackObject;
        private GraphicsPanel panel;
        private Packet packet;

        /** Create callback object */
        public GraphicsResponseHandler(GraphicsPanel ownerPanel, int callbackCmd, EmcsObject object) {

            this.panel = ownerPanel;
            this.callbackCmd = callbackCmd;

            // Keep a private copy of the object
            callbackObject = (EmcsObject) object.clone();
        }

        /** Handle response from EMCS server */
        public void handleResponse(Packet packet) {
            log.info("Calling handleResponse in GraphicsResponseHandler");
            // give the packet to the background thread
            this.packet = packet;
            // execute may run only once, so each handler serves a single response.
            execute();
        }

        @Override
        protected Integer doInBackground() throws Exception {
            log.info("Calling doInBackground");

            // If there are no more pending packets then report any collected bad responses
            if (getPendingPacketCount() <= 0) {
                panel.handleBadResponses();
            }

            // If we got an unexpected response, record it as a bad response and return
            if (packet.cmd != callbackCmd) {
                panel.badResponseVector.add(callbackObject);
                removePendingPacket( packet.seq );
                handleBadResponses();
                return -1;
            }

            String temp = null;
            
            //parse packet
            try {
                callbackObject.parsePacket(packet);
            } catch (EmcsObject.EmcsObjectException e) {
                log.error( "EmcsObjectException caught", e.getCause( ) );

                ErrorDialog.showErrorMessage( language.getString( "Error_in_parsing_packet." ) );

                return -1;
            }


            // See if the PACKET was part of the pending packet list or not.
            if (!containsPendingPacket(packet.seq)) {
                return -1;
            }

            // Remove the PACKET from the pending list
            removePendingPacket(packet.seq);

            // get the specific prototype for this object
            IlvPrototypeInstance prototype = emcsObjectPrototypeTable.get(
                    callbackObject.getEmcsObjectID());
            String value = null;
	
            //Determine the object type and set it's values
            try {
                // All numeric values are formatted with the object's display pattern.
                DecimalFormat df = new DecimalFormat(callbackObject.getDisplayFormat());

                // Set the status and report values based on contained data
                value = callbackObject.getSimpleAttribute((short) 18);
                value = ConstantTable.lookupConstantName(Integer.parseInt(value));
                prototype.pushValue("status", value);

                value = callbackObject.getSimpleAttribute((short) 16);
                prototype.pushValue("report", value);

                //Store the specific fields for the object that respond
                switch (callbackObject.getEmcsObjectType()) {
                    case Protocol.OBJ_AI:
                        value = callbackObject.getSimpleAttribute((short) 71);
                        //set the value attribute to the appropriate value
                        prototype.pushValue("value", df.format(Float.parseFloat(value)));
                        break;
                    case Protocol.OBJ_AO:
                        value = callbackObject.getSimpleAttribute((short) 76);
                        prototype.pushValue("cmdValuePercent", df.format(Float.parseFloat(value)));

                        value = callbackObject.getSimpleAttribute((short) 75);
                        prototype.pushValue("cmdValueEU", df.format(Float.parseFloat(value)));

                        value = callbackObject.getSimpleAttribute((short) 74);
                        prototype.pushValue("fbValuePercent", df.format(Float.parseFloat(value)));

                        value = callbackObject.getSimpleAttribute((short) 73);
                        prototype.pushValue("fbValueEU", df.format(Float.parseFloat(value)));
                        break;
                    case Protocol.OBJ_DI:
                        value = callbackObject.getSimpleAttribute((short) 65);
                        int fbNumber = Integer.parseInt(value);

                        // Put the textual state in the value property
                        value = ConstantTable.lookupConstantName(fbNumber);
                        prototype.pushValue("value", value);

                        //set up a state of On for the "on" prototype state attribute
                        if (fbNumber == callbackObject.getEuSecondary()) {
                            prototype.pushValue("on", "1");
                        } else {
                            prototype.pushValue("on", "0");
                        }
                        break;
                    case Protocol.OBJ_DO:
                        value = callbackObject.getSimpleAttribute((short) 65);
                        fbNumber = Integer.parseInt(value);

                        //set the current value to the feedback value
                        value = ConstantTable.lookupConstantName(fbNumber);
                        prototype.pushValue("fbValue", value);

                        //set up a state of On for the "on" prototype state attribute
                        if (fbNumber == callbackObject.getEuSecondary()) {
                            prototype.pushValue("on", "1");
                        } else {
                            prototype.pushValue("on", "0");
                        }

                        //set the cmdValue to the requested value
                        value = callbackObject.getSimpleAttribute((short) 66);
                        value = ConstantTable.lookupConstantName(Integer.parseInt(value));
                        prototype.pushValue("cmdValue", value);
                        break;
                    case Protocol.OBJ_LOOP:
                        value = callbackObject.getSimpleAttribute((short) 84);
                        temp = df.format(Float.parseFloat(value));
                        // The value is rounded through the display format and parsed back, so the
                        // prototype holds a float with display precision.
                        prototype.set("input", Float.parseFloat(temp));

                        value = callbackObject.getSimpleAttribute((short) 83);
                        temp = df.format(Float.parseFloat(value));
                        prototype.set("output", Float.parseFloat(temp));

                        // Set an active-state attribute
                        value = callbackObject.getSimpleAttribute((short) 68);
                        int state = Integer.parseInt(value);
                        value = ConstantTable.lookupConstantName(state);
                        prototype.set("state", value);

                        // The active flag is 1 for the active and resumed states. Type 1006 below
                        // also accepts the restarted state.
                        int active = ConstantTable.reverseLookup("STATE_ACTIVE");
                        int resumed = ConstantTable.reverseLookup("STATE_RESUMED");

                        if (state == active || state == resumed) {
                            prototype.set("active", "1");
                        } else {
                            prototype.set("active", "0");
                        }
                        break;
                    case Protocol.OBJ_CBK:
                        prototype.set("acronym",
                                      callbackObject.getEmcsAcronym().toString());

                        // 1.2676506E30F marks an undefined value
                        value = callbackObject.getSimpleAttribute((short) 64);
                        if (Float.parseFloat(value) == 1.2676506E30F) {
                            prototype.set("input", "Undefined");
                        } else {
                            temp = df.format(Float.parseFloat(value));
                            prototype.set("input",
                                          Float.parseFloat(temp));
                        }

                        value = callbackObject.getSimpleAttribute((short) 65);
                        float dbValue = Float.parseFloat(value);
                        if (Float.parseFloat(value) == 1.2676506E30F) {
                            prototype.set("output", "Undefined");
                        } else {
                            temp = df.format(Float.parseFloat(value));
                            prototype.set("output",
                                          Float.parseFloat(temp));
                        }

                        // Set an active-state attribute
                        value = callbackObject.getSimpleAttribute((short) 67);
                        state = Integer.parseInt(value);
                        value = ConstantTable.lookupConstantName(state);
                        prototype.set("state", value);

                        active = ConstantTable.reverseLookup("STATE_ACTIVE");
                        resumed = ConstantTable.reverseLookup("STATE_RESUMED");
                        int restarted = ConstantTable.reverseLookup("STATE_RESTARTED");
                        if (state == active || state == resumed || state ==
                            restarted) {
                            prototype.set("active", "1");
                        } else {
                            prototype.set("active", "0");
                        }
                        break;
                    default:
                }

            } catch (NumberFormatException e) {
                log.error("NumberFormatException caught", e.getCause());
            } catch (NoSuchElementException e) {
                log.error("NoSuchElementException caught", e.getCause());
            } catch (IlvValueException ex) {
                log.error("IlvValueException caught", ex.getCause());
                DecimalFormat df = new DecimalFormat(callbackObject.getDisplayFormat());
                log.error("Bad value mapping on object: " + callbackObject.toString());
                log.info("1 " + df.format(Float.parseFloat(value)) + " 2 " + Float.parseFloat(
                        value) + " 3 " + value + " 4 " + temp);
            }

            return 0;
        }

  
    }

    public EmcsObject getEmcsObject() {
        log.info("Calling getEmcsObject");
        return emcsObject;
    }

    public void setEmcsObject(EmcsObject emcsObject) {
        log.info("Calling setEmcsObject");
        this.emcsObject = emcsObject;
    }
    
    private EmcsObject emcsObject;
}//end GraphicsPanel

/**
 * A TimerTask that will call the EmcsObjectWatcher to pole the EMCS Server
 */
private class EmcsObjectWatcherTask extends java.util.TimerTask {

    /**
     * Return true only if no watcher run was in progress, and mark a run as
     * in progress.
     */
    private synchronized boolean setRunning( ) {
        // Returns true only if the flag was clear, and sets it either way.
        boolean isRunning = !GraphicsViewerFrame.EmcsObjectWatcherRunning;
        GraphicsViewerFrame.EmcsObjectWatcherRunning = true;
        return isRunning;
    }

    private synchronized void resetRunning( ) {
        GraphicsViewerFrame.EmcsObjectWatcherRunning = false;
    }

    @Override
    public void run( ) {

        // Checking the flag before the synchronized call skips contended runs cheaply. Because the
        // methods synchronize on each task instance, not on a shared lock, the static flag is what
        // serializes runs across frames.
        if( !GraphicsViewerFrame.EmcsObjectWatcherRunning && setRunning( ) ) {
            // Update any graphics with EmcsOBjects
            for( int i = 0; i < tabbedPane.getTabCount( ); i++ ) {
                GraphicsPanel panel = (GraphicsPanel) tabbedPane.getComponentAt( i );
                if( panel.watcher != null ) {
                    panel.watcher.go( );
                }
            }

            resetRunning( );
        }
    }

}

private class EmcsObjectWatcher {

    /** Hold the elements and hierarchy for the Elements we watch */
    private java.util.Vector<IlvGroupElement> watchList = null;
    /**
     * bossList, watchListProperties and oldWatchListValues are parallel to watchList. Index i in
     * each describes the same watched element.
     */
    private java.util.Vector<IlvGroupElement> bossList = null;

    /** Primary value strings for properties for the objects to watch */
    private java.util.Vector<String> watchListProperties = null;

    /** Last values for watched objects */
    private java.util.Vector<String> oldWatchListValues = null;

    /** Owning graphic panel */
    private GraphicsViewerFrame.GraphicsPanel owner = null;

    /** Ready to iterate? */
    private boolean ready = false;

    /** Need to force an update the first time */
    private boolean firstTime = true;

    /**
     * Constructor
     * Create the empty watch lists.
     */
    public EmcsObjectWatcher( ) {
        initialize( );
        runTime = 0;
    }

    private void initialize( ) {
        log.info("Calling initialize EmcsObjectWatcher");
        watchList = new java.util.Vector<IlvGroupElement>( );
        bossList = new java.util.Vector<IlvGroupElement>( );
        watchListProperties = new java.util.Vector<String>( );
        oldWatchListValues = new java.util.Vector<String>( );
    }
    
    int runTime;

    /**
     * Loop though entire watchList, send changed values to the EMCS and push
     * them to the boss elements
     */
    public void go( ) {
        // Adding notReady makes the comparison below succeed only when no load is in progress. The
        // captured value also marks this pass for resetUserEvent.
        int userEvent = getUserEvent( );
        userEvent += notReady;
        if( ready && userEvent == getUserEvent( ) ) {

            // Don't do anything if packet count is greater than 0
            waitForPendingPackets( );

            // If owner graphics has been closed then can't be updating a prototype
            // But if the run time is still short then wait for
            // it to be created...otherwise you might not watch it
            if( ( owner != null && owner.isDisplayable( ) ) ||
                ( runTime < 6000 ) ) {

                // Only do this loop if the owner is valid
                if( owner != null && owner.isDisplayable( ) ) {

                    runTime = 0;

                    // Iterate through each object
                    java.util.Iterator<IlvGroupElement> elementIterator = watchList.iterator( );
                    java.util.Iterator<IlvGroupElement> bossElementIterator = bossList.iterator( );
                    java.util.Iterator<String> propertyIterator = watchListProperties.iterator( );
                    java.util.Iterator<String> oldValueIterator = oldWatchListValues.iterator( );

                    // We may need the index for checking value change
                    int i = 0;

                    // The pass stops as soon as a user event or a load starts.
                    while( elementIterator.hasNext( ) &&
                           propertyIterator.hasNext( ) &&
                           oldValueIterator.hasNext( ) &&
                           userEvent == getUserEvent( ) &&
                           notReady == 0 ) {

                        // Get the next element, old value, etc
                        IlvGroupElement element = elementIterator.next( );
                        IlvGroupElement boss = bossElementIterator.next( );
                        String property = propertyIterator.next( );
                        String oldValue = oldValueIterator.next( );

                        // Catch misssing property error
                        try {

                            // check to see if our old value matches are subject's current value
                            if( !oldValue.equals( String.valueOf( element.get( property ) ) ) &&
                                !firstTime ) {

                                // Send an non-specialized EMCS device update
                                sendEmcsDeviceUpdate( element, property, String.valueOf( element.get( property ) ) );
                            }

                            // if our old value does not match the subject's current, update boss
                            // In other words... Push the value of subject down to boss
                            if( !oldValue.equals( String.valueOf( element.get( property ) ) ) || firstTime ) {
                                try {
                                    // Set the boss
                                    boss.set( boss.getSubscriptionValues( element )[0],
                                              element.get( boss.getSubscriptionValues( element )[1] ) );
                                } catch( IlvValueException ex ) {
                                    log.error( " Unable to set " + boss.getName( ) + "." +
                                            boss.getSubscriptionValues( element )[0] + " = " +
                                            element.getName( ) + "." +
                                            boss.getSubscriptionValues( element )[1] );
                                }
                                oldValue = String.valueOf( element.get( property ) );

                                // Keeps the stored value in step by index so the next pass sees no
                                // change.
                                oldWatchListValues.set( i, oldValue );

                            }
                        } catch( IlvValueException ex ) {
                            log.error( element.getName( ) + "." + property +
                                    " is missing" );
                        }

                        // Next object :)
                        i++;
                    }

                    firstTime = false;

                    // The first completed pass enables mouse clicks on the graphic.
                    loading = true; //Allow user interaction once values have been pushed
                }
                runTime += 500;
            }
            resetUserEvent( userEvent );
        }


    }

    /** If needed clean-up anything to be taken care of */
    @Override protected void finalize( ) throws java.lang.Throwable {
        log.info("Calling finalize");
        owner = null;
        watchList.clear( );
        bossList.clear( );
        watchListProperties.clear( );
        oldWatchListValues.clear( );
        watchList = null;
        bossList = null;
        watchListProperties = null;
        oldWatchListValues = null;
        super.finalize( );
    }

    /**
     * Add an Object to be watched.  The object will be paired with the property that will be watched
     * and object's that are the results of the object's properties being copied down will be
     * included headed up by boss.
     *
     * @param subject The objects subject
     * @param property The subject's property that we are looking for change on
     * @param boss The objects boss
     */
    public synchronized void addElement( IlvGroupElement subject, String property, IlvGroupElement boss ) {
        log.info("Calling addElement");
        String temp = null;

        // Don't add it if the list is currently being manipulated
        while( watchList == null ) {
            Util.sleep( 100 );
        }

        watchList.add( subject );
        bossList.add( boss );
        watchListProperties.add( property );
        try {
            temp = String.valueOf( subject.get( property ) );
        } catch( IlvValueException ex ) {
            log.error( "IlvValueException caught", ex.getCause( ) );

            // default to ""
            temp = "";
        }
        // The initial value is stored so that a change is detected only after registration. A
        // failed read is stored as "".
        oldWatchListValues.add( temp );
    }

    /**
     * Mark the watcher as ready and set its owning panel.
     */
    public synchronized void start( GraphicsPanel owner ) {
        log.info("Calling start");
        // Make sure we are ready
        try {
            // Don't start it if the list is currently being manipulated
            while( watchList == null ) {
                Util.sleep( 100 );
            }

            // go does nothing until start has set ready.
            ready = true;
            this.owner = owner;
        } catch( IllegalThreadStateException e ) {
            log.error( "IllegalThreadStateException caught", e.getCause( ) );
        }
    }

    /** Send an EMCS update for non-specialized points */
    private synchronized void sendEmcsDeviceUpdate( IlvGroupElement subject, String property, String value ) {
        log.info("Calling sendEmcsDeviceUpdate");
        int sequenceNumber = -1;

        try {


            // Create the EMCS point and write it out
            String objIDString = (String) subject.get( "objectID" );
            EmcsObjectID id = new EmcsObjectID( objIDString );
            EmcsObject object = ObjectsTable.lookup( id );

            if( object != null ) {
                GenericPoint gp = PointFactory.getPoint( object );
                gp.setProperty( property, value );
                // Send the packet and handle the response
                sequenceNumber = gp.update( UPDATE_TIMEOUT, new ResponseHandler() {

                    // Response handler
                    public void handleResponse( Packet packet ) {
                        // Only a reply that was still pending and reports an error triggers the
                        // retry. After a random delay of up to 2 s, setUserEvent makes the next
                        // watcher pass start fresh.
                        if( removePendingPacket( packet.seq ) && PacketUtil.isError( packet ) ) {
                            // If the packet has an unexpected error code then try to resend
                            // Add random variance to update response to avoid flooding server
                            Util.sleep( (long) ( ( Math.random( ) * 2000 ) ) );
                            log.error( "Bad packet retry" );
                            setUserEvent( );
                        }
                    }
                } );

                // Registered so waitForPendingPackets holds further passes until the write reply
                // arrives or is cleaned up.
                addPendingPacket( sequenceNumber );
            }

        } catch( IlvValueException ex ) {
            log.error( "IlvValueException caught", ex.getCause( ) );
        }
    }
}
}
