/*
 * Supplies a property editor whose custom editor is a message box that, once placed inside a
 * dialog, opens the prototype wizard for the property sheet's selected object and then hides that
 * dialog. The box is built lazily on the first request and reused afterwards. Its addNotify hook
 * attaches the window listener that drives the wizard.
 */
package ilog.views.composer.prototypes;

import ilog.views.util.swing.SwingFactories;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyEditorSupport;

import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JRootPane;

/**
 * The behavior property editor is in charge of providing
 * the way to set the behaviors of a node
 * It pops up the wizard
 */


public class BehaviorPropertyEditor extends PropertyEditorSupport 
{
	public boolean supportsCustomEditor() {
		return true;
	}

	private Box _customEditor;

	public Component getCustomEditor() {
		if (_customEditor == null) {
			_customEditor =
				new Box(SwingFactories.getBoxLayoutLineAxis()) {
				private static final long serialVersionUID = 7L;

				public void addNotify() {
					super.addNotify();
					// find parent of interest
					for (Component p = _customEditor.getParent(); p != null; p =
							p.getParent()) {
						if (p instanceof JDialog) {
							final JDialog dialog = (JDialog) p;
							dialog.addWindowListener(new WindowAdapter() {
								public void windowOpened(WindowEvent e) {
									// Painting the root pane synchronously and syncing the toolkit
									// makes the message visible before the wizard call below takes
									// over.
									JRootPane pane = dialog.getRootPane();
									pane.paintImmediately(pane.getBounds());
									Toolkit.getDefaultToolkit().sync();
									PrototypesExtension gpext =
										PrototypesExtension.Get();
									GroupPropertySheet sheet =
										(GroupPropertySheet) gpext
										.getPropertySheet();
									gpext.prototypeWizard(false,
											sheet.getSelectedObject(), null);
									// Hides the editor dialog once the wizard call has returned.
									dialog.setVisible(false);
								}
							});
							break;
						}
					}

				}
				};
				BoxUtils.hspace(_customEditor);

				Box vbox= BoxUtils.vbox();
				BoxUtils.vspace(vbox);
				BoxUtils.add(vbox,I18N.Get(
						"BehaviorPropertyEditor_163_Popping_the_Prototype_Wizard___"));
				BoxUtils.vspace(vbox);
				_customEditor.add(vbox);
				BoxUtils.hspace(_customEditor);


		}
		return _customEditor;
	}

}
