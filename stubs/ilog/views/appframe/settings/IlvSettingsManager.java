// Stand-in of the graphics library class ilog.views.appframe.settings.IlvSettingsManager, written from the project's callers.
package ilog.views.appframe.settings;

import java.util.ArrayList;
import java.util.List;

/** Keeps the settings of the application and tells the settings listeners of their life. */
public class IlvSettingsManager {

    private final IlvSettings settings;
    private final List<SettingsListener> listeners = new ArrayList<>();

    public IlvSettingsManager(IlvSettings settings) {
        this.settings = settings;
    }

    public IlvSettings getSettings() {
        return settings;
    }

    public IlvSettingsElement selectElement(IlvSettingsQuery query) {
        return settings.selectElement(query);
    }

    public IlvSettingsElement ensureSettingsElement(IlvSettingsQuery query) {
        return settings.ensureElement(query);
    }

    public void addSettingsListener(SettingsListener listener) {
        listeners.add(listener);
    }

    public void removeSettingsListener(SettingsListener listener) {
        listeners.remove(listener);
    }

    /** Tells the listeners that the settings are read. */
    public void fireSettingsInitialized() {
        for (SettingsListener l : new ArrayList<>(listeners)) {
            l.settingsInitialized(settings);
        }
    }

    /** Asks the listeners to write their state into the settings, before they are saved. */
    public void fireSaveChanges() {
        for (SettingsListener l : new ArrayList<>(listeners)) {
            l.saveChanges(settings);
        }
    }
}
