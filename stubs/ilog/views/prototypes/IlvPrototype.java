/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvPrototype, written from the
 * project's callers (ilog/views/composer). A named group kept in a prototype library, with the initial values its instances start with.
 */
package ilog.views.prototypes;

import java.util.LinkedHashMap;
import java.util.Map;

public class IlvPrototype extends IlvGroup {
    IlvPrototypeLibrary library;
    private Map<String, Object> initialValues = new LinkedHashMap<>();

    public IlvPrototype(String name) {
        super(name);
    }

    public IlvPrototypeLibrary getLibrary() {
        return library;
    }

    public void addInitialValue(String name, Object value) {
        initialValues.put(name, value);
    }

    public void removeInitialValue(String name) {
        initialValues.remove(name);
    }

    public String[] getInitialValueNames() {
        return initialValues.keySet().toArray(new String[0]);
    }

    Map<String, Object> initialValues() {
        return initialValues;
    }

    @Override
    public IlvPrototype copy() throws IlvValueException {
        IlvPrototype c = (IlvPrototype) super.copy();
        c.library = null;
        c.initialValues = new LinkedHashMap<>(initialValues);
        return c;
    }
}
