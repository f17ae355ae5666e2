// Stand-in of the graphics library interface ilog.views.appframe.docview.IlvFileDocument, written from the project's callers.
package ilog.views.appframe.docview;

import java.net.URL;

/** A document read from and written to a file. */
public interface IlvFileDocument extends IlvDocument {

    URL getPathName();

    boolean readDocument(URL url, IlvFileFilter filter);

    boolean writeDocument(URL url, IlvFileFilter filter);
}
