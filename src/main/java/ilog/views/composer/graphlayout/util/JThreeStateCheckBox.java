/*
 * Check box with a third, undefined state for a property whose value differs between the inspected
 * objects. The undefined flag lives in an inner button model on top of the selected bit, so
 * undefined is stored as selected. The inner icon reads the flag through the outer box and draws a
 * cross over the check. Callers set the state from counts with setSelected(someSelected,
 * allSelected), and a user click from undefined leaves the box selected and defined.
 */
package ilog.views.composer.graphlayout.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import javax.swing.ButtonGroup;
import javax.swing.DefaultButtonModel;
import javax.swing.JCheckBox;
import javax.swing.plaf.metal.MetalCheckBoxIcon;

/** A check box which is in undefined state when all the objects in consideration
  * do not have the same value for the property represented by this check box.
  * <p/>In preference the interpretation of the colors can be adjusted via the fields
  * _color and _color2. */
public final class JThreeStateCheckBox extends JCheckBox
{
	private static final long serialVersionUID = 7L;

public JThreeStateCheckBox(String text)
  {
    this(text, true);
  }

  public JThreeStateCheckBox(String text, boolean selected)
  {
    super(text, null, selected);
    // use the three-state icon and model
    setIcon(new JThreeStateCheckBoxIcon());
    setModel(new JThreeStateCheckBoxModel());
    // The model was replaced after the super constructor stored the initial selection, so the
    // selection must be applied again to the new model.
    setSelected(selected);
  }

  public void setUndefinedState()
  {
    JThreeStateCheckBoxModel model = (JThreeStateCheckBoxModel)this.getModel();
    model.setUndefinedState();
  }

  public boolean isUndefinedState()
  {
    JThreeStateCheckBoxModel model = (JThreeStateCheckBoxModel)this.getModel();
    return model.isUndefinedState();
  }

  public void setSelected(boolean someSelected, boolean allSelected)
  {
    JThreeStateCheckBoxModel model = (JThreeStateCheckBoxModel)this.getModel();
    boolean oldUndefinedState = model.isUndefinedState();
    model.setFireItemEvents(false);
    // Example: two of three objects have the property, so someSelected is true and allSelected is
    // false, which gives undefined; equal flags give a defined state. Item events are held back
    // while the box is filled from data, and a repaint follows when the undefined flag changed,
    // since the cross depends on it.
    if (allSelected != someSelected)
      model.setUndefinedState();
    else
      model.setSelectedIgnoreUndefined(allSelected);
    model.setFireItemEvents(true);
    if (isVisible() && oldUndefinedState != model.isUndefinedState())
      repaint();
  }

  public void setItemEventsEnabled(boolean flag)
  {
    JThreeStateCheckBoxModel model = (JThreeStateCheckBoxModel)this.getModel();
    model.setFireItemEvents(flag);
  }

  class JThreeStateCheckBoxModel extends DefaultButtonModel
  {
	private static final long serialVersionUID = 7L;
private boolean _fireItemEvents = true;
    private boolean _undefined;

    public JThreeStateCheckBoxModel()
    {
    }

    public void setFireItemEvents(boolean flag)
    {
      _fireItemEvents = flag;
    }

    public void setUndefinedState()
    {
      // Toggling off and then on with item events held back leaves the box selected. Change events
      // still go out, even if the box was already selected.
      _undefined = true;
      setFireItemEvents(false);
      setSelectedInternal(false);
      setSelectedInternal(true);
      setFireItemEvents(true);
    }

    public boolean isUndefinedState()
    {
      return _undefined;
    }

    public boolean isSelected()
    {
      return (stateMask & SELECTED) != 0;
    }

    public void setSelected(boolean b)
    {
      // The argument b is ignored when undefined: the first call clears the bit silently and the
      // second sets it with a SELECTED item event, so a click from undefined ends selected.
      // _undefined is cleared only after that event, so listeners still see the undefined state
      // during it.
      if (_undefined) {
	setFireItemEvents(false);
	setSelectedInternal(false);
	setFireItemEvents(true);
	setSelectedInternal(true);
	_undefined = false;
      }
      else
	setSelectedInternal(b);
    }

    public void setSelectedIgnoreUndefined(boolean b)
    {
      _undefined = false;
      setSelectedInternal(b);
    }

    public void setSelectedInternal(boolean b)
    {
      // A button group may overrule the request, and no events fire when the selected bit stays
      // the same.
      ButtonGroup group = getGroup();
      if (group != null) {
	group.setSelected(this, b);
	b = group.isSelected(this);
      }
      if (isSelected() == b) {
	return;
      }
      if (b) {
	stateMask |= SELECTED;
      }
      else {
	stateMask &= ~SELECTED;
      }
      fireStateChanged();
      if (_fireItemEvents)
	fireItemStateChanged(
          new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
                        isSelected() ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
    }

    public void setPressed(boolean b)
    {
      if ((isPressed() == b) || !isEnabled()) {
	return;
      }
      if (!b && isArmed()) {
	// A release while armed toggles the selection, and from undefined the model's setSelected
	// turns this into selected.
	setSelected(!isSelected());
      }
      if (b) {
	stateMask |= PRESSED;
      }
      else {
	stateMask &= ~PRESSED;
      }
      fireStateChanged();
      // check if button got deactivated but still armed
      // shouldn't happen... just in case.
      if (!isPressed() && isArmed()) {
	fireActionPerformed(
          new java.awt.event.ActionEvent(this,
                                         java.awt.event.ActionEvent.ACTION_PERFORMED,
                                         getActionCommand()));
      }
    }
  }

  class JThreeStateCheckBoxIcon extends MetalCheckBoxIcon
  {
	private static final long serialVersionUID = 7L;

public void paintIcon(Component c, Graphics g, int x, int y)
    {
      super.paintIcon(c, g, x, y);
    }

    protected void drawCheck(Component c, Graphics g, int x, int y)
    {
      int size = getControlSize();
      // The inner icon reads the state of the box that created it.
      if (isUndefinedState())
	g.setColor(_color);
      super.drawCheck(c, g, x, y);
      if (isUndefinedState()) {
	g.setColor(_color2);
	// draw a x
	g.drawLine(x + 4,      y + 5, x + 4,        y + size  - 7);
	g.drawLine(x + size-4, y + 4, x + 5, y + size - 5);
      }
    }

    public int getIconWidth()
    {
      return super.getIconWidth();      
    }

    public int getIconHeight()
    {
      return super.getIconHeight();
    }
  }

  /**
   * Colour of the check in undefined state; _color2 is the colour of the cross drawn over it.
   */
  private Color _color = new Color(140,140,140);
  private Color _color2 = new Color(250,250,250);

}
