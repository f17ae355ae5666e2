/*
 * Stand-in of the graphics library class ilog.views.io.IlvSingleValueNamedProperty, written
 * from the project's callers (ilog/views/composer). A named property holding one value.
 */
package ilog.views.io;

import ilog.views.IlvNamedProperty;
import java.awt.Color;

public class IlvSingleValueNamedProperty extends IlvNamedProperty {
    private final Object value;

    public IlvSingleValueNamedProperty(String name, boolean value) {
        this(name, (Object) value);
    }

    public IlvSingleValueNamedProperty(String name, boolean[] value) {
        this(name, (Object) value);
    }

    public IlvSingleValueNamedProperty(String name, float[] value) {
        this(name, (Object) value);
    }

    public IlvSingleValueNamedProperty(String name, Color value) {
        this(name, (Object) value);
    }

    private IlvSingleValueNamedProperty(String name, Object value) {
        super(name);
        this.value = value;
    }

    public boolean booleanValue() {
        return Boolean.TRUE.equals(value);
    }

    public Object getValue() {
        return value;
    }
}
