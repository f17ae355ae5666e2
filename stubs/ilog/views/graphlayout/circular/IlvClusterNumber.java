// Stand-in of the graphics library class ilog.views.graphlayout.circular.IlvClusterNumber, written from the project's callers.
package ilog.views.graphlayout.circular;

/** A cluster identified by a number. */
public class IlvClusterNumber extends IlvClusterId {

    private final int number;

    public IlvClusterNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IlvClusterNumber && ((IlvClusterNumber) o).number == number;
    }

    @Override
    public int hashCode() {
        return number;
    }

    @Override
    public String toString() {
        return String.valueOf(number);
    }
}
