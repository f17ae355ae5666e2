/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvBehavior, written from the
 * project's callers (ilog/views/composer). A behavior of a group: it may define values of the group and react when values are set.
 */
package ilog.views.prototypes;

public class IlvBehavior extends IlvGroupElement {
    protected IlvBehavior(String name) {
        super(name);
    }

    public boolean isOutput() {
        return false;
    }

    public boolean isReadable() {
        return true;
    }

    public boolean isWritable() {
        return !isOutput();
    }

    /** The names of the values this behavior defines in group. */
    public String[] getValueNames(IlvGroup group) throws IlvValueException {
        return new String[0];
    }

    boolean defines(String valueName) {
        return false;
    }

    /** The value of a name this behavior defines: the one stored in the group, or null. */
    Object get(IlvGroup group, String valueName) throws IlvValueException {
        return group.values.get(valueName);
    }

    /** Called after a value of group was set. */
    void valueSet(IlvGroup group, String valueName, Object value) {
    }

    /** Called when the behavior is added to group. */
    void attach(IlvGroup group) {
    }
}
