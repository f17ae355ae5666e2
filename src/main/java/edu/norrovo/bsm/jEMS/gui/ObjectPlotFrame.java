/*
 * Shows an internal window in the main desktop that charts values of EmcsObjects in one of three
 * modes: real-time, trend or history. A constructor fills an ObjectPlotTableModel with the objects
 * and builds the menus. If the objects pass its checks, it adds the frame to the desktop, builds
 * the JFreeChart through the table model, and starts fetching data. In real-time mode a daemon
 * Timer repeatedly calls sendPackets, which sends one read request per object through the shared
 * Session and gives each reply to the model, while per-object counters track unanswered requests.
 * Trend and history modes start a low-priority thread that sends one SQL read per object through
 * an SQLProxySession and waits on its own monitor until the reply handler notifies it. Menu
 * actions rebuild the chart after a change to settings, objects or time range; in trend and
 * history mode they also fetch the data again.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.SQLProxySession;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.gui.WaitingDots;
import edu.norrovo.bsm.common.util.ObjectSelectorCallback;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.model.ObjectPlotSettingsTableModel;
import edu.norrovo.bsm.jEMS.model.ObjectPlotTableModel;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.Date;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Implements ObjectSelectorCallback so the selector dialog opened from the Add Data Source menu
 * can hand a chosen object back through callBackAction.
 */
public class ObjectPlotFrame extends JInternalFrame implements ObjectSelectorCallback {

    /** This class is a "window" for plotting values of EmcsObjects */

