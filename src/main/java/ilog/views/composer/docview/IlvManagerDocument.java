package ilog.views.composer.docview;

import ilog.views.IlvApplyObject;
import ilog.views.IlvFilteredGraphicEnumeration;
import ilog.views.IlvFontInterface;
import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicFilter;
import ilog.views.IlvGraphicVector;
import ilog.views.IlvLinkImage;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvSelection;
import ilog.views.IlvSelectionFactory;
import ilog.views.IlvTransformer;
import ilog.views.accelerator.IlvRotateAccelerator;
import ilog.views.accelerator.IlvScrollDownAccelerator;
import ilog.views.accelerator.IlvScrollLeftAccelerator;
import ilog.views.accelerator.IlvScrollRightAccelerator;
import ilog.views.accelerator.IlvScrollUpAccelerator;
import ilog.views.appframe.docview.IlvAbstractDocument;
import ilog.views.appframe.docview.IlvAbstractFileDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvFileDocumentTemplate;
import ilog.views.appframe.docview.IlvFileFilter;
import ilog.views.appframe.event.IlvMessageMapper;
import ilog.views.appframe.util.IlvFileChooserSelection;
import ilog.views.composer.Composer;
import ilog.views.composer.ComposerPropertySheet;
import ilog.views.composer.undo.I18NUndoableEdit;
import ilog.views.composer.undo.UndoableDeleteEdit;
import ilog.views.composer.undo.UndoableFlipEdit;
import ilog.views.composer.undo.UndoableGroupEdit;
import ilog.views.composer.undo.UndoableLayerEdit;
import ilog.views.composer.undo.UndoableMakeEdit;
import ilog.views.composer.undo.UndoableRotateEdit;
import ilog.views.composer.undo.UndoableTranslateEdit;
import ilog.views.composer.undo.UndoableUnGroupEdit;
import ilog.views.composer.util.IlvArcSelection;
import ilog.views.composer.util.IlvManagerUtil;
import ilog.views.composer.util.IlvXMLCSSWriter;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.event.adapter.IlvLinkVisibilityHandler;
import ilog.views.graphic.IlvArc;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvGraphicSet;
import ilog.views.io.IlvManagerStreamFactory;
import ilog.views.io.IlvReadFileException;
import ilog.views.io.IlvSingleValueNamedProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * This class defines documents that contain an
 * {@link ilog.views.IlvManager} object. It implements features longed to the
 * manager. It installs all the listeners implied by the file document template.
 */
