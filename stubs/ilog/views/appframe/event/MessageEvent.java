// Stand-in of the graphics library class ilog.views.appframe.event.MessageEvent, written from the project's callers.
package ilog.views.appframe.event;

import java.util.EventObject;

/** A message sent through the application to its views: a text and an optional argument. */
public class MessageEvent extends EventObject {

    private final String message;
    private final Object argument;

    public MessageEvent(Object source, String message, Object argument) {
        super(source);
        this.message = message;
        this.argument = argument;
    }

    public String getMessage() {
        return message;
    }

    public Object getArgument() {
        return argument;
    }
}
