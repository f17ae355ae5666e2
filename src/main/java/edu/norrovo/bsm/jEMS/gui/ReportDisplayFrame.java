package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.UnsolicitedPacketHandler;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.model.ReportDisplayTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Internal frame listing incoming report packets. It also runs as its own background thread, which
 * removes reports older than the purge window.
 */
public class ReportDisplayFrame extends JInternalFrame implements Runnable,
		UnsolicitedPacketHandler {
	private static final long serialVersionUID = 7L;

	private static final ResourceBundle language = ResourceBundle
			.getBundle("edu/norrovo/bsm/jEMS/gui/ReportDisplayFrame");

	private static final Logger log = Logger.getLogger(ReportDisplayFrame.class
	        .getName());

	static {
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
		        UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	/**
	 * Singleton reference. It is never cleared, because closing only hides the frame; the purge
	 * thread and the table contents survive a close.
	 */
	private static ReportDisplayFrame instance = null;

	ConstantTable constTable;
	ObjectsTable objTab;
	ReportDisplayTableModel tm;
	JTable reportTable;
	JScrollPane scrollPaneTable;
	JemsMDI mainWin;
	/**
	 * The purge window in hours. It is written on the event thread by checkInput and read by the
	 * removal that the purge thread posts to the event thread.
	 */
	float purgeHours = 24;
	float lastPurgeHoursValue = 24;
	Thread purgeThread;

	/** Creates an instance of the report display frame */
	public static ReportDisplayFrame instance() {
		log.info("Calling instance");

		if (ReportDisplayFrame.instance == null) {
			ReportDisplayFrame.instance = new ReportDisplayFrame();
		}

		return ReportDisplayFrame.instance;
	}

	/**
	 * Adds a report to this frame's report table and also fires an event to
	 * the table causing the table to update
	 */
	public void addReport(final String date, final String time,
			final EmcsObjectID sender, final int severity, final String reportStr) {
		log.info("Calling addReport");

		final String sevStr = ConstantTable.lookupConstantName(severity);
		String senderStr = null;

		try {
			// A null from lookup, meaning the sender is not in the loaded profiles, surfaces as
			// the NullPointerException caught below.
			senderStr = ObjectsTable.lookup(sender).getEmcsAcronym().toString();
		} catch (NullPointerException npe) {
			// this exception would indicate that the report came from a device
			// or user that is no longer in your profiles so put up an error
			// indicator
			senderStr = language.getString("Object.Not.In.Profiles");
		}

		final String senderName = senderStr;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				tm.addReport(date, time, senderName, sevStr, severity, reportStr);
				// Both indices are the row count after the add, one past the new last row. Listeners are
				// told a single row was inserted.
				tm.fireTableRowsInserted(tm.getRowCount(), tm.getRowCount());
			}
		});

		// scrolls the report table to the latest report
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Setting the value past the maximum makes the scroll bar clamp to the bottom,
				// which shows the newest row.
				scrollPaneTable.getVerticalScrollBar().setValue(
						scrollPaneTable.getVerticalScrollBar().getMaximum() + 10);
			}
		});

	}

	/** Private constructor to prevent multiple instances of this class */
	private ReportDisplayFrame() {
		log.info("Calling ReportDisplayFrame");

		initComponents();
		objTab = ObjectsTable.instance();
		constTable = ConstantTable.instance();
		this.scrollPaneTable = new JScrollPane();
		mainWin = JemsMDI.instance();
		this.initTable();

		this.getContentPane().add(scrollPaneTable, BorderLayout.CENTER);
		pack();

		// The purge thread is started once, here in the constructor, and never stopped. It runs
		// for the life of the application.
		purgeThread = new Thread(this);
		purgeThread.setPriority(Thread.MIN_PRIORITY);

		// start purge thread ( to delete old messages )
		purgeThread.start();
	}

	/** Initializes this frame's report table with the report table model */
	private void initTable() {
		log.info("Calling initTable");

		tm = new ReportDisplayTableModel();

		reportTable = new JTable();
		// Columns are built by hand below with each column's width and alignment. They are not
		// generated from the model.
		reportTable.setAutoCreateColumnsFromModel(false);
		this.scrollPaneTable.getViewport().add(reportTable);
		reportTable.setModel(tm);

		for (int count = 0; count < tm.getColumnCount(); count++) {
			DefaultTableCellRenderer renderer = tm.getEmcsCellRenderer();
			renderer.setHorizontalAlignment(tm
					.getColumnAlignmentValue(count));
			TableColumn column = new TableColumn(count, tm
					.getColumnWidthValue(count), renderer, null);
			reportTable.addColumn(column);
		}

		JTableHeader header = reportTable.getTableHeader();
		header.setUpdateTableInRealTime(false);
		header.setReorderingAllowed(false);
	}

	/** Checks input from the user to make sure that the values are valid */
	private void checkInput() {
		log.info("Calling checkInput");

		try {
			// Any float is accepted, including negatives; a value of zero or below makes each purge
			// pass drop all older reports. On bad input the last good value is
			// restored in both the field and purgeHours.
			purgeHours = Float.parseFloat(txtPurgeHours.getText().trim());
			lastPurgeHoursValue = purgeHours;
		} catch (NumberFormatException e) {
			log.error("NumberFormatException caught", e.getCause());
			purgeHours = lastPurgeHoursValue;
			txtPurgeHours.setText(String.valueOf(lastPurgeHoursValue));
			JOptionPane.showMessageDialog(JemsMDI.instance(),
					language.getString("Invalid_number"), "",
					JOptionPane.ERROR_MESSAGE);
		}
	}

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
  private void initComponents() {
    jPanel1 = new JPanel();
    jLabel1 = new JLabel();
    txtPurgeHours = new JTextField();
    jLabel2 = new JLabel();

    setClosable(true);
    setIconifiable(true);
    setMaximizable(true);
    setResizable(true);
    setTitle(language.getString("Reports"));
    setFrameIcon(new ImageIcon(getClass().getResource("/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/report.gif")));
    setPreferredSize(new Dimension(800, 500));
    addInternalFrameListener(new InternalFrameListener() {
      public void internalFrameActivated(InternalFrameEvent evt) {
      }
      public void internalFrameClosed(InternalFrameEvent evt) {
        frameClosed(evt);
      }
      public void internalFrameClosing(InternalFrameEvent evt) {
      }
      public void internalFrameDeactivated(InternalFrameEvent evt) {
      }
      public void internalFrameDeiconified(InternalFrameEvent evt) {
      }
      public void internalFrameIconified(InternalFrameEvent evt) {
      }
      public void internalFrameOpened(InternalFrameEvent evt) {
      }
    });

    jLabel1.setForeground(new Color(102, 102, 153));
    jLabel1.setText(language.getString("Keep_data_for_last_"));
    jPanel1.add(jLabel1);

    txtPurgeHours.setText("24");
    txtPurgeHours.setPreferredSize(new Dimension(60, 20));
    txtPurgeHours.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        txtPurgeHoursActionPerformed(evt);
      }
    });
    txtPurgeHours.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent evt) {
        txtPurgeHoursFocusGained(evt);
      }
      public void focusLost(FocusEvent evt) {
        txtPurgeHoursFocusLost(evt);
      }
    });
    jPanel1.add(txtPurgeHours);

    jLabel2.setForeground(new Color(102, 102, 153));
    jLabel2.setText(language.getString("_hours."));
    jPanel1.add(jLabel2);

    getContentPane().add(jPanel1, BorderLayout.SOUTH);

    pack();
  }// </editor-fold>      

  private void txtPurgeHoursActionPerformed(ActionEvent evt) {
    checkInput();
  }

  private void txtPurgeHoursFocusLost(FocusEvent evt) {
    checkInput();
  }

  private void txtPurgeHoursFocusGained(FocusEvent evt) {
    txtPurgeHours.selectAll();
  }

  private void frameClosed(InternalFrameEvent evt) {
    // Closing only hides the frame so the singleton can be shown again when the next report
    // arrives.
    this.setVisible(false);
  }

  private JLabel jLabel1;
  private JLabel jLabel2;
  private JPanel jPanel1;
  private JTextField txtPurgeHours;
  // End of variables declaration

	// </editor-fold>

	/** Deletes report values from the table if they are too old */
	public void run() {
		log.info("Calling run");

		// set intial sleep time
		long sleepTime = 50000;

		Thread.currentThread().setName(
				language.getString("ReportDisplayFrame_Pruner"));

		while (true) {
			try {
				Thread.sleep(sleepTime);
			} catch (InterruptedException ex) {
				log.error("InterruptedException caught", ex.getCause());
				continue;
			}

			// The removal runs on the event thread, where the table model is used.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					double rowTime = tm.getTopRowTime();

					// A top-row time of zero is taken to mean there are no rows to check.
					while (rowTime != 0) {
						double currTime = System.currentTimeMillis();
						double timeDiff = currTime - rowTime;
						// convert to hours
						double timeDiffHours = timeDiff / (1000 * 60 * 60);

						if (timeDiffHours <= purgeHours) {
							break;
						}
						tm.removeTopRow();
						rowTime = tm.getTopRowTime();
					}
				}
			});
		}
	}

	/** Receives and processes report packets */
	public void handleUnsolicitedPacket(Packet packet) {
		log.info("Calling handleUnsolicitedPacket");

		int packetSeverity;

		// Only packets with command 6 are handled; every other packet is ignored.
		if (packet.cmd != Protocol.OBJ_WRITE) {
			return;
		}

		EmcsObject objWriteObject = new EmcsObject();
		try {
			objWriteObject.parsePacket(packet);
		} catch (EmcsObject.EmcsObjectException e) {
			log.error("EmcsObjectException caught", e.getCause());
			return;
		}

		try {
			// If the severity attribute does not parse, the severity is treated as 0. A report
			// with an unreadable severity still shows when no threshold is set.
			packetSeverity = Integer.parseInt(objWriteObject
					.getSimpleAttribute((short) 17));
		} catch (NumberFormatException ex) {
			log.error("NumberFormatException caught", ex.getCause());
			packetSeverity = 0;
		}

		String reportDate = objWriteObject
				.getSimpleAttribute((short) 34);

		String reportTime = objWriteObject
				.getSimpleAttribute((short) 35);

		EmcsObjectID sender = new EmcsObjectID(packet.from);

		// Only display reports based on the severity set by the user
		// If no severity is set, every report is displayed; if reports
		// are disabled, make display severity 65000 so that nothing is displayed
		UserSettings settings = UserSettings.instance();
		int userSeverity;

		if (settings.getUserSetting(UserSettings.SettingItem.REPORT_SEVERITY) == null) {
			userSeverity = 0;
		} else if (settings.getUserSetting(UserSettings.SettingItem.REPORT_SEVERITY)
				.equals("DISABLE_REPORTS")) {
			// This value sits above any normal severity, so nothing passes the check below.
			userSeverity = 65000;
		} else {
			userSeverity = ConstantTable.reverseLookup(settings.getUserSetting(
					UserSettings.SettingItem.REPORT_SEVERITY));
		}

		if (packetSeverity >= userSeverity) {
			// The frame is added back to the desktop each time it is reopened after being hidden.
			if (!instance.isVisible()) {
				this.setVisible(true);
				JemsMDI.instance().getDesktopPane().add(this);
			}

			String reportStr = objWriteObject
					.getSimpleAttribute((short) 16);
			this.addReport(reportDate, reportTime, sender, packetSeverity,
					reportStr);
		}
	}
}
