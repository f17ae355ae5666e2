// Stand-in of the graphics library class ilog.views.appframe.util.IlvResourceClassResolver, written from the project's callers.
package ilog.views.appframe.util;

import java.net.URL;

/** Resolves resource paths against the class path, relative to the package of a class. */
public class IlvResourceClassResolver {

    private final Class<?> base;

    public IlvResourceClassResolver(Class<?> base) {
        this.base = base;
    }

    /** Returns the URL of the resource, or null if the class path has none by that name. */
    public URL resolve(String path) {
        return base.getResource(path);
    }
}
