/*
 * Stand-in of the graphics library class ilog.views.IlvGraphicVector, written from the
 * project's callers (ilog/views/composer). A growable list of graphics.
 */
package ilog.views;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IlvGraphicVector {
    private final List<IlvGraphic> list;

    public IlvGraphicVector() {
        list = new ArrayList<>();
    }

    public IlvGraphicVector(int initialCapacity) {
        list = new ArrayList<>(initialCapacity);
    }

    public IlvGraphicVector(int initialCapacity, int capacityIncrement) {
        this(initialCapacity);
    }

    public void addElement(IlvGraphic g) {
        list.add(g);
    }

    public boolean contains(IlvGraphic g) {
        return list.contains(g);
    }

    /**
     * In this stub an array shorter than size() is left untouched, because toArray then fills a
     * new array that is dropped; the library's copyInto fills the given array.
     */
    public void copyInto(IlvGraphic[] array) {
        list.toArray(array);
    }

    public IlvGraphic elementAt(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }

    public IlvGraphicEnumeration elements() {
        return enumerate(list);
    }

    /** An enumeration over a snapshot of the given graphics. */
    static IlvGraphicEnumeration enumerate(Iterable<? extends IlvGraphic> graphics) {
        List<IlvGraphic> copy = new ArrayList<>();
        graphics.forEach(copy::add);
        Iterator<IlvGraphic> it = copy.iterator();
        return new IlvGraphicEnumeration() {
            @Override
            public boolean hasMoreElements() {
                return it.hasNext();
            }

            @Override
            public IlvGraphic nextElement() {
                return it.next();
            }
        };
    }
}
