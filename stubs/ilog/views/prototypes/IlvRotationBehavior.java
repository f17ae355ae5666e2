/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvRotationBehavior, written from the
 * project's callers (ilog/views/composer). Rotates an element of the group by a value within a range; the stand-in keeps the parameters.
 */
package ilog.views.prototypes;

/**
 * This stub rotates nothing, unlike the library's behavior, which turns the named element.
 */
public class IlvRotationBehavior extends RangeBehavior {
    private final String elementName;
    private final String minValue;
    private final String maxValue;
    private final String minAngle;
    private final String maxAngle;
    private final String centerX;
    private final String centerY;
    private boolean dragAllowed;
    private final String offset;

    public IlvRotationBehavior(String name, String elementName, String minValue, String maxValue, String minAngle,
                               String maxAngle, String centerX, String centerY, boolean dragAllowed, String offset) {
        super(name);
        this.elementName = elementName;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        this.centerX = centerX;
        this.centerY = centerY;
        this.dragAllowed = dragAllowed;
        this.offset = offset;
    }

    public boolean isDragAllowed() {
        return dragAllowed;
    }

    public void setDragAllowed(boolean dragAllowed) {
        this.dragAllowed = dragAllowed;
    }
}
