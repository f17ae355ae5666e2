/*
 * Adds to the layer editor a combo box that shows and changes the layer of the current selection
 * in the document's manager, in a dockable named "LayersView". initializeView moves the selection
 * and content listeners from the old manager to the new one and hands the manager view to the
 * editor. Selection and layer changes call updateChangeLayer, which sets the combo to the layer of
 * the first selected object. Picking a combo entry moves every selected object to that layer as
 * one undoable edit, and the adjustingLayer flag stops programmatic combo updates from moving
 * objects.
 */
package ilog.views.composer.docview;

import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvAbstractDocument;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvViewContainer;
import ilog.views.appframe.event.MessageEvent;
import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoableLayerEdit;
import ilog.views.composer.util.IlvLayerEditor;
import ilog.views.composer.util.IlvLayerListModel;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class IlvManagerLayerView
    extends JPanel
    implements IlvDocumentView,
               ManagerSelectionListener,
               ManagerContentChangedListener
{
    private static final long serialVersionUID = 100L;
    private IlvLayerEditor _editor;
    private JComboBox<String>   _layerChange;
    /**
     * True while updateChangeLayer sets the combo itself, so its action listener does nothing.
     */
    private boolean adjustingLayer = false;

    public IlvManagerLayerView(IlvApplication application)
    {
        super();
	setLayout(new BorderLayout());
        _editor = new IlvLayerEditor(application, null, true, true) {
            private static final long serialVersionUID = 100L;

            // Selecting a layer in the editor also refreshes the combo, through a null event that
            // selectionChanged accepts.
            public void selectLayer() {
                super.selectLayer();
                IlvManagerLayerView.this.selectionChanged(null);
            }
        };
        JPanel choice = new JPanel();
        choice.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(application.getString("layers.selected")), BorderFactory.createEmptyBorder(1, 30, 1, 30)));
        choice.setLayout(SwingFactories.createHorizontalExtLayout());
        // The combo shares the editor's list model, which must be an IlvLayerListModel for the
        // index conversions below.
        _layerChange = new JComboBox<String>((ComboBoxModel<String>)_editor.getModel());
        _layerChange.setEnabled(false);
        choice.add(_layerChange);
        _editor.getCustomPanel().add(choice, BorderLayout.LINE_END);
        _layerChange.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (adjustingLayer)
                        return;

                    int layer = ((IlvLayerListModel)_layerChange.getModel()).getLayerIndexFromModel(_layerChange.getSelectedIndex());
                    if (_layerChange.getSelectedItem() == null) 
                        return;
                    
                    // An entry the model cannot map is read as a layer number typed into the
                    // combo; text that is not an integer is ignored.
                    if (layer == -1) {
                        try {
                            layer = Integer.parseInt((String)_layerChange.getSelectedItem());
                        }
                        catch(NumberFormatException ex) {
                            return;
                        }
                    }
                    
                    IlvManager manager = _editor.getManager();
                    if (manager.getSelectedObjectsCount() > 0) {
                        // Redraws are batched and content events are marked adjusting while
                        // objects move, so listeners such as contentsChanged skip the intermediate
                        // events; the finally block ends both even if setLayer throws.
                        manager.initReDraws();
                        manager.setContentsAdjusting(true);
                        // The edit is built before any object moves and ended afterwards, then
                        // added to the document's undo history.
                        UndoableLayerEdit edit = new UndoableLayerEdit(manager.getSelectedObjects(), manager);
                        try {
                            IlvGraphicEnumeration ge = manager.getSelectedObjects();
                            while (ge.hasMoreElements()) 
                                manager.setLayer(ge.nextElement(), layer, true);
                        }
                        finally {
                            edit.end();
                            manager.reDrawViews();
                            manager.setContentsAdjusting(false);
                            ((IlvAbstractDocument)getDocument()).addEdit(edit);
                        }
                    }
                }
            });

        
        _editor.setVisible(false);
        add(_editor);
    }

    public IlvLayerEditor getLayerEditor()
    {
        return _editor;
    }

  
    
    public Object setProperty(String key, Object value)
    {
        Object previous = getProperty(key);
        putClientProperty(key, value);
        return previous;
    }
    
    public Object getProperty(String key)
    {
        return getClientProperty(key);
    }
    
    
    public boolean isProcessingAction(String cmd)
    {
	return false;
    }
    
    public boolean updateAction(Action action)
    {
	return false;
    }
    
    public void actionPerformed(ActionEvent e)
    {
    }
    
    public void receiveMessage(MessageEvent event)
    {
    }
    
    public void viewClosing()
    {
        initializeView(null);
    }
    
    public void viewClosed()
    {
    }
    
    public IlvApplication getApplication()
    {
	return (IlvApplication) getProperty("Application");
    }
    
    public IlvDocument getDocument()
    {
        return (IlvDocument) getProperty("Document");
    }
    
    public IlvViewContainer getViewContainer()
    {
        return (IlvViewContainer) getProperty("ViewContainer");
    }

    /**
     * The editor gets the first IlvJDocumentManagerView's manager view, while the listeners follow
     * the IlvManagerDocument's manager; a non-null document must therefore be an
     * IlvManagerDocument.
     */
    public void initializeView(IlvDocument document)
    {
	IlvManagerView view = null;
        if (document != null) {
            for (int i = 0; i < document.getViewCount(); i++) {
                IlvDocumentView dv = document.getView(i);
                if (dv instanceof IlvJDocumentManagerView) {
                    view = ((IlvJDocumentManagerView)dv).getManagerView();
                    break;
                }
            }
        }

        IlvManager newManager = (document != null) ? ((IlvManagerDocument)document).getManager() : null;
        IlvManager oldManager = (_editor.getManagerView() != null) ? _editor.getManagerView().getManager() : null;
        
        // Listeners are swapped only when the manager really changes, so calling this again with
        // the same document adds no duplicates.
        if (newManager != oldManager) {
            if (oldManager != null) {
                oldManager.removeManagerSelectionListener(this);
                oldManager.removeManagerContentChangedListener(this);
            }
            if (newManager != null) {
                newManager.addManagerSelectionListener(this);
                newManager.addManagerContentChangedListener(this);
            }
        }
	// The editor is visible only while there is a manager view to edit.
	if (view != null) {
	    _editor.setManagerView(view);
            _editor.setVisible(true);
        }
	else {
            _editor.setVisible(false);
	    _editor.setManagerView(null);
        }
    }

    private boolean isDockableVisible()
    {
    	if (getApplication() != null)
    	    return ((Composer.Application)getApplication()).getDockingArea().isDockableVisible("LayersView");
    	else
	    return false;
    }
    

    public void contentsChanged(ManagerContentChangedEvent event)
    {
        if (event.isAdjusting() || !isDockableVisible() || _editor.getManager() == null)
            return;
        
        // Only content events of types 16 and 32 refresh the combo; adjusting events, a hidden
        // dock or a missing manager skip it.
        if (event.getType() == 16 ||
            event.getType() == 32)
            updateChangeLayer();
    }

    public void selectionChanged(ManagerSelectionChangedEvent event)
    {
        // During a selection drag only the final event is handled; a null event passes straight
        // through.
        if (event != null && event.isAdjusting() && !event.isAdjustmentEnd())
            return;
        
        if (!isDockableVisible() || _editor.getManager() == null)
            return;
        updateChangeLayer();
    }

    private void updateChangeLayer()
    {
        // With a selection, the combo is enabled and shows the first selected object's layer.
        if (_editor.getManager().getSelectedObjectsCount() > 0) {
            int layer = -1;
            _layerChange.setEnabled(true);
            _layerChange.getEditor().getEditorComponent().setForeground(Color.black);
            // When selected objects sit on different layers the text turns light gray to mark a
            // mixed selection, but the first object's layer is still selected.
            if (_editor.getManager().getSelectedObjectsCount() > 1) {
                IlvGraphicEnumeration ge = _editor.getManager().getSelectedObjects();
                layer = _editor.getManager().getLayer(ge.nextElement());
                while (ge.hasMoreElements()) {
                    if (layer != _editor.getManager().getLayer(ge.nextElement())) {
                        _layerChange.getEditor().getEditorComponent().setForeground(Color.lightGray);
                        break;
                    }
                }
            }
            adjustingLayer = true;
            _layerChange.setSelectedIndex(((IlvLayerListModel)_layerChange.getModel()).getModelIndexFromLayer(_editor.getManager().getLayer(_editor.getManager().getSelectedObjects().nextElement())));

            adjustingLayer = false;
        }
        else {
            // Without a selection the combo is cleared under the adjusting flag and disabled.
            adjustingLayer = true;
            _layerChange.setSelectedIndex(-1);
            adjustingLayer = false;
            _layerChange.setEnabled(false);
        }
    }
}
