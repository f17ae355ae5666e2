/*
 * Undoable edit that switches an IlvGeneralPath between the shape it had when the edit was built
 * and a given new shape. Undo and redo both route the change through the owning manager's
 * applyToObject, passing the target shape as the callback argument, so the edit must be created
 * before the new shape is applied.
 */
package ilog.views.composer.undo;

import ilog.views.IlvApplyObject;
import ilog.views.IlvGraphic;
import ilog.views.IlvManager;
import ilog.views.graphic.IlvGeneralPath;

import java.awt.Shape;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Edit support of the shape modification of an IlvGeneralPath.
 * 
 */
public class UndoableShapeEdit extends AbstractUndoableEdit {
    private static final long serialVersionUID = 7L;

    private IlvGeneralPath object;
    private Shape oldShape;
    private Shape newShape;

    /**
     * Holds no state: it casts the argument to Shape and the graphic to IlvGeneralPath, matching
     * what undo and redo pass in.
     */
    private static class ApplyShape implements IlvApplyObject {
        @Override
        public void apply(IlvGraphic obj, Object param) {
            Shape shape = (Shape) param;
            ((IlvGeneralPath) obj).setShape(shape);
        }
    }

    /**
     * Creates a new UndoableShapeEdit.
     */
    public UndoableShapeEdit(IlvGeneralPath object, Shape newShape) {
        this.object = object;
        this.newShape = newShape;
        // Keep a reference to the old shape
        this.oldShape = object.getShape();
    }

    /**
     * Replaces the current shape with the old one.
     */
    public void undo() throws CannotUndoException {
        // The inherited check runs first and throws if the edit cannot be undone now; the cast
        // then requires the path to sit in an IlvManager.
        super.undo();
        ((IlvManager) object.getGraphicBag()).applyToObject(object,
                                                            new ApplyShape(),
                                                            oldShape,
                                                            true);
    }

    /**
     * Replaces the current shape with the new one.
     */
    public void redo() throws CannotRedoException {
        super.redo();
        ((IlvManager) object.getGraphicBag()).applyToObject(object,
                                                            new ApplyShape(),
                                                            newShape,
                                                            true);
    }

    /**
     * Returns "Shape".
     */
    public String getPresentationName() {
        return "Shape";
    }
}
