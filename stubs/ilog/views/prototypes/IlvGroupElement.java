/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvGroupElement, written from
 * the project's callers (ilog/views/composer, GraphicsViewerFrame, ButtonControlUI). A named
 * element of a group that holds named values. Other elements can subscribe to a value: when it
 * is set, the subscriber's value of the subscribed name is set to it too.
 */
package ilog.views.prototypes;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IlvGroupElement implements Cloneable, Serializable {
    private String name;
    IlvGroup parent;
    Map<String, Object> values = new LinkedHashMap<>();
    private List<String[]> subscriptions = new ArrayList<>();
    private List<IlvGroupElement> subscribers = new ArrayList<>();

    protected IlvGroupElement(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IlvGroup getParent() {
        return parent;
    }

    /** The names of this element from ancestor (excluded) down, joined by dots. */
    public String getRelativePath(IlvGroup ancestor) throws IlvGroupException {
        if (parent == null) {
            throw new IlvGroupException(name + " is not in " + ancestor.getName());
        }
        return parent == ancestor ? name : parent.getRelativePath(ancestor) + "." + name;
    }

    /** The value called name; an element without such a value throws. */
    public Object get(String name) throws IlvValueException {
        if (!values.containsKey(name)) {
            throw new IlvValueException(getName() + " has no value " + name);
        }
        return values.get(name);
    }

    /** The value called name as a string (null for a null value). */
    public String getString(String name) throws IlvValueException {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    /** Sets the value called name and passes it on to the subscribers of that value. */
    public void set(String name, Object value) throws IlvValueException {
        values.put(name, value);
        for (int i = 0; i < subscribers.size(); i++) {
            String[] s = subscriptions.get(i);
            if (s[0].equals(name)) {
                subscribers.get(i).set(s[1], value);
            }
        }
    }

    /** The names of the values; with all unset, the private ones are left out. */
    public String[] getValueNames(boolean all) throws IlvValueException {
        // The all flag is ignored in this stub, so every name is returned, private ones included;
        // the library leaves the private values out when all is false.
        return values.keySet().toArray(new String[0]);
    }

    /** Whether the value is computed by the element rather than set from outside. */
    public boolean isOutput(String name) {
        return false;
    }

    /** Makes this element follow the value sourceValue of source in its value value. */
    public void subscribe(IlvGroupElement source, String sourceValue, String value) {
        source.subscribers.add(this);
        source.subscriptions.add(new String[] {sourceValue, value});
    }

    /** Removes the subscriptions of subscriber (to the given value names, null for any). */
    public void unsubscribe(IlvGroupElement subscriber, String sourceValue, String value) {
        for (int i = subscribers.size() - 1; i >= 0; i--) {
            String[] s = subscriptions.get(i);
            if (subscribers.get(i) == subscriber && (sourceValue == null || sourceValue.equals(s[0]))
                    && (value == null || value.equals(s[1]))) {
                subscribers.remove(i);
                subscriptions.remove(i);
            }
        }
    }

    /** The elements that subscribe to values of this one. */
    public IlvGroupElement[] getSubscribers() {
        Set<IlvGroupElement> distinct = new LinkedHashSet<>(subscribers);
        return distinct.toArray(new IlvGroupElement[0]);
    }

    /**
     * The subscriptions of subscriber as a flat list of pairs: name of the value here, name of
     * its value, and so on.
     */
    public String[] getSubscriptionValues(IlvGroupElement subscriber) {
        List<String> pairs = new ArrayList<>();
        for (int i = 0; i < subscribers.size(); i++) {
            if (subscribers.get(i) == subscriber) {
                pairs.add(subscriptions.get(i)[0]);
                pairs.add(subscriptions.get(i)[1]);
            }
        }
        return pairs.toArray(new String[0]);
    }

    /** Visits this element; groups visit their elements between pre and post order. */
    public boolean traverse(IlvGroupTraverser traverser) {
        return traverser.preOrder(this) && traverser.postOrder(this);
    }

    /** The box of the graphics of this element, through t. */
    public IlvRect boundingBox(IlvTransformer t) {
        return new IlvRect();
    }

    /** Translates the graphics of this element. */
    public void move(float dx, float dy) {
    }

    /** A copy without parent and subscriptions. */
    public IlvGroupElement copy() throws IlvValueException {
        try {
            IlvGroupElement c = (IlvGroupElement) super.clone();
            c.parent = null;
            c.values = new LinkedHashMap<>(values);
            c.subscriptions = new ArrayList<>();
            c.subscribers = new ArrayList<>();
            return c;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
