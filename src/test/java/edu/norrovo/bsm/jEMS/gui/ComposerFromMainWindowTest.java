/*
 * Opens the Graphics Composer from the main window's menu as a logged-in user and checks that it
 * opens once and is reused after closing. It then draws a rectangle, places two point symbols and
 * binds them through the object selector, saves the drawing and opens it again. Mouse input is
 * sent as events to the component under a manager point, so clicks take the same path a user's
 * would. Composer.CONTEXT carries the document commands. A command that opens a file chooser is
 * posted with invokeLater, and GuiTestSupport.chooseFile answers the chooser.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.components;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.composer.Composer;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.graphic.IlvRectangle;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * The Composer as an administrator opens it from the main window's Forms menu (behind its splash
 * screen while it loads): a rectangle drawn with the Draw tool and symbols bound to points
 * through their right-click menu are saved, and come back when the drawing is opened again.
 */
class ComposerFromMainWindowTest {

    /**
     * The menu text comes from the main window's own bundle, so the item is found in whatever
     * language it is shown in.
     */
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/JemsMDI");

    /** Chooses Forms > Graphics Composer and waits for the Composer window. */
    private static Composer openFromMenu(List<Window> before) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = JemsMDI.instance().getJMenuBar();
            for (int m = 0; m < bar.getMenuCount(); m++) {
                for (Component c : bar.getMenu(m).getMenuComponents()) {
                    if (c instanceof JMenuItem && language.getString("Graphics_Composer").equals(((JMenuItem) c).getText())) {
                        Action forms = ((JMenuItem) c).getAction();
                        // The item's action is called directly with its NAME as the command, and
                        // every matching item in every menu is fired.
                        forms.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, (String) forms.getValue(Action.NAME)));
                    }
                }
            }
        });
        // Windows open before the first call are ruled out, so the splash screen and earlier
        // windows are not taken for the Composer.
        return (Composer) GuiTestSupport.showingWindow(w -> w instanceof Composer && !before.contains(w));
    }

    /** A symbol of a point of the type, placed in the manager, not bound yet. */
    private static IlvPrototypeInstance symbol(IlvManager manager, String typeCode, String acronym, float x) throws Exception {
        // The prototype holds one 40 by 20 rectangle at (x, 10), which the right click in bind
        // must hit.
        IlvPrototype prototype = new IlvPrototype(typeCode);
        prototype.addElement(new IlvGraphicElement(new IlvRectangle(new IlvRect(x, 10, 40, 20)), "shape"));
        prototype.addInitialValue("typeCode", typeCode);
        prototype.addInitialValue("acronym", acronym);
        prototype.addInitialValue("objectID", "");
        // The instance name is the type code followed by x, so with x of 10 the valve is named
        // AO10.0. The manager's group bag is reused if it has one, and made for the first symbol
        // otherwise.
        IlvPrototypeInstance instance = new IlvPrototypeInstance(prototype, typeCode + x);
        (IlvGroupBag.getGroupBag(manager) != null ? IlvGroupBag.getGroupBag(manager) : new IlvGroupBag(manager)).addGroup(instance);
        return instance;
    }

    /** The view of the manager's document in the Composer window. */
    private static IlvManagerView managerView(Composer composer, IlvManager manager) {
        for (Component c : components(composer.getContentPane())) {
            if (c instanceof IlvJDocumentManagerView && ((IlvJDocumentManagerView) c).getManagerView().getManager() == manager) {
                return ((IlvJDocumentManagerView) c).getManagerView();
            }
        }
        throw new AssertionError("no view of the document");
    }

    /**
     * A mouse event at the point (x, y) of the view's manager, given to the component the window
     * shows there, as a click of the user's would be.
     */
    private static void mouse(IlvManagerView view, int id, float x, float y, int modifiers, int button) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            IlvPoint at = new IlvPoint(x, y);
            // The transformer maps the manager point to view pixels; the point is then carried
            // into the window and then into the deepest component there.
            view.getTransformer().apply(at);
            Window window = SwingUtilities.getWindowAncestor(view);
            Point p = SwingUtilities.convertPoint(view, (int) at.x, (int) at.y, window);
            Component target = SwingUtilities.getDeepestComponentAt(window, p.x, p.y);
            Point q = SwingUtilities.convertPoint(window, p, target);
            // The popup-trigger flag is set only for the right button.
            target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, q.x, q.y, 1,
                    button == MouseEvent.BUTTON3, button));
        });
    }

    /** Right-clicks the symbol's graphic in the view, then confirms the object the selector dialog shows. */
    private static void bind(IlvManagerView view, float x) throws Exception {
        // Pressing at (x, 20) lands inside the symbol placed at x minus 10. x of 20 hits the
        // valve's box from 10 to 50, and 110 hits the fan's box from 100 to 140, both spanning 10
        // to 30 high.
        mouse(view, MouseEvent.MOUSE_PRESSED, x, 20, MouseEvent.META_DOWN_MASK, MouseEvent.BUTTON3);
        Window selector = GuiTestSupport.showingWindow(w -> w instanceof ObjectSelectorDialog);
        SwingUtilities.invokeAndWait(() -> button(((ObjectSelectorDialog) selector).getContentPane(),
                ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/ObjectSelectorDialog").getString("OK")).doClick());
    }

    /** Gives the command (Save As, Open), then picks the file in the file chooser it shows. */
    private static void chooseFile(String command, File file) throws Exception {
        // Posted with invokeLater so the test thread is free to find and answer the file chooser
        // the command opens.
        SwingUtilities.invokeLater(() -> Composer.CONTEXT.sendActionEvent(command));
        GuiTestSupport.chooseFile(file);
    }

    /** The values acronym and objectID of the prototype instances of the manager, by instance name. */
    private static Map<String, String> bindings(IlvManager manager) throws Exception {
        Map<String, String> bindings = new HashMap<>();
        for (IlvGroup g : Collections.list(IlvGroupBag.getGroupBag(manager).getGroups())) {
            // Each value is the acronym and the object ID joined by a space, so a lost binding
            // shows up as a changed entry.
            bindings.put(g.getName(), g.get("acronym") + " " + g.get("objectID"));
        }
        return bindings;
    }

    @Test
    void opensOnceAgainAfterClosingAndKeepsADrawingWithBoundSymbolsThroughSaveAndOpen() throws Exception {
        GuiTestSupport.reloadUserSettings(true);
        TestSite.start();
        LoginFrameLogIn.logIn();
        // A copy of the windows open before the Composer, so openFromMenu can tell the new window
        // apart.
        List<Window> before = new ArrayList<>(List.of(Window.getWindows()));
        Composer composer = openFromMenu(before);
        // The splash screen exists but is no longer showing once the Composer is up.
        assertTrue(List.of(Window.getWindows()).stream().anyMatch(w -> w instanceof ComposerSplashScreen && !w.isShowing()));
        assertSame(composer, openFromMenu(before));
        // After closing by WINDOW_CLOSING, the same Composer must be the one the next open brings
        // back.
        SwingUtilities.invokeAndWait(() -> composer.dispatchEvent(new WindowEvent(composer, WindowEvent.WINDOW_CLOSING)));
        assertSame(composer, openFromMenu(before));

        IlvManagerView[] view = new IlvManagerView[1];
        SwingUtilities.invokeAndWait(() -> {
            Composer.CONTEXT.sendActionEvent("NewDocument");
            // The new document's view is found through its manager, so the mouse events go to this
            // drawing.
            view[0] = managerView(composer, ((IlvManagerDocument) Composer.CONTEXT.getActiveDocument(true)).getManager());
            Composer.CONTEXT.sendActionEvent("MakeRectangle");
        });
        mouse(view[0], MouseEvent.MOUSE_PRESSED, 10, 60, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        mouse(view[0], MouseEvent.MOUSE_DRAGGED, 50, 80, MouseEvent.BUTTON1_DOWN_MASK, MouseEvent.BUTTON1);
        // A press at (10, 60) and a release at (90, 100) span a box at 10, 60 that is 80 wide and
        // 40 high.
        mouse(view[0], MouseEvent.MOUSE_RELEASED, 90, 100, 0, MouseEvent.BUTTON1);
        // The rectangle is the only object until the symbols are added, so it is the first one
        // enumerated.
        assertEquals(new IlvRect(10, 60, 80, 40), view[0].getManager().getObjects().nextElement().boundingBox());
        IlvPrototypeInstance valve = symbol(view[0].getManager(), "AO", "LIBRARY.HVAC.AHU1.VLV", 10);
        IlvPrototypeInstance fan = symbol(view[0].getManager(), "DO", "LIBRARY.HVAC.AHU1.FANCMD", 100);
        bind(view[0], 20);
        bind(view[0], 110);
        assertEquals("LIBRARY.HVAC.AHU1.VLV", valve.get("acronym"));
        assertEquals("1.100.2", valve.get("objectID"));
        assertEquals("LIBRARY.HVAC.AHU1.FANCMD", fan.get("acronym"));
        assertEquals("1.100.4", fan.get("objectID"));

        File file = new File(Files.createTempDirectory("drawings").toFile(), "ahu1.ivl");
        Map<String, String> saved = bindings(view[0].getManager());
        chooseFile("SaveAsDocument", file);
        SwingUtilities.invokeAndWait(() -> Composer.CONTEXT.sendActionEvent("CloseDocument"));
        chooseFile("OpenDocument", file);
        IlvManager reopened = ((IlvManagerDocument) Composer.CONTEXT.getActiveDocument(true)).getManager();
        // A new manager shows the drawing was read from the file and not kept in memory.
        assertNotSame(view[0].getManager(), reopened);
        // Called only for its check: it throws if no view in the window shows the reopened
        // document.
        managerView(composer, reopened);
        assertEquals(saved, bindings(reopened));
        List<IlvRect> boxes = new ArrayList<>();
        for (IlvGraphicEnumeration e = reopened.getObjects(); e.hasMoreElements();) {
            boxes.add(e.nextElement().boundingBox());
        }
        assertTrue(boxes.contains(new IlvRect(10, 60, 80, 40)));
        // The count of three covers the drawn rectangle, whose box is checked above, together with
        // the two symbols.
        assertEquals(3, boxes.size());
    }
}
