/*
 * Selection interactor for the Composer: it supplies ComposerMoveSelection for moves, turns a
 * multi-click press into a DoubleClick action event sent through the application, and with Control
 * but not Shift marks a selected object by turning its handles red and telling the active
 * document. Opaque move, resize and poly-point edition all follow the one opaque edition flag. A
 * static instance made on demand is replaced with a fresh interactor after each mouse event and
 * multiple-selection press.
 */
package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvHandlesSelection;
import ilog.views.IlvManager;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.applications.util.interactor.IlvCompositeSelectInteractor;
import ilog.views.composer.Composer;
import ilog.views.composer.docview.IlvManagerDocument;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

/**
 * This class is the selection handler for IBM ILOG Views Composer.
 */
public class ComposerSelectInteractor
    extends IlvCompositeSelectInteractor {
    
    private static final long serialVersionUID = 7L;
    
    /**
     * The selection whose handles were last turned red; its old handle color is kept in lastColor
     * and restored when another object is marked.
     */
    private IlvHandlesSelection lastSelected = null;

    private Color lastColor = null;

    private static ComposerSelectInteractor instance = null;

    protected Composer.Application context = null;
    
    /**
     * Constructor
     */
    public ComposerSelectInteractor(Composer.Application context) {
        this.context = context;
    }

    /**
     * Creates the instance only when none exists, so a later call with another context still
     * returns the existing one.
     */
    public static ComposerSelectInteractor instance(Composer.Application context) {
        if(instance == null)
            instance = new ComposerSelectInteractor(context);
        return instance;
    }

    public IlvManagerViewInteractor getMoveSelectionInteractor() {
        // A new ComposerMoveSelection on each call; it casts its select interactor back to this
        // class to reach context.
        return new ComposerMoveSelection(this);
    }

    // mouse processing
    protected void processMouseEvent(MouseEvent e) {
        super.processMouseEvent(e);
        if(e.getID() == MouseEvent.MOUSE_PRESSED) {
            // Only presses with a click count above one are reported, using the event's modifiers.
            if (e.getClickCount() > 1) { // generate a double click event
                fireDoubleClickEvent(e.getModifiers());
            }
        }
        // Replaces the shared instance with a new interactor on the same context, so instance() no
        // longer returns this object once it has handled an event.
        instance = null;
        instance = new ComposerSelectInteractor(context);
    }

    /**
     * Marks the selected object under the mouse when Control is pressed.
     */
    protected void mouseDownMultipleSelection(MouseEvent e) {
        super.mouseDownMultipleSelection(e);
    
        if (e.isControlDown() && !e.isShiftDown()) {
            // mark the selected object under the mouse
            IlvPoint p = new IlvPoint(e.getX(), e.getY());
            // Hit-tests at the event's view coordinates; only an object that is already selected
            // is marked.
            IlvGraphic obj = getManager().getObject(p, getManagerView(), true);
            // if an object has been hit
            if (obj != null && getManager().isSelected(obj)) {
                // The color of the handles of the last selected Graphic
                // is put back
                if (lastSelected != null) {
                    // Restores the handle color of the previously marked selection before marking
                    // the new one.
                    lastSelected.setHandlesColor(lastColor);
                    lastSelected.reDraw();
                }

                ((IlvManagerDocument)context.getActiveDocument(true)).setMarkedGraphic(obj);

                // Assumes the object's bag is an IlvManager whose selection for it is an
                // IlvHandlesSelection.
                lastSelected = (IlvHandlesSelection) ((IlvManager)obj.getGraphicBag()).getSelection(obj);
                // saves the color of the handles
                lastColor = lastSelected.getHandlesColor();
                // and sets the color red
                lastSelected.setHandlesColor(Color.red);
                lastSelected.reDraw();
            }
        }
        // Same instance replacement as after processMouseEvent.
        instance = null;
        instance = new ComposerSelectInteractor(context);
    }

    /**
     * Move, resize and poly-point edition share this one flag, so switching opaque mode changes
     * all three together.
     */
    public boolean isOpaqueMove() {
        return context.isOpaqueEditionModeOn();
    }

    public boolean isOpaqueResize() {
        return context.isOpaqueEditionModeOn();
    }

    public boolean isOpaquePolyPointsEdition() {
        return context.isOpaqueEditionModeOn();
    }

    private void fireDoubleClickEvent(int modifiers) {
        // The application is the event source and the modifiers come from the originating mouse
        // press.
        context.sendActionEvent(new ActionEvent(context,
                                              ActionEvent.ACTION_PERFORMED,
                                              "DoubleClick", // NLS-1$
                                              modifiers));
    }
}
