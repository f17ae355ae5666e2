// Stand-in of the graphics library class ilog.views.appframe.swing.IlvDockingBarArea, written from the project's callers.
package ilog.views.appframe.swing;

import ilog.views.appframe.event.ActionHandler;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JPanel;

/** The area of the main window that holds the named tool bars. */
public class IlvDockingBarArea extends JPanel {

    private final Map<String, Component> bars = new HashMap<>();

    public IlvDockingBarArea() {
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
    }

    public void addBar(String name, Component bar) {
        bars.put(name, bar);
        add(bar);
        revalidate();
    }

    public Component getBar(String name) {
        return bars.get(name);
    }

    /** Returns a handler of the command that shows and hides the named bar, checked while it shows. */
    public ActionHandler getBarVisibilityActionHandler(final String barName, final String command) {
        return new ActionHandler() {
            public boolean isProcessingAction(String c) {
                return command.equals(c);
            }

            public boolean updateAction(Action action) {
                Component bar = bars.get(barName);
                action.setEnabled(bar != null);
                action.putValue(Action.SELECTED_KEY, bar != null && bar.isVisible());
                return true;
            }

            public void actionPerformed(ActionEvent event) {
                Component bar = bars.get(barName);
                if (bar != null) {
                    bar.setVisible(!bar.isVisible());
                    revalidate();
                }
            }
        };
    }
}
