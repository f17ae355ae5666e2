// Stand-in of the graphics library class ilog.views.appframe.docview.IlvAbstractDocument, written from the project's callers.
package ilog.views.appframe.docview;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.event.IlvMessageMapper;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
 * The base of documents: their application, template, title, properties, views and undo
 * history, and the actions they map to their own methods (see {@link #registerMappings}).
 */
public abstract class IlvAbstractDocument implements IlvDocument {

    /** The property that holds the documents attached to this one (an Object[]). */
    public static final String ATTACHED_DOCUMENTS = "AttachedDocuments";

    private IlvApplication application;
    private IlvDocumentTemplate template;
    private String title;
    private boolean modified;
    private final Map<String, Object> properties = new HashMap<>();
    private final List<IlvDocumentView> views = new ArrayList<>();
    private final UndoManager undoManager = new UndoManager();
    private IlvMessageMapper mapper;

    protected IlvAbstractDocument() {
        properties.put(ATTACHED_DOCUMENTS, new Object[0]);
    }

    /** Called by the application on a new document, before its views. */
    public void setApplication(IlvApplication application, IlvDocumentTemplate template) {
        this.application = application;
        this.template = template;
    }

    /** Initializes the document and maps its actions; returns false if it could not be made. */
    public boolean initializeDocument(Object userArg) {
        mapper = new IlvMessageMapper(this);
        registerMappings(mapper);
        return true;
    }

    /** Maps action commands to methods of this document: Undo and Redo here. */
    protected void registerMappings(IlvMessageMapper msgMapper) {
        msgMapper.registerActionMethod("Undo", "undo");
        msgMapper.registerActionStateMethod("Undo", "updateUndo");
        msgMapper.registerActionMethod("Redo", "redo");
        msgMapper.registerActionStateMethod("Redo", "updateRedo");
    }

    public IlvApplication getApplication() {
        return application;
    }

    public IlvDocumentTemplate getDocumentTemplate() {
        return template;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }

    /** Attaches another document to this one (closed with it when asked). */
    public void attachDocument(IlvDocument document, boolean closeWithThis) {
        if (document == null) {
            return;
        }
        List<Object> attached = new ArrayList<>(Arrays.asList((Object[]) getProperty(ATTACHED_DOCUMENTS)));
        attached.add(document);
        setProperty(ATTACHED_DOCUMENTS, attached.toArray());
    }

    public void addView(IlvDocumentView view) {
        views.add(view);
    }

    public void removeView(IlvDocumentView view) {
        views.remove(view);
    }

    public IlvDocumentView[] getViews() {
        return views.toArray(new IlvDocumentView[0]);
    }

    public int getViewCount() {
        return views.size();
    }

    public IlvDocumentView getView(int index) {
        return views.get(index);
    }

    /** Returns the active view of the application if it shows this document, else the first view. */
    public IlvDocumentView getActiveView() {
        IlvDocumentView active = application == null ? null : application.getActiveView(false);
        if (active != null && views.contains(active)) {
            return active;
        }
        return views.isEmpty() ? null : views.get(0);
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /** Adds an edit to the undo history; the document is modified. */
    public void addEdit(UndoableEdit edit) {
        undoManager.addEdit(edit);
        setModified(true);
    }

    public void undo() {
        if (undoManager.canUndo()) {
            undoManager.undo();
        }
    }

    public void redo() {
        if (undoManager.canRedo()) {
            undoManager.redo();
        }
    }

    public void updateUndo(Action action) {
        action.setEnabled(undoManager.canUndo());
    }

    public void updateRedo(Action action) {
        action.setEnabled(undoManager.canRedo());
    }

    public boolean isProcessingAction(String command) {
        return mapper != null && mapper.isProcessingAction(command);
    }

    public boolean updateAction(Action action) {
        return mapper != null && mapper.updateAction(action);
    }

    public void actionPerformed(ActionEvent event) {
        if (mapper != null) {
            mapper.actionPerformed(event);
        }
    }

    /** Called by the application before the document is closed. */
    public void documentClosing() {
    }

    /** Releases what the document holds, when it is closed. */
    public void clean() {
        undoManager.discardAllEdits();
        views.clear();
    }
}
