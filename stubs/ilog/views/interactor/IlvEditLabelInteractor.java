/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvEditLabelInteractor, written from the
 * project's callers (ilog/views/composer). Edits the label of the graphic clicked (a graphic with a label) in a text field over it, or makes a new labelled graphic with its factory where the click is on nothing.
 */
package ilog.views.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvLabelInterface;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;
import javax.swing.JTextField;

public class IlvEditLabelInteractor extends PermanentInteractor {
    private IlvLabeledObjectFactory factory;
    private boolean editionAllowed = true;
    private JTextField field;

    public IlvEditLabelInteractor() {
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
    }

    public IlvLabeledObjectFactory getObjectFactory() {
        return factory;
    }

    public void setObjectFactory(IlvLabeledObjectFactory factory) {
        this.factory = factory;
    }

    /** Whether clicking a labelled graphic edits its label. */
    public void setEditionAllowed(boolean allowed) {
        editionAllowed = allowed;
    }

    @Override
    protected void processMouseEvent(MouseEvent e) {
        if (e.getID() != MouseEvent.MOUSE_PRESSED) {
            return;
        }
        IlvPoint p = new IlvPoint(e.getX(), e.getY());
        IlvGraphic obj = getManager().getObject(p, getManagerView(), true);
        editObject(obj instanceof IlvLabelInterface && editionAllowed ? obj : null, p);
    }

    /** Opens the text field on obj, or for a new graphic at the view point p when obj is null. */
    protected void editObject(IlvGraphic obj, IlvPoint p) {
        IlvManagerView view = getManagerView();
        endEdition();
        IlvRect r = getLabelBBox(obj, getTransformer());
        field = new JTextField(obj instanceof IlvLabelInterface ? ((IlvLabelInterface) obj).getLabel() : "");
        field.setBounds(obj == null ? (int) p.x : r.xFloor(), obj == null ? (int) p.y : r.yFloor(),
                Math.max(r.widthFloor(), 100), Math.max(r.heightFloor(), 20));
        JTextField edited = field;
        field.addActionListener(a -> {
            if (edited == field) {
                finish(obj, p, edited.getText());
            }
        });
        view.add(field);
        field.requestFocusInWindow();
        view.repaint();
    }

    private void finish(IlvGraphic obj, IlvPoint p, String text) {
        endEdition();
        if (obj != null) {
            setObjectLabel(obj, text);
        } else if (factory != null && !text.isEmpty()) {
            IlvGraphic made = factory.createObject(toManager(this, p), text, new Font("Dialog", Font.PLAIN, 12), Color.black);
            if (made != null) {
                getManager().addObject(made, true);
            }
        }
        popUnlessPermanent();
    }

    private void endEdition() {
        if (field != null && field.getParent() != null) {
            field.getParent().remove(field);
        }
        field = null;
    }

    /** The box of the label of obj in view coordinates (an empty box for no object). */
    protected IlvRect getLabelBBox(IlvGraphic obj, IlvTransformer t) {
        return obj == null ? new IlvRect() : obj.boundingBox(t);
    }

    /** Gives obj the label text. */
    protected void setObjectLabel(IlvGraphic obj, String text) {
        getManager().applyToObject(obj, (g, arg) -> ((IlvLabelInterface) g).setLabel(text), null, true);
    }

    @Override
    protected void detach() {
        endEdition();
        super.detach();
    }
}
