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
    public String[] getValueNames(IlvGroup group) {
        return prototype.getValueNames(true);
    }

    @Override
    boolean defines(String valueName) {
        return false;
    }

    @Override
    void attach(IlvGroup group) {
        for (String name : prototype.getValueNames(true)) {
            if (!group.values.containsKey(name)) {
                group.values.put(name, prototype.values.get(name));
            }
        }
    }
}
