// Stand-in of the graphics library interface ilog.views.appframe.plugin.IlvPluginInstaller, written from the project's callers.
package ilog.views.appframe.plugin;

import ilog.views.appframe.IlvApplication;

/** Installs a plug-in into the application and removes it; each step may be vetoed first. */
public interface IlvPluginInstaller {

    boolean canInstall(IlvApplication application, IlvPlugin plugin);

    void install(IlvApplication application, IlvPlugin plugin);

    boolean canUninstall(IlvApplication application, IlvPlugin plugin);

    void uninstall(IlvApplication application, IlvPlugin plugin);
}
