/*
 * Shows and edits the properties of one target object inside a docked view, by wrapping an
 * IlvPropertySheetPanel and adding a popup menu, F1 help and title updates. setTarget and the
 * deep-target toggle both retitle the view from the panel's current target. setSheetTitle and the
 * help action both cast the panel's application to Composer.Application, so it must be that type.
 */
package ilog.views.composer;

import ilog.views.appframe.IlvApplication;
import ilog.views.composer.util.IlvPropertySheetPanel;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.util.psheet.IlvPropertyDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

public class ComposerPropertySheet extends JPanel implements ActionListener {

	private static final long serialVersionUID = 100L;
	private IlvPropertySheetPanel _propertySheetPanel;

	public ComposerPropertySheet(IlvApplication app) {
		this.setLayout(new BorderLayout());
		// Subclasses override createPanel to supply their own panel; it runs inside this
		// constructor, before a subclass's own fields are initialized.
		this._propertySheetPanel = this.createPanel(app);
		// F1 anywhere in the focused window calls actionPerformed below, which ignores the "help"
		// command string and acts on the selected row.
		this._propertySheetPanel.registerKeyboardAction(this//
				, "help"//
				, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false)//
				, JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.add(this._propertySheetPanel, BorderLayout.CENTER);

		// Create Popup menu on the property sheet
		final JPopupMenu menu = new JPopupMenu();
		JMenuItem item;
		menu.add(item = new JCheckBoxMenuItem(app.getString("embed")));
		item.setSelected(false);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// After the deep-target mode changes, the title is recomputed from whatever target
				// the panel now reports.
				ComposerPropertySheet.this._propertySheetPanel.setDeepTargetMode(((JCheckBoxMenuItem) e
						.getSource()).isSelected());
				ComposerPropertySheet.this.setSheetTitle(ComposerPropertySheet.this._propertySheetPanel
						.getTarget());
				ComposerPropertySheet.this.repaint();

			}
		});
		menu.add(item = new JMenuItem(app.getString("file.close")));
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Closing is delegated to the application's "PropertySheet" action rather than
				// hiding this panel directly.
				app.sendActionEvent("PropertySheet");
			}
		});

		// Show the popup menu on the property sheet
		MouseListener listener = null;
		// The popup trigger is tested on both press and release because platforms differ on which
		// event carries it.
		_propertySheetPanel.getTable().addMouseListener(listener = new MouseAdapter() {

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger())
					menu
							.show(
									ComposerPropertySheet.this._propertySheetPanel,
									e.getX(),
									e.getY());

			}

			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger())
					menu
							.show(
									ComposerPropertySheet.this._propertySheetPanel,
									e.getX(),
									e.getY());

			}
		});
		// The same listener is added to the panel, so clicks outside the table rows also open the
		// menu.
		_propertySheetPanel.addMouseListener(listener);
	}

	public synchronized void setTarget(Object target) {
		Object oldTarget = this._propertySheetPanel.getTarget();
		this._propertySheetPanel.setTarget(target);
		// The target is read back because the panel may hold a different object than the one
		// passed; the check is by identity, so setting the same object again causes no retitle or
		// repaint.
		target = this._propertySheetPanel.getTarget();
		if (target != oldTarget) {
			setSheetTitle(target);
			repaint();
		}
	}

	/**
	 * Returns a custom property panel to be added inside this component
	 */
	protected IlvPropertySheetPanel createPanel(IlvApplication app) {
		return new IlvPropertySheetPanel(null, app);
	}

	public void setEditable(boolean editable) {
		this._propertySheetPanel.setEditable(editable);
	}

	public Object getTarget() {
		return this._propertySheetPanel.getTarget();
	}

	public void actionPerformed(ActionEvent e) {
		if (_propertySheetPanel.getTable() == null)
			return;
		String sep = System.getProperty("file.separator");
		if (_propertySheetPanel.getTable().getSelectedRowCount() != 0) {
			// The selected row is used directly as an index into the descriptor array, so rows and
			// descriptors must share the same order.
			IlvPropertyDescriptor p = (_propertySheetPanel.getPropertyDescriptors())[_propertySheetPanel
					.getTable().getSelectedRow()];
			// Help opens only for properties with documentation, as an HTML file reached three
			// directories above Composer.composerDir.
			if (p.getGetDocumentation() != null)
				SwingFactories
						.showHTMLHelpFile("file:"
								+ ilog.views.composer.Composer.composerDir
								+ sep
								+ ".."
								+ sep
								+ ".."
								+ sep
								+ ".."
								+ sep
								+ "jviews-framework60"
								+ sep
								+ "doc"
								+ sep
								+ "html"
								+ sep
								+ "refjavafwork"
								+ sep
								+ "html"
								+ sep
								+ p.getGetDocumentation()
								,
								((ilog.views.composer.Composer.Application) _propertySheetPanel
										.getApplication()).getMainFrame(),
								false);
		}
	}

	public Component getScrollPane() {
		return this._propertySheetPanel.getScrollPane();
	}

	public void refreshBBox() {
		this._propertySheetPanel.refreshCell("boundingBox");
	}

	public void refreshCell(String cellName) {
		// Unlike refreshBBox, this does nothing while no target is set.
		if (this._propertySheetPanel.getTarget() != null)
			this._propertySheetPanel.refreshCell(cellName);
	}

	protected void setSheetTitle(Object target) {
		Composer.Application app = (Composer.Application) _propertySheetPanel.getApplication();
		// Class.toString gives "class com.x.Foo", so substring(5) yields " com.x.Foo" with a
		// leading space; a null target falls back to the "psheet.title" string.
		if (target != null)
			app.getDockingArea().setDockableProperty(
					"PropertySheetView",
					"title",
					target.getClass().toString().substring(5));
		else
			app.getDockingArea().setDockableProperty(//
					"PropertySheetView"//
					, "title"//
					, app.getString("psheet.title"));
	}
}
