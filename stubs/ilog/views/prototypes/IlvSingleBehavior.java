/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvSingleBehavior, written from the
 * project's callers (ilog/views/composer). A behavior about one value, the one of its name.
 */
package ilog.views.prototypes;

public class IlvSingleBehavior extends IlvBehavior {
    protected IlvSingleBehavior(String name) {
        super(name);
    }

    @Override
    public String[] getValueNames(IlvGroup group) throws IlvValueException {
        return new String[] {getName()};
    }

    @Override
    boolean defines(String valueName) {
        return valueName.equals(getName());
    }
}
