// Stand-in of the graphics library class ilog.views.graphlayout.circular.IlvClusterName, written from the project's callers.
package ilog.views.graphlayout.circular;

/** A cluster identified by a name. */
public class IlvClusterName extends IlvClusterId {

    private final String name;

    public IlvClusterName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IlvClusterName && ((IlvClusterName) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
