// Stand-in of the graphics library class ilog.views.appframe.event.IlvMessageMapper, written from the project's callers.
package ilog.views.appframe.event;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Maps action commands to methods of a target object, called by reflection: an action method
 * takes no argument (or the ActionEvent), a state method takes the Action to update.
 */
public class IlvMessageMapper {

    private final Object target;
    private final Map<String, String> actionMethods = new HashMap<>();
    private final Map<String, String> stateMethods = new HashMap<>();

    public IlvMessageMapper(Object target) {
        this.target = target;
    }

    public void registerActionMethod(String command, String methodName) {
        actionMethods.put(command, methodName);
    }

    public void registerActionStateMethod(String command, String methodName) {
        stateMethods.put(command, methodName);
    }

    public boolean isProcessingAction(String command) {
        return actionMethods.containsKey(command);
    }

    /** Calls the method mapped to the command of the event; returns false if there is none. */
    public boolean actionPerformed(ActionEvent event) {
        String name = actionMethods.get(event.getActionCommand());
        if (name == null) {
            return false;
        }
        Method m = find(name, ActionEvent.class);
        invoke(m, m.getParameterCount() == 0 ? new Object[0] : new Object[] {event});
        return true;
    }

    /** Calls the state method mapped to the command of the action; returns false if there is none. */
    public boolean updateAction(Action action) {
        String name = stateMethods.get((String) action.getValue(Action.ACTION_COMMAND_KEY));
        if (name == null) {
            return false;
        }
        invoke(find(name, Action.class), new Object[] {action});
        return true;
    }

    private Method find(String name, Class<?> argument) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && (m.getParameterCount() == 0
                        || m.getParameterCount() == 1 && m.getParameterTypes()[0].isAssignableFrom(argument))) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new IllegalStateException("No method " + name + " in " + target.getClass().getName());
    }

    private void invoke(Method m, Object[] args) {
        try {
            m.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
