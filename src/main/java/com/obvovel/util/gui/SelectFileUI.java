package com.obvovel.util.gui;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Asks, in a modal save dialog, for the CSV file that exported history or trend data goes to, and
 * opens it for writing. A name typed without the extension gets ".csv" added.
 */
public class SelectFileUI
{
	private static final Logger log = Logger.getLogger(SelectFileUI.class.getName());

	static {
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
		    UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	private boolean accepted = false;
	private PrintWriter writer;
	private String fileName;

	/**
	 * Returns once the user has chosen a file or cancelled. A file that cannot be opened is
	 * reported and counts as cancelled.
	 */
	public SelectFileUI()
	{
		log.info("Calling class constructor for SelectFileUI");
		DtlFileFilter filter = new DtlFileFilter(".csv", "CSV (*.csv)");
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(filter);
		// Blocks until the dialog closes. Any answer other than Save leaves accepted false and the
		// writer null.
		if (chooser.showSaveDialog(JemsMDI.instance()) != JFileChooser.APPROVE_OPTION)
		{
			return;
		}
		File file = chooser.getSelectedFile();
		// Adds the extension when the filter does not accept the chosen name, so "export" becomes
		// "export.csv".
		if (!filter.accept(file))
		{
			file = new File(file.getPath() + filter.getEnds());
		}
		try
		{
			// FileWriter replaces the contents of an existing file. The caller owns the writer and
			// has to close it.
			writer = new PrintWriter(new FileWriter(file));
			fileName = file.getPath();
			// Set only after the writer has opened, so accepted being true means getWriter is not
			// null.
			accepted = true;
		}
		catch (IOException e)
		{
			log.error("Cannot open " + file, e);
			JOptionPane.showMessageDialog(JemsMDI.instance(), e.getMessage(), "Cannot open file", JOptionPane.ERROR_MESSAGE);
		}
	}

	public boolean isAccepted()
	{
		return accepted;
	}

	public PrintWriter getWriter()
	{
		return writer;
	}

	public String getFileName()
	{
		return fileName;
	}
}
