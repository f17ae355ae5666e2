/*
 * Builds two Swing settings panels for the graph layout extension and keeps three things in step:
 * the controls, the extension's live values and a persisted settings element. initSettings obtains
 * the settings element under the defaults key and copies each stored value, or its fallback, into
 * the extension. init then builds the panels, and each control takes its starting state from the
 * extension. When a control changes, actionPerformed dispatches on the control's action command,
 * writes the new value into the matching child element and pushes it to the extension.
 * initSettings has to run before any control fires or either boolean helper is called, because
 * each of them throws while the settings element is null.
 */
package ilog.views.composer.graphlayout;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.appframe.settings.IlvSettingsQuery;
import ilog.views.composer.graphlayout.util.Utilities;
import ilog.views.composer.util.swing.SwingFactories;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class holds two panels, a general one and a file mode one, for graph
 * layout settings
 */

public class GraphLayoutSettingsPanelSet implements ActionListener {
	/**
	 * Guards init so the panels are built at most once per instance.
	 */
	private boolean _initialized = false;
	private GraphLayoutExtension _mainExtension;
	/**
	 * Parent settings element set by initSettings; it is null until then, and every method that
	 * reads or writes a setting checks it first.
	 */
	private IlvSettingsElement _layoutSettings;
	/**
	 * Holds two entries after init: index 0 is the general panel and index 1 is the file mode
	 * panel; the field is null before init.
	 */
	private JPanel[] _panels;

	// Settings key for loading and saving defaults
	private final static String GRAPH_LAYOUT_EXTENSION_SETTINGS = "graphLayoutExtensionDefaults";

	/**
	 * Only stores the extension; no panels or settings exist until init and initSettings are
	 * called.
	 */
	public GraphLayoutSettingsPanelSet(GraphLayoutExtension extension) {
		_mainExtension = extension;
	}

	/**
	 * Get panels which contain all GUI components for settings
	 * 
	 * @return Array of panels
	 */

	public JPanel[] getPanels() {
		// Returns the field itself, not a copy, and null if init has not run yet.
		return _panels;
	}

	/**
	 * Create the GUI panels once
	 * 
	 * @param application
	 */

	public void init(IlvApplication application) {
		// Repeated calls return at once, so the same panel objects are kept and listeners are not
		// registered a second time.
		if (_initialized)
			return;
		_initialized = true;
		_panels = new JPanel[2];
		_panels[0] = createGeneralPanel(application);
		_panels[1] = createFileModePanel(application);
	}

