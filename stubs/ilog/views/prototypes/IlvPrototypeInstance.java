/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvPrototypeInstance, written from the
 * project's callers (GraphicsViewerFrame, ButtonControlUI, ilog/views/composer). A group made from a prototype: a copy of its elements, behaviors and values, with the prototype's initial values set.
 */
package ilog.views.prototypes;

import java.util.Map;

public class IlvPrototypeInstance extends IlvGroup {
    private final IlvPrototype prototype;

    /** An instance called name of prototype. */
    public IlvPrototypeInstance(IlvPrototype prototype, String name) throws IlvValueException {
        super(name);
        this.prototype = prototype;
        copy(prototype);
        for (Map.Entry<String, Object> v : prototype.initialValues().entrySet()) {
            values.put(v.getKey(), v.getValue());
        }
    }

    public IlvPrototype getPrototype() {
        return prototype;
    }

    /**
     * Sets a value from its text: converted to the type of the current value (a boolean, a
     * number or text), as a string when the instance has no such value yet.
     */
    public void pushValue(String name, String text) throws IlvValueException {
        Object current = values.get(name);
        set(name, current == null ? text : IlvValueConverter.convert(text, current.getClass()));
    }
}
