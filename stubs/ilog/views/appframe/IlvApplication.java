// Stand-in of the graphics library class ilog.views.appframe.IlvApplication, written from the project's callers.
package ilog.views.appframe;

import ilog.views.appframe.docview.IlvAbstractDocument;
import ilog.views.appframe.docview.IlvAbstractFileDocument;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentTemplate;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvFileDocument;
import ilog.views.appframe.docview.IlvFileDocumentTemplate;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.appframe.docview.IlvRecentFileList;
import ilog.views.appframe.docview.IlvViewContainer;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.appframe.event.ApplicationEvent;
import ilog.views.appframe.event.ApplicationListener;
import ilog.views.appframe.event.MessageEvent;
import ilog.views.appframe.settings.IlvSettings;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.appframe.settings.IlvSettingsManager;
import ilog.views.appframe.settings.IlvSettingsQuery;
import ilog.views.appframe.settings.SettingsListener;
import ilog.views.appframe.swing.mdi.IlvInternalFrame;
import ilog.views.appframe.util.IlvFileChooserSelection;
import ilog.views.appframe.util.IlvResourceClassResolver;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * An application of documents and views: the document templates and open documents, the
 * active document and view, the actions and the handlers that process them, the settings,
 * the string resources and the main window.
 *
 * An action command goes to the active view, then the active document, then the action
 * handlers, the first that processes it being the one that performs it.
 */
public class IlvApplication {

    /** A file chooser mode: choose a file to write. Other modes choose a file to read. */
    public static final int SAVE_MODE = 16;

    private final String name;
    private IlvMainWindow mainWindow;
    private final IlvResourceBundleManager bundles = new IlvResourceBundleManager();
    private final List<IlvResourceClassResolver> resolvers = new ArrayList<>();
    private final IlvSettingsManager settingsManager;
    private final Map<String, IlvDocumentTemplate> templates = new LinkedHashMap<>();
    private final List<IlvDocument> documents = new ArrayList<>();
    private final Map<String, Action> actions = new LinkedHashMap<>();
    private final List<ActionHandler> actionHandlers = new ArrayList<>();
    private final List<ApplicationListener> applicationListeners = new ArrayList<>();
    private final PropertyChangeSupport propertyChanges = new PropertyChangeSupport(this);
    private final IlvRecentFileList recentFiles = new IlvRecentFileList();
    private IlvDocument activeDocument;
    private IlvDocumentView activeView;

    public IlvApplication(String name) {
        this.name = name;
        settingsManager = new IlvSettingsManager(new IlvSettings(name));
    }

    public String getName() {
        return name;
    }

    // ---- main window and resources ----

    public IlvMainWindow getMainWindow() {
        return mainWindow;
    }