    private static final long serialVersionUID = 7L;
    /**
     * Supplies the user-visible strings; getString throws MissingResourceException for a key the
     * bundle lacks.
     */
    private static final ResourceBundle language = ResourceBundle
            .getBundle("edu/norrovo/bsm/jEMS/gui/ObjectPlotFrame");
    private static final Logger log = Logger.getLogger(ObjectPlotFrame.class
            .getName());
    static {
        // Runs once when the class loads, so every frame shares the level read at that moment;
        // log4j's toLevel falls back to DEBUG for a name it does not recognise.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
                UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    
    // this will be used to manage the updating of the plot
    private Timer pollTimer;
    
    /**
     * Range passed to the second constructor; the first initHistoryPlot copies it into
     * historyStartDateTime and historyEndDateTime. Both stay null when the first constructor is
     * used.
     */
    private DateTime historyStart;
    private DateTime historyEnd;
    /**
     * Zone shared by the objects, found by the first constructor and passed to initPlot and the
     * range dialogs. It stays null if no object has a zone name in ProfileDB, and the second
     * constructor never sets it.
     */
    private TimeZone timeZone;

    JemsMDI mainWin; // Handle to the main window
    /**
     * Holds the plotted objects in index order; these indexes are the ones used by pendingPackets
     * and by the response handlers. The edit dialog and initObjectTableModel replace the whole
     * model.
     */
    ObjectPlotTableModel objectTableModel;
    ObjectPlotSettingsTableModel plotSettingsTableModel;

    /** Constructs this window */
    public ObjectPlotFrame(Vector<EmcsObject> objectVector, int type, String title) {
        log.info("Calling ObjectPlotFrame");
        
        // Must be set before initObjectTableModel, which builds the model with plotType.
        plotType = type;
        this.objectVector = objectVector;
        
        // get a timezone, and check if they are equal
        
        TimeZone temp = null;
        // Every object that has a zone name must share one zone; objects without one are skipped,
        // so a mix of zoned and unzoned objects is accepted. Example: zones A, none, A gives
        // timeZone A; zones A, B shows the error and returns.
        for(EmcsObject eo : this.objectVector) {
            String tzName = ProfileDB.instance().getFcTimezone(eo.getEmcsObjectID().getObjIdTop());
            if(tzName != null) {
                temp = TimeZone.getTimeZone(tzName);
                // TimeZone.getTimeZone gives GMT rather than null for an unknown id, so an
                // unrecognised name is compared as GMT.
                if(temp != null) { // not sure if a valid value is ever null... its defensive programming;
                    if(timeZone == null) {
                        timeZone = temp;
                    } else if (!timeZone.equals(temp)) {
                        ErrorDialog.showErrorMessage("Points not in same timezone");
                        // Returning here happens before the models and components exist, so the
                        // frame is never added to the desktop or shown.
                        return;
                    }
                }
            }
        }
            
        
        // Needs plotType and objectVector, both set above.
        initObjectTableModel();

        // The settings model is sized for MAX_PLOTS (4) plots.
        plotSettingsTableModel = new ObjectPlotSettingsTableModel(MAX_PLOTS);

        mainWin = JemsMDI.instance();
        initComponents();
        setFrameIcon(IconList.ICON_CHART);
        pack();
        // The frame joins the desktop before it is made visible and selected; setSelected can be
        // vetoed by a listener, and then the frame stays visible and only the error is logged.
        mainWin.getDesktopPane().add(this);

        try {
            setVisible(true);
            setSelected(true);
        } catch (PropertyVetoException e) {
            log.error("Could not add internal window to main window: " + e);
        }

        // This check runs after the frame is shown, so with no objects the window stays open with
        // menus and the status bar but no chart.
        if (objectTableModel.size() == 0) {
            ErrorDialog.showErrorMessage(language.getString("ERROR_at_least_one_object_required"));
            return;
        }


        // Any type other than real-time or history takes the trend branch.
        if (plotType == PLOT_REAL_TIME) {
            setTitle(language.getString("RealTime_Plot:_") + title);
            initRealTimePlot();
            realTimePlot();
        } else if (plotType == PLOT_HISTORY) {
            setTitle(language.getString("History_Plot:_") + title);
            initHistoryPlot();
            historyPlot();
        } else {
            setTitle(language.getString("Trend_Plot:_") + title);
            initTrendPlot();
            trendPlot();
        }
        pack(); // sized again now that it holds the chart
    }
    
    /** Constructs this window */
    public ObjectPlotFrame(Vector<EmcsObject> objectVector, int type,
            String title, DateTime start, DateTime end) {
        // Used for history plots over a given range; timeZone is never set on this path.
        log.info("Calling ObjectPlotFrame");
        plotType = type;

        this.objectVector = objectVector;
        // Stored before initHistoryPlot, which copies them into the range fields on its first
        // call.
        historyEnd = end;
        historyStart = start;
        // Objects go in through addHistEmcsObject, unlike initObjectTableModel.
        initHistObjectTableModel();
        boolean isRightType = true;

        plotSettingsTableModel = new ObjectPlotSettingsTableModel(MAX_PLOTS);

        mainWin = JemsMDI.instance();
        initComponents();
        setFrameIcon(IconList.ICON_CHART);
        pack();

        // These checks run before the frame is added to the desktop, so on failure it is packed
        // but never shown.
        if (objectTableModel.size() == 0) {
            ErrorDialog.showErrorMessage(language.getString("ERROR_at_least_one_object_required"));
            return;
        }
        // Every object must be of history type; at the first one that is not, an error is shown
        // and construction stops.
        Iterator<EmcsObject> itr = objectVector.iterator();
        while (itr.hasNext()) {
            EmcsObject object = itr.next();
            if (object.getEmcsObjectType() != Protocol.OBJ_HISTORY) {
                isRightType = false;
                ErrorDialog.showErrorMessage(language.getString("ERROR_Object_is_not_plotable.__Revise_selection."));
                return;
            }
        }
        mainWin.getDesktopPane().add(this);

        try {
            setVisible(true);
            setSelected(true);
        } catch (PropertyVetoException e) {
            log.error("Could not add internal window to main window: " + e);
        }


        setTitle(language.getString("History_Plot:_") + title);

        // The chart is built only after all objects pass the type check.
        initHistoryPlot();
        historyPlot();
        pack(); // sized again now that it holds the chart
    }

    /**
     * Rebuilds the real-time chart and the per-object counters, then sends one round of reads at
     * once, so data arrives before the timer's first tick. It runs again whenever lines, shapes,
     * settings or objects change.
     */
    private void initRealTimePlot() {
        log.info("Calling initRealTimePlot");
        menuItemTrendInterval.setEnabled(false);
        menuItemHistoryPlotWindow.setEnabled(false);
        // A new array sized to the current model keeps one counter per object index, so index i
        // always matches model row i after objects are added or removed.
        pendingPackets = new int[objectTableModel.size()];
        for (int i = 0; i < pendingPackets.length; i++)
            pendingPackets[i] = 0;

        // Passes the current window length, in minutes, to the model before the chart is built.
        objectTableModel.setRealTimePlotWIndow(realTimePlotWindowMinutes);

        // Removing the old panel keeps a single chart in the CENTER slot.
        if (plotPanel != null)
            this.getContentPane().remove(plotPanel);

        // The chart reflects the Lines and Shapes checkboxes, the settings model and the zone as
        // they are at this moment.
        plot = objectTableModel.initPlot(checkBoxMenuItemLines.isSelected(),
                checkBoxMenuItemShapes.isSelected(), plotSettingsTableModel, timeZone);
        plotPanel = new ChartPanel(plot);
        this.getContentPane().add(plotPanel, BorderLayout.CENTER);
        // Lays the container out again after its center component was swapped.
        validate();

        sendPackets();
    }

    /**
     * Cancelling the timer stops further sendPackets calls after the window closes; the daemon
     * timer would not keep the JVM alive anyway.
     */
    public void dispose() {
        log.info("Calling dispose");
        
        if (pollTimer != null)
            pollTimer.cancel();
        
        super.dispose();
    }

    /**
     * Example: with autoRefreshSeconds 10 the delay is 10000 ms, the first run is 10 s from now,
     * and later runs follow every 10 s. The first data come from the sendPackets call in
     * initRealTimePlot.
     */
    private void realTimePlot() {
        log.info("Calling realTimePlot");
        
        long delay = (long) (autoRefreshSeconds * 1000.0f);
        
        // this will add the delay to the current time, and then set that to be
        // the first time that the timer will fire.
        // after that, it will fire every delay seconds
        long futureTime = System.currentTimeMillis() + delay;
        
        // A daemon timer thread runs the task, so sendPackets runs on that thread and not on the
        // event dispatch thread.
        pollTimer = new Timer(true);
        
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                sendPackets();
            }
        };
        
