/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvOutputBehavior, written from the
 * project's callers (ilog/views/composer). Marks a value of the group as an output (computed by the group, read from outside).
 */
package ilog.views.prototypes;

public class IlvOutputBehavior extends IlvSingleBehavior {
    public IlvOutputBehavior(String name) {
        super(name);
    }

    @Override
    public boolean isOutput() {
        return true;
    }
}
