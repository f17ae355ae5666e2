/*
 * Plugs prototype editing into the Composer application. install registers an application
 * listener, a settings listener and one action handler, and then initGUI builds the palette, the
 * property sheet and three view interactors. Commands arrive as strings at the handler's
 * actionPerformed, which either pushes an interactor onto the active manager view or calls a
 * helper such as newPrototype, closeLibrary or setCurrentPrototype. Settings flow in through
 * readResources into initialLibs, currentLib and realSizePalette, which initGUI uses when it loads
 * libraries on the Swing event thread, and flow back out of the palette's state through
 * writeResources. Most helpers act on the active document only when it is a GroupBuffer, and the
 * static _instance lets other classes reach the last installed extension.
 */
package ilog.views.composer.prototypes;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvManagerViewInteractor;
import ilog.views.IlvObjectInteractor;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.docview.IlvDocumentTemplate;
import ilog.views.appframe.docview.IlvDocumentView;
import ilog.views.appframe.event.ActionHandler;
import ilog.views.appframe.event.ApplicationEvent;
import ilog.views.appframe.event.ApplicationListener;
import ilog.views.appframe.event.MessageEvent;
import ilog.views.appframe.plugin.IlvPlugin;
import ilog.views.appframe.settings.IlvSettings;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.appframe.settings.IlvSettingsQuery;
import ilog.views.appframe.settings.SettingsListener;
import ilog.views.appframe.swing.docking.IlvDockingArea;
import ilog.views.composer.Composer;
import ilog.views.composer.ComposerExtensionAdapter;
import ilog.views.composer.ComposerPropertySheet;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.composer.prototypes.wizard.PrototypeWizard;
import ilog.views.composer.undo.UndoableRectangleFactory;
import ilog.views.graphic.IlvCircularScale;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvRectangularScale;
import ilog.views.interactor.IlvMakeRectangleInteractor;
import ilog.views.interactor.IlvRectangularObjectFactory;
import ilog.views.io.IlvReadFileException;
import ilog.views.prototypes.IlvClockValueSource;
import ilog.views.prototypes.IlvConnectInteractor;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGraphicGroup;
import ilog.views.prototypes.IlvGraphicGroupInteractor;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvMakePrototypeInstanceInteractor;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.IlvValueException;
import ilog.views.prototypes.IlvValueSource;
import ilog.views.prototypes.beans.IlvPrototypeBeanGenerator;
import ilog.views.util.swing.SwingFactories;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.Introspector;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.CompoundBorder;

/**
 * This Composer extension adds prototype editing and execution support. It
 * creates a {@link PrototypePalette} and a property sheet, and has support for
 * prototype libraries and prototypes editing and execution.
 */
public class PrototypesExtension extends ComposerExtensionAdapter {

    /**
     * Relative directory, resolved against the working directory. The constructor adds it to the
     * prototype library path, and writeResources uses it as the prefix for shortening stored
     * library locations.
     */
    private static final String dataDir = "extensions/prototypes/data";

    /**
     * Name of the settings element under which every key below is stored. It is package-visible so
     * other classes of this package can query the same element, as closeLibrary does through the
     * class name.
     */
    static final String PROTOTYPES_EXTENSION_SETTINGS =
            "prototypesExtensionDefaults";
    /**
     * Child element listing the libraries to open at startup. Each entry is a LIBRARY_PROPERTY
     * child whose LIBRARY_URL_ATTR holds either a full URL or a name relative to dataDir.
     */
    private static final String DEFAULT_LIBRARY_PROPERTY = "defaultLibs";
    private static final String LIBRARY_PROPERTY = "library";
    private static final String LIBRARY_URL_ATTR = "url";
    /**
     * Child element whose CURLIB_LIBNAME_ATTR keeps the name of the palette's current library. The
     * value written is null when no library is current.
     */
    private static final String CURRENT_LIBRARY_PROPERTY = "currentLibrary";
    private static final String CURLIB_LIBNAME_ATTR = "libname";
    /**
     * Each of the next four keys names a child element holding one boolean under ON_ATTR.
     * readResources reads them and writeResources writes them back.
     */
    private static final String SHOW_ASSISTANT_PROPERTY =
            "showPrototypesAssistant";
    private static final String EXPERT_USER_PROPERTY = "expertUser";
    private static final String REAL_SIZE_PALETTE_PROPERTY = "realSizePalette";
    private static final String REAL_TIME_TIMERS_PROPERTY = "realTimeTimers";
    private static final String ON_ATTR = "on";

    // Names for undocks
    public static final String PROPERTY_SHEET_VIEW_NAME = "PropertySheetView";
    public static final String PROTOTYPE_INSPECTOR_NAME = "PrototypeInspector";
    public static final String PROTOTYPE_PALETTE_NAME = "PrototypePalette";

    // Composer actions
    public static final String NEW_PROTOTYPE_CMD = "NewPrototype";
    public static final String PROTOTYPE_WIZARD_CMD = "PrototypeWizard";
    public static final String PROTOTYPE_BEAN_WIZARD_CMD =
            "PrototypeBeanWizard";
    public static final String EDIT_PROTOTYPE_CMD = "EditPrototype";
    public static final String DELETE_PROTOTYPE_CMD = "DeletePrototype";
    public static final String MAKE_PROTO_INSTANCE_CMD = "MakeProtoInstance";
    public static final String CONNECT_PROTO_CMD = "ConnectProto";
    public static final String ACTIVATE_PROTO_CMD = "ActivateProto";
    public static final String ADD_REMOVE_PROPERTIES_CMD = "AddRemoveProperties";
    public static final String GRAPHIC_EFFECTS_CMD = "GraphicEffects";
    public static final String ADD_INTERACTION_CMD = "AddInteraction";
    public static final String CLOSE_PROTOTYPE_LIBRARY_CMD = "ClosePrototypeLibrary";
    public static final String PROTOTYPE_CONVERT_TO_GRAPHIC_GROUP_CMD =
            "PrototypeConvertToGraphicGroup";
    public static final String PROTOTYPE_REVERT_FROM_GRAPHIC_GROUP_CMD =
            "PrototypeRevertFromGraphicGroup";
    public static final String ADD_VALUE_SOURCE_CMD = "AddValueSource";
    public static final String DELETE_VALUE_SOURCE_CMD = "DeleteValueSource";
    /**
     * Reuses the dockable name as the command string, so the same text identifies both the palette
     * action and its docked view; the inspector command below does the same.
     */
    public static final String PROTOTYPE_PALETTE_CMD =
            PROTOTYPE_PALETTE_NAME;
    public static final String PROTOTYPE_INSPECTOR_CMD =
            PROTOTYPE_INSPECTOR_NAME;
    public static final String PROTOTYPE_ASSISTANT_CMD = "PrototypeAssistant";
    public static final String PROTOTYPE_REAL_TIME_TIMERS_CMD =
            "PrototypeRealTimeTimers";
    public static final String PROTOTYPE_REAL_SIZE_CMD =
            "PrototypeRealSize";
    public static final String PROTOTYPE_ICON_CMD =
            "PrototypeIcon";

    /**
     * Private commands for the two scale interactors. The action handler claims them, enables them
     * and dispatches them in the same way as the public commands.
     */
    private static final String MAKE_RECTANGULAR_SCALE_CMD =
            "MakeRectangularScale";
    private static final String MAKE_CIRCULAR_SCALE_CMD =
            "MakeCircularScale";

    /**
     * Interactor to create manager rectangular scale objects.
     *
     * @see IlvRectangularScale
     */
    private static final IlvManagerViewInteractor MAKE_RECTANGULAR_SCALE_INTER = new IlvMakeRectangleInteractor() {
        private static final long serialVersionUID = 7L;

        {
            // Selection mode and a crosshair cursor are set on the interactor. The factory is
            // wrapped in UndoableRectangleFactory together with the application context, so every
            // scale this interactor creates passes through that wrapper.
            setSelectionMode(true);
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            setObjectFactory(
                    new UndoableRectangleFactory(
                            new IlvRectangularObjectFactory() {
                                // Called with the rectangle the user dragged. A zero width or
                                // height, as from a plain click, yields no object: a status
                                // message is shown and null is returned. Otherwise the scale is
                                // anchored at the rectangle's top-left corner, receives the
                                // rectangle's height as its size argument and uses the label
                                // pattern "0.####" with the fixed constants below.
                                public IlvGraphic createObject(IlvRect r) {
                                    if (r.width != 0 && r.height != 0) {
                                        IlvRectangularScale obj = new IlvRectangularScale(
                                                new IlvPoint(r.x, r.y),
                                                r.height,
                                                "0.####",
                                                0, 100,
                                                11, 5, 4, 2, 10, 5);
                                        return obj;
                                    } else {
                                        Composer.CONTEXT.showMessage(
                                                Composer.CONTEXT
                                                        .getString("inter.message"));
                                        return null;
                                    }
                                }
                            },
                            Composer.CONTEXT));
        }
    };

    /**
     * Interactor to create manager circular scale objects.
     *
     * @see IlvCircularScale
     */
    private static final IlvManagerViewInteractor MAKE_CIRCULAR_SCALE_INTER = new IlvMakeRectangleInteractor() {
        private static final long serialVersionUID = 7L;

        {
            // Unlike the rectangular scale interactor, this one does not set selection mode; only
            // the cursor and the undo-wrapped factory are configured.
            setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
            setObjectFactory(
                    new UndoableRectangleFactory(
                            new IlvRectangularObjectFactory() {
                                // Applies the same zero-size rule as the rectangular factory. Here
                                // the whole dragged rectangle is handed to the circular scale
                                // instead of just its corner and height, so a 200x100 drag passes
                                // that full 200x100 rectangle.
                                public IlvGraphic createObject(IlvRect r) {
                                    if (r.width != 0 && r.height != 0) {
                                        IlvCircularScale obj = new IlvCircularScale(
                                                r,
                                                "0.####",
                                                0, 100, 0, 360, true,
                                                11, 5, 10, 5);
                                        return obj;
                                    } else {
                                        Composer.CONTEXT.showMessage(
                                                Composer.CONTEXT
                                                        .getString("inter.message"));
                                        return null;
                                    }
                                }
                            },
                            Composer.CONTEXT));
        }
    };


