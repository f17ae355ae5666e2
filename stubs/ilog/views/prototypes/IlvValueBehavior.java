/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvValueBehavior, written from the
 * project's callers (ilog/views/composer). Defines a value of the group with a type; a new value starts at the type's default.
 */
package ilog.views.prototypes;

public class IlvValueBehavior extends IlvSingleBehavior {
    private String type;

    public IlvValueBehavior(String name, Class<?> type) {
        super(name);
        this.type = type.getName();
    }

    /** The class name of the value. */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    void attach(IlvGroup group) {
        if (!group.values.containsKey(getName())) {
            group.values.put(getName(), IlvValueConverter.defaultValue(type));
        }
    }
}
