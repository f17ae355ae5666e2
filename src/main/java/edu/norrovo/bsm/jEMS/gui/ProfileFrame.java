/*
 * Shows a desktop frame that asks whether to refresh the locally held profile data and, on
 * confirmation, reloads it from the main database on a worker thread. Get Now leads to
 * getProfiles(), which checks the session is logged in, swaps the intro panel for an updating
 * panel with a progress bar, and starts the thread. The thread opens a connection into the shared
 * conn field, empties the local tables, then refills them in a fixed order: constants, attributes,
 * hardware, users, the user's hardware, profiles, FC details. The helper query methods all read
 * conn, so they work only after the thread has set it. getInstance and dispose keep at most one
 * frame registered at a time.
 */
package edu.norrovo.bsm.jEMS.gui;

import com.obvovel.exceptions.DBException;
import com.obvovel.exceptions.ProfilesConnectionException;
import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.gui.WaitingDots;
import edu.norrovo.bsm.common.util.AttributesTable;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.HardwareTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ProfileFrame extends JInternalFrame {
    
	private static final long serialVersionUID = 6642975919716737409L;
    private static final Logger log = Logger.getLogger(ProfileFrame.class.getName());
    private static final String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/gui/ProfileFrame";
    private static final ResourceBundle language = ResourceBundle.getBundle(RESOURCE_BUNDLE);

    static {
        // The logger level is read from the user settings once, when the class is loaded.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    
    //<editor-fold defaultstate="collapsed" desc=" Instance Data ">
    static private ProfileFrame instance = null;
    JemsMDI mainWin;
    
    Session thisSession;
    ObjectsTable objTable;
    ConstantTable constantsNumTable;
    AttributesTable attNumTable;
    HardwareTable hwTable;    
    WaitingDots waitingDots;
    JProgressBar progressBar;
    /**
     * Set by the worker thread in getProfiles() and read by getAllUsers, getAllHws and
     * getProfiles(EmcsObjectID); it is null until the first successful connect.
     */
    Connection conn;
    
    //</editor-fold>
    
    @Override
	public void dispose() {
        super.dispose();
        // Clearing the static slot is what lets getInstance build a new frame after this one
        // closes, whether it closes through Cancel, the close box or the worker thread.
        ProfileFrame.instance = null;
    }
    /*
     * creates the ProfileFrame if none is open; returns null if one already exists
     */
    //<editor-fold defaultstate="collapsed" desc=" get instance ">
    static public ProfileFrame getInstance() {
        log.info("Calling getInstance");
        // The class lock stops two callers from both seeing null and each creating a frame.
        synchronized (ProfileFrame.class) {
            if (ProfileFrame.instance == null) {
                ProfileFrame.instance= new ProfileFrame();
                
                return ProfileFrame.instance;
            }
            // A caller that gets null must treat it as "a frame is already open".
            return null;
        }
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" Constructor ">
    /** Creates the profile update frame and adds it to the desktop
     */
    
    private ProfileFrame() {
        log.info("Calling ProfileFrame");
        
        // initComponents puts both panels into the Center slot, so the updating panel is taken out
        // again here, leaving only the intro panel showing.
        initComponents();
        // This overrides the fixed gray set in initComponents, so the read-only text blends into
        // its panel like a label.
        txtInfo.setBackground(introPanel.getBackground());
        txtInfo.setFocusable(false);
        
        thisSession = Session.instance();
          
        objTable = ObjectsTable.instance();
        hwTable = HardwareTable.instance();
        constantsNumTable = ConstantTable.instance();
        attNumTable = AttributesTable.instance();
        
    
        mainWin = JemsMDI.instance();
        
        
        this.getContentPane().remove(updatingPanel);
        this.getContentPane().add(introPanel,   "Center");
        
        // Pressing Enter in the frame triggers Get Now.
        SwingUtilities.getRootPane(btnGetNow).setDefaultButton(btnGetNow);
        mainWin.getDesktopPane().add(this);
    }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" add progressbar ">
    public synchronized void addProgressBar(String progressMessage)
   {
        log.info("Calling addProgressBar");
		// Any earlier bar is detached first, so repeated calls leave only one bar in the panel.
		if (progressBar != null) {
			this.removeProgressBar();
		}
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setString(progressMessage);
		progressBar.setStringPainted(true);
		progressBar.setBorderPainted(true);
		// Because the bar is indeterminate, the 0 to 100 range and value 0 are not shown; only the
		// animation and the painted message are.
		progressBar.setIndeterminate(true);
		progressBar.setVisible(true);

		this.updatingPanel.add(progressBar, BorderLayout.SOUTH);
		this.updatingPanel.revalidate();
   }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" remove progressbar ">
   public synchronized void removeProgressBar()
   {
        log.info("Calling removeProgressBar");
        if (progressBar != null) {
			updatingPanel.remove(progressBar);
			updatingPanel.repaint();
		}
   }
    //</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" get profiles ">
   public void getProfiles()
   {
        log.info("Calling getProfiles");
        // When no one is logged in, an information dialog is shown and the frame is closed without
        // touching any table.
        if (thisSession.isLoggedIn())
        {


           this.getContentPane().remove(introPanel);
           this.getContentPane().add(updatingPanel,   "Center");
           // revalidate is needed so the content pane lays out the newly added updating panel.
           this.revalidate();

           addProgressBar(language.getString("Please_wait._Updating_profiles"));

           // The database work runs off the event thread so the desktop stays responsive during
           // the reload.
           Thread profrunner = new Thread()
           {
                @Override
				public void run()
                {
					boolean timeProfiles = false;
					// This runs before the connection attempt, so it happens even when the
					// connection later fails.
					ProfileDB.instance().dropIndexEMCSOBJECTS();

					log.info("Start Profile Thread "	+ new GregorianCalendar().getTime().toString());

					if (timeProfiles) {
						log.info("Start on tunnel "	+ new GregorianCalendar().getTime().toString());
					}
					try {
						// Stored in the field rather than a local so the helper query methods can
						// use the same connection.
						conn = EmcsDBConnectionFactory.instance()
								.getMainDBConnection();
					} catch (ProfilesConnectionException e) {
						// If no connection can be had, the frame is disposed and the thread ends.
						// The local tables keep their data, because they are only emptied once
						// a connection is held.
						JOptionPane
								.showMessageDialog(
										instance,
										language.getString("Unable_to_get_Profiles,_Troubleshoot"),
										language.getString("Unable_to_get_profiles"),
										JOptionPane.ERROR_MESSAGE);
						dispose();
						return;
					} catch (DBException e) {
						// Only the cause is logged; the message itself is shown to the user.
						log.error("DBException caught", e.getCause());
						JOptionPane.showMessageDialog(instance, e.getMessage(),
								language.getString("Database_Exception"),
								JOptionPane.ERROR_MESSAGE);
						dispose();
						return;
					}
					ProfileDB.instance().clearAllTables();

					try {
						// One Statement serves the constants, attributes, hardware and FC detail
						// queries; under JDBC, executing it again closes the previous ResultSet,
						// so each result is fully inserted before the next query runs.
						Statement stmt = conn.createStatement();
						String constantsQuery = SQLFormatterManager.instance()
								.createGetConstantsQuery();

						ResultSet rs = stmt.executeQuery(constantsQuery);
						constantsNumTable.insert(rs);

                        String attQuery = SQLFormatterManager.instance().createGetAttributesQuery();



                        rs = stmt.executeQuery(attQuery);
                        attNumTable.insert(rs);

						String hwTypeQuery = SQLFormatterManager.instance()
								.createGetHardwareQuery();

						rs = stmt.executeQuery(hwTypeQuery);
						HardwareTable.instance().insert(rs);

						// Both object stores are emptied just before the three calls below, which
						// each append rows through insertEmcsObjects.
						ProfileDB.instance().clearEmcsObjectsTable();
						ObjectsTable.instance().clearTable();

						getAllUsers();

						// The user's hardware and profiles are both selected by
						// userObjID.getObjIdTop(), so userObjID must be set on the session by this
						// point.
						getAllHws(thisSession.userObjID);

						getProfiles(thisSession.userObjID);


						rs = stmt
								.executeQuery(SQLFormatterManager.instance()
										.createGetFCDetailQuery());

						ProfileDB.instance().insertFCDetails(rs);

						rs.close();
                        stmt.close();
                        conn.close();

						// The frame close, the desktop's update time and the progress bar removal
						// are posted to the event thread, where Swing components are changed.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								dispose();
								JemsMDI.instance().setProfileUpdateTime();

								removeProgressBar();
								log.debug("Done Profile Thread "
										+ new GregorianCalendar().getTime()
												.toString());

							}
						});
						
						// This runs on the worker thread and does not wait for the posted block
						// above, so it may finish before or after the frame closes.
						ProfileDB.instance().setLastUpdateTime(
								thisSession
										.getProfileUpdateDate(),
								thisSession
										.getProfileUpdateTime(),
								thisSession.getUserName());
					} catch (Exception ex) {
						// This also catches the RuntimeException thrown by
						// getProfiles(EmcsObjectID). The tables emptied earlier keep whatever rows
						// were inserted before the failure.
						log.error("Exception caught", ex);
						JOptionPane.showMessageDialog(instance, ex.getMessage(),
								language.getString("Database_Exception"),
								JOptionPane.ERROR_MESSAGE);
						dispose();
					}
                }
            }; // Thread profrunner

            profrunner.setName(language
					.getString("profileRunner_Thread"));

            // The thread is started with the highest priority the platform allows.
            profrunner.setPriority(Thread.MAX_PRIORITY);
            profrunner.start();
        }
        else
        {
            // The dialog has no parent component, so it is centred on the screen rather than over
            // the frame.
            JOptionPane.showMessageDialog (null, language.getString("You_are_not_connected_to_the_server._Please_log_in_first"),"",JOptionPane.INFORMATION_MESSAGE);
            this.dispose();
        }
   }
	/**
	 * SQLExceptions are passed up to the worker thread's general catch. Requires conn to be open.
	 */
	private void getAllUsers() throws SQLException {
        log.info("Calling getAllUsers");
		
        String userQuery = SQLFormatterManager.instance().createGetUsersQuery();
		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(userQuery);
		ObjectsTable.instance().insertEmcsObjects(rs);
		
		rs.close();
		stmt.close();
	}

	/**
	 * Only the top part of the user's object id goes into the query.
	 */
	private void getAllHws(EmcsObjectID userObjID) throws SQLException {
        log.info("Calling getAllHws");
		String hwQuery = SQLFormatterManager.instance().createGetHwsQuery(
				userObjID.getObjIdTop());

		Statement stmt = conn.createStatement();
		ResultSet rs = stmt.executeQuery(hwQuery);
		ObjectsTable.instance().insertEmcsObjects(rs);

		rs.close();
		stmt.close();
	}
	//</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc=" getProfiles ">	
	public void getProfiles(EmcsObjectID userObjID)
   {

        // Unlike the two helpers above, this method cannot throw a checked exception, so SQL
        // failures are wrapped.
        String query = SQLFormatterManager.instance().createProfileQuery(userObjID.getObjIdTop());
        ResultSet rs = null;
        try {
            Statement stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            ObjectsTable.instance().insertEmcsObjects(rs);
            rs.close();
            stmt.close();
        } catch (SQLException ex) {
            throw new RuntimeException(ex);
        }    
   }
   //</editor-fold>

	//<editor-fold defaultstate="collapsed" desc=" Generated Code ">
   // <editor-fold defaultstate="collapsed" desc=" Generated Code ">           
    private void initComponents() {
        updatingPanel = new JPanel();
        introPanel = new JPanel();
        btnGetNow = new JButton();
        btnCancel = new JButton();
        txtInfo = new JTextArea();

        setClosable(true);
        setTitle(language.getString("Update_Profiles"));
        setFrameIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/profile.png")));
        // Minimum and preferred size are both 400 by 120, matching the short prompt and two
        // buttons.
        setMinimumSize(new Dimension(400, 120));
        setPreferredSize(new Dimension(400, 120));
        updatingPanel.setPreferredSize(new Dimension(350, 75));
        updatingPanel.setRequestFocusEnabled(false);
        updatingPanel.setLayout(new BorderLayout());

        // This panel is replaced in the Center slot by the intro panel added at the end of this
        // method.
        getContentPane().add(updatingPanel, "Center");

        btnGetNow.setMnemonic('G');
        btnGetNow.setText(language.getString("Get_Now"));
        btnGetNow.setMaximumSize(new Dimension(85, 30));
        btnGetNow.setMinimumSize(new Dimension(85, 30));
        btnGetNow.setPreferredSize(new Dimension(85, 30));
        // Clicking Get Now calls getProfiles(), which removes the intro panel and starts the
        // reload.
        btnGetNow.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                getNowClicked(evt);
            }
        });

        btnCancel.setMnemonic('C');
        btnCancel.setText(language.getString("Cancel"));
        btnCancel.setMaximumSize(new Dimension(85, 30));
        btnCancel.setMinimumSize(new Dimension(85, 30));
        btnCancel.setPreferredSize(new Dimension(85, 30));
        // doDefaultCloseAction follows the frame's default close operation; a JInternalFrame
        // defaults to dispose on close, which runs the overridden dispose and clears instance.
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancelActionPerformed(evt);
            }
        });

        txtInfo.setEditable(false);
        txtInfo.setBackground(new Color(204, 204, 204));
        txtInfo.setLineWrap(true);
        txtInfo.setRows(2);
        txtInfo.setText(language.getString("Do_you_want_to_update_your_profiles_from_the_database?"));
        txtInfo.setToolTipText("");
        txtInfo.setWrapStyleWord(true);
        txtInfo.setMinimumSize(new Dimension(170, 32));
        txtInfo.setPreferredSize(new Dimension(170, 32));

        GroupLayout introPanelLayout = new GroupLayout(introPanel);
        introPanel.setLayout(introPanelLayout);
        // The stretchable leading gap, 0 to 184 to unbounded, pushes the two buttons to the right
        // edge, while the text area stretches across the full width.
        introPanelLayout.setHorizontalGroup(
            introPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(introPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(introPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(introPanelLayout.createSequentialGroup()
                        .addGap(0, 184, Short.MAX_VALUE)
                        .addComponent(btnGetNow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(txtInfo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The text sits above the buttons, the buttons share a baseline, and at least 24 pixels
        // are left below them.
        introPanelLayout.setVerticalGroup(
            introPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(introPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(txtInfo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(introPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnGetNow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnCancel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(24, Short.MAX_VALUE))
        );

        getContentPane().add(introPanel, "Center");

        // pack sizes the frame from the preferred sizes set above.
        pack();
    }// </editor-fold>                       

    // Variables declaration - do not modify                     
    private JButton btnCancel;
    private JButton btnGetNow;
    private JPanel introPanel;
    private JTextArea txtInfo;
    private JPanel updatingPanel;
    // End of variables declaration                   
    //</editor-fold>
	
    //<editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void getNowClicked(ActionEvent evt) {//GEN-FIRST:event_getNowClicked
        getProfiles();
    }//GEN-LAST:event_getNowClicked
    
    private void btnCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_btnCancelActionPerformed
        // Cancel goes through the same close path as the title-bar close box.
        doDefaultCloseAction();
    }//GEN-LAST:event_btnCancelActionPerformed
//</editor-fold>
}
