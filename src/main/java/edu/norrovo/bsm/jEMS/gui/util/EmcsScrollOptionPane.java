package edu.norrovo.bsm.jEMS.gui.util;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A message or yes/no question whose text may be long (a list of objects, a dependency list), so
 * it is shown in a scrolling text area above the buttons.
 */
public class EmcsScrollOptionPane extends JDialog {

    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(EmcsScrollOptionPane.class.getName());

    /** Type of a question answered with Yes or No. */
    private static final short YES_NO = 1;

    /** What getActionPerformed returns after Yes or OK. */
    private static final int YES = 1;
    /** What getActionPerformed returns after No, or when the dialog is closed. */
    private static final int NO = 0;

    /**
     * Starts as NO, so closing the dialog from its title bar without pressing a button reads as
     * No.
     */
    private int actionPerformed = NO;

    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * @param type 1 for a question answered Yes or No; any other value (the callers use 2) for a
     *             message with an OK button
     */
    public EmcsScrollOptionPane(String title, String message, short type, boolean modal) {
        super(JemsMDI.instance(), title, modal);
        log.info("Calling EmcsScrollOptionPane");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JTextArea text = new JTextArea(message);
        text.setEditable(false);
        // Puts the caret at the start, so a message longer than the area opens scrolled to its
        // first line.
        text.setCaretPosition(0);
        JScrollPane scroll = new JScrollPane(text);
        scroll.setPreferredSize(new Dimension(400, 250));
        // Keeps the scroll pane's own border inside a 10-pixel margin on the top, left and right.
        // There is no bottom margin because the buttons sit directly below.
        scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10), scroll.getBorder()));
        getContentPane().add(scroll, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        if (type == YES_NO) {
            buttons.add(button(UIManager.getString("OptionPane.yesButtonText"), YES));
            buttons.add(button(UIManager.getString("OptionPane.noButtonText"), NO));
        } else {
            buttons.add(button(UIManager.getString("OptionPane.okButtonText"), YES));
        }
        getContentPane().add(buttons, BorderLayout.SOUTH);

        pack();
        // This runs after pack(), so the centring on the main window uses the dialog's final size.
        setLocationRelativeTo(getOwner());
    }

    private JButton button(String text, final int action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> {
            // The answer is stored before dispose(), so a modal caller reading
            // getActionPerformed() after setVisible returns sees it.
            actionPerformed = action;
            dispose();
        });
        // Yes or OK is the default button, so Enter gives the YES answer.
        if (action == YES) {
            getRootPane().setDefaultButton(button);
        }
        return button;
    }

    /**
     * YES (1) after Yes or OK, otherwise NO (0).
     */
    public int getActionPerformed() {
        return actionPerformed;
    }
}
