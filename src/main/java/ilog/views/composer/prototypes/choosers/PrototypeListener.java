package ilog.views.composer.prototypes.choosers;

import java.util.EventListener;

/**
 * Listener told when a prototype chooser's prototype changed.
 */
public interface PrototypeListener extends EventListener {

    /**
     * Called for each change of the chooser's selected prototype.
     */
    void prototypeSelected(PrototypeEvent e);
}
