/*
 * Keeps a list of selectable constants and a vertical column with one checkbox per constant,
 * linked through each constant's number. Two states coexist: each struct's checked flag is the
 * committed value, and each checkbox's selection is the pending value. okPressed copies checkboxes
 * into flags, and cancelPressed copies flags into checkboxes.
 */
package edu.norrovo.bsm.common.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.border.TitledBorder;

public class ConstantSelectorPanel extends javax.swing.JPanel
{
	private static final ResourceBundle language = ResourceBundle.getBundle(
			"edu/norrovo/bsm/common/gui/ConstantSelectorPanel");
	private static final long serialVersionUID = 100L;
	Vector<ConstantSelectorStruct> list = new Vector<ConstantSelectorStruct>();
	/**
	 * Keyed by getNumber, so two structs with the same number both resolve to the checkbox created
	 * last.
	 */
	Map<Integer, JCheckBox> index2CheckBox = new HashMap<Integer, JCheckBox>();

	public ConstantSelectorPanel()
	{
		initComponents();
	}

	private void loadList()
	{
		JCheckBox cb;
		for (ConstantSelectorStruct css : list)
		{
			// Each box starts from its struct's stored flag.
			cb = new JCheckBox(css.getDisplayName(), css.isChecked());
			add(cb);
			index2CheckBox.put(css.getNumber(), cb);
		}
	}

	/**
	 * Numbers that are not in the list are ignored; the resulting flags are then pushed into the
	 * checkboxes.
	 */
	public void setSelectedConstantsChecked(Vector<Integer> selectedItemsList)
	{
		for (ConstantSelectorStruct css : list)
		{
			if (selectedItemsList.contains(css.getNumber()))
				css.setChecked(true);
			else
				css.setChecked(false);
		}
		cancelPressed();
	}

	public void setConstantList(Vector<ConstantSelectorStruct> inList)
	{
		list.addAll(inList);
		loadList();
	}

	public void setPanelTitle(String title)
	{
		// Relies on the TitledBorder installed by initComponents.
		TitledBorder tb = (TitledBorder) getBorder();
		tb.setTitle(title);
	}

	public void setAllSelected(boolean flag)
	{
		for (ConstantSelectorStruct cs : list)
		{
			index2CheckBox.get(cs.getNumber()).setSelected(flag);
		}
	}

	public Vector<Integer> getSelectedConstantList()
	{
		Vector<Integer> result = new Vector<Integer>();
		for (ConstantSelectorStruct struct : list)
		{
			if (struct.isChecked())
				result.add(struct.getNumber());
		}
		return result;
	}

	public boolean isSelectAll()
	{
		// Compares stored flags, not checkbox selections.
		return getSelectedConstantList().size() == list.size();
	}

	public void okPressed()
	{
		for (ConstantSelectorStruct css : list)
		{
			if (index2CheckBox.get(css.getNumber()).isSelected())
			{
				css.setChecked(true);
			}
			else
			{
				css.setChecked(false);
			}
		}
	}

	public void cancelPressed()
	{
		for (ConstantSelectorStruct css : list)
		{
			index2CheckBox.get(css.getNumber()).setSelected(css.isChecked());
		}
	}

	private void initComponents()
	{
		setBorder(javax.swing.BorderFactory.createTitledBorder(null,
				"test",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				null, new java.awt.Color(102, 102, 153)));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/**
	 * Also removes the checkbox components, so the next setConstantList starts from an empty
	 * panel.
	 */
	void clearList()
	{
		list.clear();
		index2CheckBox.clear();
		this.removeAll();
	}
}
