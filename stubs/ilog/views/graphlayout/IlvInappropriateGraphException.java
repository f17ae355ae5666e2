// Stand-in of the graphics library class ilog.views.graphlayout.IlvInappropriateGraphException, written from the project's callers.
package ilog.views.graphlayout;

/** The graph does not suit the layout. */
public class IlvInappropriateGraphException extends IlvGraphLayoutException {

    private final IlvGraphLayout layout;

    public IlvInappropriateGraphException(String message, IlvGraphLayout layout) {
        super(message);
        this.layout = layout;
    }

    public IlvGraphLayout getGraphLayout() {
        return layout;
    }
}
