package com.obvovel.util.gui;

import com.obvovel.exceptions.DBException;
import com.obvovel.exceptions.ProfilesConnectionException;
import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class used to export function blocks with DTL Code
 * to a text file
 */
public class ExportCB {
	private static final Logger log = Logger.getLogger(ExportCB.class.getName());
	/**
	 * Static and shared by every instance, so each constructor call replaces the connection that
	 * earlier instances use.
	 */
	private static Connection conn = null;
	private static EmcsObject obj = null;
	private String fileDir = null;
	private PrintWriter out;
	static {
		
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
		    UserSettings.SettingItem.LOGGING_LEVEL)));
	}
	
	
	/**
	 * Constructor to set connection
	 */
	public ExportCB() {
		log.info("Calling class constructor for ExportCB");
		try {
		
			// If this fails, conn stays null or keeps an earlier value; the export thread
			// obtains a new connection when conn is null or closed.
			conn = EmcsDBConnectionFactory.instance().getMainDBConnection();
		}
		catch (ProfilesConnectionException | DBException e) {
		
			log.error("ProfilesConnectionException or DBException caught", e);
		}
	}
	/**
	 * Queries the database for all code blocks within the system
	 * and then calls the methods to export them as text files
	 * into the chosen folder
	 * @param fcTitle title of the folder chooser dialog
	 */
	public void getAllCBs(String fcTitle){
		log.info("Calling getAllCBs");
		String dir = System.getProperty("user.dir");
		Component parent = null;
		JFileChooser chooser = new JFileChooser(dir);
		FileFilter dirFilter = new FileFilter() {
			@Override
			public boolean accept(File f) {
				return f.isDirectory();
			}
		
			@Override
			public String getDescription() {
				return "";
			}
		};
		chooser.setDialogTitle(fcTitle);
		chooser.setFileFilter(dirFilter);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
			fileDir = chooser.getSelectedFile().getAbsolutePath();
			// The query runs on a separate thread so that the event thread is not blocked; the
			// waiting window is created off that thread.
			new Thread(new Runnable() {
				public void run() {
					String sql = SQLFormatterManager.instance().createGetCBSQuery();
					// Show a waiting window while the code blocks
					// are exported
					HistoryDataWaitingUI waiting = new HistoryDataWaitingUI();
					waiting.setVisible(true);
					waiting.setTitle(fileDir);
					try {
					
						if (conn == null || conn.isClosed()) {
							conn = EmcsDBConnectionFactory.instance().getMainDBConnection();
						}
						Statement stmt = conn.createStatement();
						ResultSet rs = stmt.executeQuery(sql);
						while(rs.next()) {
							obj = new EmcsObject();
							String bldg = rs.getString("BLDG");
							String system = rs.getString("SYSTEM");
							String subSystem = rs.getString("SUBSYSTEM");
							String objectCB = rs.getString("OBJECT");
							String sc = rs.getString("SOURCE_CODE");
							// A null source code is written as a single space, so every code block
							// still produces a file.
							if (sc == null) {
								sc = " ";
							}
							doWrite(bldg, system, subSystem, objectCB, sc);
						}
						waiting.setFinished("Export_CB_Finished");
						rs.close();
						stmt.close();
						// The shared connection is closed after one export; the next export
						// obtains a new one.
						conn.close();
					}
					catch (SQLException | ProfilesConnectionException | DBException | IOException ex) {
					
						// On failure, the waiting window is hidden and the error is shown.
						log.error("Exception caught during export", ex);
						waiting.setVisible(false);
						JOptionPane.showMessageDialog(null, ex.getMessage(), fileDir, JOptionPane.ERROR_MESSAGE);
					}
				}
			}).start();
		}
	}
		/**
		 * Method used to write out code blocks to text file
		 * when exporting all code blocks in system.
		 * 
		 * @param bldg building of the code block
		 * @param system system of the code block
		 * @param subSystem subsystem of the code block
		 * @param objectCB object name of the code block
		 * @param sc source code to write
		 */
		public void doWrite(String bldg, String system, String subSystem, String objectCB, String sc) throws IOException {
			log.info("Calling doWrite");
			try {
				StringBuilder sb = new StringBuilder();
				// Path pattern: dir/BLDG_SYSTEM_SUBSYSTEM_OBJECT.txt with the system's separator, for
				// example C:\out\B1_HVAC_AHU_FAN.txt. Rows with equal keys overwrite the same file.
				sb.append(fileDir).append(File.separator).append(bldg).append("_").append(system).append("_").append(subSystem).append("_").append(objectCB).append(".txt");
				String cbName = sb.toString();
				// Any existing file at this path is truncated before writing.
				out = new PrintWriter(new File(cbName), "UTF-8");
				// write to text file
				out.write(sc);
				out.flush();
				out.close();
			}
			catch (IOException e) {

				log.error("IOException caught", e.getCause());
				throw e;
			}
		}
	}
