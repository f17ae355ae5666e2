package ilog.views.composer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ilog.views.IlvManager;
import ilog.views.IlvRect;
import ilog.views.composer.docview.IlvManagerDocument;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.composer.undo.UndoableMakeEdit;
import ilog.views.graphic.IlvRectangle;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Composer as the main window opens it (Forms > Graphics Composer), and its undo of the
 * active document.
 */
class ComposerTest {

	private static Composer composer;

	@BeforeAll
	static void openComposer() throws Exception {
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
		runner.join();
	}

	@Test
	void opensWithBothExtensions() throws Exception {
		SwingUtilities.invokeAndWait(() -> assertTrue(composer.isShowing()));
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
			manager.addObject(rectangle, true);
			Composer.CONTEXT.getActiveUndoManager().addEdit(new UndoableMakeEdit(rectangle));

			Composer.CONTEXT.sendActionEvent("Undo");
			assertFalse(manager.isManaged(rectangle));
			Composer.CONTEXT.sendActionEvent("Redo");
			assertTrue(manager.isManaged(rectangle));
		});
	}
}
