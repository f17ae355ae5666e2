/*
 * Part of the graphics-library stand-in (package ilog.views.prototypes), written for the
 * behaviors the project's callers use (ilog/views/composer) that are driven by a value within a
 * range: whether the range is read as the maximum.
 */
package ilog.views.prototypes;

abstract class RangeBehavior extends IlvSingleBehavior {
    private boolean rangeAsMax;

    RangeBehavior(String name) {
        super(name);
    }

    public boolean useRangeAsMax() {
        return rangeAsMax;
    }

    public void useRangeAsMax(boolean rangeAsMax) {
        this.rangeAsMax = rangeAsMax;
    }
}