public class IlvManagerDocument
    extends IlvAbstractFileDocument
    implements ManagerSelectionListener,
               PropertyChangeListener
{
    private static final String ADDITIONAL_VIEW_CMD =
        "AdditionalView"; //NOI18N
    private static final String SUB_VIEW_CMD =
        "SubView"; //NOI18N
    private static final String EXPORT_CMD =
        "ExportXML"; //NOI18N
    private static final String INSERT_CMD =
        "Insert"; //NOI18N
    private static final String GRAPHER_OPTIONS_CMD =
        "GrapherOptions"; //NOI18N
    private static final String CUT_CMD =
        "Cut"; //NOI18N
    private static final String COPY_CMD =
        "Copy"; //NOI18N
    private static final String PASTE_CMD =
        "Paste"; //NOI18N
    private static final String DUPLICATE_CMD =
        "Duplicate"; //NOI18N
    private static final String SELECT_ALL_CMD =
        "SelectAll"; //NOI18N
    private static final String SHOW_HIDDEN_CMD =
        "ShowHidden"; //NOI18N
    private static final String GROUP_GRAPHER_CMD =
        "GroupAsGrapher"; //NOI18N
    private static final String GROUP_SET_CMD =
        "GroupAsSet"; //NOI18N
    private static final String UNGROUP_CMD =
        "UnGroup"; //NOI18N
    private static final String ALIGN_LEFT_CMD =
        "AlignLeft"; //NOI18N
    private static final String ALIGN_HCENTER_CMD =
        "AlignHCenter"; //NOI18N
    private static final String ALIGN_RIGHT_CMD =
        "AlignRight"; //NOI18N
    private static final String ALIGN_TOP_CMD =
        "AlignTop"; //NOI18N
    private static final String ALIGN_VCENTER_CMD =
        "AlignVCenter"; //NOI18N
    private static final String ALIGN_BOTTOM_CMD =
        "AlignBottom"; //NOI18N
    private static final String DISTRIBUTE_HORIZ_CMD =
        "DistributeDHoriz"; //NOI18N
    private static final String DISTRIBUTE_VERT_CMD =
        "DistributeDVert"; //NOI18N
    private static final String FLIP_VERT_CMD =
        "FlipV"; //NOI18N
    private static final String FLIP_HORIZ_CMD =
        "FlipH"; //NOI18N
    private static final String ROTATE_RIGHT_CMD =
        "RotateR"; //NOI18N
    private static final String ROTATE_LEFT_CMD =
        "RotateL"; //NOI18N
    private static final String BRING_FRONT_CMD =
        "BringToFront"; //NOI18N
    private static final String BRING_FORWARD_CMD =
        "BringForward"; //NOI18N
    private static final String SEND_BACKWARD_CMD =
        "SendBackward"; //NOI18N
    private static final String SEND_BACK_CMD =
        "SendBack"; //NOI18N
    private static final String CONVERT_FIXED_SIZE_CMD =
        "FixedSize"; //NOI18N
    private static final String CONVERT_TRANSFORMED_CMD =
        "Transformed"; //NOI18N
    private static final String REVERT_HANDLE_CMD =
        "Revert"; //NOI18N
    private static final String SHAPE_UNION_CMD =
        "Union"; //NOI18N
    private static final String SHAPE_INTERSECTION_CMD =
        "Intersection"; //NOI18N
    private static final String SHAPE_SUBTRACTION_CMD =
        "Subtraction"; //NOI18N
    private static final String SHAPE_FLATTENING_CMD =
        "Flat"; //NOI18N

    private IlvManager _manager = null;
    private IlvManagerOptionsDialog _optionsDialog = null;
    /**
     * The count from the last final selection event. selectionChanged uses it to find threshold
     * crossings.
     */
    private int _lastSelectionCount = 0;
    /**
     * Cleared whenever the marked graphic changes selection state. Paste and shape subtraction use
     * it.
     */
    private IlvGraphic _markedGraphic = null;
    private Color _backgroundColor = null;
    private IlvLinkVisibilityHandler _linkVisibilityHandler = null;
    /**
     * Also stored in the manager as the "LinkNodeVisibilityCoupled" named property.
     */
    private boolean _linkVisibilityCoupled = false;
    /**
     * Shared by all documents: it is set by copy, advanced by each paste, and its presence enables
     * paste.
     */
    private static IlvPoint _pastePos = null;
    private static ComposerPropertySheet _propertySheet = null;
    private IlvXMLCSSWriter _xmlWriter;

    /**
     * Initializes the document, creates its embedded manager.
     * @param userArg The user argument, passed to
     * {@link #ensureManager(Object)}.
     * @return false if the document or its manager could not be initialized.
     */
    @Override
    public boolean initializeDocument(Object userArg) {
        if (!super.initializeDocument(userArg))
            return false;
        // ensureManager installs accelerators, listeners and factories only when it creates a new
        // manager.
        ensureManager(userArg);
        if (_manager == null)
            return false;
        return true;
    }

    /**
     * Reacts to messages from the GUI.
     * <p> This is the mapping table between actions and methods:
     * <ul>
     * <li> {@link #ADDITIONAL_VIEW_CMD} <code>->detachView()</code>
     * <li> {@link #SUB_VIEW_CMD}        <code>->nestedView()</code>
     * <li> {@link #EXPORT_CMD}          <code>->exportXML()</code>
     * <li> {@link #INSERT_CMD}          <code>->insertDocument()</code>
     * <li> {@link #GRAPHER_OPTIONS_CMD} <code>->grapherOptions()</code>
     * <li> {@link #CUT_CMD}             <code>->cutSelection()</code>
     * <li> {@link #COPY_CMD}            <code>->copySelection()</code>
     * <li> {@link #PASTE_CMD}        <code>->pasteSelection()</code>
     * <li> {@link #DUPLICATE_CMD}    <code>->duplicateSelection()</code>
     * <li> {@link #SELECT_ALL_CMD}   <code>->selectAll()</code>
     * <li> {@link #SHOW_HIDDEN_CMD}  <code>->showAll()</code>
     * <li> {@link #GROUP_GRAPHER_CMD}<code>->groupAsManager()</code>
     * <li> {@link #GROUP_SET_CMD}   <code>->groupAsSet()</code>
     * <li> {@link #UNGROUP_CMD}     <code>->unGroupObjects()</code>
     * <li> {@link #ALIGN_LEFT_CMD}   <code>->alignLeft()</code>
     * <li> {@link #ALIGN_HCENTER_CMD}<code>->alignHorizCenter()</code>
     * <li> {@link #ALIGN_RIGHT_CMD}  <code>->alignRight()</code>
     * <li> {@link #ALIGN_TOP_CMD}    <code>->alignTop()</code>
     * <li> {@link #ALIGN_VCENTER_CMD}<code>->alignVertCenter()</code>
     * <li> {@link #ALIGN_BOTTOM_CMD} <code>->alignBottom()</code>
     * <li> {@link #DISTRIBUTE_HORIZ_CMD} <code>->distributeHoriz()</code>
     * <li> {@link #DISTRIBUTE_VERT_CMD}  <code>->distributeVert()</code>
     * <li> {@link #FLIP_VERT_CMD}      <code>->flipVert()</code>
     * <li> {@link #FLIP_HORIZ_CMD}     <code>->flipHoriz()</code>
     * <li> {@link #ROTATE_RIGHT_CMD}   <code>->rotateRight()</code>
     * <li> {@link #ROTATE_LEFT_CMD}    <code>->rotateLEFT()</code>
     * <li> {@link #BRING_FRONT_CMD}    <code>->bringFront()</code>
     * <li> {@link #BRING_FORWARD_CMD}  <code>->bringForward()</code>
     * <li> {@link #SEND_BACKWARD_CMD}  <code>->sendBackward()</code>
     * <li> {@link #SEND_BACK_CMD}      <code>->sendBack()</code>
     * <li> {@link #CONVERT_FIXED_SIZE_CMD}
     *        <code>->convertFixedSize()</code>
     * <li> {@link #CONVERT_TRANSFORMED_CMD}
     *        <code>->convertTransformed()</code>
     * <li> {@link #REVERT_HANDLE_CMD}  <code>->revertHandle()</code>
     * <li> {@link #SHAPE_UNION_CMD}    <code>->shapeUnion()</code>
     * <li> {@link #SHAPE_SUBTRACTION_CMD}
     *        <code>->shapeSubtraction()</code>
     * <li> {@link #SHAPE_INTERSECTION_CMD}
     *        <code>->shapeIntersection()</code>
     * <li> {@link #SHAPE_FLATTENING_CMD}
     *        <code>->shapeFlattening()</code>
     * </ul>
     *
     */
    @Override
    protected void registerMappings(IlvMessageMapper msgMapper) {
        super.registerMappings(msgMapper);
        msgMapper.registerActionMethod(GRAPHER_OPTIONS_CMD, "grapherOptions");//NOI18N
        msgMapper.registerActionMethod(ADDITIONAL_VIEW_CMD, "detachView"); //NOI18N
        msgMapper.registerActionMethod(SUB_VIEW_CMD, "nestedView"); //NOI18N
        msgMapper.registerActionMethod(EXPORT_CMD, "exportXML"); //NOI18N
        msgMapper.registerActionMethod(INSERT_CMD, "insertDocument");//NOI18N
        msgMapper.registerActionMethod(CUT_CMD, "cutSelection"); //NOI18N
        msgMapper.registerActionStateMethod(CUT_CMD, "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionMethod(COPY_CMD, "copySelection"); //NOI18N
        msgMapper.registerActionStateMethod(COPY_CMD, "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionMethod(PASTE_CMD, "pasteSelection"); //NOI18N
        msgMapper.registerActionStateMethod(PASTE_CMD, "updateOnClipboard");//NOI18N
        msgMapper.registerActionMethod(DUPLICATE_CMD, "duplicateSelection");//NOI18N
        msgMapper.registerActionStateMethod(DUPLICATE_CMD,
                                            "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionMethod(SELECT_ALL_CMD, "selectAll"); //NOI18N
        msgMapper.registerActionMethod(SHOW_HIDDEN_CMD, "showAll"); //NOI18N
        msgMapper.registerActionMethod(ALIGN_LEFT_CMD, "alignLeft"); //NOI18N
        msgMapper.registerActionMethod(ALIGN_HCENTER_CMD,
                                       "alignHorizCenter"); //NOI18N
        msgMapper.registerActionMethod(ALIGN_RIGHT_CMD, "alignRight"); //NOI18N
        msgMapper.registerActionMethod(ALIGN_TOP_CMD, "alignTop"); //NOI18N
        msgMapper.registerActionMethod(ALIGN_VCENTER_CMD,
                                       "alignVertCenter"); //NOI18N
        msgMapper.registerActionMethod(ALIGN_BOTTOM_CMD, "alignBottom"); //NOI18N
        msgMapper.registerActionMethod(DISTRIBUTE_HORIZ_CMD,
                                       "distributeHoriz"); //NOI18N
        msgMapper.registerActionMethod(DISTRIBUTE_VERT_CMD,
                                       "distributeVert"); //NOI18N
        msgMapper.registerActionMethod(FLIP_VERT_CMD, "flipVert"); //NOI18N
        msgMapper.registerActionMethod(FLIP_HORIZ_CMD, "flipHoriz"); //NOI18N
        msgMapper.registerActionMethod(ROTATE_RIGHT_CMD, "rotateRight");//NOI18N
        msgMapper.registerActionMethod(ROTATE_LEFT_CMD, "rotateLEFT"); //NOI18N
        msgMapper.registerActionMethod(GROUP_GRAPHER_CMD,
                                       "groupAsManager"); //NOI18N
        msgMapper.registerActionMethod(GROUP_SET_CMD, "groupAsSet"); //NOI18N
        msgMapper.registerActionMethod(UNGROUP_CMD, "unGroupObjects"); //NOI18N
        msgMapper.registerActionMethod(BRING_FRONT_CMD, "bringFront"); //NOI18N
        msgMapper.registerActionMethod(BRING_FORWARD_CMD,
                                       "bringForward"); //NOI18N
        msgMapper.registerActionMethod(SEND_BACKWARD_CMD,
                                       "sendBackward"); //NOI18N
        msgMapper.registerActionMethod(SEND_BACK_CMD, "sendBack"); //NOI18N
        msgMapper.registerActionMethod(CONVERT_FIXED_SIZE_CMD,
                                         "convertFixedSize"); //NOI18N
        msgMapper.registerActionMethod(CONVERT_TRANSFORMED_CMD,
                                       "convertTransformed"); //NOI18N
        msgMapper.registerActionMethod(REVERT_HANDLE_CMD,
                                       "revertHandle"); //NOI18N
        msgMapper.registerActionMethod(SHAPE_UNION_CMD,
                                       "shapeUnion"); //NOI18N
        msgMapper.registerActionMethod(SHAPE_INTERSECTION_CMD,
                                       "shapeIntersection"); //NOI18N
        msgMapper.registerActionMethod(SHAPE_SUBTRACTION_CMD,
                                       "shapeSubtraction"); //NOI18N
        msgMapper.registerActionMethod(SHAPE_FLATTENING_CMD,
                                       "shapeFlattening"); //NOI18N
        // register methods that update states of actions
        msgMapper.registerActionStateMethod(ALIGN_LEFT_CMD,
                                            "updateOnSelectionState2");//NOI18N
        msgMapper.registerActionStateMethod(ALIGN_HCENTER_CMD,
                                            "updateOnSelectionState2");//NOI18N
        msgMapper.registerActionStateMethod(ALIGN_RIGHT_CMD,
                                            "updateOnSelectionState2");//NOI18N
        msgMapper.registerActionStateMethod(ALIGN_TOP_CMD,
                                            "updateOnSelectionState2");//NOI18N
        msgMapper.registerActionStateMethod(ALIGN_VCENTER_CMD,
                                            "updateOnSelectionState2");//NOI18N
        msgMapper.registerActionStateMethod(ALIGN_BOTTOM_CMD,
                                            "updateOnSelectionState2");//NOI18N
        msgMapper.registerActionStateMethod(DISTRIBUTE_HORIZ_CMD,
                                            "updateOnSelectionState3");//NOI18N
        msgMapper.registerActionStateMethod(DISTRIBUTE_VERT_CMD,
                                            "updateOnSelectionState3");//NOI18N
        msgMapper.registerActionStateMethod(FLIP_VERT_CMD,
                                            "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionStateMethod(FLIP_HORIZ_CMD,
                                            "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionStateMethod(ROTATE_RIGHT_CMD,
                                            "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionStateMethod(ROTATE_LEFT_CMD,
                                            "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionStateMethod(GROUP_GRAPHER_CMD,
                                            "updateOnSelectionState2");//NOI18N
        msgMapper.registerActionStateMethod(GROUP_SET_CMD,
                                            "updateOnSelectionState2");//NOI18N
        msgMapper.registerActionStateMethod(UNGROUP_CMD,
                                            "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionStateMethod(BRING_FRONT_CMD,
                                            "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionStateMethod(BRING_FORWARD_CMD,
                                            "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionStateMethod(SEND_BACKWARD_CMD,
                                            "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionStateMethod(SEND_BACK_CMD,
                                            "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionStateMethod(CONVERT_FIXED_SIZE_CMD,
                                            "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionStateMethod(CONVERT_TRANSFORMED_CMD,
                                            "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionStateMethod(REVERT_HANDLE_CMD,
                                            "updateOnSelectionState1");//NOI18N
        msgMapper.registerActionStateMethod(SHAPE_UNION_CMD,
                                            "updateOnSelectionState2");//NOI18N
        msgMapper.registerActionStateMethod(SHAPE_INTERSECTION_CMD,
                                            "updateOnSelectionState2");//NOI18N
        msgMapper.registerActionStateMethod(SHAPE_SUBTRACTION_CMD,
                                            "updateOnSelectionState2");//NOI18N
        msgMapper.registerActionStateMethod(SHAPE_FLATTENING_CMD,
                                            "updateOnSelectionState1");//NOI18N
    }

    /**
     * Ensures that the document contains a manager object. If not, calls the
     * {@link #createManager(Object)} method to create a new
     * manager and installs the accelerators, listeners and factories on it.
     * @param userArg This argument is passed to
     * {@link #createManager(Object)}.
     */
    protected void ensureManager(Object userArg) {
        // The installers run only for a newly created manager. Calling this again reuses the
        // manager and does not register duplicate listeners.
        if (_manager == null) {
            _manager = createManager(userArg);
            // The installers call getManager(), so the field must be set before they run.
            installAccelerators();
            installListeners();
            installFactories();
        }
    }

    /**
     * Attachs the manager to selection listeners.
     */
    protected void installListeners() {
        // Selection events from nested managers are received too, because the tree listener is
        // used.
        getManager().addManagerTreeSelectionListener(this);
        // The application's property changes carry style edits (__foreground and the others) to
        // propertyChange.
        getApplication().addPropertyChangeListener(this);
    }

    /**
     * Installs the rotate and scroll accelerators on the manager.
     */
    protected void installAccelerators() {
        // Rotates when you press R
        getManager().addAccelerator(new IlvRotateAccelerator(
                                        KeyEvent.KEY_PRESSED,
                                        KeyEvent.VK_R,
                                        0));
        // Pans up when you press UP
        getManager().addAccelerator(new IlvScrollUpAccelerator(
                                        KeyEvent.KEY_PRESSED,
                                        KeyEvent.VK_UP,
                                        0));
        // Pans down when you press DOWN
        getManager().addAccelerator(new IlvScrollDownAccelerator(
                                        KeyEvent.KEY_PRESSED,
                                        KeyEvent.VK_DOWN,
                                        0));
        // Pans right when you press RIGHT
        getManager().addAccelerator(new IlvScrollRightAccelerator(
                                        KeyEvent.KEY_PRESSED,
                                        KeyEvent.VK_RIGHT,
                                        0));
        // Pans left when you press LEFT
        getManager().addAccelerator(new IlvScrollLeftAccelerator(
                                        KeyEvent.KEY_PRESSED,
                                        KeyEvent.VK_LEFT,
                                        0));
    }

    /**
     * Installs a way to build document specific selections of graphic objects.
     * By default, it installs a factory that creates specific selections
     * for arcs.
     */
    protected void installFactories() {
        // The factory is shared by every document. It only changes how arcs are selected.
        getManager().setSelectionFactory(ArcSelectionFactory.getInstance());
    }

    /**
     * Adds the specified edit to the current undo manager.
     * This method avoids adding <CODE>null</CODE> edits to the undo manager.
     *
     * @param edit the <CODE>UndoableEdit</CODE> to be added
     */
    @Override
    public void addEdit(UndoableEdit edit) {
        // The IlvManagerUtil helpers can return null when nothing is changed. Such results are
        // dropped instead of being added.
        if (edit != null) {
            super.addEdit(edit);
        }
    }

    /**
     * Called back when a document is closing.
     * This methods removes all listeners from the document.
     */
    public void documentClosing() {
        // Manager can be null if the initializeDocument method failed
        if (_manager != null) {
            // Without a manager no listeners were ever installed, so nothing is removed.
            removeListeners();
        }
    }

    /**
     * Removes the installed listeners.
     * This class removes this object from the members of the manager selection
     * listeners list and from the list of property change listeners of the
     * application.
     */
    protected void removeListeners() {
        getManager().removeManagerTreeSelectionListener(this);
        getApplication().removePropertyChangeListener(this);
    }

    /**
     * Returns the amount of selected graphic objects on the document.
     * Just returns the count provided by the listener when the selection has
     * changed.
     */
    int getSelectionCount() {
        return _lastSelectionCount;
    }

    /**
     * Updates an action by specific updaters.
     * {@link #SUB_VIEW_CMD} is enabled only if some selected graphic objects
     * are managers. Other actions are updated by the superclass.
     */
    @Override
    public boolean updateAction(Action action) {
        // The sub view action is enabled while at least one selected object, in any nested
        // manager, is itself a manager.
        if (action.getValue(Action.ACTION_COMMAND_KEY).equals(SUB_VIEW_CMD)) { //NOI18N
            action.setEnabled(new IlvFilteredGraphicEnumeration(getManager().
                                    getSelectedObjects(true),
                                    ManagerFilter.Instance).
                              hasMoreElements());
            return true;
        } else
            return super.updateAction(action);
    }
    /**
     * Loads a document from an URL and using a file
     * filter. It first deletes everything from the manager,
     * calls
     * {@link Composer.Application#fireBeforeDocumentLoadedEvent(
     * ilog.views.appframe.docview.IlvAbstractDocument, URL,
     * ilog.views.appframe.docview.IlvFileFilter)}.
     * Then it calls {@link #loadDocument(URL, IlvFileFilter)}.
     * At the end, it calls
     * {@link Composer.Application#fireAfterDocumentLoadedEvent(
     * ilog.views.appframe.docview.IlvAbstractDocument, URL,
     * ilog.views.appframe.docview.IlvFileFilter)}.
     */
    public boolean readDocument(URL url,
                                IlvFileFilter filter) {
        // Ensures the manager
        ensureManager(null);
        // The manager is cleared before loading. Insert calls loadDocument directly and skips this
        // step, so inserted content is added to what is already there.
        getManager().deleteAll(true);
        ((Composer.Application)(getApplication()))
            .fireBeforeDocumentLoadedEvent(this, url, filter);
        // The "after loaded" event is fired even when loading fails or throws.
        try {
            return loadDocument(url, filter);
        } finally {
            ((Composer.Application)(getApplication()))
                .fireAfterDocumentLoadedEvent(this, url, filter);
        }
    }
    /**
     * Loads a document from an URL and using a file
     * filter. It chooses the format of the inputs using the name of the
     * extension. ".ivl" files are read as IVL, ".svg" and ".svgz" files
     * as SVG. Other files are first read as IVL and, if that fails, as SVG.
     */
    public boolean loadDocument(URL url,
                                IlvFileFilter filter) {
        // The extension match is exact and case-sensitive. An "IVL" extension therefore falls into
        // the undefined format path, which tries IVL first and then SVG.
        if (filter.getExtension().equals("ivl")) // NOI18N
            return readDocument(url, (short) 0);
        else
        if (filter.getExtension().equals("svg") // NOI18N
            || filter.getExtension().equals("svgz")) // NOI18N
            return readDocument(url, (short) 1);
        else
            return readDocument(url, (short) -1);
    }

    /**
     * Reads a specified document in a given format
     * (-1: undefined, 0: IVL, 1: SVG).
     * This method return false if there has been an error.
     * If the format is undefined and reading as IVL fails, it reads the
     * document as SVG.
     */
    private boolean readDocument(URL url, short format) {
        boolean ok = true;
        try {
            try {
                switch(format) {
                    case -1:
                    // An undefined format is first read as IVL. If that fails, the handlers below
                    // retry it as SVG.
                    case 0:
                        ok = readIVLDocument(url);
                        break;
                    case 1:
                        // The SVG path gives no boolean result, so ok stays true unless an
                        // exception occurs.
                        readSVGDocument(url);
                        break;
                }
            } catch (IOException ioException) {
                // Only the undefined format falls back to SVG. A failure of that fallback reaches
                // the outer handler and yields false.
                if (format == -1)
                    readSVGDocument(url);
                else
                    throw ioException;
            } catch (IlvReadFileException readException) {
                if (format == -1)
                    readSVGDocument(url);
                else
                    throw readException;
            }
            return ok;
        } catch (IOException ioe) {
            // Read failures are logged at INFO level and reported as false instead of being
            // rethrown.
            Logger.getLogger("ilog.views.composer")
                .log(Level.INFO,
                     ioe.getMessage(),
                     ioe);
            return false;
        } catch (IlvReadFileException rfe) {
            Logger.getLogger("ilog.views.composer")
                .log(Level.INFO,
                     rfe.getMessage(),
                     rfe);
            return false;
        }
    }

    /**
     * Loads a document from an URL in the .ivl format.
     * Sets the class loader of the context to the application class loader
     * while reading.
     */
    protected boolean readIVLDocument(URL url)
        throws IOException, IlvReadFileException
    {
        Thread currentThread = Thread.currentThread();
        ClassLoader oldClassLoader = currentThread.getContextClassLoader();
        // During the read, classes named in the file are resolved through the application's class
        // loader.
        currentThread.setContextClassLoader(getApplication().getClassLoader());
        try {
            getManager().read(url);
            // The background and link-visibility settings are stored as named properties in the
            // file, so they are applied again after each IVL read.
            validateBackgroundColor();
            validateLinkNodeVisibilityCoupled();
        } finally {
            // The thread's previous class loader is restored even when the read fails.
            currentThread.setContextClassLoader(oldClassLoader);
        }
        return true;
    }

    /**
     * Loads a document from an URL in the .svg format.
     */
    private void readSVGDocument(URL url) throws IOException, IlvReadFileException {
        IlvManagerStreamFactory old = getManager().getStreamFactory();
        // The SVG stream factory is swapped in only for this read. The finally block always
        // restores the previous factory, so later IVL reads are not affected.
        getManager().setStreamFactory(((Composer.Application)(getApplication())).getSVGFactory());
        try {
            getManager().read(url);
        } finally {
            getManager().setStreamFactory(old);
        }
    }
    /**
     * Writes the document to an URL and using a file
     * filter. It first calls
     * {@link Composer.Application#fireBeforeDocumentSavedEvent(
     * ilog.views.appframe.docview.IlvAbstractDocument, URL,
     * ilog.views.appframe.docview.IlvFileFilter)}.
     * Then it writes the document in the format given by the filter.
     * At the end, it calls
     * {@link Composer.Application#fireAfterDocumentSavedEvent(
     * ilog.views.appframe.docview.IlvAbstractDocument, URL,
     * ilog.views.appframe.docview.IlvFileFilter)}.
     */
    public boolean writeDocument(URL url,
                                 IlvFileFilter filter) {
        ((Composer.Application)(getApplication()))
            .fireBeforeDocumentSavedEvent(this, url, filter);
        // The "after saved" event is fired whatever the outcome of the write.
        try {
            // .svg always correspond to SVG formats
            if (filter.getExtension().equals("svg")) // NOI18N
                return writeSVGDocument(url, false);
            else if (filter.getExtension().equals("svgz")) // NOI18N
                return writeSVGDocument(url, true);
            else if (filter.getExtension().equals("ivl")) // NOI18N
                if (filter.getDescription()
                    .equals(getApplication().getString("filter.ivl.binary"))) // NOI18N
                    return writeIVLDocument(url, true);
                else
                    return writeIVLDocument(url, false);
            else
                return writeIVLDocument(url, false);
        } finally {
            ((Composer.Application)(getApplication()))
                .fireAfterDocumentSavedEvent(this, url, filter);
        }
    }
    /**
     * Writes a document in the .ivl format.
     */
    protected boolean writeIVLDocument(URL url, boolean binary) {
        try {
            // The URL path is used as a local file name, so saving only works for file URLs.
            FileOutputStream out = new FileOutputStream(new File(url.getPath()));
            try {
                getManager().write(out, binary);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            Logger.getLogger("ilog.views.composer")
                .log(Level.INFO,
                     e.getMessage(),
                     e);
            return false;
        }
    }

    /**
     * Writes a document in the .svg or .svgz format.
     */
    private boolean writeSVGDocument(URL url, boolean compressed) {
        IlvManagerStreamFactory old = getManager().getStreamFactory();
        // The SVG factory is installed only for this write. For SVG, the boolean passed to write
        // selects compression, producing .svgz.
        getManager().setStreamFactory(((Composer.Application)(getApplication())).getSVGFactory());
        try {
            FileOutputStream out = new FileOutputStream(new File(url.getPath()));
            try {
                getManager().write(out, compressed);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.getLogger("ilog.views.composer").log(Level.INFO,
                                                       e.getMessage(),
                                                       e);
            return false;
        } finally {
            // The previous stream factory is restored whether or not the write succeeds.
            getManager().setStreamFactory(old);
        }
        return true;
    }


    /**
     * Set the background color of all the document views. This color is
     * saved in the manager as a property. If color parameter is null,
     * the current document color is removed.
     */
    public void setBackgroundColor (Color color) {
        // The document is marked modified only when the color really changes: a different
        // reference that is also not equal. Setting the same color again leaves the flag
        // untouched.
        if (color != _backgroundColor
            && (color == null || !color.equals(_backgroundColor)))
            setModified(true);
        _backgroundColor = color;
        IlvManager manager = getManager();
        Enumeration<IlvManagerView> e = manager.getViews();
        while (e.hasMoreElements()) {
            IlvManagerView view = e.nextElement();
            // Only views held by document manager views get the color. Other views of the manager
            // keep their own background.
            if (view.getParent() instanceof IlvJDocumentManagerView) {
                view.setBackground(color);
            }
        }
        // The color is saved as the "Background" named property, so it is stored with the IVL file
        // and restored by validateBackgroundColor.
        if (color != null)
            manager.setNamedProperty
                (new IlvSingleValueNamedProperty("Background", //NOI18N
                                                 color));
        else
            manager.removeNamedProperty("Background"); //NOI18N
        getManager().reDraw();
    }

    /**
     * Returns the background color of the views
     * of this document manager.
     */
    public Color getBackgroundColor() {
        Enumeration<IlvManagerView> e = getManager().getViews();
        while (e.hasMoreElements()) {
            IlvManagerView view = e.nextElement();
            // The first document view's background takes priority over the cached field.
            if (view.getParent() instanceof IlvJDocumentManagerView) {
                return view.getBackground();
            }
        }

	return _backgroundColor;
    }
    /**
     * Reads the background color from the manager as a saved property.
     */
    private void validateBackgroundColor() {
        Object prop = getManager().getNamedProperty("Background"); //NOI18N
        // A missing property, or one of an unexpected type, leaves the current background
        // unchanged.
        if (prop == null) return;
        if (! (prop instanceof IlvSingleValueNamedProperty)) return;
        IlvSingleValueNamedProperty sprop =
            (IlvSingleValueNamedProperty)prop;
        if (! (sprop.getValue() instanceof Color)) return;
        _backgroundColor = (Color)sprop.getValue();
        // Going through the setter repaints the views and rewrites the property. It does not set
        // the modified flag, because the field already equals the color.
        setBackgroundColor(_backgroundColor);
    }

    /**
     * Sets the link to node visibility bind.
     * @see IlvLinkVisibilityHandler
     */
    public void setLinkNodeVisibilityCoupled(boolean flag) {
        // The modified flag is set only on a real change of the flag.
        if (_linkVisibilityCoupled != flag)
            setModified(true);
        _linkVisibilityCoupled = flag;
        IlvManager manager = getManager();
        // The handler is created lazily, the first time coupling is turned on, and then reused.
        if (_linkVisibilityHandler == null && _linkVisibilityCoupled)
            _linkVisibilityHandler = new IlvLinkVisibilityHandler();
        if (_linkVisibilityHandler != null) {
            // Removing the listener before adding it keeps the handler from being registered twice
            // when coupling is set again.
            manager.removeManagerTreeContentChangedListener
                (_linkVisibilityHandler);
            if (_linkVisibilityCoupled) {
                manager.addManagerTreeContentChangedListener
                    (_linkVisibilityHandler);
                IlvLinkVisibilityHandler
                    .coupleLinkToNodeVisibility(manager, true, true);
            } else
                IlvManagerUtil.showAll(getManager(), true);
        }
        if (_linkVisibilityCoupled)
            manager.setNamedProperty
                (new IlvSingleValueNamedProperty
                 ("LinkNodeVisibilityCoupled", true)); //NOI18N
        else
            manager.removeNamedProperty
                ("LinkNodeVisibilityCoupled"); //NOI18N
    }

    /**
     * Returns true if link visibility is bound to the node one.
     */
    public boolean isLinkNodeVisibilityCoupled() {
        return _linkVisibilityCoupled;
    }
    /**
     * Reads from the manager whether the user has saved that the
     * link visibilities is bound to the node one.
     */
    private void validateLinkNodeVisibilityCoupled() {
        // Before the file's setting is read, the flag is cleared and the handler detached. A file
        // without the property then loads uncoupled.
        _linkVisibilityCoupled = false;
        IlvManager manager = getManager();
        if (_linkVisibilityHandler != null) {
            manager.removeManagerTreeContentChangedListener
                (_linkVisibilityHandler);
        }
        Object prop = manager.getNamedProperty
            ("LinkNodeVisibilityCoupled"); //NOI18N
        if (prop == null) return;
        if (! (prop instanceof IlvSingleValueNamedProperty)) return;
        IlvSingleValueNamedProperty sprop =
            (IlvSingleValueNamedProperty)prop;
        _linkVisibilityCoupled = sprop.booleanValue();
        // The setter installs the handler and the property when the file says the two are coupled.
        setLinkNodeVisibilityCoupled(_linkVisibilityCoupled);
    }

    /**
     * Sets the marked graphic object.
     * The marked graphic object is used as a reference by some actions,
     * such as paste and shape subtraction.
     */
    public void setMarkedGraphic(IlvGraphic graphic) {
        _markedGraphic = graphic;
    }
    /**
     * Returns the marked graphic.
     */
    public IlvGraphic getMarkedGraphic() {
        return _markedGraphic;
    }

    /**
     * Returns the property sheet that is associated with the document.
     */
    public ComposerPropertySheet getPropertySheet() {
      // The property sheet is static, so all documents share one instance. It is built with the
      // application of the first document that asks for it.
      if (_propertySheet == null) {
         _propertySheet = new ComposerPropertySheet(getApplication());
      }
      return _propertySheet;
    }


    /**
     * Creates the manager for this document.
     * @param userArg The user argument given at initialization. The default
     * implementation ignores it.
     */
    protected IlvManager createManager(Object userArg) {
        // The argument 0 is passed to the IlvManager constructor as given. The user argument is
        // not used.
        return new IlvManager(0);
    }

    /**
     * Returns the current manager of the document.
     */
    public final IlvManager getManager() {
        return _manager;
    }

    /**
     * Returns the manager view that is attached to the active document view.
     */
    protected final IlvManagerView getActiveManagerView() {
        // Returns null when the active view is not a document manager view. Paste and the
        // alignment helpers use that result directly.
        if (getActiveView() instanceof IlvJDocumentManagerView) {
            return ((IlvJDocumentManagerView)getActiveView()).getManagerView();
        }
        return null;
    }

    /**
     * Walks up in the hierarchy to find the manager that contains the graphic.
     */
    public static IlvManager GetManager(IlvGraphic graphic) {
        // The recursion assumes that every graphic is held, directly or through nested bags, by
        // some manager. The cast fails if a bag is not itself a graphic.
        if (graphic instanceof IlvManager)
            return (IlvManager)graphic;
        return GetManager((IlvGraphic)graphic.getGraphicBag());
    }

    /**
     * Sets the cursor on all the views of the document and of the sub
     * documents.
     */
    public void setCursor(Cursor cursor) {
        SetCursor(this, cursor);
        // The "AttachedDocuments" property must hold an Object array. A missing property makes the
        // loop fail on null.
        Object[] attachedDocument = (Object[])getProperty
            ("AttachedDocuments"); //NOI18N
        for (int i = 0; i < attachedDocument.length;  i++)
            SetCursor((IlvAbstractDocument)attachedDocument[i], cursor);
    }
    private static void SetCursor(IlvAbstractDocument document, Cursor cursor)
{
        IlvDocumentView[] views = document.getViews();
        for (int i = 0; i < views.length; i++)
            if (views[i] instanceof Container)
                ((Container)views[i]).setCursor(cursor);
    }

    /**
     * Opens an additional view container on this document.
     */
    public void detachView() {
        // The "Child" argument and the true flag are passed to the template as they are.
        getDocumentTemplate().newViewContainer
            (this,
             "Child", true); //NOI18N
    }

    /**
     * Opens each selected graphic object that is a manager
     * as a new document attached to this one.
     * @see Composer.Application#newDocument(java.lang.Object, boolean)
     * @see ilog.views.appframe.docview.IlvDocumentView
     */
    public void nestedView() {
        IlvGraphicEnumeration ge =
          new IlvFilteredGraphicEnumeration(getManager().
                                              getSelectedObjects(true),
                                              ManagerFilter.Instance);
        while (ge.hasMoreElements()) {
            IlvManager manager = (IlvManager)ge.nextElement();
            // Each selected manager is opened as a new document and attached, so closing or
            // changing the cursor also affects it.
            attachDocument(getApplication().newDocument(manager, true), true);
        }
    }

    /**
     * Creates and presents a manager options dialog. Each time you
     * use this action it presents the same instance of
     * <code>IlvManagerOptionsDialog</code>.
     * @see IlvManagerOptionsDialog
     */
    public void grapherOptions() {
        // The dialog is created once and shown again on later calls, so it keeps its state between
        // uses.
        if (_optionsDialog == null) {
            _optionsDialog = new IlvManagerOptionsDialog(this);
        }
        _optionsDialog.setVisible(true);
    }

    /**
     * Exports the manager in XML and optionally,
     * CSS format.
     * Shows a dialog to get the names of the
     * XML and CSS files. This method calls the
     * {@link IlvXMLCSSWriter} methods to write
     * the files.
     */
    public void exportXML() {
        // The writer is kept between calls, so the dialog keeps the names that were entered
        // before.
        if (_xmlWriter == null) {
          _xmlWriter = new IlvXMLCSSWriter();
        }
        _xmlWriter.showDialog((Composer.Application)getApplication(), getManager());
        if (_xmlWriter.isOkay()) {
	  // An empty XML name skips the whole export, including CSS.
	  if (_xmlWriter.getXMLFileName().length() > 0) {
            try {
              FileOutputStream out = new FileOutputStream(new File(_xmlWriter.getXMLFileName()));
              try {
                _xmlWriter.writeXML(getManager(), out);
              } finally {
                out.close();
              }
            } catch (IOException e) {
              Logger.getLogger("ilog.views.composer")
                .log(Level.INFO,
                     e.getMessage(),
                     e);
            }
            // A CSS file is written only when requested and given a name. An XML write failure
            // does not prevent it.
            if (_xmlWriter.isWriteCSS()) {
              if (_xmlWriter.getCSSFileName().length() > 0) {
                try {
                  FileOutputStream out = new FileOutputStream(new File(_xmlWriter.getCSSFileName()));
                  try {
                    _xmlWriter.writeCSS(out);
                  } finally {
                    out.close();
                  }
                } catch (IOException e) {
                  Logger.getLogger("ilog.views.composer")
                    .log(Level.INFO,
                     e.getMessage(),
                     e);
                }
              }
            }//is write CSS?
          }
        }//is okay?
    }

    /**
     * Inserts documents into the manager.
     * Shows a file chooser dialog that you use to find the documents.
     * Each chosen document is loaded with
     * {@link #loadDocument(URL, IlvFileFilter)}.
     */
    public void insertDocument() {
        IlvFileChooserSelection[] result =
            getApplication()
            .showFileChooser(null,
                             getApplication().getString("insert.title"), //NOI18N
                             10,
                             (IlvFileDocumentTemplate)getDocumentTemplate(),
                             (Component)getApplication().getMainWindow());
        // A cancelled or empty choice changes nothing and causes no redraw.
        if (result != null
            && result.length != 0) {
            for (int i = 0; i < result.length; i++) {
                // Each file is loaded into the current manager without clearing it first, so the
                // contents add up.
                loadDocument(result[i].getURL(), result[i].getFilter());
            }
            getManager().reDraw();
        }
    }
    /**
     * Performs a cut on the selection by first copying it and then deleting it.
     * This manages the undo by creating a <CODE>CompoundEdit</CODE>
     * into which each <CODE>UndoableDeleteEdit</CODE> is inserted
     * for each <CODE>IlvGraphic</CODE>
     * that is removed.
     *
     * @see ilog.views.composer.undo.UndoableDeleteEdit
     * @see javax.swing.undo.CompoundEdit
     * @see #copySelection()
     */
    public void cutSelection() {
        // The copy must run before the delete, while the selection still exists.
        copySelection();
        deleteSelection();
    }
    /**
     * Deletes the current selection.
     * @see ilog.views.composer.undo.UndoableDeleteEdit
     * @see javax.swing.undo.CompoundEdit
     */
    public void deleteSelection() {
        CompoundEdit all = new CompoundEdit();
        // The delete edits are collected before the objects are removed, since they must capture
        // links and bags that the delete destroys.
        undoDeleteSelection(getManager(), all);
        // The compound edit is ended and recorded after the delete, so a single undo restores
        // everything that was deleted.
        getManager().deleteSelections(true, true);
        all.end();
        getUndoManager().addEdit(all);
    }

    /**
     * Performs a copy of the selection. Copies the selected graphics
     * of the manager containing the first object of the selection, and
     * remembers a paste position slightly offset from them. You can
     * use the paste action to put the content of the clipboard in a manager.
     *
     * @see #pasteSelection()
     */
    public void copySelection() {
        if (getManager().getSelectedObjectsCount(true) != 0) {
            boolean first = true;
            // Only the manager that holds the first selected object (searched through nested
            // managers) is copied. Selections in other managers are left out of the clipboard.
            IlvManager target = (IlvManager)getManager().
                getSelectedObjects(true).nextElement().getGraphicBag();
            // The paste position is static, so it is shared by every document. A copy in one
            // document therefore enables paste in all of them.
            _pastePos = new IlvPoint();
            IlvGraphicEnumeration e = target.getSelectedObjects();
            while (e.hasMoreElements()) {
                IlvGraphic object = (IlvGraphic)e.nextElement();
                IlvRect bbox = object.boundingBox(null);
                if (first) {
                    // The paste anchor is the top-left corner of the union of the copied objects'
                    // bounding boxes. For boxes at (30,40) and (10,60), the anchor is (10,40).
                    _pastePos.move(bbox.x, bbox.y);
                    first = false;
                } else
                    _pastePos.move(Math.min(bbox.x, _pastePos.x),
                                   Math.min(bbox.y, _pastePos.y));
            }
            // The paste position is shifted by 10 screen pixels, converted into the target
            // manager's coordinates. At zoom 2, d is 5 manager units, which still shows as a 10
            // pixel offset.
            float d = (float)(10 /
                IlvManagerUtil.getDrawingTransformer(target,
                                                     getActiveManagerView()).
                zoomFactor());
            _pastePos.translate(d, d);
            target.copySelection();
            // Paste is enabled as soon as a paste position exists, so its action state is
            // refreshed right after the position is set.
            getApplication().updateAction(PASTE_CMD);
        }
    }

    /**
     * Pastes the selection. This operation gets the marked graphic
     * before deciding which manager to paste into. In the absence of a
     * marked manager the paste is performed in the manager containing
     * the selection. This operation also
     * manages the undo and takes charge of adding all graphics to an
     * undoable edit.
     *
     * @see #copySelection()
     * @see #getMarkedGraphic()
     */
    public void pasteSelection() {
        IlvManager pasteto = null;
        // A marked manager takes priority as the paste target. It must be an IlvManager, because
        // paste works on a manager.
        if (getMarkedGraphic() != null
            && getMarkedGraphic() instanceof IlvManager)
            pasteto = (IlvManager)getMarkedGraphic();
        else if (getManager().getSelectedObjectsCount(true)
                 != getManager().getSelectedObjectsCount())
            pasteto = (IlvManager)getManager()
                  .getSelectedObjects(true).nextElement().getGraphicBag();
        else
            pasteto = getManager();
        // Deselecting first leaves only the pasted objects selected, so the loop below records
        // undo edits for exactly those objects.
        pasteto.deSelectAll(true);
        pasteto.pasteSelection(_pastePos, true);
        IlvTransformer t = IlvManagerUtil
            .getDrawingTransformer(pasteto,
                                   getActiveManagerView());
        // Each paste moves the anchor by another 10 screen pixels. Pasting the same clipboard
        // several times then steps diagonally instead of stacking copies in one place.
        float d = (float)(10 / t.zoomFactor());
        _pastePos.translate(d, d);
        IlvPoint ensure = new IlvPoint(_pastePos);
        // ensureVisible takes view coordinates, so the manager point is passed through the drawing
        // transformer first.
        t.apply(ensure);
        getActiveManagerView().ensureVisible(ensure);
        IlvGraphicEnumeration ge = pasteto.getSelectedObjects();
        CompoundEdit ce = new CompoundEdit();
        while (ge.hasMoreElements()) {
            IlvGraphic graphic = ge.nextElement();
            ce.addEdit(new UndoableMakeEdit(graphic));
        }
        ce.end();
        getUndoManager().addEdit(ce);
    }
    /**
     * Duplicates the selection into its managers by offsetting its
     * position a little.
     * @see ilog.views.composer.undo.UndoableMakeEdit
     */
    public void duplicateSelection() {
      CompoundEdit cedit = new CompoundEdit();
        // True traverses nested managers, so selections at every level are duplicated and recorded
        // in one edit.
        duplicateSelection(getManager(),
                           getActiveManagerView(),
                           true,
                           cedit);
      cedit.end();
      getUndoManager().addEdit(cedit);
    }

    /**
     * Selects all objects in the view.
     */
    public void selectAll() {
        IlvManagerUtil.selectAllObjects(getManager(),
                                        getActiveManagerView(),
                                        true);
    }

    /**
     * Shows all objects in the view.
     * Sets visible all hidden objects of the managers.
     */
    public void showAll() {
        IlvManagerUtil.showAll(getManager(), true);
    }

    /**
     * Aligns the selection on their left.
     * @see IlvManagerUtil#align(IlvManager, IlvManagerView, int)
     * @see #alignHorizCenter()
     * @see #alignRight()
     */
    public void alignLeft() {
        // The codes passed to align are 1 left, 2 right, 4 top, 8 bottom, 32 horizontal center, 64
        // vertical center, 96 horizontal distribute and 128 vertical distribute.
        alignObjects(1);
    }
    /**
     * Aligns the selection on their right.
     * @see IlvManagerUtil#align(IlvManager, IlvManagerView, int)
     * @see #alignHorizCenter()
     * @see #alignLeft()
     */
    public void alignRight() {
        alignObjects(2);
    }
    /**
     * Aligns the selection on their horizontal center.
     * @see IlvManagerUtil#align(IlvManager, IlvManagerView, int)
     * @see #alignRight()
     * @see #alignLeft()
     */
    public void alignHorizCenter() {
        alignObjects(32);
    }
    /**
     * Aligns the selection on their vertical center.
     * @see IlvManagerUtil#align(IlvManager, IlvManagerView, int)
     * @see #alignBottom()
     * @see #alignTop()
     */
    public void alignVertCenter() {
        alignObjects(64);
    }
    /**
     * Aligns the selection on their top.
     * @see IlvManagerUtil#align(IlvManager, IlvManagerView, int)
     * @see #alignVertCenter()
     * @see #alignBottom()
     */
    public void alignTop() {
        alignObjects(4);
    }
    /**
     * Aligns the selection on their bottom.
     * @see IlvManagerUtil#align(IlvManager, IlvManagerView, int)
     * @see #alignVertCenter()
     * @see #alignTop()
     */
    public void alignBottom() {
        alignObjects(8);
    }
    /**
     * Distributes the selected graphic objects horizontally.
     * @see IlvManagerUtil#align(IlvManager, IlvManagerView, int)
     * @see #distributeVert()
     */
    public void distributeHoriz() {
        alignObjects(96);
    }
    /**
     * Distributes the selected graphic objects vertically.
     * @see IlvManagerUtil#align(IlvManager, IlvManagerView, int)
     * @see #distributeHoriz()
     */
    public void distributeVert() {
        alignObjects(128);
    }
    /**
     * Flips vertically the selection.
     * @see IlvManagerUtil#flip(IlvManager, int, boolean)
     * @see #flipHoriz()
     */
    public void flipVert() {
        // flip shares the values 128 and 96 with the vertical and horizontal distribute codes.
        flipObjects(128);
    }
    /**
     * Flips horizontally the selection.
     * @see IlvManagerUtil#flip(IlvManager, int, boolean)
     * @see #flipVert()
     */
    public void flipHoriz() {
        flipObjects(96);
    }
    /**
     * Rotates the selection right. (90 degrees)
     * @see IlvManagerUtil#rotate(IlvManager, int, boolean)
     * @see #rotateLEFT()
     */
    public void rotateRight() {
        // Rotate direction 2 turns right and 1 turns left. rotateObjects derives the recorded
        // angle from this.
        rotateObjects(2);
    }
    /**
     * Rotates the selection left. (90 degrees)
     * @see IlvManagerUtil#rotate(IlvManager, int, boolean)
     * @see #rotateRight()
     */
    public void rotateLEFT() {
        rotateObjects(1);
    }
    /**
     * Groups the selected graphic objects in a grapher.
     * In the current manager replaces the selected graphics by a
     * new instance of {@link ilog.views.IlvGrapher}
     * containing the grouped graphics.
     * @see #groupAsSet()
     */
    public void groupAsManager() {
        groupObjects(true);
    }

    /**
     * Groups the selected graphic objects in an
     * {@link ilog.views.graphic.IlvGraphicSet}.
     * Do the same thing as {@link #groupAsManager()} but
     * replaces the selected grahics by an instance of 
     * {@link ilog.views.graphic.IlvGraphicSet}.
     */
    public void groupAsSet() {
        groupObjects(false);
    }
    /**
     * Sets the selection to the front of the manager.
     * @see IlvManagerUtil#arrange(IlvManager, short)
     * @see #bringForward()
     * @see #sendBackward()
     * @see #sendBack()
     */
    public void bringFront() {
        // The arrange codes are 0 front, 1 forward, 2 backward and 3 back.
        arrangeObjects((short) 0);
    }
    /**
     * Sets the selection a little to the front of the manager.
     * @see IlvManagerUtil#arrange(IlvManager, short)
     * @see #bringFront()
     * @see #sendBackward()
     * @see #sendBack()
     */
    public void bringForward() {
        arrangeObjects((short) 1);
    }
    /**
     * Sets the selection a little near the end of the manager.
     * @see IlvManagerUtil#arrange(IlvManager, short)
     * @see #bringFront()
     * @see #bringForward()
     * @see #sendBack()
     */
    public void sendBackward() {
        arrangeObjects((short) 2);
    }
    /**
     * Sets the selection at the end of the manager.
     * @see IlvManagerUtil#arrange(IlvManager, short)
     * @see #bringFront()
     * @see #bringForward()
     * @see #sendBackward()
     */
    public void sendBack() {
        arrangeObjects((short) 3);
    }

    /**
     * Converts the selected objects to a managers of fixed size.
     * @see IlvManagerUtil#wrapFixedSize(IlvManager, int, boolean)
     */
    public void convertFixedSize() {
        // The value 16 is passed to wrapFixedSize as it is. The returned edit may be null, which
        // addEdit ignores.
        addEdit(IlvManagerUtil.wrapFixedSize(getManager(),
                                             16,
                                             true));
    }
    /**
     * Converts the selected objects to a managers of the same size than
     * its contents.
     * @see IlvManagerUtil#wrapTransformed(IlvManager, boolean)
     */
    public void convertTransformed() {
        addEdit(IlvManagerUtil.wrapTransformed(getManager(), true));
    }
    /**
     * Converts the selected objects to a simple objects that are not
     * managers.
     * @see IlvManagerUtil#unWrap(IlvManager, boolean)
     */
    public void revertHandle() {
        addEdit(IlvManagerUtil.unWrap(getManager(), true));
    }
    /**
     * Builds the union of the selected grapic objects.
     * All the selected objects must be general paths.
     * @see Composer.Application#isGrapherModeOn
     * @see IlvGeneralPath
     * @see IlvManagerUtil#addShapes(IlvManager, boolean)
     * @see #shapeIntersection()
     * @see #shapeSubtraction()
     */
    public void shapeUnion() {
        CompoundEdit cedit = new CompoundEdit();
        shapeUnion(getManager(), cedit);
        cedit.end();
        // addEdit is used here rather than the undo manager directly, so the null check applies.
        addEdit(cedit);
    }
    /**
     * Builds the intersection of the selected grapic objects.
     * All the selected objects must be general paths.
     * @see Composer.Application#isGrapherModeOn
     * @see IlvGeneralPath
     * @see IlvManagerUtil#intersectShapes(IlvManager, boolean)
     * @see #shapeUnion()
     * @see #shapeSubtraction()
     */
    public void shapeIntersection() {
        CompoundEdit cedit = new CompoundEdit();
        shapeIntersection(getManager(), cedit);
        cedit.end();
        addEdit(cedit);
    }
    /**
     * Subtracts the marked graphic object from the other selected one.
     * Both objects must be general paths, and exactly two objects must
     * be selected. It does nothing but show a message if there is no
     * marked object.
     * @see IlvGeneralPath
     * @see IlvManagerUtil#subtractShapes(IlvManager, IlvGeneralPath,
     * IlvGeneralPath)
     * @see #shapeIntersection()
     * @see #shapeUnion()
     */
    public void shapeSubtraction() {
        CompoundEdit cedit = new CompoundEdit();
        IlvManager manager = null;
        if (getMarkedGraphic() == null
            || !(manager = (IlvManager)getMarkedGraphic().getGraphicBag())
            .isManaged(getMarkedGraphic())) {
            ((Composer.Application)getApplication())
                .showMessage(getApplication().getString("action.sub.ctrl")); //NOI18N
            return;
        }
        // Exactly two objects must be selected in the marked graphic's manager: the marked one,
        // and the one it is subtracted from.
        if (manager.getSelectedObjectsCount() != 2) {
            ((Composer.Application)getApplication())
                .showMessage(getApplication().getString("action.sub.one")); //NOI18N
            return;
        }
        IlvGraphicEnumeration e = manager.getSelectedObjects();
        IlvGraphic firstg = (IlvGraphic)e.nextElement();
        // The marked graphic can come first or second in the enumeration. If it comes first, the
        // next element is the other operand.
        if (firstg == getMarkedGraphic())
            firstg = (IlvGraphic)e.nextElement();
        if (! (firstg instanceof IlvGeneralPath)
            || ! (getMarkedGraphic() instanceof IlvGeneralPath)) {
            ((Composer.Application)getApplication())
                .showMessage(getApplication().getString("action.sub.gp")); //NOI18N
            return;
        }
        IlvGeneralPath first = (IlvGeneralPath)firstg;
        IlvGraphic gr = null;
        IlvGraphic obj = null;
        CompoundEdit linksEdit = new CompoundEdit();
        CompoundEdit nodesEdit = new CompoundEdit();
        IlvGraphicVector links = new IlvGraphicVector();
        IlvGraphicEnumeration ge = manager.getSelectedObjects();
        while (ge.hasMoreElements()) {
            obj = (IlvGraphic)ge.nextElement();
            // Every selected object is recorded for deletion here, including the marked graphic,
            // because both operands are replaced by the result.
            nodesEdit.addEdit(new UndoableDeleteEdit(obj));
            // The manager is cast to IlvGrapher without a test. Subtraction, union and
            // intersection assume the selection lives in a grapher.
            if (((IlvGrapher)manager).isNode(obj)) {
                IlvGraphicEnumeration froms =
                ((IlvGrapher)manager).getLinksFrom(obj);
                IlvGraphicEnumeration tos =
                ((IlvGrapher)manager).getLinksTo(obj);
                while (froms.hasMoreElements()) {
                    IlvLinkImage link = (IlvLinkImage)froms.nextElement();
                    // Links whose "to" end is this node are left to the "to" loop. That way a
                    // self-loop is recorded only once.
                    if (link.getTo() != obj && !links.contains(link)) {
                        linksEdit.addEdit(new UndoableDeleteEdit(link));
                        links.addElement(link);
                    }
                }
                while (tos.hasMoreElements()) {
                    gr = (IlvGraphic)tos.nextElement();
                    if (!links.contains(gr)) {
                        linksEdit.addEdit(new UndoableDeleteEdit(gr));
                        links.addElement(gr);
                    }
                }
            }
        }
        nodesEdit.end();
        linksEdit.end();
        // Link deletions are added before node deletions. When the compound edit is undone in
        // reverse order, the nodes come back before the links that attach to them.
        cedit.addEdit(linksEdit);
        cedit.addEdit(nodesEdit);
        // The delete edits are captured before subtractShapes removes the operands. The result, if
        // any, is recorded afterwards as a creation.
        gr = IlvManagerUtil.subtractShapes(manager,
                                           first,
                                           (IlvGeneralPath)getMarkedGraphic());
        if (gr != null)
            cedit.addEdit(new UndoableMakeEdit(gr));
        cedit.end();
        addEdit(cedit);
    }
    /**
     * Flattens the shapes of the selection.
     * @see IlvManagerUtil#flatShapes(IlvManager, boolean)
     * @see #shapeUnion()
     * @see #shapeSubtraction()
     * @see #shapeIntersection()
     */
    public void shapeFlattening() {
        addEdit(IlvManagerUtil.flatShapes(getManager(), true));
    }
    /**
     * Aligns objects via IlvManagerUtil.align
     * and records the undoable edits.
     * @see IlvManagerUtil#align(IlvManager, IlvManagerView, int)
     */
    private void alignObjects(int direction) {
        CompoundEdit cedit = new CompoundEdit();
        // The static overload walks nested managers and adds one translate edit for each manager
        // that has a selection.
        alignObjects(direction,
                     getManager(),
                     getActiveManagerView(),
                     cedit);
        cedit.end();
        getUndoManager().addEdit(cedit);
    }
    /**
     * Flip objects via IlvManagerUtil.flip
     * and records the undoable edits.
     * @see IlvManagerUtil#flip(IlvManager, int, boolean)
     */
    private void flipObjects(int direction) {
        CompoundEdit cedit = new CompoundEdit();
        flipObjects(direction,
                    getManager(),
                    cedit);
        cedit.end();
        getUndoManager().addEdit(cedit);
    }
    /**
     * Rotates the selected objects via IlvManagerUtil.rotate
     * and records the undoable edits.
     * @see IlvManagerUtil#rotate(IlvManager, int, boolean)
     */
    private void rotateObjects(int direction) {
        // The enumeration is taken before rotate runs and then walked after it. Each edit is built
        // from the state after the rotation.
        IlvGraphicEnumeration ge = getManager().getSelectedObjects(true);
        CompoundEdit cedit = new CompoundEdit();
        // direction 2 rotates right, otherwise left
        double angle = direction == 2
            ? 90. : -90.;
        // The rotation runs before the loop below. The pivot recorded for each edit is therefore
        // the center of the rotated bounding box, which a 90-degree turn about the center leaves
        // in place.
        IlvManagerUtil.rotate(getManager(),
                              direction,
                              true);
        while (ge.hasMoreElements()) {
            IlvGraphic g = (IlvGraphic)ge.nextElement();
            IlvRect bbox = g.boundingBox();
            cedit.addEdit(new UndoableRotateEdit(g, angle,
                                                 new IlvPoint(bbox.x
                                                           + bbox.width / 2f,
                                                           bbox.y
                                                           + bbox.height / 2f)));
        }
        cedit.end();
        getUndoManager().addEdit(cedit);
    }
    /**
     * Group objects via IlvManagerUtil.group
     * and records the undoable edits.
     * The flag decides if it is done as IlvGrapher (if true)
     * or as IlvGraphicSet (if false)
     * @param asGrapher defines the type of the
     * grapheic object that contains the grouped objects
     */
    private void groupObjects(boolean asGrapher) {
        CompoundEdit cedit = new CompoundEdit();
        // In grapher mode, group() is asked to create the container as a node.
        groupObjects(getManager(),
                     cedit,
                     asGrapher,
                     ((Composer.Application)getApplication())
                     .isGrapherModeOn());
        cedit.end();
        getUndoManager().addEdit(cedit);
    }
    /**
     *  Ungroups the selected graphic objects.
     *  Does nothing if the selection contains no instance of
     *  {@link ilog.views.graphic.IlvGraphicSet} or
     *  {@link ilog.views.IlvManager}.
     *  Else replaces them by the set of their contents.
     */
    public void unGroupObjects() {
        // The ungroup edit is recorded from the current selection before anything changes, even
        // when the selection turns out to hold nothing to ungroup.
        getUndoManager().addEdit(
            new UndoableUnGroupEdit(getManager().getSelectedObjects(true),
                                    getManager()));
        // Groups are gathered into a vector first, because ungrouping changes the selection that
        // the enumeration walks.
        IlvGraphicVector v = new IlvGraphicVector();
        IlvGraphicEnumeration e = getManager().getSelectedObjects(true);
        while (e.hasMoreElements()) {
            IlvGraphic obj = (IlvGraphic)e.nextElement();
            if (obj instanceof IlvGraphicSet ||
                obj instanceof IlvManager)
                  v.addElement(obj);
        }
        if (v.size() == 0)
            return;
        IlvGraphicEnumeration e2 = v.elements();
        while (e2.hasMoreElements()) {
            IlvGraphic obj = (IlvGraphic)e2.nextElement();
            // Each group is ungrouped inside its own bag, which may be a nested manager rather
            // than the document's manager.
            if (obj instanceof IlvGraphicSet)
                IlvManagerUtil
                    .unGroup((IlvManager)obj.getGraphicBag(),
                             (IlvGraphicSet)obj);
            else
                IlvManagerUtil
                    .unGroup((IlvManager)obj.getGraphicBag(),
                             (IlvManager)obj);
        }
    }
    /**
     * Arranges objects via IlvManagerUtil.arrange
     * and records the undoable edits.
     * @see IlvManagerUtil#arrange(IlvManager, short)
     */
    private void arrangeObjects(short direction) {
        CompoundEdit cedit = new CompoundEdit();
        // One layer edit is added for each manager with a selection, so a single undo restores all
        // levels.
        arrangeObjects(direction,
                       getManager(),
                       cedit);
        cedit.end();
        getUndoManager().addEdit(cedit);
    }


    //
    // Update functions
    //
    public void updateOnSelectionState1(Action action) {
        updateOnSelectionState(action, 1);
    }
    public void updateOnSelectionState2(Action action) {
        updateOnSelectionState(action, 2);
    }
    public void updateOnSelectionState3(Action action) {
        updateOnSelectionState(action, 3);
    }
    public void updateOnClipboard(Action action) {
        // Paste becomes possible after the first copy in any document, because the paste position
        // is static.
        action.setEnabled(_pastePos != null);
    }

    /**
     * Updates the state of an action
     * by considering the number of selected graphics object
     * the manager. This method compare the selection count to the value
     * that is passed, and uses the result to update the action state.
     */
    private void updateOnSelectionState(Action action, int value) {
        // The count includes objects in nested managers. For example, action state 2 needs at
        // least two selected objects anywhere in the tree.
        action.setEnabled
            (getManager()
             .getSelectedObjectsCount(true) >= value);
    }

    /**
     * Builds the intersection of the selected objects along the recursive way
     * to include the contained managers.
     * @see ilog.views.composer.undo.UndoableMakeEdit
     */
    private void shapeIntersection(IlvManager manager,
                                   CompoundEdit  cedit) {
        IlvGraphic gr;
        IlvGraphic obj = null;
        CompoundEdit linksEdit = new CompoundEdit();
        CompoundEdit nodesEdit = new CompoundEdit();
        IlvGraphicVector links = new IlvGraphicVector();
        IlvGraphicEnumeration ge = manager.getSelectedObjects();
        while (ge.hasMoreElements()) {
            obj = (IlvGraphic)ge.nextElement();
            // A selected object that is not a general path aborts the intersection at this level.
            // Edits already collected in the local compound edits are not added to cedit.
            if (! (obj instanceof IlvGeneralPath)) {
                ((Composer.Application)getApplication())
                    .showMessage(getApplication().getString("action.gp")); //NOI18N
                return;
            }
            nodesEdit.addEdit(new UndoableDeleteEdit(obj));
            if (((IlvGrapher)manager).isNode(obj)) {
                IlvGraphicEnumeration froms =
                ((IlvGrapher)manager).getLinksFrom(obj);
                IlvGraphicEnumeration tos =
                ((IlvGrapher)manager).getLinksTo(obj);
                while (froms.hasMoreElements()) {
                    IlvLinkImage link = (IlvLinkImage)froms.nextElement();
                    if (link.getTo() != obj && !links.contains(link)) {
                        linksEdit.addEdit(new UndoableDeleteEdit(link));
                        links.addElement(link);
                    }
                }
                while (tos.hasMoreElements()) {
                    gr = (IlvGraphic)tos.nextElement();
                    if (!links.contains(gr)) {
                        linksEdit.addEdit(new UndoableDeleteEdit(gr));
                        links.addElement(gr);
                    }
                }
            }
        }
        nodesEdit.end();
        linksEdit.end();
        // Links come before nodes so that undo, which runs in reverse, restores the nodes before
        // their links.
        cedit.addEdit(linksEdit);
        cedit.addEdit(nodesEdit);

        gr = IlvManagerUtil
            .intersectShapes(manager,
                             ((Composer.Application)getApplication())
                             .isGrapherModeOn());
        if (gr != null)
            cedit.addEdit(new UndoableMakeEdit(gr));

        // Each nested manager is intersected on its own. Selected shapes in different managers are
        // never combined.
        IlvGraphicEnumeration ge1 = manager.getManagers();
        while (ge1.hasMoreElements())
            shapeIntersection((IlvManager)ge1.nextElement(), cedit);
    }
    /**
     * Builds the union of the selected objects along the recursive way
     * to include the contained managers.
     * @see ilog.views.composer.undo.UndoableMakeEdit
     */
    private void shapeUnion(IlvManager manager,
                            CompoundEdit  cedit) {
        IlvGraphic gr;
        IlvGraphic obj = null;
        CompoundEdit nodesEdit = new CompoundEdit();
        CompoundEdit linksEdit = new CompoundEdit();
        IlvGraphicVector links = new IlvGraphicVector();
        IlvGraphicEnumeration ge = manager.getSelectedObjects();
        while (ge.hasMoreElements()) {
            obj = (IlvGraphic)ge.nextElement();
            // A selected object that is not a general path aborts the union at this level, before
            // any local edits reach cedit.
            if (! (obj instanceof IlvGeneralPath)) {
                ((Composer.Application)getApplication())
                    .showMessage(getApplication().getString("action.gp")); //NOI18N
                return;
            }
            nodesEdit.addEdit(new UndoableDeleteEdit(obj));
            if (((IlvGrapher)manager).isNode(obj)) {
                IlvGraphicEnumeration froms =
                ((IlvGrapher)manager).getLinksFrom(obj);
                IlvGraphicEnumeration tos =
                ((IlvGrapher)manager).getLinksTo(obj);
                while (froms.hasMoreElements()) {
                    IlvLinkImage link = (IlvLinkImage)froms.nextElement();
                    if (link.getTo() != obj && !links.contains(link)) {
                        linksEdit.addEdit(new UndoableDeleteEdit(link));
                        links.addElement(link);
                    }
                }
                while (tos.hasMoreElements()) {
                    gr = (IlvGraphic)tos.nextElement();
                    if (!links.contains(gr)) {
                        linksEdit.addEdit(new UndoableDeleteEdit(gr));
                        links.addElement(gr);
                    }
                }
            }
        }
        nodesEdit.end();
        linksEdit.end();
        // Links are recorded before nodes so that the nodes are restored first when the edit is
        // undone.
        cedit.addEdit(linksEdit);
        cedit.addEdit(nodesEdit);
        gr = IlvManagerUtil
            .addShapes(manager,
                       ((Composer.Application)getApplication())
                       .isGrapherModeOn());

        if (gr != null)
            cedit.addEdit(new UndoableMakeEdit(gr));
        // Each nested manager is united on its own, so the results stay inside their own managers.
        IlvGraphicEnumeration ge1 = manager.getManagers();
        while (ge1.hasMoreElements())
            shapeUnion((IlvManager)ge1.nextElement(), cedit);
    }
    /**
     * Groups the objects recursively using the flag that is given
     * to chose the right call to
     * {@link IlvManagerUtil#group} method.
     */
    private static
        void groupObjects(IlvManager  manager,
                          CompoundEdit  all,
                          boolean asGrapher,
                          boolean createNode) {
        if (asGrapher) {
            // The undo edit captures the selection before group() moves the objects into the new
            // container.
            if (manager.getSelectedObjectsCount() > 0) {
                UndoableGroupEdit ge =
                  new UndoableGroupEdit(manager.getSelectedObjects(), manager);
                IlvGrapher set = new IlvGrapher();
                IlvManagerUtil.group(manager, set, createNode);
                // When group() puts nothing into the container, no edit is recorded for this
                // level.
                if (set.getCardinal() != 0) {
                    ge.end(set);
                    all.addEdit(ge);
                }
            }
            // Nested managers are grouped on their own. A group never spans more than one manager.
            IlvGraphicEnumeration ge = manager.getManagers();
            while (ge.hasMoreElements())
                groupObjects((IlvManager)ge.nextElement(),
                             all, true, createNode);
        } else {
            if (manager.getSelectedObjectsCount() > 0) {
                UndoableGroupEdit ge =
                  new UndoableGroupEdit(manager.getSelectedObjects(), manager);
                IlvGraphicSet set = new IlvGraphicSet();
                IlvManagerUtil.group(manager, set, createNode);
                if (set.getCardinal() != 0) {
                    ge.end(set);
                    all.addEdit(ge);
                }
            }
            IlvGraphicEnumeration ge = manager.getManagers();
            while (ge.hasMoreElements()) {
                IlvManager sub = (IlvManager)ge.nextElement();
                groupObjects(sub,
                             all,
                             false,
                             createNode);
            }
        }
    }
    /**
     * Flips objects recursively along the contained managers.
     */
    private static void flipObjects(int direction,
                                    IlvManager manager,
                                    CompoundEdit all) {
        // A flip edit is recorded only for managers that have a selection, so an empty level adds
        // nothing to the compound edit.
        if (manager.getSelectedObjects().hasMoreElements()) {
            // The edit is built before the flip so that it can record the state from before the
            // change.
            UndoableFlipEdit edit =
                new UndoableFlipEdit(manager, direction, true);
            IlvManagerUtil.flip(manager, direction, true);
            all.addEdit(edit);
        }
        IlvGraphicEnumeration ge = manager.getManagers();
        while (ge.hasMoreElements()) {
            IlvManager sub = (IlvManager)ge.nextElement();
            flipObjects(direction, sub, all);
        }
    }
    /**
     * Aligns objects recursively along the contained managers.
     */
    private static void alignObjects(int direction,
                                     IlvManager manager,
                                     IlvManagerView view,
                                     CompoundEdit all) {
        if (manager.getSelectedObjects().hasMoreElements()) {
            // The translate edit records positions before align moves them. end() then returns the
            // finished edit.
            UndoableTranslateEdit edit =
                new UndoableTranslateEdit(manager);
            IlvManagerUtil.align(manager, view, direction);
            all.addEdit(edit.end());
        }
        IlvGraphicEnumeration ge = manager.getManagers();
        while (ge.hasMoreElements())
            alignObjects(direction,
                         (IlvManager)ge.nextElement(),
                         view,
                         all);
    }
    /**
     * Duplicates the selection along all the
     * containing managers.
     */
    private static
        void duplicateSelection(IlvManager   manager,
                                IlvManagerView view,
                                boolean traverse,
                                CompoundEdit edit) {
       // The offset is 10 screen pixels converted to manager units and truncated to an int. At
       // zoom 3, 10/3 becomes 3. At zoom 20 or more it becomes 0, so the duplicates are placed
       // exactly on top of the originals.
       manager.duplicateSelections
           ((int)(10 / view.getTransformer().zoomFactor()),
            (int)(10 / view.getTransformer().zoomFactor()));
       // After duplicateSelections runs, the selected objects are the new copies, so each of them
       // gets a creation edit.
       IlvGraphicEnumeration ge = manager.getSelectedObjects();
       while (ge.hasMoreElements()) {
           IlvGraphic graphic = (IlvGraphic)ge.nextElement();
           edit.addEdit(new UndoableMakeEdit(graphic));
       }
       if (traverse) {
           IlvGraphicEnumeration ge2 = manager.getManagers();
           while (ge2.hasMoreElements()) {
               duplicateSelection((IlvManager)ge2.nextElement(),
                                        view,
                                        true,
                                        edit);
           }
       }
    }
    /**
     * Tests whether an object lies outside a grapher.
     * @return true if the object is not contained, directly or
     * through nested managers, in the given grapher, otherwise false
     */
    private static boolean isOutside(IlvGrapher grapher, IlvGraphic obj) {
        IlvGraphicBag bag;
        // The walk up the bag chain stops at the grapher or at the root. Reaching null means the
        // grapher was never found among the ancestors.
        for (bag = obj.getGraphicBag();
             bag != grapher && bag != null;
             bag = bag.getGraphicBag())
            ;
        // An object with no bag at all also counts as outside.
        return bag == null ? true : false;
    }
    /**
     * Helping procedure of undoDeleteSelection.
     * @see #undoDeleteSelection(IlvManager, CompoundEdit)
     */
    private static
        void undoInterGraphLinks(IlvManager manager,
                                 IlvGrapher top,
                                 CompoundEdit all,
                                 IlvGraphicVector already) {
        if (manager instanceof IlvGrapher) {
            IlvGraphicEnumeration ge =
                ((IlvGrapher)manager).getExternalInterGraphLinks();
            while (ge.hasMoreElements()) {
                IlvLinkImage link = (IlvLinkImage)ge.nextElement();
                // At the top grapher every external inter-graph link is recorded. Deeper down, a
                // link is recorded only if one of its ends lies outside the top grapher, because
                // links with both ends inside it go away with it.
                if (top == manager ||
                    isOutside(top, link.getFrom()) ||
                    isOutside(top, link.getTo())) {
                    IlvGraphicBag bag = link.getGraphicBag();
                    // A link that is not held by a manager has nothing to be put back into, so no
                    // delete edit is recorded for it.
                    if (bag != null && bag instanceof IlvManager)
                        if (!already.contains(link)) {
                            all.addEdit(new UndoableDeleteEdit(link));
                            already.addElement(link);
                    }
                }
            }
        }
        IlvGraphicEnumeration ge = manager.getManagers();
        while (ge.hasMoreElements()) {
            IlvManager sub = (IlvManager)ge.nextElement();
            undoInterGraphLinks(sub, top, all, already);
        }
    }
    /**
     * To manage undo, this method add all the objects
     * that worth to delete to a compound edit out of the selection.
     * This method deletes also objects that are inter graph
     * links and related to the graph.
     */
    private static void undoDeleteSelection(IlvManager manager,
                                            CompoundEdit all) {
        IlvGrapher grapher = null;
        IlvGraphicVector already = new IlvGraphicVector(10);
        if (manager instanceof IlvGrapher)
            grapher = (IlvGrapher)manager;
        IlvGraphicEnumeration ge = manager.getSelectedObjects();
        // analyse the selection
        while (ge.hasMoreElements()) {
            IlvGraphic graphic = (IlvGraphic)ge.nextElement();
            // A selected grapher takes its inter-graph links with it when it is deleted, so those
            // links are recorded first as well.
            if (graphic instanceof IlvGrapher)
                undoInterGraphLinks((IlvGrapher)graphic,
                                    (IlvGrapher)graphic,
                                    all,
                                    already);
            // A selected link is recorded once, even if it was already reached as the link of a
            // selected node earlier in the same loop.
            if (grapher != null && grapher.isLink(graphic)) {
                if (!already.contains(graphic)) {
                    already.addElement(graphic);
                    all.addEdit(new UndoableDeleteEdit(graphic));
                }
            } else {
                all.addEdit(new UndoableDeleteEdit(graphic));
                if (grapher != null && grapher.isNode(graphic)) {
                    IlvGraphicEnumeration froms =
                        grapher.getLinksFrom(graphic);
                    IlvGraphicEnumeration tos =
                        grapher.getLinksTo(graphic);
                    IlvLinkImage link;
                    while (froms.hasMoreElements()) {
                        link = (IlvLinkImage)froms.nextElement();
                        // A self-loop shows up in both the "from" and the "to" lists. It is
                        // skipped here and recorded through the "to" list. The vector check below
                        // also prevents a duplicate.
                        if (link.getTo() != graphic
                            && !already.contains(link)) {
                            already.addElement(link);
                            all.addEdit(new UndoableDeleteEdit(link));
                        }
                    }
                    while (tos.hasMoreElements()) {
                        link = (IlvLinkImage)tos.nextElement();
                        if (!already.contains(link)) {
                            already.addElement(link);
                            all.addEdit(new UndoableDeleteEdit(link));
                        }
                    }
                }
            }
        }
        // analyse the sub managers
        IlvGraphicEnumeration ge2 = manager.getManagers();
        // Nested managers that are selected themselves are skipped, because deleting them already
        // removes their whole contents.
        while (ge2.hasMoreElements()) {
            IlvManager nested = (IlvManager)ge2.nextElement();
            // An unselected nested manager is scanned on its own, since it may hold selected
            // objects that are deleted along with the rest.
            if (!manager.isSelected(nested))
                undoDeleteSelection(nested, all);
        }
    }
    /**
     * Recursively arranges the objects.
     */
    private static
        void arrangeObjects(short   direction,
                            IlvManager manager,
                            CompoundEdit all) {
        if (manager.getSelectedObjects().hasMoreElements()) {
            // The layer edit records the selection and its layers before arrange changes them.
            UndoableLayerEdit edit =
                new UndoableLayerEdit(manager.getSelectedObjects(),
                                      manager);
            IlvManagerUtil.arrange(manager, direction);
            all.addEdit(edit.end());
        }
        IlvGraphicEnumeration ge = manager.getManagers();
        while (ge.hasMoreElements())
            arrangeObjects(direction,
                           (IlvManager)ge.nextElement(),
                           all);
    }

    //
    // styles
    //
    private static abstract class StyleAction {
        public abstract void perform(IlvGraphic g, Object value);
        /**
         * By default the style is set directly on the graphic, and the caller then invalidates the
         * graphic's region.
         */
        public boolean needApplyToObject() {
            return false;
        }
        public abstract String getName();
    }
    /**
     * Subclasses run through IlvManager.applyToObject, which requires IlvApplyObject. apply just
     * forwards to perform.
     */
    private static abstract class ApplyStyleAction
        extends StyleAction
        implements IlvApplyObject {
        @Override
        public boolean needApplyToObject() {
            return true;
        }
        public void apply(IlvGraphic obj, Object arg) {
            perform(obj, arg);
        }
    }
    private static StyleAction SA_FOREGROUND =
        new StyleAction() {
                public void perform(IlvGraphic g, Object value) {
                    // The new value must be a Color. Any other type throws, and the callers
                    // swallow that exception.
                    g.setForeground((Color)value);
                }
                @Override
                public String getName() {
                    return "foreground"; //NOI18N
            }
    };
    private static StyleAction SA_BACKGROUND =
        new StyleAction() {
            public void perform(IlvGraphic g, Object value) {
                g.setBackground((Color)value);
            }
            @Override
            public String getName() {
                return "background"; //NOI18N
            }
    };
    private static StyleAction SA_STROKE =
        new ApplyStyleAction() {
            public void perform(IlvGraphic g, Object value) {
                // The value must be a Boolean. A null or another type throws, and the callers
                // catch that.
                g.setStrokeOn(((Boolean)value).booleanValue());
            }
            @Override
            public String getName() {
                return "stoke"; //NOI18N
            }
    };
    private static StyleAction SA_FILL =
        new StyleAction() {
            public void perform(IlvGraphic g, Object value) {
                g.setFillOn(((Boolean)value).booleanValue());
            }
            @Override
            public String getName() {
                return "fill"; //NOI18N
            }
    };
    private static StyleAction SA_FONT =
        new ApplyStyleAction() {
            public void perform(IlvGraphic g, Object value) {
                // Graphics without a font are left unchanged, with no error.
                if (g instanceof IlvFontInterface)
                    ((IlvFontInterface)g).setFont((Font)value);
            }
            @Override
            public String getName() {
                return "font"; //NOI18N
            }
    };
    //
    // GUI
    //
    private IlvGraphicEnumeration beforeChangeOnSelection() {
        getManager().initReDraws();
        return getManager().getSelectedObjects(true);
    }
    /**
     * Applies a given callback object to all the selected graphic objects.
     * This method uses the specified action to apply a new style to all
     * the objects in the selection, then
     * creates an undoable edit and adds it to the
     * undo manager within the document.
     */
    private void changeOnSelection(StyleAction action,
                                   PropertyChangeEvent event) {
        // initReDraws starts collecting invalidated regions. afterChangeOnSelection redraws them
        // in one pass.
        IlvGraphicEnumeration ge = beforeChangeOnSelection();
        IlvGraphic graphic = null;
        while (ge.hasMoreElements()) {
            graphic = (IlvGraphic)ge.nextElement();
            // Style actions that need applyToObject go through the graphic's own manager, so a
            // change that affects geometry, such as stroke or font, updates the manager's bounding
            // data.
            if (action.needApplyToObject()) {
                try {
                    GetManager
                        (graphic)
                        .applyToObject(graphic,
                                       (IlvApplyObject)action,
                                       event.getNewValue(),
                                       true);
                } catch (RuntimeException e) {}
            } else {
                try {
                    action.perform(graphic, event.getNewValue());
                    ((IlvManager)graphic.getGraphicBag())
                        .invalidateRegion(graphic);
                } catch (RuntimeException e) {}
            }
        }
        afterChangeOnSelection();
        // The selection is enumerated again here. The undo edit copies it into its own vector so
        // that later selection changes do not affect undo.
        getUndoManager().addEdit(new UndoableStyleEdit
                                 (getManager().getSelectedObjects(true),
                                  action,
                                  event.getOldValue(),
                                  event.getNewValue()));
    }
    /** Called after the style has been changed for all object of the
     * selection.
     */
    private void afterChangeOnSelection() {
        // All regions invalidated since initReDraws are repainted here.
        getManager().reDrawViews();
    }
    /**
     * Notifies the document when the selection has changed.
     * Enables and disables the actions on the editor if some objects are
     * selected.
     */
    @Override
    public void selectionChanged(ManagerSelectionChangedEvent event) {
        // A marked graphic that changes selection state is unmarked, so paste and subtraction
        // never use a stale reference.
        if (event.getGraphic() == getMarkedGraphic())
            setMarkedGraphic(null);
        // Intermediate events of an adjusting selection are ignored. Only the final event updates
        // the action states.
        if (event.isAdjusting() && !event.isAdjustmentEnd())
            return;
        int newSelectionCount = getManager().getSelectedObjectsCount(true);
        if (getSelectionCount() != newSelectionCount) {
            // The categories are refreshed only when the count crosses a threshold that S1, S2 or
            // S3 depends on. Going from 0 to 4 refreshes all three. Going from 3 to 1 refreshes S2
            // and S3. Going from 4 to 5 refreshes none.
            if (getSelectionCount() == 0 || newSelectionCount == 0) {
                    getApplication().updateActionsByCategory("Action.Category.S1");//NOI18N
                    getApplication().updateActionsByCategory("Action.Category.S2");//NOI18N
                    getApplication().updateActionsByCategory("Action.Category.S3");//NOI18N
            } else
            if (getSelectionCount() == 1 || newSelectionCount == 1) {
                    getApplication().updateActionsByCategory("Action.Category.S2");//NOI18N
                    getApplication().updateActionsByCategory("Action.Category.S3");//NOI18N
            } else
            if (getSelectionCount() == 2 || newSelectionCount == 2) {
                    getApplication().updateActionsByCategory("Action.Category.S3");//NOI18N
            }
            // The stored count is what the next event is compared with. The update methods
            // themselves read the live count.
            _lastSelectionCount = getManager().getSelectedObjectsCount(true);
        }
        // The sub view action depends on whether a manager is selected, not on the count, so it is
        // refreshed on every final event.
        getApplication().updateAction(SUB_VIEW_CMD);
    }
    /**
     * Reacts when the properties change.
     * The property names to react to are:
     * <ul>
     *  <li>__foreground</li>
     *  <li>__background</li>
     *  <li>__fill</li>
     *  <li>__stroke</li>
     *  <li>__font</li>
     * </ul>
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // All the open documents receive the event;
        // only the active one reacts to it.
        if (getApplication().getActiveDocument(true) != this)
            return;
        if (event.getPropertyName().equals("__foreground")) //NOI18N
	  changeOnSelection(SA_FOREGROUND, event);
        else if (event.getPropertyName().equals("__background")) //NOI18N
            changeOnSelection(SA_BACKGROUND, event);
        else if (event.getPropertyName().equals("__fill")) //NOI18N
            changeOnSelection(SA_FILL, event);
        else if (event.getPropertyName().equals("__stroke")) //NOI18N
            changeOnSelection(SA_STROKE, event);
        else if (event.getPropertyName().equals("__font")) //NOI18N
            changeOnSelection(SA_FONT, event);
    }


    /**
     * This class manages undo and redo for changes over styles.
     */
    public class UndoableStyleEdit extends I18NUndoableEdit {
        private static final long serialVersionUID = 7L;
        private IlvGraphicVector _selection = new IlvGraphicVector(20);
        private StyleAction _action;
        private Object _oldValue;
        private Object _newValue;

        UndoableStyleEdit(IlvGraphicEnumeration selection,
                          StyleAction action,
                          Object oldValue,
                          Object newValue) {
            // The enumeration is copied at construction time. Undo and redo then act on the
            // objects that were selected at the time of the change.
            while (selection.hasMoreElements())
                _selection.addElement(selection.nextElement());
            this._action = action;
            this._oldValue = oldValue;
            this._newValue = newValue;
        }

        /**
         * Undo the action. It simply calls
         * {@link #performAction(java.lang.Object)} with
         * the old value.
         */
        @Override
        public void undo() throws CannotUndoException {
            // The superclass checks and updates the undo state before the old value is applied
            // again.
            super.undo();
            performAction(_oldValue);
        }

        /**
         * Perform the style action over the objects recorded in the
         * selection.
         */
        private void performAction(Object value) {
            IlvGraphicEnumeration ge = _selection.elements();
            IlvGraphic graphic = null;
            getManager().initReDraws();
            while (ge.hasMoreElements()) {
                graphic = (IlvGraphic)ge.nextElement();
                // Undo and redo follow the same two paths as changeOnSelection, so the object's
                // geometry and its redraw stay consistent.
                if (_action.needApplyToObject()) {
                    try {
                        GetManager
                            (graphic)
                            .applyToObject(graphic,
                                           (IlvApplyObject)_action,
                                           value,
                                           true);
                    } catch (RuntimeException e) {}
                } else {
                    try {
                        _action.perform(graphic, value);
                        ((IlvManager)graphic.getGraphicBag())
                            .invalidateRegion(graphic);
                    } catch (RuntimeException e) {}
                }
            }
            getManager().reDrawViews();
        }
        /**
         * Redo the action. It simply calls
         * {@link #performAction(java.lang.Object)} with
         * the new value.
         */
        @Override
        public void redo() throws CannotRedoException {
            super.redo();
            performAction(_newValue);
        }

        @Override
            public String getPresentationName() {
            // The action's name is shown as the edit's presentation name.
            return _action.getName();
        }

    }

    /**
     * This class filters out all objects that are not IlvManager objects.
     */
    private static class ManagerFilter implements IlvGraphicFilter {
        /**
         * A single shared stateless instance is used for every manager filtering.
         */
        static ManagerFilter Instance = new ManagerFilter();
        /**
         * Refuses all the objects that are not IlvManager objects.
         */
        @Override
        public boolean accept(IlvGraphic gr) {
            return (gr instanceof IlvManager);
        }
    }

    /**
     * A factory for selections over <Code>IlvArc</Code> graphic
     * objects.
     */
    private static class ArcSelectionFactory implements IlvSelectionFactory {
        private static IlvSelectionFactory _instance =
            new ArcSelectionFactory();
        public static IlvSelectionFactory getInstance() {
            return _instance;
        }
        public IlvSelection makeSelection(IlvGraphic obj)
        {
            // Arcs get an IlvArcSelection. Every other graphic keeps its own default selection.
            if (obj instanceof IlvArc)
                return new IlvArcSelection((IlvArc)obj);
            return obj.makeSelection();
        }
    }

}
