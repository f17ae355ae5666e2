/*
 * Draws a small two-swatch indicator for a StyleModel and lets the user edit its foreground and
 * background through a modal color dialog. The area inside the insets is split into a 3 by 3 grid.
 * The foreground (stroke) swatch covers the top-left 2 by 2 cells, and the background (fill)
 * swatch covers the bottom-right 2 by 2 cells. The background is painted first, so the foreground
 * overlaps it, and a swatch whose option is off is shown white with a red diagonal. Mouse releases
 * are mapped back onto the same grid, and a confirmed dialog writes the color into the model and
 * switches the matching option on, after which the model's listener repaints.
 */
package ilog.views.composer.util.swing;

import ilog.views.composer.Composer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;

/**
 * This class is a component which allows to choose both the foreground and the
 * background in separate dialog boxes.
 */
public class ColorChooserComponent extends JComponent {
    private static final long serialVersionUID = 100L;

    // style
    private StyleModel _model = null;

    /**
     * Constructs a creator for the specified styler.
     * @param model The compoent giving access to the current style.
     */
    public ColorChooserComponent(StyleModel model) {
        // A 24 by 24 size gives grid units of 8 pixels when there are no insets, so each swatch is
        // 16 by 16.
        setPreferredSize(new Dimension(24, 24));
        setToolTipText(Composer.CONTEXT.getString("manager.colors"));
        addMouseListener(new FBListener());
        // The constructor goes through the same null check as later model changes, so a null model
        // throws IllegalArgumentException here too.
        setStyleModel(model);
    }

