/*
 * Draws the entries of the group tree and of lists as a label with an icon. The label, tooltip and
 * icon depend on the kind of value: group elements, group properties, encoded strings and, in
 * lists only, behaviors with their names. Icons are looked up by name in a static cache that also
 * remembers misses, falling back to the simple names of the value's class and superclasses. paint
 * fills the background itself and leaves the icon area unfilled when there is both an icon and
 * text.
 */
package ilog.views.composer.prototypes;

import ilog.views.composer.Composer;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvSingleBehavior;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class GroupTreeRenderer
    extends JLabel
    implements TreeCellRenderer, ListCellRenderer<Object>
{
    private static final long serialVersionUID = 7L;
    boolean _selected;
    /**
     * Shared by all renderers. A name with no loadable image maps to _errorIcon, so its files are
     * looked up only once.
     */
    static Hashtable<String, ImageIcon> _nameToIcon =
        new Hashtable<String, ImageIcon>();
    static ImageIcon _errorIcon = new ImageIcon();
    /**
     * Filled once from the look and feel's tree selection color, or yellow if that color is
     * missing.
     */
    static Color _selectedBackgroundColor = null;

    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        // Tree values must be DefaultMutableTreeNode; the user object is drawn without behavior
        // names.
        return getComponent(((DefaultMutableTreeNode) value).getUserObject(), false, selected, expanded, leaf, row, hasFocus);
    }

    public Component getListCellRendererComponent(JList<? extends Object> list,
											                                          Object value,
											                                          int index,
											                                          boolean isSelected,
											                                          boolean cellHasFocus) {
        // List entries count as expanded leaves, with the index as the row, and behaviors show
        // their names.
        return getComponent(value, true, isSelected, true, true, index, cellHasFocus);
    }

    private Component getComponent(Object value,
                                   boolean showBehaviorName,
                                   boolean selected,
                                   boolean expanded,
                                   boolean leaf,
                                   int row,
                                   boolean hasFocus) {
        String label = null;
        String tooltip = null;
        ImageIcon icon = null;
        if (value instanceof IlvGroupElement) {
            label = ((IlvGroupElement)value).getName();
            if (value instanceof IlvGraphicElement)
                icon = getIcon(((IlvGraphicElement)value).getGraphic());
        } else if (value instanceof GroupProperty) {
            label = ((GroupProperty)value).getName();
            String type = ((GroupProperty)value).getPropertyType();
            if (type != null)
                label += I18N.Get("GroupTreeRenderer_p_122__(") + type + I18N.Get("GroupTreeRenderer_p_123_)");
            // The icon name is the property's type string followed by a localized suffix.
            icon = getIcon(((GroupProperty)value).getType() + I18N.Get("GroupTreeRenderer_341_Value"));
        } else if (value instanceof String) {
            // A string may be "icon", "icon:tooltip" or "icon:tooltip:label". Example: "A:B:C"
            // gives icon A, tooltip B and label C, while "A:B" gives label A and tooltip B.
            label = (String)value;
            tooltip = label;
            String iconName = label;
            int i = label.indexOf(':');
            if (i >= 0) {
                tooltip = label.substring(i + 1);
                iconName = label.substring(0, i);
                label = iconName;
                i = tooltip.indexOf(':');
                if (i >= 0) {
                    label = tooltip.substring(i + 1);
                    tooltip = tooltip.substring(0, i);
                }
            }
            icon = getIcon(iconName);
        } else if (value instanceof IlvSingleBehavior &&
                   showBehaviorName) {
            label = ((IlvSingleBehavior)value).getName() + I18N.Get("GroupTreeRenderer_p_124____") + value.toString();
        }
        // Fallbacks: toString for the label, the label for the tooltip, and an icon from the
        // value's class hierarchy.
        if (label == null)
            label = value.toString();
        if (tooltip == null)
            tooltip = label;
        if (icon == null)
            icon = getIcon(value);

        setText(label);
        setToolTipText(tooltip);
        setIcon(icon);
        _selected = selected;

        if (_selectedBackgroundColor == null) {
            _selectedBackgroundColor =
                UIManager.getColor("Tree.selectionBackground");
            if (_selectedBackgroundColor == null)
                _selectedBackgroundColor = Color.yellow;
        }
        // The text is black whether or not the cell is selected; selection shows only through the
        // background painted in paint.
        setForeground(Color.black);
        return this;
    }

    /**
     * Tries the simple name of each class from the runtime class up to Object, excluding Object;
     * interfaces are not tried and the first hit wins.
     */
    private ImageIcon getIcon(Object value) {
        for (Class<?> clss = value.getClass();
             clss != Object.class;
             clss = clss.getSuperclass()) {
            String className = clss.getName();
            String lastName =
                className.substring(className.lastIndexOf('.') + 1);
            ImageIcon icon = getIcon(lastName);
            if (icon != null)
                return icon;
        }
        return null;
    }

    /**
     * Converts the cached sentinel back to null, so callers see a miss as null.
     */
    private ImageIcon getIcon(String iconName) {
        ImageIcon icon = _nameToIcon.get(iconName);
        if (icon == null) {
            icon = findIcon(iconName);
            if (icon == null)
                icon = _errorIcon;
            _nameToIcon.put(iconName, icon);
        }
        if (icon == _errorIcon)
            return null;
        return icon;
    }

    /**
     * Drops a leading "Ilv" and maps "Icon" to a fixed name, then tries images/prototypes/ before
     * images/. Example: "IlvRectangle" tries images/prototypes/Rectangle.gif first. An icon counts
     * only when its load status is COMPLETE.
     */
    private ImageIcon findIcon(String iconName) {
        if (iconName.startsWith("Ilv"))
            iconName = iconName.substring(3);
        if (iconName.equals("Icon"))
            iconName = "Ilogic";
        ImageIcon icon;
        try {
            icon =
                Composer.CONTEXT.getImageIcon("images/prototypes/" + iconName +
                                    ".gif");
        } catch (Exception ex) {
            icon = null;
        }
        if (icon != null) {
            if (icon.getImageLoadStatus() == MediaTracker.COMPLETE)
                return icon;
        }

        try {
            icon = Composer.CONTEXT.getImageIcon("images/" + iconName + ".gif");
        } catch (Exception ex) {
            icon =null;
        }
        if (icon != null) {
            if (icon.getImageLoadStatus() == MediaTracker.COMPLETE)
                return icon;
        }
        return null;
    }

    /**
     * Fills the background with the selection color when selected, or else with the parent's
     * background (the label's own when there is no parent). With both an icon and text, the fill
     * starts after the icon width plus the gap, so only the text area is highlighted.
     */
    public void paint(Graphics g) {
        Icon currentI = getIcon();
        Color bColor;
        if (_selected)
            bColor = _selectedBackgroundColor;
        else if (getParent() != null)
            bColor = getParent().getBackground();
        else bColor = getBackground();

        g.setColor(bColor);
        if (currentI != null && getText() != null) {
            int offset = (currentI.getIconWidth() + getIconTextGap());
            g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
        }
        else {
            g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
        // The label draws its icon and text after the fill, so they appear on top of it.
        super.paint(g);
    }
}
