package ilog.views.composer.prototypes;

import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvGroup;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The ReorderDialog displays the list of behaviors associated with a group.
 * It allows moving a behavior up or down in the list of behaviors.
 */
class GroupBehaviorReorderDialog extends JOptionPane {
	private static final long serialVersionUID = 7L;
	/**
	 * A single instance is created lazily and reused. setGroup() refills its list on each call.
	 */
	private static GroupBehaviorReorderDialog _me = null;
	/** The dialog in which this option pane is used. */
	private JDialog _dialog = null;
	/** The group whose behaviors are reordered. */
	private IlvGroup _group;
	private JList<IlvBehavior> _list;
	private DefaultListModel<IlvBehavior> _listModel =
		new DefaultListModel<IlvBehavior>();
	/** Button to move a behavior up in the list. */
	private JButton _up;
	/** Button to move a behavior down in the list. */
	private JButton _down;

	private GroupBehaviorReorderDialog() {
		super();
		_list = new JList<IlvBehavior>(_listModel);
		_list.setVisibleRowCount(20);
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_list.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Up and Down are enabled only while a row is selected.
				boolean sel = !_list.isSelectionEmpty();
				_up.setEnabled(sel);
				_down.setEnabled(sel);
			}

		});

		_list.setCellRenderer(new GroupTreeRenderer());
		JScrollPane scrollPane = new JScrollPane(_list);
		setMessage(scrollPane);
		// add buttons
		JButton ok = new JButton(I18N.Get("GroupBehaviorReorderDialog_206_OK"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_dialog.setVisible(false);
			}
		});
		_up = new JButton(I18N.Get("GroupBehaviorReorderDialog_207_Up"));
		_up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(-1);
			}
		});
		_down = new JButton(
				I18N.Get("GroupBehaviorReorderDialog_208_Down"));
		_down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(+1);
			}
		});
		Object[] options = { ok, _up, _down };
		setOptions(options);
	}

	/**
	 * Moves the selected behavior from the i-th row to the (i+offset) -th row.
	 * 
	 * @param offset
	 *            -1 to move the behavior up, +1 to move it down (in the list)
	 */
	private void move(int offset) {
		try {
			// With no selection (-1), or when moving the first row up or the last row down,
			// elementAt throws. The catch turns that into no move.
			int i = _list.getSelectedIndex();
			//Swap behaviors
			IlvBehavior b1 = _listModel.elementAt(i);
			IlvBehavior b2 = _listModel.elementAt(i + offset);
			// The group is swapped before the model, so if the group swap throws, the list keeps
			// showing the group's actual order.
			_group.swapBehaviors(b1, b2);
			_listModel.setElementAt(b2, i);
			_listModel.setElementAt(b1, i + offset);
			_list.repaint();
			//Keep selection
			_list.setSelectedIndex(i + offset);
		} catch (Exception e) {
		}
	}

	private void setGroup(IlvGroup group) {
		_group = group;
		// Clearing first keeps rows from an earlier group out of the list.
		_listModel.removeAllElements();
		Enumeration<IlvBehavior> en = _group.getBehaviors();
		while (en.hasMoreElements()){
			_listModel.addElement(en.nextElement());
		}

	}

	/**
	 * Open a dialog to reorder the behaviors of a group.
	 * 
	 * @param frame
	 *            The parent frame.
	 * @param group
	 *            The group which behaviors will be reordered.
	 */
	public static void showDialog(Component frame, IlvGroup group) {
		if (_me == null)
			_me = new GroupBehaviorReorderDialog();
		_me.setGroup(group);
		// JOptionPane.createDialog returns a modal dialog, so setVisible(true) blocks until OK or
		// close. A new dialog is made per call, so frame and title follow the arguments.
		_me._dialog = _me.createDialog(frame,
				I18N.Get("GroupBehaviorReorderDialog_209_Reorder_Behavior_Objects"));
		_me._dialog.setVisible(true);
		// Cleared after closing so no reference to the disposed dialog is kept between calls.
		_me._dialog = null;
	}

}
