/*
 * Shows a waiting window with an animated, indeterminate progress bar and a Close button that
 * stays disabled until setFinished is called. Callers may change the bar's text while waiting.
 * setFinished then stops the animation, enables closing and shows a localized message looked up by
 * key. The logger level and the button text come from the user settings and a resource bundle when
 * the class loads.
 */
package com.obvovel.util.gui;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class HistoryDataWaitingUI extends JInternalFrame {

	private static final Logger log = Logger.getLogger(HistoryDataWaitingUI.class.getName());

	private static final String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/gui/GridDisplayFrame";
	/**
	 * Loaded once at class initialization; if the bundle cannot be found, getBundle throws
	 * MissingResourceException and the class fails to initialize.
	 */
	private static final ResourceBundle language = ResourceBundle.getBundle(RESOURCE_BUNDLE);
	private static final long serialVersionUID = 6970725750142776060L;

	static {
		// Sets the logging level from the stored user setting; log4j's Level.toLevel returns DEBUG
		// for a string it does not recognize.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	private JButton closeBtn;
	private JProgressBar jProgressBar1;

	/**
	 * Creates new form HistoryDataWaitingUI
	 */
	public HistoryDataWaitingUI() {
		log.info("Calling class constructor for HistoryDataWaitingUI");
		initComponents();
		// Close stays disabled while waiting; only setFinished enables it.
		closeBtn.setEnabled(false);
		JemsMDI form = JemsMDI.instance();
		form.getDesktopPane().add(this);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jProgressBar1 = new JProgressBar();
		closeBtn = new JButton();

		jProgressBar1.setIndeterminate(true);
		jProgressBar1.setString("");
		jProgressBar1.setStringPainted(true);

		closeBtn.setMnemonic('C');
		closeBtn.setText(language.getString("Close"));
		closeBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent evt) {
				closeBtnPressed(evt);
			}
		});

		final GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jProgressBar1,
						GroupLayout.DEFAULT_SIZE, 398, Short.MAX_VALUE).addContainerGap())
				.addGroup(layout.createSequentialGroup().addGap(178, 178, 178).addComponent(closeBtn)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap().addComponent(jProgressBar1, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(
						LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(closeBtn).addGap(6, 6, 6)));

		pack();
	}

	private void closeBtnPressed(final ActionEvent evt) {
		// Closes through the frame's default close operation rather than disposing directly.
		doDefaultCloseAction();
	}

	public void setProgressBarText(final String text) {
		log.info("Calling setProgressBarText");
		jProgressBar1.setString(text);
	}

	/**
	 * finishedName is a resource bundle key, not display text; a key missing from the bundle makes
	 * getString throw MissingResourceException.
	 */
	public void setFinished(final String finishedName) {
		log.info("Calling setFinished");
		// The frame is not made closable anywhere else in this class, so this is what adds the
		// title-bar close control once work is done.
		this.setClosable(true);
		closeBtn.setEnabled(true);
		jProgressBar1.setIndeterminate(false);
		jProgressBar1.setString(language.getString(finishedName));
	}
}
