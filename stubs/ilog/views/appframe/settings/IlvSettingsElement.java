// Stand-in of the graphics library class ilog.views.appframe.settings.IlvSettingsElement, written from the project's callers.
package ilog.views.appframe.settings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An element of the application settings: a name, attributes, a text and child elements. */
public class IlvSettingsElement {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private final List<IlvSettingsElement> children = new ArrayList<>();
    private String text;

    public IlvSettingsElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String[] getAttributeNames() {
        return attributes.keySet().toArray(new String[0]);
    }

    public String getString(String attribute) {
        return attributes.get(attribute);
    }

    /** Sets an attribute; null removes it. */
    public void setString(String attribute, String value) {
        if (value == null) {
            attributes.remove(attribute);
        } else {
            attributes.put(attribute, value);
        }
    }

    public boolean getBoolean(String attribute) {
        return getBoolean(attribute, false);
    }

    public boolean getBoolean(String attribute, boolean defaultValue) {
        String value = getString(attribute);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void setBoolean(String attribute, boolean value) {
        setString(attribute, String.valueOf(value));
    }

    public int getInt(String attribute, int defaultValue) {
        String value = getString(attribute);
        try {
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setInt(String attribute, int value) {
        setString(attribute, String.valueOf(value));
    }

    /**
     * Returns a colour written as a number (decimal, or hexadecimal after # or 0x): RGB, or ARGB
     * when it has an alpha byte.
     */
    public Color getColor(String attribute, Color defaultValue) {
        String value = getString(attribute);
        try {
            if (value == null) {
                return defaultValue;
            }
            long rgb = Long.decode(value.trim());
            return (rgb & 0xff000000L) == 0 ? new Color((int) rgb) : new Color((int) rgb, true);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setColor(String attribute, Color color) {
        setString(attribute, color == null ? null : String.format("#%08x", color.getRGB()));
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public IlvSettingsElement[] getChildren() {
        return children.toArray(new IlvSettingsElement[0]);
    }

    /** Returns the children with the given name. */
    public IlvSettingsElement[] getChildren(String childName) {
        List<IlvSettingsElement> result = new ArrayList<>();
        for (IlvSettingsElement child : children) {
            if (child.name.equals(childName)) {
                result.add(child);
            }
        }
        return result.toArray(new IlvSettingsElement[0]);
    }

    /**
     * Returns the first child with the given name whose attribute has the given value (any
     * child of that name when the attribute is null), or null.
     */
    public IlvSettingsElement getChild(String childName, String attribute, String value) {
        for (IlvSettingsElement child : getChildren(childName)) {
            if (attribute == null || value != null && value.equals(child.getString(attribute))) {
                return child;
            }
        }
        return null;
    }

    public void add(IlvSettingsElement child) {
        children.add(child);
    }

    public void remove(IlvSettingsElement child) {
        children.remove(child);
    }

    /** Returns the first child with the given name, made if there is none. */
    public IlvSettingsElement ensureChildElement(String childName) {
        IlvSettingsElement child = getChild(childName, null, null);
        if (child == null) {
            child = new IlvSettingsElement(childName);
            add(child);
        }
        return child;
    }

    /** Returns the child with the given name and attribute value, made if there is none. */
    public IlvSettingsElement ensureChildElement(String childName, String attribute, String value) {
        IlvSettingsElement child = getChild(childName, attribute, value);
        if (child == null) {
            child = new IlvSettingsElement(childName);
            child.setString(attribute, value);
            add(child);
        }
        return child;
    }
}
