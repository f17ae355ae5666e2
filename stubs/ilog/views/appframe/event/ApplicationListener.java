// Stand-in of the graphics library interface ilog.views.appframe.event.ApplicationListener, written from the project's callers.
package ilog.views.appframe.event;

import java.util.EventListener;

public interface ApplicationListener extends EventListener {

    void applicationEventReceived(ApplicationEvent event);
}
