package ilog.views.composer;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.plugin.IlvPlugin;

import javax.swing.JPanel;

/**
 * This abstract class is the default implementation of the <code>ComposerExtension</code>
 * interface. This class provides default implementation for each of the methods defined in the
 * interface. This class exists as convenience for creating Composer extension objects.
 */
public abstract class ComposerExtensionAdapter implements ComposerExtension {

	/**
	 * Empty implementation of the install method.
	 * 
	 * @param app
	 *            A handle on the application
	 * @see ComposerExtension#install(IlvApplication, IlvPlugin)
	 */
	public void install(IlvApplication app, IlvPlugin plugin) {
	}

	/**
	 * Empty implementation of the uninstall method.
	 * 
	 * @param app
	 *            A handle on the application
	 * @see ComposerExtension#uninstall(IlvApplication, IlvPlugin)
	 */
	public void uninstall(
			IlvApplication app,
			IlvPlugin plugin) {
	}

	/**
	 * Always returns true, so this adapter never vetoes installation.
	 */
	public boolean canInstall(
			IlvApplication app,
			IlvPlugin plugin) {
		return true;
	}

	/**
	 * Always returns true, so uninstallation is never vetoed.
	 */
	public boolean canUninstall(
			IlvApplication app,
			IlvPlugin plugin) {
		return true;
	}

	/**
	 * Returns null rather than an empty array, so callers must handle null.
	 */
	public JPanel[] getResourcesPanels(
			IlvApplication app) {
		return null;
	}

}