    public void setMainWindow(IlvMainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    public IlvResourceBundleManager getResourceBundleManager() {
        return bundles;
    }

    /** Returns the string of the key from the resource bundles, or the key itself if none has it. */
    public String getString(String key) {
        String s = bundles.getString(key);
        return s != null ? s : key;
    }

    public String getFormattedString(String key, Object[] arguments) {
        return MessageFormat.format(getString(key), arguments);
    }

    public ClassLoader getClassLoader() {
        return getClass().getClassLoader();
    }

    public void addURLResolver(IlvResourceClassResolver resolver) {
        resolvers.add(resolver);
    }

    /** Finds a resource: through the resolvers, then on the class path, then as a file. */
    public URL resolveURL(String path) {
        for (IlvResourceClassResolver r : resolvers) {
            URL url = r.resolve(path);
            if (url != null) {
                return url;
            }
        }
        URL url = getClassLoader().getResource(path);
        if (url != null) {
            return url;
        }
        File f = new File(path);
        try {
            return f.exists() ? f.toURI().toURL() : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** Returns the icon of the image at the path, or null if there is none. */
    public ImageIcon getImageIcon(String path) {
        URL url = resolveURL(path);
        return url == null ? null : new ImageIcon(url);
    }

    public void showMessage(String message) {
        JOptionPane.showMessageDialog(mainWindow instanceof Component ? (Component) mainWindow : null, message, name,
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    // ---- settings ----

    public IlvSettingsManager getSettingsManager() {
        return settingsManager;
    }

    public IlvSettingsElement selectElement(IlvSettingsQuery query) {
        return settingsManager.selectElement(query);
    }

    public void addSettingsListener(SettingsListener listener) {
        settingsManager.addSettingsListener(listener);
    }

    // ---- listeners ----

    public void addApplicationListener(ApplicationListener listener) {
        applicationListeners.add(listener);
    }

    public void removeApplicationListener(ApplicationListener listener) {
        applicationListeners.remove(listener);
    }

    public void fireApplicationEvent(ApplicationEvent event) {
        for (ApplicationListener l : new ArrayList<>(applicationListeners)) {
            l.applicationEventReceived(event);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChanges.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChanges.removePropertyChangeListener(listener);
    }

    protected void firePropertyChange(String property, Object oldValue, Object newValue) {
        propertyChanges.firePropertyChange(property, oldValue, newValue);
    }

    // ---- actions ----

    /** Registers an action under its command. */
    public void addAction(Action action) {
        actions.put((String) action.getValue(Action.ACTION_COMMAND_KEY), action);
    }

    public Action getAction(String command) {
        return actions.get(command);
    }

    public Action[] getActions() {
        return actions.values().toArray(new Action[0]);
    }

    public void addActionHandler(ActionHandler handler) {
        actionHandlers.add(handler);
    }

    public void removeActionHandler(ActionHandler handler) {
        actionHandlers.remove(handler);
    }

    /** Returns who processes actions, in the order they are asked. */
    private List<ActionHandler> handlerChain() {
        List<ActionHandler> chain = new ArrayList<>();
        if (activeView != null) {
            chain.add(activeView);
        }
        if (activeDocument != null) {
            chain.add(activeDocument);
        }
        chain.addAll(actionHandlers);
        return chain;
    }

    public void sendActionEvent(String command) {
        sendActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
    }

    /** Performs the command by the first handler that processes it; returns whether one did. */
    public boolean sendActionEvent(ActionEvent event) {
        for (ActionHandler h : handlerChain()) {
            if (h.isProcessingAction(event.getActionCommand())) {
                h.actionPerformed(event);
                return true;
            }
        }
        return false;
    }

    /** Updates the state of the action of the command through the first handler that processes it. */
    public void updateAction(String command) {
        Action action = getAction(command);
        if (action == null) {
            return;
        }
        boolean processed = false;
        for (ActionHandler h : handlerChain()) {
            if (h.isProcessingAction(command)) {
                processed = true;
                if (h.updateAction(action)) {
                    return;
                }
            }
        }
        action.setEnabled(processed);
    }

    /** Updates the state of all actions, as the active document or view changed. */
    public void updateActions() {
        for (Action action : getActions()) {
            updateAction((String) action.getValue(Action.ACTION_COMMAND_KEY));
        }
    }

    public void updateActionsByCategory(String category) {
        for (Action action : getActions()) {
            if (IlvAction.HasCategory(action, category)) {
                updateAction((String) action.getValue(Action.ACTION_COMMAND_KEY));
            }
        }
    }

    /** Sends a message to the views of the open documents. */
    public void sendMessage(String message, MessageEvent event) {
        for (IlvDocument d : getOpenDocuments()) {
            for (int i = 0; i < d.getViewCount(); i++) {
                d.getView(i).receiveMessage(event);
            }
        }
    }

    // ---- documents ----

    public void addDocumentTemplate(IlvDocumentTemplate template) {
        templates.put(template.getName(), template);
    }

    public IlvDocumentTemplate getDocumentTemplate(String templateName) {
        return templates.get(templateName);
    }

    private IlvDocumentTemplate defaultTemplate() {
        return templates.isEmpty() ? null : templates.values().iterator().next();
    }

    /** Makes a new document of the first template, shown in a new view. */
    public IlvDocument newDocument() {
        return newDocument(defaultTemplate(), true, null);
    }

    /** Makes a new document of the first template, initialized with the argument. */
    public IlvDocument newDocument(Object userArg, boolean show) {
        return newDocument(defaultTemplate(), show, userArg);
    }

    /** Makes a new document of the template; returns null if it could not be initialized. */
    public IlvDocument newDocument(IlvDocumentTemplate template, boolean show, Object userArg) {
        if (template == null) {
            return null;
        }
        IlvDocument document = template.createDocument();
        if (document instanceof IlvAbstractDocument && !((IlvAbstractDocument) document).initializeDocument(userArg)) {
            return null;
        }
        documents.add(document);
        fireApplicationEvent(new ApplicationEvent(ApplicationEvent.DOCUMENT_OPENED, document));
        if (show) {
            template.newViewContainer(document, document.getTitle(), true);
        }
        setActiveDocument(document);
        return document;
    }

    /** Opens a file with the template whose filter matches its extension; returns null if it fails. */
    public IlvDocument openDocument(URL url) {
        for (IlvDocumentTemplate t : templates.values()) {
            if (!(t instanceof IlvFileDocumentTemplate)) {
                continue;
            }
            IlvFileFilter filter = ((IlvFileDocumentTemplate) t).getFilter(url.getPath());
            if (filter == null) {
                continue;
            }
            IlvDocument document = newDocument(t, false, null);
            if (!(document instanceof IlvFileDocument) || !((IlvFileDocument) document).readDocument(url, filter)) {
                closeDocument(document);
                return null;
            }
            if (document instanceof IlvAbstractFileDocument) {
                ((IlvAbstractFileDocument) document).setPathName(url);
            }
            document.setModified(false);
            if (!Boolean.FALSE.equals(document.getProperty("MRU"))) {
                recentFiles.addRecentFileURL(url);
            }
            t.newViewContainer(document, document.getTitle(), true);
            return document;
        }
        return null;
    }

    /** Closes a document: its views are closed and it is forgotten. */
    public void closeDocument(IlvDocument document) {
        if (document == null) {
            return;
        }
        if (document instanceof IlvAbstractDocument) {
            ((IlvAbstractDocument) document).documentClosing();
        }
        documents.remove(document);
        for (int i = 0; i < document.getViewCount(); i++) {
            IlvDocumentView view = document.getView(i);
            closeView(document, view);
            if (view.getViewContainer() instanceof IlvInternalFrame) {
                ((IlvInternalFrame) view.getViewContainer()).dispose();
            }
        }
        if (document instanceof IlvAbstractDocument) {
            ((IlvAbstractDocument) document).clean();
        }
        if (activeDocument == document) {
            setActiveDocument(documents.isEmpty() ? null : documents.get(documents.size() - 1));
        }
        fireApplicationEvent(new ApplicationEvent(ApplicationEvent.DOCUMENT_CLOSED, document));
    }

    public IlvDocument[] getOpenDocuments() {
        return documents.toArray(new IlvDocument[0]);
    }

    public int getOpenedDocumentCount() {
        return documents.size();
    }

    /** Returns the active document (the flag is for documents of views outside the main window). */
    public IlvDocument getActiveDocument(boolean inMainWindow) {
        return activeDocument;
    }

    public void setActiveDocument(IlvDocument document) {
        IlvDocument old = activeDocument;
        activeDocument = document;
        firePropertyChange("ActiveDocument", old, document);
        updateActions();
    }

    public IlvDocumentView getActiveView(boolean inMainWindow) {
        return activeView;
    }

    /** Makes the view active; if asked, its view container is brought to the front. */
    public void setActiveView(IlvDocumentView view, boolean toFront) {
        setActiveView(view);
        if (toFront && view != null && view.getViewContainer() instanceof IlvInternalFrame) {
            IlvInternalFrame frame = (IlvInternalFrame) view.getViewContainer();
            frame.toFront();
            try {
                frame.setSelected(true);
            } catch (java.beans.PropertyVetoException e) {
                // The frame refuses the focus; it stays in front.
            }
        }
    }

    /** Makes the document active, with the given view of it. */
    public void setActiveDocument(IlvDocument document, IlvDocumentView view, boolean toFront) {
        setActiveDocument(document);
        if (view != null) {
            setActiveView(view, toFront);
        }
    }

    public void setActiveView(IlvDocumentView view) {
        IlvDocumentView old = activeView;
        if (old == view) {
            return;
        }
        if (old != null) {
            fireApplicationEvent(new ApplicationEvent(ApplicationEvent.DOCUMENT_VIEW_DEACTIVATED, old.getDocument(), old));
        }
        activeView = view;
        if (view != null) {
            setActiveDocument(view.getDocument());
            fireApplicationEvent(new ApplicationEvent(ApplicationEvent.DOCUMENT_VIEW_ACTIVATED, view.getDocument(), view));
        }
        firePropertyChange("ActiveView", old, view);
        updateActions();
    }

    /**
     * Shows a new view of the document in a new internal frame of the main window. The view gets
     * its application, document and container through its setters, then is initialized.
     */
    public void showView(IlvDocument document, IlvDocumentView view, String title, boolean show) {
        IlvInternalFrame frame = new IlvInternalFrame(view, title != null ? title : document.getTitle());
        set(view, "setApplication", IlvApplication.class, this);
        set(view, "setDocument", IlvDocument.class, document);
        set(view, "setViewContainer", IlvViewContainer.class, frame);
        if (document instanceof IlvAbstractDocument) {
            ((IlvAbstractDocument) document).addView(view);
        }
        fireApplicationEvent(new ApplicationEvent(ApplicationEvent.DOCUMENT_VIEW_CREATED, document, view));
        view.initializeView(document);
        fireApplicationEvent(new ApplicationEvent(ApplicationEvent.DOCUMENT_VIEW_INITIALIZED, document, view));
        frame.addInternalFrameListener(new InternalFrameAdapter() {
            @Override
            public void internalFrameActivated(InternalFrameEvent e) {
                setActiveView(view);
            }

            @Override
            public void internalFrameClosed(InternalFrameEvent e) {
                viewClosed(document, view);
            }
        });
        if (mainWindow != null) {
            mainWindow.addViewContainer(frame);
        }
        frame.setVisible(show);
        setActiveView(view);
    }

    /** A view container was closed: its view is gone, and the document with its last view. */
    private void viewClosed(IlvDocument document, IlvDocumentView view) {
        if (!documents.contains(document) || !(document instanceof IlvAbstractDocument)) {
            return;
        }
        closeView(document, view);
        ((IlvAbstractDocument) document).removeView(view);
        if (document.getViewCount() == 0) {
            closeDocument(document);
        }
    }

    private void closeView(IlvDocument document, IlvDocumentView view) {
        fireApplicationEvent(new ApplicationEvent(ApplicationEvent.DOCUMENT_VIEW_CLOSING, document, view));
        view.viewClosing();
        view.viewClosed();
        fireApplicationEvent(new ApplicationEvent(ApplicationEvent.DOCUMENT_VIEW_CLOSED, document, view));
        if (activeView == view) {
            setActiveView(null);
        }
    }

    private static void set(Object target, String setter, Class<?> type, Object value) {
        try {
            Method m = target.getClass().getMethod(setter, type);
            m.invoke(target, value);
        } catch (NoSuchMethodException e) {
            // The view keeps no such property.
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- files ----

    public IlvRecentFileList getRecentFileList() {
        return recentFiles;
    }

    /**
     * Shows a file chooser with the filters of the template; mode {@link #SAVE_MODE} chooses a
     * file to write. Returns the chosen file, or null if the choice is cancelled.
     */
    public IlvFileChooserSelection[] showFileChooser(File directory, String title, int mode,
                                                     IlvFileDocumentTemplate template, Component parent) {
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setDialogTitle(title);
        if (template != null) {
            chooser.setAcceptAllFileFilterUsed(false);
            for (int i = 0; i < template.getFilterCount(); i++) {
                chooser.addChoosableFileFilter(template.getFilter(i));
            }
            if (template.getDefaultFilter() != null) {
                chooser.setFileFilter(template.getDefaultFilter());
            }
        }
        int answer = mode == SAVE_MODE ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        if (answer != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
            return null;
        }
        IlvFileFilter filter = chooser.getFileFilter() instanceof IlvFileFilter ? (IlvFileFilter) chooser.getFileFilter() : null;
        File file = chooser.getSelectedFile();
        if (mode == SAVE_MODE && filter != null && !filter.accept(file)) {
            file = new File(file.getPath() + "." + filter.getExtension());
        }
        try {
            return new IlvFileChooserSelection[] {new IlvFileChooserSelection(file.toURI().toURL(), filter)};
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** Saves the active document, asking for a file if it has none. */
    public boolean saveActiveDocument(boolean askName) {
        return saveDocument(activeDocument, askName);
    }

    /** Saves the active document under a file the user chooses. */
    public boolean saveAsActiveDocument(boolean askName) {
        return saveDocument(activeDocument, true);
    }

    public void saveAllDocuments() {
        for (IlvDocument d : getOpenDocuments()) {
            if (d.isModified()) {
                saveDocument(d, false);
            }
        }
    }

    private boolean saveDocument(IlvDocument document, boolean askName) {
        if (!(document instanceof IlvAbstractFileDocument)) {
            return false;
        }
        IlvAbstractFileDocument d = (IlvAbstractFileDocument) document;
        IlvFileDocumentTemplate template = d.getDocumentTemplate() instanceof IlvFileDocumentTemplate
            ? (IlvFileDocumentTemplate) d.getDocumentTemplate() : null;
        URL url = d.getPathName();
        IlvFileFilter filter = url == null || template == null ? null : template.getFilter(url.getPath());
        if (askName || url == null || filter == null) {
            IlvFileChooserSelection[] choice = showFileChooser(null, getString("Save"), SAVE_MODE, template,
                                                               mainWindow instanceof Component ? (Component) mainWindow : null);
            if (choice == null || choice.length == 0 || choice[0].getFilter() == null) {
                return false;
            }
            url = choice[0].getURL();
            filter = choice[0].getFilter();
        }
        if (!d.writeDocument(url, filter)) {
            return false;
        }
        d.setPathName(url);
        d.setModified(false);
        recentFiles.addRecentFileURL(url);
        return true;
    }

    // ---- cursors ----

    /** Sets the cursor on the main window and the open views; returns their previous cursors. */
    public HashMap<Component, Cursor> applyCursor(Cursor cursor) {
        HashMap<Component, Cursor> previous = new HashMap<>();
        List<Object> targets = new ArrayList<>();
        targets.add(mainWindow);
        for (IlvDocument d : getOpenDocuments()) {
            for (int i = 0; i < d.getViewCount(); i++) {
                targets.add(d.getView(i));
            }
        }
        for (Object o : targets) {
            if (o instanceof Component) {
                Component c = (Component) o;
                previous.put(c, c.getCursor());
                c.setCursor(cursor);
            }
        }
        return previous;
    }

    /** Gives back the cursors returned by {@link #applyCursor}. */
    public void restoreCursor(HashMap<Component, Cursor> previous) {
        if (previous != null) {
            for (Map.Entry<Component, Cursor> e : previous.entrySet()) {
                e.getKey().setCursor(e.getValue());
            }
        }
    }
}
