/*
 * Stand-in of the graphics library interface ilog.views.event.TransformerListener, written from the
 * project's callers (ilog/views/composer).
 */
package ilog.views.event;

import java.util.EventListener;

public interface TransformerListener extends EventListener {
    void transformerChanged(TransformerChangedEvent transformerChangedEvent);
}
