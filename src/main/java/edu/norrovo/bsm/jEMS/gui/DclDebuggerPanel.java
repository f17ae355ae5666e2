/*
 * Shows a control block's operating parameters (state, status, report text and an I/O error flag)
 * in a titled grid, above an empty "Variables" scroll pane. The Debugger pushes values in through
 * update, which selects the matching constant names in the combo boxes. Any selection change,
 * whether made by the user or by update, fires a ComboItemListener. The listener reads all three
 * combos, turns the names back into numbers through ConstantTable and sends the whole set to
 * Debugger.updateCB. The scroll pane is exposed through getVariableTreeContainer, since nothing
 * here fills it.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.cbk.ControlBlock;
import edu.norrovo.bsm.jEMS.cbk.Debugger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * The ControlBlock Debugger JPanel.
 * 
 */

public class DclDebuggerPanel
extends JPanel
{
	private static final long serialVersionUID = 100L;
	private static final Logger log = Logger.getLogger(DclDebuggerPanel.class.getName());
	static {
		// Level.toLevel falls back to DEBUG when the stored setting is missing or is not a level
		// name, so every instance logs at the user's chosen level or at DEBUG.
		log.setLevel(
				Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL))
				);
	}

	private JComboBox<String> comboIOError;
	private JComboBox<String> comboState;
	private JComboBox<String> comboStatus;
	private JLabel labelIOError;
	private JLabel labelReport;
	private JLabel labelReportValue;
	private JLabel labelState;
	private JLabel labelStatus;
	private JPanel panelControl;
	private JScrollPane scrollPaneVariable;

	private ControlBlock cb;
	/**
	 * Receives every combined state, status and I/O error value produced by ComboItemListener.
	 */
	private Debugger debugger;


	/**
	 * Creates a new DclDebuggerPanel.
	 * @param cb         The ControlBlock of interest.
	 * @param debugger   The current Debugger initiating this JPanel.
	 */
	public DclDebuggerPanel(ControlBlock cb, Debugger debugger)
	{
		super();
		log.info("Calling DclDebuggerPanel");

		// Must run first, because it creates every combo box that the following lines select into
		// and attach listeners to.
		initComponents();

		// The defaults are selected before any ItemListener is attached, so setting them does not
		// call debugger.updateCB. A name that is not in a non-editable combo's list leaves the
		// selection unchanged.
		comboState.setSelectedItem("STATE_ACTIVE");
		comboStatus.setSelectedItem("STATUS_NORMAL");
		// Adding the first item to an empty JComboBox selects it automatically, so "True" would be
		// the initial choice without the explicit "False" selection below.
		comboIOError.addItem("True");
		comboIOError.addItem("False");
		comboIOError.setSelectedItem("False");

		comboState.addItemListener(new ComboItemListener());
		comboStatus.addItemListener(new ComboItemListener());
		comboIOError.addItemListener(new ComboItemListener());

		this.cb = cb;
		this.debugger = debugger;
	}


	/**
	 * Updates the displayed operating parameters with new values.
	 */
	public void update(int state, int status, String report, int ioError)
	{
		log.info("Calling update");

		// Each setSelectedItem that changes the selection fires the ComboItemListener, so an
		// update from the debugger is echoed back through debugger.updateCB with the numbers
		// converted again from the names.
		comboState.setSelectedItem(ConstantTable.lookupConstantName(state));
		comboStatus.setSelectedItem(ConstantTable.lookupConstantName(status));
		labelReportValue.setText(report);

		// Any positive count maps to "True". For example, ioError 3 selects "True", while 0 or -1
		// selects "False".
		if (ioError > 0)
		{
			 comboIOError.setSelectedItem("True");
		}
		else
		{
			comboIOError.setSelectedItem("False");
		}
	}


	private void initComponents()
	{
		panelControl = new JPanel();
		labelState = new JLabel();
		// The items are the names ConstantTable returns for the pattern. update and the listener
		// depend on these names matching what lookupConstantName produces and what reverseLookup
		// accepts.
		comboState = new JComboBox<String>(ConstantTable.instance().lookupConstantNameByRegEx("STATE*",10));

		labelStatus = new JLabel();
		comboStatus = new JComboBox<String>(ConstantTable.instance().lookupConstantNameByRegEx("STATUS*",10));
		labelReport = new JLabel();
		labelIOError = new JLabel();
		comboIOError = new JComboBox<String>();
		labelReportValue = new JLabel();
		scrollPaneVariable = new JScrollPane();

		setLayout(new BorderLayout());

		panelControl.setBorder(BorderFactory.createTitledBorder(null, "Operating Parameters", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 0, 12), new Color(102, 102, 153)));
		panelControl.setLayout(new GridBagLayout());

		labelState.setForeground(new Color(102, 102, 153));
		labelState.setText("State");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 17;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelControl.add(labelState, gridBagConstraints);

		comboState.setFont(new Font("Dialog", 0, 12));
		comboState.setMinimumSize(new Dimension(100, 20));
		comboState.setPreferredSize(new java.awt.Dimension(110, 20));
		comboState.addActionListener(new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						updateAction(evt);
					}
				}
		);

		// With gridx and gridy left at RELATIVE, the combo is placed right after the last added
		// component in that row, next to the State label in row 0.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.ipadx = 30;
		panelControl.add(comboState, gridBagConstraints);

		labelStatus.setForeground(new Color(102, 102, 153));
		labelStatus.setText("Status");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 17;
		panelControl.add(labelStatus, gridBagConstraints);

		comboStatus.setFont(new Font("Dialog", 0, 12));
		comboStatus.setMinimumSize(new Dimension(100, 20));
		comboStatus.setPreferredSize(new java.awt.Dimension(110, 20));
		comboStatus.addActionListener(new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						updateAction(evt);
					}
				}
		);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipadx = 30;
		panelControl.add(comboStatus, gridBagConstraints);

		labelReport.setForeground(new Color(102, 102, 153));
		labelReport.setText("Report");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 17;
		panelControl.add(labelReport, gridBagConstraints);

		labelIOError.setForeground(new Color(102, 102, 153));
		labelIOError.setText("I/O Error");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.ipadx = 17;
		panelControl.add(labelIOError, gridBagConstraints);

		comboIOError.setFont(new Font("Dialog", 0, 12));
		comboIOError.setPreferredSize(new Dimension(110, 20));
		comboIOError.addActionListener(
			new java.awt.event.ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						updateAction(evt);
					}
				}
		);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelControl.add(comboIOError, gridBagConstraints);

		// Added last but placed at column 1, row 2, so the report text sits beside the Report
		// label; it is drawn one point smaller than the combo boxes.
		labelReportValue.setFont(new Font("Dialog", 0, 10));
		labelReportValue.setPreferredSize(new Dimension(110, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		panelControl.add(labelReportValue, gridBagConstraints);

		add(panelControl, BorderLayout.NORTH);

		scrollPaneVariable.setBorder(BorderFactory.createTitledBorder(null, "Variables", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 0, 12), new Color(102, 102, 153)));
		add(scrollPaneVariable, BorderLayout.CENTER);
	}


	private void updateAction(ActionEvent evt)
	{
	}


	/**
	 * Returns the JScrollPane which is the Variable container.
	 */
	public JScrollPane getVariableTreeContainer()
	{
		log.info("Calling getVariableTreeContainer");

		// Returns the same scroll pane that sits in the CENTER region, so setting its viewport
		// view here changes what the panel shows.
		return scrollPaneVariable;
	}


	/**
	 * One instance is attached to each of the three combos, and whichever combo changes, the full
	 * triple of current values is sent.
	 */
	private class ComboItemListener
	implements ItemListener
	{
		public ComboItemListener()
		{
			log.info("Calling ComboItemListener");
		}

		public void itemStateChanged(ItemEvent evt)
		{
			log.info("Calling itemStateChanged");

			// A selection change fires DESELECTED for the old item and SELECTED for the new one,
			// so this filter gives exactly one updateCB call per change.
			if ((evt.getStateChange() == ItemEvent.SELECTED))
			{
				String stateString = (String)comboState.getSelectedItem();
				int stateNumber = ConstantTable.reverseLookup(stateString);

				String statusString = (String)comboStatus.getSelectedItem();
				int statusNumber = ConstantTable.reverseLookup(statusString);

				String ioErrorString = (String)comboIOError.getSelectedItem();
				int ioErrorNumber = 0;
				// Only the exact string "True" gives 1 and anything else gives 0. This mirrors
				// update: update(..., 5) selects "True", which is sent back as 1.
				if (ioErrorString.equals("True"))
				{
					ioErrorNumber = 1;
				}

				debugger.updateCB(stateNumber, statusNumber, ioErrorNumber);
			}
		}
	}
}
