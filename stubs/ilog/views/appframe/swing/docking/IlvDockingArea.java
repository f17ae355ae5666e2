// Stand-in of the graphics library class ilog.views.appframe.swing.docking.IlvDockingArea, written from the project's callers.
package ilog.views.appframe.swing.docking;

import ilog.views.appframe.event.ActionHandler;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * The area of the main window where named dockables (panels) are shown one above the other.
 * Each dockable can be shown or hidden, by an action command given for it.
 */
public class IlvDockingArea extends JPanel {

    private final Map<String, Component> dockables = new LinkedHashMap<>();
    private final Map<String, JPanel> holders = new HashMap<>();
    private final Map<String, String> visibilityCommands = new HashMap<>();
    private final List<DockingListener> listeners = new ArrayList<>();

    public IlvDockingArea() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

    /** Sets the component of the dockable of that name; the dockable starts hidden. */
    public void setDockableComponent(String name, Component component) {
        JPanel holder = holders.get(name);
        if (holder == null) {
            holder = new JPanel(new java.awt.BorderLayout());
            holder.setBorder(new TitledBorder(name));
            holder.setVisible(false);
            holders.put(name, holder);
            add(holder);
        }
        holder.removeAll();
        holder.add(component);
        dockables.put(name, component);
        revalidate();
    }

    public Component getDockableComponent(String name) {
        return dockables.get(name);
    }

    /** Sets a property of a dockable; "title" is the title shown above it. */
    public void setDockableProperty(String name, String property, String value) {
        JPanel holder = holders.get(name);
        if (holder != null && "title".equals(property)) {
            ((TitledBorder) holder.getBorder()).setTitle(value);
            holder.repaint();
        }
    }

    public boolean isDockableVisible(String name) {
        JPanel holder = holders.get(name);
        return holder != null && holder.isVisible();
    }

    public void setDockableVisible(String name, boolean visible) {
        JPanel holder = holders.get(name);
        if (holder == null || holder.isVisible() == visible) {
            return;
        }
        holder.setVisible(visible);
        revalidate();
        DockingEvent event = new DockingEvent(this, visible ? DockingEvent.DOCKABLE_SHOWN : DockingEvent.DOCKABLE_HIDDEN, name);
        for (DockingListener l : new ArrayList<>(listeners)) {
            l.dockingEventReceived(event);
        }
    }

    /** Sets the action command that shows and hides the dockable. */
    public void setDockableVisibilityAction(String name, String command) {
        visibilityCommands.put(command, name);
    }

    /** Returns the handler of the visibility commands of the dockables, to add to the application. */
    public ActionHandler getVisibilityActionHandler() {
        return new ActionHandler() {
            public boolean isProcessingAction(String command) {
                return visibilityCommands.containsKey(command);
            }

            public boolean updateAction(Action action) {
                String name = visibilityCommands.get((String) action.getValue(Action.ACTION_COMMAND_KEY));
                action.putValue(Action.SELECTED_KEY, isDockableVisible(name));
                return true;
            }

            public void actionPerformed(ActionEvent event) {
                String name = visibilityCommands.get(event.getActionCommand());
                setDockableVisible(name, !isDockableVisible(name));
            }
        };
    }

    public void addDockingListener(DockingListener listener) {
        listeners.add(listener);
    }

    public void removeDockingListener(DockingListener listener) {
        listeners.remove(listener);
    }
}
