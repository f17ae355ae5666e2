package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base class for implementing the different panels of a graph layout property
 * sheet.
 */
public class IlvLayoutPanel extends JPanel implements ChangeListener {

    private static final long serialVersionUID = 7L;
    private String _title;
    private String _tooltip;
    private JTextArea _explanationArea;
    protected IlvLayoutPanelSet _panelSet;
    protected boolean _isTopOfPane = false;
    protected JPanel _internalPanel;

    /**
     * Creates a panel with a title, a tooltip and an optional help text about
     * the parameters in the panel.
     * 
     * @param title
     *            The title of the panel.
     * @param tooltip
     *            The tooltip text of the panel.
     * @param helpText
     *            A text description of the content of the panel.
     * @param grow
     *            <code> true </code> if the internal panel should fill the
     *            panel; <code> false </code> if it is placed in a scroll pane.
     * @param panelSet
     *            The set of panels.
     */
    public IlvLayoutPanel(String title,
                          String tooltip,
                          String helpText,
                          boolean grow,
                          IlvLayoutPanelSet panelSet) {
        _title = title;
        _tooltip = tooltip;
        _panelSet = panelSet;
        setLayout(new BorderLayout(0, 0));
        fillPanel(helpText,grow, panelSet);
    }

    /**
     * Fills the panel up with its items.
     * @param helpText the text shown on top of the panel, if not empty.
     * @param grow if the internal panel should fill the panel instead of being scrolled.
     * @param panelSet the set of panels.
     */
    protected void fillPanel(String helpText, boolean grow, IlvLayoutPanelSet panelSet) {

        this.setBorder(BorderFactory.createEmptyBorder());

        // Help text that is null or empty creates no explanation area, so setExplanation would
        // then fail on a null field; only call it on panels built with non-empty help text.
        if (helpText != null && helpText.length() > 0) {
            _explanationArea = new JTextArea(helpText);
            _explanationArea.setLineWrap(true);
            _explanationArea.setWrapStyleWord(true);
            _explanationArea.setEditable(false);
            // The text area takes the panel's background so the help text looks like a label
            // rather than an input field.
            _explanationArea.setBackground(this.getBackground());
            add(_explanationArea, "North");
        }
        // createInternalPanel is called from the constructor, so a subclass override runs before
        // that subclass's own field initializers and must not rely on them.
        _internalPanel = createInternalPanel(panelSet);

        JComponent comp = null;

        if (grow) {
            comp = _internalPanel;
        } else {
            // When not growing, the internal panel keeps its preferred size at the top-left inside
            // a flow panel, and the scroll pane appears only if that size exceeds the visible
            // area.
            JPanel flowPanel = new JPanel();
            flowPanel.setBorder(BorderFactory.createEmptyBorder());
            flowPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 1, 1));
            flowPanel.add(_internalPanel);
            comp = new JScrollPane(flowPanel);
        }
        add(comp, BorderLayout.CENTER);
    }

    /**
     * Creates the internal panel with the parameters.
     * @param panelSet The set of panels.
     * @return The resulting panel.
     */
    protected JPanel createInternalPanel(IlvLayoutPanelSet panelSet) {
        JPanel panel = new JPanel();

        panel.setBorder(BorderFactory.createEmptyBorder());

        return panel;
    }

    protected JPanel getInternalPanel() {
        return _internalPanel;
    }

    /**
     * Retrieve the title of the panel.
     * @return The panel title.
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Retrieve the tooltip text of the panel.
     * @return The tooltip.
     */
    public String getTooltip() {
        return _tooltip;
    }

    public IlvLayoutPanelSet getPanelSet() {
        return _panelSet;
    }

    /**
     * Sets the explanation text on top of the panel with the parameters.
     * @param text The explanation text
     */
    public void setExplanation(String text) {
        _explanationArea.setText(text);
    }

    /**
     * Updates the panel based on which layout algorithms are selected.
     * @param selectedLayouts The collection of all selected layouts.
     * @return <code>true</code> if some of the layout algorithms apply for
     *         this panel, <code>false</code> if they do not.
     */
    public boolean update(Vector<IlvGraphLayout> selectedLayouts) {
        // The base panel is always applicable; subclasses return false to be left out of the
        // active panels.
        return true;
    }

    /**
     * Indicates whether the panel is the currently selected panel.
     * @return <code>true</code> if the panel is the currently selected one in
     *         the property sheet, <code>false</code> otherwise.
     */
    public boolean isSelectedEditionPanel() {
        return _isTopOfPane;
    }

    /**
     * Method to be called when the panel is selected to be the current
     * panel showed.
     */
    public void activate() {
        // Order matters: the flag is set before updateAllInfo so that the set's per-panel loops,
        // which look at isSelectedEditionPanel, include this panel.
        Logger.getLogger("ilog.views.composer.graphlayout").finer("Activate " + getTitle());
        _isTopOfPane = true;
        _panelSet.makeSelectedEditionPanelSet();
        _panelSet.updateAllInfo();
    }

    /**
     * Method to be called when the panel is no longer the current 
     * panel showed.
     */
    public void deactivate() {
        Logger.getLogger("ilog.views.composer.graphlayout").finer("Deactivate " + getTitle());
        _isTopOfPane = false;
    }

    /**
     * Updates the GUI of the panel given the numbers of selected nodes,
     * links and objects.
     */
    public void updateGUI(int numSelNodes, int numSelLinks, int numSelObjs) {
    }

    /**
     * Method to be called to update all the information returned by update(v).
     * This method is called when for example the currently selected items or algorithms
     * may have changed.
     */
    public void updateAllInfo() {
    }

    /**
     * Method to be called when a new object is selected.
     * @param graphic The object being selected.
     */
    public void updateWhenSelect(IlvGraphic graphic) {
    }

    /**
     * Registered as a listener on the tabbed pane, each panel compares the selected tab with
     * itself; the _isTopOfPane checks make activate and deactivate run only on a real transition,
     * not on every tab change.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // The cast assumes this listener is only added to a JTabbedPane; any other event source
        // throws ClassCastException.
        JTabbedPane pane = (JTabbedPane)e.getSource();

        if (pane.getSelectedComponent() == this) {
            if (!_isTopOfPane) {
                activate();
            }
        } else {
            if (_isTopOfPane) {
                deactivate();
            }
        }
    }
}
