// Stand-in of the graphics library class ilog.views.graphlayout.circular.IlvClusterId, written from the project's callers.
package ilog.views.graphlayout.circular;

/** Identifies a cluster (a ring) of the circular layout. Equal identifiers name the same cluster. */
public abstract class IlvClusterId {
}
