// Stand-in of the graphics library interface ilog.views.graphlayout.GraphLayoutParameterEventListener, written from the project's callers.
package ilog.views.graphlayout;

import java.util.EventListener;

public interface GraphLayoutParameterEventListener extends EventListener {

    void parametersUpToDate(GraphLayoutParameterEvent event);
}
