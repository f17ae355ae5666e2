/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvValueException, written from
 * the project's callers (ilog/views/composer, GraphicsViewerFrame, ButtonControlUI). A value of
 * a group element could not be read or written; it may carry the exceptions behind it.
 */
package ilog.views.prototypes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class IlvValueException extends Exception {
    private final List<Exception> targets = new ArrayList<>();

    public IlvValueException(String message) {
        super(message);
    }

    /** An exception for message caused by target. */
    public IlvValueException(String message, Exception target) {
        super(message, target);
        targets.add(target);
    }

    public Enumeration<Exception> getTargetExceptions() {
        return Collections.enumeration(targets);
    }
}