    /**
     * Palette of prototype libraries. initGUI builds it once, and writeResources, closeLibrary,
     * editPrototype and deletePrototype all read it, so none of them may run before initGUI.
     */
    private PrototypePalette palette;
    /**
     * Interactor that drops instances of the chosen prototype. setCurrentPrototype changes its
     * prototype, and updateAction enables edit and delete only while it holds one.
     */
    private IlvMakePrototypeInstanceInteractor protoInter;
    /**
     * Interactor that creates and removes value subscriptions between group elements; it asks the
     * user for the values through promptValues.
     */
    private IlvConnectInteractor connInter;
    /**
     * Interactor that hands raw events to the manager, so that objects run their own behaviors
     * instead of being edited.
     */
    private IlvManagerViewInteractor activeInter;
    /**
     * Library URLs from the settings, in stored order. An entry is null when its text did not
     * parse as a URL, and the loader skips such entries. The field stays null when the settings
     * have no default-library element.
     */
    private URL[] initialLibs;
    /**
     * Name of the library to make current once loading ends; null when no name was saved.
     */
    private String currentLib;
    /**
     * Palette display mode from the settings. True means real-size instances, so initGUI passes
     * its negation to useIcons.
     */
    private boolean realSizePalette;
    private BeanWizard beanWizard;
    private PrototypeWizard prototypeWizard;
    /**
     * Set at the end of initGUI. The early return for the matched VM vendor skips it, so
     * isInitialized then stays false.
     */
    private boolean initialized;
    /**
     * Last instance whose install ran. The field is static, so installing a second instance
     * replaces it.
     */
    private static PrototypesExtension _instance = null;

    /**
     * Created lazily by getPropertySheet; package-visible.
     */
    ComposerPropertySheet propertySheet;
    /**
     * The three option controls are built by getResourcesPanels and stay null until it runs. The
     * real-time command handler reads realTimeTimers, so that panel must exist before the command
     * is sent.
     */
    private JCheckBox realTimeTimers;
    private JRadioButton realSizeProtos;
    private JRadioButton iconProtos;

    /**
     * Returns the last installed instance of this extension.
     */
    public static final PrototypesExtension Get() {
        // Returns null until install has run on some instance.
        return _instance;
    }

