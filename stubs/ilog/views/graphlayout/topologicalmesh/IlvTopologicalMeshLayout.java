// Stand-in of the graphics library class ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayout, written from the project's callers.
package ilog.views.graphlayout.topologicalmesh;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutReport;

import java.util.Collections;
import java.util.Enumeration;

/**
 * Lays a graph out from one of its cycles, put outside. This stand-in keeps the parameters; it
 * computes no cycles and leaves the nodes where they are.
 */
public class IlvTopologicalMeshLayout extends IlvGraphLayout {

    public IlvTopologicalMeshLayout() {
    }

    public int getExteriorCycleId() {
        return intParameter(-1, "ExteriorCycleId");
    }

    /** Returns the nodes of the chosen exterior cycle; none, as this stand-in computes no cycles. */
    public Enumeration getExteriorNodes() {
        return Collections.emptyEnumeration();
    }

    /** Returns the number of cycles that could be the exterior one; none are computed here. */
    public int getNumberOfPossibleExteriorCycles() {
        return 0;
    }

    public IlvGraphic getStartingNode() {
        return (IlvGraphic) parameter("StartingNode");
    }

    public void setExteriorCycleId(int value) {
        setParameter(value, "ExteriorCycleId");
    }

    public void setStartingNode(IlvGraphic node) {
        setParameter(node, "StartingNode");
    }

    @Override
    protected IlvGraphLayoutReport createLayoutReport() {
        return new IlvTopologicalMeshLayoutReport();
    }
}
