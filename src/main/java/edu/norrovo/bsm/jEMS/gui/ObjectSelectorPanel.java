/*
 * Lets the user enter a building, system, subsystem and object name in four text fields, with a
 * popup of matching candidates. Clicking or focusing a field puts the panel in that field's state,
 * which marks the field as active, highlights it, selects its text and closes any open popup. Key
 * presses rebuild a wildcard EmcsAcronym from the earlier fields plus the pending input and pass
 * it to ObjectsTable.instance().lookupRegex. Matches are shown in a JWindow anchored below and to
 * the right of the active field. ENTER, SPACE or a double-click on a candidate fills the field and
 * moves to the next field; TAB with a single candidate fills the field without changing state. A
 * low-priority thread polls focus and closes the popup once neither the fields nor the list hold
 * it.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is used to allow users to search on EMCSObjects. This class builds
 * the basic EmcsAcronym, then creates a list of candidate selections from the
 * ObjectsTable
 */

public class ObjectSelectorPanel extends JPanel {

	/**
	 * Supplies the titled-border labels of the four fields, under the keys Building, System,
	 * SubSystem and Object.
	 */
	private static final ResourceBundle language = ResourceBundle
			.getBundle("edu/norrovo/bsm/jEMS/gui/ObjectSelectorPanel");
	private static final long serialVersionUID = 100L;
	private static final Logger log = Logger
			.getLogger(ObjectSelectorPanel.class.getName());

