package ilog.views.composer.prototypes.choosers;

import java.util.EventListener;

/**
 * Listener told when a chooser's center expressions changed.
 */
public interface CenterListener extends EventListener {

    /**
     * Called for each change of the chooser's center expressions.
     */
    void centerSelected(CenterEvent e);
}
