package ilog.views.composer;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.plugin.IlvPlugin;
import ilog.views.appframe.plugin.IlvPluginInstaller;

import javax.swing.JPanel;

/**
 * This interface should be implemented by any class that aims at customizing the JViews Composer
 * graphical interface.
 * 
 * @see ilog.views.appframe.IlvApplication
 * @see ilog.views.appframe.plugin.IlvPlugin
 */
public interface ComposerExtension extends ilog.views.appframe.plugin.IlvPluginInstaller {

	/**
	 * Called when the Composer user interface has been built.
	 * 
	 * @param app
	 *            A handle on the Composer application main object.
	 */
	void install(IlvApplication app, IlvPlugin plugin);

	/**
	 * Called before the Composer terminates. Give a chance to the implementation to uninstall menu
	 * or components that are specific to the application. The generic Composer menu must still be
	 * available after this call.
	 * 
	 * @param app
	 *            A handle on the Composer application main object.
	 */
	void uninstall(IlvApplication app, IlvPlugin plugin);

	/**
	 * 
	 * Returns an array of ResourcePanels to display in the Resource Panel section of the
	 * graphical interface.
	 * 
	 * @param app
	 *            A handle on the Composer application main object.
	 */
	JPanel[] getResourcesPanels(IlvApplication app);

}
