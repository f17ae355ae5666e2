// Stand-in of the graphics library interface ilog.views.appframe.settings.SettingsListener, written from the project's callers.
package ilog.views.appframe.settings;

import java.util.EventListener;

/** Told when settings are read, changed, added or removed, and asked to save its changes. */
public interface SettingsListener extends EventListener {

    void settingsInitialized(IlvSettings settings);

    void settingsModified(IlvSettings settings);

    void settingsAdded(IlvSettings settings);

    void settingsRemoved(IlvSettings settings);

    void saveChanges(IlvSettings settings);
}
