// Stand-in of the graphics library class ilog.views.graphlayout.IlvGraphLayoutException, written from the project's callers.
package ilog.views.graphlayout;

/** A failure of a layout; failures can be chained through {@link #getNext()}. */
public class IlvGraphLayoutException extends RuntimeException {

    private RuntimeException next;

    public IlvGraphLayoutException(String message) {
        super(message);
    }

    public RuntimeException getNext() {
        return next;
    }

    public void setNext(RuntimeException next) {
        this.next = next;
    }
}
