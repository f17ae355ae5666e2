/*
 * Edits a manager frame through a property sheet while keeping the caller's frame apart from those
 * edits. setValue stores a copy of the incoming frame, syncs the "null frame" check box and points
 * the sheet at that copy; the sheet then edits the copy, and getValue hands out a further copy on
 * each call. Toggling the check box routes back through setValue, so listeners are notified the
 * same way whether the value comes from outside or from the box.
 */
package ilog.views.composer.beaninfo;

import ilog.views.IlvDefaultManagerFrame;
import ilog.views.IlvManagerFrame;
import ilog.views.composer.Composer;
import ilog.views.composer.util.IlvPropertySheetPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * PropertyEditor for a manager frame property that edits a clone of the
 * target frame which will be returned by the <code>getValue</code> method.
 * The target property of the frame property sheet is specified through the
 * <code>setValue</code> method.
 */
public class IlvManagerFrameEditor extends JPanel
    implements PropertyEditor
{
    /**
     * Creates a new IlvManagerFrameEditor.
     */
    public IlvManagerFrameEditor() {
        setLayout(new BorderLayout());
        sheet = new IlvPropertySheetPanel(Composer.CONTEXT);
        setPreferredSize(new Dimension(300,300));
        add(nullFrame = new JCheckBox("null frame"),
            BorderLayout.NORTH);
        // Checking the box discards the current frame; unchecking it starts from a new default
        // frame rather than restoring the previous one.
        nullFrame.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e)
                    {
                        if (nullFrame.isSelected()) {
                            setValue(null);
                        } else {
                            setValue(new IlvDefaultManagerFrame());
                        }
                    }
                }
        );
        add(sheet,BorderLayout.CENTER);
    }
    /**
     * Sets a copy of the given frame as the edited value and shows it
     * in the property sheet.
     */
    public void setValue(Object value) {
        Object oldValue = this.value;
        if (value != null) {
            // Copying here means edits made through the sheet land on this editor's copy rather
            // than on the object passed in.
            this.value = ((IlvManagerFrame)value).copy();
        } else {
            this.value = null;
        }
        // Listeners are notified before the check box and sheet are updated; setSelected does not
        // fire an action event, so updating the box does not re-enter the listener above.
        firePropertyChange(oldValue,this.value);
        if (this.value == null) {
            nullFrame.setSelected(true);
        } else {
            nullFrame.setSelected(false);
        }
        sheet.setTarget(this.value);
    }

    public Object getValue() {
        if (value == null) {
            return null;
        } else {
            // A new copy per call keeps later sheet edits from changing a frame already handed to
            // a caller.
            return value.copy();
        }
    }
    
    public boolean isPaintable() {
        return false;
    }
    
    public void paintValue(Graphics g, Rectangle box) {
    }
    
    public String getJavaInitializationString() {
        return "";
    }
    
    public String getAsText() {
        // The text form is only descriptive, "null" or the frame's class name, and cannot be read
        // back by setAsText.
        if (value == null) 
            return "null";
        return value.getClass().getName();
    }
    
    public void setAsText(String text) 
        throws IllegalArgumentException {
        // Text entry is not supported; any text is rejected, with the text itself as the message.
        throw new IllegalArgumentException(text);
    }
    
    public String[] getTags() {
        return null;
    }
    
    public Component getCustomEditor() {
        return this;
    }
    
    public boolean supportsCustomEditor() {
	return true;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
	support.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
	support.removePropertyChangeListener(listener);
    }

    private void firePropertyChange(Object old, Object nw)
    {
	support.firePropertyChange(null, old, nw);
    }

    protected PropertyChangeSupport support = new PropertyChangeSupport(this);
    /**
     * The working copy the sheet edits; null while the check box is selected.
     */
    private IlvManagerFrame value;
    private IlvPropertySheetPanel sheet;
    private JCheckBox nullFrame;
    private static final long serialVersionUID = 7L;
}
