/*
 * Cell renderer that paints table rows in alternating white and light gray bands, with one shared
 * color for selected rows. Boolean values are drawn as a check box; all other values go through
 * the default label renderer.
 */
package edu.norrovo.bsm.common.gui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TableCellAlternatingRowRenderer extends DefaultTableCellRenderer {
	
	private static final long serialVersionUID = 100L;

	/* (non-Javadoc)
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component renderer = null;  
        final Color selectedColor = new Color(204, 204, 255);
        final Color veryLightGray = new Color(225, 225, 225);
        
        // A new JCheckBox is built on each call for Boolean cells, so it gets only the band color
        // set below.
        if ( value instanceof Boolean ) {
        	Boolean b = (Boolean)value;
        	JCheckBox jcb = new JCheckBox();
        	jcb.setSelected(b.booleanValue());
        	renderer = (Component)jcb;
        } else {
        // This is the default
        	renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
        // Now do our special mods to the color
        if(row % 2 == 0) {
            // Even rows (0, 2, 4...) are white. Selection overrides both bands with the same
            // color.
            renderer.setBackground(isSelected? selectedColor : Color.white);
        } else {
            // Odd rows use gray 225,225,225.
            renderer.setBackground(isSelected ? selectedColor : veryLightGray);
        }
        return renderer;
    }
}
