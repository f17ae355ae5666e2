package ilog.views.composer.util;

import ilog.views.IlvManager;
import ilog.views.IlvManagerLayer;
import ilog.views.event.ManagerLayerEvent;
import ilog.views.event.ManagerLayerInsertedEvent;
import ilog.views.event.ManagerLayerListener;
import ilog.views.event.ManagerLayerMovedEvent;
import ilog.views.event.ManagerLayerRemovedEvent;

import javax.swing.AbstractListModel;

/**
 * The IlvLayerListModel is the ListModel associated with a JList.<br>
 * If a change in a layer is done from the graphic side (adding elements in a particular
 * layer or a selection for instance) then the list is repainted.<br>
 * If a layer manipulations is done from the list side, then the change is updated
 * in the graphics.
 * 
 */
public class IlvLayerListModel extends AbstractListModel<String>
    implements ManagerLayerListener
{

    private static final long serialVersionUID = 100L;
    /**
     * The model registers as a layer listener on this manager and must be detached through
     * setManager.
     */
    private IlvManager _manager;

    public IlvLayerListModel(IlvManager manager) {
        super();
        _manager = manager;
        // react to any model change
        if (_manager != null) {
            _manager.addManagerLayerListener(this);
        }
    }

    /**
     * Sets the Manager to display in the contents of this model.<br>
     * @param manager The manager to be used in this model.
     */
    public void setManager(IlvManager manager) {
        // Unregisters from the previous manager so only one manager feeds this model.
        if (_manager != null) {
            _manager.removeManagerLayerListener(this);
        }
        _manager = manager;
        if (_manager != null) {
            _manager.addManagerLayerListener(this);
            contentsChanged();
        }
    }

    public int getSize() {
        if (_manager != null) {
            return _manager.getLayersCount();
        }
        else return 0;
    }

    public String getElementAt(int index) {
        if (_manager == null) return null;
        String name = _manager.getLayerName(getLayerIndexFromModel(index));
        if (name == null) {
            // An unnamed layer is shown by its layer index, for example "Layer2".
            name = "Layer" + getLayerIndexFromModel(index);
        }
        else if (name.equals("")) {
            // A single space instead of empty text keeps the row's text height in the list.
            name = " ";
        }
        return name;
    }
    
    /**
     * Returns The layer index associated with the model index.
     * If you display the content of the layers of the model 
     * starting from the top with the model index being 0
     * then the end result layer index order is reverse (0 being bottom).
     * This is only to ensure that the viewable layer
     * order of the JList model is the same from the top as the 
     * graphic view is when seen from the top.<br>
     * @param modelIndex The model index.
     * @return The associated layer index.
     */
    public int getLayerIndexFromModel(int modelIndex) {
        // Keeps -1, meaning no selection, unchanged instead of mapping it to a row.
        if (modelIndex == -1) {
            return modelIndex;
        } else {
            // Reverses the order so row 0 is the top layer. With 3 layers, row 0 maps to layer 2
            // and row 2 maps to layer 0.
            return getSize() - modelIndex - 1;
        }
    }

    /**
     * Returns The layer associated with the model index.
     * If you display the content of the layers of the model 
     * starting from the top with the model index being 0
     * then the end result layer order is reverse (0 being bottom).
     * This is only to ensure that the viewable layer
     * order of the JList model is the same from the top as the 
     * graphic view is when seen from the top.<br>
     * @param modelIndex The model index.
     * @return The associated layer.
     */
    public final IlvManagerLayer getManagerLayerFromModel(int modelIndex) {
        return _manager.getManagerLayer(getLayerIndexFromModel(modelIndex));
    }
    
    /**
     * Returns The model index associated with the layer index.
     * If you display the content of the layers of the model 
     * starting from the top with the model index being 0
     * then the end result layer order is reverse (0 being bottom).
     * This is only to ensure that the viewable layer
     * order of the JList model is the same from the top as the 
     * graphic view is when seen from the top.<br>
     * @param layerIndex The layer index.
     * @return The associated model index.
     */
    public int getModelIndexFromLayer(int layerIndex) {
        // The same reversal in the other direction. With 3 layers, layer 0 maps to row 2.
        return getSize() - layerIndex - 1;
    }

    /**
     * Returns The model index associated with the layer.
     * If you display the content of the layers of the model 
     * starting from the top with the model index being 0
     * then the end result layer order is reverse (0 being bottom).
     * This is only to ensure that the viewable layer
     * order of the JList model is the same from the top as the 
     * graphic view is when seen from the top.<br>
     * @param layer The layer.
     * @return The associated model index.
     */
    public final int getModelIndexFromManagerLayer(IlvManagerLayer layer) {
        return getModelIndexFromLayer(layer.getIndex());
    }

    /**
     * Notifies listeners that the state of the layers has changed.<br>
     */
    public void contentsChanged() {
        // Reports the whole list as changed, for example after a rename.
        fireContentsChanged(this, 0, getSize());
    }

    /**
     * Notifies listeners of a layer insertion.<br>
     * @param e The event.
     */
    public void layerInserted(ManagerLayerInsertedEvent e) {
        // The new layer gets its own row. The rows above it are refreshed because the layers they
        // display have shifted.
        fireIntervalAdded(this, getModelIndexFromManagerLayer(e.getLayer()),
                                getModelIndexFromManagerLayer(e.getLayer()));
        // the entries above the inserted one now show other layers
        fireContentsChanged(this,0, getModelIndexFromManagerLayer(e.getLayer()) - 1);
    }
    
    /**
     * Notifies listeners of a layer move.<br>
     * @param e The event.
     */
    public void layerMoved(ManagerLayerMovedEvent e) {
        // Refreshes every row between the old and new positions, in whichever order they lie.
        fireContentsChanged(this, Math.min(getModelIndexFromManagerLayer(e.getLayer()), 
                                           getModelIndexFromLayer(e.getOldLayerIndex())),
                                  Math.max(getModelIndexFromManagerLayer(e.getLayer()), 
                                           getModelIndexFromLayer(e.getOldLayerIndex())));
    }
    
    /**
     * Notifies listeners of a layer deletion.<br>
     * @param e The event.
     */
    public void layerRemoved(ManagerLayerRemovedEvent e) {
        // Computed from the size after removal, so one is added to get the removed row. A negative
        // result is reported as the removal of row 0.
        int modelIndex = getModelIndexFromLayer(e.getLayer().getIndex()) + 1;
        if (modelIndex < 0) {
            fireIntervalRemoved(this, 0, 0);
        }
        else {
            fireIntervalRemoved(this, modelIndex, modelIndex);
            // Rows above the removed one now show different layers.
            fireContentsChanged(this, 0, modelIndex);
        }
    }
    
    /**
     * Notifies listeners of a layer change.<br>
     * @param e The event.
     */
    public void layerChanged(ManagerLayerEvent e) {
        // Refreshes from the top down to the changed layer's row.
        fireContentsChanged(this, 0, getModelIndexFromManagerLayer(e.getLayer()));
    }
}
