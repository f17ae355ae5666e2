/*
 * Wraps a ConstantSelectorPanel in a dialog with Check All and Clear All buttons above it and
 * Select and Cancel buttons below. Check All and Clear All change only the panel's checkboxes.
 * Select copies the checkbox states into the panel's stored flags, and Cancel resets the
 * checkboxes from those flags. Each of these two then records which button closed the dialog and
 * disposes it. Callers fill the list with setConstantList, show the dialog, and then read
 * isOKPressed and getSelectedConstantList, which reports the stored flags rather than the live
 * checkboxes.
 */
package edu.norrovo.bsm.common.gui;

import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.Vector;

public class ConstantSelectorDialog extends javax.swing.JDialog
{
	private static final long serialVersionUID = 100L;
	private static final ResourceBundle language = ResourceBundle.getBundle(
			"edu/norrovo/bsm/common/gui/ConstantSelectorDialog");
	/**
	 * Holds both the displayed checkboxes and the stored flags; the public accessors here delegate
	 * to it.
	 */
	ConstantSelectorPanel csp = new ConstantSelectorPanel();

	public ConstantSelectorDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
		initComponents();
		// Must follow initComponents, which creates panelMain; csp ends up in the centre of the
		// content pane.
		panelMain.add(csp);
		pack();
	}

	/**
	 * Appends to whatever the panel already holds, so call clearList first when reusing the dialog
	 * for a different list.
	 */
	public void setConstantList(Vector<ConstantSelectorStruct> inList)
	{
		csp.setConstantList(inList);
	}

	public void setDialogTitle(String title)
	{
		setTitle(title);
	}

	public void setPanelBorderTitle(String title)
	{
		csp.setPanelTitle(title);
	}

	public Vector<Integer> getSelectedConstantList()
	{
		return csp.getSelectedConstantList();
	}

	/**
	 * True when every stored flag is set, and also when the list is empty, since 0 equals 0.
	 */
	public boolean isSelectAll()
	{
		return csp.isSelectAll();
	}

	/**
	 * Sets the stored checked flags and shows them in the checkboxes.
	 */
	public void setSelectedConstantsChecked(Vector<Integer> selectionList)
	{
		csp.setSelectedConstantsChecked(selectionList);
	}

	/**
	 * Only the Select and Cancel handlers change this flag; closing the window any other way
	 * leaves it as it was.
	 */
	public boolean isOKPressed()
	{
		return oKPressed;
	}

	public void setOKPressed(boolean isOKPressed)
	{
		oKPressed = isOKPressed;
	}

	private javax.swing.JPanel panelMain;
	private javax.swing.JPanel panelB1;
	private javax.swing.JPanel panelB2;
	private javax.swing.JButton buttonOK;
	private javax.swing.JButton buttonCancel;
	private javax.swing.JPanel panelB3;
	private javax.swing.JPanel panelB4;
	private javax.swing.JButton buttonCheckAll;
	private javax.swing.JButton buttonClearAll;
	private boolean oKPressed = false;

	private void initComponents()
	{
		panelMain = new javax.swing.JPanel();
		panelB1 = new javax.swing.JPanel();
		panelB2 = new javax.swing.JPanel();
		buttonOK = new javax.swing.JButton();
		buttonCancel = new javax.swing.JButton();
		panelB3 = new javax.swing.JPanel();
		panelB4 = new javax.swing.JPanel();
		buttonCheckAll = new javax.swing.JButton();
		buttonClearAll = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new java.awt.Dimension(250, 70));

		panelMain.setLayout(new java.awt.BorderLayout());

		getContentPane().add(panelMain, java.awt.BorderLayout.CENTER);

		panelB1.setLayout(new java.awt.BorderLayout());

		buttonOK.setMnemonic('S');
		buttonOK.setText(language.getString("Select"));
		buttonOK.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				buttonOKActionPerformed(evt);
			}
		});
		panelB2.add(buttonOK);

		buttonCancel.setMnemonic('C');
		buttonCancel.setText(language.getString("Cancel"));
		buttonCancel.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				buttonCancelActionPerformed(evt);
			}
		});
		panelB2.add(buttonCancel);

		panelB1.add(panelB2, java.awt.BorderLayout.CENTER);

		getContentPane().add(panelB1, java.awt.BorderLayout.SOUTH);

		panelB3.setLayout(new java.awt.BorderLayout());

		buttonCheckAll.setMnemonic('e');
		buttonCheckAll.setText(language.getString("Check_All"));
		buttonCheckAll.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				buttonCheckAllActionPerformed(evt);
			}
		});
		panelB4.add(buttonCheckAll);

		buttonClearAll.setMnemonic('r');
		buttonClearAll.setText(language.getString("Clear_All"));
		buttonClearAll.addActionListener(new java.awt.event.ActionListener()
		{
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				buttonClearAllActionPerformed(evt);
			}
		});
		panelB4.add(buttonClearAll);

		panelB3.add(panelB4, java.awt.BorderLayout.CENTER);

		getContentPane().add(panelB3, java.awt.BorderLayout.NORTH);

		pack();
	}

	private void buttonCheckAllActionPerformed(
			java.awt.event.ActionEvent evt)
	{
		// Touches only the checkboxes; nothing is stored until Select is pressed.
		csp.setAllSelected(true);
	}

	private void buttonClearAllActionPerformed(
			java.awt.event.ActionEvent evt)
	{
		csp.setAllSelected(false);
	}

	private void buttonCancelActionPerformed(
			java.awt.event.ActionEvent evt)
	{
		// Reverts the checkboxes before disposal so that a reopened dialog shows the stored state,
		// not the abandoned edits.
		csp.cancelPressed();
		setOKPressed(false);
		dispose();
	}

	private void buttonOKActionPerformed(
			java.awt.event.ActionEvent evt)
	{
		// Stores the checkbox states before disposal, so that on a modal dialog they are ready
		// when the caller's setVisible call returns.
		csp.okPressed();
		setOKPressed(true);
		dispose();
	}

	/**
	 * Removes the stored items and the checkbox components together.
	 */
	public void clearList()
	{
		csp.clearList();
	}
}
