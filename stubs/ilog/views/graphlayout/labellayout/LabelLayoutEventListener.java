// Stand-in of the graphics library interface ilog.views.graphlayout.labellayout.LabelLayoutEventListener, written from the project's callers.
package ilog.views.graphlayout.labellayout;

import java.util.EventListener;

public interface LabelLayoutEventListener extends EventListener {

    void layoutStepPerformed(LabelLayoutEvent event);
}