    public PrototypesExtension() {
        // Adapter stream that turns every byte run written by the group framework into a
        // status-bar message, which is also logged. write(int) wraps its single byte in a one-byte
        // string, so text written byte by byte arrives one character per call.
        OutputStream consoleStream = new OutputStream() {
            public void write(int b) {
                byte[] onebyte = new byte[1];
                onebyte[0] = (byte) b;
                message(new String(onebyte), true);
            }

            public void write(byte[] b, int off, int len) {
                message(new String(b, off, len), true);
            }
        };

        // The PrintWriter flushes on println, so each printed line reaches the stream without an
        // explicit flush.
        IlvGroup.setMessageWriter(new PrintWriter(consoleStream, true));
        // replace applies to the "/" literal alone, so the path added is dataDir followed by the
        // platform separator. A MalformedURLException only prints its stack trace, and
        // construction continues.
        try {
            IlvPrototypeLibrary
                    .addToPath(dataDir + "/".replace('/', File.separatorChar));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Installs this Extension into the IlvApplication as a plugin.
     *
     * @param application The {@link IlvApplication Composer}.
     * @param plugin      The plugin used to install this extension. This
     *                    parameter is ignored.
     */
    public void install(IlvApplication application, IlvPlugin plugin)
    {
        // Recorded before anything else, so Get() already returns this instance while the
        // listeners and handler below are being set up.
        _instance = this;
        application.getResourceBundleManager().addResourcePropertyFile("ilog.views.util.psheet.resources.messages");
        // Both wizards must exist before the settings listener is added, because readResources
        // calls into them whenever settings are initialized, added or modified.
        beanWizard = new BeanWizard();
        prototypeWizard = new PrototypeWizard(Composer.CONTEXT);
        application.addApplicationListener(new ApplicationListener() {
            public void applicationEventReceived(ApplicationEvent e) {
                IlvDocument doc = e.getDocument();
                IlvDocumentView view = e.getView();
                // Forwards the one application event id checked here to a GroupBuffer, and only
                // when the event's view is a document manager view, so that the buffer can finish
                // setting up that view.
                if (doc instanceof GroupBuffer
                        && view instanceof IlvJDocumentManagerView
                        && e.getID() == 109) {
                    ((GroupBuffer) doc).viewInitialized((IlvJDocumentManagerView) view);
                }
            }
        });
        // Initial, added and modified settings each make readResources re-read the whole element.
        // Removal is ignored, and saving writes the current state back.
        application.addSettingsListener(new SettingsListener() {
            public void settingsInitialized(IlvSettings settings) {
                readResources(settings);
            }

            public void saveChanges(IlvSettings settings) {
                writeResources(settings);
            }

            public void settingsAdded(IlvSettings settings) {
                readResources(settings);
            }

            public void settingsModified(IlvSettings settings) {
                readResources(settings);
            }

            public void settingsRemoved(IlvSettings settings) {
            }
        });
        // One handler serves every command of this extension plus the three save commands. It
        // claims the save commands so that GroupBuffer documents can prepare, or take over, their
        // own saving.
        application.addActionHandler(
                new ActionHandler() {
                    public boolean isProcessingAction(String command) {
                        // Answers true only for the names listed; any other command is left to
                        // other handlers. The list has to match the branches of actionPerformed
                        // below.
                        if (command.equals(NEW_PROTOTYPE_CMD) ||
                                command.equals(PROTOTYPE_WIZARD_CMD) ||
                                command.equals(PROTOTYPE_BEAN_WIZARD_CMD) ||
                                command.equals(EDIT_PROTOTYPE_CMD) ||
                                command.equals(DELETE_PROTOTYPE_CMD) ||
                                command.equals(MAKE_PROTO_INSTANCE_CMD) ||
                                command.equals(CONNECT_PROTO_CMD) ||
                                command.equals(ACTIVATE_PROTO_CMD) ||
                                command.equals(ADD_REMOVE_PROPERTIES_CMD) ||
                                command.equals(GRAPHIC_EFFECTS_CMD) ||
                                command.equals(ADD_INTERACTION_CMD) ||
                                command.equals(CLOSE_PROTOTYPE_LIBRARY_CMD) ||
                                command.equals(PROTOTYPE_CONVERT_TO_GRAPHIC_GROUP_CMD) ||
                                command.equals(PROTOTYPE_REVERT_FROM_GRAPHIC_GROUP_CMD) ||
                                command.equals(ADD_VALUE_SOURCE_CMD) ||
                                command.equals(DELETE_VALUE_SOURCE_CMD) ||
                                command.equals(PROTOTYPE_ASSISTANT_CMD) ||
                                command.equals(PROTOTYPE_REAL_TIME_TIMERS_CMD) ||
                                command.equals(PROTOTYPE_REAL_SIZE_CMD) ||
                                command.equals(PROTOTYPE_ICON_CMD) ||
                                command.equals("SaveAllDocuments") ||
                                command.equals("SaveDocument") ||
                                command.equals("SaveAsDocument") ||
                                command.equals(MAKE_CIRCULAR_SCALE_CMD) ||
                                command.equals(MAKE_RECTANGULAR_SCALE_CMD)) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    // Sets the enabled state of the seven commands it manages and returns true for
                    // them, and returns false for every other command. Edit and delete depend on
                    // the instance interactor's prototype; the five interactor commands depend on
                    // the active view.
                    public boolean updateAction(Action action) {
                        Object command = action.getValue("ActionCommandKey");
                        if (command.equals(EDIT_PROTOTYPE_CMD) ||
                                command.equals(DELETE_PROTOTYPE_CMD)) {
                            boolean state = false;
                            if (protoInter != null && protoInter.getPrototype() != null) {
                                state = true;
                            }
                            action.setEnabled(state);
                            return true;
                        } else if (command.equals(MAKE_PROTO_INSTANCE_CMD) ||
                                command.equals(CONNECT_PROTO_CMD) ||
                                command.equals(ACTIVATE_PROTO_CMD) ||
                                command.equals(MAKE_RECTANGULAR_SCALE_CMD) ||
                                command.equals(MAKE_CIRCULAR_SCALE_CMD)) {
                            IlvDocumentView view = Composer.CONTEXT.getActiveView(true);
                            boolean state = false;
                            // Enabled only while the active view is a document manager view
                            // showing a GroupBuffer. The casts in actionPerformed rely on this
                            // check.
                            if (view != null
                                    && view instanceof IlvJDocumentManagerView
                                    && ((IlvJDocumentManagerView) view).getDocument()
                                    instanceof GroupBuffer) {
                                state = true;
                            }
                            action.setEnabled(state);
                            return true;
                        } else {
                            return false;
                        }
                    }

                    // Dispatches on the exact command string. Each interactor command pushes its
                    // interactor onto the active view, and the wizard-page commands open the
                    // prototype wizard on the page named by the command.
                    public void actionPerformed(ActionEvent e) {
                        String command = e.getActionCommand();
                        if (command.equals(PROTOTYPE_WIZARD_CMD)) {
                            prototypeWizard(false, null, null);
                        } else if (command.equals(EDIT_PROTOTYPE_CMD)) {
                            editPrototype();
                        } else if (command.equals(NEW_PROTOTYPE_CMD)) {
                            newPrototype();
                        } else if (command.equals(DELETE_PROTOTYPE_CMD)) {
                            deletePrototype();
                        } else if (command.equals(MAKE_PROTO_INSTANCE_CMD)) {
                            // The cast relies on updateAction having enabled this command only for
                            // a GroupBuffer view. The interactor is taken from the last installed
                            // instance through Get(), not from the extension that registered this
                            // handler.
                            IlvJDocumentManagerView view =
                                    (IlvJDocumentManagerView)
                                            Composer.CONTEXT.getActiveView(true);
                            view.pushInteractor(Get().protoInter);
                        } else if (command.equals(MAKE_RECTANGULAR_SCALE_CMD)) {
                            IlvJDocumentManagerView view =
                                    (IlvJDocumentManagerView)
                                            Composer.CONTEXT.getActiveView(true);
                            view.pushInteractor(MAKE_RECTANGULAR_SCALE_INTER);
                        } else if (command.equals(MAKE_CIRCULAR_SCALE_CMD)) {
                            IlvJDocumentManagerView view =
                                    (IlvJDocumentManagerView)
                                            Composer.CONTEXT.getActiveView(true);
                            view.pushInteractor(MAKE_CIRCULAR_SCALE_INTER);
                        } else if (command.equals(CONNECT_PROTO_CMD)) {
                            IlvJDocumentManagerView view =
                                    (IlvJDocumentManagerView)
                                            Composer.CONTEXT.getActiveView(true);
                            view.pushInteractor(connInter);
                        } else if (command.equals(ACTIVATE_PROTO_CMD)) {
                            IlvJDocumentManagerView view =
                                    (IlvJDocumentManagerView)
                                            Composer.CONTEXT.getActiveView(true);
                            view.pushInteractor(activeInter);
                        } else if (command.equals(ADD_REMOVE_PROPERTIES_CMD)) {
                            prototypeWizard(false,
                                    null, ADD_REMOVE_PROPERTIES_CMD);
                        } else if (command.equals(GRAPHIC_EFFECTS_CMD)) {
                            prototypeWizard(false,
                                    null, GRAPHIC_EFFECTS_CMD);
                        } else if (command.equals(ADD_INTERACTION_CMD)) {
                            prototypeWizard(false,
                                    null, ADD_INTERACTION_CMD);
                        } else if (command.equals(CLOSE_PROTOTYPE_LIBRARY_CMD)) {
                            closeLibrary();
                        } else if (command.equals(PROTOTYPE_BEAN_WIZARD_CMD)) {
                            // A second run is refused while the bean wizard reports that it is not
                            // ready: the user gets a status message and a beep, and nothing else
                            // happens.
                            if (!beanWizard.isReady()) {
                                message(I18N.Get("PrototypesExtension_482_Please_wait_for_wizard_to_finish_"), false);
                                Toolkit.getDefaultToolkit().beep();
                                return;
                            }
                            try {
                                beanWizard.generateBeans();
                            } catch (IOException ex) {
                                error(ex);
                            }
                        } else if (command.equals(PROTOTYPE_CONVERT_TO_GRAPHIC_GROUP_CMD)) {
                            IlvDocument doc = Composer.CONTEXT.getActiveDocument(true);
                            if (doc == null || !(doc instanceof GroupBuffer)) {
                                return;
                            }
                            GroupBuffer buffer = (GroupBuffer) doc;
                            // Conversion is refused in a buffer that edits a prototype; only an
                            // ordinary GroupBuffer's selection is converted.
                            if (buffer.getEditedPrototype() != null) {
                                error(I18N.Get("PrototypesExtension_489_Cannot_execute_this_command_in_a_prototype_buffer"));
                                return;
                            }
                            IlvGroupBag groupBag = buffer.getGroupBag();
                            IlvManager manager = buffer.getManager();
                            // n counts the converted frames. With three selected objects of which
                            // two are group frames, two graphic groups are created and n is 2.
                            // When n is zero the user gets a warning and the document is not
                            // marked modified.
                            IlvGraphicEnumeration ge = manager.getSelectedObjects();
                            IlvGraphic graphic;
                            int n = 0;
                            while (ge.hasMoreElements()) {
                                graphic = ge.nextElement();
                                // Each selected group frame's group is deselected and taken out of
                                // the group bag, then wrapped in an IlvGraphicGroup. That wrapper
                                // is added to the manager, selected, and given the group
                                // interactor looked up by class name.
                                if (graphic instanceof IlvGroupFrame) {
                                    IlvGroup group =
                                            ((IlvGroupFrame) graphic).getGroup();
                                    groupBag.deSelectGroup(group, true);
                                    groupBag.removeGroup(group);
                                    IlvGraphicGroup gg = new IlvGraphicGroup(group);
                                    manager.addObject(gg, true);
                                    manager.setSelected(gg, true, true);
                                    IlvGraphicGroupInteractor inter =
                                            (IlvGraphicGroupInteractor) IlvObjectInteractor.Get(
                                                    "ilog.views.prototypes.IlvGraphicGroupInteractor");
                                    gg.setObjectInteractor(inter);
                                    n++;
                                }
                            }
                            if (n == 0) {
                                warning(I18N.Get("PrototypesExtension_491_No_prototype_instances_selected"));
                            } else {
                                buffer.setModified(true);
                            }
                        } else if (command.equals(PROTOTYPE_REVERT_FROM_GRAPHIC_GROUP_CMD)) {
                            // Reverse of the conversion above, with the same refusal in prototype
                            // buffers.
                            IlvDocument doc = Composer.CONTEXT.getActiveDocument(true);
                            if (doc == null || !(doc instanceof GroupBuffer)) {
                                return;
                            }
                            GroupBuffer buffer = (GroupBuffer) doc;
                            if (buffer.getEditedPrototype() != null) {
                                error(I18N.Get("PrototypesExtension_494_Cannot_execute_this_command_in_a_prototype_buffer"));
                                return;
                            }
                            if (buffer != null) {
                                IlvGroupBag groupBag = buffer.getGroupBag();
                                IlvManager manager = buffer.getManager();
                                IlvGraphicEnumeration ge = manager.getSelectedObjects();
                                IlvGraphic graphic;
                                int n = 0;
                                while (ge.hasMoreElements()) {
                                    graphic = ge.nextElement();
                                    // Each selected IlvGraphicGroup is removed from the manager,
                                    // and its group is returned to the group bag and selected
                                    // there. Counting and the warning work as in the conversion.
                                    if (graphic instanceof IlvGraphicGroup) {
                                        IlvGroup group = ((IlvGraphicGroup) graphic).getGroup();
                                        manager.removeObject(graphic, true);
                                        groupBag.addGroup(group);
                                        groupBag.selectGroup(group, true);
                                        n++;
                                    }
                                }
                                if (n == 0) {
                                    warning(
                                            I18N.Get("PrototypesExtension_495_No_IlvGraphicGroups_selected"));
                                } else {
                                    buffer.setModified(true);
                                }
                            }
                        } else if (command.equals(ADD_VALUE_SOURCE_CMD)) {
                            addValueSource();
                        } else if (command.equals(DELETE_VALUE_SOURCE_CMD)) {
                            deleteValueSource();
                        } else if (command.equals(PROTOTYPE_ASSISTANT_CMD)) {
                            prototypeWizard.showAssistant();
                        } else if (command
                                .equals(PROTOTYPE_REAL_TIME_TIMERS_CMD)) {
                            // Copies the checkbox state into the global clock mode. realTimeTimers
                            // exists only after getResourcesPanels has built it.
                            IlvClockValueSource
                                    .setRealTimeMode(realTimeTimers
                                            .isSelected());
                        } else if (command.equals(PROTOTYPE_REAL_SIZE_CMD)) {
                            // The display mode is switched on the palette directly. writeResources
                            // later stores the negation of useIcons as the real-size flag.
                            palette.useIcons(false);
                        } else if (command.equals(PROTOTYPE_ICON_CMD)) {
                            palette.useIcons(true);
                        } else if (command.equals("SaveAllDocuments")) {
                            Composer.CONTEXT.saveAllDocuments();
                        } else if (command.equals("SaveDocument") ||
                                command.equals("SaveAsDocument")) {
                            // For a GroupBuffer, beforeSaving runs first. A true result skips the
                            // application's own save. A prototype buffer that already has a path
                            // name is saved in place even when Save As was chosen. Any other
                            // document type goes straight to the standard save or save-as.
                            boolean saveAs = command.equals("SaveAsDocument");
                            IlvManagerDocument document =
                                    (IlvManagerDocument) Composer.CONTEXT.getActiveDocument(true);
                            boolean result = false;
                            if (document != null && document instanceof GroupBuffer) {
                                GroupBuffer doc = (GroupBuffer) document;
                                result = doc.beforeSaving(saveAs);
                                if (doc.getPrototype() != null && doc.getPathName() != null) saveAs = false;
                            }
                            if (!result) {
                                if (saveAs) {
                                    Composer.CONTEXT.saveAsActiveDocument(true);
                                } else {
                                    Composer.CONTEXT.saveActiveDocument(true);
                                }
                            }
                        }
                    }
                });
        // Builds the palette, sheet and interactors that the handler above refers to.
        initGUI();
    }

    /**
     * Builds the GUI objects and schedules library loading. It appends this package to the
     * JavaBeans BeanInfo search path, creates and registers the palette, and creates the instance,
     * connect and activate interactors. Unless the VM vendor check returns early, it then queues a
     * task on the Swing event thread that opens each initial library behind a progress window and
     * selects the saved current library.
     */
    public void initGUI()
    {
        final IlvApplication editor = Composer.CONTEXT;

        // Add this package to the bean info search path
        String path[] = Introspector.getBeanInfoSearchPath();
        // Copies the existing search path into an array one element longer and puts this package
        // last. With two existing entries, the new array has three and this package is the third;
        // a null path counts as empty.
        int oldcount = path != null ? path.length : 0;
        String newpath[] = new String[oldcount + 1];
        for (int i = 0; i < oldcount; i++) {
            newpath[i] = path[i];
        }
        newpath[oldcount] = "ilog.views.composer.prototypes";
        Introspector.setBeanInfoSearchPath(newpath);

        // Create the prototype palette
        palette = new PrototypePalette();
        IlvPrototypeLibrary.registerEditor(palette);
        // The display mode comes from realSizePalette, which is false (icons) unless readResources
        // has already set it.
        palette.useIcons(!realSizePalette);
        // Called only for its side effect of creating the property sheet now.
        getPropertySheet();

        // Create the make instance interactor
        protoInter = new MakePrototypeInstanceInteractor(null);

        // Create the connect interactor
        connInter = new IlvConnectInteractor() {
            private static final long serialVersionUID = 7L;
            // Dialog and answer flag shared between promptValues and its OK and Cancel listeners;
            // each prompt replaces the dialog.
            JDialog dialog_;
            boolean ok_;
            // Sentinel entry appended to the choice lists so the user can type a new value name.
            // It is recognised by equals after the dialog closes.
            final String _new = I18N.Get("PrototypesExtension_512_New___");

            // Builds two parallel choice lists and shows them in a modal dialog. When creating,
            // the left list holds the source element's output values and the right list every
            // value of the target, each followed by the sentinel: outputs {b} and target values
            // {x, y} give {b, sentinel} and {x, y, sentinel}. When deleting, the existing
            // subscriptions are shown instead. Returns the chosen {from, to} names, or null if the
            // user cancels any dialog.
            protected String[] promptValues(IlvGroupElement from, IlvGroupElement to, boolean create) {
                String[] fromValues;
                String[] toValues;
                if (create) {
                    try {
                        fromValues = from.getValueNames(true);
                        Vector<String> v = new Vector<>();
                        int i;
                        for (i = 0; i < fromValues.length; i++) {
                            if (from.isOutput(fromValues[i])) {
                                v.addElement(fromValues[i]);
                            }
                        }
                        v.addElement(_new);
                        fromValues = new String[v.size()];
                        v.copyInto(fromValues);
                        String[] tov = to.getValueNames(true);
                        toValues = new String[tov.length + 1];
                        for (i = 0; i < tov.length; i++) {
                            toValues[i] = tov[i];
                        }
                        toValues[i] = _new;
                    } catch (IlvValueException e) {
                        // A failure to read the value names leaves both lists empty.
                        fromValues = toValues = new String[0];
                    }
                } else {
                    // Subscriptions come back as one flat array of pairs, so [a, x, b, y] splits
                    // into from {a, b} and to {x, y}. Index i in one list always matches index i
                    // in the other.
                    String[] values = from.getSubscriptionValues(to);
                    fromValues = new String[values.length / 2];
                    toValues = new String[values.length / 2];
                    int j = 0;
                    for (int i = 0; i < values.length; i += 2) {
                        fromValues[j] = values[i];
                        toValues[j] = values[i + 1];
                        j++;
                    }
                }
                final JComboBox<String> fromCombo = new JComboBox<>(fromValues);
                fromCombo.setSelectedIndex(0);
                final JComboBox<String> toCombo = new JComboBox<>(toValues);
                toCombo.setSelectedIndex(0);
                // In delete mode the two combos mirror each other's selected index, so the chosen
                // pair is always an existing subscription.
                if (!create) {
                    fromCombo.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            int sel = fromCombo.getSelectedIndex();
                            if (sel >= 0) {
                                toCombo.setSelectedIndex(sel);
                            }
                            toCombo.repaint();
                        }
                    });
                    toCombo.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            int sel = toCombo.getSelectedIndex();
                            if (sel >= 0) {
                                fromCombo.setSelectedIndex(sel);
                            }
                            fromCombo.repaint();
                        }
                    });
                }

