package ilog.views.composer.prototypes.choosers;

import java.util.EventListener;

/**
 * Listener told when a property chooser's property changed.
 */
public interface PropertyListener extends EventListener {

    /**
     * Called for each change of the chooser's selected property.
     */
    void propertySelected(PropertyEvent e);
}
