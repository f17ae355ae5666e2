// Stand-in of the graphics library class ilog.views.graphlayout.labellayout.IlvLabelLayoutReport, written from the project's callers.
package ilog.views.graphlayout.labellayout;

import ilog.views.graphlayout.IlvGraphLayoutReport;

/** The outcome of a label layout run; its codes are those of the graph layout report. */
public class IlvLabelLayoutReport extends IlvGraphLayoutReport {
}
