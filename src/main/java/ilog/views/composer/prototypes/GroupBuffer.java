/*
 * Provides a Composer document that edits either an ordinary grapher whose groups and value
 * sources live in an IlvGroupBag, or a single prototype that is usually copied from its library.
 * Manager content and selection events reach contentsChanged and selectionChanged. These keep the
 * prototype's element tree in step with graphics inserted into or removed from the manager, and
 * record group selection changes for undo. groupObjects, unGroupObjects and deleteSelection
 * restructure groups and push undoable edits built from the inner edit classes. Saving a prototype
 * runs beforeSaving, which chooses a library, then writeIVLDocument, which hands a copy to the
 * prototype palette and reloads each open buffer that uses the old prototype through
 * BufferToReload. The flags _contentsChangedEnabled and _undoLock are shared by the buffer and its
 * edits; they mute the event handlers while the code changes the structure itself.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvRecentFileList;
import ilog.views.appframe.docview.IlvViewContainer;
import ilog.views.appframe.swing.mdi.IlvInternalFrame;
import ilog.views.composer.Composer;
import ilog.views.composer.ComposerPropertySheet;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.event.InteractorChangedEvent;
import ilog.views.event.InteractorListener;
import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ObjectInsertedEvent;
import ilog.views.event.ObjectRemovedEvent;
import ilog.views.interactor.IlvMakeLinkInteractor;
import ilog.views.io.IlvReadFileException;
import ilog.views.prototypes.IlvConnectInteractor;
import ilog.views.prototypes.IlvFileValueException;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGraphicGroup;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupException;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.IlvValueException;
import ilog.views.prototypes.IlvValueSource;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * Becomes a manager tree listener in ensureManager. A non-null _prototype switches most methods
 * into prototype-editing mode; otherwise they act on the plain group bag or defer to the
 * superclass.
 */
