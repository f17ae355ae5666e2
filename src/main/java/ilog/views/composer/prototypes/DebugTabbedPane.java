package ilog.views.composer.prototypes;

import java.awt.event.FocusEvent;

import javax.swing.JTabbedPane;

/**
 * Tabbed pane that ignores focus events while it has no tabs.
 */
class DebugTabbedPane extends JTabbedPane {

	private static final long serialVersionUID = 7L;

	public DebugTabbedPane() {
	}

	/**
	 * Ignores focus events when the number of tabs is 0.
	 */
	public void processFocusEvent(FocusEvent e) {
		// With no tabs, focus events are dropped instead of reaching the tabbed pane's focus
		// handling.
		if (getTabCount() == 0)
			return;
		super.processFocusEvent(e);
	}
}
