/*
 * Stand-in of the graphics library interface ilog.views.util.java2d.internal.PaintSelectionModel,
 * written from the project's callers (ilog/views/composer's paint editor). The paint selected in
 * a paint chooser.
 */
package ilog.views.util.java2d.internal;

import java.awt.Paint;

public interface PaintSelectionModel {
    Paint getSelectedPaint();
}
