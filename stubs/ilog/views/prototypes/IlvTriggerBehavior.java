/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvTriggerBehavior, written from the
 * project's callers (ilog/views/composer). Sets the target value when the source value is set (the expression names the source).
 */
package ilog.views.prototypes;

public class IlvTriggerBehavior extends IlvSingleBehavior {
    private String source;
    private final String target;

    public IlvTriggerBehavior(String source, String target, String name) {
        super(name);
        this.source = source;
        this.target = target;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    @Override
    boolean defines(String valueName) {
        return false;
    }

    @Override
    void valueSet(IlvGroup group, String valueName, Object value) {
        if (valueName.equals(source) && target != null && !target.equals(source)) {
            try {
                group.set(target, value);
            } catch (IlvValueException e) {
                IlvGroup.message(e.getMessage());
            }
        }
    }
}