	/**
	 * Each control reads its starting value from the extension, so the panel shows whatever the
	 * extension holds when init runs; calling initSettings first makes that the persisted state.
	 * The controls are stacked in a one-column grid with 9-pixel gaps, which gives every row the
	 * same height.
	 */
	private JPanel createGeneralPanel(IlvApplication application) {
		JPanel panel = new JPanel();
		final int numberOfLines = 10;
		panel.setName(getMessage("glplugin.title"));
		panel.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 9));
		panel.setLayout(new GridLayout(numberOfLines, 1, 9, 9));
		JPanel tmp;

		// Label before trace mode settings
		tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		JLabel label = new JLabel(getMessage("glplugin.trace.label"));
		label.setToolTipText(getMessage("glplugin.trace.tooltip"));
		tmp.add(label, BorderLayout.BEFORE_LINE_BEGINS);
		// combo box for trace mode
		JComboBox<String> cb1 = new JComboBox<String>(
				GraphLayoutExtension.TRACE_MODE_ITEMS);
		// The stored mode value is turned into its position in TRACE_MODE_VALUES and used as the
		// combo index, so the item and value arrays are read position by position here and in
		// actionPerformed. Swing's setSelectedIndex accepts -1 to clear the selection or an index
		// within the list, and throws for anything else.
		int option = _mainExtension.getTraceMode();
		cb1.setSelectedIndex(Utilities.IndexFromArray(option,
				GraphLayoutExtension.TRACE_MODE_VALUES));
		_mainExtension.addDisableWhenBusyComponent(cb1);
		// The selection was set before the listener is attached, so building the panel fires no
		// event into actionPerformed, which would throw while the settings element is still null.
		cb1.addActionListener(this);
		// This string is the key actionPerformed dispatches on; it must match one of its branches
		// exactly or that method throws.
		cb1.setActionCommand("traceMode");
		cb1.setToolTipText(getMessage("glplugin.trace.tooltip"));
		tmp.add(cb1, BorderLayout.AFTER_LINE_ENDS);
		panel.add(tmp);

		// Add progress bar related settings
		JCheckBox check = new JCheckBox(
				getMessage("glplugin.progressbar.checkbox"),
				_mainExtension.isProgressBarEnabled());
		_mainExtension.addDisableWhenBusyComponent(check);
		check.addActionListener(this);
		check.setActionCommand("progressBarEnabled");
		check.setToolTipText(getMessage("glplugin.progressbar.tooltip"));
		panel.add(check);

		// 'fit to view' Setting
		check = new JCheckBox(getMessage("glplugin.fittoview.checkbox"),
				_mainExtension.isFitToViewAllowed());
		_mainExtension.addDisableWhenBusyComponent(check);
		check.addActionListener(this);
		check.setActionCommand("fitToViewAllowed");
		check.setToolTipText(getMessage("glplugin.fittoview.tooltip"));
		panel.add(check);

		// Force graph layout
		check = new JCheckBox(getMessage("glplugin.forcelayout.checkbox"),
				_mainExtension.isForceLayout());
		_mainExtension.addDisableWhenBusyComponent(check);
		check.addActionListener(this);
		check.setActionCommand("forceLayout");
		check.setToolTipText(getMessage("glplugin.forcelayout.tooltip"));
		panel.add(check);

		// Request sloppy auto layout
		check = new JCheckBox(getMessage("glplugin.sloppyautolayout.checkbox"),
				_mainExtension.isSloppyAutoLayout());
		_mainExtension.addDisableWhenBusyComponent(check);
		check.addActionListener(this);
		check.setActionCommand("sloppyAutoLayout");
		check.setToolTipText(getMessage("glplugin.sloppyautolayout.tooltip"));
		panel.add(check);

		// Show stack trace on exception
		check = new JCheckBox(getMessage("glplugin.showstacktrace.checkbox"),
				_mainExtension.isShowStackTraceAllowed());
		_mainExtension.addDisableWhenBusyComponent(check);
		check.addActionListener(this);
		check.setActionCommand("showStackTraceAllowed");
		check.setToolTipText(getMessage("glplugin.showstacktrace.tooltip"));
		panel.add(check);

		// Do individual sublayout layout
		check = new JCheckBox(getMessage("glplugin.indvsublayout.checkbox"),
				_mainExtension.isIndividualSublayoutLayoutAllowed());
		_mainExtension.addDisableWhenBusyComponent(check);
		check.addActionListener(this);
		check.setActionCommand("individualSublayoutLayoutAllowed");
		check.setToolTipText(getMessage("glplugin.indvsublayout.tooltip"));
		panel.add(check);

		// Label before color combobox
		tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		label = new JLabel(getMessage("glplugin.selsubgraphcolor.label"));
		label.setToolTipText(getMessage("glplugin.selsubgraphcolor.tooltip"));
		tmp.add(label, BorderLayout.BEFORE_LINE_BEGINS);
		// Select color for the selected subgraph
		JComboBox<SystemColor> cb2 = SwingFactories.createColorComboBox();
		// Editable so that a color missing from the list can still be shown: Swing ignores
		// setSelectedItem on a non-editable combo for an item absent from its model. Editing also
		// makes Swing fire events with the command comboBoxEdited, which actionPerformed handles
		// in its own branch.
		cb2.setEditable(true);
		((DefaultComboBoxModel<SystemColor>) cb2.getModel())
				.addElement(SystemColor.window);
		// SystemColor.window, added just above, is a Color and so passes the check in
		// actionPerformed like the other entries. The selection is set before the listener is
		// added, so no event fires during construction.
		cb2.setSelectedItem(_mainExtension.getSelectedSubgraphColor());
		cb2.setActionCommand("selectedSubgraphColor");
		cb2.addActionListener(this);
		cb2.setToolTipText(getMessage("glplugin.selsubgraphcolor.tooltip"));
		tmp.add(cb2, BorderLayout.AFTER_LINE_ENDS);
		panel.add(tmp);

		// Label before link check combo box
		tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		label = new JLabel(getMessage("glplugin.linkcheck.label"));
		label.setToolTipText(getMessage("glplugin.linkcheck.tooltip"));
		tmp.add(label, BorderLayout.BEFORE_LINE_BEGINS);
		// combo box for inappropriate links mode
		JComboBox<String> cb3 = new JComboBox<String>(
				GraphLayoutExtension.INAPPROPRIATE_LC_MODE_ITEMS);
		// The link and connector combos share INAPPROPRIATE_LC_MODE_ITEMS and
		// INAPPROPRIATE_LC_MODE_VALUES, but each reads and writes its own extension setting and
		// its own child element.
		option = _mainExtension.getInappropriateLinksMode();
		cb3.setSelectedIndex(Utilities.IndexFromArray(option,
				GraphLayoutExtension.INAPPROPRIATE_LC_MODE_VALUES));
		_mainExtension.addDisableWhenBusyComponent(cb3);
		cb3.addActionListener(this);
		cb3.setActionCommand("inappropriateLinksMode");
		cb3.setToolTipText(getMessage("glplugin.linkcheck.tooltip"));
		tmp.add(cb3, BorderLayout.AFTER_LINE_ENDS);
		panel.add(tmp);

		// Label before link connector check combo box
		tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		label = new JLabel(getMessage("glplugin.connectorcheck.label"));
		label.setToolTipText(getMessage("glplugin.connectorcheck.tooltip"));
		tmp.add(label, BorderLayout.BEFORE_LINE_BEGINS);
		// combo box for inappropriate link connectors mode
		JComboBox<String> cb4 = new JComboBox<String>(
				GraphLayoutExtension.INAPPROPRIATE_LC_MODE_ITEMS);
		option = _mainExtension.getInappropriateLinkConnectorsMode();
		cb4.setSelectedIndex(Utilities.IndexFromArray(option,
				GraphLayoutExtension.INAPPROPRIATE_LC_MODE_VALUES));
		_mainExtension.addDisableWhenBusyComponent(cb4);
		cb4.addActionListener(this);
		cb4.setActionCommand("inappropriateLinkConnectorsMode");
		cb4.setToolTipText(getMessage("glplugin.connectorcheck.tooltip"));
		tmp.add(cb4, BorderLayout.AFTER_LINE_ENDS);
		panel.add(tmp);
		return panel;
	}

	/**
	 * Follows the same pattern as the general panel for the file-related controls: a checkbox for
	 * saving defaults and a save mode combo mapped through FILE_MODE_VALUES.
	 */
	private JPanel createFileModePanel(IlvApplication application) {
		JPanel panel = new JPanel();
		final int numberOfLines = 8;
		panel.setName(getMessage("glplugin.filemode.title"));
		panel.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 9));
		panel.setLayout(new GridLayout(numberOfLines, 1, 9, 9));

		// Save defaults to file
		JCheckBox check = new JCheckBox(
				getMessage("glplugin.saveDefaultsToFile.checkbox"),
				_mainExtension.isSaveDefaultsToFile());
		_mainExtension.addDisableWhenBusyComponent(check);
		check.addActionListener(this);
		check.setActionCommand("saveDefaultsToFile");
		check.setToolTipText(getMessage("glplugin.saveDefaultsToFile.tooltip"));
		panel.add(check);

		// Label before file mode combo box
		JPanel tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		JLabel label = new JLabel(getMessage("glplugin.savemode.label"));
		label.setToolTipText(getMessage("glplugin.savemode.tooltip"));
		tmp.add(label, BorderLayout.BEFORE_LINE_BEGINS);
		// combo box for save mode
		JComboBox<String> cb = new JComboBox<String>(
				GraphLayoutExtension.FILE_MODE_ITEMS);
		int option = _mainExtension.getSaveMode();
		cb.setSelectedIndex(Utilities.IndexFromArray(option,
				GraphLayoutExtension.FILE_MODE_VALUES));
		_mainExtension.addDisableWhenBusyComponent(cb);
		cb.addActionListener(this);
		cb.setActionCommand("saveMode");
		cb.setToolTipText(getMessage("glplugin.savemode.tooltip"));
		tmp.add(cb, BorderLayout.AFTER_LINE_ENDS);
		panel.add(tmp);

		return panel;
	}

	/**
	 * Obtains the settings element for the defaults key and loads each setting into the extension.
	 * Each setting lives in a child element, with its value in the attribute value, or color for
	 * the subgraph color. The second argument to each getter is the fallback used when nothing is
	 * stored; for example, a fresh store gives trace mode 2, progress bar and fit to view true,
	 * other flags false and each mode 0.
	 */
	void initSettings(IlvApplication application) {
		IlvSettingsQuery query = new IlvSettingsQuery();
		query.selectChildren(GRAPH_LAYOUT_EXTENSION_SETTINGS);
		_layoutSettings = application.getSettingsManager()
				.ensureSettingsElement(query);
		IlvSettingsElement element;
		element = _layoutSettings.ensureChildElement("traceMode");
		// The trace mode is stored as the mode value itself rather than as a combo index, so it
		// stays valid if the combo order changes, as long as both arrays move together.
		_mainExtension.setTraceMode(element.getInt("value", 2));
		element = _layoutSettings.ensureChildElement("progressBar");
		_mainExtension.setProgressBarEnabled(element.getBoolean("value", true));
		element = _layoutSettings.ensureChildElement("fitToView");
		_mainExtension.setFitToViewAllowed(element.getBoolean("value", true));
		element = _layoutSettings.ensureChildElement("forceLayout");
		_mainExtension.setForceLayout(element.getBoolean("value", false));
		element = _layoutSettings.ensureChildElement("sloppyAutoLayout");
		_mainExtension.setSloppyAutoLayout(element.getBoolean("value", false));
		element = _layoutSettings.ensureChildElement("showStackTrace");
		_mainExtension.setShowStackTraceAllowed(element.getBoolean("value",
				false));
		element = _layoutSettings.ensureChildElement("individualSublayoutLayout");
		_mainExtension.setIndividualSublayoutLayoutAllowed(element.getBoolean(
				"value", false));
		element = _layoutSettings.ensureChildElement("inappropriateLinks");
		_mainExtension.setInappropriateLinksMode(element.getInt("value", 0));
		element = _layoutSettings.ensureChildElement("inappropriateLinkConnectors");
		_mainExtension.setInappropriateLinkConnectorsMode(element.getInt(
				"value", 0));
		element = _layoutSettings.ensureChildElement("selectedSubgraphColor");
		_mainExtension.setSelectedSubgraphColor(element.getColor("color",
				_mainExtension._defaultSelectedSubgraphColor));
		element = _layoutSettings.ensureChildElement("saveDefaultsToFile");		
		_mainExtension.setSaveDefaultsToFile(element.getBoolean("value", false));
		element = _layoutSettings.ensureChildElement("saveMode");
		_mainExtension.setSaveMode(element.getInt("value", 0));
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Every branch writes to the settings element, so an event that arrives before
		// initSettings fails here with a clear message rather than with a NullPointerException
		// further down.
		if (_layoutSettings == null)
			throw new RuntimeException("_layoutSettings is null");
		int val;
		IlvSettingsElement element;
		if (e.getActionCommand().equals("traceMode")) {
			// Example: picking the second item gives index 1, so TRACE_MODE_VALUES[1] is stored
			// under traceMode/value and passed to setTraceMode, and the next initSettings loads
			// that same value. This relies on a selection existing, because an index of -1 would
			// make the array lookup throw.
			int index = ((JComboBox<?>) e.getSource()).getSelectedIndex();
			val = GraphLayoutExtension.TRACE_MODE_VALUES[index];
			element = _layoutSettings.ensureChildElement("traceMode");
			element.setInt("value", val);
			_mainExtension.setTraceMode(val);
		} else if (e.getActionCommand().equals("progressBarEnabled")) {
			// Each checkbox branch follows one pattern: read isSelected, persist the flag under
			// the child element that initSettings loads, then update the extension. Child names
			// differ from action commands (progressBarEnabled is stored as progressBar), so a
			// rename must be made here and in initSettings together.
			boolean flag = ((JCheckBox) e.getSource()).isSelected();
			element = _layoutSettings.ensureChildElement("progressBar");
			element.setBoolean("value", flag);
			_mainExtension.setProgressBarEnabled(flag);
		} else if (e.getActionCommand().equals("fitToViewAllowed")) {
			boolean flag = ((JCheckBox) e.getSource()).isSelected();
			element = _layoutSettings.ensureChildElement("fitToView");
			element.setBoolean("value", flag);
			_mainExtension.setFitToViewAllowed(flag);
		} else if (e.getActionCommand().equals("forceLayout")) {
			boolean flag = ((JCheckBox) e.getSource()).isSelected();
			element = _layoutSettings.ensureChildElement("forceLayout");
			element.setBoolean("value", flag);
			_mainExtension.setForceLayout(flag);
		} else if (e.getActionCommand().equals("sloppyAutoLayout")) {
			boolean flag = ((JCheckBox) e.getSource()).isSelected();
			element = _layoutSettings.ensureChildElement("sloppyAutoLayout");
			element.setBoolean("value", flag);
			_mainExtension.setSloppyAutoLayout(flag);
		} else if (e.getActionCommand().equals("showStackTraceAllowed")) {
			boolean flag = ((JCheckBox) e.getSource()).isSelected();
			element = _layoutSettings.ensureChildElement("showStackTrace");
			element.setBoolean("value", flag);
			_mainExtension.setShowStackTraceAllowed(flag);
		} else if (e.getActionCommand().equals("individualSublayoutLayoutAllowed")) {
			boolean flag = ((JCheckBox) e.getSource()).isSelected();
			element = _layoutSettings.ensureChildElement("individualSublayoutLayout");
			element.setBoolean("value", flag);
			_mainExtension.setIndividualSublayoutLayoutAllowed(flag);
			// The extra message appears only when the option is turned on, after the new value has
			// already been stored and applied.
			if (flag)
				_mainExtension.showExtendedMsgDialog("glplugin.indvsublayout.message");
		} else if (e.getActionCommand().equals("inappropriateLinksMode")) {
			int index = ((JComboBox<?>) e.getSource()).getSelectedIndex();
			val = GraphLayoutExtension.INAPPROPRIATE_LC_MODE_VALUES[index];
			element = _layoutSettings.ensureChildElement("inappropriateLinks");
			element.setInt("value", val);
			_mainExtension.setInappropriateLinksMode(val);
		} else if (e.getActionCommand().equals("inappropriateLinkConnectorsMode")) {
			int index = ((JComboBox<?>) e.getSource()).getSelectedIndex();
			val = GraphLayoutExtension.INAPPROPRIATE_LC_MODE_VALUES[index];
			element = _layoutSettings.ensureChildElement("inappropriateLinkConnectors");
			element.setInt("value", val);
			_mainExtension.setInappropriateLinkConnectorsMode(val);
		} else if (e.getActionCommand().equals("selectedSubgraphColor")) {
			// The selected item is cast to Color, which covers the SystemColor entries offered by
			// the combo.
			// Typed text that is not a Color is ignored, like other edits in this combo box.
			Object item = ((JComboBox<?>) e.getSource()).getSelectedItem();
			if (item instanceof Color) {
				Color c = (Color) item;
				element = _layoutSettings.ensureChildElement("selectedSubgraphColor");
				element.setColor("color", c);
				_mainExtension.setSelectedSubgraphColor(c);
			}
		}	else if (e.getActionCommand().equals("saveDefaultsToFile")) {
			boolean flag = ((JCheckBox) e.getSource()).isSelected();
			element = _layoutSettings.ensureChildElement("saveDefaultsToFile");
			element.setBoolean("value", flag);
			_mainExtension.setSaveDefaultsToFile(flag);
		} else if (e.getActionCommand().equals("saveMode")) {
			int index = ((JComboBox<?>) e.getSource()).getSelectedIndex();
			val = GraphLayoutExtension.FILE_MODE_VALUES[index];
			element = _layoutSettings.ensureChildElement("saveMode");
			element.setInt("value", val);
			_mainExtension.setSaveMode(val);
		} else if (e.getActionCommand().equals("comboBoxEdited")) {
			// edits in the editable color combo box are ignored
		} else {
			// Any command not matched above ends here, for example a control given a new action
			// command with no branch for it.
			throw new RuntimeException("Unsupported Command: "
					+ e.getActionCommand());
		}
	}

	/**
	 * Reads a boolean from the child element called name, using name as the attribute too, with
	 * true as the fallback. Unlike initSettings it does not use the value attribute, so it only
	 * sees what storeBooleanSetting wrote.
	 */
	boolean queryBooleanSetting(String name) {
		if (_layoutSettings == null)
			throw new RuntimeException("_layoutSettings is null");
		IlvSettingsElement element = _layoutSettings.ensureChildElement(name);
		return element.getBoolean(name, true);
	}

	/**
	 * Counterpart of queryBooleanSetting: it writes under the same child and attribute name, so a
	 * flag stored here reads back through that method, and a flag never stored reads as true.
	 */
	void storeBooleanSetting(String name, boolean flag) {
		if (_layoutSettings == null)
			throw new RuntimeException("_layoutSettings is null");
		IlvSettingsElement element = _layoutSettings.ensureChildElement(name);
		element.setBoolean(name, flag);
	}

	/**
	 * Message lookup is delegated to the extension; every label, tooltip and panel name above is
	 * fetched through here.
	 */
	public String getMessage(String key) {
		return _mainExtension.getMessage(key);
	}
}
