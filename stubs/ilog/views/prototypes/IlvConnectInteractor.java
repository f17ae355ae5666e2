/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvConnectInteractor, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame, ButtonControlUI).
 */
package ilog.views.prototypes;

import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.List;

public class IlvConnectInteractor extends IlvManagerViewInteractor {
    private IlvManagerView managerView;
    private final List<Object> mouseListeners = new ArrayList<>();
    public IlvConnectInteractor() {
    }
    public void addMouseListener(MouseAdapter mouseAdapter) {
        mouseListeners.add(mouseAdapter);
    }
    public void attach(IlvManagerView managerView) {
    }
    public IlvGroupElement getElementAt(int n1, int n2) {
        return null;
    }
    public IlvManagerView getManagerView() {
        return managerView;
    }
    public void refresh() {
    }
}
