package ilog.views.composer.prototypes.choosers;

import java.util.EventListener;

/**
 * Listener told when an element chooser's element changed.
 */
public interface ElementListener extends EventListener {

    /**
     * Called for each change of the chooser's selected element.
     */
    void elementSelected(ElementEvent e);
}
