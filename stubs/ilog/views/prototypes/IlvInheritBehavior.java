/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvInheritBehavior, written from the
 * project's callers (ilog/views/composer). Gives the group the values of a prototype.
 */
package ilog.views.prototypes;

public class IlvInheritBehavior extends IlvSingleBehavior {
    private final IlvPrototype prototype;

    public IlvInheritBehavior(IlvPrototype prototype) {
        super(prototype.getName());
        this.prototype = prototype;
    }

    /** The value names of the inherited prototype. */
    @Override
    public String[] getValueNames(IlvGroup group) throws IlvValueException {
        return prototype.getValueNames(true);
    }

    @Override
    boolean defines(String valueName) {
        return false;
    }

    @Override
    void attach(IlvGroup group) {
        for (java.util.Map.Entry<String, Object> v : prototype.values.entrySet()) {
            group.values.putIfAbsent(v.getKey(), v.getValue());
        }
    }
}
