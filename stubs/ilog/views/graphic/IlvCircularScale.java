/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvCircularScale, written from the
 * project's callers (ilog/views/composer). A circular scale in a rectangle over an angle range, graduated from min to max.
 */
package ilog.views.graphic;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

public class IlvCircularScale extends IlvScale {
    private final IlvRect rect;
    private final int min;
    private final int max;
    private final int startAngle;
    private final int rangeAngle;
    private final boolean clockwise;
    private final int[] tickSizes;

    /**
     * A scale in rect from startAngle over rangeAngle degrees, labelled with format from min to
     * max in numberOfSteps steps of numberOfSubSteps sub-steps; the tick sizes are kept as given.
     */
    public IlvCircularScale(IlvRect rect, String format, int min, int max, int startAngle, int rangeAngle,
                            boolean clockwise, int numberOfSteps, int numberOfSubSteps, int stepSize,
                            int subStepSize) {
        super(format, numberOfSteps, numberOfSubSteps);
        this.rect = new IlvRect(rect);
        this.min = min;
        this.max = max;
        this.startAngle = startAngle;
        this.rangeAngle = rangeAngle;
        this.clockwise = clockwise;
        this.tickSizes = new int[] {stepSize, subStepSize};
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return Shapes.transformed(rect, t);
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        t.apply(rect);
    }
}