	static {
		// Runs once when the class loads, so the logging level comes from the user setting read at
		// that moment and applies to every instance.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
				UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	/**
	 * incrementState walks these states in numeric order from STATE_BUILDING to STATE_DONE.
	 * displayHelpList has no case for STATE_DONE, so no lookup or popup happens in that state.
	 */
	private final int STATE_BUILDING = 0;
	private final int STATE_SYSTEM = 1;
	private final int STATE_SUBSYSTEM = 2;
	private final int STATE_OBJECT = 3;
	private final int STATE_DONE = 4;

	/**
	 * Non-null while a popup is open. The state methods, the key handlers and the focus thread
	 * test it before closing the popup and then set it back to null.
	 */
	private JWindow helpWindow;
	/**
	 * This is the field the popup is anchored to and whose text a chosen candidate replaces. The
	 * four field state methods set it, and stateDone leaves it unchanged.
	 */
	private JTextField activeTextField;
	/**
	 * Owner frame of each popup JWindow.
	 */
	private JFrame helpWindowContainer;
	private Component owner;
	/**
	 * Passed unchanged to every lookupRegex call; the objType constructors overwrite the default
	 * of -1.
	 */
	private int emcsObjectType = -1;
	/**
	 * Holds the polling thread of the most recent popup; a new thread is started each time a popup
	 * is shown.
	 */
	private Thread focusLostThread;
	private KeyEventDispatcher tabDispatcher;

	/**
	 * Colour of inactive fields. It first applies at the first state call, because initComponents
	 * paints all four fields a darker grey (204).
	 */
	private Color backgroundColor = new Color(225, 225, 225);
	private Color editColor = new Color(255, 255, 255);
	/**
	 * Chooses which field a lookup fills with the typed input, and which field incrementState
	 * moves to next.
	 */
	private int currentState;

	/**
	 * Instantiates an ObjectSelectorPanel with owner being a result owner.
	 *
	 * @param owner
	 */
	public ObjectSelectorPanel(Component owner) {
		log.info("Calling ObjectSelectorPanel");
		// Must run before myInit and before any setText call, because it creates the four text
		// fields.
		initComponents();
		this.owner = owner;
		helpWindowContainer = JemsMDI.instance();
		myInit();
	}

	/**
	 * Same as the owner-only constructor, but the popups are owned by the given frame instead of
	 * JemsMDI.instance().
	 */
	public ObjectSelectorPanel(Component owner, JFrame mainFrame) {
		log.info("Calling ObjectSelectorPanel");
		initComponents();
		this.owner = owner;
		helpWindowContainer = mainFrame;
		myInit();
	}

	public ObjectSelectorPanel(Component owner, JFrame mainFrame, int objType) {
		// Set after delegating, so it overrides the default object type of -1.
		this(owner, mainFrame);
		emcsObjectType = objType;
	}

	public ObjectSelectorPanel(Component owner, int objType) {
		this(owner);
		helpWindowContainer = JemsMDI.instance();
		this.emcsObjectType = objType;
	}

	/**
	 * Pre-fills the fields from the acronym and starts in STATE_DONE. No lookup happens until a
	 * click or focus puts a field back into its own state.
	 */
	public ObjectSelectorPanel(Component owner, EmcsAcronym acr) {
		initComponents();
		this.owner = owner;
		helpWindowContainer = JemsMDI.instance();
		myInit();
		textBuilding.setText(acr.getBuildingName());
		textSystem.setText(acr.getSystemName());
		textSubSystem.setText(acr.getSubsystemName());
		textObject.setText(acr.getObjectName());
		currentState = STATE_DONE;
	}

	public ObjectSelectorPanel(Component owner, EmcsAcronym acr, int objType) {
		this(owner, acr);
		helpWindowContainer = JemsMDI.instance();
		emcsObjectType = objType;
	}

	/**
	 * @see javax.swing.JComponent#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean flag) {
		// JPanel.setEnabled does not reach child components, so each field is enabled or disabled
		// explicitly.
		super.setEnabled(flag);
		textBuilding.setEnabled(flag);
		textSystem.setEnabled(flag);
		textSubSystem.setEnabled(flag);
		textObject.setEnabled(flag);
	}

	/**
	 * Builds the dispatcher that addNotify registers on the global KeyboardFocusManager, so it sees
	 * key events from every window, not just this panel, while the panel is displayable;
	 * removeNotify removes it again.
	 */
	private void myInit() {
		log.info("Calling myInit");
		// On TAB, accept the only remaining candidate of the help list
		tabDispatcher = new KeyEventDispatcher() {
			@Override
			public boolean dispatchKeyEvent(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_TAB) {
					Object o = e.getSource();
					if (o instanceof JTextField) {
						JTextField text = (JTextField) e.getSource();
						if (ObjectSelectorPanel.this.helpWindow != null) {
							ListModel listModel = ObjectSelectorPanel.this.helpList
									.getModel();
							// Acts only when exactly one candidate is left. With more candidates,
							// or with no popup, TAB is left untouched.
							if (listModel.getSize() == 1) {
								String s = (String) listModel.getElementAt(0);
								text.setText(s);
								ObjectSelectorPanel.this.helpWindow
										.setVisible(false);
								ObjectSelectorPanel.this.helpWindow.dispose();
								ObjectSelectorPanel.this.helpWindow = null;
								ObjectSelectorPanel.this.helpList = null;
							}
						}

					}
				}
				// Returning false lets normal dispatch go on, so TAB still moves focus after the
				// field has been filled.
				return false;
			}
		};
	}

	@Override
	public void addNotify() {
		super.addNotify();
		// Registered on the global focus manager only while the panel is displayable, so the
		// dispatcher does not outlive the panel's native peer.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(tabDispatcher);
	}

	@Override
	public void removeNotify() {
		KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(tabDispatcher);
		super.removeNotify();
	}

	/**
	 * @return The EmcsAcronym for the objects selected.
	 */
	public EmcsAcronym getAcronym() {
		log.info("Calling getAcronym");
		// Returns the field text exactly as typed, whereas lookups upper-case the earlier fields.
		return new EmcsAcronym(textBuilding.getText(), textSystem.getText(),
				textSubSystem.getText(), textObject.getText());
	}

	public void setAcronym(EmcsAcronym acr) {
		log.info("Calling setAcronym");
		// Changes neither currentState nor any open popup.
		textBuilding.setText(acr.getBuildingName());
		textSystem.setText(acr.getSystemName());
		textSubSystem.setText(acr.getSubsystemName());
		textObject.setText(acr.getObjectName());
	}

	/**
	 * Clears all text fields
	 */
	public void clear() {
		log.info("Calling clear");
		textBuilding.setText("");
		textSystem.setText("");
		textSubSystem.setText("");
		textObject.setText("");
		// Also returns the panel to the building state, moves focus to the first field and closes
		// any popup.
		stateBuilding();
	}

