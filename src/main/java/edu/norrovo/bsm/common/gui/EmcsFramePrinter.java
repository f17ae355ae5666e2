package edu.norrovo.bsm.common.gui;

import edu.norrovo.bsm.common.util.UserSettings;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JInternalFrame;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Prints one internal frame, title bar included, on a single page: a frame larger than the
 * printable area is scaled down to fit, a smaller one is printed at its screen size.
 */
public class EmcsFramePrinter implements Printable {

	private static final Logger log = Logger.getLogger(EmcsFramePrinter.class.getName());

	static {
		// Runs once when the class loads; later changes to the setting do not reach this logger.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	private final JInternalFrame frame;

	public EmcsFramePrinter(JInternalFrame frame) {
		this.frame = frame;
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		// Everything fits on one page, so any index after the first ends the job.
		if (pageIndex > 0) {
			return NO_SUCH_PAGE;
		}
		log.info("Calling print");
		Graphics2D g2 = (Graphics2D) graphics;
		// The shift comes before the scale so the margins stay at their real size.
		g2.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		// This never enlarges. A 1200×800 frame on a 600×900 area gets 0.5. A zero-size frame
		// divides to infinity and prints at 1.0.
		double scale = Math.min(1.0, Math.min(pageFormat.getImageableWidth() / frame.getWidth(),
				pageFormat.getImageableHeight() / frame.getHeight()));
		g2.scale(scale, scale);
		frame.printAll(g2);
		return PAGE_EXISTS;
	}
}
