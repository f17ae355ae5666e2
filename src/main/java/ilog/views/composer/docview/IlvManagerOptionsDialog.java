/*
 * A modal dialog that edits two settings of a manager document: its background color and whether
 * link visibility is coupled to node visibility. The constructor builds the frame, centers it on
 * the main frame and calls initManagerProperties to fill the center with a color combo box and a
 * check box, both set from the document's current values. Both controls send events to
 * actionPerformed, which tells them apart by action command and writes each change straight to the
 * document, so there is no apply or cancel step. Escape and the close button only hide the dialog.
 */
package ilog.views.composer.docview;

import ilog.views.composer.Composer;
import ilog.views.composer.util.swing.SwingFactories;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

final class IlvManagerOptionsDialog
    extends JDialog
    implements ActionListener {
    private static final long serialVersionUID = 7L;
    
    /**
     * Read by initManagerProperties to set the initial control values, and written by
     * actionPerformed on every change.
     */
    private IlvManagerDocument _document;

    public IlvManagerOptionsDialog(IlvManagerDocument doc) {
        super(getMainFrame(), getMessage("manopt.title"), true);
        setSize(370, 140);
        getContentPane().setLayout(new BorderLayout(5, 2));
        ((JComponent) getContentPane())
            .registerKeyboardAction(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        setVisible(false);
                    }
                },
                                                "close",
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Must be assigned before initManagerProperties runs below, because that method reads the
        // document's current settings.
        _document = doc;
        Frame mainFrame = getMainFrame();
        Point p = mainFrame.getLocationOnScreen();
        Dimension size = mainFrame.getSize();
        // 185 and 70 are half of the 370x140 size set above, so the dialog's center falls on the
        // frame's center; a frame at (100, 50) sized 800x600 puts the dialog at (315, 280).
        setLocation(p.x + size.width / 2 - 185, p.y + size.height / 2 - 70);
        initManagerProperties();
        // The empty side panels only act as margins around the center panel.
        getContentPane().add(new JPanel(), "Before");
        getContentPane().add(new JPanel(), "After");
        JPanel buttons = new JPanel();
        getContentPane().add(buttons, "South");
        JButton but = new JButton(getMessage("button.close"));
        // The mnemonic is the first character of the localized text, so that message must not be
        // empty.
        but.setMnemonic(getMessage("button.close.mnemo").charAt(0));
        but.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setVisible(false);
                }
            });
        buttons.add(but);

    }
    
    private void initManagerProperties() {
        JPanel managerProps = new JPanel();
        getContentPane().add(managerProps, "Center");
        managerProps.setLayout(new GridLayout(2, 1, 9, 9));
        JPanel tmp = new JPanel();
        tmp.setLayout(new BorderLayout());
        JLabel label = new JLabel(getMessage("manopt.back"));
        tmp.add(label, "Before");
        final JComboBox<SystemColor> cb = SwingFactories.createColorComboBox();
        cb.setEditable(true);
        ((DefaultComboBoxModel) cb.getModel()).addElement(SystemColor.window);
        Color c = _document.getBackgroundColor();
        // A document with no background color shows white in the combo box, not the window color
        // entry.
        if(c == null)
            c = Color.white;
        cb.setSelectedItem(c);
        cb.setActionCommand("color");
        cb.addActionListener(this);
        tmp.add(cb, "After");
        label.setToolTipText(getMessage("manopt.back.tooltip"));
        cb.setToolTipText(getMessage("manopt.back.tooltip"));
        managerProps.add(tmp);
        JCheckBox check = new JCheckBox(getMessage("manopt.linkvisibility"), 
                                        _document.isLinkNodeVisibilityCoupled());
        check.addActionListener(this);
        check.setActionCommand("linkvisibility");
        check.setToolTipText(getMessage("manopt.linkvisibility.tooltip"));
        managerProps.add(check);
    }

    /**
     * Invoked when an action occurs.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("linkvisibility")) {
            _document.setLinkNodeVisibilityCoupled(((JCheckBox)e.getSource()).isSelected());
        } else if (e.getActionCommand().equals("color")) {
            Color val = 
                (Color) ((JComboBox) e.getSource()).getSelectedItem();
            Color oldCol = _document.getBackgroundColor();
            // A null stored color and a window-colored selection count as the same value, because
            // null is how that color is stored.
            if (val.equals(oldCol)
                || (oldCol == null && val.getRGB() == SystemColor.window.getRGB()))
                return;
            // The test compares RGB only, so any color with the window color's RGB, even one typed
            // into the editable box, is stored as null.
            if (val.getRGB() == SystemColor.window.getRGB())
                _document.setBackgroundColor(null);
            else 
                _document.setBackgroundColor(val); 
        }
    }
    
    /**
     * Both helpers read from the shared Composer context.
     */
    static Frame getMainFrame() {
        return Composer.CONTEXT.getMainFrame();
    }

    static String getMessage(String key) {
        return Composer.CONTEXT.getString(key);
    }

}
