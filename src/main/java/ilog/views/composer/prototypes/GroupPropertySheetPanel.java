/*
 * Property sheet panel of the group editor, which chooses descriptors by target kind. Behaviors
 * keep the inherited descriptors but get the behavior editor. A GroupProperty gets introspected
 * bean descriptors wrapped for the sheet. Group elements and frames get one descriptor per value
 * name, with "boundingBox" added for groups. setTarget passes each target through the sheet's tree
 * update. A change listener moves the edits that descriptors leave in the two edit fields into the
 * undo manager of the active group document.
 */
package ilog.views.composer.prototypes;

import ilog.views.appframe.IlvApplication;
import ilog.views.composer.Composer;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.composer.util.IlvPropertySheetPanel;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.psheet.IlvPropertyDescriptor;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;

import javax.swing.undo.UndoableEdit;

class GroupPropertySheetPanel
    extends IlvPropertySheetPanel
{
    private static final long serialVersionUID = 7L;
    GroupPropertySheet _propertySheet;
    /**
     * Holds a target that arrives while the superclass constructor runs, before _propertySheet is
     * assigned.
     */
    Object _initialTarget;
    // Edits created when a value is set, then added to the undo manager
    // by the target property change listener.
    UndoableEdit _indeterminateEdit;
    /**
     * Set or cleared by GroupElementPropertyDescriptor.set and read by the listener; neither field
     * is cleared after it is added.
     */
    UndoableEdit _renameEdit;

    public GroupPropertySheetPanel(GroupPropertySheet sheet,
                                   IlvApplication application) {
        super(sheet, application);
        _propertySheet = sheet;
        // Replays the target stored during construction, now that the sheet is known.
        setTarget(_initialTarget);
        // When a value is changed, add the pending undoable edits to the
        // active group document.
        addTargetPropertyChangeListener(new PropertyChangeListener() {
                // The edits are added only when the active document is a GroupBuffer; otherwise
                // they stay pending until the next set replaces them.
                public void propertyChange(PropertyChangeEvent evt) {
                    IlvManagerDocument doc =
                        (IlvManagerDocument)Composer.CONTEXT.getActiveDocument(true);
                    if (doc instanceof GroupBuffer) {
                        if (_indeterminateEdit != null)
                            doc.getUndoManager().addEdit(_indeterminateEdit);
                        if (_renameEdit != null)
                            doc.getUndoManager().addEdit(_renameEdit);
                    }
                }
            });
    }

    GroupPropertySheet getSheet() {
        return _propertySheet;
    }

    /**
     * Descriptors built for a frame or a GroupProperty are bound to that instance, so they are
     * never reused for a new target of the same class.
     */
    protected boolean keepProperties(Class lastTarget, Object newTarget) {
        return super.keepProperties(lastTarget, newTarget) && !(newTarget instanceof IlvGroupFrame) && !(newTarget instanceof GroupProperty
                                                                                                         );
    }

    /**
     * Calls made during the superclass constructor only store the target, since the sheet needed
     * for the tree update is not assigned yet.
     */
    public synchronized void setTarget(Object newTarget) {
        // During the sheet creation, the target is not set.
        if (_propertySheet == null) {
            _initialTarget = newTarget;
            return;
        }
        // The sheet's tree update may return a different object, and that object becomes the
        // target.
        newTarget = getSheet().updateTree(newTarget);
        super.setTarget(newTarget);
    }

    protected IlvPropertyDescriptor[] getPropertyDescriptors(Object target) {
        // If the target is a behavior, set a specific editor.
        if (target instanceof IlvBehavior) {
            IlvPropertyDescriptor[] descs = super.getPropertyDescriptors(target);
            // Overwrites the editor class of every inherited descriptor with
            // BehaviorPropertyEditor.
            for (int i = 0; i < descs.length; i++)
                descs[i].setPropertyEditorClass(BehaviorPropertyEditor.class);
            return descs;
        }
        if (target instanceof GroupProperty) {
            try {
                BeanInfo bi = Introspector.getBeanInfo(target.getClass());
                PropertyDescriptor[] descs = bi.getPropertyDescriptors();
                IlvPropertyDescriptor[] pdescs =
                    new IlvPropertyDescriptor[descs.length];
                for (int i = 0; i < descs.length; i++)
                    pdescs[i] = new GroupPropertyPropertyDescriptor(this, (GroupProperty)target, descs[i]);
                return pdescs;
            } catch (IntrospectionException ex) {
                // An introspection failure leaves the sheet without descriptors for this target.
                return null;
            }
        }
        if (target instanceof IlvGroupFrame ||
            target instanceof IlvGroupElement) {
            // Makes custom property descriptors from the element's value names
            IlvGroupElement groupElement;
            // A frame is replaced by its group, so a frame and its group show the same values.
            if (target instanceof IlvGroupElement)
                groupElement = (IlvGroupElement)target;
            else groupElement = ((IlvGroupFrame)target).getGroup();
            try {
                String[] names = groupElement.getValueNames(true);
                int n = names.length;
                // Groups get one extra slot at the end for "boundingBox". Example: 3 value names
                // give 4 descriptors, with boundingBox at index 3.
                if (groupElement instanceof IlvGroup)
                    n++;
                IlvPropertyDescriptor[] descs =
                    new IlvPropertyDescriptor[n];
                for (int i = 0; i < names.length; i++)
                    descs[i] =
                        new GroupElementPropertyDescriptor(getSheet(),
                                                           groupElement,
                                                           names[i]);
                if (groupElement instanceof IlvGroup)
                    descs[n - 1] =
                        new GroupElementPropertyDescriptor(getSheet(),
                                                           groupElement,
                                                           "boundingBox");
                return descs;
            } catch (IlvValueException e) {
                // A failure to list the value names leaves the sheet without descriptors.
                return null;
            }
        }
        return super.getPropertyDescriptors(target);
    }
}
