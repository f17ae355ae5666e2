/*
 * Stand-in of the graphics library class ilog.views.IlvAccelerator, written from the project's
 * callers (ilog/views/composer adds accelerators to a manager). A key binding of a manager:
 * it fires on a key event of the given type, key code and modifiers.
 */
package ilog.views;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

public abstract class IlvAccelerator {
    private final int type;
    private final int keyCode;
    private final int modifiers;

    protected IlvAccelerator(int type, int keyCode, int modifiers) {
        this.type = type;
        this.keyCode = keyCode;
        this.modifiers = modifiers;
    }

    /** Runs the accelerator when event matches it; returns whether it did. */
    boolean handleEvent(AWTEvent event, IlvManagerView view) {
        if (!(event instanceof KeyEvent) || event.getID() != type) {
            return false;
        }
        KeyEvent k = (KeyEvent) event;
        if (k.getKeyCode() != keyCode || (k.getModifiersEx() & modifiers) != modifiers) {
            return false;
        }
        return handleEvent(view);
    }

    /** The action of the accelerator on view. */
    protected abstract boolean handleEvent(IlvManagerView view);
}
