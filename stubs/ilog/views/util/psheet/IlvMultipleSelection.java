/*
 * Stand-in of the graphics library class ilog.views.util.psheet.IlvMultipleSelection, written from the
 * project's callers (ilog/views/composer). Several objects shown in a property sheet as one target.
 */
package ilog.views.util.psheet;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class IlvMultipleSelection {
    private final List<Object> objects = new ArrayList<>();

    public IlvMultipleSelection(Enumeration<?> objects) {
        while (objects.hasMoreElements()) {
            this.objects.add(objects.nextElement());
        }
    }

    public boolean contains(Object o) {
        return objects.contains(o);
    }

    public int getCardinal() {
        return objects.size();
    }
}
