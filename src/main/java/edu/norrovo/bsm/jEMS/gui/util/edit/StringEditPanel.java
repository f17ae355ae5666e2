/*
 * Edits one line of text in a 16-column field beside a caption label, and getValue and setValue
 * read and write the field's text directly. Key presses in the field are passed on, in
 * registration order, to every listener given to addKeyListener. This is how a hosting
 * TableCellEditWindow learns that Enter was pressed.
 */
package edu.norrovo.bsm.jEMS.gui.util.edit;

import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class StringEditPanel extends EditorPanel {

	public StringEditPanel (String label) {
		initComponents();
		this.labelText.setText(label);
		requestFocusInWindow();
		textField.requestFocusInWindow();
		// Only keyPressed is passed on, so typed and released events reach no registered listener.
		// The vector is read as each key arrives, so listeners added after construction are still
		// called.
		textField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				for (int i=0;i<keyListenerVector.size();i++) {
					(keyListenerVector.elementAt(i)).keyPressed(evt);
				}
			}
		});
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public Object getValue () {
		return textField.getText();
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public void setValue (Object value) {
		// A value that is not a String throws ClassCastException at this cast.
		textField.setText((String)value);
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public void addKeyListener (KeyListener listener) {
		// Listeners go into the vector rather than onto the panel, because key events go to the
		// focused text field, not to its parent.
		keyListenerVector.addElement(listener);
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Private
	private void initComponents() {//GEN-BEGIN:initComponents
        labelText = new JLabel();
        textField = new JTextField();

        setLayout(new FlowLayout(FlowLayout.LEFT));

        labelText.setFont(new java.awt.Font("Dialog", 0, 12));
        labelText.setForeground(new java.awt.Color(102, 102, 153));
        add(labelText);

        textField.setColumns(16);
        add(textField);

	}//GEN-END:initComponents
	/////////////////////////////////////////////////////////////////////////// 
	// Private
	Vector<KeyListener> keyListenerVector = new Vector<KeyListener>();
	private JLabel labelText;
	private JTextField textField;
	private static final long serialVersionUID = 7L;

}
