// Stand-in of the graphics library class ilog.views.appframe.util.IlvFileChooserSelection, written from the project's callers.
package ilog.views.appframe.util;

import ilog.views.appframe.docview.IlvFileFilter;

import java.net.URL;

/** A file chosen in the application's file chooser, with the filter it was chosen with. */
public class IlvFileChooserSelection {

    private final URL url;
    private final IlvFileFilter filter;

    public IlvFileChooserSelection(URL url, IlvFileFilter filter) {
        this.url = url;
        this.filter = filter;
    }

    public URL getURL() {
        return url;
    }

    public IlvFileFilter getFilter() {
        return filter;
    }
}
