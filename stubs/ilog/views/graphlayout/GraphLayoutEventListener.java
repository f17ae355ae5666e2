// Stand-in of the graphics library interface ilog.views.graphlayout.GraphLayoutEventListener, written from the project's callers.
package ilog.views.graphlayout;

import java.util.EventListener;

public interface GraphLayoutEventListener extends EventListener {

    void layoutStepPerformed(GraphLayoutEvent event);
}
