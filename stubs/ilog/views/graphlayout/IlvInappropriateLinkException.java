// Stand-in of the graphics library class ilog.views.graphlayout.IlvInappropriateLinkException, written from the project's callers.
package ilog.views.graphlayout;

/** Links of the graph do not suit the layout; the type says what is wrong (link or connector bits). */
public class IlvInappropriateLinkException extends IlvGraphLayoutException {

    private final int type;

    public IlvInappropriateLinkException(String message, int type) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
