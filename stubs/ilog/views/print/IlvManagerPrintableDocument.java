// Stand-in of the graphics library class ilog.views.print.IlvManagerPrintableDocument, written from the project's callers.
package ilog.views.print;

import ilog.views.IlvManagerView;
import ilog.views.IlvRect;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

/**
 * The printable form of a manager view: its contents (or the print area, if one is set) on one
 * page, scaled to the page, or at the zoom level when that may be changed.
 */
public class IlvManagerPrintableDocument implements Printable {

    private final IlvManagerView view;
    private PageFormat pageFormat;
    private String name;
    private IlvRect printArea;
    private double zoomLevel = 1;
    private boolean zoomLevelModificationEnabled;

    public IlvManagerPrintableDocument(IlvManagerView view, PageFormat pageFormat) {
        this.view = view;
        this.pageFormat = pageFormat;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IlvRect getPrintArea() {
        return printArea;
    }

    /** Sets the part of the view to print, in view coordinates; null prints the whole view. */
    public void setPrintArea(IlvRect area) {
        printArea = area == null ? null : new IlvRect(area);
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setZoomLevelModificationEnabled(boolean enabled) {
        zoomLevelModificationEnabled = enabled;
    }

    void setPageFormat(PageFormat pageFormat) {
        this.pageFormat = pageFormat;
    }

    /**
     * This stub always has one page, so the page argument of print is ignored; the library class
     * can spread the view over several pages, in rows and columns.
     */
    public int getNumberOfPages() {
        return 1;
    }

    public PageFormat getPageFormat(int page) {
        return pageFormat;
    }

    /** Draws the page on g. */
    public void print(Graphics2D g, PageFormat format, int page) throws PrinterException {
        IlvRect area = printArea != null ? printArea : new IlvRect(0, 0, view.getWidth(), view.getHeight());
        AffineTransform saved = g.getTransform();
        try {
            g.translate(format.getImageableX(), format.getImageableY());
            double scale = Math.min(format.getImageableWidth() / Math.max(1, area.width),
                                    format.getImageableHeight() / Math.max(1, area.height));
            if (zoomLevelModificationEnabled) {
                scale = Math.min(scale, zoomLevel);
            }
            g.scale(scale, scale);
            g.translate(-area.x, -area.y);
            g.clip(area);
            view.printAll(g);
        } finally {
            g.setTransform(saved);
        }
    }

    @Override
    public int print(java.awt.Graphics g, PageFormat format, int page) throws PrinterException {
        if (page >= getNumberOfPages()) {
            return NO_SUCH_PAGE;
        }
        print((Graphics2D) g, format, page);
        return PAGE_EXISTS;
    }
}
