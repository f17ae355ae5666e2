package ilog.views.composer.undo;

import ilog.views.IlvGraphic;
import ilog.views.composer.Composer;
import ilog.views.composer.util.IlvArcEdition;
import ilog.views.graphic.IlvArc;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * An undoable <code>IlvArc</code> start or delta angle modification.
 */
public class UndoableChangeAngleEdit
    extends I18NUndoableEdit
{
    private static final long serialVersionUID = 7L;

    private IlvGraphic obj;
    private float newAngle;
    private float oldAngle;
    private boolean start;

    /**
     * Creates an object allowing to undo the modification of either
     * the start or delta angle of the specified <code>IlvArc</code>.
     * @param obj the modified <code>IlvArc</code>.
     * @param newAngle the new angle.
     * @param start if <code>true</code>, the modified property is the
     * start angle.
     */
    public UndoableChangeAngleEdit(IlvArc obj,
                                   float newAngle,
                                   boolean start) {
        // The old angle is read here, so the edit must be created before the arc is changed.
        this.obj = obj;
        this.newAngle = newAngle;
        this.start = start;

        if (start) 
            oldAngle = obj.getStartAngle();
        else
            oldAngle = obj.getDeltaAngle();
    }

    @Override
    public void undo()
        throws CannotUndoException {
        // super.undo() runs first so an edit that cannot be undone throws before the arc is
        // touched.
        super.undo();
        // An arc that is no longer in a bag cannot be restored.
        if (obj.getGraphicBag() == null)
            throw new CannotUndoException();

        // The angle is restored through the bag's applyToObject rather than set directly on the
        // arc.
        obj.getGraphicBag().applyToObject(obj,
                                          new IlvArcEdition.ChangeAngleObject(start,
                                                                              oldAngle),
                                          null,
                                          true);
    }

    @Override
    public void redo()
        throws CannotRedoException {
        // super.redo() runs first so an edit that cannot be redone throws before the arc is
        // touched.
        super.redo();
        // An arc that is no longer in a bag cannot be redone.
        if (obj.getGraphicBag() == null)
            throw new CannotRedoException();

        obj.getGraphicBag().applyToObject(obj,
                                          new IlvArcEdition.ChangeAngleObject(start,
                                                                              newAngle),
                                          null,
                                          true);
    }

    @Override
    public String getPresentationName() {
        // Label depends on which angle was edited.
        return start ?
            Composer.CONTEXT.getString("angle.start") :
            Composer.CONTEXT.getString("angle.delta");
    }
}
