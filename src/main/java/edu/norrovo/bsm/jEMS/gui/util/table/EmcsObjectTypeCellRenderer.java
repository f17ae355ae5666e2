/*
 * Paints table cells for an EmcsObjectTableModel. Boolean values become a check box aligned as the
 * model says for that column, and other values go through the standard label renderer. Each cell
 * then gets a striped background, white on even rows and light grey on odd rows, with one
 * selection colour overriding both. Its text colour comes from the row's EmcsObject: red for an
 * error condition, otherwise a colour by object type.
 */
package edu.norrovo.bsm.jEMS.gui.util.table;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.gui.WaitingDots;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.HardwareTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.jEMS.model.EmcsObjectTableModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableCellRenderer;

public class EmcsObjectTypeCellRenderer extends DefaultTableCellRenderer {
	
	public EmcsObjectTypeCellRenderer (EmcsObjectTableModel model) {
		this.model = model;
	}
	public Component getTableCellRendererComponent(JTable table, Object value, 
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component renderer = null;
		Color selectionColor = new Color (204,204,255);
		Color veryLightGrey = new Color (225,225,225);
		if (value instanceof Boolean) {
			boolean b = ((Boolean)value).booleanValue();
			// A new check box is built for each Boolean cell, so no state carries over from one
			// cell to the next.
			JCheckBox jcb = new JCheckBox();
			jcb.setSelected(b);
			jcb.setHorizontalAlignment(model.getColumnAlignment(column));
			renderer = jcb;
		} else {
				renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		if ((row % 2) == 0) {
			renderer.setBackground(isSelected?selectionColor:Color.white);
		} else
			renderer.setBackground(isSelected?selectionColor:veryLightGrey);

		
		// The row index from the table is passed straight to the model. A null object leaves the
		// foreground the renderer already had.
		EmcsObject workingObject = model.getEmcsObject(row);
		if (workingObject != null) {
			if (workingObject.isErrorCondition()) {
				renderer.setForeground(Color.red);
			} else {
				switch (workingObject.getEmcsObjectType()) {
					case Protocol.OBJ_DO:
						renderer.setForeground(Color.magenta);
						break;
					case Protocol.OBJ_LOOP:
						renderer.setForeground(Color.blue);
						break;
					case Protocol.OBJ_CBK:
						// OBJ_CBK objects with a positive schedule type are drawn olive and the
						// rest dark green; for example, schedule type 0 gives dark green.
						if (workingObject.getScheduleType() > 0)
							renderer.setForeground(new Color (102, 102, 0)); // olive color
						else 
							renderer.setForeground(new Color (0, 128, 0));   // dark green
						break;
					default: 
						renderer.setForeground(Color.black);
						break;
				}

			}
		}
		return renderer;
	}
	///////////////////////////////////////////////////////////////////////////
	// Overriden. 
	protected void setValue (Object value) {
		// Icon values are shown as the label's icon, and anything else takes the default path,
		// which shows its text.
		if (value instanceof Icon) {
			setIcon((Icon)value);
		} else
			super.setValue(value);
	}
	ObjectsTable objTable = ObjectsTable.instance();
	ConstantTable constantTable = ConstantTable.instance();
	HardwareTable hwTable = HardwareTable.instance();
	EmcsObjectTableModel model;
	Timer progressTimer;
	JProgressBar bar;
	WaitingDots dots;
	private static final long serialVersionUID = 7L;
}
