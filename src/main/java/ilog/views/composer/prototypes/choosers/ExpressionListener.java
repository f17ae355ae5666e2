package ilog.views.composer.prototypes.choosers;

import java.util.EventListener;

/**
 * Listener told when a chooser's expression changed.
 */
public interface ExpressionListener extends EventListener {

    /**
     * Called for each change of the chooser's expression text.
     */
    void expressionChanged(ExpressionEvent e);
}
