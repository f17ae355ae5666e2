package ilog.views.composer.prototypes;

import ilog.views.IlvManagerView;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.Composer;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.prototypes.IlvMakePrototypeInstanceInteractor;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueException;

import java.awt.Cursor;

/**
 * An interactor used to interactively create instances of a selected prototype.
 */
class MakePrototypeInstanceInteractor
  extends IlvMakePrototypeInstanceInteractor
{

  private static final long serialVersionUID = 7L;

  /**
   * Creates a new IlvMakePrototypeInstanceInteractor.
   * @param proto The prototype for which this interactor can create instances.
   */
  public MakePrototypeInstanceInteractor(IlvPrototype proto) {
    super(proto);
  }

  /**
   * Creates an instance of the prototype, unless the prototype depends on the
   * prototype being edited, and records an undoable edit for it.
   * @param gx The x coordinate of the reference point, in grapher coordinates.
   * @param gy The y coordinate of the reference point, in grapher coordinates.
   * @param gw The width of the bounding rectangle in grapher coordinates.
   * @param gh The height of the bounding rectangle in grapher coordinates.
   */
  protected void createInstance(float gx,
                                float gy,
                                float gw,
                                float gh)
  {
    // The active document is assumed to be a GroupBuffer and an IlvManagerDocument; a different
    // type would throw ClassCastException.
    IlvDocument buffer = Composer.CONTEXT.getActiveDocument(true);
    if (buffer != null) {
      IlvPrototype editedProto = ((GroupBuffer) buffer).getOriginalPrototype();
      if (editedProto != null) {
        // make sure we are not trying to place a prototype instance
        // that depends on the edited prototype
        PrototypesExtension ext = PrototypesExtension.Get();
        // Placing an instance of a prototype that depends on the one being edited is refused, so
        // it cannot contain itself.
        if (ext.dependsOnProto(getPrototype(), editedProto)) {
          return;
        }
      }
    }
    super.createInstance(gx, gy, gw, gh);
    // instance is set by the superclass; it stays null when no instance was created.
    if (instance != null && Composer.CONTEXT.isGrapherModeOn()) {
      try {
        instance.set("grapherNode", true);
      } catch (ilog.views.prototypes.IlvValueException exc) {
        // this should not happen
      }
    }
    if (instance != null) {
      ((IlvManagerDocument) buffer).getUndoManager().addEdit(new UndoableMakePrototypeInstanceEdit(instance));
    }
  }

  /**
   * Sets the interactor's cursor on the palette and the application
   * as soon as the interactor is attached to the manager view.
   */
  protected void attach(IlvManagerView view) {
    super.attach(view);
    // The cursor is set on the palette and the application as well, so it looks the same outside
    // the view.
    Cursor cross = getCursor();
    PrototypesExtension ext = PrototypesExtension.Get();
    ext.getPrototypePalette().setCursor(cross);
    Composer.CONTEXT.applyCursor(cross);
  }

  /**
   * Resets the cursor of the palette and the application to the default cursor.
   */
  protected void detach() {
    Cursor deflt = Cursor.getDefaultCursor();
    PrototypesExtension ext = PrototypesExtension.Get();
    ext.getPrototypePalette().setCursor(deflt);
    Composer.CONTEXT.applyCursor(deflt);
    // Cursors are reset before the superclass detaches.
    super.detach();
  }
}
