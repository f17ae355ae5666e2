// Stand-in of the graphics library class ilog.views.appframe.IlvResourceBundleManager, written from the project's callers.
package ilog.views.appframe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** The resource bundles of the application's strings, searched in the order they were added. */
public class IlvResourceBundleManager {

    private final List<ResourceBundle> bundles = new ArrayList<>();

    /** Adds the bundle of the given base name; a base name with no bundle is skipped. */
    public void addResourcePropertyFile(String baseName) {
        try {
            bundles.add(ResourceBundle.getBundle(baseName, Locale.getDefault()));
        } catch (MissingResourceException e) {
            // No such bundle: its strings fall back to their keys.
        }
    }

    /** Returns the string of the key, or null if no bundle has it. */
    public String getString(String key) {
        for (ResourceBundle bundle : bundles) {
            if (bundle.containsKey(key)) {
                return bundle.getString(key);
            }
        }
        return null;
    }
}
