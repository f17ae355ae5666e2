/*
 * Stand-in of the graphics library class ilog.views.util.beans.editor.IlvPaintPropertyEditor,
 * written from the project's callers (ilog/views/composer's paint editor extends it). Edits a
 * paint with a paint chooser; the chooser's changes become the value.
 */
package ilog.views.util.beans.editor;

import ilog.views.util.java2d.internal.IlvPaintChooser;
import ilog.views.util.java2d.internal.PaintSelectionModel;
import java.awt.Component;
import java.awt.Paint;
import java.beans.PropertyEditorSupport;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IlvPaintPropertyEditor extends PropertyEditorSupport implements ChangeListener {
    public IlvPaintPropertyEditor() {
    }

    public void setValue(Paint paint) {
        super.setValue(paint);
    }

    @Override
    public boolean supportsCustomEditor() {
        return true;
    }

    /** A paint chooser showing the value; its changes come back through stateChanged. */
    @Override
    public Component getCustomEditor() {
        IlvPaintChooser chooser = new IlvPaintChooser();
        chooser.setPaint((Paint) getValue());
        chooser.addChangeListener(this);
        return chooser;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        setValue(((PaintSelectionModel) e.getSource()).getSelectedPaint());
    }
}
