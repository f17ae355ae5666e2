/*
 * Edits multi-line text in an AWT TextArea that fills the panel and can be made read-only. As in
 * the other editor panels, key presses in the area are passed on to every listener given to
 * addKeyListener, so a hosting window can react to Enter.
 */
package edu.norrovo.bsm.jEMS.gui.util.edit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.TextArea;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

/**
 * Panels which allow the user to edit a multi-line string of text.
 */
public class TextAreaEditPanel extends EditorPanel{
	
	public TextAreaEditPanel(boolean editAble, Dimension dim) {
		initComponents();
		textArea = new TextArea();
		add (textArea, BorderLayout.CENTER);
		textArea.setEditable(editAble);
		textArea.addKeyListener((new KeyAdapter() {
			public void keyPressed(KeyEvent evt){
				for (int i=0;i<keyListenerVector.size();i++) {
					(keyListenerVector.elementAt(i)).keyPressed(evt);
				}
			}
		}));	
		
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Private
	private void initComponents() {
		// BorderLayout is set before the constructor adds the text area at CENTER, so the area
		// takes all of the panel's space.
		setLayout(new BorderLayout());
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public Object getValue() {
		return textArea.getText();
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public void setValue(Object text) {
		// Anything other than a String, null included, clears the area instead of failing.
		if (text instanceof String) {
			textArea.setText((String)text);
		} else
			textArea.setText("");
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Public
	public void addKeyListener (KeyListener listener) {
		keyListenerVector.addElement(listener);
	}
	/////////////////////////////////////////////////////////////////////////// 
	// Private
	Vector<KeyListener> keyListenerVector = new Vector<KeyListener>();
	TextArea textArea;
	private static final long serialVersionUID = 7L;


}
