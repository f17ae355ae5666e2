/*
 * Stand-in of the graphics library interface ilog.views.event.InteractorListener, written from the
 * project's callers (ilog/views/composer).
 */
package ilog.views.event;

import java.util.EventListener;

public interface InteractorListener extends EventListener {
    void interactorChanged(InteractorChangedEvent interactorChangedEvent);
}
