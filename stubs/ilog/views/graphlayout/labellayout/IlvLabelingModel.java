// Stand-in of the graphics library interface ilog.views.graphlayout.labellayout.IlvLabelingModel, written from the project's callers.
package ilog.views.graphlayout.labellayout;

/** The labels a label layout places, and the obstacles they must avoid. */
public interface IlvLabelingModel {

    int getLabelsCount();
}
