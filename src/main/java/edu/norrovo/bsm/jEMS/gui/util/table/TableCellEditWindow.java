/*
 * Serves as a JTable cell editor that edits in a borderless pop-up window placed over the cell.
 * When editing starts, the cell value is loaded into the EditorPanel and the window is shown. The
 * table meanwhile receives an EditDelegate label that shows the old value and forwards its editor
 * calls back here. Ok, or Enter in the panel or on Ok, stops editing; Cancel, or Enter on it,
 * cancels. Both notify the listeners, then hide and dispose the window, and the value handed back
 * is whatever the panel's getValue returns.
 */
package edu.norrovo.bsm.jEMS.gui.util.table;

import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.gui.util.edit.EditorPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JWindow;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class TableCellEditWindow extends JWindow implements TableCellEditor{
	
	public TableCellEditWindow (EditorPanel editPanel) {
		super (JemsMDI.instance());
		this.editPanel = editPanel;
		// This only fires for panels that pass their key presses on; ComboSelectorPanel drops the
		// listener. btnOk is still null here, but it is only read when a key arrives, after
		// initGuiComponents has run.
		this.editPanel.addKeyListener (new KeyAdapter () {
			public void keyPressed (KeyEvent evt) {
				if (evt.getKeyCode()==evt.VK_ENTER) {
					btnOk.requestFocus();
					TableCellEditWindow.this.stopCellEditing();
				}
			}
		});
		listenerVector = new Vector<CellEditorListener>();
		initGuiComponents();
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public void cancelCellEditing() {
		fireEditingCanceled();
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public Object getCellEditorValue() {
		return editPanel.getValue();
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public Component getTableCellEditorComponent(JTable table, Object value, 
                                                 boolean isSelected, int row, int column) {
		this.table=table;
		editRow = row;
		editColumn = column;
		editPanel.setValue(value);
		// The delegate label shows a String value as it is and anything else as blank text, while
		// the panel receives the raw value.
		if (value instanceof String) { // This could be populated by an object
			delegate.setText ((String)value); 
		} else 
			delegate.setText ("");
		// Places the window's top-left corner on the cell's top-left. For example, a table at
		// screen point (200, 150) with a cell rectangle at (80, 32) puts the window at (280, 182).
		// The table must be showing for getLocationOnScreen to work.
		Point rowPoint = table.getLocationOnScreen();
		Rectangle rectangle = table.getCellRect(row, column, true);
		setLocation (rectangle.x+rowPoint.x, rectangle.y+rowPoint.y);
		// pack sizes the window to the panel and buttons, so it can be larger than the cell. It
		// also makes a previously disposed window displayable again, so one instance can serve
		// edit after edit.
		pack();
		editPanel.requestFocusInWindow();
		setVisible (true);
		return delegate; 
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public boolean isCellEditable(java.util.EventObject anEvent) {
		// Only two or more mouse clicks start editing, so a single click just selects. Any other
		// event, null included, returns false.
		if (anEvent instanceof MouseEvent) {
			int click = ((MouseEvent)anEvent).getClickCount();
			return (click >= 2);
		} else
			return false;
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public void addCellEditorListener(CellEditorListener l) { 
		// Duplicates are kept, so a listener added twice is notified twice, and removeElement
		// drops only the first match.
		listenerVector.addElement(l);
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public void removeCellEditorListener (CellEditorListener l) {
		listenerVector.removeElement(l);
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public boolean shouldSelectCell (java.util.EventObject anEvent) {
		return true;
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public boolean stopCellEditing() {
		fireEditingStopped();
		return true;
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Private
	private void fireEditingCanceled() {
		// Each listener gets its own ChangeEvent whose source is this window, not the delegate.
		// Listeners are told first, while the window still exists, and only then is it hidden and
		// disposed.
		for (int i=0; i<listenerVector.size(); i++) {
			(listenerVector.elementAt(i)).editingCanceled(new ChangeEvent(this));
		}
		setVisible(false);
		dispose();
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Private
	private void fireEditingStopped() {
		// A JTable listening here reads getCellEditorValue during editingStopped, so the panel's
		// value is taken before the window goes away.
		for (int i=0; i<listenerVector.size(); i++) {
			(listenerVector.elementAt(i)).editingStopped(new ChangeEvent(this));
		}
		setVisible(false);
		dispose();
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Private
	private void initGuiComponents() {
        panelContent = new JPanel ();
        panelBottom = new JPanel ();
        panelBottomRight = new JPanel ();
        btnOk = new JButton ();
        btnCancel = new JButton ();

        panelBottom.setLayout(new BorderLayout());

        btnOk.setMnemonic('o');
        btnOk.setText("Ok");
        btnOk.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent evt) {
            	TableCellEditWindow.this.stopCellEditing();
            }
        });
		// By default a button activates on Space through its action listeners; this key listener
		// makes Enter on the focused Ok button stop editing as well.
		btnOk.addKeyListener(new KeyAdapter () {
			public void keyPressed (KeyEvent evt) {
				if (evt.getKeyCode()==evt.VK_ENTER) // user press enter
            		TableCellEditWindow.this.stopCellEditing();
			}
		});	        
        panelBottomRight.add(btnOk);

        btnCancel.setMnemonic('c');
        btnCancel.setText("Cancel");
        btnCancel.addActionListener(new ActionListener () {
            public void actionPerformed(ActionEvent evt) {
            	TableCellEditWindow.this.cancelCellEditing();
            }
        });
    btnCancel.addKeyListener(new KeyAdapter () {
      public void keyPressed (KeyEvent evt) {
        if (evt.getKeyCode()==evt.VK_ENTER) // user press enter
              TableCellEditWindow.this.cancelCellEditing();
      }
    });			        
        panelBottomRight.add(btnCancel);

        panelBottom.add(panelBottomRight, BorderLayout.EAST);

        panelContent.setLayout(new BorderLayout());
        
        // The editor panel fills the centre, the buttons sit at the bottom right, and a black line
        // frames everything.
        panelContent.add(editPanel, BorderLayout.CENTER);
        panelContent.add(panelBottom, BorderLayout.SOUTH);
        panelContent.setBorder(new LineBorder (Color.BLACK)); 

        getContentPane().add(panelContent, BorderLayout.CENTER);

	}
	/////////////////////////////////////////////////////////////////////////// 
	// Private
	private JButton btnCancel;
	private JButton btnOk;
	private JPanel panelContent;
	private JPanel panelBottom;
	private JPanel panelBottomRight;
	private Vector<CellEditorListener> listenerVector;
	private String originalValue;
	private JTable table;
	private int editRow;
	private int editColumn;
	private EditDelegate delegate = new EditDelegate (this); // inner class
	private EditorPanel editPanel;
	private static final long serialVersionUID = 1L;

	/////////////////////////////////////////////////////////////////////////// 
	// EditDelegate - Inner class
	class EditDelegate extends JLabel implements TableCellEditor {
		public EditDelegate (TableCellEditWindow selector) {
			this.selector = selector;
		}
		TableCellEditWindow selector;
		
		public void addCellEditorListener(CellEditorListener l) {
			selector.addCellEditorListener(l);
		}
		
		public void cancelCellEditing() {
			selector.cancelCellEditing();
		}
				
		public Object getCellEditorValue() {
			return selector.getCellEditorValue();
		}
				
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			return this;
		}
				
		public boolean isCellEditable(java.util.EventObject anEvent) {
			return selector.isCellEditable(anEvent);
		}
				
		public void removeCellEditorListener (CellEditorListener l) {
			selector.removeCellEditorListener (l);
		}
				
		public boolean shouldSelectCell (java.util.EventObject anEvent) {
			return selector.shouldSelectCell(anEvent);
		}
				
		public boolean stopCellEditing() {
			return selector.stopCellEditing();
		}
		private static final long serialVersionUID = 1L;
	}
}
