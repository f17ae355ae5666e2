/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvScale, written from the
 * project's callers (ilog/views/composer). A graduated scale with a number format for its labels.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;

public class IlvScale extends IlvGraphic {
    protected final String format;
    protected final int numberOfSteps;
    protected final int numberOfSubSteps;

    protected IlvScale(String format, int numberOfSteps, int numberOfSubSteps) {
        this.format = format;
        this.numberOfSteps = numberOfSteps;
        this.numberOfSubSteps = numberOfSubSteps;
    }
}
