package ilog.views.composer.event;

import ilog.views.appframe.docview.IlvFileDocument;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.appframe.event.ApplicationEvent;

import java.net.URL;

/**
 * Composer application event.
 * The composer application event is an application event 
 * generated before and after loading and saving a document.
 */
public class ComposerApplicationEvent extends ApplicationEvent {

    private static final long serialVersionUID = 7L;
	private IlvFileFilter _filter;
    private URL _url;
 
    /**
     * ComposerApplicationEvent types.
     */
    public static final int COMPOSER_APPLICATION_FIRST = 2679;
    /**
     * Consecutive ids starting at 2679: 2679 before load, 2680 after load, 2681 before save, 2682
     * after save.
     */
    public static final int BEFORE_DOCUMENT_LOADED = COMPOSER_APPLICATION_FIRST;
    public static final int AFTER_DOCUMENT_LOADED = BEFORE_DOCUMENT_LOADED + 1;
    public static final int BEFORE_DOCUMENT_SAVED = AFTER_DOCUMENT_LOADED + 1;
    public static final int AFTER_DOCUMENT_SAVED = BEFORE_DOCUMENT_SAVED + 1;

    /**
     * Constructor.
     * @param id The id of the event.
     * @param document The document associated with this application event.
     * @param url The URL attached to this source.
     * @param filter the file filter used for loading or saving
     */
    public ComposerApplicationEvent(int id,
                                    IlvFileDocument document,
                                    URL url,
				    IlvFileFilter filter) {
	super(id, document);
	// Ids up to APPLICATION_LAST belong to the base ApplicationEvent types and are rejected. The
	// check comes after super because the call to super must come first.
	if (id <= APPLICATION_LAST)
	    throw new IllegalArgumentException("bad id");
	_url = url;
	_filter = filter;
    }

    /**
     * Returns the file filter used for loading or saving.
     * @return The file filter used for loading or saving.
     */
    public IlvFileFilter getSelectedFileFilter() {
	return _filter;
    }

    /**
     * Returns the URL related to this event.
     * @return The URL attached to the document for this event.
    */
    public URL getFileURL() {
        return _url;
    }

    /**
     * Highest composer event id, which is 2682.
     */
    public static int COMPOSER_APPLICATION_LAST = AFTER_DOCUMENT_SAVED;

}
