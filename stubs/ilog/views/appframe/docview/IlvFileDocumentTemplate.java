// Stand-in of the graphics library class ilog.views.appframe.docview.IlvFileDocumentTemplate, written from the project's callers.
package ilog.views.appframe.docview;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.settings.IlvSettingsElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The template of file documents of one kind: the document class, the view class that shows
 * them, and the file types (filters) they are read from and written to.
 */
public class IlvFileDocumentTemplate implements IlvDocumentTemplate {

    private final IlvApplication application;
    private final String name;
    private final Class<? extends IlvAbstractDocument> documentClass;
    private final Class<? extends IlvDocumentView> viewClass;
    private final IlvSettingsElement settings;
    private final List<IlvFileFilter> filters = new ArrayList<>();
    private IlvFileFilter defaultFilter;

    public IlvFileDocumentTemplate(IlvApplication application, String name,
                                   Class<? extends IlvAbstractDocument> documentClass,
                                   Class<? extends IlvDocumentView> viewClass,
                                   IlvSettingsElement settings) {
        this.application = application;
        this.name = name;
        this.documentClass = documentClass;
        this.viewClass = viewClass;
        this.settings = settings != null ? settings : new IlvSettingsElement(name);
    }

    public String getName() {
        return name;
    }

    public IlvSettingsElement getSettingsElement() {
        return settings;
    }

    public void addFilter(IlvFileFilter filter) {
        filters.add(filter);
        if (defaultFilter == null) {
            defaultFilter = filter;
        }
    }

    public int getFilterCount() {
        return filters.size();
    }

    public IlvFileFilter getFilter(int index) {
        return filters.get(index);
    }

    public IlvFileFilter getDefaultFilter() {
        return defaultFilter;
    }

    public void setDefaultFilter(IlvFileFilter filter) {
        defaultFilter = filter;
    }

    /** Returns the filter whose extension the file name has, or null. */
    public IlvFileFilter getFilter(String fileName) {
        for (IlvFileFilter f : filters) {
            if (fileName.toLowerCase().endsWith("." + f.getExtension().toLowerCase())) {
                return f;
            }
        }
        return null;
    }

    public IlvDocument createDocument() {
        try {
            IlvAbstractDocument document = documentClass.getDeclaredConstructor().newInstance();
            document.setApplication(application, this);
            return document;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + documentClass.getName(), e);
        }
    }

    /** Makes a new view of the document and shows it in a new view container of the main window. */
    public void newViewContainer(IlvDocument document, String containerName, boolean show) {
        IlvDocumentView view;
        try {
            view = viewClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make a " + viewClass.getName(), e);
        }
        application.showView(document, view, containerName, show);
    }
}
