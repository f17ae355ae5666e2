/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvGroupException, written from the
 * project's callers (ilog/views/composer). A group operation failed.
 */
package ilog.views.prototypes;

public class IlvGroupException extends Exception {
    public IlvGroupException(String message) {
        super(message);
    }
}
