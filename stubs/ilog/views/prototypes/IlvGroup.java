/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvGroup, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame). A named group of elements
 * (graphics and sub-groups) with behaviors and named values; values can be marked private.
 */
package ilog.views.prototypes;

import ilog.views.GraphicBoxes;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class IlvGroup extends IlvGroupElement {
    /** The value shown for a property that differs between several selected groups. */
    public static final Object indeterminate = new Object();

    private static PrintWriter messageWriter;

    private List<IlvGroupElement> elements = new ArrayList<>();
    private List<IlvBehavior> behaviors = new ArrayList<>();
    private Set<String> privateValues = new HashSet<>();
    transient IlvGroupBag groupBag;
    private transient IlvGroupFrame frame;

    public IlvGroup(String name) {
        super(name);
    }

    /** Where the groups write their messages (value errors of behaviors). */
    public static void setMessageWriter(PrintWriter writer) {
        messageWriter = writer;
    }

    static void message(String text) {
        if (messageWriter != null) {
            messageWriter.println(text);
            messageWriter.flush();
        }
    }

    public IlvGroupBag getGroupBag() {
        return groupBag != null || getParent() == null ? groupBag : getParent().getGroupBag();
    }

    /** The outermost group that holds this one. */
    public IlvGroup getTopGroup() {
        IlvGroup g = this;
        while (g.getParent() != null) {
            g = g.getParent();
        }
        return g;
    }

    /* ---- elements ---- */

    public void addElement(IlvGroupElement element) {
        elements.add(element);
        element.parent = this;
        if (element instanceof IlvGraphicElement && getGroupBag() != null) {
            getGroupBag().addGraphic((IlvGraphicElement) element);
        }
    }

    public void removeElement(IlvGroupElement element) {
        if (elements.remove(element)) {
            element.parent = null;
            if (element instanceof IlvGraphicElement && getGroupBag() != null) {
                getGroupBag().removeGraphic((IlvGraphicElement) element);
            }
        }
    }

    public Enumeration<IlvGroupElement> getElements() {
        return Collections.enumeration(new ArrayList<>(elements));
    }

    /** The element at the dotted path of names below this group. */
    public IlvGroupElement findElement(String path) throws IlvGroupException {
        int dot = path.indexOf('.');
        String first = dot < 0 ? path : path.substring(0, dot);
        for (IlvGroupElement e : elements) {
            if (first.equals(e.getName())) {
                if (dot < 0) {
                    return e;
                }
                if (e instanceof IlvGroup) {
                    return ((IlvGroup) e).findElement(path.substring(dot + 1));
                }
            }
        }
        throw new IlvGroupException("No element " + path + " in " + getName());
    }

    /** The graphic elements of this group and its sub-groups. */
    List<IlvGraphicElement> graphicElements() {
        List<IlvGraphicElement> result = new ArrayList<>();
        traverse(new IlvGroupTraverser() {
            @Override
            public boolean preOrder(IlvGroupElement element) {
                if (element instanceof IlvGraphicElement) {
                    result.add((IlvGraphicElement) element);
                }
                return true;
            }

            @Override
            public boolean postOrder(IlvGroupElement element) {
                return true;
            }
        });
        return result;
    }

    /** Removes all elements, behaviors and values. */
    public void clear() {
        for (IlvGroupElement e : new ArrayList<>(elements)) {
            removeElement(e);
        }
        behaviors.clear();
        values.clear();
        privateValues.clear();
    }

    @Override
    public boolean traverse(IlvGroupTraverser traverser) {
        if (!traverser.preOrder(this)) {
            return false;
        }
        for (IlvGroupElement e : new ArrayList<>(elements)) {
            if (!e.traverse(traverser)) {
                return false;
            }
        }
        return traverser.postOrder(this);
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return boundingBox(t, false);
    }

    /** The union of the boxes of the elements, through t; with hidden, hidden ones count too. */
    public IlvRect boundingBox(IlvTransformer t, boolean hidden) {
        IlvRect box = null;
        for (IlvGroupElement e : elements) {
            box = GraphicBoxes.union(box, e.boundingBox(t));
        }
        return box == null ? new IlvRect() : box;
    }

    @Override
    public void move(float dx, float dy) {
        for (IlvGroupElement e : elements) {
            e.move(dx, dy);
        }
    }

    public IlvGroupFrame getGroupFrame() {
        if (frame == null) {
            frame = new IlvGroupFrame(this);
        }
        return frame;
    }

    /** A deep copy of this group. */
    @Override
    public IlvGroup copy() throws IlvValueException {
        IlvGroup c = (IlvGroup) super.copy();
        c.groupBag = null;
        c.frame = null;
        c.elements = new ArrayList<>();
        c.behaviors = new ArrayList<>();
        c.privateValues = new HashSet<>(privateValues);
        for (IlvGroupElement e : elements) {
            c.addElement(e.copy());
        }
        for (IlvBehavior b : behaviors) {
            c.addBehavior((IlvBehavior) b.copy());
        }
        return c;
    }

    /** Makes this group a copy of source (name kept). */
    public void copy(IlvGroup source) throws IlvValueException {
        clear();
        IlvGroup c = source.copy();
        for (IlvGroupElement e : new ArrayList<>(c.elements)) {
            c.removeElement(e);
            addElement(e);
        }
        for (IlvBehavior b : c.behaviors) {
            addBehavior(b);
        }
        values = new LinkedHashMap<>(c.values);
        privateValues = new HashSet<>(c.privateValues);
    }

    /* ---- behaviors ---- */

    public void addBehavior(IlvBehavior behavior) {
        behaviors.add(behavior);
        behavior.parent = this;
        behavior.attach(this);
    }

    public void removeBehavior(IlvBehavior behavior) {
        if (behaviors.remove(behavior)) {
            behavior.parent = null;
        }
    }

    /** Exchanges the places of two behaviors (their order of evaluation). */
    public void swapBehaviors(IlvBehavior a, IlvBehavior b) {
        int i = behaviors.indexOf(a);
        int j = behaviors.indexOf(b);
        if (i >= 0 && j >= 0) {
            Collections.swap(behaviors, i, j);
        }
    }

    public Enumeration<IlvBehavior> getBehaviors() {
        return Collections.enumeration(new ArrayList<>(behaviors));
    }

    /* ---- values ---- */

    @Override
    public Object get(String name) throws IlvValueException {
        for (IlvBehavior b : behaviors) {
            if (b.defines(name)) {
                return b.get(this, name);
            }
        }
        return super.get(name);
    }

    @Override
    public void set(String name, Object value) throws IlvValueException {
        super.set(name, value);
        for (IlvBehavior b : behaviors) {
            b.valueSet(this, name, value);
        }
    }

    public void set(String[] names, Object[] newValues) throws IlvValueException {
        for (int i = 0; i < names.length; i++) {
            set(names[i], newValues[i]);
        }
    }

    /** The names of the values set here and of those the behaviors define. */
    @Override
    public String[] getValueNames(boolean all) throws IlvValueException {
        Set<String> names = new java.util.LinkedHashSet<>(values.keySet());
        for (IlvBehavior b : behaviors) {
            names.addAll(java.util.Arrays.asList(b.getValueNames(this)));
        }
        if (!all) {
            names.removeAll(privateValues);
        }
        return names.toArray(new String[0]);
    }

    /** Whether a behavior defines the value (with output, only a behavior that computes it). */
    public boolean isABehaviorValue(String name, boolean output) {
        for (IlvBehavior b : behaviors) {
            if (b.defines(name) && (!output || b.isOutput())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOutput(String name) {
        return isABehaviorValue(name, true);
    }

    public boolean isPrivate(String name) {
        return privateValues.contains(name);
    }

    public void setPrivate(String name, boolean isPrivate) {
        if (isPrivate) {
            privateValues.add(name);
        } else {
            privateValues.remove(name);
        }
    }

    /** Gives the value oldName (and its private mark) the name newName. */
    public void renameValue(String oldName, String newName) {
        if (values.containsKey(oldName)) {
            values.put(newName, values.remove(oldName));
        }
        if (privateValues.remove(oldName)) {
            privateValues.add(newName);
        }
    }
}
