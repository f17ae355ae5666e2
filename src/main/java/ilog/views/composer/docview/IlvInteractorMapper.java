package ilog.views.composer.docview;

import ilog.views.IlvManagerViewInteractor;
import ilog.views.appframe.IlvAction;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.composer.Composer;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.Action;

/**
 * Maps command names to view interactors and applies them to a document view. registerInteractor
 * fills the table, actionPerformed looks up an event's action command and pushes the matching
 * interactor onto the view, and updateAction refreshes link-tool icons to follow the application's
 * oriented mode.
 */
final public class IlvInteractorMapper {
    
    /**
     * Keyed by action command; registering the same command twice keeps only the last interactor.
     */
    final private HashMap<String, IlvManagerViewInteractor>_interactors
        = new HashMap<String, IlvManagerViewInteractor>(20);
    
    public void registerInteractor(String command,
                                   IlvManagerViewInteractor inter){
        _interactors.put(command, inter);
    }
    
    public boolean updateAction(IlvJDocumentManagerView view, Action action) {
        // Only actions in the link interactor category are touched, and the result is false in
        // every case.
        if (IlvAction.HasCategory(action, "Action.Category.Interactors.Links")) {
            if (((Composer.Application)view.getApplication()).isOrientedModeOn()) {
                // Icon names come from the settings element stored on the action under
                // "settingsElement".
                IlvSettingsElement element = (IlvSettingsElement)action.getValue("settingsElement");
                // Without an "orientedIcon" entry the action keeps whatever icon it already has.
                if (element.getString("orientedIcon") != null) {
                    action.putValue(Action.SMALL_ICON, view.getApplication().getImageIcon(element.getString("orientedIcon")));
                }
            } else {
                IlvSettingsElement element = (IlvSettingsElement)action.getValue("settingsElement");
                action.putValue(Action.SMALL_ICON, view.getApplication().getImageIcon(element.getString("icon")));
            }
            return false;
        } else {
            return false;
        }
    }

    public boolean actionPerformed(IlvJDocumentManagerView view,
                                   ActionEvent command){
        IlvManagerViewInteractor interactor = _interactors.get(command.getActionCommand());
        if (interactor != null){
            view.pushInteractor(interactor);
            // True tells the caller the command was handled; false for an unregistered command
            // leaves the event to other handling.
            return true;
        } else {
            return false;
        }
    }
}
