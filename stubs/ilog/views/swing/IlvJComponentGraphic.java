/*
 * Stand-in of the graphics library class ilog.views.swing.IlvJComponentGraphic, written from
 * the project's callers (ilog/views/composer). A graphic that shows a Swing component.
 */
package ilog.views.swing;

import ilog.views.IlvGraphic;
import javax.swing.JComponent;

public class IlvJComponentGraphic extends IlvGraphic {
    private final JComponent component;

    public IlvJComponentGraphic(JComponent component) {
        this.component = component;
    }

    public JComponent getComponent() {
        return component;
    }
}