	/**
	 * Sets initial focus to the first text field.
	 */
	public void initFocus() {
		stateBuilding();
	}

	public void addTextFieldKeyListener(KeyAdapter keyAdapter) {
		log.info("Calling addTextFieldKeyListener");
		// Adds the listener to the four fields only; the popup list never receives it.
		textBuilding.addKeyListener(keyAdapter);
		textSystem.addKeyListener(keyAdapter);
		textSubSystem.addKeyListener(keyAdapter);
		textObject.addKeyListener(keyAdapter);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		textBuilding = new JTextField();
		textSystem = new JTextField();
		textSubSystem = new JTextField();
		textObject = new JTextField();

		setMinimumSize(new Dimension(345, 50));
		setPreferredSize(new Dimension(345, 50));
		// When the panel leaves its window hierarchy, the popup is disposed so it does not stay on
		// screen on its own.
		addAncestorListener(new AncestorListener() {
			@Override
			public void ancestorMoved(AncestorEvent evt) {
			}

			@Override
			public void ancestorAdded(AncestorEvent evt) {
			}

			@Override
			public void ancestorRemoved(AncestorEvent evt) {
				panelRemoved(evt);
			}
		});
		// Moving any ancestor window moves the popup with the panel.
		addHierarchyBoundsListener(new HierarchyBoundsListener() {
			@Override
			public void ancestorMoved(HierarchyEvent evt) {
				panelMoved(evt);
			}

			@Override
			public void ancestorResized(HierarchyEvent evt) {
			}
		});
		addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				textKeyPressed(evt);
			}
		});

		textBuilding.setBackground(new Color(204, 204, 204));
		textBuilding.setBorder(BorderFactory.createTitledBorder(null,
				language.getString("Building"), TitledBorder.LEFT,
				TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.ITALIC,
						12), new Color(102, 102, 153)));
		textBuilding.setMinimumSize(new Dimension(80, 40));
		textBuilding.setName("");
		textBuilding.setPreferredSize(new Dimension(80, 40));
		textBuilding.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				buildingMouseClick(evt);
			}
		});
		textBuilding.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				buildingFocusGained(evt);
			}
		});
		textBuilding.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				textKeyPressed(evt);
			}
		});

		add(textBuilding);

		textSystem.setBackground(new Color(204, 204, 204));
		textSystem.setBorder(BorderFactory.createTitledBorder(null, language.getString("System"),
				TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
				new Font("Dialog", Font.ITALIC, 12), new Color(102, 102, 153)));
		textSystem.setMinimumSize(new Dimension(80, 40));
		textSystem.setPreferredSize(new Dimension(80, 40));
		// Hints that a mouse press should not take focus. The field's mouse listener calls
		// stateSystem, which requests focus itself; textSubSystem and textObject below follow the
		// same pattern.
		textSystem.setRequestFocusEnabled(false);
		textSystem.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				textSystemFocusGained(evt);
			}
		});
		textSystem.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				textKeyPressed(evt);
			}
		});
		textSystem.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				textSystemMouseClicked(evt);
			}
		});

		add(textSystem);

		textSubSystem.setBackground(new Color(204, 204, 204));
		textSubSystem.setBorder(BorderFactory.createTitledBorder(null, language.getString("SubSystem"),
				TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
				new Font("Dialog", Font.ITALIC, 12), new Color(102, 102, 153)));
		textSubSystem.setMinimumSize(new Dimension(80, 40));
		textSubSystem.setPreferredSize(new Dimension(80, 40));
		textSubSystem.setRequestFocusEnabled(false);
		textSubSystem.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				textSubSystemMouseClicked(evt);
			}
		});
		textSubSystem.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				textSubSystemFocusGained(evt);
			}
		});
		textSubSystem.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				textKeyPressed(evt);
			}
		});

		add(textSubSystem);

		textObject.setBackground(new Color(204, 204, 204));
		textObject.setBorder(BorderFactory.createTitledBorder(null, language.getString("Object"),
				TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION,
				new Font("Dialog", Font.ITALIC, 12), new Color(102, 102, 153)));
		textObject.setMinimumSize(new Dimension(80, 40));
		textObject.setPreferredSize(new Dimension(80, 40));
		textObject.setRequestFocusEnabled(false);
		textObject.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				textObjectMouseClicked(evt);
			}
		});
		textObject.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent evt) {
				textObjectFocusGained(evt);
			}
		});
		textObject.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent evt) {
				textKeyPressed(evt);
			}
		});

		add(textObject);

	}

	// helper functions called from action listeners
	private void panelRemoved(AncestorEvent evt) {
		// Disposes the window but leaves helpWindow set.
		if (helpWindow != null)
			helpWindow.dispose();
	}

	private void panelMoved(HierarchyEvent evt) {
		if (helpWindow != null) {
			// Re-anchors the popup at the bottom-right corner of the active field. For example, a
			// field at screen (100, 200) of size 80x40 puts the popup at (180, 240).
			Point p = activeTextField.getLocationOnScreen();
			p.x += activeTextField.getWidth();
			p.y += activeTextField.getHeight();
			helpWindow.setLocation(p);
		}
	}

	private void textKeyPressed(KeyEvent evt) {

		// A bare modifier press is ignored, so pressing SHIFT before a capital letter neither
		// closes nor rebuilds the popup.
		if (!(evt.getKeyCode() == KeyEvent.VK_ALT || evt.getKeyCode() == KeyEvent.VK_SHIFT || evt
				.getKeyCode() == KeyEvent.VK_CONTROL)) {

			// DOWN opens the list from the current field text if no popup is open, then makes the
			// popup focusable and moves focus to its first entry.
			if (evt.getKeyCode() == KeyEvent.VK_DOWN) {
				if (helpWindow == null) {
					displayHelpList(null);
				}
				// Tested again because displayHelpList opens nothing when no candidates match.
				if (helpWindow != null) {
					helpWindow.setFocusableWindowState(true);
					helpList.requestFocus();
					helpList.setSelectedIndex(0);
				}
			} else {
				// Any other key discards the current popup and builds a new one from the input as
				// it will be after this key.
				if (helpWindow != null) {
					helpWindow.setVisible(false);
					helpWindow.dispose();
					helpWindow = null;
				}
				displayHelpList(evt);
			}
		}
	}

	private void textObjectMouseClicked(MouseEvent evt) {
		stateObject();
	}

	private void textObjectFocusGained(FocusEvent evt) {
		stateObject();
	}

	private void textSubSystemMouseClicked(MouseEvent evt) {
		stateSubSystem();
	}

	private void textSubSystemFocusGained(FocusEvent evt) {
		stateSubSystem();
	}

	private void textSystemMouseClicked(MouseEvent evt) {
		stateSystem();
	}

	private void textSystemFocusGained(FocusEvent evt) {
		stateSystem();
	}

	private void buildingMouseClick(MouseEvent evt) {
		stateBuilding();
	}

	private void buildingFocusGained(FocusEvent evt) {
		stateBuilding();
	}

	// State functions used by several of the action listeners
	private void stateObject() {
		// Closing the popup here matters because focus also moves here after a candidate is
		// chosen. The requestFocus below fires focusGained, which calls this method once more;
		// that call finds no popup and repeats the same settings.
		currentState = STATE_OBJECT;
		activeTextField = textObject;
		if (helpWindow != null) {
			helpWindow.setVisible(false);
			helpWindow.dispose();
			helpWindow = null;
		}
		textObject.requestFocus();
		textObject.selectAll();
		textObject.setBackground(editColor);
		textBuilding.setBackground(backgroundColor);
		textSystem.setBackground(backgroundColor);
		textSubSystem.setBackground(backgroundColor);
	}

	private void stateSubSystem() {
		// Same steps as stateObject, with textSubSystem as the active field.
		currentState = STATE_SUBSYSTEM;
		activeTextField = textSubSystem;
		if (helpWindow != null) {
			helpWindow.setVisible(false);
			helpWindow.dispose();
			helpWindow = null;
		}
		textSubSystem.requestFocus();
		textSubSystem.selectAll();
		textSubSystem.setBackground(editColor);
		textBuilding.setBackground(backgroundColor);
		textSystem.setBackground(backgroundColor);
		textObject.setBackground(backgroundColor);
	}

	private void stateSystem() {
		// Same steps as stateObject, with textSystem as the active field.
		currentState = STATE_SYSTEM;
		activeTextField = textSystem;
		if (helpWindow != null) {
			helpWindow.setVisible(false);
			helpWindow.dispose();
			helpWindow = null;
		}
		textSystem.requestFocus();
		textSystem.selectAll();
		textSystem.setBackground(editColor);
		textBuilding.setBackground(backgroundColor);
		textSubSystem.setBackground(backgroundColor);
		textObject.setBackground(backgroundColor);
	}

	private void stateBuilding() {
		// Same steps as stateObject, with textBuilding as the active field; clear and initFocus
		// use it to restart entry.
		currentState = STATE_BUILDING;
		activeTextField = textBuilding;
		if (helpWindow != null) {
			helpWindow.setVisible(false);
			helpWindow.dispose();
			helpWindow = null;
		}
		textBuilding.requestFocus();
		textBuilding.selectAll();
		textBuilding.setBackground(editColor);
		textSystem.setBackground(backgroundColor);
		textSubSystem.setBackground(backgroundColor);
		textObject.setBackground(backgroundColor);
	}

	private void stateDone() {
		// Leaves activeTextField and the field colours unchanged. If focus was elsewhere, for
		// example in the popup list, the focusGained that follows calls stateObject, which sets
		// the state back to STATE_OBJECT.
		currentState = STATE_DONE;
		textObject.requestFocus();
	}

	/** Increments the application state. */
	private void incrementState() {
		// STATE_DONE has no case, so calling this in that state changes nothing except closing the
		// popup.
		switch (currentState) {
		case STATE_BUILDING:
			stateSystem();
			break;
		case STATE_SYSTEM:
			stateSubSystem();
			break;
		case STATE_SUBSYSTEM:
			stateObject();
			break;
		case STATE_OBJECT:
			stateDone();
			break;
		}
		// The field state methods already close the popup; this covers the move to STATE_DONE, and
		// STATE_DONE itself, where nothing else closes it.
		if (helpWindow != null) {
			helpWindow.dispose();
			helpWindow = null;
		}
	}

	// Used by textKeyPressed to display the candidate objects.
	private void displayHelpList(KeyEvent evt) {
		// Used only when currentState matches no case, which is STATE_DONE; v then stays null and
		// no popup is shown.
		EmcsAcronym acr = new EmcsAcronym("*", "*", "*", "*");
		Vector<String> v = null;
		String input = "";
		if (evt != null) {
			// On keyPressed the field does not yet hold the key's change, so it is made here: the
			// character replaces the selection, backspace removes it or the character before the
			// caret, and a key that types nothing leaves the text. Other control keys such as ENTER
			// and ESC match nothing, so they close the popup. This input is not upper-cased; the DOWN
			// path, which has no event, upper-cases the field text.
			char c = evt.getKeyChar();
			int start = activeTextField.getSelectionStart();
			int end = activeTextField.getSelectionEnd();
			// For example, with text "ABC", the caret at 3 and no selection, backspace moves start
			// to 2, giving "AB". Typing 'X' with all of "ABC" selected (start 0, end 3) gives "X".
			if (c == '\b' && start == end && start > 0)
				start--;
			input = activeTextField.getText();
			// Keys that type nothing, such as the arrow keys, report CHAR_UNDEFINED and leave the
			// text as it is.
			if (c != KeyEvent.CHAR_UNDEFINED)
				input = input.substring(0, start) + (c == '\b' ? "" : String.valueOf(c))
						+ input.substring(end);
		} else {
			input = activeTextField.getText().toUpperCase();
		}
		// The earlier fields are fixed to their upper-cased text, the active field gets the input
		// plus "*", and later fields are "*". For example, with building "b1" in the system state
		// and input "ai", the acronym is ("B1", "ai*", "*", "*"). Each state passes its own short
		// value to lookupRegex.
		switch (currentState) {
		case STATE_BUILDING:
			// Build regular expression for query
			acr = new EmcsAcronym(input + "*", "*", "*", "*");
			v = ObjectsTable.instance().lookupRegex(acr, emcsObjectType,
					(short) 10);
			break;
		case STATE_SYSTEM:
			acr = new EmcsAcronym(textBuilding.getText().toUpperCase(), input
					+ "*", "*", "*");
			v = ObjectsTable.instance().lookupRegex(acr, emcsObjectType,
					(short) 20);
			break;
		case STATE_SUBSYSTEM:
			acr = new EmcsAcronym(textBuilding.getText().toUpperCase(),
					textSystem.getText().toUpperCase(), input + "*", "*");
			v = ObjectsTable.instance().lookupRegex(acr, emcsObjectType,
					(short) 30);
			break;
		case STATE_OBJECT:
			acr = new EmcsAcronym(textBuilding.getText().toUpperCase(),
					textSystem.getText().toUpperCase(), textSubSystem.getText()
							.toUpperCase(), input + "*");
			v = ObjectsTable.instance().lookupRegex(acr, emcsObjectType,
					(short) 40);
			break;

		}
		// With no candidates nothing is shown; the caller has already closed any earlier popup.
		if (v != null && !v.isEmpty()) {
			helpList = new JList<String>(v);

			helpList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			helpList.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent evt) {
					// ESC closes the popup and returns focus to the active field without changing
					// its text.
					if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
						helpWindow.dispose();
						helpWindow = null;
						activeTextField.requestFocus();
					}
					// ENTER or SPACE copies the selected candidate into the active field and moves
					// to the next field.
					if (evt.getKeyCode() == KeyEvent.VK_ENTER
							|| evt.getKeyCode() == KeyEvent.VK_SPACE) {
						activeTextField.setText((String) helpList
								.getSelectedValue());
						incrementState();
					}
				}
			});
			helpList.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					helpList.requestFocus();
					// A single press only moves focus into the list, and JList handles the
					// selection. A second press of a double-click accepts the selected candidate.
					if (e.getClickCount() >= 2) {
						activeTextField.setText((String) helpList
								.getSelectedValue());
						incrementState();
					}
				}
			});
			helpScrollPane = new JScrollPane(helpList);
			Collections.sort(v);
			// Set size of scrolling JWindow
			int h = v.size() * 50;
			if (h > 120) {
				h = 120;
				helpScrollPane
						.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			} else {
				helpScrollPane
						.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			}
			helpScrollPane.setPreferredSize(new Dimension(100, h));
			Point p = activeTextField.getLocationOnScreen();
			p.x += activeTextField.getWidth();
			p.y += activeTextField.getHeight();
			helpWindow = new JWindow(helpWindowContainer);
			// Not focusable, so keys keep going to the text field while the popup is open; DOWN
			// switches this on to move into the list.
			helpWindow.setFocusableWindowState(false);
			helpWindow.setLocation(p);
			helpWindow.getContentPane().add(helpScrollPane);
			helpWindow.pack();
			helpWindow.setVisible(true);
			// Closes the help window once neither the fields nor the list have focus
			focusLostThread = new Thread() {
				@Override
				public void run() {
					// Checks every 500 ms; an interrupt ends the thread at once, and it also ends
					// once it sees helpWindow set to null.
					do {
						try {
							Thread.sleep(500);
						} catch (InterruptedException ex) {
							return;
						}
						// The check and the closing run on the event thread, which the fields, the
						// popup and helpWindow belong to.
						SwingUtilities.invokeLater(() -> {
							if (helpWindow != null
									&& !textBuilding.hasFocus()
									&& !textSystem.hasFocus()
									&& !textSubSystem.hasFocus()
									&& !textObject.hasFocus()
									&& !helpList.hasFocus()) {
								helpWindow.setVisible(false);
								helpWindow.dispose();
								helpWindow = null;
							}
						});
					} while (helpWindow != null);
				}
			};
			focusLostThread.setName("SelectorPanelFocusThread");
			// The thread only polls focus, so it runs at minimum priority.
			focusLostThread.setPriority(Thread.MIN_PRIORITY);
			focusLostThread.start();
		}
	}

	/**
	 * List inside the current popup, replaced each time displayHelpList shows a new popup.
	 */
	private javax.swing.JList<String> helpList;
	private javax.swing.JScrollPane helpScrollPane;
	private javax.swing.JTextField textBuilding;
	private javax.swing.JTextField textObject;
	private javax.swing.JTextField textSubSystem;
	private javax.swing.JTextField textSystem;
}
