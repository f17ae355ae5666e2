/*
 * Stand-in of the graphics library class ilog.views.util.java2d.internal.IlvPaintChooser, written
 * from the project's callers (ilog/views/composer's paint editor). Chooses a paint (a color in
 * the stand-in) and tells its change listeners, with itself as the selection model.
 */
package ilog.views.util.java2d.internal;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Paint;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class IlvPaintChooser extends JComponent implements PaintSelectionModel {
    private final JColorChooser colors = new JColorChooser();
    private final EventListenerList changeListeners = new EventListenerList();
    private Paint paint;

    public IlvPaintChooser() {
        setLayout(new BorderLayout());
        add(colors, BorderLayout.CENTER);
        colors.getSelectionModel().addChangeListener(e -> {
            paint = colors.getColor();
            ChangeEvent ev = new ChangeEvent(this);
            for (ChangeListener l : changeListeners.getListeners(ChangeListener.class)) {
                l.stateChanged(ev);
            }
        });
    }

    public void addChangeListener(ChangeListener l) {
        changeListeners.add(ChangeListener.class, l);
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
        if (paint instanceof Color) {
            colors.setColor((Color) paint);
        }
    }

    @Override
    public Paint getSelectedPaint() {
        return paint;
    }
}