public class GroupBuffer
    extends IlvGrapherDocument
    implements ManagerContentChangedListener{

    /**
     * Holds the top-level groups and value sources of this document. It is created on the manager
     * in ensureManager and set to null in documentClosing, so code that uses it must run between
     * those two points.
     */
    IlvGroupBag _groupBag;
    /**
     * Prototype being edited, or null for an ordinary grapher document. When it came from a
     * library it is a copy, so edits do not reach the library's instance until a save.
     */
    IlvPrototype _prototype;
    /**
     * Library prototype that _prototype was copied from, or null when the edited prototype has no
     * library. A successful save replaces it with the prototype the palette returns.
     */
    IlvPrototype _original;

    /**
     * These fields are used internaly for
     * some modifications in documents concerning
     * persistence and undo/redo operations
     */
    boolean _contentsChangedEnabled;
    /**
     * True only while deleteSelection runs the superclass delete. contentsChanged handles removed
     * group frames only when it is set, so frames removed at other times leave the group tree
     * untouched.
     */
    boolean _deletingSelections;
    /**
     * Elements that contentsChanged queued while removal events were adjusting; they are drained
     * when a type-32 event arrives. An inserted graphic whose element is still queued is taken off
     * the queue instead of being added again.
     */
    Vector _toRemove;
    /**
     * Parallel lists filled by removeElement: entry i is a detached element and entry i of
     * _removedElementGroups is the group it was detached from. deleteSelection clears both lists
     * before a delete and hands them to DeleteGroupSelectionsEdit afterwards.
     */
    Vector _removedElements;
    Vector _removedElementGroups;
    /**
     * Set while an edit in this file replays a change, so selectionChanged records no new
     * selection edit for the frames that the replay selects or deselects.
     */
    boolean _undoLock;

    /**
     * Property keys under which deleteSelection stores each deleted element's layer and interactor
     * on its graphic; DeleteGroupSelectionsEdit.undo reads them back to restore both.
     */
    private static final String _savedLayerProperty    = "__saved_layer__";
    private static final String _savedInteractorProperty = "__saved_interactor__";
    /**
     * Label appended after the library names in the beforeSaving list; choosing it clears the path
     * name instead of pointing it at an existing library file.
     */
    private static final String _newLibrary     =
    	I18N.Get("GroupBuffer_212_New_Library");

    /**
     * 
     * This is used to choose whether or not
     * to convert protoypes to graphics.
     * The user is first asked,
     * then next time that the function has to be
     * applied, the same choice made by the user is
     * applied without asking twice.
     *
     */
    private boolean alreadyAskedAnswer = false;
    /**
     * Only isGraphLayoutAllowed sets these two flags and neither is reset afterwards, so one
     * answer holds for the rest of this document's life.
     */
    private boolean alreadyAsked = false;

    /**
     * Starts with content tracking on and empty working vectors; _groupBag stays null until
     * ensureManager runs.
     */
    public GroupBuffer(){
	_contentsChangedEnabled = true;
	_toRemove = new Vector();
	_removedElements = new Vector();
	_removedElementGroups = new Vector();
    }

    /**
     * Creates the group bag on the manager made by the superclass and subscribes this document to
     * content and selection changes of the whole manager tree; clean removes both subscriptions.
     */
    protected void ensureManager(Object userArg){
	super.ensureManager(userArg);
	IlvManager manager = getManager();
	_groupBag = new IlvGroupBag(manager);
	manager.addManagerTreeContentChangedListener(this);
	manager.addManagerTreeSelectionListener(this);
    }

    public IlvPrototype getPrototype(){
	return _prototype;
    }

    /**
     * Unsubscribes before the superclass cleanup; when no manager was ever created there is
     * nothing to remove.
     */
    public void clean(){
	IlvManager manager = getManager();
	if (manager != null){
	    manager.removeManagerTreeContentChangedListener(this);
	    manager.removeManagerTreeSelectionListener(this);
	}
	super.clean();
    }

    /**
     * Gives each new view a listener that deselects all groups whenever the link-making interactor
     * becomes the view's interactor. Views without a manager view get no listener.
     */
    public void viewInitialized(IlvJDocumentManagerView view){
	if (view.getManagerView() == null)
	    return;
	view.getManagerView().addInteractorListener
	    (new InteractorListener(){
		    public void interactorChanged(InteractorChangedEvent event){
			if (event.getNewValue() instanceof IlvMakeLinkInteractor)
			    // groups are deselected while making links
			    _groupBag.deSelectAllGroups(true);
		    }
		});
    }

    /**
     * The sheet belongs to the extension and is shared by all documents; clearSheet, beforeSaving
     * and addValueSource check or use it knowing another buffer may own what it shows.
     */
    public ComposerPropertySheet getPropertySheet(){
	return PrototypesExtension.Get().getPropertySheet();
    }

    public IlvGroupBag getGroupBag(){
	return _groupBag;
    }

    /**
     * Returns the interactor of the globally active view, not necessarily of a view of this
     * document, or null when no view is active.
     */
    public IlvManagerViewInteractor getInteractor(){
	IlvJDocumentManagerView view =
	    (IlvJDocumentManagerView)Composer.CONTEXT.getActiveView(true);
	return view == null ? null : view.getManagerView().getInteractor();
    }

    /**
     * Resizes the active internal frame to the group's bounding box plus fixed margins of 120 and
     * 150, then translates the active view so the box's top-left corner lands at (50, 50).
     * Example: a box at (200, 100) of size 300 by 200 gives a 420 by 350 frame and a translation
     * of (-150, -50). The resize is skipped when the container is not an internal frame.
     */
    public void fitToGroup(IlvGroup group){
	IlvRect bbox = group.boundingBox(null);
	IlvViewContainer container =
	    Composer.CONTEXT.getMainWindow().getActiveViewContainer();
	if (container instanceof IlvInternalFrame){
	    IlvInternalFrame cont = (IlvInternalFrame)container;
	    Rectangle rect = cont.getBounds();
	    cont.reshape(rect.x,
			 rect.y,
			 (int)bbox.width + 120,
			 (int)bbox.height + 150);
	}
	IlvJDocumentManagerView v =
	    (IlvJDocumentManagerView)Composer.CONTEXT.getActiveView(true);
	IlvManagerView view = v.getManagerView();
	view.setTransformer(new IlvTransformer(new IlvPoint(-bbox.x+50,
							    -bbox.y+50)));
    }

    /**
     * Loads a prototype for editing. A prototype from a library is copied, so the library version
     * stays intact until saving, and the document's path becomes the library URL; a prototype
     * without a library is edited in place. If the copy fails, an error is reported and the method
     * returns before anything is added to the group bag.
     */
    public void editPrototype(IlvPrototype prototype){
	fitToGroup(prototype);
	if (prototype.getLibrary() != null){
	    try{
		_prototype = (IlvPrototype)prototype.copy();
	    }catch (IlvValueException e){
		error(I18N.Get("GroupBuffer_213_Could_not_copy_prototype___") +
		     e.getMessage());
		return;
	    }
	    _original = prototype;
	    setPathName(prototype.getLibrary().getURL());
	}else{
	    _prototype = prototype;
	    _original = null;
	}
	// The prototype becomes a top-level group of the bag, and group selection is then disabled for
	// this bag.
	_groupBag.addGroup(_prototype);
	String fileName = "";
	// The title text is the library's file path only when the library URL uses the file protocol;
	// in every other case setTitle receives an empty string.
	if (_original != null){
	    IlvPrototypeLibrary lib = _original.getLibrary();
	    URL url = lib.getURL();
	    if (url != null && url.getProtocol().equals("file")){
		fileName = url.getFile().replace('/', File.separatorChar);
		int index = fileName.lastIndexOf('.');
	    }
	}
	setTitle(fileName);
	_groupBag.setGroupSelectionEnabled(false);
	// A freshly loaded prototype starts unmodified, even though adding it to the bag may have
	// fired content events.
	needSaving(false);
	getManager().setSelectionEventSource(null);
    }

    /**
     * In prototype mode, saving writes the prototype's library rather than the manager content,
     * and only file URLs are accepted; any other URL returns false without writing. Plain grapher
     * documents use the superclass writer.
     */
    public boolean writeIVLDocument(URL url, boolean value){
	if (_prototype != null){
	    if (url != null && url.getProtocol().equals("file")){
		String path = url.getFile().replace('/', File.separatorChar);
		try{
		    // Drops initial values whose names the prototype no longer defines, so the saved
		    // prototype carries no stale entries. Example: initial names {a, b} and value names
		    // {a, c} remove b. An IlvValueException here is ignored and the save continues.
		    String[] initialNames = _prototype.getInitialValueNames();
		    if (initialNames != null){
			String[] names = _prototype.getValueNames(true);
			for (int i = 0; i < initialNames.length; i++){
			    boolean valid = false;
			    for (int j = 0; j < names.length; j++)
				if (names[j].equals(initialNames[i])){
				    valid = true;
				    break;
				}
			    if (!valid)
				_prototype.removeInitialValue(initialNames[i]);
			}
		    }
		}catch (IlvValueException e){
		}
		// The prototype is copied again, so the buffer keeps editing its own instance while the
		// copy goes to the library.
		IlvPrototype oldproto = _original;
		IlvPrototype newproto;
		try{
		    newproto = (IlvPrototype)_prototype.copy();
		}catch (IlvValueException e){
		    error(I18N.Get
			  ("GroupBuffer_213_Could_not_copy_prototype___") +
			  e.getMessage());
		    return false;
		}
		_original = newproto;
		// getBuffersToReload runs before the save, because each BufferToReload writes its buffer
		// to a temporary file when constructed, while those buffers still refer to the old
		// prototype.
		Enumeration buffers = getBuffersToReload(oldproto);
		PrototypesExtension gpext = PrototypesExtension.Get();
		try{
		    // savePrototype returns the prototype now held by the library, or null when the user
		    // cancelled; an IOException is reported and returns false.
		    _original = gpext.getPrototypePalette()
			.savePrototype(oldproto, newproto, path, this);
		}catch (IOException e){
		    gpext.message(e.getMessage(), true);
		    return false;
		}

		// On cancel the old prototype becomes the original again, and each temporary file is
		// deleted without reloading any buffer.
		if (_original == null){
		    _original = oldproto;
		    while (buffers.hasMoreElements())
			((BufferToReload)buffers.nextElement()).deleteTempFile();
		    message(I18N.Get("GroupBuffer_218_Save_cancelled"), false);
		    return false;
		}
		// reload and update are done after
		// so that if the saving fails,
		// nothing changes in the documents
		while (buffers.hasMoreElements()){
		    ((BufferToReload)buffers.nextElement()).reload();
		}
		// After the reloads, every open prototype buffer looks up its original again in a possibly
		// replaced library.
		updateOriginalPrototypes();
		return true;
	    }
	    return false;
	}else{
	    return super.writeIVLDocument(url, value);
	}
    }

    /**
     * For each open GroupBuffer with an original, looks its library up again by name. When the
     * lookup returns a different library object, _original becomes that library's prototype with
     * the same name. Read errors are ignored and leave _original unchanged.
     */
    private static void updateOriginalPrototypes(){
	IlvDocument[] allbuffers = Composer.CONTEXT.getOpenDocuments();
	for (int i = 0; i < Composer.CONTEXT.getOpenedDocumentCount(); i++){
	    if (allbuffers[i] instanceof GroupBuffer){
		GroupBuffer buffer =
		    (GroupBuffer)allbuffers[i];
		if (buffer._original != null){
		    IlvPrototypeLibrary oldlib = buffer._original.getLibrary();
		    try{
			IlvPrototypeLibrary newlib =
			    IlvPrototypeLibrary.getLibrary(oldlib.getName());
			if (newlib != oldlib)
			    buffer._original = newlib.getPrototype
				(buffer._original.getName());
		    }catch (IlvReadFileException e){
		    }
		}
	    }
	}
    }

    /**
     * Reads the file through the superclass, then registers each prototype library in the group
     * bag with the palette. Each library is made current, bound to the URL just read and removed
     * from the recent-file list, and the document is flagged to stay out of that list. Returns
     * false only when libraries were found but the file gave neither groups nor manager objects.
     * Value errors are reported with one console line per failing value and still return true.
     */
    protected boolean readIVLDocument(URL url)
	throws IOException, IlvReadFileException {
	boolean ok = true;
	try{
	    super.readIVLDocument(url);
	    if (_groupBag != null){
		Enumeration libs = _groupBag.getLibraries();
		if (libs != null && libs.hasMoreElements()){
		    while (libs.hasMoreElements()){
			IlvPrototypeLibrary lib =
			    (IlvPrototypeLibrary)libs.nextElement();
			if (lib != null){
			    PrototypesExtension gpext =
				PrototypesExtension.Get();
			    try{
				// Runtime errors from the palette while registering a library are swallowed, so
				// the remaining libraries are still processed and made current.
				gpext.getPrototypePalette().
				    libraryLoaded(lib, _groupBag);
			    }catch (RuntimeException e){
			    }
			    gpext.getPrototypePalette().setCurrentLibrary(lib);
			    lib.setURL(url);
			    IlvRecentFileList mru =
				Composer.CONTEXT.getRecentFileList();
			    if (mru != null)
				mru.removeRecentFileURL(url);
			    setProperty("MRU", Boolean.FALSE);
			}
		    }
		    if (!_groupBag.getGroups().hasMoreElements() &&
			!getManager().getObjects().hasMoreElements())
			ok = false;
		}
	    }
	}catch (IlvFileValueException e){
	    message(I18N.Get("GroupBuffer_219_Warning__") +
		    e.getMessage(),
		    true);
	    IlvValueException[] exs = e.getValueExceptions();
	    for (int i = 0; i < exs.length; i++)
		message(I18N.Get("GroupBuffer_p_58_-_") +
			exs[i].getMessage(), true);
	}
	return ok;
    }

    /**
     * Returns true to cancel the save and false to let it proceed. For a prototype it keeps the
     * file out of the recent list and asks for a name while the prototype still has the default
     * name, which also forces Save As. On Save As it lets the user pick an existing library or a
     * new one, and sets the path name to the chosen library file.
     */
    public boolean beforeSaving(boolean saveAs){
	if (_prototype != null){
	    // do not put the file name in the MRU
	    setProperty("MRU", Boolean.FALSE);
	    PrototypesExtension gpext = PrototypesExtension.Get();
	    // ask for a group name if there is none
	    if (_prototype.getName().equals(GroupBuffer.NEW_PROTOTYPE_NAME)){
		saveAs = true;
		String name = (String)JOptionPane.showInputDialog
		    ((JFrame)Composer.CONTEXT.getMainWindow(),
		     I18N.Get("GroupBuffer_226_Enter_the_prototype_s_name_"),
		     I18N.Get("GroupBuffer_227_Enter_Prototype_Name"),
		     JOptionPane.PLAIN_MESSAGE,
		     null,
		     null,
		     _prototype.getName());
		if (name == null || name.trim().equals(""))
		    return true; // action cancelled
		_prototype.setName(name);
		GroupPropertySheet sheet =
		    (GroupPropertySheet)PrototypesExtension.Get().getPropertySheet();
		if (sheet != null && _prototype == sheet.getEditedGroup())
		    sheet.rebuildTree(sheet.getTarget());
	    }
	    // With a known path and no Save As, the save proceeds to the same library file without any
	    // dialog.
	    if (!saveAs && getPathName() != null){
		// have a file name -> save to the same file
		return false;
	    }else{
		// no file name
		// (document has not previously been saved) -> Save As
		PrototypePalette palette = gpext.getPrototypePalette();
		IlvPrototypeLibrary[] libs = palette.getLibraries();
		// With no libraries in the palette, no list is shown and the save proceeds with whatever
		// path name is set.
		if (libs.length > 0){
		    // The list holds every library name followed by the new-library label; for libraries A
		    // and B it reads A, B and that label, with the current library preselected.
		    String[] names = new String[libs.length + 1];
		    int i;
		    for (i = 0; i < libs.length; i++)
			names[i] = libs[i].getName();
		    names[i] = _newLibrary;
		    JList list = new JList(names);
		    if (palette.getCurrentLibrary() != null)
			list.setSelectedValue
			    (palette.getCurrentLibrary().getName(), true);
		    Object[] message = new Object[]{
			I18N.Get("GroupBuffer_228_Choose_a_library_to_save_the_prototype_to_"),
			list};
		    Object[] options = new Object[]{
			I18N.Get("GroupBuffer_229_OK"),
			I18N.Get("GroupBuffer_230_Cancel")
		    };
		    int selected =
			JOptionPane.showOptionDialog((JFrame)Composer.CONTEXT.getMainWindow(),
						     message,
						     I18N.Get("GroupBuffer_231_Choose_Prototype_Library"),
						     JOptionPane.YES_NO_OPTION,
						     JOptionPane.PLAIN_MESSAGE,
						     null,
						     options,
						     null);
		    // Index 1 is the Cancel entry of options; closing the dialog also cancels, as does
		    // confirming with nothing selected.
		    if (selected == 1 || selected == JOptionPane.CLOSED_OPTION)
			return true; // action cancelled
		    String name = (String)list.getSelectedValue();
		    if (name == null)
			return true;
		    if (name.equals(_newLibrary))
			setPathName(null);
		    else{
			IlvPrototypeLibrary lib = palette.getLibrary(name);
			if (lib != null){
			    URL libUrl = lib.getURL();
			    // Only a library stored under a file URL sets the path name; for other URLs the
			    // path stays as it was.
			    if (libUrl != null &&
				libUrl.getProtocol().equals("file"))
				setPathName(libUrl);
			}
		    }
		}
	    }
	}
	return false;
    }

    /**
     * Empties the shared sheet only when it currently edits this document's prototype, so closing
     * one buffer does not clear a sheet showing another buffer.
     */
    public void clearSheet(){
	if (_prototype != null){
	    GroupPropertySheet sheet =
		(GroupPropertySheet)PrototypesExtension.Get().getPropertySheet();
	    if (sheet != null && _prototype == sheet.getEditedGroup()){
		sheet.setTarget(null);
		sheet.clearTree();
	    }
	}
    }

    /**
     * The sheet is cleared while _prototype is still set, because clearSheet compares it with the
     * sheet's edited group; the group bag is then detached from the manager and dropped.
     */
    public void documentClosing(){
	clearSheet();
	_prototype = null;
	_original = null;
	_groupBag.setManager(null);
	_groupBag = null;
	super.documentClosing();
    }

    // DELETE
    public void deleteSelection(){
	// If prototype group is selected, it is deselected and all
	// other objects as well
	if (_prototype != null && _groupBag.isSelected(_prototype)){
	    // The prototype cannot be deleted as a whole: when its group is selected, all objects and
	    // groups are deselected first, so nothing remains selected for the superclass to delete.
	    getManager().selectAll(false);
	    _groupBag.deSelectAllGroups(false);
	}
	// The flag lets contentsChanged handle removed group frames during the superclass delete, and
	// the lists are cleared so removeElement fills them only with this deletion's elements.
	_deletingSelections = true;
	_removedElements.setSize(0);
	_removedElementGroups.setSize(0);
	// Before the graphics go, each element's layer and interactor are stored on its graphic for
	// undo, and every subscription touching the element, or the group of a selected frame, is cut.
	IlvGraphicEnumeration ge = getManager().getSelectedObjects();
	while (ge.hasMoreElements()){
	    IlvGraphic graphic = ge.nextElement();
	    IlvGraphicElement element = IlvGraphicElement.getElement(graphic);
	    if (element != null){
		// save the layer of each element to be deleted
		// to be able to undo the action later
		element.getGraphic().setProperty(_savedLayerProperty,
						 new Integer(element.getLayer()));
		// save also the interactor
		element.getGraphic().setProperty(_savedInteractorProperty,
						 element.getInteractor());
		// remove all connections
		deleteConnections(element);
	    }else{
		if (graphic instanceof IlvGroupFrame){
		    IlvGroup group = ((IlvGroupFrame)graphic).getGroup();
		    if (group != null)
			deleteConnections(group);
		}
	    }
	}
	// The superclass removal fires the events that contentsChanged turns into element removals,
	// filling _removedElements; the edit built next copies those lists.
	super.deleteSelection();
	_deletingSelections = false;
	// The undo manager calls replaceEdit on this new edit with the previous one when that edit
	// does not absorb it; because replaceEdit returns true, the superclass's delete edit is then
	// kept inside and replayed by this one.
	getUndoManager().addEdit
	    (new DeleteGroupSelectionsEdit(this, _removedElements, _removedElementGroups));
    }

    // CUT
    public void cutSelection(){
	// If prototype group is selected, it is deselected and all
	// other objects as well
	if (_prototype != null && _groupBag.isSelected(_prototype)){
	    // Same guard as deleteSelection, but nothing is tracked and no undo edit of this class is
	    // added.
	    getManager().selectAll(false);
	    _groupBag.deSelectAllGroups(false);
	}
	super.cutSelection();
    }

    // COPY
    public void copySelection(){
	// If prototype group is selected, it is deselected and all
	// other objects as well
	if (_prototype != null && _groupBag.isSelected(_prototype)){
	    // Same guard before copying, here deselecting the groups with the flag set to true.
	    getManager().selectAll(false);
	    _groupBag.deSelectAllGroups(true);
	}
	super.copySelection();
    }

    // GROUP AS GRAPHER OR GROUP
    public void groupAsManager(){
	groupObjects(true);
    }

    // GROUP AS GRAPHIC SET OR GROUP
    public void groupAsSet(){
	groupObjects(false);
    }

    /**
     * Groups the selection either as a container from the superclass or as an IlvGroup. A selected
     * frame stands for its group, and any selected frame or an edited prototype rules out the
     * container; otherwise the user chooses. For an IlvGroup, each item is detached from its
     * parent or from the bag and added to a new group named with the default prototype name. The
     * new group goes to the common ancestor of the old parents, or to the bag; each step is
     * mirrored by an ElementEdit inside one GroupEdit.
     */
    private void groupObjects(boolean asGrapher){
	IlvManager manager = getManager();
	boolean doGraphicSet = true;
	Vector v = new Vector();
	IlvGraphicEnumeration e = manager.getSelectedObjects();
	while (e.hasMoreElements()){
	    IlvGraphic obj = e.nextElement();
	    if (obj instanceof IlvGroupFrame){
		doGraphicSet = false;
		v.addElement(((IlvGroupFrame)obj).getGroup());
	    }else
		v.addElement(obj);
	}
        // Add this test, cause we don't want to create empty groups
	if (v.isEmpty())
	    return;
	if (_prototype != null)
	    doGraphicSet = false;
	if (doGraphicSet){
	    Object[] options = {
		asGrapher ? "IlvGrapher" : "IlvGraphicSet", "IlvGroup"
	    };
	    // The second option, index 1, is the IlvGroup choice; any other answer, closing included,
	    // keeps the container grouping.
	    if (JOptionPane.showOptionDialog
		((JFrame)Composer.CONTEXT.getMainWindow(),
		 I18N.Get("GroupBuffer_235_What_kind_of_group_do_you_want_?"),
		 I18N.Get("GroupBuffer_236_Group_Type"),
		 JOptionPane.YES_NO_OPTION,
		 JOptionPane.QUESTION_MESSAGE,
		 null,
		 options,
		 "IlvGroup") == 1)
		doGraphicSet = false;
	}
	if (doGraphicSet){
	    if (asGrapher)
		super.groupAsManager();
	    else
		super.groupAsSet();
	}else{
	    // Tracking is off so the manager events raised by moving elements are not turned into
	    // prototype additions or removals by contentsChanged.
	    _contentsChangedEnabled = false;
	    IlvGroup group = new IlvGroup(GroupBuffer.NEW_PROTOTYPE_NAME);
	    IlvGroup groupParent = null;
	    GroupEdit groupEdit = new GroupEdit(true);
	    IlvGroupElement[] elements = new IlvGroupElement[v.size()];
	    String[] oldpaths = new String[v.size()];
	    for (int i = 0; i < v.size(); i++){
		Object obj = v.elementAt(i);
		IlvGroupElement element;
		if (obj instanceof IlvGroup){
		    IlvGroup subgroup = (IlvGroup)obj;
		    element = subgroup;
		    // In prototype mode the path of each moved element before the move is kept, so
		    // behavior parameters naming the old path can be rewritten to the new one later.
		    if (_prototype != null){
			elements[i] = element;
			oldpaths[i] = GroupUtils.getPath(_prototype,
							 element,
							 false);
		    }
		    IlvGroup parent = element.getParent();
		    if (parent != null){
			parent.removeElement(element);
			groupEdit.addEdit(new ElementEdit(parent, element, true));
			if (groupParent == null)
			    groupParent = parent;
			else
			    groupParent = commonAncestor(groupParent, parent);
		    }else{
			// A top-level subgroup leaves the bag through removeGroup, which keeps its children,
			// and the edit records the detachment with a null group.
			removeGroup(subgroup);
			groupEdit.addEdit(new ElementEdit(null, subgroup, true));
		    }
		}else{
		    // A graphic not yet wrapped by any element gets a new IlvGraphicElement and has no
		    // parent to detach from.
		    element = IlvGraphicElement.getElement((IlvGraphic)obj);
		    if (element != null){
			if (_prototype != null){
			    elements[i] = element;
			    oldpaths[i] = GroupUtils.getPath(_prototype,
							     element,
							     false);
			}
			IlvGroup parent = element.getParent();
			if (groupParent == null)
			    groupParent = parent;
			else
			    groupParent = commonAncestor(groupParent, parent);
			parent.removeElement(element);
			groupEdit.addEdit(new ElementEdit(parent, element, true));
		    }else
			element = new IlvGraphicElement((IlvGraphic)obj);
		}
		group.addElement(element);
		groupEdit.addEdit(new ElementEdit(group, element, false));
	    }
	    // With no parent found among the moved elements, the new group becomes a top-level group
	    // of the bag.
	    if (groupParent != null){
		groupParent.addElement(group);
		groupEdit.addEdit(new ElementEdit(groupParent, group, false));
	    }else{
		_groupBag.addGroup(group);
		groupEdit.addEdit(new ElementEdit(null, group, false));
	    }
	    // The new paths are computed after the move and renamed between the start and end calls,
	    // whose combined undo is appended to the group edit; groups emptied by the move are then
	    // pruned from the prototype.
	    if (_prototype != null){
		GroupUtils.startUpdateBehaviorParameters(false);
		for (int i = 0; i < v.size(); i++){
		    IlvGroupElement element = elements[i];
		    String oldpath = oldpaths[i];
		    String newpath = GroupUtils.getPath(_prototype, element, false);
		    GroupUtils.updateBehaviorParameters(_prototype, oldpath, newpath);
		}
		GroupUtils.endUpdateBehaviorParameters();
		groupEdit.addEdit(GroupUtils.getUpdateBehaviorParametersUndoableEdit());
		removeEmptyGroups(_prototype, groupEdit);
		ComposerPropertySheet sheet =
		    PrototypesExtension.Get().getPropertySheet();
		if (sheet != null && sheet instanceof GroupPropertySheet)
		    ((GroupPropertySheet)sheet).rebuildTree(group);
	    }
	    // end closes the compound edit before it goes to the undo manager; the new group is left
	    // as the only selection.
	    groupEdit.end();
	    getUndoManager().addEdit(groupEdit);
	    getManager().deSelectAll(true);
	    _groupBag.selectGroup(group, true);
	    _contentsChangedEnabled = true;
	}
    }

    // UNGROUP
    public void unGroupObjects(){
	// Runs the superclass ungroup first, then dissolves each selected IlvGroup except prototypes
	// and prototype instances, which are reported as errors. Children of a dissolved group move to
	// its parent; when the group was top level, child groups go to the bag and graphic elements
	// are disposed instead.
	super.unGroupObjects();
	IlvManager manager = getManager();
	Vector v = new Vector();
	IlvGraphicEnumeration e = manager.getSelectedObjects();
	while (e.hasMoreElements()){
	    IlvGraphic obj = e.nextElement();
	    if (obj instanceof IlvGroupFrame)
		v.addElement(((IlvGroupFrame)obj).getGroup());
	}
	if (v.isEmpty())
	    return;
	_contentsChangedEnabled = false;
	Vector elements = new Vector();
	Vector oldpaths = new Vector();
	GroupEdit groupEdit = new GroupEdit(false);
	for (int vi = 0; vi < v.size(); vi++){
	    IlvGroup group = (IlvGroup)v.elementAt(vi);
	    if (group instanceof IlvPrototypeInstance)
		error(I18N.Get
		      ("GroupBuffer_239_Cannot_ungroup_a_prototype_instance!"));
	    else if (group instanceof IlvPrototype)
		error(I18N.Get("GroupBuffer_240_Cannot_ungroup_a_prototype!"));
	    else{
		// The children are copied out before the group changes, so the loops below work on a fixed
		// list.
		Vector ev = new Vector();
		Enumeration e3 = group.getElements();
		while (e3.hasMoreElements())
		    ev.addElement(e3.nextElement());
		for (int i = 0; i < ev.size(); i++){
		    IlvGroupElement element = (IlvGroupElement)ev.elementAt(i);
		    if (_prototype != null){
			elements.addElement(element);
			oldpaths.addElement(GroupUtils
					    .getPath(_prototype, element, false));
		    }
		}
		// The group is deselected and then detached from its parent, or from the bag through
		// removeGroup, before its children are moved.
		_groupBag.deSelectGroup(group, true);
		IlvGroup parent = group.getParent();
		if (parent != null){
		    parent.removeElement(group);
		    groupEdit.addEdit(new ElementEdit(parent, group, true));
		}else{
		    removeGroup(group);
		    groupEdit.addEdit(new ElementEdit(null, group, true));
		}
		for (int i = 0; i < ev.size(); i++){
		    IlvGroupElement element = (IlvGroupElement)ev.elementAt(i);
		    group.removeElement(element);
		    groupEdit.addEdit(new ElementEdit(group, element, true));
		    if (parent != null){
			parent.addElement(element);
			groupEdit.addEdit(new ElementEdit(parent,element,false));
		    }else
			if (element instanceof IlvGroup){
			    _groupBag.addGroup((IlvGroup)element);
			    groupEdit.addEdit(new ElementEdit(null,element,false));
			}else if(element instanceof IlvGraphicElement)
			    ((IlvGraphicElement)element).dispose();
		}
	    }
	}
	// Tracking is restored before the behavior parameter paths are updated, using the same start,
	// update and end sequence as groupObjects.
	_contentsChangedEnabled = true;
	if (_prototype != null){
	    GroupUtils.startUpdateBehaviorParameters(false);
	    for (int i = 0; i < elements.size(); i++){
		IlvGroupElement element = (IlvGroupElement)elements.elementAt(i);
		String oldpath = (String)oldpaths.elementAt(i);
		String newpath = GroupUtils.getPath(_prototype, element, false);
		GroupUtils.updateBehaviorParameters(_prototype, oldpath, newpath);
	    }
	    GroupUtils.endUpdateBehaviorParameters();
	    groupEdit.addEdit(GroupUtils.getUpdateBehaviorParametersUndoableEdit());
	    ComposerPropertySheet sheet = getPropertySheet();
	    if (sheet != null && sheet instanceof GroupPropertySheet)
		((GroupPropertySheet)sheet).rebuildTree(null);
	}
	groupEdit.end();
	getUndoManager().addEdit(groupEdit);
    }

    public void convertNodes(){
        // After the superclass converts the selection, each selected group whose frame is now a
        // grapher node gets its grapherNode value set and is deselected and selected again inside
        // one batched redraw. Errors setting the value are ignored.
        super.convertNodes();
	if (getManager() instanceof IlvGrapher){
	    IlvGroupBag groupBag = getGroupBag();
	    IlvGrapher grapher = (IlvGrapher)getManager();
	    Vector v = new Vector();
	    Enumeration groups = groupBag.getSelectedGroups();
	    while (groups.hasMoreElements()){
		IlvGroup group = (IlvGroup)groups.nextElement();
		IlvGroupFrame frame = group.getGroupFrame();
		if (frame != null){
		    if (grapher.isNode(frame)){
			try{
			    group.set("grapherNode", true);
			}catch (IlvValueException e){
			}
			v.addElement(group);
		    }
		}
	    }
	    getManager().initReDraws();
	    for (int i = 0; i < v.size(); i++){
		IlvGroup group = (IlvGroup)v.elementAt(i);
		groupBag.deSelectGroup(group, false);
		groupBag.selectGroup(group, true);
	    }
	    getManager().reDrawViews();
	}
    }

    // value sources /////////////////////////////////////////////////////////////

    void addValueSource(){
	// Lets the user pick one of three source class names, creates the source through the extension
	// and places it in the bag or, in prototype mode, under the group selected in the sheet.
	// Prototype instances are excluded and the fallback is the prototype itself. The source
	// becomes the sheet's target, and an active connect interactor is refreshed.
	String[] classnames =
	{"IlvClockValueSource", "IlvRandomValueSource", "IlvValueSource"};
	String classname =
	    (String)JOptionPane.showInputDialog((JFrame)Composer.CONTEXT.getMainWindow(),
						I18N.Get("GroupBuffer_245_Select_value_source_type_"),
						I18N.Get("GroupBuffer_246_Add_Value_Source"),
						JOptionPane.PLAIN_MESSAGE,
						null,
						classnames,
						"IlvValueSource");
	if (classname == null)
	    return;
	PrototypesExtension gpext = PrototypesExtension.Get();
	IlvValueSource source =
	    (IlvValueSource)gpext.createObject(classname, classname);
	if (source == null)
	    return;
	GroupPropertySheet sheet =
	    (GroupPropertySheet)PrototypesExtension.Get().getPropertySheet();
	if (_prototype == null)
	    _groupBag.addValueSource(source);
	else{
	    IlvGroup parent = _prototype;
	    if (sheet != null){
		Object selection = sheet.getSelectedObject();
		if (selection instanceof IlvGroup &&
		    !(selection instanceof IlvPrototypeInstance))
		    parent = (IlvGroup)selection;
	    }
	    parent.addElement(source);
	    elementAdded(source);
	}
	if (sheet != null)
	    sheet.setTarget(source);
	needSaving(true);
	if (getInteractor() instanceof IlvConnectInteractor)
	    ((IlvConnectInteractor)getInteractor()).refresh();
    }

    /**
     * Without a prototype the user picks a source by name from the bag; in prototype mode the
     * source is the one selected in the property sheet, and any other selection is reported as an
     * error. The source is detached, its state set to 1, all its subscriptions cut and the
     * document marked modified.
     */
    void deleteValueSource(){
	IlvValueSource source = null;
	if (_prototype == null){
	    Vector v = new Vector();
	    Enumeration sources = _groupBag.getValueSources();
	    while (sources.hasMoreElements())
		v.addElement(((IlvValueSource)sources.nextElement()).getName());
	    Object[] names = new Object[v.size()];
	    v.copyInto(names);
	    String name =
		(String)JOptionPane.showInputDialog((JFrame)Composer.CONTEXT.getMainWindow(),
						    I18N.Get("GroupBuffer_248_Select_value_source_to_delete_"),
						    I18N.Get("GroupBuffer_249_Delete_Value_Source"),
						    JOptionPane.PLAIN_MESSAGE,
						    null,
						    names,
						    null);
	    if (name == null)
		return;
	    source = _groupBag.getValueSource(name);
	    if (source == null){
		error(I18N.Get("GroupBuffer_250_Cannot_find_value_source_") +
		      name);
		return;
	    }
	    _groupBag.removeValueSource(source);
	}else{
	    GroupPropertySheet sheet =
		(GroupPropertySheet)PrototypesExtension.Get().getPropertySheet();
	    if (sheet != null){
		Object selection = sheet.getSelectedObject();
		if (selection instanceof IlvValueSource)
		    source = (IlvValueSource)selection;
		else{
		    error(I18N.Get("GroupBuffer_251_Select_a_value_source_in_the_prototype_inspector"));
		    return;
		}
	    }
	    IlvGroup parent = source.getParent();
	    parent.removeElement(source);
	    elementRemoved(source);
	}
	if (source != null){
	    source.setState(1);
	}
	needSaving(true);
	deleteConnections(source);
	if (getInteractor() instanceof IlvConnectInteractor)
	    ((IlvConnectInteractor)getInteractor()).refresh();
    }

    /**
     * Cuts each subscription between the element's subtree and the groups and value sources of the
     * bag. In prototype mode it also removes the prototype's subscriptions to itself whose source
     * or target path lies inside the element. A path matches only when a dot follows it: for path
     * a.b, a.b.x matches but a.bc and a.b do not.
     */
    private void deleteConnections(IlvGroupElement element){
	deleteConnections(_groupBag.getGroups(), element);
	deleteConnections(_groupBag.getValueSources(), element);
	IlvPrototype proto = getPrototype();
	if (proto != null){
	    IlvGroupElement[] subscribers = proto.getSubscribers();
	    if (subscribers != null){
		for (int i = 0; i < subscribers.length; i++){
		    if (subscribers[i] == proto){
			String[] properties = proto.getSubscriptionValues(proto);
			if (properties != null){
			    try{
				String path = element.getRelativePath(proto);
				// Subscription values come in source and target pairs, hence the step of two.
				for (int j = 0; j < properties.length; j += 2){
				    String source = properties[j];
				    String target = properties[j+1];
				    if((source.startsWith(path) &&
					source.length() > path.length() &&
					source.charAt(path.length()) == '.')
				       || (target.startsWith(path) &&
					   target.length() > path.length() &&
					   target.charAt(path.length()) == '.'))
					proto.unsubscribe(proto, source, target);
				}
			    }catch (IlvGroupException e){
			    }
			}
		    }
		}
	    }
	}
    }

    /**
     * Nested traversals: for every element under each enumerated root and every element under the
     * given element, subscriptions in both directions are dropped with null for both names.
     * Exceptions are ignored, so one failing pair does not stop the sweep.
     */
    private void deleteConnections(Enumeration en, final IlvGroupElement element){
	while (en.hasMoreElements()){
	    ((IlvGroupElement)en.nextElement()).
		traverse(new IlvGroupTraverser(){
			public boolean preOrder(final IlvGroupElement element1){
			    element.traverse(new IlvGroupTraverser(){
				    public boolean preOrder(IlvGroupElement element2){
					try{
					    element1.unsubscribe(element2,null,null);
					}catch (Exception e){
					}
					try{
					    element2.unsubscribe(element1,null,null);
					}catch (Exception e){
					}
					return true;
				    }
				    public boolean postOrder(IlvGroupElement element2){
					return true;
				    }
				});
			    return true;
			}
			public boolean postOrder(IlvGroupElement element1){
			    return true;
			}
		    });
	}
    }

    /**
     * Recursively climbs either argument's parent chain until both sides are the same group,
     * returning null when one chain runs out. Example: for groups R above A above X, and R above
     * B, commonAncestor(X, B) tries (A, B), then (R, B), then (null, B) and (R, R), returning R.
     */
    private IlvGroup commonAncestor(IlvGroup group1, IlvGroup group2){
	if (group1 == group2)
	    return group1;
	if (group1 == null || group2 == null)
	    return null;
	IlvGroup ancestor;
	ancestor = commonAncestor(group1.getParent(), group2);
	if (ancestor != null)
	    return ancestor;
	ancestor = commonAncestor(group1, group2.getParent());
	if (ancestor != null)
	    return ancestor;
	return null;
    }

    /**
     * The children are taken out only while the bag removes the group and are then put back in
     * their original order, so the group leaves the bag with its contents.
     */
    private void removeGroup(IlvGroup group){
	Vector v = new Vector();
	Enumeration e = group.getElements();
	while (e.hasMoreElements())
	    v.addElement(e.nextElement());
	for (int i = 0; i < v.size(); i++)
	    group.removeElement((IlvGroupElement)v.elementAt(i));
	_groupBag.removeGroup(group);
	for (int i = 0; i < v.size(); i++)
	    group.addElement((IlvGroupElement)v.elementAt(i));
    }

    /**
     * Repeats a traversal that stops at the first childless group it meets after detaching it from
     * its parent and recording that in the edit. A pass that finds none completes, traverse
     * returns true and the loop ends; a group emptied by the previous removal is caught on the
     * next pass.
     */
    private void removeEmptyGroups(IlvGroup group, final GroupEdit edit){
	boolean emptyGroupsFound = true;
	while (emptyGroupsFound){
	    emptyGroupsFound =
		!group.traverse(new IlvGroupTraverser(){
			public boolean preOrder(IlvGroupElement element){
			    if (element instanceof IlvGroup &&
				!((IlvGroup)element).getElements().hasMoreElements()){
				IlvGroup parent = element.getParent();
				if (parent != null){
				    parent.removeElement(element);
				    edit.addEdit(new ElementEdit(parent, element, true));
				}
				return false;
			    }else
				return true;
			}
			public boolean postOrder(IlvGroupElement element){
			    return true;
			}
		    });
	}
    }

    /**
     * In prototype mode the title is the library name and a dot, the prototype name, a localized
     * separator and the given title, or Untitled when it is null. Example: library lib, prototype
     * p and title f.ivl give lib.p, the separator and f.ivl.
     */
    public void setTitle(String title){
	if (_prototype != null)
	    super.setTitle(((_original != null && _original.getLibrary() != null) ?
			    _original.getLibrary().getName() + "." : "") +
			   _prototype.getName() + I18N.Get("GroupBuffer_p_73____") +
			   (title != null ? title : "Untitled"));
	else
	    super.setTitle(title);
    }

    /**
     * Collects the open GroupBuffers whose top-level groups contain an instance of the given
     * prototype. The traversal returns false at the first such instance and the labeled continue
     * moves to the next document, so each buffer is listed once. Each BufferToReload writes its
     * buffer to a temporary file at once. A null prototype yields an empty enumeration.
     */
    private Enumeration getBuffersToReload(final IlvPrototype prototype){
	Vector v = new Vector();
	if (prototype == null)
	    return v.elements();
	IlvDocument[] buffers = Composer.CONTEXT.getOpenDocuments();
	GroupBuffer buffer;
	loop : for (int i = 0; i < Composer.CONTEXT.getOpenedDocumentCount();i++){
	    if (buffers[i] instanceof GroupBuffer){
		buffer = (GroupBuffer)buffers[i];
		Enumeration groups = buffer.getGroupBag().getGroups();
		// only buffers containing an instance of the prototype are reloaded
		while (groups.hasMoreElements())
		    if (((IlvGroup)groups.nextElement()).
			traverse(new IlvGroupTraverser(){
			    public boolean preOrder(IlvGroupElement element){
				if (element instanceof IlvPrototypeInstance &&
				    ((IlvPrototypeInstance)element).getPrototype() ==
				    prototype)
				    return false; //stop
				else
				    return true;
			    }
			    public boolean postOrder(IlvGroupElement element){
				return true;
			    }
			}) == false){
			v.addElement(new BufferToReload(buffer));
			continue loop;
		    }
	    }
	}
	return v.elements();
    }

    /**
     * Mirrors manager changes into the edited prototype while tracking is enabled. Inserted
     * graphics other than frames are added to the prototype, and removed graphics are detached
     * through removeElement, or queued while events are adjusting. Removed frames matter only
     * during deleteSelection, and type-32 events drain the queue. Outside prototype mode only the
     * connect interactor refresh has an effect.
     */
    public void contentsChanged(ManagerContentChangedEvent e){
	if (getInteractor() instanceof IlvConnectInteractor)
	    ((IlvConnectInteractor)getInteractor()).refresh();
	if (_prototype != null && _contentsChangedEnabled){
	    if (e.getType() == 1){
		IlvGraphic obj = ((ObjectInsertedEvent)e).getGraphicObject();
		if (obj instanceof IlvGroupFrame)
		    return;
		IlvGraphicElement element = IlvGraphicElement.getElement(obj);
		// A graphic reinserted while its removal is still queued just cancels that removal.
		if (_toRemove.contains(element)){
		    _toRemove.removeElement(element);
		    return;
		}
		IlvGroupElement newElement = null;
		// When the element sits in a foreign top group, that whole group is taken out of the bag
		// and added to the prototype; an element already inside the prototype yields nothing to
		// add.
		if (element != null && element.getParent() != null){
		    IlvGroup group = element.getParent().getTopGroup();
		    if (group != _prototype){
			newElement = group;
			removeGroup(group);
		    }
		}else{
		    if (element != null)
			newElement = element;
		    else
			newElement = new IlvGraphicElement(obj);
		}
		if (newElement != null){
		    // The prototype is deselected around the addition and selected again only if it was
		    // selected before.
		    boolean selected = _groupBag.isSelected(_prototype);
		    _groupBag.deSelectGroup(_prototype, true);
		    _prototype.addElement(newElement);
		    elementAdded(newElement);
		    if (selected)
			_groupBag.selectGroup(_prototype, true);
		}
	    }else if (e.getType() == 2){
		IlvGraphic obj = ((ObjectRemovedEvent)e).getGraphicObject();
		if (obj instanceof IlvGroupFrame){
		    if (!_deletingSelections)
			return;
		    // The prototype's own frame is added back and reselected, so a delete never removes
		    // it.
		    if (_prototype.getGroupFrame() == obj){
			getManager().addObject(_prototype.getGroupFrame(), false);
			getManager().setSelected(_prototype.getGroupFrame(), true, true);
		    }else{
			IlvGroup group = ((IlvGroupFrame)obj).getGroup();
			// A removed frame matters only for an empty group, which is then detached or queued
			// like an element.
			if (!group.getElements().hasMoreElements()){
			    if (e.isAdjusting())
				_toRemove.addElement(group);
			    else
				removeElement(group);
			}
		    }
		}else{
		    IlvGraphicElement element = IlvGraphicElement.getElement(obj);
		    if (element != null){
			if (e.isAdjusting())
			    _toRemove.addElement(element);
			else
			    removeElement(element);
		    }
		}
	    }else if (e.getType() == 32){
		if (_toRemove.isEmpty())
		    return;
		for (int i = 0; i < _toRemove.size(); i++){
		    IlvGroupElement element =
			(IlvGroupElement)_toRemove.elementAt(i);
		    removeElement(element);
		}
		_toRemove.setSize(0);
	    }
	}else
	    if (e.getType() == 1 &&
		((ObjectInsertedEvent)e).getGraphicObject() instanceof 
		IlvGroupFrame)
		return;
	    else if (e.getType() == 2 &&
		     ((ObjectRemovedEvent)e).getGraphicObject() instanceof 
		     IlvGroupFrame)
		return;
	    else if (e.getType() == 32)
		;
    }

    /**
     * Climbs while each enclosing group below the prototype has no graphic left in the manager, so
     * removing a subgroup's last graphic removes the subgroup. The topmost such group is detached
     * from its parent and recorded for DeleteGroupSelectionsEdit. Example: deleting the only
     * graphic of group G inside prototype P detaches G from P. An element with no parent is
     * ignored.
     */
    private void removeElement(IlvGroupElement element){
	IlvGroup group = element.getParent();
	while (group != null &&
	       !(group instanceof IlvPrototype) &&
	       wholeGroupIsRemoved(group)){
	    element = group;
	    group = group.getParent();
	}
	if (group != null){
	    group.removeElement(element);
	    _removedElements.addElement(element);
	    _removedElementGroups.addElement(group);
	    elementRemoved(element);	   
	}
    }

    /**
     * True when no graphic element in the subtree still has its graphic in the manager; the first
     * managed graphic stops the traversal, making it return false.
     */
    private boolean wholeGroupIsRemoved(IlvGroup group){
	return group.traverse(new IlvGroupTraverser(){
		public boolean preOrder(IlvGroupElement element){
		    if (element instanceof IlvGraphicElement &&
			getManager()
			.isManaged(((IlvGraphicElement)element).getGraphic()))
			return false; // stop visiting the hierarchy
		    else
			return true;
		}
		public boolean postOrder(IlvGroupElement element){
		    return true;
		}
	    });
    }

    /**
     * Both notifiers mark the document modified in any mode, but only tell a group property sheet
     * about the change when a prototype is edited.
     */
    private void elementAdded(IlvGroupElement element){
	needSaving(true);
	if (_prototype == null)
	    return;
	ComposerPropertySheet sheet = getPropertySheet();
	if (sheet != null && sheet instanceof GroupPropertySheet)
	    ((GroupPropertySheet)sheet).elementAdded(_prototype, element);
    }
    
    private void elementRemoved(IlvGroupElement element){
	needSaving(true);
	if (_prototype == null)
	    return;
	ComposerPropertySheet sheet = getPropertySheet();
	if (sheet != null && sheet instanceof GroupPropertySheet)
	    ((GroupPropertySheet)sheet).elementRemoved(_prototype, element);
    }

    public IlvPrototype getEditedPrototype(){
	return _prototype;
    }

    public IlvPrototype getOriginalPrototype(){
        return _original;
    }

    /**
     * Used by the edit classes to mute contentsChanged while they replay structure changes; they
     * restore the previous value afterwards.
     */
    public void setContentsChangedEnabled(boolean enabled){
	_contentsChangedEnabled = enabled;
    }

    public boolean isContentsChangedEnabled(){
	return _contentsChangedEnabled;
    }

    /**
     * error, warning and message pass the text to the matching channel of the prototypes
     * extension.
     */
    void error(String s){
	PrototypesExtension gpext = PrototypesExtension.Get();
	gpext.error(s);
    }
    void warning(String s){
	PrototypesExtension gpext = PrototypesExtension.Get();
	gpext.warning(s);
    }
    void message(String s, boolean inConsole){
	PrototypesExtension gpext = PrototypesExtension.Get();
	gpext.message(s, inConsole);
    }

    /****************************************************************************/
    /*                                                                                                                  */
    /*                                          Graph layout                                    */
    /*                                                                                                                  */
    /****************************************************************************/
    // Groups in the group bag are not graphic objects, so graph layout
    // is only allowed once they have been converted to graphic groups.
    public boolean isGraphLayoutAllowed(){
	// Layout is allowed at once when the bag holds no groups. Otherwise the first answer decides,
	// and yes converts every bag group to a graphic group first. Later calls reuse that answer
	// without asking, so after a yes any groups added since are converted again silently.
	if (nonGraphicProtosPresent()){
	    boolean convert;
	    if (alreadyAsked){
		convert = alreadyAskedAnswer;
	    }else{
		alreadyAsked = true;
		convert = askIfWeMustConvert();
		alreadyAskedAnswer = convert;
	    }
	    if (convert){
		convertProtosToGraphics();
		return true;
	    }else{
		return false;
	    }
	}else{
	    return true;
	}
    }

   /**
    * True only for the Yes button; No or closing the dialog count as no.
    */
   boolean askIfWeMustConvert(){
	String[] confirmMessage = new String[]
	    {I18N.Get("PrototypesExtension_700_Convert_Prototypes_To_Graphics_For_layout___")};
	if(JOptionPane.showConfirmDialog((JFrame)Composer.CONTEXT.getMainWindow(),
					 confirmMessage,
					 I18N.Get("PrototypesExtension_701_Convert_All_Prototypes_To_Graphic_Objects"),
					 JOptionPane.YES_NO_OPTION)
	   == JOptionPane.YES_OPTION)
	    return true;
	return false;
    }

    /**
     * Replaces each top-level group of the bag with an IlvGraphicGroup wrapping it in the grapher.
     * Links attached to grapher nodes inside the group are detached and their matching ends
     * cleared. The wrapper is added on the insertion layer, as a node when the group held any node
     * and otherwise as a plain object, and cleared link ends are then attached to it. The groups
     * are copied first, so removing them from the bag does not change the list being walked.
     */
    void convertProtosToGraphics(){
	final IlvGrapher grapher;
	boolean modified = false;
	IlvGroupBag gBag = getGroupBag();
	grapher = (IlvGrapher)getManager();
	Enumeration groups = gBag.getGroups();
	Vector vgroups = new Vector();
	while(groups.hasMoreElements())
	    vgroups.add(groups.nextElement());
	int nb = 0;
	for(int nbGr = 0; nbGr < vgroups.size(); nbGr++){
	    if(!modified)
		modified = true;	    
	    IlvGroup group = (IlvGroup)vgroups.get(nbGr);
	    final Vector nodes = new Vector();
	    group.traverse(new IlvGroupTraverser(){
		    public boolean preOrder(IlvGroupElement elt){
			if(elt instanceof IlvGraphicElement){
			    IlvGraphic gr =
				((IlvGraphicElement)elt).getGraphic();
			    if(grapher.isNode(gr))
				nodes.add(gr);
			}
			return true;
		    }
		    public boolean postOrder(IlvGroupElement elt){
			return true;
		    }
		});	    
	    // The insertion layer is read before any change, and every wrapper of this group goes onto
	    // it.
	    int layer = grapher.getInsertionLayer();
	    Vector links = new Vector();
	    for(int i = 0; i < nodes.size(); i++){
		IlvGraphic node = (IlvGraphic)nodes.get(i);
		Vector nodeLinks = new Vector();
		IlvGraphicEnumeration ge = grapher.getLinks(node);
		while(ge.hasMoreElements())
		    nodeLinks.add(ge.nextElement());
		for(int j = 0; j < nodeLinks.size(); j++){
		    // Each link leaves the grapher before its ends are touched; a null end marks where the
		    // wrapper is reattached below.
		    IlvLinkImage link = (IlvLinkImage)nodeLinks.get(j);
		    grapher.removeLink(link, false);
		    if(link.getFrom() == node)
			link.setFrom(null);
		    if(link.getTo() == node)
			link.setTo(null);
		    links.add(link);
		}
	    }
	    gBag.removeGroup(group);
	    IlvGraphicGroup gg = new IlvGraphicGroup(group);
	    if(nodes.size() != 0)
		grapher.addNode(gg, layer, false);
	    else
		grapher.addObject(gg, layer, false);
	    for(int i = 0; i < links.size(); i++){
		IlvLinkImage link = (IlvLinkImage)links.get(i);
		if(link.getFrom() == null)
		    link.setFrom(gg);
		if(link.getTo() == null)
		    link.setTo(gg);
		grapher.addLink(link, false);
	    }
	}
	// modified turns true with the first group, so an empty bag neither marks the document nor
	// redraws.
	if(modified){
	    setModified(true);
	    grapher.reDraw();
	}
    }

    /**
     * Any group in the bag counts, whether or not it is a prototype.
     */
    boolean nonGraphicProtosPresent(){
	return (getGroupBag().getGroupCount() != 0);
    }

    /**
     * Records the current selected state of a group frame as an UndoableGroupSelectionEdit.
     * Nothing is recorded while an edit replays, when no document is active or when the undo
     * manager has nothing to undo yet.
     */
    public void selectionChanged(ManagerSelectionChangedEvent event){
	super.selectionChanged(event);
	if (_undoLock)
	    return;
	if (event.getGraphic() instanceof IlvGroupFrame){
	    if (Composer.CONTEXT.getActiveDocument(true) == null ||
		!getUndoManager().canUndo())
		return;
	    IlvGroupFrame frame = (IlvGroupFrame)event.getGraphic();
	    boolean selected = event.getManager().isSelected(event.getGraphic());
	    UndoableGroupSelectionEdit edit =
		new UndoableGroupSelectionEdit(this, frame.getGroup(), frame, selected);
	    getUndoManager().addEdit(edit);
	}
    }

    void needSaving(boolean need){
	setModified(need);
    }

    /****************************************************************************/
    /*                                                                                                                  */
    /*                                  Inner classes                                           */
    /*                                                                                                                  */
    /****************************************************************************/
    class BufferToReload{
	/**
	 * Snapshot of one open buffer: the constructor writes the buffer's manager to a temporary file
	 * named from its path, reload clears the buffer and reads that file back, and deleteTempFile
	 * discards it. A failed write leaves _tmpFile null, which makes reload do nothing.
	 */
	GroupBuffer _buffer;
	File _tmpFile;

	BufferToReload(GroupBuffer buffer){
	    _buffer = buffer;
	    try{
		_tmpFile = GroupUtils.createTempFile(_buffer.getPathName());
		// save to a temporary file
		_buffer.message(I18N.Get("GroupBuffer_257_Saving_buffer_") +
				_buffer.getPathName() +
				I18N.Get("GroupBuffer_p_76_____"),
				false);
		FileOutputStream ostream = new FileOutputStream(_tmpFile);
		_buffer.getManager().write(ostream);
		ostream.close();
	    }catch (IOException e){
		_buffer.error(I18N.Get("GroupBuffer_259_Cannot_save_") +
			      _buffer.getPathName() +
			      I18N.Get("GroupBuffer_p_77____") +
			      e.getMessage());
		if (_tmpFile != null)
		    _tmpFile.delete();
		_tmpFile = null;
	    }
	}

	void reload(){
	    if (_tmpFile == null)
		return;
	    try{
		_buffer.message(I18N.Get("GroupBuffer_261_Reloading_buffer_") +
				_buffer.getPathName() +
				I18N.Get("GroupBuffer_p_78_____"),
				false);
		IlvManager manager = _buffer.getManager();
		IlvGroupBag groupBag = _buffer.getGroupBag();
		// Tracking, content adjusting and redraws are held while groups, value sources and objects
		// are cleared and read back, so contentsChanged does not treat the reload as edits.
		_buffer._contentsChangedEnabled = false;
		manager.setContentsAdjusting(true);
		manager.initReDraws();
		groupBag.removeAllGroups();
		groupBag.removeAllValueSources();
		manager.deleteAll(true);
		try{
		    // Value errors from reading are ignored; the rest of the file still loads.
		    manager.read(_tmpFile.getAbsolutePath());
		}catch (IlvFileValueException e){
		}
		manager.reDrawViews();
		manager.setContentsAdjusting(false);
		_buffer._contentsChangedEnabled = true;
		// The reread prototype is taken as the first group of the bag, replacing the stale
		// reference.
		if (_buffer._prototype != null)
		    _buffer._prototype =
			(IlvPrototype)groupBag.getGroups().nextElement();
		// remove all undo/redo edits
		_buffer.getUndoManager().discardAllEdits();
	    }catch (IlvReadFileException e){
		_buffer.error(I18N.Get("GroupBuffer_263_Cannot_reload_") +
			      _buffer.getPathName() +
			      I18N.Get("GroupBuffer_p_79____") +
			      e.getMessage());
	    }catch (IOException e){
		_buffer.error(I18N.Get("GroupBuffer_263_Cannot_reload_") +
			      _buffer.getPathName() +
			      I18N.Get("GroupBuffer_p_79____") +
			      e.getMessage());
	    }finally{
                // whatever happens,
                // delete the temporary file and set it to null
		_tmpFile.delete();
		// The temporary file is deleted and cleared whatever the outcome, so a second reload call
		// returns at once.
		_tmpFile = null;
	    }
	}

	void deleteTempFile(){
	    if (_tmpFile != null){
		_tmpFile.delete();
		_tmpFile = null;
	    }
	}
    }

    /**
     * Undo record of one group being selected or deselected. Undo applies the opposite state, then
     * undoes any edit it replaced; redo replays the replaced edit first and then the state. Ghost
     * groups are never selected or deselected.
     */
    class UndoableGroupSelectionEdit
	extends AbstractUndoableEdit{
	private static final long serialVersionUID = 7L;
	GroupBuffer _buffer;
	IlvGroup _group;
	IlvGroupFrame _frame;
	boolean _selected;
	/**
	 * Edit absorbed through replaceEdit; undo and redo replay it together with this one.
	 */
	UndoableEdit _replaced;

	UndoableGroupSelectionEdit(GroupBuffer buffer,
				   IlvGroup group,
				   IlvGroupFrame frame,
				   boolean selected){
	    _buffer = buffer;
	    _group = group;
	    _frame = frame;
	    _selected = selected;
	}
	public void undo() throws CannotUndoException{
	    super.undo();
	    try{
		select(!_selected);
		if (_replaced != null)
		    _replaced.undo();
	    }catch (CannotUndoException ex){
		throw new CannotUndoException();
	    }
	}
	public void redo() throws CannotRedoException{
	    super.redo();
	    try{
		if (_replaced != null)
		    _replaced.redo();
		select(_selected);
	    }catch (CannotRedoException ex){
		throw new CannotRedoException();
	    }
	}
	/**
	 * _undoLock keeps selectionChanged from recording the changes made here, and the finally block
	 * releases it and flushes redraws even if selecting fails. Reselection goes through the
	 * recorded frame, and only when the group's current frame differs from it.
	 */
	private void select(boolean selected){
	    if (isGhost())
		return;
	    _buffer._undoLock = true;
	    _buffer.getManager().initReDraws();
	    try{
		IlvGroupBag groupBag = _buffer.getGroupBag();
		if (selected){
		    if (_group.getGroupFrame() != _frame){
			if (groupBag.isSelected(_group))
			    groupBag.deSelectGroup(_group, false);
			groupBag.selectGroup(_group, _frame, true);
		    }
		}else
			groupBag.deSelectGroup(_group, true);
	    }finally{
		_buffer.getManager().reDrawViews();
		_buffer._undoLock = false;
	    }
	}
	/** Whether the group is a ghost, that is a group that has no elements
	 * or is attached neither to a group bag nor to a parent group */
	public boolean isGhost(){
	    return (!_group.getElements().hasMoreElements()) || (_group.getGroupBag() == null &&
								 _group.getParent() == null);
	}
	/**
	 * Always absorbs the previous edit, so a run of selection edits becomes a chain in which each
	 * keeps the one before.
	 */
	public boolean replaceEdit(UndoableEdit edit){
	    _replaced = edit;
	    return true;
	}
	public String getPresentationName(){
	    if (_replaced != null)
		return _replaced.getPresentationName();
	    else
		return _selected ?
		    I18N.Get("GroupBuffer_266_Selection"):
		    I18N.Get("GroupBuffer_267_Deselection");
	}
    }

    /**
     * Compound edit for one grouping or ungrouping. Undo and redo mute content tracking and
     * selection recording, restore the previous tracking state and rebuild the sheet tree. Only an
     * ungroup edit absorbs the edit preceding it, undoing that after its own parts and redoing it
     * before them.
     */
    class GroupEdit
	extends CompoundEdit{
	private static final long serialVersionUID = 7L;
	UndoableEdit _replaced;
	boolean _group;

	GroupEdit(boolean group){
	    _group = group;
	}
	public void undo() throws CannotUndoException{
	    boolean old = isContentsChangedEnabled();
	    setContentsChangedEnabled(false);
	    _undoLock = true;
	    super.undo();
	    if (_replaced != null)
		_replaced.undo();
	    _undoLock = false;
	    setContentsChangedEnabled(old);
	    updateSheet();
	}
	public void redo() throws CannotRedoException{
	    boolean old = isContentsChangedEnabled();
	    setContentsChangedEnabled(false);
	    _undoLock = true;
	    if (_replaced != null)
		_replaced.redo();
	    super.redo();
	    _undoLock = false;
	    setContentsChangedEnabled(old);
	    updateSheet();
	}
	private void updateSheet(){
	    GroupPropertySheet sheet =
		(GroupPropertySheet)PrototypesExtension.Get().getPropertySheet();
	    if (sheet != null)
		sheet.rebuildTree(null);
	}
	public String getPresentationName(){
	    return _group ?
		I18N.Get("GroupBuffer_268_Group"):
		I18N.Get("GroupBuffer_269_Ungroup");
	}
	public boolean replaceEdit(UndoableEdit edit){
	    if (!_group){
		_replaced = edit;
		return true;
	    }
	    return false;
	}
    }

    /**
     * Records one attach (remove false) or detach (remove true) of an element to a group, or to
     * the group bag when the group is null. Undo applies the opposite action and redo the recorded
     * one. A detached group is deselected first, and leaving the bag goes through removeGroup so
     * the group keeps its children.
     */
    class ElementEdit
	extends AbstractUndoableEdit{
	private static final long serialVersionUID = 7L;
	IlvGroup _group;
	IlvGroupElement _element;
	boolean _remove;

	ElementEdit(IlvGroup group, IlvGroupElement element, boolean remove){
	    _group = group;
	    _element = element;
	    _remove = remove;
	}
	public void undo() throws CannotUndoException{
	    super.undo();
	    doit(_remove);
	}
	public void redo() throws CannotRedoException{
	    super.redo();
	    doit(!_remove);
	}
	private void doit(boolean add){
	    if (add){
		if (_group != null)
		    _group.addElement(_element);
		else
		    _groupBag.addGroup((IlvGroup)_element);
	    }else{
		if (_element instanceof IlvGroup)
		    _groupBag.deSelectGroup((IlvGroup)_element, true);
		if (_group != null)
		    _group.removeElement(_element);
		else
		    removeGroup((IlvGroup)_element);
	    }
	}
    }

    /**
     * Undo record for deleteSelection. Undo first undoes the absorbed delete edit, then removes
     * the frames of unselected groups and re-adds those groups to the bag deselected. Each removed
     * element then returns to its recorded group with its saved layer and interactor. Redo replays
     * the absorbed edit, removes the remembered groups from the bag and detaches the elements
     * again.
     */
    class DeleteGroupSelectionsEdit
	extends AbstractUndoableEdit{
	private static final long serialVersionUID = 7L;
	GroupBuffer _buffer;
	UndoableEdit _edit;
	/**
	 * Groups found through frames during undo; redo removes exactly these from the bag.
	 */
	Vector _groups;
	IlvGroupElement[] _elements;
	IlvGroup[] _elementGroups;

	DeleteGroupSelectionsEdit(GroupBuffer buffer,
				  Vector removedElements,
				  Vector removedElementGroups){
	    // The buffer's removal vectors are copied into arrays because deleteSelection clears and
	    // refills them on the next delete.
	    _groups = new Vector();
	    _buffer = buffer;
	    _elements = new IlvGroupElement[removedElements.size()];
	    _elementGroups = new IlvGroup[removedElementGroups.size()];
	    removedElements.copyInto(_elements);
	    removedElementGroups.copyInto(_elementGroups);
	}
	public void undo() throws CannotUndoException{
	    super.undo();
	    _buffer._groupBag.getManager().initReDraws();
	    _buffer._undoLock = true;
	    boolean old = isContentsChangedEnabled();
	    setContentsChangedEnabled(false);
	    try{
		if (_edit != null)
		    _edit.undo();
		// remove the frames of the unselected groups
		IlvGraphicEnumeration objs =
		    _buffer.getManager().getObjects();
		// Objects are gathered into a vector first, because the loop removes frames from the
		// manager.
		IlvGraphicVector v = new IlvGraphicVector();
		while (objs.hasMoreElements())
		    v.addElement(objs.nextElement());
		for (int i = 0; i < v.size(); i++){
		    IlvGraphic obj = (IlvGraphic)v.elementAt(i);
		    if (obj instanceof IlvGroupFrame &&
			!_buffer.
			_groupBag.
			getManager().
			isSelected(obj)){
			IlvGroupFrame frame = (IlvGroupFrame)obj;
			IlvGroup group = frame.getGroup();
			if (group != null){
			    if (!_groups.contains(group))
				_groups.addElement(group);
			    _buffer.
				_groupBag.
				deSelectGroup(group, true);
			}
			if (_buffer.
			    _groupBag.
			    getManager().
			    isManaged(frame))
			    _buffer.
				_groupBag.
				getManager().
				removeObject(frame, true);
		    }
		}
		// add the groups to the group bag again
		for (int i = 0; i < _groups.size(); i++){
		    IlvGroup group = (IlvGroup)_groups.elementAt(i);
		    _buffer._groupBag.addGroup(group);
		    _buffer._groupBag.deSelectGroup(group, true);
		}
		// add all elements again
		for (int i = 0; i < _elements.length; i++){
		    IlvGroupElement element = _elements[i];
		    IlvGroup group = _elementGroups[i];
		    if (element instanceof IlvGraphicElement){
			IlvGraphicElement gel = (IlvGraphicElement)element;
			// Layer and interactor come from the properties set in deleteSelection; a missing
			// property leaves that setting as it is.
			Object p = gel.getGraphic().getProperty(_savedLayerProperty);
			if (p != null)
			    gel.setLayer(((Integer)p).intValue());
			p = gel.getGraphic().getProperty(_savedInteractorProperty);
			if (p != null)
			    gel.setInteractor((String)p);
		    }
		    group.addElement(element);
		    elementAdded(element);
		}
	    }catch (CannotUndoException ex){
 		throw new CannotUndoException();
	    }finally{
		setContentsChangedEnabled(old);
		_buffer._undoLock = false;
		_buffer._groupBag.getManager().reDrawViews();
	    }
	}
	public void redo() throws CannotRedoException{
	    super.redo();
	    boolean old = isContentsChangedEnabled();
	    setContentsChangedEnabled(false);
	    try{
		_buffer._groupBag.getManager().initReDraws();
		_buffer._undoLock = true;
		if (_edit != null)
		    _edit.redo();
		for (int i = 0; i < _groups.size(); i++){
		    IlvGroup group = (IlvGroup)_groups.elementAt(i);
		    _buffer._groupBag.removeGroup(group);
		}
		for (int i = 0; i < _elements.length; i++){
		    IlvGroupElement element = _elements[i];
		    IlvGroup group = _elementGroups[i];
		    group.removeElement(element);
		    elementRemoved(element);
		}
	    }catch (CannotRedoException ex){
		throw new CannotRedoException();
	    }finally{
		setContentsChangedEnabled(old);
		_buffer._undoLock = false;
		_buffer._groupBag.getManager().reDrawViews();
	    }
	}
	public boolean replaceEdit(UndoableEdit edit){
	    _edit = edit;
	    return true;
	}
	public String getPresentationName(){
	    if (_edit != null)
		return _edit.getPresentationName();
	    else
		return I18N.Get("GroupBuffer_265_Delete");
	}
    }

    /**
     * Default name of groups made by groupObjects; beforeSaving treats a prototype still carrying
     * it as unnamed and asks for a name.
     */
    static final String NEW_PROTOTYPE_NAME = "unnamed";
}
