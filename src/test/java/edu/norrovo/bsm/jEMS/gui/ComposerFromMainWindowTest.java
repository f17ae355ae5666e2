package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.components;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvManagerView;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.composer.Composer;
import ilog.views.composer.docview.IlvJDocumentManagerView;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.graphic.IlvRectangle;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeInstance;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * The Composer as an administrator opens it from the main window's Forms menu (behind its splash
 * screen while it loads), and symbols bound
 * to points through their right-click menu.
 */
class ComposerFromMainWindowTest {

    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/JemsMDI");

    /** Chooses Forms > Graphics Composer and waits for the Composer window. */
    private static Composer openFromMenu(List<Window> before) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = JemsMDI.instance().getJMenuBar();
            for (int m = 0; m < bar.getMenuCount(); m++) {
                for (Component c : bar.getMenu(m).getMenuComponents()) {
                    if (c instanceof JMenuItem && language.getString("Graphics_Composer").equals(((JMenuItem) c).getText())) {
                        Action forms = ((JMenuItem) c).getAction();
                        forms.actionPerformed(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, (String) forms.getValue(Action.NAME)));
                    }
                }
            }
        });
        return (Composer) GuiTestSupport.showingWindow(w -> w instanceof Composer && !before.contains(w));
    }

    /** A symbol of a point of the type, placed in the manager, not bound yet. */
    private static IlvPrototypeInstance symbol(IlvManager manager, String typeCode, String acronym, float x) throws Exception {
        IlvPrototype prototype = new IlvPrototype(typeCode);
        prototype.addElement(new IlvGraphicElement(new IlvRectangle(new IlvRect(x, 10, 40, 20)), "shape"));
        prototype.addInitialValue("typeCode", typeCode);
        prototype.addInitialValue("acronym", acronym);
        prototype.addInitialValue("objectID", "");
        IlvPrototypeInstance instance = new IlvPrototypeInstance(prototype, typeCode + x);
        (IlvGroupBag.getGroupBag(manager) != null ? IlvGroupBag.getGroupBag(manager) : new IlvGroupBag(manager)).addGroup(instance);
        return instance;
    }

    /** Right-clicks the symbol's graphic in the view, then confirms the object the selector dialog shows. */
    private static void bind(IlvManagerView view, float x) throws Exception {
        IlvPoint at = new IlvPoint(x, 20);
        view.getTransformer().apply(at);
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), MouseEvent.META_DOWN_MASK, (int) at.x, (int) at.y, 1, true, MouseEvent.BUTTON3)));
        Window selector = GuiTestSupport.showingWindow(w -> w instanceof ObjectSelectorDialog);
        SwingUtilities.invokeAndWait(() -> button(((ObjectSelectorDialog) selector).getContentPane(),
                ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/ObjectSelectorDialog").getString("OK")).doClick());
    }

    @Test
    void opensOnceAgainAfterClosingAndBoundSymbolsKeepTheirPoints() throws Exception {
        GuiTestSupport.reloadUserSettings(true);
        TestSite.start();
        LoginFrameLogIn.logIn();
        List<Window> before = new ArrayList<>(List.of(Window.getWindows()));
        Composer composer = openFromMenu(before);
        assertTrue(List.of(Window.getWindows()).stream().anyMatch(w -> w instanceof ComposerSplashScreen && !w.isShowing()));
        assertSame(composer, openFromMenu(before));
        SwingUtilities.invokeAndWait(() -> composer.dispatchEvent(new WindowEvent(composer, WindowEvent.WINDOW_CLOSING)));
        assertSame(composer, openFromMenu(before));

        IlvManagerView[] view = new IlvManagerView[1];
        SwingUtilities.invokeAndWait(() -> {
            Composer.CONTEXT.sendActionEvent("NewDocument");
            IlvManager manager = ((IlvManagerDocument) Composer.CONTEXT.getActiveDocument(true)).getManager();
            for (Component c : components(composer.getContentPane())) {
                if (c instanceof IlvJDocumentManagerView && ((IlvJDocumentManagerView) c).getManagerView().getManager() == manager) {
                    view[0] = ((IlvJDocumentManagerView) c).getManagerView();
                }
            }
        });
        IlvPrototypeInstance valve = symbol(view[0].getManager(), "AO", "LIBRARY.HVAC.AHU1.VLV", 10);
        IlvPrototypeInstance fan = symbol(view[0].getManager(), "DO", "LIBRARY.HVAC.AHU1.FANCMD", 100);
        bind(view[0], 20);
        bind(view[0], 110);
        assertEquals("LIBRARY.HVAC.AHU1.VLV", valve.get("acronym"));
        assertEquals("1.100.2", valve.get("objectID"));
        assertEquals("LIBRARY.HVAC.AHU1.FANCMD", fan.get("acronym"));
        assertEquals("1.100.4", fan.get("objectID"));
    }
}