    /**
     * Changes the model used to get the current style.
     * @param model The new styleModel. It must not be <code>null</code>.
     * @exception IllegalArgumentException If <code>model</code> is <code>null</code>.
     */
    public final void setStyleModel(StyleModel model) {
        if (model == null) {
            throw new IllegalArgumentException("Model can't be null");
        }
        _model = model;
        // Any property change on the model, whatever its name, repaints the whole component.
        _model.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    repaint();
                }});
        // Repaints at once so the swatches show the new model without waiting for a change event.
        repaint();
    }

    /**
     * Gets the style model.
     * It is never <code>null</code>
     * @return The <code>_styleModel</code>.
     */
    public StyleModel getStyleMode() {
        return _model;
    }

    /**
     * Grid units are float thirds of the inner area, truncated to int for each coordinate. For
     * example, at 24 by 24 with no insets, hunit and vunit are 8, the background rectangle is at
     * (8,8) with size 16 by 16, and the foreground rectangle is at (0,0) with size 16 by 16.
     */
    public void paintComponent(Graphics g) {
        Insets insets = getInsets();
        float vunit = (float) (getHeight() - insets.top - insets.bottom) / 3;
        float hunit = (float) (getWidth() - insets.left - insets.right) / 3;
        if (_model.isFillOn()) {
            g.setColor(_model.getBackground());
            g.fillRect(insets.left + (int) hunit, insets.top + (int) vunit,
                       (int) (2 * hunit), (int) (2 * vunit));
            g.setColor(Color.black);
            // The outline is one pixel smaller than the fill, so its right and bottom edges land
            // on the last filled column and row instead of outside them.
            g.drawRect(insets.left + (int) hunit, insets.top + (int) vunit,
                       (int) (2 * hunit) - 1, (int) (2 * vunit) - 1);
        }
        else {
            g.setColor(Color.white);
            g.fillRect(insets.left + (int) hunit, insets.top + (int) vunit,
                       (int) (2 * hunit), (int) (2 * vunit));
            g.setColor(Color.red);
            ((Graphics2D)g).setStroke(new BasicStroke(2f));
            // The 2-pixel red line would spill past the swatch at its ends, so drawing is clipped
            // to the swatch rectangle while the line is drawn.
            Shape oldClip = g.getClip();
            g.setClip(new Rectangle(insets.left + (int) hunit, insets.top + (int) vunit,
                                    (int) (2 * hunit), (int) (2 * vunit)));
            // Diagonal runs from the top-right corner of the background swatch to its bottom-left
            // corner.
            g.drawLine(insets.left + (int) (3 * hunit),
                       insets.top + (int) vunit,
                       insets.left + (int) hunit,
                       insets.top + (int) (3 * vunit));
            // The clip and then the stroke are restored, so the black outline and the foreground
            // swatch are drawn with the default one-pixel stroke.
            g.setClip(oldClip);
            ((Graphics2D)g).setStroke(new BasicStroke());
            g.setColor(Color.black);
            g.drawRect(insets.left + (int) hunit, insets.top + (int) vunit,
                       (int) (2 * hunit) - 1, (int) (2 * vunit) - 1);
        }
        // Painted after the background, so in the shared middle cell the foreground swatch is the
        // one that shows.
        if (_model.isStrokeOn()) {
            g.setColor(_model.getForeground());
            g.fillRect(insets.left, insets.top,
                       (int) (2 * hunit), (int) (2 * vunit));
            g.setColor(Color.black);
            g.drawRect(insets.left, insets.top,
                       (int) (2 * hunit) - 1, (int) (2 * vunit) - 1);
        }
        else {
            g.setColor(Color.white);
            g.fillRect(insets.left,
                       insets.top,
                       (int) (2 * hunit),
                       (int) (2 * vunit));
            g.setColor(Color.red);
            ((Graphics2D)g).setStroke(new BasicStroke(2f));
            Shape oldClip = g.getClip();
            g.setClip(new Rectangle(insets.left, insets.top,(int) (2 * hunit),(int) (2 * vunit)));
            // Same diagonal as for the background, from the foreground swatch's top-right corner
            // to its bottom-left corner.
            g.drawLine(insets.left + (int) (2 * hunit),
                       insets.top,
                       insets.left,
                       insets.top + (int) (2 * vunit));
            g.setClip(oldClip);
            ((Graphics2D)g).setStroke(new BasicStroke());
            g.setColor(Color.black);
            g.drawRect(insets.left, insets.top,
                       (int) (2 * hunit) - 1, (int) (2 * vunit) - 1);
        }
    }

    /**
     * One chooser is shared by every instance, and each click seeds it with the current model
     * color before opening a dialog on it.
     */
    static JColorChooser customEditor = null;
    static {
        customEditor = new JColorChooser();

        // Adds the extra chooser panel from SwingFactories once, when the class is loaded.
        customEditor.addChooserPanel(SwingFactories.createColorChooserPanel());
    }

    // What happens when mouse is clicked in the component.
    private class FBListener extends MouseAdapter {
        /**
         * The hit test mirrors the paint grid. A release inside the foreground square wins,
         * including the overlap cell. Otherwise, a release right of one unit and between one and
         * three units down opens the background dialog. At 24 by 24, (10,10) opens foreground,
         * (20,20) opens background, and (20,4) opens nothing.
         */
        public void mouseReleased(MouseEvent e) {
            Insets insets = getInsets();
            float vunit = (float) (getHeight() - insets.top - insets.bottom) / 3;
            float hunit = (float) (getWidth() - insets.left - insets.right) / 3;
            if ((e.getX() < insets.left + 2 * hunit)
                    && (e.getY() < insets.top + 2 * vunit)) {
                customEditor.setColor(_model.getForeground());
                // The dialog is modal, so setVisible blocks until it closes. The OK listener
                // switches stroke on and stores the chosen color, so a crossed-out swatch becomes
                // a real one. The null cancel listener leaves the model untouched.
                JDialog dialog = JColorChooser.createDialog(ColorChooserComponent.this,
                                                            Composer.CONTEXT.getString("choose.foreground"),
                                                            true,
                                                            customEditor,
                                                            new ActionListener() {
                                                                public void actionPerformed(ActionEvent e) {
                                                                    _model.setStrokeOn(true);
                                                                    _model.setForeground(customEditor.getColor());
                                                                }},
                                                            null);
                dialog.setVisible(true);
            }
            else if ((e.getX() > insets.left + hunit)
                     && (e.getY() > insets.top + vunit)
                     && (e.getY() < insets.top + 3 * vunit)) {
                customEditor.setColor(_model.getBackground());
                JDialog dialog = JColorChooser.createDialog(ColorChooserComponent.this,
                                                            Composer.CONTEXT.getString("choose.background"),
                                                            true,
                                                            customEditor,
                                                            new ActionListener() {
                                                                public void actionPerformed(ActionEvent e) {
                                                                    // As for the foreground, fill is switched on
                                                                    // together with storing the chosen background.
                                                                    _model.setFillOn(true);
                                                                    _model.setBackground(customEditor.getColor());
                                                                }},
                                                            null);
                dialog.setVisible(true);
            }
        }
    }
}
