/*
 * Shows a document's graphic manager inside a scrolling pane and connects it to the application
 * framework's document, command and property machinery. An IlvDocumentViewSupport holds the
 * document, application and container. Named commands reach this class in two ways: through
 * methods registered by name, or through an interactor mapper that picks which shared editing
 * interactor to push. initializeView must run once before anything uses the inner view, which
 * stays null until then. Listeners add escape-to-cancel, Ctrl+arrow nudging with undo, Delete, and
 * a popup that opens either a context menu or an object selector. Printing, preview and bitmap
 * export go through a printing controller that is built on first use.
 */
package ilog.views.composer.docview;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectSelectorCallback;
import edu.norrovo.bsm.jEMS.gui.ObjectSelectorDialog;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGrid;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.IlvUtil;
import ilog.views.appframe.IlvAction;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.docview.IlvDocumentViewSupport;
import ilog.views.appframe.docview.IlvFileDocumentTemplate;
import ilog.views.appframe.docview.IlvViewContainer;
import ilog.views.appframe.event.MessageEvent;
import ilog.views.appframe.util.IlvFileChooserSelection;
import ilog.views.applications.util.interactor.IlvCompositeSelectInteractor;
import ilog.views.composer.Composer;
import ilog.views.composer.interactor.ComposerEditLabelInteractor;
import ilog.views.composer.interactor.ComposerEditTextPathInteractor;
import ilog.views.composer.interactor.ComposerMakeArcInteractor;
import ilog.views.composer.interactor.ComposerMakeArrowPolylineInteractor;
import ilog.views.composer.interactor.ComposerMakeClosedSplineInteractor;
import ilog.views.composer.interactor.ComposerMakeEllipseInteractor;
import ilog.views.composer.interactor.ComposerMakeIconInteractor;
import ilog.views.composer.interactor.ComposerMakeLineInteractor;
import ilog.views.composer.interactor.ComposerMakeMarkerInteractor;
import ilog.views.composer.interactor.ComposerMakePolygonInteractor;
import ilog.views.composer.interactor.ComposerMakePolylineInteractor;
import ilog.views.composer.interactor.ComposerMakeRRectangleInteractor;
import ilog.views.composer.interactor.ComposerMakeRectangleInteractor;
import ilog.views.composer.interactor.ComposerMakeSplineInteractor;
import ilog.views.composer.interactor.ComposerRotateInteractor;
import ilog.views.composer.interactor.ComposerSelectInteractor;
import ilog.views.composer.interactor.ComposerWrappedMakeLabelInteractor;
import ilog.views.composer.interactor.ComposerWrappedMakeRectangularInteractor;
import ilog.views.composer.undo.UndoableTranslateEdit;
import ilog.views.composer.util.IlvGridEditor;
import ilog.views.composer.util.IlvManagerUtil;
import ilog.views.event.InteractorChangedEvent;
import ilog.views.event.InteractorListener;
import ilog.views.graphic.IlvReliefLabel;
import ilog.views.graphic.IlvShadowLabel;
import ilog.views.graphic.IlvShadowRectangle;
import ilog.views.interactor.IlvLabeledObjectFactory;
import ilog.views.interactor.IlvMakeLinkInteractor;
import ilog.views.interactor.IlvMakeReliefRectangleInteractor;
import ilog.views.interactor.IlvPermanentInteractorInterface;
import ilog.views.interactor.IlvRectangularObjectFactory;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.interactor.IlvZoomViewInteractor;
import ilog.views.print.IlvManagerPrintableDocument;
import ilog.views.print.IlvManagerPrintingController;
import ilog.views.print.IlvPrintAreaInteractor;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvValueException;
import ilog.views.swing.IlvJScrollManagerView;
import ilog.views.swing.IlvToolTipManager;
import ilog.views.util.image.PNGImageEncoder;
import ilog.views.util.print.IlvPrintPreviewPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.undo.CompoundEdit;

/**
 * MDI document view containing a manager view.
 * 
 * {@link ilog.views.IlvManagerView} is a generic view allowing the display
 * of an {@link ilog.views.IlvManager}.
 *
 * In addition to repainting the manager view, it also contains all
 * the interactors required by JViews Composer and knows how to deal
 * with the property value changes that can occur within JViews
 * Composer.
 */
public class IlvJDocumentManagerView extends IlvJScrollManagerView implements IlvDocumentView, InteractorListener {
    private static final long serialVersionUID = 7L;

    /* Composer view interactors */

    private static final IlvManagerViewInteractor SELECT_INTER = new ComposerSelectInteractor(Composer.CONTEXT);

