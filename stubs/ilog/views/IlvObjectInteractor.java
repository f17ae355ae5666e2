/*
 * Stand-in of the graphics library class ilog.views.IlvObjectInteractor, written from the
 * project's callers (ilog/views/composer). The behaviour of one graphic (or its selection)
 * under the mouse; shared instances are looked up by class name.
 */
package ilog.views;

import java.awt.AWTEvent;
import java.util.HashMap;
import java.util.Map;

public class IlvObjectInteractor {
    private static final Map<String, IlvObjectInteractor> shared = new HashMap<>();

    /** The shared instance of the named interactor class, made on first use; null if unknown. */
    public static synchronized IlvObjectInteractor Get(String className) {
        return shared.computeIfAbsent(className, name -> {
            try {
                return (IlvObjectInteractor) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                return null;
            }
        });
    }

    /** Handles event on obj; returns whether it was consumed. */
    public boolean processEvent(IlvGraphic obj, AWTEvent event, IlvObjectInteractorContext context) {
        return false;
    }
}
