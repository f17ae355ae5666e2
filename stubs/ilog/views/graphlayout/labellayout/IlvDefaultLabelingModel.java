// Stand-in of the graphics library class ilog.views.graphlayout.labellayout.IlvDefaultLabelingModel, written from the project's callers.
package ilog.views.graphlayout.labellayout;

import ilog.views.IlvManager;

/**
 * The labeling model of a manager. This stand-in tells no label apart from other graphics, so it
 * holds no labels.
 */
public class IlvDefaultLabelingModel implements IlvLabelingModel {

    private final IlvManager manager;

    public IlvDefaultLabelingModel(IlvManager manager) {
        this.manager = manager;
    }

    public IlvManager getManager() {
        return manager;
    }

    public int getLabelsCount() {
        return 0;
    }
}
