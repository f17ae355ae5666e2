// Stand-in of the graphics library class ilog.views.applications.util.psheet.IlvGraphicMultipleSelection, written from the project's callers.
package ilog.views.applications.util.psheet;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.util.psheet.IlvMultipleSelection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Several selected graphics inspected together in a property sheet. */
public class IlvGraphicMultipleSelection extends IlvMultipleSelection {

    private final boolean commonPropertiesOnly;

    /**
     * @param graphics the graphics to inspect
     * @param commonPropertiesOnly whether the sheet shows only the properties all of them have
     */
    public IlvGraphicMultipleSelection(IlvGraphicEnumeration graphics, boolean commonPropertiesOnly) {
        super(Collections.enumeration(list(graphics)));
        this.commonPropertiesOnly = commonPropertiesOnly;
    }

    private static List<IlvGraphic> list(IlvGraphicEnumeration graphics) {
        List<IlvGraphic> result = new ArrayList<>();
        while (graphics.hasMoreElements()) {
            result.add(graphics.nextElement());
        }
        return result;
    }

    public boolean isCommonPropertiesOnly() {
        return commonPropertiesOnly;
    }
}
