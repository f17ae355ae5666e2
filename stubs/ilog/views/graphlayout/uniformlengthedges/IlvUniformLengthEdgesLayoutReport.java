// Stand-in of the graphics library class ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayoutReport, written from the project's callers.
package ilog.views.graphlayout.uniformlengthedges;

import ilog.views.graphlayout.IlvGraphLayoutReport;

/** The report of the uniform length edges layout: its iterations and the largest move in one. */
public class IlvUniformLengthEdgesLayoutReport extends IlvGraphLayoutReport {

    private int iterations;
    private float maxMovePerIteration;

    public int getNumberOfIterations() {
        return iterations;
    }

    public float getMaxMovePerIteration() {
        return maxMovePerIteration;
    }
}
