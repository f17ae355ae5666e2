package edu.norrovo.bsm.common.gui;

import edu.norrovo.bsm.common.util.UserSettings;

import java.awt.print.PrinterException;
import java.text.MessageFormat;

import javax.swing.JTable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Prints a table: constructing one shows the print dialog and, once the user confirms, prints the
 * table scaled to the page width, with page numbers in the footer.
 */
public class JTablePrinter {

	private static final Logger log = Logger.getLogger(JTablePrinter.class.getName());

	static {
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	public JTablePrinter(JTable table) {
		log.info("Calling JTablePrinter");
		try {
			// Shows the dialog and blocks until printing ends. {0} becomes the page number. A null
			// header means none. The returned flag for a cancelled dialog is not used.
			table.print(JTable.PrintMode.FIT_WIDTH, null, new MessageFormat("- {0} -"));
		} catch (PrinterException e) {
			// Print errors are only logged; the constructor still returns normally.
			log.error("PrinterException caught", e);
		}
	}
}
