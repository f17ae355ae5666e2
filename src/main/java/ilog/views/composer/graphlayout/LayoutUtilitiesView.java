/*
 * A non-modal dialog owned by the main frame, holding a samples-builder tab, a link-utilities tab
 * and a Close button that only hides it. Each panel gets the dialog itself, through which it can
 * reach the extension and translated messages. showUtilities places and sizes the dialog relative
 * to the main frame each time it opens from a hidden state.
 */
package ilog.views.composer.graphlayout;

import ilog.views.composer.graphlayout.dialog.LayoutSamplesBuilderPanel;
import ilog.views.composer.graphlayout.dialog.LinkUtilitiesPanel;
import ilog.views.composer.util.swing.SwingFactories;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The utilities dialog containing miscellaneous layout utility features
 */
public class LayoutUtilitiesView
    extends JDialog
{
    private static final long serialVersionUID = 7L;

    private GraphLayoutExtension _mainExtension;

    /**
     * Creates it.
     */
    public LayoutUtilitiesView(GraphLayoutExtension mainExtension) {
        // The false argument makes the dialog non-modal, so the main frame stays usable while it
        // is open.
        super(mainExtension.getMainFrame(),
              mainExtension.getMessage("glplugin.utilities.title"),
              false);
        mainExtension.logDebug("Create Layout Utilities Window");
        _mainExtension = mainExtension;
        JTabbedPane tabs = SwingFactories.createTabbedPane();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(tabs, BorderLayout.CENTER);
        // Each tab panel is built with this dialog as its context and uses getMainExtension and
        // getMessage from it.
        tabs.addTab(this.getMessage("glplugin.utilities.tab.samples"), null,
                    new LayoutSamplesBuilderPanel(this),
                    this.getMessage("glplugin.utilities.tab.samples.tooltip"));
        tabs.addTab(this.getMessage("glplugin.utilities.tab.linkutils"), null,
                    new LinkUtilitiesPanel(this),
                    this.getMessage("glplugin.utilities.tab.linkutils.tooltip"));
        JPanel buttons = new JPanel();
        getContentPane().add(buttons, BorderLayout.SOUTH);
        JButton close =
                new JButton(this.getMessage("glplugin.utilities.button.close"));
        close.setMnemonic('C');
        close.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Hides rather than disposes, so showUtilities can show the same instance
                    // again with its panels intact.
                    LayoutUtilitiesView.this.setVisible(false);
                }
            });
        buttons.add(close);
    }

    /** Return the main extension */
    public GraphLayoutExtension getMainExtension() {
        return _mainExtension;
    }

    /**
     * Open the 'utilities' dialog box on the screen
     */
    public void showUtilities() {
        // An already visible dialog is neither moved nor resized.
        if (!isVisible()) {
            Container mainContainer = _mainExtension.getMainFrame();
            Point p = mainContainer.getLocationOnScreen();
            Dimension size = mainContainer.getSize();
            // Offsets from the frame's midpoint; for example, a frame at (100, 50) sized 1000 by
            // 800 gives a location of (420, 310).
            setLocation(p.x + size.width / 2 - 180, p.y + size.height / 2 - 140);
            setSize(430, 320);
            setVisible(true);
        }
    }

    /** Return the translation for key */
    public String getMessage(String key) {
        // Each overload passes its arguments unchanged to the extension's getMessage.
        return _mainExtension.getMessage(key);
    }

    /** Return the translation for key */
    public String getMessage(String key, String arg) {
        return _mainExtension.getMessage(key, arg);
    }

    /** Return the translation for key */
    public String getMessage(String key, String arg0, String arg1) {
        return _mainExtension.getMessage(key, arg0, arg1);
    }
}
