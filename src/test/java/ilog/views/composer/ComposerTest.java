/*
 * Runs the Graphics Composer the way the main window opens it, then drives it through the shared
 * Composer.CONTEXT with action commands. The tests cover documents, undo, prototype libraries, the
 * Bean Wizard, layers, XML export and the condition chooser. One Composer is built for the whole
 * class, with user.home moved to a new temporary directory, and all tests share its documents and
 * libraries. Commands that open a modal dialog are sent with invokeLater; the test then finds the
 * showing dialog through GuiTestSupport and answers it on the event thread. Other commands run
 * inside invokeAndWait.
 */
package ilog.views.composer;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.components;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.composer.docview.IlvManagerLayerView;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.prototypes.GroupBuffer;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypePalette;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.composer.prototypes.WizardPanel;
import ilog.views.composer.prototypes.choosers.ChooserContext;
import ilog.views.composer.prototypes.choosers.ConditionChooser;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.composer.undo.UndoableMakeEdit;
import ilog.views.composer.util.IlvXMLCSSWriter;
import ilog.views.graphic.IlvRectangle;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvValueBehavior;
import ilog.views.prototypes.beans.IlvPrototypeBeanGenerator;

import edu.norrovo.bsm.jEMS.gui.GuiTestSupport;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Composer as the main window opens it (Forms > Graphics Composer), and its undo of the
 * active document.
 */
class ComposerTest {

	/**
	 * Set once by the thread in openComposer; all tests use this one window.
	 */
	private static Composer composer;

