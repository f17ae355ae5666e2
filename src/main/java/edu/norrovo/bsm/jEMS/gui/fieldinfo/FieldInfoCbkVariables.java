/*
 * Internal frame that lists a control block's field variables in a FieldControlBlockVariableTree,
 * placed on the main MDI desktop at a third of the main window's width and height. It is disposed
 * when the FieldInformationFrame that opened it closes, while its Hide button only hides it after
 * telling that frame to reset its view button. Refresh runs the tree's refreshAllNodes on a
 * low-priority thread. The CommRequestor callbacks disable Refresh and show an indeterminate
 * progress bar between communicationStarted and communicationCompleted.
 */
package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import edu.norrovo.bsm.common.comm.CommRequestor;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.jEMS.cbk.FieldControlBlockVariableTree;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ResourceBundle;

import javax.swing.JProgressBar;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public class FieldInfoCbkVariables extends javax.swing.JInternalFrame implements CommRequestor {

	private static final long serialVersionUID = 7L;
	private static final ResourceBundle language =
		ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/fieldinfo/FieldInfoCbkVariables");
	EmcsObject cb;
	FieldInformationFrame parent;
	FieldControlBlockVariableTree cbVarTree;
	/** Creates new form FieldInfoCbkVariables */
	public FieldInfoCbkVariables(EmcsObject cb, FieldInformationFrame parent) {

		// close this frame together with the parent frame
		this.cb = cb;
		this.parent = parent;
		// Disposing when the parent closes keeps this frame from staying on the desktop after its
		// owner is gone; Hide alone never disposes it.
		parent.addInternalFrameListener(new InternalFrameAdapter() {

			@Override
			public void internalFrameClosed(InternalFrameEvent e) {
				dispose();
			};
		});

		initComponents();
		setFrameIcon(IconList.ICON_CBK_16);
		// Title is the control block's acronym followed by a localized suffix.
		setTitle(this.cb.getEmcsAcronym().toString() + language.getString("__Field_Variable_Values"));

		JemsMDI mainWin = JemsMDI.instance();
		mainWin.getDesktopPane().add(this);
		// Integer division gives a third of each main-window dimension: 1200x900 gives 400x300,
		// and a width of 1000 gives 333.
		Dimension size = new Dimension(1 * mainWin.getWidth() / 3, mainWin.getHeight() / 3);
		setSize(size);

		// control block variable tree
		cbVarTree = new FieldControlBlockVariableTree(this.cb, this);
		scrollPane.setViewportView(cbVarTree);
		// Expanding row 0 opens the root so its first level of variables shows without a click.
		cbVarTree.expandRow(0);
	}

	private void initComponents() {
		bottomPanel = new javax.swing.JPanel();
		panelManualRefresh = new javax.swing.JPanel();
		butonRefresh = new javax.swing.JButton();
		buttonHide = new javax.swing.JButton();
		scrollPane = new javax.swing.JScrollPane();

		setIconifiable(true);
		setMaximizable(true);
		setResizable(true);

		bottomPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		bottomPanel.setLayout(new java.awt.BorderLayout());

		panelManualRefresh.setMinimumSize(new java.awt.Dimension(143, 30));
		panelManualRefresh.setPreferredSize(new java.awt.Dimension(143, 30));
		panelManualRefresh.setLayout(new java.awt.BorderLayout());

		butonRefresh.setMnemonic('r');
		butonRefresh.setText(language.getString("Refresh"));
		butonRefresh.setAlignmentY(0.0F);
		butonRefresh.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				butonRefreshActionPerformed(evt);
			}
		});

		panelManualRefresh.add(butonRefresh, java.awt.BorderLayout.CENTER);

		buttonHide.setMnemonic('h');
		buttonHide.setText(language.getString("Hide"));
		buttonHide.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonHideActionPerformed(evt);
			}
		});

		panelManualRefresh.add(buttonHide, java.awt.BorderLayout.EAST);

		bottomPanel.add(panelManualRefresh, java.awt.BorderLayout.EAST);

		getContentPane().add(bottomPanel, java.awt.BorderLayout.SOUTH);

		scrollPane.setBackground(new java.awt.Color(255, 255, 255));
		getContentPane().add(scrollPane, java.awt.BorderLayout.CENTER);

		pack();
	}

	private void buttonHideActionPerformed(java.awt.event.ActionEvent evt) {
		// let the parent reset its view button
		parent.resetViewVariableButton();
		setVisible(false);
	}

	private void butonRefreshActionPerformed(java.awt.event.ActionEvent evt){
		// The refresh runs on its own thread at minimum priority, so the event thread is not held
		// while refreshAllNodes communicates.
		Thread refreshRunner = new Thread(){
			public void run(){
				//Starts to communicate with the ctrl.
				cbVarTree.refreshAllNodes();
			}
		};
		refreshRunner.setPriority(Thread.MIN_PRIORITY);
		refreshRunner.start();
	}
	@Override
	public void communicationStarted() {
		butonRefresh.setEnabled(false);
		// A new bar is created on each start, and communicationCompleted removes only the one held
		// in progressBar. Starts and completions must therefore alternate, or an earlier bar stays
		// in the panel.
		progressBar = new JProgressBar();
		progressBar.setStringPainted(true);
		progressBar.setString(language.getString("Refreshing_Variables._Please_Wait"));
		progressBar.setIndeterminate(true);
		bottomPanel.add(progressBar, BorderLayout.CENTER);
		progressBar.setVisible(true);
		// revalidate is needed for the newly added bar to be laid out and appear.
		bottomPanel.revalidate();
	}
	@Override
	public void communicationCompleted(Object obj) {
		butonRefresh.setEnabled(true);
		bottomPanel.remove(progressBar);
		// After removal, revalidate re-lays out the panel and repaint clears the area the bar had
		// painted.
		bottomPanel.revalidate();
		bottomPanel.repaint();
	}

	private javax.swing.JButton butonRefresh;
	private javax.swing.JButton buttonHide;
	private javax.swing.JPanel bottomPanel;
	private javax.swing.JPanel panelManualRefresh;
	private javax.swing.JScrollPane scrollPane;	

	boolean externalCloseRequest = false;
	JProgressBar progressBar;
}
