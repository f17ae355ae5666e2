/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvRectangularScale, written from the
 * project's callers (ilog/views/composer). A straight scale of a length from an origin, graduated from min to max.
 */
package ilog.views.graphic;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

public class IlvRectangularScale extends IlvScale {
    private IlvRect box;
    private final int min;
    private final int max;
    private final int[] tickSizes;

    /**
     * A scale from origin over size, labelled with format from min to max in numberOfSteps
     * steps of numberOfSubSteps sub-steps; the last values (tick and label sizes and places)
     * are kept as given.
     */
    public IlvRectangularScale(IlvPoint origin, float size, String format, int min, int max, int numberOfSteps,
                               int numberOfSubSteps, int stepSize, int subStepSize, int labelOffset,
                               int labelPosition) {
        super(format, numberOfSteps, numberOfSubSteps);
        this.box = new IlvRect(origin.x, origin.y, Math.max(stepSize, subStepSize) + labelOffset, size);
        this.min = min;
        this.max = max;
        this.tickSizes = new int[] {stepSize, subStepSize, labelOffset, labelPosition};
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return Shapes.transformed(box, t);
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        t.apply(box);
    }
}
