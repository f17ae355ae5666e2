// Stand-in of the graphics library interface ilog.views.appframe.plugin.IlvPlugin, written from the project's callers.
package ilog.views.appframe.plugin;

/** A plug-in of the application: a name and the installer that adds it to the application. */
public interface IlvPlugin {

    String getName();

    IlvPluginInstaller getInstaller();
}
