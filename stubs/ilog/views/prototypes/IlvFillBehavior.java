/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvFillBehavior, written from the
 * project's callers (ilog/views/composer). A graphic effect driven by a value within a range; the stand-in keeps whether the range is read as the maximum.
 */
package ilog.views.prototypes;

public class IlvFillBehavior extends RangeBehavior {
    protected IlvFillBehavior(String name) {
        super(name);
    }
}
