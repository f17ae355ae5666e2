/*
 * A dockable panel that shows the current manager document's property sheet and keeps its target
 * in step with the manager's selection. initializeView switches documents: it removes the tree
 * selection and content listeners from the old manager, swaps in the new document's own property
 * sheet and registers on the new manager. viewClosing passes null, which detaches everything.
 * Selection changes call inspect, which targets the single selected object, a multiple-selection
 * wrapper or null. Content changes only refresh the bounding box. View properties such as the
 * application and the document are kept as Swing client properties.
 */
package ilog.views.composer.docview;

import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvViewContainer;
import ilog.views.appframe.event.MessageEvent;
import ilog.views.applications.util.psheet.IlvGraphicMultipleSelection;
import ilog.views.composer.Composer;
import ilog.views.composer.ComposerPropertySheet;
import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * The view used to display the propertysheet window.
 */
public class IlvManagerPropertySheetView 
    extends JPanel
    implements IlvDocumentView, 
    ManagerSelectionListener,
    ManagerContentChangedListener {   
    
    private static final long serialVersionUID = 100L;
    /**
     * The attached document, compared by identity in initializeView to skip a repeated attach.
     */
    private IlvDocument _document = null;
	/**
	 * Belongs to the document; this panel only adds and removes it as a child.
	 */
	private ComposerPropertySheet _propertySheet = null;

    /**
     * Constructor.
	 */
    public IlvManagerPropertySheetView() {
		setLayout(new BorderLayout());
    }

    // IlvDocumentView interface

    /**
     * Sets a user property. Returns the old property.
     * @param key The property
     * @param value The property's value
     * @return The old value of the given property
     */
    public Object setProperty(String key, Object value) {
        // The previous value is read before the overwrite so that it can be returned.
        Object previous = getProperty(key);
        this.putClientProperty(key, value);
        return previous;
    }

    /**
     * Gets a property for the IlvDocumentView
     * @param key The key of the property you request
     * @return The value associated with the given key
     */
    public Object getProperty(String key) {
        return this.getClientProperty(key);
    }

    /**
     * Returns the property sheet.
     * @return The ComposerPropertySheet associated with this view.
     */
    public ComposerPropertySheet getPropertySheet() {
	return _propertySheet;
    }

    public boolean isProcessingAction(String cmd) { return false; }

    public boolean updateAction(Action action) { return false; }

    public void actionPerformed(ActionEvent e) {}

    /**
     * Detaching with null removes the manager listeners and the sheet, so the closing view is no
     * longer notified.
     */
    public void viewClosing() {
        initializeView(null);
    }

    public void viewClosed() {}

    /**
     * Returns the client property stored under the key "Application", or null if none was set.
     */
    public IlvApplication getApplication() {
        return (IlvApplication )getProperty("Application");
    }

    public IlvDocument getDocument() {
        return (IlvDocument )getProperty("Document");
    }

    public IlvViewContainer getViewContainer() {
        return (IlvViewContainer) getProperty("ViewContainer");
    }

    public void initializeView(IlvDocument document) {
		// Passing the document that is already attached does nothing.
		if (document != _document) {
		    ComposerPropertySheet propertySheet = 
			document != null ? ((IlvManagerDocument) document).getPropertySheet() : null;
		    if (_document != null) {
			((IlvManagerDocument) _document).getManager().removeManagerTreeSelectionListener(this);
			((IlvManagerDocument) _document).getManager().removeManagerTreeContentChangedListener(this);
			// The old sheet is hidden and removed only when the new document has a different
			// sheet, so a shared sheet stays in place.
			if (_propertySheet != propertySheet) {
			    _propertySheet.setVisible(false);
                		    remove(_propertySheet);
			}
		    }
		    _document = document;
		    if (_document != null) {
			((IlvManagerDocument) _document).getManager().addManagerTreeSelectionListener(this);
			((IlvManagerDocument) _document).getManager().addManagerTreeContentChangedListener(this);
			if (_propertySheet != propertySheet) {
				add(propertySheet);
                    		propertySheet.setVisible(true);
			}
		    }

		    // When detaching, the old sheet's target is cleared before the field is replaced.
		    if (propertySheet == null)
			_propertySheet.setTarget(null);

		    if (_propertySheet != propertySheet)
			_propertySheet = propertySheet;
		    // Retargets the sheet from the new manager's selection; inspect returns early when
		    // there is no document.
		    inspect(null, false);
		}
    }

    public void receiveMessage(MessageEvent event) {}

    // ManagerSelectionListener interface
    public void selectionChanged(ManagerSelectionChangedEvent ev) {
        // While a selection is being adjusted, only the closing event updates the sheet, so a
        // drag-select does not retarget it at every step.
        if (ev.isAdjusting() && !ev.isAdjustmentEnd())
            return;
        inspect(null, false);
    }
   

	// ManagerContentChangedListener interface
	public void contentsChanged(ManagerContentChangedEvent ev) {
		// Skips adjusting events, a hidden dockable and the case where no sheet is attached.
		if (ev.isAdjusting() || !isDockableVisible() || _propertySheet == null)
			return;
		
		// The bounding box is refreshed for event types 4 or 32 when the single selected object is
		// the sheet's target, and for any content change when more than one object is selected.
		if (((ev.getType() == 4 || ev.getType() == 32)
             && ((IlvManagerDocument)_document).getManager().
                 getSelectedObjectsCount(true) == 1
             && _propertySheet.getTarget() == 
				 ((IlvManagerDocument)_document).getManager().
				 getSelectedObjects(true).nextElement())
            || ((IlvManagerDocument)_document).getManager()
                .getSelectedObjectsCount(true) > 1)
            // Update the BBox information
			_propertySheet.refreshBBox();
	}
	
	// Returns true iff the property sheet dockable is visible.
	private boolean isDockableVisible () {
        // Asks the application's docking area about the dockable named "PropertySheetView".
        return ((Composer.Application) getApplication()).getDockingArea().isDockableVisible("PropertySheetView");
	}

    public void inspect(Object obj, boolean toFront) {
        // The action is sent before the visibility check, so the sheet can be raised even when no
        // document is attached.
        if (toFront)
            getApplication().sendActionEvent("PropertySheet");
		if ( !isDockableVisible() || _propertySheet == null || _document == null)
		    return;
		IlvManager manager = 
			_document != null ? ((IlvManagerDocument)_document).getManager() :
			null;
        // A null object means "use the selection": none selected targets null, one targets that
        // object, and two or more target a multiple-selection wrapper over a fresh enumeration,
        // since the first one has been partly consumed.
        if (obj   == null && manager != null) {
            IlvGraphicEnumeration ge = manager.getSelectedObjects(true);
            if(ge.hasMoreElements()) {
                obj = ge.nextElement();
                if (ge.hasMoreElements()) {
                    obj = 
			new IlvGraphicMultipleSelection(manager.getSelectedObjects(true),
                                                        true);
                }
            }
        }
        _propertySheet.setTarget(obj);
    }

}
