// Stand-in of the graphics library class ilog.views.graphlayout.topologicalmesh.IlvTopologicalMeshLayoutReport, written from the project's callers.
package ilog.views.graphlayout.topologicalmesh;

import ilog.views.graphlayout.IlvGraphLayoutReport;

/** The report of the topological mesh layout: its two steps, their iterations, times and costs. */
public class IlvTopologicalMeshLayoutReport extends IlvGraphLayoutReport {

    private int optimizationIterations;
    private int placementIterations;
    private long optimizationTime;
    private long placementTime;
    private double initialCost;
    private double currentCost;
    private double currentBestCost;
    private double finalCost;

    public int getNumberOfOptimizationIterations() {
        return optimizationIterations;
    }

    public int getNumberOfNodesPlacementIterations() {
        return placementIterations;
    }

    /** Returns the time of the topological step, in milliseconds. */
    public long getOptimizationTime() {
        return optimizationTime;
    }

    /** Returns the time of the node placement step, in milliseconds. */
    public long getNodesPlacementTime() {
        return placementTime;
    }

    public double getInitialCost() {
        return initialCost;
    }

    public double getCurrentCost() {
        return currentCost;
    }

    public double getCurrentBestCost() {
        return currentBestCost;
    }

    public double getFinalCost() {
        return finalCost;
    }
}
