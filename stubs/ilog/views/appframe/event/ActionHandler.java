// Stand-in of the graphics library interface ilog.views.appframe.event.ActionHandler, written from the project's callers.
package ilog.views.appframe.event;

import java.awt.event.ActionEvent;

import javax.swing.Action;

/** Handles application actions: tells which commands it processes, updates and performs them. */
public interface ActionHandler {

    boolean isProcessingAction(String command);

    /** Updates the state of the action; returns whether this handler did. */
    boolean updateAction(Action action);

    void actionPerformed(ActionEvent event);
}
