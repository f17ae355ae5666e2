/*
 * Property sheet that sends each edit to the application's active undo manager and hides a fixed
 * list of internal graphic properties. It shows a handle's or Swing-component graphic's inner
 * object instead of the wrapper. Property sets on graphics held in a bag go through the bag's
 * applyToObject, except foreground and background. The descriptor computer stores the introspected
 * target in computingTarget for the length of the call, and isFilteredOut reads it to build
 * class-qualified names; outside that call nothing is filtered.
 */
package ilog.views.composer.util;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.appframe.IlvApplication;
import ilog.views.composer.Composer;
import ilog.views.graphic.IlvGraphicHandle;
import ilog.views.swing.IlvJComponentGraphic;
import ilog.views.util.psheet.IlvPropertyDescriptor;
import ilog.views.util.psheet.IlvPropertySheet;

import java.beans.IntrospectionException;
import java.util.HashSet;

import javax.swing.undo.UndoableEdit;

/**
 * An IlvPropertySheet which supports undo for all possible and handles graphic bag.
 */
public class IlvPropertySheetPanel
    extends IlvPropertySheet
{
    private static final long serialVersionUID = 100L;

    private IlvApplication _application;

    /**
     * @param application The current application context.
     */
    public IlvPropertySheetPanel(IlvApplication application) {
        // No initial target, hidden properties off, expert properties on.
        this(null, application, false, true);
    }
    
    public IlvPropertySheetPanel(Object obj, IlvApplication application) {
        this(obj, application, false, true);
    }
    
    public IlvPropertySheetPanel(Object obj, IlvApplication application, boolean hidden, boolean expert) {
        super(obj);
        _application = application;
        setHiddenModeOn(hidden);
        setExpertModeOn(expert);
        setHandleOnlyBeans(false);
    
    
    
        setPropertyDescriptorsComputer(new PropertyDescriptorsComputer(this){

            public IlvPropertyDescriptor[] getPropertyDescriptors(Object myTarget, boolean includeHidden,
                                                                  boolean includeExpert)
                throws IntrospectionException
            {
                // Set before and cleared after the superclass call so that isFilteredOut, called
                // during it, knows which object's class to check.
                computingTarget = myTarget;
                IlvPropertyDescriptor[] result = super.getPropertyDescriptors(myTarget, includeHidden,
                    includeExpert);
                computingTarget = null;
                return result;
            }

        });

    }

    
    public IlvApplication getApplication() {
        return _application;
    }
    
    /**
     * Requires the application to be a Composer.Application.
     */
    protected void addUndoableEdit(UndoableEdit edit) {
        ((Composer.Application)_application).getActiveUndoManager().addEdit(edit);
    }
    
    /**
     * Keeps the current properties only when the new target has exactly the old target's class and
     * is an IlvGraphic, so moving between two IlvRectangle objects keeps them but moving to
     * another class does not.
     */
    protected boolean keepProperties(Class lastTarget, Object newTarget) {
        return lastTarget.equals(newTarget.getClass()) &&
            newTarget instanceof IlvGraphic;
    }

    /**
     * Lets the anonymous IlvApplyObject below reach the superclass performSet, which an inner
     * class cannot call directly.
     */
    private void callSuperPerformSet(final IlvPropertyDescriptor property, Object t, Object value) {
        super.performSet(property, t, value);
    }
    
    protected void performSet(final IlvPropertyDescriptor property, 
            final Object t, final Object value) {
        // A null target falls back to topTarget, then target, but only to choose the route; the
        // calls below still pass the original t.
        Object theTarget = t;
        if (theTarget == null)
            theTarget = topTarget != null ? topTarget : target;
        if ( theTarget instanceof IlvGraphic &&
                ((IlvGraphic)theTarget).getGraphicBag() != null) {
            // Color changes are set directly and followed by an explicit reDraw instead of going
            // through applyToObject.
            if (property.getName().equals("foreground")|| //$NON-NLS-1$ 
                property.getName().equals("background")) //$NON-NLS-1$
            {
                super.performSet(property, t, value);
                ((IlvGraphic)theTarget).reDraw();
            } else {
                ((IlvGraphic)theTarget).getGraphicBag().applyToObject(
                        (IlvGraphic)theTarget, new IlvApplyObject(){
                            // Ignores obj and arg and sets the value on the original t.
                            public final void apply(IlvGraphic obj, Object arg) {
                                callSuperPerformSet(property, t, value);
                            }
                        }, null, true);
            }
        } else 
            super.performSet(property, t, value);
    }
    
    /**
     * Unwraps nested handles recursively, so a handle holding a handle holding a rectangle yields
     * the rectangle; a component graphic yields its Swing component with no further unwrapping.
     */
    protected Object findDeeperObject(Object object) { 
        if (object instanceof IlvGraphicHandle)
            return findDeeperObject(((IlvGraphicHandle)object).getObject());
        else if (object instanceof IlvJComponentGraphic)
            return ((IlvJComponentGraphic)object).getComponent();
        else
            return object;
    }
    
    /**
     * Built lazily on first use and shared by all instances.
     */
    private static HashSet<String> filteredProperties = null;
    private static HashSet<String> unfilteredProperties = null;
    /**
     * Each entry is a fully qualified class name, a dot and a property name.
     */
    private static final String[] filteredPropertiesTable = {
            "ilog.views.IlvGraphic.graphicBag",
            "ilog.views.IlvGraphic.selectable",
            "ilog.views.IlvGraphic.popupMenuName",
            "ilog.views.IlvGraphic.popupMenu",
            "ilog.views.graphic.linkpolicy.IlvCrossingAwareLinkImage.crossingEnabled",
            "ilog.views.graphic.linkpolicy.IlvCrossingAwareLinkImage.layerOfCrossingGraphic",
            "ilog.views.graphic.linkpolicy.IlvCrossingAwareLinkImage.boundingBoxCacheSize",
            "ilog.views.graphic.linkpolicy.IlvCrossingAwareLinkImage.gap",
            "ilog.views.graphic.linkpolicy.IlvCrossingAwareLinkImage.gapZoomable",
            "ilog.views.graphic.IlvRectangle.definitionRect",
            "ilog.views.graphic.IlvFixedSizeGraphic.point"
    };
    /**
     * Empty, so no subclass currently overrides a filtered entry; an entry here would stop the
     * superclass walk with false.
     */
    private static final String[] unfilteredPropertiesTable = new String[0];
    private Object computingTarget;
    
    /**
     * Walks from the target's class up to, but not including, Object, and the first class whose
     * qualified name is in either set decides. At each level the filtered set is checked first.
     * For property "selectable" on a target descending from IlvGraphic, the walk reaches
     * "ilog.views.IlvGraphic.selectable" and returns true.
     */
    protected boolean isFilteredOut(String propertyName) { 
        if (filteredProperties == null) {
            filteredProperties = new HashSet<String>();  
            for (int i = 0; i < filteredPropertiesTable.length; i++) {
                filteredProperties.add(filteredPropertiesTable[i]);
            }
        }
        if (unfilteredProperties == null) {
            unfilteredProperties = new HashSet<String>();  
            for (int i = 0; i < unfilteredPropertiesTable.length; i++) {
                unfilteredProperties.add(unfilteredPropertiesTable[i]);
            }
        } 
        Object aComputingTarget = computingTarget;
        // Outside descriptor computation there is no target, so nothing is filtered.
        if (aComputingTarget == null)
            return false;
        for (Class<?> clazz=aComputingTarget.getClass(); 
            clazz != null && clazz != Object.class;
            clazz=clazz.getSuperclass()) {
            String searchName = clazz.getName() + "." + propertyName; //$NON-NLS-1$
            if (filteredProperties.contains(searchName)) {
                return true;
            } else if (unfilteredProperties.contains(searchName)) {
                return false;
            }
        }
        return false;
    }
}
