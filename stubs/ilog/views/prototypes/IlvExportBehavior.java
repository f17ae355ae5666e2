/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvExportBehavior, written from the
 * project's callers (ilog/views/composer). Exports a value of an element of the group as a value of the group.
 */
package ilog.views.prototypes;

public class IlvExportBehavior extends IlvSingleBehavior {
    private final String elementName;
    private final String elementProperty;

    public IlvExportBehavior(String name, String elementName, String elementProperty) {
        super(name);
        this.elementName = elementName;
        this.elementProperty = elementProperty;
    }

    public String getElementName() {
        return elementName;
    }

    public String getElementProperty() {
        return elementProperty;
    }

    private IlvGroupElement element(IlvGroup group) {
        try {
            return group.findElement(elementName);
        } catch (IlvGroupException e) {
            return null;
        }
    }

    @Override
    Object get(IlvGroup group, String valueName) throws IlvValueException {
        IlvGroupElement e = element(group);
        return e != null && e.values.containsKey(elementProperty) ? e.values.get(elementProperty)
                : super.get(group, valueName);
    }

    @Override
    void valueSet(IlvGroup group, String valueName, Object value) {
        IlvGroupElement e = element(group);
        if (valueName.equals(getName()) && e != null) {
            e.values.put(elementProperty, value);
        }
    }
}
