package ilog.views.composer.beaninfo;

import ilog.views.util.beans.editor.IlvPaintPropertyEditor;
import ilog.views.util.java2d.IlvLinearGradientPaint;
import ilog.views.util.java2d.IlvRadialGradientPaint;
import ilog.views.util.java2d.internal.IlvPaintChooser;
import ilog.views.util.java2d.internal.PaintSelectionModel;

import java.awt.Component;
import java.awt.Paint;

import javax.swing.event.ChangeEvent;

/**
 * A <code>PropertyEditor</code> that can modify <code>Paint</code>. This
 * editor is used by the Composer to translate the <code>Paint</code> created by
 * its own API to the JViews <code>IlvPaintPropertyEditor</code> and vise versa.
 *
 */
public class IlvPaintEditor
    extends IlvPaintPropertyEditor
{
    public IlvPaintEditor() {
        super();
    }

    /**
     * Translates the paint selected in the model and sets it as the value.
     */
    public void stateChanged(ChangeEvent e) {
        PaintSelectionModel model = 
            (PaintSelectionModel) e.getSource();
        Paint np = model.getSelectedPaint();
        // The chooser produces paints from the util.java2d package; they are converted to the
        // ilog.views.java2d classes before being stored as the value.
        np = translateToGFPaint(np);
        setValue(np);
    }

    /**
     * Calls this superclass method.
     * Sets the paint to the current selected paint.
     */
    public Component getCustomEditor() {
        final IlvPaintChooser c =
            (IlvPaintChooser) super.getCustomEditor();
        // The stored value may be a Composer paint, which the chooser does not handle, so it is
        // converted back before being shown.
        Paint paint = c.getPaint();
        paint = translateToFPaint(paint);
        c.setPaint(paint);
        return c;
    }
    
    /**
     * Translates a JViews Paint into a Composer Paint.
     * The only difference between the JViews and the Composer Paint is the
     * package name.
     */
    private Paint translateToGFPaint(Paint np){
        // Paints of any other kind, including null, pass through both translations unchanged.
        Object o = np;
        if (o instanceof IlvLinearGradientPaint) {
            IlvLinearGradientPaint lg = (IlvLinearGradientPaint) o;
            // Every gradient attribute is copied, so a round trip through both translations keeps
            // start, end, stops, colors, spread, color space, transform and adapting flag.
            o = new ilog.views.java2d.IlvLinearGradientPaint(lg.getStart(),
                                                    lg.getEnd(),
                                                    lg.getStops(),
                                                    lg.getColors(),
                                                    lg.getSpreadMethod(),
                                                    lg.getColorSpace(),
                                                    lg.getTransform(),
                                                    lg.isAdapting());
        } else if(o instanceof IlvRadialGradientPaint){
            IlvRadialGradientPaint lg = (IlvRadialGradientPaint) o;
            // The focal point is passed after the colors, matching the constructor order of the
            // radial paint in both packages.
            o = new ilog.views.java2d.IlvRadialGradientPaint(lg.getCenter(),
                                                    lg.getRadius(),
                                                    lg.getStops(),
                                                    lg.getColors(),
                                                    lg.getFocal(),
                                                    lg.getSpreadMethod(),
                                                    lg.getColorSpace(),
                                                    lg.getTransform(),
                                                    lg.isAdapting());
        }
        return (Paint) o;
    }
    
    /**
     * Translates a Composer Paint into a JViews Paint.
     * The only difference between the JViews and the Composer Paint is the
     * package name.
     */
    private Paint translateToFPaint(Paint np){
        Object o = np;
        if (o instanceof ilog.views.java2d.IlvLinearGradientPaint) {
            ilog.views.java2d.IlvLinearGradientPaint lg = (ilog.views.java2d.IlvLinearGradientPaint) o;
            o = new IlvLinearGradientPaint(lg.getStart(),
                                                    lg.getEnd(),
                                                    lg.getStops(),
                                                    lg.getColors(),
                                                    lg.getSpreadMethod(),
                                                    lg.getColorSpace(),
                                                    lg.getTransform(),
                                                    lg.isAdapting());
        } else if(o instanceof ilog.views.java2d.IlvRadialGradientPaint){
            ilog.views.java2d.IlvRadialGradientPaint lg = (ilog.views.java2d.IlvRadialGradientPaint) o;
            // Same argument order as in translateToGFPaint, reversed in direction only.
            o = new IlvRadialGradientPaint(lg.getCenter(),
                                                    lg.getRadius(),
                                                    lg.getStops(),
                                                    lg.getColors(),
                                                    lg.getFocal(),
                                                    lg.getSpreadMethod(),
                                                    lg.getColorSpace(),
                                                    lg.getTransform(),
                                                    lg.isAdapting());
        }
        return (Paint) o;
    }
}
