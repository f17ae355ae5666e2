/*
 * Renders each prototype in a list as a 32-pixel icon followed by its library and prototype names.
 * Icons come from a bean generator and are cached per prototype until removeIcon drops one entry,
 * or every entry when given null. The selection flag stored during rendering is read back by
 * paint, which fills the background itself.
 */
package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.beans.IlvPrototypeBeanGenerator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

// +----------------------------------------------------------------------------
// | ProtoIconRenderer 
// +----------------------------------------------------------------------------

class ProtoIconRenderer 
  extends JLabel
  implements ListCellRenderer<IlvPrototype>
{

  private static final long serialVersionUID = 7L;

  IlvPrototypeBeanGenerator  _generator;
  /**
   * One label is reused for every cell, so this is set by each getListCellRendererComponent call
   * and read by the paint that follows.
   */
  boolean              _selected;
  Hashtable<IlvPrototype, Image> _icons = new Hashtable<IlvPrototype, Image>();

  ProtoIconRenderer(IlvPrototypeBeanGenerator generator) {
    _generator = generator;
  }

  /**
   * Looked up once from the look and feel, falling back to yellow, and then shared by every
   * renderer.
   */
  static Color _selectedBackgroundColor = null;

  void removeIcon(IlvPrototype proto) {
    if (proto != null) {
      _icons.remove(proto);
    } else {
      _icons.clear();
    }
  }

  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    // Makes each list row 4 pixels taller than the label alone needs.
    size.height += 4;
    return size;
  }

  public Component getListCellRendererComponent(JList<? extends IlvPrototype> list, 
                                                IlvPrototype value, 
                                                int index, 
                                                boolean isSelected, 
                                                boolean cellHasFocus)
  {
    IlvPrototype proto = value;
    Image     icon  = _icons.get(proto);

    if (icon == null) {
      int hints = _generator.getIconHints();
      int margin = _generator.getIconMargin();
      int thickness = _generator.getIconShadowThickness();
      // Temporarily use the renderer's icon settings, then restore the generator's own
      _generator.setIconHints(4);
      _generator.setIconMargin(2);
      _generator.setIconShadowThickness(2);
      icon = _generator.getIcon(proto, 32, SystemColor.controlHighlight);
      _generator.setIconHints(hints);
      _generator.setIconMargin(margin);
      _generator.setIconShadowThickness(thickness);
      // A null icon is not cached, so generation is tried again each time that prototype is
      // rendered.
      if (icon != null) {
        _icons.put(proto, icon);
      }
    }

    setText(proto.getLibrary().getName() + "." + proto.getName());
    if (icon != null) {
      setIcon(new ImageIcon(icon));
    }

    _selected = isSelected;
    if (_selectedBackgroundColor == null) {
      _selectedBackgroundColor = UIManager.getColor("List.selectionBackground");
      if (_selectedBackgroundColor == null) {
        _selectedBackgroundColor = Color.yellow;
      }
    }
    setForeground(Color.black);
    return this;
  }

  public void paint(Graphics g) {
    Icon  currentI = getIcon();
    Color bColor;

    if (_selected) {
      bColor = _selectedBackgroundColor;
    }
    else if (getParent()!=null) {
      bColor = getParent().getBackground();
    }
    else {
      bColor = getBackground();
    }
    g.setColor(bColor);
    if ((currentI != null) && (getText() != null)) {
      // With a 32-pixel icon and a 4-pixel gap the offset is 36, so the fill starts at x=36 and
      // covers only the text area, leaving the icon area unfilled.
      int offset = currentI.getIconWidth() + getIconTextGap();
      g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
    } else {
      g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
    }
    // Draws the icon and text on top of the background just filled.
    super.paint(g);
  }
}
