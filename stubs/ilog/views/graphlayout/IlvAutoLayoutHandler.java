// Stand-in of the graphics library interface ilog.views.graphlayout.IlvAutoLayoutHandler, written from the project's callers.
package ilog.views.graphlayout;

import java.util.Vector;

/** Performs the automatic layout of a graph after the changes listed in triggers. */
public interface IlvAutoLayoutHandler {

    void performAutoLayout(Object source, Vector triggers);
}
