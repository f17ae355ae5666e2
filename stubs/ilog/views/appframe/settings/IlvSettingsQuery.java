// Stand-in of the graphics library class ilog.views.appframe.settings.IlvSettingsQuery, written from the project's callers.
package ilog.views.appframe.settings;

import java.util.ArrayList;
import java.util.List;

/** A path to a settings element: the names of the elements to go down, from the root. */
public class IlvSettingsQuery {

    private final List<String> path = new ArrayList<>();

    public IlvSettingsQuery() {
    }

    /** Goes down to the children with the given name. */
    public void selectChildren(String name) {
        path.add(name);
    }

    List<String> getPath() {
        return path;
    }
}
