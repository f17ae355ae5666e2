/*
 * Stand-in of the graphics library class ilog.views.IlvNamedProperty, written from the
 * project's callers (ilog/views/composer). A property stored on a graphic under its name.
 */
package ilog.views;

import java.io.Serializable;

public abstract class IlvNamedProperty implements Serializable {
    private final String name;

    protected IlvNamedProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