    /**
     * Each interactor here is static, so one instance is shared by every view of this class. An
     * interactor is attached to one manager view at a time, which is why pushInteractor first
     * detaches it from any other view.
     */
    private static final IlvManagerViewInteractor ROTATE_INTER = new ComposerRotateInteractor(Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_LABEL_INTER = new ComposerEditLabelInteractor(Composer.CONTEXT);

    /**
     * The instance initializer turns on zoom mode once, when the class loads, so this label
     * interactor differs from MAKE_LABEL_INTER only in that setting.
     */
    private static final IlvManagerViewInteractor MAKE_ZLABEL_INTER = new ComposerEditLabelInteractor(Composer.CONTEXT) {
		private static final long serialVersionUID = 100L;

		{
            setZoomMode(true);
        }
    };

    /**
     * Same as the zoom-mode label interactor, with fill mode also switched on in the initializer.
     */
    private static final IlvManagerViewInteractor MAKE_FZLABEL_INTER = new ComposerEditLabelInteractor(Composer.CONTEXT) {
		private static final long serialVersionUID = 100L;

		{
            setZoomMode(true);
            setFillMode(true);
        }
    };

    private static final IlvManagerViewInteractor MAKE_TLABEL_INTER = new ComposerEditTextPathInteractor(Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_LINE_INTER = new ComposerMakeLineInteractor(Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_POLYLINE_INTER = new ComposerMakePolylineInteractor(Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_ARROW_POLYLINE_INTER = new ComposerMakeArrowPolylineInteractor(Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_POLYGON_INTER = new ComposerMakePolygonInteractor(Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_SPLINE_INTER = new ComposerMakeSplineInteractor(Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_CLOSED_SPLINE_INTER = new ComposerMakeClosedSplineInteractor(Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_RECTANGLE_INTER = new ComposerMakeRectangleInteractor(Composer.CONTEXT);

    /**
     * Only the object factory of a library relief-rectangle interactor is reused; it is wrapped in
     * a Composer interactor so it gets the same Composer.CONTEXT handling as the other tools.
     */
    private static final IlvManagerViewInteractor MAKE_RELIEF_RECTANGLE_INTER = new ComposerWrappedMakeRectangularInteractor(new IlvMakeReliefRectangleInteractor().getObjectFactory(), Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_RELIEF_LABEL_INTER = new ComposerWrappedMakeLabelInteractor(new IlvLabeledObjectFactory() {
        // Builds the label at the click point with the font and colour the interactor supplies.
        // The background is read from Composer.CONTEXT each time an object is created, not when
        // the interactor is built.
        public IlvGraphic createObject(IlvPoint p, String label, Font f, Color color) {
            IlvReliefLabel l = new IlvReliefLabel(p, label, 2);
            l.setFont(f);
            l.setForeground(color);
            l.setBackground(Composer.CONTEXT.getBackground());
            return l;
        }
    }, Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_SHADOW_RECTANGLE_INTER = new ComposerWrappedMakeRectangularInteractor(new IlvRectangularObjectFactory() {
        // Ignores every interactor setting except the dragged rectangle and always passes the
        // fixed arguments 4 and 10.
        public IlvGraphic createObject(IlvRect r) {
            IlvShadowRectangle obj = new IlvShadowRectangle(r, 4, 10);
            return obj;
        }
    }, Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_SHADOW_LABEL_INTER = new ComposerWrappedMakeLabelInteractor(new IlvLabeledObjectFactory() {
        public IlvGraphic createObject(IlvPoint p, String label, Font f, Color color) {
            // Measures the text with a FontRenderContext that has no transform, no antialiasing
            // and no fractional metrics, so the box does not depend on the view zoom. For example,
            // text measuring 40 by 12 gives a 50 by 22 rectangle whose corner is at the click
            // point.
            Rectangle2D r2d = f.getStringBounds(label, new FontRenderContext(null, false, false));
            IlvRect r = new IlvRect(p.x, p.y, (float)r2d.getWidth() + 10, (float)r2d.getHeight() + 10);
            IlvShadowLabel l = new IlvShadowLabel(r, label, 2, 10);
            l.setFont(f);
            l.setForeground(color);
            l.setBackground(Composer.CONTEXT.getBackground());
            return l;
        }
    }, Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_ROUND_RECTANGLE_INTER = new ComposerMakeRRectangleInteractor(Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_ELLIPSE_INTER = new ComposerMakeEllipseInteractor(Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_ICON_INTER = new ComposerMakeIconInteractor(Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_ARC_INTER = new ComposerMakeArcInteractor(Composer.CONTEXT);

    private static final IlvManagerViewInteractor MAKE_MARKER_INTER = new ComposerMakeMarkerInteractor(Composer.CONTEXT);

    /**
     * A plain library interactor, not mapped through _interMapper; zoomToRect pushes it directly.
     */
    private static final IlvManagerViewInteractor ZOOM_RECT_INTER = new IlvZoomViewInteractor();

    /*
     * Actions
     */
    private static final String PAGE_SETUP_CMD = "PageSetup";

    /**
     * Each *_CMD string is an action command name. register() binds it either to a method name or
     * to an interactor, so a new command must use the same string in every registration.
     */
    private static final String SET_PRINT_AREA_CMD = "SetPrintArea";

    private static final String CLEAR_PRINT_AREA_CMD = "ClearPrintArea";

    private static final String PRINT_PREVIEW_CMD = "PrintPreview";

    private static final String PRINT_CMD = "Print";

    private static final String BITMAP_CMD = "ExportBitmap";

    /**
     * From here through MAKE_MARKER_CMD, each command is dispatched to pushInteractor(ActionEvent)
     * and resolved to an interactor by _interMapper.
     */
    private static final String SELECT_CMD = "Select";

    private static final String ROTATE_CMD = "Rotate";

    private static final String MAKE_LABEL_CMD = "MakeLabel";

    private static final String MAKE_ZLABEL_CMD = "MakeZLabel";

    private static final String MAKE_FZLABEL_CMD = "MakeFZLabel";

    private static final String MAKE_TLABEL_CMD = "MakeTLabel";

    private static final String MAKE_LINE_CMD = "MakeLine";

    private static final String MAKE_POLYLINE_CMD = "MakePolyline";

    private static final String MAKE_ARROW_POLYLINE_CMD = "MakeArrowPolyline";

    private static final String MAKE_POLYGON_CMD = "MakePolygon";

    private static final String MAKE_SPLINE_CMD = "MakeSpline";

    private static final String MAKE_CLOSED_SPLINE_CMD = "MakeClosedSpline";

    private static final String MAKE_RECTANGLE_CMD = "MakeRectangle";

    private static final String MAKE_RELIEF_RECTANGLE_CMD = "MakeReliefRectangle";

    private static final String MAKE_RELIEF_LABEL_CMD = "MakeReliefLabel";

    private static final String MAKE_SHADOW_RECTANGLE_CMD = "MakeShadowRectangle";

    private static final String MAKE_SHADOW_LABEL_CMD = "MakeShadowLabel";

    private static final String MAKE_ROUND_RECTANGLE_CMD = "MakeRoundRect";

    private static final String MAKE_ELLIPSE_CMD = "MakeEllipse";

    private static final String MAKE_ICON_CMD = "MakeIcon";

    private static final String MAKE_ARC_CMD = "MakeArc";

    private static final String MAKE_MARKER_CMD = "MakeMarker";

    /**
     * FIT_CMD through SHOW_GRID_CMD call the methods named next to them in register(), such as
     * fitToView or zoomInByTwo.
     */
    private static final String FIT_CMD = "Fit";

    private static final String Z200_CMD = "Z200";

    private static final String Z50_CMD = "Z50";

    private static final String ZOOM_RECT_CMD = "ZoomRectangle";

    private static final String IDENTITY_CMD = "OriginalSize";

    private static final String SHOW_GRID_CMD = "Grid";

    /**
     * Claimed directly by isProcessingAction and actionPerformed rather than registered with the
     * support.
     */
    private static final String INTERACTOR_DOUBLE_CLICKED_CMD = "InteractorDoubleClicked";

    /**
     * Escape cancels the gesture in progress by popping the current interactor. A permanent
     * interactor is pushed straight back with its permanent flag set again, so the tool stays
     * chosen but its half-made object is dropped; a non-permanent one is simply removed.
     * interactorChanged attaches this adapter only to non-select interactors.
     */
    private KeyAdapter _esc_adapter = new KeyAdapter() {
        public void keyPressed(KeyEvent e) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_ESCAPE:
                    IlvManagerViewInteractor inter = _view.getInteractor();
                    boolean perm = false;
                    if (inter instanceof IlvPermanentInteractorInterface
                        && ((IlvPermanentInteractorInterface)inter).isPermanent()) {
                        perm = true;
                    }
                    _view.popInteractor();
                    if (perm) {
                        ((IlvPermanentInteractorInterface)inter).setPermanent(true);
                        _view.pushInteractor(inter);
                    }
                    break;
            }
        }
    };

    /**
     * Command of the interactor action that was selected when a non-select interactor became
     * current. interactorChanged uses it to report the end of that action once a non-permanent
     * interactor is replaced.
     */
    private String _lastAction = null;

    /* The view */
    private IlvManagerView _view;

    /**
     * Holds the document, application and view container and dispatches registered commands; the
     * getters and setters of this class forward to it.
     */
    final IlvDocumentViewSupport _support = new IlvDocumentViewSupport(this);

    /**
     * True while one of this class's setters is writing to _support, so the property event the
     * support fires back is ignored instead of echoed into the setter again.
     */
    private boolean _accessorCausingPropertyChange;

    /**
     * True while the support's own property event is being passed to this class's setters, so they
     * do not write the same value back into the support.
     */
    private boolean _callingAccessorFromPropertyChange;

    /**
     * Maps interactor command names to the shared interactors; used by pushInteractor(ActionEvent)
     * and updateAction.
     */
    final IlvInteractorMapper _interMapper = new IlvInteractorMapper();

    /**
     * Kept so removeListeners can detach exactly this listener from the application.
     */
    private PropertyChangeListener _appListener = null;

    /**
     * Created once and reused whenever the view moves to another internal frame.
     */
    private InternalFrameListener _iListener = null;

    public IlvJDocumentManagerView() {
        // Keeps this view in step with the support. When the support's Document, ViewContainer or
        // Application changes from elsewhere, the matching setter here runs with the write-back
        // suppressed, so a subclass overriding a setter still sees the change.
        _support.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The event was caused by one of this class's own setters, and handling it would
                // call that setter a second time.
                if (_accessorCausingPropertyChange) {
                    return;
                }
                _callingAccessorFromPropertyChange = true;
                if (evt.getPropertyName().equals("Document")) {
                    setDocument((IlvDocument)evt.getNewValue());
                } else if (evt.getPropertyName().equals("ViewContainer")) {
                    // When the view changes containers, the frame listener is taken off the old
                    // internal frame so that frame no longer triggers fits for this view.
                    if (evt.getOldValue() instanceof JInternalFrame) {
                        if (_iListener != null) {
                            ((JInternalFrame)evt.getOldValue()).removeInternalFrameListener(_iListener);
                        }
                    }
                    if (evt.getNewValue() instanceof JInternalFrame) {
                        if (_iListener == null) {
                            _iListener = new InternalFrameAdapter() {
                                public void internalFrameOpened(InternalFrameEvent e) {
                                    // Fits on open only when the manager holds at least one object
                                    // and the application's fitAfterLoad property is true, so
                                    // empty documents keep their default transformer.
                                    if (getManagerDocument().getManager().getCardinal() != 0
                                            && ((Composer.Application)getApplication()).getBooleanProperty("fitAfterLoad")) {
                                        fitToView();
                                    }
                                }
                            };
                        }
                        ((JInternalFrame)evt.getNewValue()).addInternalFrameListener(_iListener);
                    } else if (_iListener != null) {
                        // For a container that is not an internal frame the listener reference is
                        // dropped, and a new one is built the next time a frame container arrives.
                        _iListener = null;
                    }

                    setViewContainer((IlvViewContainer)evt.getNewValue());
                } else if (evt.getPropertyName().equals("Application")) {
                    setApplication((IlvApplication)evt.getNewValue());
                }
                _callingAccessorFromPropertyChange = false;
            }
        });

        // add wheel scrolling support
        this.setWheelScrollingEnabled(true);

        // Commands are registered at construction so the support can answer for them at once. The
        // registered methods themselves use _view, so they need initializeView to have run first.
        register();

    }

    /**
     * Creates the inner manager view for the document and wires it up. A second call returns at
     * once, so the first view and its listeners are kept.
     */
    public void initializeView(IlvDocument document) {
        if (_view != null) {
            return;
        }
        _view = createManagerView((IlvManagerDocument)document);
        // The template's "scrollable" setting defaults to true when absent; false hides both
        // scroll bars.
        if (!document.getDocumentTemplate().getSettingsElement().getBoolean("scrollable", true)) {
            setHorizontalScrollBarVisible(false);
            setVerticalScrollBarVisible(false);
        }

        // A background colour stored in the document wins, and the application default is used
        // only when the document has none.
        Color c = ((IlvManagerDocument)document).getBackgroundColor();
        if (c != null) {
            _view.setBackground(c);
        } else {
            _view.setBackground(((Composer.Application)getApplication()).getBackgroundColor());
        }
        _view.setKeepingAspectRatio(((Composer.Application)getApplication()).isKeepingAspectRatio());
        _view.setAntialiasing(((Composer.Application)getApplication()).isAntialiasingModeOn());

        _view.setForeground(SystemColor.windowText);
        Color xc = SystemColor.windowText;
        // The XOR colour is the per-channel complement of the window text colour, so black text
        // (0,0,0) gives white (255,255,255); XOR drawing then contrasts with the usual foreground.
        xc = new Color(255 - xc.getRed(), 255 - xc.getGreen(), 255 - xc.getBlue());

        _view.setDefaultXORColor(xc);
        _view.setDefaultGhostColor(SystemColor.windowText);
        // Delete removes the document's selection; see DeleteSelectionAccelerator.
        _view.addKeyListener(new DeleteSelectionAccelerator());
        // Ctrl+arrow nudging. Each press moves the selection by one unit in the manager and its
        // sub-managers and adds the step to dxy, the running offset. A key release turns the total
        // into one undoable edit, so a burst of auto-repeated presses undoes in a single step.
        _view.addKeyListener(new KeyAdapter() {
            private IlvPoint dxy = null;

            public void keyPressed(KeyEvent e) {
                // Only move if Ctrl is pressed
                if ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_LEFT:
                            // initEdit creates dxy before the first step is added; dxy stays null
                            // until something moves, and that is how keyReleased knows whether to
                            // record an edit.
                            initEdit();
                            IlvManagerUtil.translateSelections(_view.getManager(), _view, true, -1, 0);
                            dxy.x -= 1;
                            break;
                        case KeyEvent.VK_RIGHT:
                            initEdit();
                            IlvManagerUtil.translateSelections(_view.getManager(), _view, true, 1, 0);
                            dxy.x += 1;
                            break;
                        case KeyEvent.VK_UP:
                            initEdit();
                            IlvManagerUtil.translateSelections(_view.getManager(), _view, true, 0, -1);
                            dxy.y -= 1;
                            break;
                        case KeyEvent.VK_DOWN:
                            initEdit();
                            IlvManagerUtil.translateSelections(_view.getManager(), _view, true, 0, 1);
                            dxy.y += 1;
                            break;
                    }
                }
            }

            private void initEdit() {
                if (dxy == null) {
                    dxy = new IlvPoint();
                }
            }

            // Walks the manager tree depth first. It adds one translate edit for each manager that
            // has a selection, all with the same total offset and the current view transformer.
            // Managers with nothing selected add no edit but are still searched for sub-managers.
            private void fillEdit(CompoundEdit cedit, IlvManager manager) {
                if (manager.getSelectedObjectsCount() != 0) {
                    cedit.addEdit(new UndoableTranslateEdit(manager,
                                                            manager.getSelectedObjects(),
                                                            dxy.x,
                                                            dxy.y,
                                                            _view.getTransformer()));
                }
                IlvGraphicEnumeration ge = manager.getManagers();
                while (ge.hasMoreElements()) {
                    fillEdit(cedit, (IlvManager)ge.nextElement());
                }
            }

            // Any key release ends the batch, including letting go of Ctrl. For example, three
            // Left presses then a release give dxy (-3,0) and one compound edit, after which dxy
            // is reset so the next nudge starts a new batch.
            public void keyReleased(KeyEvent e) {
                if (dxy != null) {
                    final CompoundEdit cedit = new CompoundEdit();
                    fillEdit(cedit, _view.getManager());
                    // The compound edit is closed before being handed to the document so later
                    // edits cannot be merged into it.
                    cedit.end();
                    getManagerDocument().addEdit(cedit);
                    dxy = null;
                }
            }
        });
        // These steps need the inner view to exist, so they follow its creation. The interactor
        // listener is added last so escape and link handling apply to interactors pushed from then
        // on.
        installGrid();
        setBorder(BorderFactory.createLineBorder(Color.black, 0));
        add(_view);
        installListeners();
        _view.addInteractorListener(this);
    }

    public void viewClosing() {
        // Only the application listener is detached here; the application outlives this view and
        // would otherwise keep calling into it.
        removeListeners();
    }

    public void viewClosed() {
    }

    void register() {
        // Binds command names to method names of this class, which the support invokes by name.
        // Adding a drawing tool needs a constant, a pushInteractor registration here, and an
        // interactor registration below.
        _support.registerActionMethod(PAGE_SETUP_CMD, "pageSetup");
        _support.registerActionMethod(SET_PRINT_AREA_CMD, "setPrintArea");
        _support.registerActionMethod(CLEAR_PRINT_AREA_CMD, "clearPrintArea");
        _support.registerActionMethod(PRINT_PREVIEW_CMD, "printPreview");
        _support.registerActionMethod(PRINT_CMD, "print");
        _support.registerActionMethod(BITMAP_CMD, "exportToBitmap");

        _support.registerActionMethod(FIT_CMD, "fitToView");
        _support.registerActionMethod(Z200_CMD, "zoomInByTwo");
        _support.registerActionMethod(Z50_CMD, "zoomOutByTwo");
        _support.registerActionMethod(ZOOM_RECT_CMD, "zoomToRect");
        _support.registerActionMethod(IDENTITY_CMD, "zoomIdentity");
        _support.registerActionMethod(SHOW_GRID_CMD, "showGridDialog");

        _support.registerActionMethod(SELECT_CMD, "pushInteractor");
        _support.registerActionMethod(ROTATE_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_LABEL_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_ZLABEL_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_FZLABEL_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_TLABEL_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_LINE_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_POLYLINE_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_ARROW_POLYLINE_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_POLYGON_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_SPLINE_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_CLOSED_SPLINE_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_RECTANGLE_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_RELIEF_RECTANGLE_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_RELIEF_LABEL_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_SHADOW_RECTANGLE_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_SHADOW_LABEL_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_ROUND_RECTANGLE_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_ELLIPSE_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_ICON_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_ARC_CMD, "pushInteractor");
        _support.registerActionMethod(MAKE_MARKER_CMD, "pushInteractor");

        // Map the interactors
        _interMapper.registerInteractor(SELECT_CMD, SELECT_INTER);
        _interMapper.registerInteractor(ROTATE_CMD, ROTATE_INTER);
        _interMapper.registerInteractor(MAKE_LABEL_CMD, MAKE_LABEL_INTER);
        _interMapper.registerInteractor(MAKE_ZLABEL_CMD, MAKE_ZLABEL_INTER);
        _interMapper.registerInteractor(MAKE_FZLABEL_CMD, MAKE_FZLABEL_INTER);
        _interMapper.registerInteractor(MAKE_TLABEL_CMD, MAKE_TLABEL_INTER);
        _interMapper.registerInteractor(MAKE_LINE_CMD, MAKE_LINE_INTER);
        _interMapper.registerInteractor(MAKE_POLYLINE_CMD, MAKE_POLYLINE_INTER);
        _interMapper.registerInteractor(MAKE_ARROW_POLYLINE_CMD, MAKE_ARROW_POLYLINE_INTER);
        _interMapper.registerInteractor(MAKE_POLYGON_CMD, MAKE_POLYGON_INTER);
        _interMapper.registerInteractor(MAKE_SPLINE_CMD, MAKE_SPLINE_INTER);
        _interMapper.registerInteractor(MAKE_CLOSED_SPLINE_CMD, MAKE_CLOSED_SPLINE_INTER);
        _interMapper.registerInteractor(MAKE_RECTANGLE_CMD, MAKE_RECTANGLE_INTER);
        _interMapper.registerInteractor(MAKE_RELIEF_RECTANGLE_CMD, MAKE_RELIEF_RECTANGLE_INTER);
        _interMapper.registerInteractor(MAKE_RELIEF_LABEL_CMD, MAKE_RELIEF_LABEL_INTER);
        _interMapper.registerInteractor(MAKE_SHADOW_RECTANGLE_CMD, MAKE_SHADOW_RECTANGLE_INTER);
        _interMapper.registerInteractor(MAKE_SHADOW_LABEL_CMD, MAKE_SHADOW_LABEL_INTER);
        _interMapper.registerInteractor(MAKE_ROUND_RECTANGLE_CMD, MAKE_ROUND_RECTANGLE_INTER);
        _interMapper.registerInteractor(MAKE_ELLIPSE_CMD, MAKE_ELLIPSE_INTER);
        _interMapper.registerInteractor(MAKE_ICON_CMD, MAKE_ICON_INTER);
        _interMapper.registerInteractor(MAKE_ARC_CMD, MAKE_ARC_INTER);
        _interMapper.registerInteractor(MAKE_MARKER_CMD, MAKE_MARKER_INTER);

    }

    public IlvDocument getDocument() {
        return _support.getDocument();
    }

    public void setDocument(IlvDocument document) {
        // Marks the coming support event as self-caused so the listener skips it. When this setter
        // is itself called from that listener, the write is skipped because the support already
        // holds the value. setApplication and setViewContainer follow the same pattern.
        _accessorCausingPropertyChange = true;
        if (!_callingAccessorFromPropertyChange) {
            _support.setDocument(document);
        }
        _accessorCausingPropertyChange = false;
    }

    public IlvApplication getApplication() {
        return _support.getApplication();
    }

    public void setApplication(IlvApplication document) {
        // Same flag pattern as setDocument; the parameter holds the application despite its name.
        _accessorCausingPropertyChange = true;
        if (!_callingAccessorFromPropertyChange) {
            _support.setApplication(document);
        }
        _accessorCausingPropertyChange = false;
    }

    public IlvViewContainer getViewContainer() {
        return _support.getViewContainer();
    }

    public void setViewContainer(IlvViewContainer document) {
        _accessorCausingPropertyChange = true;
        if (!_callingAccessorFromPropertyChange) {
            _support.setViewContainer(document);
        }
        _accessorCausingPropertyChange = false;
    }

    public void receiveMessage(MessageEvent event) {
        _support.receiveMessage(event);
    }

    public boolean isProcessingAction(String command) {
        // The double-click command is answered here in addition to every command the support
        // knows.
        return command.equals(INTERACTOR_DOUBLE_CLICKED_CMD) || _support.isProcessingAction(command);
    }

    public boolean updateAction(Action action) {
        // Interactor commands are updated by the mapper first; any action it does not handle falls
        // through to the support.
        if (_interMapper.updateAction(this, action)) {
            return true;
        }
        return _support.updateAction(action);
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals(INTERACTOR_DOUBLE_CLICKED_CMD)) {
            ((IlvPermanentInteractorInterface)_view.getInteractor()).setPermanent(true);
            return;
        }
        _support.actionPerformed(event);
    }

    /*
     * document space properties
     */
    public Object setProperty(String key, Object value) {
        // Properties are stored as Swing client properties; the previous value is returned, or
        // null when the key was unset.
        Object previous = getProperty(key);
        putClientProperty(key, value);
        return previous;
    }

    public Object getProperty(String key) {
        return getClientProperty(key);
    }

    protected final IlvManagerDocument getManagerDocument() {
        // The document attached to this view has to be an IlvManagerDocument or the cast fails.
        return (IlvManagerDocument)getDocument();
    }

    /*
     * listeners management
     */
    protected void installListeners() {
        // The listener is stored in _appListener in the same expression so removeListeners can
        // detach it later.
        getApplication().addPropertyChangeListener(_appListener = new ApplicationPropertyChangeListener());

        // Popup triggers are checked on click, press and release because platforms differ in which
        // mouse event reports the trigger.
        _view.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                mouseEvent(e);
            }

            public void mousePressed(MouseEvent e) {
                mouseEvent(e);
            }

            public void mouseReleased(MouseEvent e) {
                mouseEvent(e);
            }

            public void mouseEvent(final MouseEvent e) {
                if (e.isPopupTrigger()) {
                    // Finds the object under the pointer in view coordinates and climbs from its
                    // graphic element to the top group. If that group is a prototype instance, its
                    // typeCode property decides between the object selector and the general
                    // context menu.
                    IlvPoint p = new IlvPoint(e.getX(), e.getY());
                    IlvGraphic obj = null;
                    obj = _view.getManager().getObject(p, _view);
                    IlvGroup group = null;
                    IlvPrototypeInstance emcsObject = null;
                    IlvGraphicElement graphicElement = null;
                    if (obj != null) {
                        graphicElement = IlvGraphicElement.getElement(obj);
                    }
                    if (graphicElement != null) {
                        group = graphicElement.getParent().getTopGroup();
                    }
                    if (group != null) {
                        if (group instanceof IlvPrototypeInstance) {
                            emcsObject = (IlvPrototypeInstance)group;
                        }
                    }
                    // Starts as an empty string, so clicks on plain objects, on empty space, or
                    // where the lookup throws get the context menu.
                    String typeCode = "";
                    if (emcsObject != null) {
                        try {
                            typeCode = (String)emcsObject.get("typeCode");
                        } catch (IlvValueException ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Only these exact, case-sensitive type codes open the object selector.
                    if (typeCode.compareTo("AI") == 0 || typeCode.compareTo("DI") == 0 || typeCode.compareTo("AO") == 0
                            || typeCode.compareTo("DO") == 0 || typeCode.compareTo("LOOP") == 0
                            || typeCode.compareTo("CB") == 0 || typeCode.compareTo("GRAPHIC") == 0
                            || typeCode.compareTo("REAL TIME PLOT") == 0 || typeCode.compareTo("TREND PLOT") == 0) {
                        JFrame frame = (JFrame)_support.getApplication().getMainWindow();
                        Point docPoint = getLocationOnScreen();
                        // The selector is placed at the mouse position added to this pane's screen
                        // position; with the pane at (100,200) on screen and a click at (30,40),
                        // it opens at (130,240).
                        Point selectorPoint = new Point(e.getX() + docPoint.x, e.getY() + docPoint.y);
                        // A final copy so the anonymous callback can reach the instance that was
                        // clicked.
                        final IlvPrototypeInstance callbackObject = emcsObject;
                        try {
                            ObjectSelectorDialog.instance(selectorPoint, frame, new ObjectSelectorCallback() {
                                public void callBackAction(EmcsObject object) {
                                    try {
                                        // When an object is chosen, its acronym and object ID are
                                        // written into the prototype instance as strings.
                                        callbackObject.set("acronym", object.getEmcsAcronym().toString());
                                        callbackObject.set("objectID", object.getEmcsObjectID().toString());
                                    } catch (IlvValueException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            },
                                                          ConstantTable.reverseLookup("OBJ_" + typeCode),
                                                          callbackObject.get("acronym").toString());
                        } catch (IlvValueException ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        ((Composer.Application)getApplication()).getContextMenu().show(_view, e.getX(), e.getY());
                    }
                }
            }
        });
    }

    protected void removeListeners() {
        // The reference is cleared after removal so a later installListeners starts from a fresh
        // listener.
        getApplication().removePropertyChangeListener(_appListener);
        _appListener = null;
    }

    /**
     * Installs the grid in an IlvManagerView.
     * 
     */
    protected void installGrid() {
        // The grid uses the window text colour, an origin at a default IlvPoint and spacings of
        // 10; showGridDialog lets the user change it later.
        _view.setGrid(new IlvGrid(SystemColor.windowText, new IlvPoint(), 10, 10, false, false));
    }

    /**
     * Returns the manager view used for visualization.
     * 
     * @return The manager view used for visualization.
     */
    public final IlvManagerView getManagerView() {
        return _view;
    }

    /**
     * Creates the manager view used for visualization.
     * 
     * @param document The manager document.
     * @return The manager view created.
     */
    protected IlvManagerView createManagerView(IlvManagerDocument document) {
        // The new view shows the document's manager. Wheel zooming is turned on for this inner
        // view while the enclosing scroll pane handles wheel scrolling, and the view is registered
        // for tooltips.
        IlvManagerView view = new IlvManagerView(document.getManager());
        view.setWheelZoomingEnabled(true);
        IlvToolTipManager.registerView(view);
        return view;
    }

    public IlvManagerViewInteractor getInteractor() {
        return getManagerView().getInteractor();
    }

    public void pushInteractor(ActionEvent e) {
        // Every interactor command arrives here; the mapper chooses the interactor for the event's
        // command and pushes it on this view.
        _interMapper.actionPerformed(this, e);
    }

    public void pushInteractor(IlvManagerViewInteractor interactor) {
        // Pushing the interactor that is already current does nothing, so repeated command clicks
        // do not stack copies.
        if (interactor == getManagerView().getInteractor()) {
            return;
        }

        // A current interactor that is not a composite select interactor is popped and its
        // permanent flag cleared, so a new tool replaces the old one instead of stacking on it. A
        // composite select interactor is left underneath as the base.
        if (getManagerView().getInteractor() != null
            && !(getManagerView().getInteractor() instanceof IlvCompositeSelectInteractor)) {
            IlvManagerViewInteractor oldInter = getManagerView().popInteractor();
            if (oldInter instanceof IlvPermanentInteractorInterface) {
                ((IlvPermanentInteractorInterface)oldInter).setPermanent(false);
            }
        }

        // Because the interactors are shared statics, the requested one may still be installed in
        // another document's view; it is popped there before being pushed here.
        if (interactor.getManagerView() != null
            && !(interactor instanceof IlvCompositeSelectInteractor)) {
            interactor.getManagerView().popInteractor();
        }

        getManagerView().pushInteractor(interactor);
    }

    public void interactorChanged(InteractorChangedEvent event) {
        IlvManagerViewInteractor oldI = event.getOldValue();
        IlvManagerViewInteractor newI = event.getNewValue();
        // Selection adjusting is switched only on transitions into or out of a link interactor, so
        // moving between two link interactors leaves it on.
        if (newI instanceof IlvMakeLinkInteractor && !(oldI instanceof IlvMakeLinkInteractor)) {
            _view.getManager().setSelectionAdjusting(true);
        }
        if (oldI instanceof IlvMakeLinkInteractor && !(newI instanceof IlvMakeLinkInteractor)) {
            _view.getManager().setSelectionAdjusting(false);
        }

        // When the new interactor is not a select interactor, the command of the selected action
        // in the interactor category is remembered, if one is selected.
        if (!(newI instanceof IlvSelectInteractor)) {
            Action action = IlvAction.GetSelectedGroupAction(getApplication(), "Action.Category.Interactors");
            if (action != null) {
                _lastAction = (String)action.getValue(Action.ACTION_COMMAND_KEY);
            }
        }

        // When a non-permanent interactor goes away, the framework is told the remembered action
        // has finished; clearing _lastAction afterwards makes that report happen only once.
        if (oldI instanceof IlvPermanentInteractorInterface
            && !((IlvPermanentInteractorInterface)oldI).isPermanent() && _lastAction != null) {
            IlvAction.ActionProcessTerminated(getApplication().getAction(_lastAction));
            _lastAction = null;
        }

        // The escape adapter follows the current interactor: it is removed from the outgoing one
        // and added to the incoming one, with select interactors skipped both times.
        if (oldI != null && !(oldI instanceof IlvSelectInteractor)) {
            oldI.removeKeyListener(_esc_adapter);
        }
        if (newI != null && !(newI instanceof IlvSelectInteractor)) {
            newI.addKeyListener(_esc_adapter);
        }
    }

    /**
     * Printing controller for this view that prints on a background thread and shows its preview
     * in a window that takes the main window's place.
     */
    private class ComposerManagerPrintingController extends IlvManagerPrintingController {
        private Thread _printingThread = null;

        private class RegularPrint implements Runnable {
            RegularPrint() {
            }

            public void run() {
                // The document is made non-editable while printing. The finally block sets it back
                // to TRUE even when printing throws, and does so whatever its value was before.
                IlvJDocumentManagerView.this.getDocument().setProperty("Editable", Boolean.FALSE);
                try {
                    // Calls the superclass print directly, because the overriding print below
                    // would only start another thread.
                    ComposerManagerPrintingController.super.print(true);
                } catch (PrinterException pe) {
                    Logger.getLogger("ilog.views.composer").log(Level.INFO, pe.getMessage(), pe);
                } finally {
                    IlvJDocumentManagerView.this.getDocument()
                               .setProperty("Editable", Boolean.TRUE);
                }
            }
        }

        private class PreviewFrame extends JFrame {
			private static final long serialVersionUID = 100L;

			private Window owner;

            public PreviewFrame(String title, Window owner) {
                super(title);

                // The window's own close button does nothing; the preview is hidden through
                // setVisible(false), which restores the owner.
                setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
                IlvPrintPreviewPanel panel = new IlvPrintPreviewPanel(ComposerManagerPrintingController.this,
                                                                      getPreviewMode());
                getContentPane().add(panel);

                // The owner's icon is copied only when the owner is a JFrame.
                if (owner instanceof JFrame) {
                    setIconImage(((JFrame)owner).getIconImage());
                }
                this.owner = owner;
            }

            /**
             * The preview takes the owner's place. Showing it copies the owner's bounds, shows the
             * preview, then hides the owner. Hiding it copies the bounds back, shows the owner,
             * then hides the preview. Showing the new window before hiding the old keeps one
             * visible throughout, and any move or resize carries over.
             */
            public void setVisible(boolean v) {
                if (v) {
                    setBounds(owner.getBounds());
                } else {
                    owner.setBounds(getBounds());
                }

                if (!v) {
                    owner.setVisible(!v);
                    super.setVisible(v);
                } else {
                    super.setVisible(v);
                    owner.setVisible(!v);
                }
            }
        }

        public ComposerManagerPrintingController(IlvManagerView view1) {
            super(view1);
        }

        protected Window createPrintPreviewWindow(Window owner) {
            // The framework calls this to build its preview window, so the swapping PreviewFrame
            // is what it gets.
            return new PreviewFrame(IlvPrintPreviewPanel.getPrintPreviewTitle(), owner);
        }

        // export to bitmap
        public void exportToBitmap() {
            // Asks for a target file using the "Image" document template's filters, with the main
            // window as the dialog parent; 16 is passed through unchanged.
            IlvFileChooserSelection[] result = getApplication().showFileChooser(null,
                                                                                "Printing to Bitmap",
                                                                                16,
                                                                                (IlvFileDocumentTemplate)getApplication()
                                                                                                                  .getDocumentTemplate("Image"),
                                                                                (Component)getApplication()
                                                                                                              .getMainWindow());

            // A cancelled or empty choice exports nothing.
            if (result == null || result.length == 0) {
                return;
            }
            try {
                // Only the path part of the chosen URL is used as the base file name.
                String name = result[0].getURL().getPath();
                Graphics2D dst = null;
                // Each printable page becomes its own image, sized to that page's format width and
                // height truncated to int; a document with zero pages writes no file.
                int max = getDocument().getNumberOfPages();
                // JPEG is chosen only when the filter's extension is exactly "jpg"; every other
                // choice is written as PNG.
                final boolean jpeg = result[0].getFilter().getExtension().equals("jpg");
                for (int i = 0; i < max; i++) {
                    BufferedImage image = new BufferedImage((int)getDocument().getPageFormat(i)
                                                                                           .getWidth(),
                                                            (int)getDocument().getPageFormat(i)
                                                                                           .getHeight(), (jpeg ? BufferedImage.TYPE_INT_RGB
                                                            : BufferedImage.TYPE_INT_ARGB));
                    try {
                        dst = image.createGraphics();
                        // JPEG has no alpha channel, so the view's background colour is painted
                        // first. PNG stays ARGB and keeps unpainted areas transparent.
                        if (jpeg) {
                            dst.setColor(_view.getBackground());
                            dst.fillRect(0, 0, image.getWidth(), image.getHeight());
                        }
                        getDocument()
                                   .print(dst, getDocument().getPageFormat(i), i);
                    } finally {
                        // The graphics context is disposed before the image is encoded.
                        dst.dispose();
                    }
                    // A single page keeps the chosen name. Several pages get the page index
                    // appended, so three pages for "plan.png" become "plan.png0", "plan.png1" and
                    // "plan.png2".
                    OutputStream stream = new FileOutputStream(name + (max <= 1 ? "" : "" + i));
                    if (jpeg) {
                        ImageIO.write(image, "jpeg", stream);
                    } else {
                        PNGImageEncoder encoder = new PNGImageEncoder(stream, null);
                        encoder.encode(image);
                    }
                    stream.close();
                }
            } catch (IOException ioe) {
                // Failures are logged at INFO level, and pages after the failing one are not
                // exported.
                Logger.getLogger("ilog.views.composer").log(Level.INFO, ioe.getMessage(), ioe);
            } catch (PrinterException pe) {
                Logger.getLogger("ilog.views.composer").log(Level.INFO, pe.getMessage(), pe);
            }
        }

        public void print(boolean showPrintDialog) throws PrinterException {
            try {
                // join(0) waits with no time limit for the previous print thread to end, so each
                // print starts only after the one before it has finished. The call then returns as
                // soon as the new thread has started.
                if (_printingThread != null) {
                    _printingThread.join(0); // wait for the previous print job to finish
                }
                _printingThread = new Thread(new RegularPrint());
                _printingThread.start();
            } catch (InterruptedException e) {
                // If the wait is interrupted, the thread reference is cleared and no new print is
                // started.
                _printingThread = null;
            }
        }
    }

    private synchronized void ensurePrintController() {
        // The controller is built on first use and named after the document title at that moment.
        // The zoom level is refreshed on every call so printing follows the view's current zoom.
        if (_pController == null) {
            _pController = new ComposerManagerPrintingController(_view);
            ((IlvManagerPrintableDocument)_pController.getDocument()).setZoomLevelModificationEnabled(true);
            _pController.getDocument().setName("Composer - " + getDocument().getTitle());
        }
        ((IlvManagerPrintableDocument)_pController.getDocument()).setZoomLevel(getManagerView().getTransformer().zoomFactor());
    }

    /**
     * Stays null until a print, preview, page setup, print area or export command runs.
     */
    private ComposerManagerPrintingController _pController = null;

    public void pageSetup() {
        ensurePrintController();
        // The main window has to be a Frame, since it is cast to one to own the page setup dialog.
        _pController.setupDialog((Frame)getApplication().getMainWindow(), true, true);
    }

    public void printPreview() {
        ensurePrintController();
        _pController.printPreview((Frame)getApplication().getMainWindow());
    }

    public void setPrintArea() {
        ensurePrintController();
        // The print area interactor is pushed straight onto the view, bypassing pushInteractor's
        // replace logic, so the current tool stays underneath. Its outline uses a dash pattern of
        // 8 drawn, 1 skipped.
        IlvPrintAreaInteractor inter = new IlvPrintAreaInteractor(_pController);
        inter.setLineStyle(new float[] { 8, 1 });
        _view.pushInteractor(inter);
    }

    public void clearPrintArea() {
        ensurePrintController();
        ((IlvManagerPrintableDocument)_pController.getDocument()).setPrintArea(null);
    }

    public void print() {
        ensurePrintController();
        try {
            // Returns as soon as the print thread has started; the work itself runs on that
            // thread.
            _pController.print(true);
        } catch (PrinterException e) {
        }
    }

    public void exportToBitmap() {
        ensurePrintController();
        _pController.exportToBitmap();
    }

    /**
     * Callback to fit view to its contents.
     */
    public void fitToView() {
        // Repaints after fitting so the new transformer shows at once.
        _view.fitTransformerToContent();
        _view.repaint();
    }

    /**
     * Callback to zoom in by 2.
     */
    public void zoomInByTwo() {
        Dimension size = _view.getSize();
        // Zooms by 2 on both axes about the centre of the visible area, so the centre point stays
        // where it is.
        _view.zoom(new IlvPoint(size.width / 2, size.height / 2), 2, 2, true);
    }

    /**
     * Callback to zoom out by 2.
     */
    public void zoomOutByTwo() {
        Dimension size = _view.getSize();
        // Zooms out by half about the view centre, then moves the content so it stays in place.
        // For an 800 by 600 view the centre is (400,300), so x0 = 400 - 0.5*400 = 200 and y0 =
        // 150, which keeps the centre fixed. The composed transformer is used only to measure the
        // content's box after the zoom.
        IlvTransformer vt = _view.getTransformer();
        double zoomFactor = .5;
        IlvTransformer t = new IlvTransformer();
        IlvPoint point = new IlvPoint(size.width / 2, size.height / 2);
        double x0 = point.x - zoomFactor * point.x;
        double y0 = point.y - zoomFactor * point.y;
        t.setValues(zoomFactor, 0.0, 0.0, zoomFactor, x0, y0);
        vt.compose(t);
        //Compute the bbox of the contents after the zoom (bbox) and
        //before the zoom (bbox2) to keep the contents placed in the view.
        IlvRect bbox = _view.computeBBox(vt);
        IlvRect bbox2 = _view.computeBBox();
        // If the zoomed content is narrower than the view, it is centred: content at x 100 with
        // width 400 has centre 300, so x0 = 400 - 150 = 250 and the result spans 300 to 500.
        // Otherwise a gap on the left pins the left edge to 0, and a gap on the right pins the
        // right edge to the view width.
        if (bbox.width < size.width) {
            x0 = size.width / 2 - zoomFactor * (bbox2.x + bbox2.width / 2);
        } else if (bbox.x > 0) {
            x0 = -zoomFactor * bbox2.x;
        } else if (bbox.x + bbox.width < size.width) {
            x0 = size.width - zoomFactor * (bbox2.x + bbox2.width);
        }
        // The same three cases for the vertical axis: centre content shorter than the view,
        // otherwise close a gap at the top, then a gap at the bottom.
        if (bbox.height < size.height) {
            y0 = size.height / 2 - zoomFactor * (bbox2.y + bbox2.height / 2);
        } else if (bbox.y > 0) {
            y0 = -zoomFactor * bbox2.y;
        } else if (bbox.y + bbox.height < size.height) {
            y0 = size.height - zoomFactor * (bbox2.y + bbox2.height);
        }
        // The offsets chosen above replace the centre-based ones before the transform is added to
        // the view.
        t.setValues(zoomFactor, 0.0, 0.0, zoomFactor, x0, y0);
        _view.addTransformer(t);
        _view.repaint();
    }

    public void zoomToRect() {
        // Pushed directly on the inner view, outside the mapper and the replace logic in
        // pushInteractor.
        getManagerView().pushInteractor(ZOOM_RECT_INTER);
    }

    public void zoomIdentity() {
        // Resets to the identity transformer only when the view is zoomed or scrolled, which
        // avoids a needless repaint.
        if (!_view.getTransformer().isIdentity()) {
            _view.setTransformer(new IlvTransformer());
            _view.repaint();
        }
    }

    /**
     * Callback to display the grid installation dialog.
     */
    public void showGridDialog() {
        // The grid editor is owned by the frame that contains this view and edits the grid of this
        // manager view.
        IlvGridEditor gridEditor = new IlvGridEditor(IlvUtil.GetFrame(this),
                                                     true,
                                                     getManagerView(),
                                                     getApplication());
        gridEditor.setVisible(true);
    }

    /*
     * Deletes the current selection.
     */
    private class DeleteSelectionAccelerator implements KeyListener {
        public void keyPressed(KeyEvent e) {
            // Delete events already consumed by another listener are ignored, so only unclaimed
            // presses delete the selection.
            if (e.getKeyCode() == KeyEvent.VK_DELETE && !e.isConsumed()) {
                getManagerDocument().deleteSelection();
            }
        }

        public void keyReleased(KeyEvent e) {
            // Nothing
        }

        public void keyTyped(KeyEvent e) {
            // Nothing
        }
    }

    private class ApplicationPropertyChangeListener implements PropertyChangeListener {
        public void propertyChange(PropertyChangeEvent event) {
            // Reacts to three application properties that mirror the values read in
            // initializeView, and repaints after each change so it shows at once.
            if (event.getPropertyName() == "backColor") {
                _view.setBackground((Color)event.getNewValue());
                _view.repaint();
            } else if (event.getPropertyName() == "keepAspectRatio") {
                _view.setKeepingAspectRatio(((Boolean)event.getNewValue()).booleanValue());
                _view.repaint();
            } else if (event.getPropertyName() == "antialias") {
                _view.setAntialiasing(((Boolean)event.getNewValue()).booleanValue());
                _view.repaint();
            }
        }
    }
}
