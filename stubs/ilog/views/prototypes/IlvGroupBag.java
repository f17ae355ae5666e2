/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvGroupBag, written from the
 * project's callers (GraphicsViewerFrame, ilog/views/composer). The groups (prototype instances and others) whose graphics are in a manager, the selected ones, the prototype libraries they use and the value sources.
 */
package ilog.views.prototypes;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class IlvGroupBag implements IlvGraphicBag {
    private static final Map<IlvManager, IlvGroupBag> bags = new WeakHashMap<>();

    private IlvManager manager;
    private final List<IlvGroup> groups = new ArrayList<>();
    private final Set<IlvGroup> selected = new LinkedHashSet<>();
    private final List<IlvPrototypeLibrary> libraries = new ArrayList<>();
    private final List<IlvValueSource> valueSources = new ArrayList<>();
    private boolean groupSelectionEnabled = true;

    public IlvGroupBag(IlvManager manager) {
        setManager(manager);
    }

    /** The group bag of manager, or null. */
    public static IlvGroupBag getGroupBag(IlvManager manager) {
        synchronized (bags) {
            return bags.get(manager);
        }
    }

    public IlvManager getManager() {
        return manager;
    }

    public void setManager(IlvManager manager) {
        synchronized (bags) {
            if (this.manager != null) {
                bags.remove(this.manager);
            }
            this.manager = manager;
            if (manager != null) {
                bags.put(manager, this);
            }
        }
    }

    /* ---- groups ---- */

    public void addGroup(IlvGroup group) {
        groups.add(group);
        group.groupBag = this;
        for (IlvGraphicElement e : group.graphicElements()) {
            addGraphic(e);
        }
    }

    public void removeGroup(IlvGroup group) {
        if (!groups.remove(group)) {
            return;
        }
        selected.remove(group);
        for (IlvGraphicElement e : group.graphicElements()) {
            removeGraphic(e);
        }
        group.groupBag = null;
    }

    public void removeAllGroups() {
        for (IlvGroup g : new ArrayList<>(groups)) {
            removeGroup(g);
        }
    }

    /** Puts newGroup in the place of oldGroup. */
    public void replaceGroup(IlvPrototype oldGroup, IlvPrototype newGroup) {
        int i = groups.indexOf(oldGroup);
        if (i < 0) {
            addGroup(newGroup);
            return;
        }
        boolean wasSelected = selected.contains(oldGroup);
        removeGroup(oldGroup);
        addGroup(newGroup);
        groups.remove(newGroup);
        groups.add(i, newGroup);
        if (wasSelected) {
            selected.add(newGroup);
        }
    }

    public Enumeration<IlvGroup> getGroups() {
        return Collections.enumeration(new ArrayList<>(groups));
    }

    public int getGroupCount() {
        return groups.size();
    }

    void addGraphic(IlvGraphicElement e) {
        if (manager != null && !manager.isManaged(e.getGraphic())) {
            manager.addObject(e.getGraphic(), e.getLayer(), false);
        }
    }

    void removeGraphic(IlvGraphicElement e) {
        if (manager != null && manager.isManaged(e.getGraphic())) {
            manager.removeObject(e.getGraphic(), false);
        }
    }

    /* ---- selection of groups ---- */

    public void setGroupSelectionEnabled(boolean enabled) {
        groupSelectionEnabled = enabled;
    }

    public boolean isSelected(IlvGroup group) {
        return selected.contains(group);
    }

    public void selectGroup(IlvGroup group, boolean redraw) {
        selectGroup(group, group.getGroupFrame(), redraw);
    }

    /** Selects group, shown by frame. */
    public void selectGroup(IlvGroup group, IlvGroupFrame frame, boolean redraw) {
        if (!groupSelectionEnabled || !groups.contains(group.getTopGroup())) {
            return;
        }
        selected.add(group);
        if (manager != null && frame != null) {
            if (!manager.isManaged(frame)) {
                manager.addObject(frame, false);
            }
            manager.setSelected(frame, true, redraw);
        }
    }

    public void deSelectGroup(IlvGroup group, boolean redraw) {
        if (selected.remove(group) && manager != null && manager.isManaged(group.getGroupFrame())) {
            manager.removeObject(group.getGroupFrame(), redraw);
        }
    }

    public void deSelectAllGroups(boolean redraw) {
        for (IlvGroup g : new ArrayList<>(selected)) {
            deSelectGroup(g, redraw);
        }
    }

    public Enumeration<IlvGroup> getSelectedGroups() {
        return Collections.enumeration(new ArrayList<>(selected));
    }

    /* ---- libraries and value sources ---- */

    public void addLibrary(IlvPrototypeLibrary library) {
        if (!libraries.contains(library)) {
            libraries.add(library);
        }
    }

    public void removeLibrary(IlvPrototypeLibrary library) {
        libraries.remove(library);
    }

    public Enumeration<IlvPrototypeLibrary> getLibraries() {
        return Collections.enumeration(new ArrayList<>(libraries));
    }

    public void addValueSource(IlvValueSource source) {
        valueSources.add(source);
        source.groupBag = this;
    }

    public void removeValueSource(IlvValueSource source) {
        valueSources.remove(source);
    }

    public void removeAllValueSources() {
        valueSources.clear();
    }

    public Enumeration<IlvValueSource> getValueSources() {
        return Collections.enumeration(new ArrayList<>(valueSources));
    }

    /** The value source called name, or null. */
    public IlvValueSource getValueSource(String name) {
        for (IlvValueSource s : valueSources) {
            if (name.equals(s.getName())) {
                return s;
            }
        }
        return null;
    }

    /* ---- graphic bag: the manager's ---- */

    @Override
    public void addObject(IlvGraphic g, boolean redraw) {
        manager.addObject(g, redraw);
    }

    @Override
    public void removeObject(IlvGraphic g, boolean redraw) {
        manager.removeObject(g, redraw);
    }

    @Override
    public void applyToObject(IlvGraphic g, IlvApplyObject f, Object arg, boolean redraw) {
        manager.applyToObject(g, f, arg, redraw);
    }

    @Override
    public IlvGraphicBag getGraphicBag() {
        return manager;
    }
}
