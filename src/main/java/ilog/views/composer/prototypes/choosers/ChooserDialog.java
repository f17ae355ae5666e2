package ilog.views.composer.prototypes.choosers;

import ilog.views.IlvUtil;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.util.swing.SwingFactories;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JSeparator;

/**
 * Modal dialog that shows a message and a chooser, with OK and Cancel
 * buttons.
 */
public class ChooserDialog
		extends JDialog
		implements ActionListener, WindowListener {

	private static final long serialVersionUID = 7L;
	private Component _owner;
	private JButton _okButton;
	private JButton _cancelButton;
	private boolean _ok;

	/**
	 * Main constructor.
	 * @param owner owner chooser.
	 * @param chooser chooser.
	 * @param title dialog title.
	 * @param message dialog message.
	 */
	public ChooserDialog(Component owner, Component chooser,
						 String title, Object message) {
		// Modal, owned by the frame containing the owner component.
		super(IlvUtil.GetFrame(owner), title, true);
		_owner = owner;
		Container pane = getContentPane();
		pane.setLayout(new BoxLayout(pane, SwingFactories.getBoxLayoutPageAxis()));

		Box vbox = BoxUtils.vbox();
		BoxUtils.vspace(vbox, 2);
		// An array message shows one line or component per entry.
		if (message.getClass().isArray()) {
			Object[] array = (Object[])message;
			for (int i = 0; i < array.length; i++)
				addMessage(vbox, array[i]);
		} else {
			addMessage(vbox, message);
		}
		BoxUtils.vspace(vbox, 2);
		vbox.add(chooser);
		Box hbox = BoxUtils.hbox();
		BoxUtils.hspace(hbox, 2);
		hbox.add(vbox);
		BoxUtils.hspace(hbox, 2);
		pane.add(hbox);

		BoxUtils.vspace(pane);
		pane.add(new JSeparator());
		BoxUtils.vspace(pane);

		hbox = BoxUtils.hbox();
		_okButton = new JButton(I18N.Get("ChooserDialog_684_OK"));
		_cancelButton = new JButton(I18N.Get("ChooserDialog_685_Cancel"));
		_okButton.addActionListener(this);
		_cancelButton.addActionListener(this);
		BoxUtils.hspace(hbox, 2);
		hbox.add(_okButton);
		BoxUtils.glue(hbox);
		hbox.add(_cancelButton);
		BoxUtils.hspace(hbox, 2);

		pane.add(hbox);
		BoxUtils.vspace(pane, 2);
		
		// pack comes before placement so the final size is used when centering.
		pack();
		// Set dialog location relative to chooser's window
		while (!(owner instanceof Window))
			owner = owner.getParent();
		setLocationRelativeTo(owner);

		// Make OK button default to dismiss
		getRootPane().setDefaultButton(_okButton);

		addWindowListener(this);
	}
	
	/**
	 * Returns the owner chooser of the dialog.
	 */
	public Component getParentChooser() {
		return _owner;
	}

	private void addMessage(Container vbox, Object message) {
		if (message instanceof Component)
			vbox.add((Component)message);
		else 
			BoxUtils.add(vbox, message.toString());
	}

	/**
	 * Processes button OK and Cancel.
	 */
	public void actionPerformed(ActionEvent e) {
		// Any button other than OK counts as cancel.
		_ok = e.getSource() == _okButton;
		setVisible(false);
	}

	/**
	 * Returns <code>true</code> if the dialog was dismissed
	 * by an OK button, <code>false</code> otherwise.
	 */
	public boolean isOK() {
		return _ok;
	}

	/**
	 * Activates or deactivates the OK button.
	 * @param enabled whether the OK button is enabled.
	 */
	public void setOKEnabled(boolean enabled) {
		_okButton.setEnabled(enabled);
	}

	public void windowActivated(WindowEvent e) {
		// Reset on each open or activation, so a stale OK from a previous showing is not reported.
		_ok = false;
	}

	public void windowClosed(WindowEvent e) {}

	/**
	 * Closing by the window frame counts as cancel.
	 */
	public void windowClosing(WindowEvent e) {
		_ok = false;
	}

	public void windowDeactivated(WindowEvent e) {}

	public void windowDeiconified(WindowEvent e) {}

	public void windowIconified(WindowEvent e) {}

	public void windowOpened(WindowEvent e) {
		_ok = false;
	}

}
