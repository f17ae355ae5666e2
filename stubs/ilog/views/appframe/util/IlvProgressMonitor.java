// Stand-in of the graphics library class ilog.views.appframe.util.IlvProgressMonitor, written from the project's callers.
package ilog.views.appframe.util;

import ilog.views.appframe.IlvApplication;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/** A progress dialog over the main window of the application. */
public class IlvProgressMonitor {

    private final ProgressMonitor monitor;

    public IlvProgressMonitor(IlvApplication application, String title, String note, int min, int max) {
        Object window = application.getMainWindow();
        monitor = new ProgressMonitor(window instanceof Component ? (Component) window : null, title, note, min, max);
        monitor.setMillisToDecideToPopup(0);
    }

    public void setProgress(int progress) {
        monitor.setProgress(progress);
    }

    public void close() {
        monitor.close();
    }
}
