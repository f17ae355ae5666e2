// Stand-in of the graphics library class ilog.views.appframe.docview.IlvAbstractFileDocument, written from the project's callers.
package ilog.views.appframe.docview;

import java.net.URL;

/** The base of documents read from and written to files; keeps the file's URL. */
public abstract class IlvAbstractFileDocument extends IlvAbstractDocument implements IlvFileDocument {

    private URL pathName;

    protected IlvAbstractFileDocument() {
    }

    public URL getPathName() {
        return pathName;
    }

    /** Sets the file of the document; the title becomes the file name. */
    public void setPathName(URL url) {
        pathName = url;
        if (url != null) {
            String path = url.getPath();
            setTitle(path.substring(path.lastIndexOf('/') + 1));
        }
    }
}