	@BeforeAll
	static void openComposer() throws Exception {
		// Anything the Composer keeps under the home directory goes to an empty temporary
		// directory.
		System.setProperty("user.home", Files.createTempDirectory("composer").toString());
		// As JemsMDI does: the option comes from its bundle, and the window is built off the
		// event thread, then shown.
		String[] args = {ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/JemsMDI").getString("-p")};
		Thread runner = new Thread(() -> {
			composer = new Composer("JEMS", args);
			composer.setVisible(true);
			composer.requestFocus();
		});
		runner.start();
		// join makes the tests start only after the window has been built, shown and asked for
		// focus.
		runner.join();
	}

	@Test
	void opensWithBothExtensions() throws Exception {
		SwingUtilities.invokeAndWait(() -> assertTrue(composer.isShowing()));
		// The instance's context and the static CONTEXT must be the same object, and it must name
		// this window as its main window.
		assertSame(composer.getContext(), Composer.CONTEXT);
		assertSame(composer, Composer.CONTEXT.getMainWindow());
		List<Class<?>> installed = new ArrayList<>();
		for (ComposerExtension e : composer.getExtensions())
			installed.add(e.getClass());
		assertTrue(installed.contains(PrototypesExtension.class));
		assertTrue(installed.contains(GraphLayoutExtension.class));
	}

	@Test
	void undoAndRedoGoToTheActiveDocument() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Composer.CONTEXT.sendActionEvent("NewDocument");
			IlvManager manager = ((IlvManagerDocument) Composer.CONTEXT.getActiveDocument(true)).getManager();
			IlvRectangle rectangle = new IlvRectangle(new IlvRect(10, 10, 40, 20));
			// The rectangle is added directly, so the make edit is registered by hand to give Undo
			// and Redo something to act on.
			manager.addObject(rectangle, true);
			Composer.CONTEXT.getActiveUndoManager().addEdit(new UndoableMakeEdit(rectangle));

			// Undo must take the rectangle out of the manager, and Redo must put it back.
			Composer.CONTEXT.sendActionEvent("Undo");
			assertFalse(manager.isManaged(rectangle));
			Composer.CONTEXT.sendActionEvent("Redo");
			assertTrue(manager.isManaged(rectangle));
		});
	}

	/** The showing dialog that holds a component of the type. */
	private static JDialog dialogWith(Class<?> type) throws Exception {
		// Matches the first showing JDialog that has a component of the type anywhere among its
		// nested components.
		return (JDialog) GuiTestSupport.showingWindow(w -> w instanceof JDialog
				&& components(((JDialog) w).getContentPane()).stream().anyMatch(type::isInstance));
	}

	/** Gives the wizard command, checks the Bean Wizard shows its first page, then cancels it. */
	private static IlvPrototypeBeanGenerator openBeanWizard() throws Exception {
		// invokeLater, because the wizard dialog is modal and would hold the event-thread call
		// until it closes.
		SwingUtilities.invokeLater(() -> Composer.CONTEXT.sendActionEvent(PrototypesExtension.PROTOTYPE_BEAN_WIZARD_CMD));
		JDialog wizard = dialogWith(WizardPanel.class);
		SwingUtilities.invokeAndWait(() -> {
			// The first page is a nested class, so it is matched by name and must be showing.
			assertTrue(components(wizard.getContentPane()).stream().anyMatch(c -> c.isShowing()
					&& c.getClass().getName().equals("ilog.views.composer.prototypes.BeanWizard$FirstPage")));
			// A WINDOW_CLOSING event closes the wizard the way its title-bar button would.
			wizard.dispatchEvent(new WindowEvent(wizard, WindowEvent.WINDOW_CLOSING));
		});
		// The generator is returned after the cancel so that callers can check the settings it
		// derived.
		return PrototypesExtension.Get().getBeanGenerator();
	}

	/**
	 * Makes a prototype (New Prototype, its wizard closed) and saves it by Save As: its name, with
	 * libraries open the new library entry, then the library file.
	 */
	private static void newPrototypeSavedIn(String name, File library, boolean librariesOpen) throws Exception {
		SwingUtilities.invokeLater(() -> Composer.CONTEXT.sendActionEvent(PrototypesExtension.NEW_PROTOTYPE_CMD));
		JDialog wizard = dialogWith(WizardPanel.class);
		// The new prototype's wizard is closed at once, leaving an unsaved prototype document.
		SwingUtilities.invokeAndWait(() -> wizard.dispatchEvent(new WindowEvent(wizard, WindowEvent.WINDOW_CLOSING)));
		SwingUtilities.invokeLater(() -> Composer.CONTEXT.sendActionEvent("SaveAsDocument"));
		// Save As first asks for the name in a dialog with a text field; OK is found by the look
		// and feel's own text.
		JDialog ask = dialogWith(JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) components(ask.getContentPane()).stream().filter(c -> c instanceof JTextField).findFirst().get()).setText(name);
			button(ask.getContentPane(), UIManager.getString("OptionPane.okButtonText")).doClick();
		});
		// With libraries open, a list dialog asks where to save. Its last entry, the new library,
		// is selected and the first option is clicked.
		if (librariesOpen) {
			JDialog choose = dialogWith(JList.class);
			SwingUtilities.invokeAndWait(() -> {
				for (Component c : components(choose.getContentPane())) {
					if (c instanceof JList)
						((JList<?>) c).setSelectedIndex(((JList<?>) c).getModel().getSize() - 1);
					if (c instanceof JOptionPane)
						button((JOptionPane) c, (String) ((JOptionPane) c).getOptions()[0]).doClick();
				}
			});
		}
		// The library file is then given in the file chooser.
		GuiTestSupport.chooseFile(library);
	}

	@Test
	void closingTheLibraryChoiceWithItsWindowButtonCancelsTheSave() throws Exception {
		PrototypePalette palette = PrototypesExtension.Get().getPrototypePalette();
		// When no library is open yet, no choice dialog appears, and the helper is told which case
		// applies.
		newPrototypeSavedIn("Fan", new File(Files.createTempDirectory("libraries").toFile(), "fans.ivl"),
				palette.getLibraries().length > 0);
		// Fan's library stays open, so saving Damper below must show the library choice.
		SwingUtilities.invokeAndWait(() -> Composer.CONTEXT.sendActionEvent("CloseDocument"));
		SwingUtilities.invokeLater(() -> Composer.CONTEXT.sendActionEvent(PrototypesExtension.NEW_PROTOTYPE_CMD));
		JDialog wizard = dialogWith(WizardPanel.class);
		SwingUtilities.invokeAndWait(() -> wizard.dispatchEvent(new WindowEvent(wizard, WindowEvent.WINDOW_CLOSING)));
		SwingUtilities.invokeLater(() -> Composer.CONTEXT.sendActionEvent("SaveAsDocument"));
		JDialog ask = dialogWith(JTextField.class);
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) components(ask.getContentPane()).stream().filter(c -> c instanceof JTextField).findFirst().get()).setText("Damper");
			button(ask.getContentPane(), UIManager.getString("OptionPane.okButtonText")).doClick();
		});
		JDialog choose = dialogWith(JList.class);
		// The choice is closed with the window button instead of an option.
		SwingUtilities.invokeAndWait(() -> choose.dispatchEvent(new WindowEvent(choose, WindowEvent.WINDOW_CLOSING)));
		SwingUtilities.invokeAndWait(() -> {
			// A null path name shows the document was not saved.
			assertNull(((GroupBuffer) Composer.CONTEXT.getActiveDocument(true)).getPathName());
			Composer.CONTEXT.sendActionEvent("CloseDocument");
			// Closes every open library so that later tests start with none.
			while (palette.getLibraries().length > 0)
				Composer.CONTEXT.sendActionEvent(PrototypesExtension.CLOSE_PROTOTYPE_LIBRARY_CMD);
		});
	}

	@Test
	void closingAWizardWithItsWindowButtonGivesEnterBackToTheApplication() throws Exception {
		openBeanWizard();
		// Passes only if, after the wizard closes, the installed focus manager is not a nested
		// class of WizardPanel.
		SwingUtilities.invokeAndWait(() -> assertFalse(KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.getClass().getName().startsWith(WizardPanel.class.getName() + "$")));
	}

	@Test
	void xmlExportWritesATagWithAnUmlautAsUtf8() throws Exception {
		IlvManager manager = new IlvManager();
		manager.addObject(new IlvRectangle(new IlvRect(10, 10, 40, 20)), false);
		IlvXMLCSSWriter writer = new IlvXMLCSSWriter();
		// The tag has a non-ASCII letter, and the output decoded as UTF-8 must contain it
		// unchanged.
		writer.setHTag("Höhe");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.writeXML(manager, out);
		assertTrue(new String(out.toByteArray(), StandardCharsets.UTF_8).contains("<property name=\"Höhe\">"));
	}

	@Test
	void beanWizardOpensWithoutPrototypesAndLibrariesCloseToTheLast() throws Exception {
		SwingUtilities.invokeAndWait(() -> Composer.CONTEXT.sendActionEvent("NewDocument"));
		// The wizard must open even before any prototype exists.
		openBeanWizard();

		File dir = Files.createTempDirectory("libraries").toFile();
		newPrototypeSavedIn("Valve", new File(dir, "valves.ivl"), false);
		IlvPrototypeBeanGenerator generator = openBeanWizard();
		// The directory is "valves" plus the bundle's suffix, resolved against the working
		// directory, and the package is the library file's name without ".ivl".
		assertEquals(new File("valves" + I18N.Get("BeanWizard_119_Beans")).getAbsolutePath(), generator.getDirectory());
		assertEquals("valves", generator.getPackageName());
		SwingUtilities.invokeAndWait(() -> Composer.CONTEXT.sendActionEvent("CloseDocument"));
		// Valves is now open, so saving Pump goes through the library choice and adds a second
		// library.
		newPrototypeSavedIn("Pump", new File(dir, "pumps.ivl"), true);
		SwingUtilities.invokeAndWait(() -> Composer.CONTEXT.sendActionEvent("CloseDocument"));

		PrototypePalette palette = PrototypesExtension.Get().getPrototypePalette();
		// The palette's tabbed pane is found inside its docked component.
		JTabbedPane tabs = (JTabbedPane) components((Container) Composer.CONTEXT.getDockingArea()
				.getDockableComponent("PrototypePalette")).stream().filter(c -> c instanceof JTabbedPane).findFirst().get();
		SwingUtilities.invokeAndWait(() -> {
			// Closing the selected library must leave the remaining one selected, down to none.
			assertEquals("pumps", tabs.getTitleAt(tabs.getSelectedIndex()));
			Composer.CONTEXT.sendActionEvent(PrototypesExtension.CLOSE_PROTOTYPE_LIBRARY_CMD);
			assertEquals(1, palette.getLibraries().length);
			assertEquals("valves", tabs.getTitleAt(tabs.getSelectedIndex()));
			Composer.CONTEXT.sendActionEvent(PrototypesExtension.CLOSE_PROTOTYPE_LIBRARY_CMD);
			assertEquals(0, palette.getLibraries().length);
		});
	}

	@Test
	void choosingALayerWithNothingSelectedLeavesTheContentsNotAdjusting() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Composer.CONTEXT.sendActionEvent("NewDocument");
			IlvManagerDocument document = (IlvManagerDocument) Composer.CONTEXT.getActiveDocument(true);
			IlvManagerLayerView layers = (IlvManagerLayerView) Composer.CONTEXT.getDockingArea().getDockableComponent("LayersView");
			layers.initializeView(document);
			((JComboBox<?>) GuiTestSupport.field(layers, "_layerChange")).setSelectedIndex(0);
			List<Boolean> adjusting = new ArrayList<>();
			// Records whether each content-change event is adjusting; exactly one non-adjusting
			// event is expected.
			document.getManager().addManagerContentChangedListener(e -> adjusting.add(e.isAdjusting()));
			document.getManager().addObject(new IlvRectangle(new IlvRect(10, 10, 40, 20)), true);
			assertEquals(List.of(false), adjusting);
			Composer.CONTEXT.sendActionEvent("CloseDocument");
		});
	}

	@Test
	void conditionSetWhileIsSetIsChosenIsTheOneInTheField() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			IlvGroup group = new IlvGroup("tank");
			group.addBehavior(new IlvValueBehavior("level", Integer.class));
			// The proxy answers false for boolean methods, "__" for String, Boolean.class for
			// Class, and null for everything else.
			ChooserContext context = (ChooserContext) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] {ChooserContext.class}, (proxy, method, arguments) -> method.getReturnType() == boolean.class ? false
							: method.getReturnType() == String.class ? "__" : method.getReturnType() == Class.class ? Boolean.class : null);
			ConditionChooser chooser = new ConditionChooser(context, group);
			chooser.setExpression("level > 1");
			((AbstractButton) GuiTestSupport.field(chooser, "_setButton")).doClick();
			// The expression is set, fixed with Set, and then set again to the same text. Both the
			// chooser and its field must still hold it.
			chooser.setExpression("level > 1");
			assertEquals("level > 1", chooser.getExpression());
			assertEquals("level > 1", ((ExpressionField) GuiTestSupport.field(chooser, "_conditionField")).getExpression());
		});
	}
}
