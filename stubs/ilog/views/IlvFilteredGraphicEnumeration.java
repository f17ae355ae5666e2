/*
 * Stand-in of the graphics library class ilog.views.IlvFilteredGraphicEnumeration, written from
 * the project's callers (ilog/views/composer). The graphics of an enumeration that a filter
 * accepts.
 */
package ilog.views;

import java.util.NoSuchElementException;

public class IlvFilteredGraphicEnumeration implements IlvGraphicEnumeration {
    private final IlvGraphicEnumeration source;
    private final IlvGraphicFilter filter;
    private IlvGraphic next;

    public IlvFilteredGraphicEnumeration(IlvGraphicEnumeration source, IlvGraphicFilter filter) {
        this.source = source;
        this.filter = filter;
    }

    @Override
    public boolean hasMoreElements() {
        while (next == null && source.hasMoreElements()) {
            IlvGraphic g = source.nextElement();
            if (filter.accept(g)) {
                next = g;
            }
        }
        return next != null;
    }

    @Override
    public IlvGraphic nextElement() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        IlvGraphic g = next;
        next = null;
        return g;
    }
}
