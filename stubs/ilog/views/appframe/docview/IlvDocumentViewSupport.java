// Stand-in of the graphics library class ilog.views.appframe.docview.IlvDocumentViewSupport, written from the project's callers.
package ilog.views.appframe.docview;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.event.IlvMessageMapper;
import ilog.views.appframe.event.MessageEvent;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Action;

/**
 * Does the plain work of a document view for it: keeps its document, application and view
 * container (telling listeners of the properties "Document", "Application" and
 * "ViewContainer"), and maps action commands to methods of the view.
 */
public class IlvDocumentViewSupport {

    private final IlvDocumentView view;
    private final PropertyChangeSupport changes;
    private final IlvMessageMapper mapper;
    private IlvDocument document;
    private IlvApplication application;
    private IlvViewContainer viewContainer;

    public IlvDocumentViewSupport(IlvDocumentView view) {
        this.view = view;
        changes = new PropertyChangeSupport(view);
        mapper = new IlvMessageMapper(view);
    }

    public IlvDocumentView getView() {
        return view;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    public IlvDocument getDocument() {
        return document;
    }

    public void setDocument(IlvDocument document) {
        IlvDocument old = this.document;
        this.document = document;
        changes.firePropertyChange("Document", old, document);
    }

    public IlvApplication getApplication() {
        return application;
    }

    public void setApplication(IlvApplication application) {
        IlvApplication old = this.application;
        this.application = application;
        changes.firePropertyChange("Application", old, application);
    }

    public IlvViewContainer getViewContainer() {
        return viewContainer;
    }

    public void setViewContainer(IlvViewContainer container) {
        IlvViewContainer old = viewContainer;
        viewContainer = container;
        changes.firePropertyChange("ViewContainer", old, container);
    }

    public void registerActionMethod(String command, String methodName) {
        mapper.registerActionMethod(command, methodName);
    }

    public void registerActionStateMethod(String command, String methodName) {
        mapper.registerActionStateMethod(command, methodName);
    }

    public boolean isProcessingAction(String command) {
        return mapper.isProcessingAction(command);
    }

    public boolean updateAction(Action action) {
        return mapper.updateAction(action);
    }

    public void actionPerformed(ActionEvent event) {
        mapper.actionPerformed(event);
    }

    /** Messages are not mapped; the view gets nothing more from them. */
    public void receiveMessage(MessageEvent event) {
    }
}
