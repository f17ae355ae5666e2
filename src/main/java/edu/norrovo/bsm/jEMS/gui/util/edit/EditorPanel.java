package edu.norrovo.bsm.jEMS.gui.util.edit;

import java.awt.event.KeyListener;

import javax.swing.JPanel;

/**
 * Base class for the panels shown inside a TableCellEditWindow. Subclasses map between the cell
 * value and their own controls.
 */
public abstract class EditorPanel extends JPanel {
	
	/**
	 * The value passed in is whatever the table cell holds, so it may be null or of an unexpected
	 * type.
	 */
	public abstract void setValue (Object object) ;
	public abstract Object getValue();
	/**
	 * addKeyListener is used by TableCellEditWindow.
	 * TableCellEditWindow provides two buttons in the 
	 * bottom right corner of the window that are registered with
	 * the window. Pressing "Ok" will stop cell editing, cancel
	 * will remove the popup and show the previous value of the
	 * cell. If the user presses the Enter key when editing a cell
	 * it should notify the TableCellEditWindow. The EditorPanel
	 * should notify the TableCellEditWindow when user presses Enter.
	 */
	public abstract void addKeyListener(KeyListener l);
}
