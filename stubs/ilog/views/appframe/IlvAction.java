// Stand-in of the graphics library class ilog.views.appframe.IlvAction, written from the project's callers.
package ilog.views.appframe;

import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * An action of the application, named by its command. Performing it sends the command through
 * the application to whoever processes it. Actions can belong to categories, be checked, and be
 * locked (kept active until their processing ends).
 */
public class IlvAction extends AbstractAction {

    /** The key of the categories of an action: a String[]. */
    public static final String CATEGORIES = "Categories";
    /** The key of the locked state of an action: a Boolean. */
    public static final String LOCKED = "Locked";

    private final IlvApplication application;

    public IlvAction(IlvApplication application, String command, String name, String... categories) {
        super(name);
        this.application = application;
        putValue(ACTION_COMMAND_KEY, command);
        putValue(CATEGORIES, categories);
    }

    public String getCommand() {
        return (String) getValue(ACTION_COMMAND_KEY);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        application.sendActionEvent(new ActionEvent(e.getSource(), e.getID(), getCommand(), e.getWhen(), e.getModifiers()));
    }

    public static void SetChecked(Action action, boolean checked) {
        action.putValue(SELECTED_KEY, checked);
    }

    public static boolean IsChecked(Action action) {
        return Boolean.TRUE.equals(action.getValue(SELECTED_KEY));
    }

    public static boolean IsActionLocked(Action action) {
        return Boolean.TRUE.equals(action.getValue(LOCKED));
    }

    public static void SetActionLocked(Action action, boolean locked) {
        action.putValue(LOCKED, locked);
    }

    public static boolean HasCategory(Action action, String category) {
        Object categories = action.getValue(CATEGORIES);
        return categories instanceof String[] && Arrays.asList((String[]) categories).contains(category);
    }

    /** Returns the checked action of the given category (a group of exclusive actions), or null. */
    public static Action GetSelectedGroupAction(IlvApplication application, String category) {
        for (Action action : application.getActions()) {
            if (HasCategory(action, category) && IsChecked(action)) {
                return action;
            }
        }
        return null;
    }

    /** Ends the processing of an action: it is no longer locked nor checked. */
    public static void ActionProcessTerminated(Action action) {
        if (action != null) {
            SetActionLocked(action, false);
            SetChecked(action, false);
        }
    }
}