                Object[] message =
                        {
                                I18N.Get("PrototypesExtension_513_Select_output_property_from_")
                                        + from.getName(), fromCombo,
                                I18N.Get("PrototypesExtension_514_Select_input_property_to_")
                                        + to.getName(), toCombo
                        };
                // Custom buttons replace the option pane's own. The method only reads ok_, which
                // each button sets before hiding the dialog.
                JButton ok =
                        new JButton(I18N.Get("PrototypesExtension_515_OK"));
                ok.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ok_ = true;
                        dialog_.setVisible(false);
                    }
                });
                JButton cancel =
                        new JButton(I18N.Get("PrototypesExtension_516_Cancel"));
                cancel.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        ok_ = false;
                        dialog_.setVisible(false);
                    }
                });
                Object[] options = new Object[]{ok, cancel};
                JOptionPane pane =
                        new JOptionPane(message, JOptionPane.QUESTION_MESSAGE,
                                JOptionPane.YES_NO_OPTION, null, options);
                dialog_ =
                        pane.createDialog(
                                (JFrame) editor.getMainWindow(),
                                (create ? I18N
                                        .Get("PrototypesExtension_517_Create")
                                        : I18N
                                        .Get("PrototypesExtension_518_Delete"))
                                        + I18N
                                        .Get("PrototypesExtension_519__Connection"));
                // The dialog from createDialog is modal, so this call blocks until OK or Cancel
                // hides it.
                dialog_.setVisible(true);
                if (ok_) {
                    String[] values = new String[]{
                            (String) fromCombo.getSelectedItem(),
                            (String) toCombo.getSelectedItem()
                    };
                    // The sentinel is replaced by a name the user types. Cancelling that input
                    // dialog aborts the whole connection, and the method returns null.
                    if (values[0].equals(_new)) {
                        values[0] =
                                JOptionPane
                                        .showInputDialog(
                                                (JFrame) editor.getMainWindow(),
                                                I18N
                                                        .Get("PrototypesExtension_520_Enter_the_name_of_the_new_output_value_"),
                                                I18N
                                                        .Get("PrototypesExtension_521_New_Output_Value"),
                                                JOptionPane.QUESTION_MESSAGE);
                        if (values[0] == null) {
                            return null;
                        }
                    }
                    if (values[1].equals(_new)) {
                        values[1] =
                                JOptionPane
                                        .showInputDialog(
                                                (JFrame) editor.getMainWindow(),
                                                I18N
                                                        .Get("PrototypesExtension_522_Enter_the_name_of_the_new_input_value_"),
                                                I18N
                                                        .Get("PrototypesExtension_523_New_Input_Value"),
                                                JOptionPane.PLAIN_MESSAGE);
                        if (values[1] == null) {
                            return null;
                        }
                    }
                    return values;
                }
                return null;
            }

            // Shows the subscriptions between two elements as a tooltip on the view's parent and
            // in the status bar. When either element is null, the tooltip is dismissed and the
            // status text cleared.
            protected void showDetails(
                    MouseEvent event,
                    IlvGroupElement from,
                    IlvGroupElement to)
            {
                JComponent parent =
                        (JComponent) getManagerView().getParent();
                if (from != null && to != null) {
                    String text = "";
                    String[] values = from.getSubscriptionValues(to);
                    // Joins the pairs into one line: each pair is written as the from value, the
                    // arrow separator and the to value, with the comma separator between pairs.
                    // Both separators come from the message bundle.
                    for (int i = 0; i < values.length; i += 2) {
                        text +=
                                (i == 0 ? ""
                                        : I18N.Get("PrototypesExtension_p_194_,"))
                                        + values[i]
                                        + I18N
                                        .Get("PrototypesExtension_p_195_->")
                                        + values[i + 1];
                    }
                    ToolTipManager.sharedInstance().registerComponent(parent);
                    // A synthetic MOUSE_ENTERED is sent only when no tooltip text was set before,
                    // so moving from one connection to another keeps the tip showing. The
                    // MOUSE_MOVED that follows, built from the original event's time and position,
                    // then updates the tip at the pointer.
                    boolean enter = parent.getToolTipText() == null;
                    parent.setToolTipText(text);
                    message(text, false);
                    if (enter) {
                        ToolTipManager.sharedInstance()
                                .mouseEntered(
                                        new MouseEvent(
                                                parent,
                                                MouseEvent.MOUSE_ENTERED,
                                                event.getWhen(),
                                                event.getModifiers(),
                                                event.getX(),
                                                event.getY(),
                                                event.getClickCount(),
                                                event.isPopupTrigger()));
                    }
                    ToolTipManager.sharedInstance()
                            .mouseMoved(
                                    new MouseEvent(
                                            parent,
                                            MouseEvent.MOUSE_MOVED,
                                            event.getWhen(),
                                            event.getModifiers(),
                                            event.getX(),
                                            event.getY(),
                                            event.getClickCount(),
                                            event.isPopupTrigger()));
                } else {
                    // The synthetic exit event makes ToolTipManager hide the tip before its text
                    // is cleared.
                    ToolTipManager.sharedInstance()
                            .mouseExited(
                                    new MouseEvent(
                                            parent,
                                            MouseEvent.MOUSE_EXITED,
                                            event.getWhen(),
                                            event.getModifiers(),
                                            event.getX(),
                                            event.getY(),
                                            event.getClickCount(),
                                            event.isPopupTrigger()));
                    parent.setToolTipText(null);
                    message("", false);
                }
            }

            // Creating or deleting a connection marks the active document as modified, so it is
            // offered for saving. needSaving assumes that an active document exists.
            protected void connectionCreated(
                    IlvGroupElement from, IlvGroupElement to,
                    String fromProperty, String toProperty) {
                needSaving();
            }

            protected void connectionDeleted(
                    IlvGroupElement from, IlvGroupElement to,
                    String fromProperty, String toProperty) {
                needSaving();
            }

            private void needSaving() {
                IlvDocument buffer = editor.getActiveDocument(true);
                buffer.setModified(true);
            }

            public void attach(IlvManagerView view) {
                super.attach(view);
                view.getManager().deSelectAll(true);
            }
        };
        // A click on a value source makes it the property sheet's target. A single click does so
        // only when the property sheet dockable is already visible, a double click always does.
        // Other elements and other click counts are ignored.
        connInter.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                IlvGroupElement element =
                        connInter.getElementAt(e.getX(), e.getY());
                if (element != null && (element instanceof IlvValueSource)) {
                    if (e.getClickCount() == 1) {
                        if (Composer.CONTEXT.getDockingArea()
                                .isDockableVisible(
                                        PROPERTY_SHEET_VIEW_NAME)) {
                            getPropertySheet().setTarget(element);
                        }
                    } else if (e.getClickCount() == 2) {
                        getPropertySheet().setTarget(element);
                    }
                }
            }
        });

        // Create the activate interactor
        activeInter = new IlvManagerViewInteractor() {
            private static final long serialVersionUID = 7L;

            // Every AWT event goes to the manager's own event processing instead of this
            // interactor's editing gestures, so in this mode objects respond to the mouse
            // themselves.
            protected void processEvent(AWTEvent event) {
                getManager().processEvent(event, getManagerView());
            }

            protected void attach(IlvManagerView view) {
                super.attach(view);
                IlvManager manager = view.getManager();
                // initReDraws and reDrawViews bracket the deselection of both the manager's
                // objects and the group bag's groups, so the views are redrawn once after the
                // selection is cleared.
                manager.initReDraws();
                manager.deSelectAll(true);
                IlvGroupBag groupBag = IlvGroupBag.getGroupBag(manager);
                groupBag.deSelectAllGroups(true);
                manager.reDrawViews();
            }
        };

        // The initial libraries are not loaded on the Microsoft VM
        if (System.getProperty("java.vendor") != null &&
                System.getProperty("java.vendor").toUpperCase().indexOf("MICROSOFT") != -1) {
            return;
        }

        // Runs on the Swing event thread after the current event finishes, so it reads initialLibs
        // and currentLib as they are at that point. Because the loop blocks that thread, the
        // loading window has to paint itself explicitly.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Set the initial libraries
                if (initialLibs != null) {
                    LoadingWindow loadingWindow =
                            new LoadingWindow((JFrame) editor.getMainWindow());
                    loadingWindow.setVisible(true);
                    loadingWindow.toFront();
                    Toolkit.getDefaultToolkit().sync();
                    // Progress is i*100/length, taken before each read: with four libraries the
                    // bar shows 0, 25, 50 and 75. The display name is the file name without its
                    // last extension, so gauges.ivl shows as gauges, while a name whose only dot
                    // is its first character is kept whole.
                    for (int i = 0; i < initialLibs.length; i++) {
                        if (initialLibs[i] != null) {
                            File f =
                                    new File(
                                            initialLibs[i]
                                                    .getFile()
                                                    .replace('/', File.separatorChar));
                            String name = f.getName();
                            int dot = name.lastIndexOf('.');
                            if (dot > 0) {
                                name = name.substring(0, dot);
                            }
                            try {
                                loadingWindow.setMessage(
                                        I18N.Get("PrototypesExtension_535_Loading_prototype_libraries__")
                                                + name + I18N.Get("PrototypesExtension_p_201____"),
                                        i * 100 / initialLibs.length);
                                // If the URL cannot be read, the library is looked up by its bare
                                // name instead. This gives entries that writeResources stored as
                                // names relative to dataDir a second lookup under that name. The
                                // first error's message is logged only when the lookup also fails.
                                IlvPrototypeLibrary.read(initialLibs[i]);
                            } catch (IlvReadFileException |
                                    IOException e) {
                                try {
                                    IlvPrototypeLibrary.getLibrary(name);
                                } catch (IlvReadFileException ex) {
                                    message(e.getMessage(), true);
                                }
                            }
                        }
                    }

                    // The window is hidden and disposed after the loop, whether or not any library
                    // loaded.
                    loadingWindow.setVisible(false);
                    loadingWindow.dispose();
                    Toolkit.getDefaultToolkit().sync();
                }

                // An unknown current library is ignored, so a stale name in the settings leaves
                // the palette's current library unchanged.
                if (currentLib != null) {
                    try {
                        getPrototypePalette().setCurrentLibrary(
                                IlvPrototypeLibrary.getLibrary(currentLib));
                    } catch (IlvReadFileException e) {
                        // ignore
                    }
                }
            }
        });

        initialized = true;
    }

    /**
     * Returns the bean generator used to create beans from prototypes.
     */
    public IlvPrototypeBeanGenerator getBeanGenerator() {
        // Valid only after install, which creates beanWizard.
        return beanWizard.getBeanGenerator();
    }

    public String getTitle() {
        return I18N.Get("PrototypesExtension_446__(Prototypes_Edition)");
    }

    /**
     * Lazy: the first call creates the sheet through createPropertySheet, which a subclass can
     * override, and later calls return that same sheet. Other methods here cast the result to
     * GroupPropertySheet.
     */
    public ComposerPropertySheet getPropertySheet() {
        if (propertySheet == null)
            propertySheet = createPropertySheet();
        return propertySheet;
    }
    public ComposerPropertySheet createPropertySheet()
    {
        return new GroupPropertySheet(Composer.CONTEXT);
    }


    /**
     * Undecorated progress window shown while the initial libraries load. The loader task builds,
     * updates and disposes it on the Swing event thread.
     */
    class LoadingWindow extends JWindow {
        private static final long serialVersionUID = 7L;
        JPanel _hpanel;
        JPanel _vpanel;
        JLabel _label;
        JProgressBar _progressBar;
        /**
         * Fixed size. The constructor centres the window horizontally, shifted 5 pixels right,
         * with its top 130 pixels below the screen's middle; on a 1920x1080 screen it sits at
         * x=815, y=670.
         */
        private int _width = 300;
        private int _height = 80;

        LoadingWindow(Frame frame) {
            super(frame);
            setVisible(true);

            _hpanel = new JPanel();
            _hpanel.setBorder(new CompoundBorder(BorderFactory
                    .createEmptyBorder(1, 1, 0, 0), BorderFactory
                    .createLineBorder(Color.black)));

            // A horizontal box holding a vertical box, each padded with BoxUtils spacers, gives
            // the label and the bar a thin margin inside the black line border.
            _hpanel.setLayout(new BoxLayout(_hpanel, SwingFactories.getBoxLayoutLineAxis()));
            BoxUtils.hspace(_hpanel, 1);
            _vpanel = new JPanel();
            _hpanel.add(_vpanel);
            BoxUtils.hspace(_hpanel, 1);
            _vpanel.setLayout(new BoxLayout(_vpanel, SwingFactories.getBoxLayoutPageAxis()));
            BoxUtils.vspace(_vpanel, 1);
            _label = new JLabel();
            _label.setSize(_width, _label.getHeight());
            _vpanel.add(_label);
            BoxUtils.vspace(_vpanel, 1);
            _progressBar = new JProgressBar();

            _vpanel.add(_progressBar);
            BoxUtils.vspace(_vpanel, 1);
            BoxUtils.alignLeft(_vpanel);

            getContentPane().add(_hpanel);
            // The same pale colour is set on both panels and the label, so the window has one
            // uniform background.
            Color yellow = new Color(255, 255, 240);
            _hpanel.setBackground(yellow);
            _vpanel.setBackground(yellow);
            _label.setBackground(yellow);
            _label.setForeground(Color.black);

            java.awt.Dimension screenSize =
                    Toolkit.getDefaultToolkit().getScreenSize();
            setBounds(screenSize.width / 2 - _width / 2 + 5,
                    screenSize.height / 2 + 130, _width, _height);
            Toolkit.getDefaultToolkit().sync();
        }

        /**
         * The loader runs on the event thread and blocks it, so ordinary repaint requests would
         * wait until loading ends. This method therefore lays out each container and calls
         * paintImmediately on each, with toolkit syncs, so the text and bar update between library
         * reads.
         */
        void setMessage(String message, int percent) {
            _label.setText(message);
            _progressBar.setValue(percent);
            doLayout();
            getContentPane().doLayout();
            _hpanel.doLayout();
            _vpanel.doLayout();
            _label.setSize(_width - 10, _label.getHeight());
            toFront();
            Toolkit.getDefaultToolkit().sync();
            getRootPane().paintImmediately(0, 0, getSize().width, getSize().height);
            _hpanel.paintImmediately(0, 0, _hpanel.getSize().width, _hpanel
                    .getSize().height);
            _vpanel.paintImmediately(0, 0, _vpanel.getSize().width, _vpanel
                    .getSize().height);
            _label.paintImmediately(0, 0, _label.getSize().width, _label
                    .getSize().height);
            _progressBar.paintImmediately(0, 0, _progressBar.getSize().width,
                    _progressBar.getSize().height);
            Toolkit.getDefaultToolkit().sync();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Reads the settings of the plugin, such as the prototype libraries to
     * open at startup.
     *
     * @param settings The settings to read from.
     * @see #writeResources
     */
    public void readResources(IlvSettings settings) {
        // Reads every setting from the extension's element. The current-library, show-assistant,
        // expert-user, real-size and real-time children are used without a null check, so the
        // settings must already contain them; only the default-library list may be absent.
        IlvSettingsQuery query = new IlvSettingsQuery();
        query.selectChildren(PROTOTYPES_EXTENSION_SETTINGS);
        IlvSettingsElement mainElement = settings.selectElement(query);

        IlvSettingsElement element =
                mainElement.getChild(CURRENT_LIBRARY_PROPERTY, null, null);
        currentLib = element.getString(CURLIB_LIBNAME_ATTR);

        element = mainElement.getChild(DEFAULT_LIBRARY_PROPERTY, null, null);
        if (element != null) {
            IlvSettingsElement[] elts =
                    element.getChildren(LIBRARY_PROPERTY);
            // A value containing a colon is parsed as a full URL; anything else gets a file:
            // prefix, so the entry meters becomes file:meters. A parse failure leaves a null slot,
            // which the loader skips, and the other entries keep their positions.
            initialLibs = new URL[elts.length];
            for (int i = 0; i < elts.length; i++) {
                String lib = elts[i].getString(LIBRARY_URL_ATTR);
                try {
                    if (lib.indexOf(":") != -1) {
                        initialLibs[i] = new URL(lib);
                    } else {
                        initialLibs[i] = new URL("file:" + lib);
                    }
                } catch (MalformedURLException ex) {
                    initialLibs[i] = null;
                }
            }
        }

        // The bean wizard reads its own part of the same settings object.
        beanWizard.readResources(settings);

        element =
                mainElement.getChild(SHOW_ASSISTANT_PROPERTY, null, null);
        // The wizard's assistant and expert flags are pushed straight into the wizard; this
        // extension keeps no copy of them.
        prototypeWizard.setShowAssistant(element.getBoolean(ON_ATTR));

        element =
                mainElement.getChild(EXPERT_USER_PROPERTY, null, null);
        prototypeWizard.setExpertUser(element.getBoolean(ON_ATTR));

        element =
                mainElement.getChild(REAL_SIZE_PALETTE_PROPERTY, null, null);
        realSizePalette = element.getBoolean(ON_ATTR);

        element =
                mainElement.getChild(REAL_TIME_TIMERS_PROPERTY, null, null);
        // The timer mode is a global setting of IlvClockValueSource, not a field of this
        // extension.
        IlvClockValueSource.setRealTimeMode(element.getBoolean(ON_ATTR));
    }

    /**
     * Gives file URLs a single spelling so that prefix tests compare like with like. The path is
     * resolved to its canonical file, which removes . and .. parts, and then turned back into a
     * URL string: a URL ending in data/../data/x.ivl comes back ending in data/x.ivl. URLs of
     * other protocols are returned unchanged.
     */
    private String canonicalURLString(URL url) throws IOException {
        if (!url.getProtocol().equals("file")) {
            return url.toString();
        }
        File file = new File(url.getFile());
        file = file.getCanonicalFile();
        return file.toURI().toURL().toString();
    }

    /**
     * "Write" the main resources (settings) of the plugin.
     *
     * @param settings The root element into which the settings are written.
     * @see #readResources
     */
    public void writeResources(IlvSettings settings) {
        // Rewrites the element in the layout readResources expects. The library list is cleared
        // first and rebuilt from the palette's open libraries, so libraries closed since the last
        // save drop out.
        IlvSettingsQuery query = new IlvSettingsQuery();
        query.selectChildren(PROTOTYPES_EXTENSION_SETTINGS);
        IlvSettingsElement mainElement = settings.selectElement(query);
        IlvSettingsElement element =
                mainElement.getChild(DEFAULT_LIBRARY_PROPERTY, null, null);
        IlvSettingsElement[] all =
                element.getChildren(LIBRARY_PROPERTY);
        if (all != null) {
            for (int i = 0; i < all.length; i++) {
                element.remove(all[i]);
            }
        }
        IlvPrototypeLibrary[] libs = getPrototypePalette().getLibraries();
        // Do some simple "path compression" for the initial library settings
        try {
            // The data directory's canonical path gets a trailing separator before conversion, so
            // only files inside it pass the prefix test, and a sibling directory such as data2
            // does not.
            String absPath = null;
            absPath = new File(dataDir).getCanonicalPath();
            if (!absPath.endsWith(File.separator)) {
                absPath += File.separator;
            }

            URL newURL = new URL("file:" + absPath);
            absPath = canonicalURLString(newURL);
            for (int i = 0; i < libs.length; i++) {
                if (libs[i].getURL() != null) {
                    URL libURL = libs[i].getURL();
                    String libPath = canonicalURLString(libURL);
                    // A library under the data directory is stored as its relative name minus the
                    // last extension: with a prefix ending in data/, a URL ending in
                    // data/gauges.ivl is stored as gauges. Other libraries keep their full
                    // canonical URL text.
                    if (libPath.startsWith(absPath)) {
                        String name = libPath.substring(absPath.length());
                        int dot = name.lastIndexOf('.');
                        if (dot > 0) {
                            name = name.substring(0, dot);
                        }
                        libPath = name;
                    }
                    // Libraries without a URL are skipped, and an entry whose text is already
                    // present is not added a second time.
                    if (element
                            .getChild(LIBRARY_PROPERTY, LIBRARY_URL_ATTR, libPath) == null) {
                        element.ensureChildElement(
                                LIBRARY_PROPERTY,
                                LIBRARY_URL_ATTR, libPath);
                    }
                }
            }
        } catch (IOException e) {
        }
        IlvPrototypeLibrary lib =
                getPrototypePalette().getCurrentLibrary();
        // Stays null when the palette has no current library, and that null is what gets written.
        String libName = null;
        if (lib != null) {
            libName = lib.getName();
        }

        element =
                mainElement.getChild(CURRENT_LIBRARY_PROPERTY, null, null);
        element.setString(CURLIB_LIBNAME_ATTR, libName);

        // The bean wizard writes its own part of the same settings object.
        beanWizard.writeResources(settings);

        element =
                mainElement.getChild(SHOW_ASSISTANT_PROPERTY, null, null);
        element.setBoolean(ON_ATTR, prototypeWizard.getShowAssistant());

        element =
                mainElement.getChild(EXPERT_USER_PROPERTY, null, null);
        element.setBoolean(ON_ATTR, prototypeWizard.isExpertUser());

        element =
                mainElement.getChild(REAL_SIZE_PALETTE_PROPERTY, null, null);
        // Stored as the real-size flag, the negation of the palette's icon mode, which matches how
        // initGUI reads it back.
        element.setBoolean(ON_ATTR, !palette.useIcons());

        element =
                mainElement.getChild(REAL_TIME_TIMERS_PROPERTY, null, null);
        element.setBoolean(ON_ATTR, IlvClockValueSource
                .getRealTimeMode());
    }


    /**
     * Builds the option panel for the settings dialog: one checkbox for real-time timers and two
     * exclusive radio buttons for the palette display mode. Each control is kept in a field and
     * reports through one ProtoActionListener. Initial states come from the clock's global mode
     * and the palette's current icon mode. Calling this again replaces the fields with new
     * controls.
     */
    public JPanel[] getResourcesPanels(IlvApplication application) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName(I18N.Get("PrototypesExtension_561_Prototypes"));
        Box hbox = BoxUtils.hbox();
        Box vbox = BoxUtils.vbox();
        BoxUtils.hspace(hbox, 2);
        hbox.add(vbox);
        BoxUtils.hspace(hbox, 2);
        BoxUtils.vspace(vbox, 2);
        ProtoActionListener listener = new ProtoActionListener();
        realTimeTimers =
                new JCheckBox(
                        I18N.Get("PrototypesExtension_562_Use_real-time_timers_for_animations"));
        realTimeTimers.addActionListener(listener);
        realTimeTimers.setSelected(IlvClockValueSource.getRealTimeMode());
        vbox.add(realTimeTimers);
        BoxUtils.vspace(vbox);
        vbox.add(new JSeparator());
        BoxUtils.vspace(vbox);
        vbox.add(new JLabel(I18N
                .Get("PrototypesExtension_563_In_the_palette,_show_prototypes_as_")));
        realSizeProtos =
                new JRadioButton(I18N
                        .Get("PrototypesExtension_564_Real-size_instances"));
        iconProtos =
                new JRadioButton(I18N
                        .Get("PrototypesExtension_565_Automatically_generated_icons_(32x32)"));
        realSizeProtos.addActionListener(listener);
        iconProtos.addActionListener(listener);
        vbox.add(realSizeProtos);
        vbox.add(iconProtos);
        ButtonGroup bg = new ButtonGroup();
        bg.add(realSizeProtos);
        bg.add(iconProtos);
        if (palette.useIcons()) {
            iconProtos.setSelected(true);
        } else {
            realSizeProtos.setSelected(true);
        }
        BoxUtils.vspace(vbox);
        BoxUtils.glue(vbox);
        panel.add(hbox);

        // Always returns a single panel.
        JPanel[] panels = new JPanel[1];
        panels[0] = panel;
        return panels;
    }

    /**
     * Turns a change on one of the option controls into the matching command and sends it through
     * the application, so the main handler applies it exactly as it would a menu command. Events
     * from any other source are ignored.
     */
    public class ProtoActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            String command = null;
            if (e.getSource() == realTimeTimers) {
                command = PROTOTYPE_REAL_TIME_TIMERS_CMD;
            } else if (e.getSource() == realSizeProtos) {
                command = PROTOTYPE_REAL_SIZE_CMD;
            } else if (e.getSource() == iconProtos) {
                command = PROTOTYPE_ICON_CMD;
            }
            if (command != null) {
                Composer.CONTEXT.sendActionEvent(command);
            }
        }
    }

    /**
     * Returns the PrototypePalette used with the PrototypesExtension.
     *
     * @see ilog.views.composer.prototypes.PrototypePalette
     */
    public PrototypePalette getPrototypePalette() {
        return palette;
    }

    /**
     * Returns the IlvConnectInteractor.
     *
     * @see ilog.views.prototypes.IlvConnectInteractor
     */
    IlvConnectInteractor getConnectInteractor() {
        return connInter;
    }

    /**
     * Sets the current prototype.
     *
     * @param prototype The new current Prototype.
     */
    public void setCurrentPrototype(IlvPrototype prototype) {
        // Makes prototype the one the instance interactor drops, then aligns the active view with
        // it. In a GroupBuffer view: if the prototype depends on the prototype being edited there,
        // the interactor is popped when it is active; otherwise, if it is not already active, the
        // view is re-activated and the make-instance command is sent later. A null prototype also
        // pops it. Edit and delete are refreshed last because their enabled state reads the
        // interactor's prototype.
        protoInter.setPrototype(prototype);
        IlvApplication application = Composer.CONTEXT;
        IlvDocument buffer = application.getActiveDocument(true);
        IlvDocumentView v = application.getActiveView(true);
        IlvJDocumentManagerView view = null;
        if (v instanceof IlvJDocumentManagerView) {
            view = (IlvJDocumentManagerView) v;
        }
        // Only deal with Group buffers
        if (buffer != null && buffer instanceof GroupBuffer && view != null) {
            if (prototype != null) {
                IlvPrototype original = (((GroupBuffer) buffer)
                        .getOriginalPrototype());
                // The three-argument dependsOn with a null message checks silently, without an
                // error dialog.
                if (original != null && dependsOn(prototype, original, null)) {
                    if ((view.getInteractor() == protoInter)) {
                        view.getManagerView().popInteractor();
                    }
                } else if (view.getInteractor() != protoInter) {
                    // Deferred so that the view switch and the command run after the current event
                    // has finished.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            Composer.CONTEXT.setActiveView(v, true);
                            Composer.CONTEXT.sendActionEvent(MAKE_PROTO_INSTANCE_CMD);
                        }
                    });
                }
            } else if (view.getInteractor() == protoInter) {
                view.getManagerView().popInteractor();
            }
        }
        Composer.CONTEXT.updateAction(EDIT_PROTOTYPE_CMD);
        Composer.CONTEXT.updateAction(DELETE_PROTOTYPE_CMD);
    }

    /**
     * Opens a new document from the Grapher template and loads prototype into it for editing. The
     * old active view's top interactor is popped first. Once the new buffer is active, all its
     * interactors are removed, the Select command is sent, the property sheet target is cleared,
     * the sheet and inspector are shown if hidden, and the manager's selection event source is set
     * to null. The cast assumes the template creates a GroupBuffer.
     */
    private void newPrototypeBuffer(IlvPrototype prototype) {
        Composer.Application application = Composer.CONTEXT;
        IlvJDocumentManagerView view =
                (IlvJDocumentManagerView) application.getActiveView(true);
        if (view != null) {
            view.getManagerView().popInteractor();
        }
        IlvDocumentTemplate tpl = application.getDocumentTemplate("Grapher");
        GroupBuffer buffer =
                (GroupBuffer) application.newDocument(tpl, true, null);
        buffer.editPrototype(prototype);
        application.setActiveDocument(buffer, buffer.getView(0), true);
        view = (IlvJDocumentManagerView) application.getActiveView(true);
        view.getManagerView().removeAllInteractors();
        application.sendActionEvent("Select");
        getPropertySheet().setTarget(null);
        popupPrototypeInspector();
        buffer.getManager().setSelectionEventSource(null);
    }

    void showPrototypePalette() {
        palette.createFrame();
    }

    /**
     * Sends each show command only when its dockable is hidden, so a visible dockable is left as
     * it is.
     */
    void popupPrototypeInspector() {
        IlvDockingArea dockArea = Composer.CONTEXT.getDockingArea();
        if (!dockArea.isDockableVisible(PROPERTY_SHEET_VIEW_NAME)) {
            Composer.CONTEXT.sendActionEvent("PropertySheet");
        }
        if (!dockArea.isDockableVisible(PROTOTYPE_INSPECTOR_NAME)) {
            Composer.CONTEXT.sendActionEvent(PROTOTYPE_INSPECTOR_CMD);
        }
    }

    void showPrototypeTree() {
        GroupPropertySheet sheet = (GroupPropertySheet) getPropertySheet();
        // The cast assumes the sheet is a GroupPropertySheet, as the default createPropertySheet
        // returns.
        if (sheet != null)
            sheet.createTreeFrame();
    }

    /**
     * Creates and edits a new prototype. Called by action
     * NEW_PROTOTYPE_CMD registered with the composer.
     */
    public void newPrototype() {
        // A new prototype starts with one placeholder label at (50, 50), so it is not empty. It is
        // opened in a new buffer, and the wizard then runs in new-prototype mode on that buffer.
        IlvPrototype prototype = new IlvPrototype("unnamed");
        IlvLabel label = new IlvLabel(
                new IlvPoint(50, 50),
                I18N.Get("PrototypesExtension_567_<Empty_prototype>"));
        prototype.addElement(new IlvGraphicElement(label));
        newPrototypeBuffer(prototype);
        prototypeWizard(true, null, null);
    }

    /**
     * Edits the currently selected prototype in the palette. Called by the
     * action EDIT_PROTOTYPE_CMD registered with the composer.
     */
    void editPrototype() {
        IlvPrototype prototype = palette.getSelectedPrototype();
        if (prototype == null) {
            JOptionPane
                    .showMessageDialog(
                            (JFrame) Composer.CONTEXT.getMainWindow(),
                            I18N.Get("PrototypesExtension_568_No_prototype_selected!"),
                            I18N.Get("PrototypesExtension_569_Error"),
                            JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Reuses the buffer that is already editing this prototype, found by identity, rather than
        // opening a second one.
        IlvDocument buffer = getPrototypeBuffer(prototype);
        if (buffer != null)
            Composer.CONTEXT.setActiveDocument(buffer, buffer.getView(0), true);
        else
            newPrototypeBuffer(prototype);
    }

    /**
     * Deletes the currently selected prototype in the palette. Called by the
     * action DELETE_PROTOTYPE_CMD registered with the composer.
     */
    void deletePrototype() {
        IlvPrototype prototype = palette.getSelectedPrototype();
        if (prototype == null) {
            JOptionPane
                    .showMessageDialog(
                            (JFrame) Composer.CONTEXT.getMainWindow(),
                            I18N.Get("PrototypesExtension_570_No_prototype_selected!"),
                            I18N.Get("PrototypesExtension_571_Error"),
                            JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Deletion requires a selected prototype, no open buffer on it, and a yes in the
        // confirmation. The palette then removes it, and an I/O failure is reported to the status
        // bar and the log rather than in a dialog.
        if (getPrototypeBuffer(prototype) != null) {
            String[] message = {
                    I18N.Get("PrototypesExtension_572_This_prototype_is_currently_being_edited_"),
                    I18N.Get("PrototypesExtension_573_you_must_close_the_prototype_s_buffer_first_")
            };
            JOptionPane.showMessageDialog(
                    (JFrame) Composer.CONTEXT.getMainWindow(),
                    message,
                    I18N.Get("PrototypesExtension_574_Error"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        String[] confirmMessage =
                {
                        I18N.Get("PrototypesExtension_575_Do_you_really_want_to_remove_the_prototype___")
                                + prototype.getName()
                                + I18N.Get("PrototypesExtension_p_227___"),
                        I18N.Get("PrototypesExtension_577_from_the_library___")
                                + prototype.getLibrary().getName()
                                + I18N.Get("PrototypesExtension_578___and_save_the_library_file_?"),
                        I18N.Get("PrototypesExtension_579_(WARNING__THIS_CANNOT_BE_UNDONE!)")
                };
        if (JOptionPane.showConfirmDialog((JFrame) Composer.CONTEXT
                .getMainWindow(), confirmMessage,
                I18N.Get("PrototypesExtension_580_Delete_Prototype"),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        try {
            palette.deletePrototype(prototype);
        } catch (IOException e) {
            message(e.getMessage(), true);
        }
    }

    /**
     * Runs the prototype wizard. Called by the action PROTOTYPE_WIZARD_CMD
     * registered with the composer.
     *
     * @param newPrototype Indicates if the wizard is used to create a new
     *                     prototype.
     */
    public void prototypeWizard(boolean newPrototype,
                                Object target,
                                String firstPage) {
        // The active document is cast to GroupBuffer, and with no active document the wizard
        // receives a null group. firstPage carries the command name of the page to open, for
        // example ADD_REMOVE_PROPERTIES_CMD, and is null for the plain wizard command.
        GroupBuffer buffer =
                (GroupBuffer) Composer.CONTEXT.getActiveDocument(true);
        IlvGroup group = null;
        if (buffer != null) {
            group = buffer.getEditedPrototype();
        }
        prototypeWizard.edit(group, newPrototype, target, firstPage);
    }

    void deleteBehavior() {
        GroupPropertySheet sheet =
                (GroupPropertySheet) getPropertySheet();
        if (sheet != null)
            sheet.deleteBehavior();
    }

    void reorderBehaviors() {
        GroupPropertySheet sheet =
                (GroupPropertySheet) getPropertySheet();
        if (sheet != null)
            sheet.reorderBehaviors();
    }

    void closeLibrary() {
        // Closing does nothing without a current library, and it is refused when any prototype of
        // that library has an open buffer.
        IlvPrototypeLibrary lib = palette.getCurrentLibrary();
        if (lib == null)
            return;
        Enumeration<IlvPrototype> protos = lib.getPrototypes();
        while (protos.hasMoreElements()) {
            IlvPrototype prototype = protos.nextElement();
            if (getPrototypeBuffer(prototype) != null) {
                String[] message = {
                        I18N.Get("PrototypesExtension_584_One_of_the_prototypes_of_this_library"),
                        I18N
                                .Get("PrototypesExtension_585_is_currently_being_edited_"),
                        I18N
                                .Get("PrototypesExtension_586_you_must_close_the_prototype_s_buffer_first_")};
                JOptionPane.showMessageDialog((JFrame) Composer.CONTEXT
                        .getMainWindow(), message, I18N
                        .Get("PrototypesExtension_587_Error"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // remove library reference from resource file
        IlvSettingsQuery query = new IlvSettingsQuery();
        query.selectChildren(PrototypesExtension.PROTOTYPES_EXTENSION_SETTINGS);

        IlvSettingsElement mainElement =
                Composer.CONTEXT.selectElement(query);

        // The library's settings entry is found by its exact URL text and removed before the
        // palette closes the library.
        if (mainElement != null) {
            IlvSettingsElement element =
                    mainElement.getChild(PrototypesExtension.DEFAULT_LIBRARY_PROPERTY,
                            null, null);
            if (element != null && lib.getURL() != null) {
                IlvSettingsElement libElt =
                        element.getChild(PrototypesExtension.LIBRARY_PROPERTY, PrototypesExtension.LIBRARY_URL_ATTR, lib
                                .getURL()
                                .toString());
                if (libElt != null) {
                    element.remove(libElt);
                }
            }
        }
        palette.closeLibrary(lib);
    }

    /**
     * Adds a new value source to the prototype edited in the active document.
     */
    void addValueSource() {
        // Does nothing unless the active document is a GroupBuffer; the buffer does the actual
        // work. deleteValueSource below follows the same rule.
        IlvDocument buffer = Composer.CONTEXT.getActiveDocument(true);
        if (buffer != null && buffer instanceof GroupBuffer) {
            ((GroupBuffer) buffer).addValueSource();
        }
    }

    /**
     * Deletes an existing value source in the prototype edited in the active
     * document.
     */
    void deleteValueSource() {
        IlvDocument buffer = Composer.CONTEXT.getActiveDocument(true);
        if (buffer != null && buffer instanceof GroupBuffer) {
            ((GroupBuffer) buffer).deleteValueSource();
        }
    }

    /**
     * Called when a prototype is selected or deselected within Composer. Used
     * to activate the Inspector.
     */
    void prototypeSelected(boolean selected) {
        // The inspector action follows the selection state. If the application has no such action,
        // nothing happens.
        Action action = Composer.CONTEXT.getAction(PROTOTYPE_INSPECTOR_CMD);
        if (action != null) {
            action.setEnabled(selected);
        }
    }

    /**
     * Called when a behavior or multiple prototypes are selected. Does
     * nothing.
     */
    void prototypeBehaviorSelected(boolean selected, boolean multiple) {
    }

    /**
     * Creates an object by class name.
     */
    public Object createObject(String classname, String name) {
        // Instantiates classname through reflection. A name without a dot is taken from the
        // ilog.views.prototypes package, so Foo becomes ilog.views.prototypes.Foo. Each failure
        // path shows an error dialog and returns null, so callers must handle null.
        if (classname.indexOf('.') == -1) {
            classname = "ilog.views.prototypes." + classname;
        }
        try {
            Class<?> clss = Class.forName(classname);
            try {
                Constructor<?>[] constructors = clss.getConstructors();
                Constructor<?> constructor = null;
                // Picks the public constructor whose first parameter is String and that has the
                // most parameters; on a tie the first one found stays. Given (String) and (String,
                // int, boolean), the second wins. With no such constructor, an error is shown and
                // null is returned.
                for (int i = 0; i < constructors.length; i++) {
                    Class[] paramTypes =
                            constructors[i].getParameterTypes();
                    if (paramTypes.length >= 1
                            && paramTypes[0] == String.class) {
                        if (constructor == null
                                || paramTypes.length > constructor
                                .getParameterTypes().length) {
                            constructor = constructors[i];
                        }
                    }
                }
                if (constructor == null) {
                    error(I18N.Get("PrototypesExtension_591_Could_not_find_a_suitable_constructor_for_class_")
                            + classname);
                    return null;
                }
                Class<?>[] paramTypes = constructor.getParameterTypes();
                Object[] args = new Object[paramTypes.length];
                // Fills the arguments with neutral values: name for the first String when given,
                // the text uninitialized for any other String, false or zero for primitives, an
                // empty array for String[], and null for anything else. For (String, int, boolean)
                // with name v1 this gives [v1, 0, false].
                for (int j = 0; j < paramTypes.length; j++) {
                    Class<?> type = paramTypes[j];
                    if (type == String.class) {
                        if (j == 0 && name != null) {
                            args[j] = name;
                        } else {
                            args[j] = "uninitialized";
                        }
                    } else if (type == boolean.class) {
                        args[j] = Boolean.FALSE;
                    } else if (type == int.class) {
                        args[j] = new Integer(0);
                    } else if (type == long.class) {
                        args[j] = new Long(0);
                    } else if (type == short.class) {
                        args[j] = new Short((short) 0);
                    } else if (type == float.class) {
                        args[j] = new Float(0);
                    } else if (type == double.class) {
                        args[j] = new Double(0);
                    } else if (type == byte.class) {
                        args[j] = new Byte((byte) 0);
                    } else if (type == char.class) {
                        args[j] = new Character((char) 0);
                    } else if (type == String[].class) {
                        args[j] = new String[0];
                    } else {
                        args[j] = null;
                    }
                }
                // An exception thrown by the constructor is shown in an error dialog together with
                // its message, and the method returns null.
                try {
                    return constructor.newInstance(args);
                } catch (Exception e) {
                    Object[] msg =
                            new Object[]{
                                    I18N.Get("PrototypesExtension_590_Exception_in_constructor_of_")
                                            + classname, e};
                    error(msg);
                    return null;
                }
            } catch (SecurityException e) {
                error(I18N.Get("PrototypesExtension_592_Class_")
                        + classname
                        + I18N
                        .Get("PrototypesExtension_593__does_not_have_a_String_constructor_"));
                return null;
            }
        } catch (ClassNotFoundException e) {
            error(I18N.Get("PrototypesExtension_594_Class_") + classname
                    + I18N.Get("PrototypesExtension_595__not_found_"));
            return null;
        }
    }

    /**
     * Scans the open documents for a GroupBuffer whose original prototype is this exact object.
     * The loop runs up to the opened-document count rather than the array length. Returns null
     * when no buffer edits it.
     */
    private IlvDocument getPrototypeBuffer(IlvPrototype prototype) {
        IlvDocument[] buffers = Composer.CONTEXT.getOpenDocuments();
        for (int i = 0; i < Composer.CONTEXT.getOpenedDocumentCount(); i++) {
            if (buffers[i] instanceof GroupBuffer) {
                GroupBuffer buffer = (GroupBuffer) buffers[i];
                if (buffer.getOriginalPrototype() == prototype) {
                    return buffer;
                }
            }
        }
        return null;
    }

    /**
     * Walks the group, asking preOrder about each element. A prototype, or the prototype of an
     * instance, that dependsOn proto gets false; every other element gets true. The two-argument
     * dependsOn shows an error dialog for each dependency it finds. The method returns exactly the
     * boolean the traversal yields.
     */
    boolean dependsOnProto(IlvGroup group, final IlvPrototype proto) {
        if (!group.traverse(new IlvGroupTraverser() {
            public boolean preOrder(IlvGroupElement element) {
                if (element instanceof IlvPrototype) {
                    if (dependsOn((IlvPrototype) element, proto))
                        return false;
                } else if (element instanceof IlvPrototypeInstance) {
                    IlvPrototype instanceProto =
                            ((IlvPrototypeInstance) element)
                                    .getPrototype();
                    if (dependsOn(instanceProto, proto)) {
                        return false;
                    }
                }
                return true;
            }

            public boolean postOrder(IlvGroupElement element) {
                return true;
            }

        })) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks with the standard explanation attached, so a positive answer also shows that message
     * in an error dialog.
     */
    boolean dependsOn(IlvPrototype instanceProto, IlvPrototype proto) {
        Object[] msg = new Object[]{
                I18N.Get("PrototypesExtension_596_A_prototype_cannot_contain_an_instance_of_itself"),
                I18N
                        .Get("PrototypesExtension_597_or_contain_an_instance_of_another_prototype"),
                I18N
                        .Get("PrototypesExtension_598_that_is_saved_in_the_same_library_and_stored_after")
        };
        return dependsOn(instanceProto, proto, msg);
    }

    /**
     * True when instanceProto is proto itself, or when both share a library and proto comes before
     * instanceProto in that library's enumeration. With library order [A, B], dependsOn(B, A)
     * meets A first and returns true, while dependsOn(A, B) meets A first and returns false.
     * Prototypes from different libraries, or absent from the enumeration, give false. A non-null
     * msg is shown as an error whenever true is returned.
     */
    private boolean dependsOn(IlvPrototype instanceProto,
                              IlvPrototype proto,
                              Object[] msg) {
        if (instanceProto == proto) {
            if (msg != null) {
                error(msg);
            }
            return true;
        }
        if (instanceProto.getLibrary() == proto.getLibrary()) {
            Enumeration<IlvPrototype> protos = proto.getLibrary().getPrototypes();
            while (protos.hasMoreElements()) {
                IlvPrototype libproto = protos.nextElement();
                if (libproto == proto) {
                    if (msg != null) {
                        error(msg);
                    }
                    return true;
                } else if (libproto == instanceProto) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Sends a message to write in the message field of a status bar.
     */
    public void message(String s, boolean inConsole) {
        // Every message goes to the status bar. With inConsole set it is also logged at INFO level
        // under this package's logger name.
        Composer.CONTEXT.sendMessage("MainStatusMessage", new MessageEvent(this, s, null));
        if (inConsole)
            Logger.getLogger("ilog.views.composer.prototypes").info(s);
    }

    /**
     * Displays an error.
     */
    public void error(Object s) {
        // s may be a string or an array; the option pane shows an array as several lines, as the
        // constructor-failure path in createObject does.
        JOptionPane.showMessageDialog((JFrame) Composer.CONTEXT
                .getMainWindow(), s, I18N
                .Get("PrototypesExtension_599_Error"),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Displays a warning.
     */
    public void warning(Object s) {
        // Same as error, but titled and iconed as a warning; the convert and revert commands use
        // it when nothing was selected.
        JOptionPane.showMessageDialog((JFrame) Composer.CONTEXT
                .getMainWindow(), s, I18N
                .Get("PrototypesExtension_600_Warning"),
                JOptionPane.WARNING_MESSAGE);
    }

}