        // With a start Date and a period, Timer.schedule is fixed-delay: each run is timed from
        // when the previous one actually ran.
        pollTimer.schedule(task, new Date(futureTime), delay);
    }

    /**
     * Called only from autoRefreshDialog, after a new refresh period is entered.
     */
    private void rescheduleRealTimePlotTimer() {
        log.info("Calling resetRealTimePlotTimer");
        long delay = (long)(autoRefreshSeconds * 1000.0f);
                
        TimerTask task = new TimerTask() {
            @Override 
            public void run() {
                sendPackets();
            }
        };
        
        // A cancelled Timer accepts no new tasks, so a fresh one is created.
        pollTimer.cancel();
        pollTimer = new Timer(true);
        // A zero initial delay makes the first read happen at once with the new period; e.g. with
        // 20 s entered, reads run now and then about every 20 s.
        pollTimer.schedule(task, 0, delay);
    }
    
    /**
     * For each object in model order, it picks the read command for the object's type, builds the
     * packet, counts it as pending and sends it through the shared Session. The reply handler
     * lowers the count and gives the reply to the model under the same index.
     */
    private void sendPackets() {
        log.info("Calling sendPackets");
        Session session = Session.instance();
        EmcsObject obj;
        Packet p;

        // The loop goes on only while the current object has fewer than MAX_OUTSTANDING_PACKETS
        // (8) unanswered reads, so a round ends at the first object that has reached that count.
        for (int i = 0; (i < objectTableModel.size()) && (pendingPackets[i] < MAX_OUTSTANDING_PACKETS); i++) {
            obj = objectTableModel.getEmcsObject(i);
            // Types not listed in the switch keep command 0, which is still passed to
            // createPacket.
            short cmd = (short) 0;
            switch (obj.getEmcsObjectType()) {
                case Protocol.OBJ_AI:
                    cmd = Protocol.AI_READ;
                    break;
                case Protocol.OBJ_AO:
                    cmd = Protocol.AO_READ;
                    break;
                case Protocol.OBJ_DI:
                    cmd = Protocol.DI_READ;
                    break;
                case Protocol.OBJ_DO:
                    cmd = Protocol.DO_READ;
                    break;
                case Protocol.OBJ_LOOP:
                    cmd = Protocol.LP_READ;
                    break;
                case Protocol.OBJ_CBK:
                    cmd = Protocol.CB_READ;
                    break;
            }
            p = null;

            // If a packet cannot be built, the error is shown and the rest of this round is
            // skipped; the failed object's counter is not raised.
            try {
                p = obj.createPacket(cmd);
            } catch (EmcsObject.EmcsObjectException e) {
                log.error("EmcsObjectException caught", e.getCause());
                ErrorDialog.showErrorMessage(language.getString("Error_in_creating_packet."));
                return;
            }

            final int index = i;
            // Raised before sending, so the handler's decrement cannot come before it.
            pendingPackets[index]++;

            session.sendPacket(p, new ResponseHandler() {
                public void handleResponse(Packet packet) {
                    // The index is checked against the current array length, because
                    // initRealTimePlot may have replaced the array with a shorter one before this
                    // reply came back.
                    if (pendingPackets.length > index) {
                        pendingPackets[index]--;
                        objectTableModel.handleRealTimePlotResponse(packet,
                                index);
                    }
                }
            });
        }
    }

    /**
     * Builds a fresh model from objectVector, which holds only the objects given to the
     * constructor; objects added through callBackAction or the edit dialog exist only in the model
     * that received them.
     */
    private void initObjectTableModel() {
        log.info("Calling initObjectTableModel");
        objectTableModel = new ObjectPlotTableModel(plotType);
        for (int i = 0; i < objectVector.size(); i++)
            objectTableModel.addEmcsObject(objectVector.get(i));
    }

    /**
     * Like initObjectTableModel but adds through addHistEmcsObject, for the history constructor.
     */
    private void initHistObjectTableModel() {
        log.info("Calling initHistObjectTableModel");
        objectTableModel = new ObjectPlotTableModel(plotType);
        for (int i = 0; i < objectVector.size(); i++)
            objectTableModel.addHistEmcsObject(objectVector.get(i));
    }

    /**
     * Disables the auto-refresh, real-time window and history window menus, then rebuilds the
     * chart. A default range is set only if neither end has one yet, so a range chosen earlier
     * survives rebuilds.
     */
    private void initTrendPlot() {
        log.info("Calling initTrendPlot");
        menuItemAutoRefreshTime.setEnabled(false);
        menuItemRealTimePlotWindow.setEnabled(false);
        menuItemHistoryPlotWindow.setEnabled(false);

        if (plotPanel != null)
            this.getContentPane().remove(plotPanel);

        plot = objectTableModel.initPlot(checkBoxMenuItemLines.isSelected(),
                checkBoxMenuItemShapes.isSelected(), plotSettingsTableModel, timeZone);
        plotPanel = new ChartPanel(plot);
        this.getContentPane().add(plotPanel, BorderLayout.CENTER);

        if ((trendStartDateTime == null) && (trendEndDateTime == null)) {
            // Example: the default trend range is the 7 days ending now. When timeZone is null,
            // Joda's forTimeZone gives the default zone.
            trendEndDateTime = new DateTime(DateTimeZone.forTimeZone(timeZone));
            trendStartDateTime = trendEndDateTime.minusDays(7);
        }

        validate();
    } // end initTrendPlot()

    private void initHistoryPlot() {
        log.info("Calling initHistoryPlot");
        menuItemAutoRefreshTime.setEnabled(false);
        menuItemRealTimePlotWindow.setEnabled(false);
        menuItemTrendInterval.setEnabled(false);
        // In history mode only the history range item stays enabled among the window settings.
        menuItemHistoryPlotWindow.setEnabled(true);

        if (plotPanel != null)
            this.getContentPane().remove(plotPanel);

        plot = objectTableModel.initPlot(checkBoxMenuItemLines.isSelected(),
                checkBoxMenuItemShapes.isSelected(), plotSettingsTableModel, timeZone);
        plotPanel = new ChartPanel(plot);
        this.getContentPane().add(plotPanel, BorderLayout.CENTER);
        // The first build takes the range from the constructor's start/end values. A range picked
        // from the menu is kept across later rebuilds, e.g. after toggling lines or shapes.
        if (historyStartDateTime == null && historyEndDateTime == null) {
            historyStartDateTime = historyStart;
            historyEndDateTime = historyEnd;
        }
        // Reached only when the constructor gave no range, as with the first constructor; new
        // DateTime() uses the JVM's default zone, unlike the trend default.
        if (historyStartDateTime == null && historyEndDateTime == null) {
            historyEndDateTime = new DateTime();
            historyStartDateTime = historyEndDateTime.minusDays(7);
        }

        validate();
    }

    /**
     * Resets the counter, then fetches on a separate minimum-priority thread so the event thread
     * stays free while the requests run one by one.
     */
    private void trendPlot() {
        log.info("Calling trendPlot");
        outstandingTrendPackets = 0;
        TrendRunner trendRunner = new TrendRunner();
        trendRunner.setPriority(Thread.MIN_PRIORITY);
        trendRunner.start();
    }

    /**
     * Same pattern as trendPlot, using HistoryRunner and its own counter.
     */
    private void historyPlot() {
        log.info("Calling historyPlot");
        outstandingHistoryPackets = 0;
        HistoryRunner historyRunner = new HistoryRunner();
        historyRunner.setPriority(Thread.MIN_PRIORITY);
        historyRunner.start();
    }

    /**
     * Synchronized on the frame so changes from several threads do not interleave; it returns the
     * count after the change, e.g. 2 and increment true gives 3.
     */
    private synchronized int trendPacketCounter(boolean increment) {
        log.info("Calling trendPacketCounter");
        if (increment)
            outstandingTrendPackets++;
        else
            outstandingTrendPackets--;

        return outstandingTrendPackets;
    }

    /**
     * Builds the status label and the menu bar; each item hands off to a private handler. It must
     * run before any init*Plot method, which reads the checkboxes and enables or disables these
     * items.
     */
    private void initComponents() {
        panelBottom = new JPanel();
        labelMessage = new JLabel();
        menuMain = new JMenuBar();
        menuData = new JMenu();
        menuItemAddObject = new JMenuItem();
        menuItemPlotData = new JMenuItem();
        menuSettings = new JMenu();
        checkBoxMenuItemLines = new JCheckBoxMenuItem();
        checkBoxMenuItemShapes = new JCheckBoxMenuItem();
        jSeparator1 = new JSeparator();
        menuItemTrendInterval = new JMenuItem();
        menuItemAutoRefreshTime = new JMenuItem();
        menuItemRealTimePlotWindow = new JMenuItem();
        menuItemHistoryPlotWindow = new JMenuItem();
        jSeparator2 = new JSeparator();
        menuItemPlotSettings = new JMenuItem();
        menuWindow = new JMenu();
        menuItemExit = new JMenuItem();

        setClosable(true);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle(language.getString("Q_ObjectPlotFrame"));
        panelBottom.setLayout(new BorderLayout());

        // Style 1 is Font.BOLD.
        labelMessage.setFont(new java.awt.Font("Dialog", 1, 12));
        labelMessage.setForeground(new java.awt.Color(102, 102, 153));
        panelBottom.add(labelMessage, BorderLayout.WEST);

        getContentPane().add(panelBottom, BorderLayout.SOUTH);

        menuData.setMnemonic('D');
        menuData.setText(language.getString("Data_Sources"));
        menuItemAddObject.setMnemonic('A');
        menuItemAddObject.setText(language.getString("Add_Data_Source"));
        menuItemAddObject.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemAddObjectActionPerformed(evt);
            }
        });

        menuData.add(menuItemAddObject);

        menuItemPlotData.setMnemonic('E');
        menuItemPlotData.setText(language.getString("Edit_Data_Source"));
        menuItemPlotData.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemPlotDataActionPerformed(evt);
            }
        });

        menuData.add(menuItemPlotData);

        menuMain.add(menuData);

        menuSettings.setMnemonic('S');
        menuSettings.setText(language.getString("Settings"));
        checkBoxMenuItemLines.setMnemonic('L');
        // Both checkboxes start selected, so the first chart shows lines and shapes.
        checkBoxMenuItemLines.setSelected(true);
        checkBoxMenuItemLines.setText(language.getString("Show_Lines"));
        checkBoxMenuItemLines.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkBoxMenuItemLinesActionPerformed(evt);
            }
        });

        menuSettings.add(checkBoxMenuItemLines);

        checkBoxMenuItemShapes.setMnemonic('P');
        checkBoxMenuItemShapes.setSelected(true);
        checkBoxMenuItemShapes.setText(language.getString("Show_Shapes"));
        checkBoxMenuItemShapes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                checkBoxMenuItemShapesActionPerformed(evt);
            }
        });

        menuSettings.add(checkBoxMenuItemShapes);

        menuSettings.add(jSeparator1);

        menuItemTrendInterval.setMnemonic('T');
        menuItemTrendInterval.setText(language.getString("Trend_Plot_Window"));
        menuItemTrendInterval.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemTrendIntervalActionPerformed(evt);
            }
        });

        menuSettings.add(menuItemTrendInterval);

        menuItemAutoRefreshTime.setMnemonic('A');
        menuItemAutoRefreshTime.setText(language.getString("AutoRefresh_Time"));
        menuItemAutoRefreshTime.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemAutoRefreshTimeActionPerformed(evt);
            }
        });

        menuSettings.add(menuItemAutoRefreshTime);

        menuItemRealTimePlotWindow.setMnemonic('R');
        menuItemRealTimePlotWindow.setText(language.getString("Real_Time_Plot_Window"));
        menuItemRealTimePlotWindow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemRealTimePlotWindowActionPerformed(evt);
            }
        });

        menuSettings.add(menuItemRealTimePlotWindow);

        menuItemHistoryPlotWindow.setMnemonic('H');
        // Reads the same bundle that language holds.
        menuItemHistoryPlotWindow.setText(ResourceBundle.getBundle(
                "edu/norrovo/bsm/jEMS/gui/ObjectPlotFrame").getString(
                "History_Plot_Window"));
        menuItemHistoryPlotWindow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemHistoryPlotWindowActionPerformed(evt);
            }
        });

        menuSettings.add(menuItemHistoryPlotWindow);

        menuSettings.add(jSeparator2);

        menuItemPlotSettings.setMnemonic('I');
        menuItemPlotSettings.setText(language.getString("Edit_Individual_Plot_Settings"));
        menuItemPlotSettings.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemPlotSettingsActionPerformed(evt);
            }
        });

        menuSettings.add(menuItemPlotSettings);

        menuMain.add(menuSettings);

        menuWindow.setMnemonic('W');
        menuWindow.setText(language.getString("Window"));
        menuItemExit.setMnemonic('X');
        menuItemExit.setText(language.getString("Exit"));
        menuItemExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                menuItemExitActionPerformed(evt);
            }
        });

        menuWindow.add(menuItemExit);

        menuMain.add(menuWindow);

        setJMenuBar(menuMain);

        pack();
    }

    /**
     * Asks for a new trend range and rejects it unless the end comes strictly after the start;
     * e.g. equal times show the error. It then rebuilds the model from objectVector and the chart,
     * stores the range and fetches again.
     */
    private void menuItemTrendIntervalActionPerformed(ActionEvent evt) {
        ObjectTrendPlotWindowDialog dialog = new ObjectTrendPlotWindowDialog(
                trendStartDateTime, trendEndDateTime, true, timeZone);

        dialog.setVisible(true);
        if (dialog.okPressed()) {
            if (dialog.getEndDateTime().getMillis() <= dialog
                    .getStartDateTime().getMillis()) {
                ErrorDialog.showErrorMessage(language.getString("ERROR_end_time_must_be_after_start_time"));
                return;
            }

            initObjectTableModel();
            initTrendPlot();
            // Assigned after initTrendPlot, whose default applies only when both ends are null,
            // and before trendPlot starts the runner that reads these fields.
            trendStartDateTime = dialog.getStartDateTime();
            trendEndDateTime = dialog.getEndDateTime();
            trendPlot();
        }
    }

    private void menuItemAddObjectActionPerformed(ActionEvent evt) {
        Point p = getLocationOnScreen();
        // Opens the selector at this frame's screen position; a chosen object returns through
        // callBackAction.
        ObjectSelectorDialog.instance(p, this);
    }

    /**
     * On OK, the edited settings model replaces the current one and the chart is rebuilt. Trend
     * and history fetch again; real-time sends one round through initRealTimePlot.
     */
    private void menuItemPlotSettingsActionPerformed(ActionEvent evt) {
        ObjectPlotSettingsDialog dialog = new ObjectPlotSettingsDialog(
                plotSettingsTableModel);
        dialog.setVisible(true);
        if (dialog.okPressed()) {
            plotSettingsTableModel = dialog.getModifiedTableModel();
            if (plotType == PLOT_REAL_TIME)
                initRealTimePlot();
            else if (plotType == PLOT_TREND) {
                initTrendPlot();
                trendPlot();
            } else {
                initHistoryPlot();
                historyPlot();
            }
        }
    }

    /**
     * Only the chart is rebuilt; no trend or history fetch starts here.
     */
    private void checkBoxMenuItemShapesActionPerformed(ActionEvent evt) {
        if (plotType == PLOT_REAL_TIME)
            initRealTimePlot();
        else if (plotType == PLOT_TREND)
            initTrendPlot();
        else
            initHistoryPlot();
    }

    /**
     * Same as the Shapes toggle: the chart is rebuilt with the new checkbox state and no fetch
     * starts.
     */
    private void checkBoxMenuItemLinesActionPerformed(ActionEvent evt) {
        if (plotType == PLOT_REAL_TIME)
            initRealTimePlot();
        else if (plotType == PLOT_TREND)
            initTrendPlot();
        else
            initHistoryPlot();
    }

    /**
     * Acts only in real-time mode; the trend and history init methods also disable this item.
     */
    private void menuItemRealTimePlotWindowActionPerformed(ActionEvent evt) {
        if (plotType == PLOT_REAL_TIME)
            realTimePlotWindowDialog();
    }

    private void menuItemAutoRefreshTimeActionPerformed(ActionEvent evt) {
        autoRefreshDialog();
    }

    /**
     * Shows the current period as the default entry. Cancel or an empty entry changes nothing;
     * values under 5 become 5, e.g. 2 becomes 5.0. Text that is not a number is logged and the
     * dialog opens again, recursively, until a valid entry or cancel.
     */
    private void autoRefreshDialog() {
        log.info("Calling autoRefreshDialog");
        String s = (String) JOptionPane
                .showInputDialog(
                        JemsMDI.instance(),
                        language.getString("Enter_AutoRefresh_Time_in_Seconds_(Must_be_greater_than_5_Seconds)"),
                        language.getString("AutoRefreshTime"), JOptionPane.WARNING_MESSAGE, null,
                        null, (new Float(autoRefreshSeconds)).toString());

        if ((s != null) && (s.length() > 0)) {
            try {
                autoRefreshSeconds = Float.parseFloat(s);
                if (autoRefreshSeconds < 5.0f)
                    autoRefreshSeconds = 5.0f;            							//ensure user enters 5 seconds or greater
                // Restarts the timer so the new period applies at once.
                rescheduleRealTimePlotTimer();
            } catch (NumberFormatException ex) {
                log.error("NumberFormatException caught", ex.getCause());
                autoRefreshDialog();
            }
        }
    }

    /**
     * Same prompt pattern as autoRefreshDialog, for whole minutes: 0 or a negative entry becomes
     * 1, and text that is not a number reopens the dialog.
     */
    private void realTimePlotWindowDialog() {
        log.info("Calling realTimePlotWindowDialog");
        String s = (String) JOptionPane
                .showInputDialog(
                        JemsMDI.instance(),
                        language.getString("Enter_number_of_minutes_before_discarding_old_readings_on_real_time_plot."),
                        language.getString("Real_Time_Plot_Window"),
                        JOptionPane.WARNING_MESSAGE, null, null,
                        (new Integer(realTimePlotWindowMinutes)).toString());

        if ((s != null) && (s.length() > 0)) {
            try {
                realTimePlotWindowMinutes = Integer.parseInt(s);
                if (realTimePlotWindowMinutes < 1)
                    realTimePlotWindowMinutes = 1;            							//ensure user enters 1 minutes or greater
                // Only the model gets the new window; the chart is not rebuilt.
                objectTableModel.setRealTimePlotWIndow(realTimePlotWindowMinutes);
            } catch (NumberFormatException ex) {
                log.error("NumberFormatException caught", ex.getCause());
                realTimePlotWindowDialog();
            }
        }
    }

    /**
     * On OK the dialog's model replaces objectTableModel, and the chart is rebuilt from it. In
     * real-time mode initRealTimePlot resizes the counters to the new object count; trend and
     * history fetch again.
     */
    private void menuItemPlotDataActionPerformed(ActionEvent evt) {
        ObjectPlotDataDialog dialog = new ObjectPlotDataDialog(
                objectTableModel, plotSettingsTableModel);
        dialog.setVisible(true);
        if (dialog.okPressed()) {
            objectTableModel = dialog.getModifiedTableModel();
            if (plotType == PLOT_REAL_TIME)
                initRealTimePlot();
            else if (plotType == PLOT_TREND) {
                initTrendPlot();
                trendPlot();
            } else {
                initHistoryPlot();
                historyPlot();
            }

        }
    }

    /**
     * Like the trend range action, but for history; the model is rebuilt with
     * initObjectTableModel, which uses addEmcsObject, not addHistEmcsObject.
     */
    private void menuItemHistoryPlotWindowActionPerformed(ActionEvent evt) {
        ObjectTrendPlotWindowDialog dialog = new ObjectTrendPlotWindowDialog(
                historyStartDateTime, historyEndDateTime, false, timeZone);

        dialog.setVisible(true);
        if (dialog.okPressed()) {
            // Example: an end time equal to or before the start is rejected and nothing is
            // rebuilt.
            if (dialog.getEndDateTime().getMillis() <= dialog
                    .getStartDateTime().getMillis()) {
                ErrorDialog.showErrorMessage(language.getString("ERROR_end_time_must_be_after_start_time"));
                return;
            }

            // The same ordering as the trend dialog applies. The chosen range is assigned after
            // initHistoryPlot and before historyPlot reads it.
            initObjectTableModel();
            initHistoryPlot();
            historyStartDateTime = dialog.getStartDateTime();
            historyEndDateTime = dialog.getEndDateTime();
            historyPlot();
        }
    }

    private void menuItemExitActionPerformed(ActionEvent evt) {
        // Takes the same path as the title-bar close button, following the frame's default close
        // operation.
        doDefaultCloseAction();
    }

    /**
     * Select a new object to consider 
     */
    public void callBackAction(EmcsObject object) {
        log.info("Calling callBackAction");
        // Live object types are added and then, in real-time mode, start a rebuild and a send; in
        // any other mode, history included, they take the trend path. History objects take the
        // history path. Any other type shows an error and adds nothing.
        switch (object.getEmcsObjectType()) {
        case Protocol.OBJ_AI:
        case Protocol.OBJ_AO:
        case Protocol.OBJ_DI:
        case Protocol.OBJ_DO:
        case Protocol.OBJ_LOOP:
        case Protocol.OBJ_CBK:
            objectTableModel.addEmcsObject(object);
            if (plotType == PLOT_REAL_TIME)
                initRealTimePlot();
            else {
                initTrendPlot();
                trendPlot();
            }

            break;
        case Protocol.OBJ_HISTORY:
            // Added with addEmcsObject, the same call used for live types.
            objectTableModel.addEmcsObject(object);
            initHistoryPlot();
            historyPlot();
            break;
        default:
            JOptionPane.showMessageDialog(
                    this,
                    language.getString("ERROR_Object_is_not_plotable.__Revise_selection."),
                    language.getString("ObjectnotPlotable"), JOptionPane.ERROR_MESSAGE);
            break;
        } // end switch
    }

    /**
     * Passed to the settings model to size it.
     */
    public static final int MAX_PLOTS = 4;
    /**
     * Codes for plotType; the constructors and handlers branch on these values.
     */
    public static final int PLOT_REAL_TIME = 0;
    public static final int PLOT_TREND = 1;
    public static final int PLOT_HISTORY = 2;

    private int plotType = PLOT_REAL_TIME;
    /**
     * Default refresh period; autoRefreshDialog keeps it at 5 s or more.
     */
    private float autoRefreshSeconds = 10.0f;
    /**
     * Default length of the real-time window; the dialog keeps it at 1 minute or more.
     */
    private int realTimePlotWindowMinutes = 60;
    /**
     * Null until initTrendPlot sets its default or the trend dialog assigns a range.
     */
    private DateTime trendStartDateTime;
    private DateTime trendEndDateTime;
    /**
     * Null until initHistoryPlot copies the constructor range or sets its default, or the history
     * dialog assigns one.
     */
    private DateTime historyStartDateTime;
    private DateTime historyEndDateTime;

    /**
     * The objects passed to a constructor; initObjectTableModel and initHistObjectTableModel
     * rebuild the model from this list.
     */
    private Vector<EmcsObject> objectVector = new Vector<EmcsObject>();
    private JFreeChart plot;
    /**
     * Null until the first init*Plot call, which is why each init method checks before removing
     * it.
     */
    private ChartPanel plotPanel = null;
    private WaitingDots waitingAnimation;
    /**
     * One count of unanswered real-time reads per model index; initRealTimePlot reallocates it.
     */
    private int[] pendingPackets;
    /**
     * Limit on unanswered real-time reads per object, checked by the sendPackets loop.
     */
    private final int MAX_OUTSTANDING_PACKETS = 8;
    /**
     * Set to zero each time trendPlot or historyPlot starts a runner.
     */
    private int outstandingTrendPackets = 0;
    private int outstandingHistoryPackets = 0;
    // GEN-BEGIN:variables
    private JCheckBoxMenuItem checkBoxMenuItemLines;
    private JCheckBoxMenuItem checkBoxMenuItemShapes;
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JLabel labelMessage;
    private JMenu menuData;
    private JMenuItem menuItemAddObject;
    private JMenuItem menuItemAutoRefreshTime;
    private JMenuItem menuItemExit;
    private JMenuItem menuItemHistoryPlotWindow;
    private JMenuItem menuItemPlotData;
    private JMenuItem menuItemPlotSettings;
    private JMenuItem menuItemRealTimePlotWindow;
    private JMenuItem menuItemTrendInterval;
    private JMenuBar menuMain;
    private JMenu menuSettings;
    private JMenu menuWindow;
    private JPanel panelBottom;
    // GEN-END:variables

    private class TrendRunner extends Thread {

        public TrendRunner() {}

        /**
         * Runs the whole fetch on this thread, off the event dispatch thread.
         */
        public void run() {
            getTrends();
        }

        /**
         * Synchronized on the runner so it can wait() on its own monitor. Each pass builds the SQL
         * for one object over the current trend range, sends it, then waits until the handler,
         * running on the event thread, has applied the reply and called doNextTrendRequest. This
         * way only one request is in flight at a time.
         */
        private synchronized void getTrends() {
            log.info("Calling getTrends");
            // The label shows this message while the loop runs and is cleared when it ends.
            labelMessage.setText(language.getString("Retrieving_Trend_Data..."));

            for (int i = 0; i < objectTableModel.size(); i++) {
                Packet request = new Packet();
                objectTableModel.getEmcsObject(i);
                // The range is read from the fields on each pass, so the range in effect when each
                // query is built is the one used.
                String sql = objectTableModel.createTrendSelectQuery(i, trendStartDateTime, trendEndDateTime);

                request.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
                request.cmd = Protocol.SQL_READ;
                // HistoryRunner builds the same attribute sequence around its own query.
                request.putAttribute((short) 69);
                request.putAttribute(AttributeTags.makeTriple((short) 67));
                request.putSTRING("ARCHIVE_DB");

                request.putAttribute(AttributeTags.makeTriple((short) 64));
                request.putSTRING(sql);
                request.putAttribute((short) 69);

                final int index = i;

                // Each request uses its own SQLProxySession.
                SQLProxySession newsession = new SQLProxySession();
                newsession.sendPacket(request, (packet) -> {
                    final Packet p = packet;
                    // Both the model update and the notify run on the event dispatch thread, so
                    // the next request goes out only after this reply is applied.
                    SwingUtilities.invokeLater(() -> {
                        objectTableModel.handleTrendPlotResponse(p, index);
                        doNextTrendRequest();
                    });
                });

                // wait until the response for this object has been handled
                try {
                    // This thread holds the monitor until wait() releases it, and
                    // doNextTrendRequest needs the same monitor, so its notify cannot come before
                    // this wait begins.
                    wait();
                } catch (InterruptedException ex) {
                    // After an interrupt the error is logged and the loop moves on to the next
                    // object.
                    log.error("InterruptedException caught", ex.getCause());
                }
            }

            labelMessage.setText("");
        }

        /**
         * Synchronized because notify() needs the caller to hold the runner's monitor; without it,
         * IllegalMonitorStateException is thrown.
         */
        private synchronized void doNextTrendRequest() {
            log.info("Calling doNextTrendRequest");
            notify();
        }
    } // end TrendRunner


    /**
     * Fetches history data the same way TrendRunner fetches trends, using the history range and
     * the model's history query.
     */
    private class HistoryRunner extends Thread {
    
        public HistoryRunner() {}
    
        public void run() {
            getHistorys();
        }
    
        /**
         * Unlike TrendRunner, the reply handler wakes this loop before the reply is applied, so
         * the next request can go out while earlier replies still wait on the event queue.
         */
        private synchronized void getHistorys() {
            log.info("Calling getHistorys");
            labelMessage.setText(language.getString("Retrieving_History_Data..."));
    
            for (int i = 0; i < objectTableModel.size(); i++) {
                Packet request = new Packet();
                objectTableModel.getEmcsObject(i);
                // Reads the history range fields on each pass.
                String sql = objectTableModel.createHistorySelectQuery(i,
                        historyStartDateTime, historyEndDateTime);
    
                request.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
                request.cmd = Protocol.SQL_READ;
                request.putAttribute((short) 69);
                request.putAttribute(AttributeTags.makeTriple((short) 67));
                request.putSTRING("ARCHIVE_DB");
    
                request.putAttribute(AttributeTags.makeTriple((short) 64));
                request.putSTRING(sql);
                request.putAttribute((short) 69);
    
                final int index = i;

                SQLProxySession newsession = new SQLProxySession();
                newsession.sendPacket(request, new ResponseHandler() {
                    public void handleResponse(Packet packet) {
                        final Packet p = packet;
    
                        // The thread is given to invokeLater as a Runnable and never started, so
                        // its run(), including the 500 ms sleep, executes on the event dispatch
                        // thread.
                        Thread responseRunner = new Thread() {
                            public void run() {
                                objectTableModel.handleHistoryPlotResponse(p,
                                        index);
    
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException ex) {
                                    log.error("InterruptedException caught", ex.getCause());
                                }
                            }
                        };
                        responseRunner.setPriority(Thread.MIN_PRIORITY);
    
                        // Called on the session's callback, before the model update is queued.
                        doNextHistoryRequest();
                        SwingUtilities.invokeLater(responseRunner);
                    }
                });
    
                // wait until the response for this object has arrived
                try {
                    // The same monitor rule as in TrendRunner applies: the notify must wait until
                    // this wait() releases the runner's monitor.
                    wait();
                } catch (InterruptedException ex) {
                    // After an interrupt the error is logged and the loop goes on with the next
                    // object.
                    log.error("InterruptedException caught", ex.getCause());
                }
            }
    
            labelMessage.setText("");
        }
    
        /**
         * Synchronized for the same reason as doNextTrendRequest: notify() needs the monitor.
         */
        private synchronized void doNextHistoryRequest() {
            log.info("Calling doNextHistoryRequest");
            notify();
        }
    }

}
