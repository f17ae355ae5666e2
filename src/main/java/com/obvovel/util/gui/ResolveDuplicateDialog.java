package com.obvovel.util.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Asks what to do with an imported user or site whose name is already taken: skip it, overwrite
 * the existing one, or import it under a new name. The subclass says which names are taken, so a
 * new name that is taken too is refused.
 */
public abstract class ResolveDuplicateDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public enum Operation {
        SKIP, CHANGE, OVERWRITE
    }

    /**
     * Changed only by OK with a valid choice. Closing the window disposes without touching this
     * field, so it stays SKIP.
     */
    private Operation operation = Operation.SKIP;

    private final JRadioButton skipRadio = new JRadioButton("Skip", true);
    private final JRadioButton overwriteRadio = new JRadioButton("Overwrite the existing one");
    private final JRadioButton changeRadio = new JRadioButton("Import under the name");
    private final JTextField newNameField;

    /**
     * @param name the name that is already taken; it also starts the new-name field
     */
    public ResolveDuplicateDialog(Frame owner, boolean modal, String name) {
        super(owner, "Duplicate", modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // The field starts with the taken name, so OK on the change choice without editing the
        // name is refused.
        newNameField = new JTextField(name, 15);

        JPanel choices = new JPanel(new GridLayout(0, 1));
        choices.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        choices.add(new JLabel("\"" + name + "\" already exists."));
        // All three buttons are in one group, so exactly one choice is selected at any time.
        ButtonGroup group = new ButtonGroup();
        group.add(skipRadio);
        group.add(overwriteRadio);
        group.add(changeRadio);
        choices.add(skipRadio);
        choices.add(overwriteRadio);
        JPanel changePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 0));
        changePanel.add(changeRadio);
        changePanel.add(newNameField);
        choices.add(changePanel);
        // Starts disabled because Skip is selected first.
        newNameField.setEnabled(false);
        // The listener fires on select and deselect, so the field is enabled only while the change
        // choice is selected.
        changeRadio.addItemListener(e -> newNameField.setEnabled(changeRadio.isSelected()));
        getContentPane().add(choices, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> okButtonActionPerformed());
        buttons.add(okButton);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter anywhere in the dialog presses OK.
        getRootPane().setDefaultButton(okButton);

        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * @return whether the name is already taken
     */
    abstract boolean hasDuplicate(String string);

    /**
     * A new name that is empty or taken is refused and the dialog stays open.
     */
    private void okButtonActionPerformed() {
        if (changeRadio.isSelected()) {
            String newName = getNewString();
            // The name is trimmed first, so a name of only spaces counts as empty and " X " is
            // checked as "X".
            if (newName.isEmpty() || hasDuplicate(newName)) {
                JOptionPane.showMessageDialog(this, "\"" + newName + "\" is empty or already exists", "Failed", JOptionPane.ERROR_MESSAGE);
                return;
            }
            operation = Operation.CHANGE;
        } else if (overwriteRadio.isSelected()) {
            operation = Operation.OVERWRITE;
        } else {
            operation = Operation.SKIP;
        }
        // Disposed only after operation is set, because a modal caller reads getOperation once the
        // dialog has closed.
        dispose();
    }

    /**
     * SKIP until OK is pressed, so closing the dialog skips.
     */
    public Operation getOperation() {
        return operation;
    }

    public String getNewString() {
        return newNameField.getText().trim();
    }
}
