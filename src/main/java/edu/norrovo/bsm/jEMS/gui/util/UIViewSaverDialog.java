/*
 * Collects how to save a grid view: its name, description, personal flag and whether to update the
 * stored view or make a new one. The caller builds the dialog, calls setView, shows it, then reads
 * isOKPressed and the getters once it has been disposed. The selection of radioUpdate is shared
 * state: updateEditable reads it to lock the name and personal fields, and both setView and a
 * listener on radioUpdate call it.
 */
package edu.norrovo.bsm.jEMS.gui.util;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.GridDisplayView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Asks how to save a grid view: its name, description and whether it is the user's own (personal)
 * or shared. A view that was loaded from the database can be updated in place, which keeps its name
 * and owner, or saved as a new view.
 */
public class UIViewSaverDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(UIViewSaverDialog.class.getName());
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/util/UIViewSaverDialog");

    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    private final JTextField textName = new JTextField(25);
    private final JTextArea textDescription = new JTextArea(4, 25);
    /**
     * Starts checked; setView replaces this from the view.
     */
    private final JCheckBox checkPersonal = new JCheckBox(language.getString("Personal_View"), true);
    private final JRadioButton radioUpdate = new JRadioButton(language.getString("Update_View"));
    /**
     * Starts selected, so isNewView is true until setView picks the update.
     */
    private final JRadioButton radioNew = new JRadioButton(language.getString("Save_As_New_View"), true);
    /**
     * Set only by OK after a non-blank name; Cancel or closing the window leaves it false.
     */
    private boolean oKPressed = false;

    public UIViewSaverDialog(Frame owner, boolean modal) {
        super(owner, language.getString("Save_View"), modal);
        log.info("Calling UIViewSaverDialog");
        initComponents();
    }

    private void initComponents() {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel fields = new JPanel(new GridBagLayout());
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Grouping the radios means selecting one deselects the other.
        ButtonGroup group = new ButtonGroup();
        group.add(radioUpdate);
        group.add(radioNew);
        // Stays disabled until setView sees a view ID of zero or more.
        radioUpdate.setEnabled(false);
        // Item events fire on both select and deselect, so choosing either radio refreshes the
        // editable fields.
        radioUpdate.addItemListener(e -> updateEditable());
        c.gridy = 0;
        // Width 2 lets each radio span the label and field columns.
        c.gridwidth = 2;
        fields.add(radioUpdate, c);
        c.gridy = 1;
        fields.add(radioNew, c);

        // Because gridx is left relative, each label and its field fill a row left to right.
        c.gridwidth = 1;
        c.gridy = 2;
        fields.add(new JLabel(language.getString("View_Name")), c);
        fields.add(textName, c);
        c.gridy = 3;
        fields.add(new JLabel(language.getString("View_Description")), c);
        textDescription.setLineWrap(true);
        textDescription.setWrapStyleWord(true);
        fields.add(new JScrollPane(textDescription), c);
        c.gridy = 4;
        // Column 1 puts the checkbox under the fields rather than under the labels.
        c.gridx = 1;
        fields.add(checkPersonal, c);
        getContentPane().add(fields, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton buttonOK = new JButton(UIManager.getString("OptionPane.okButtonText"));
        buttonOK.addActionListener(e -> buttonOKActionPerformed());
        buttons.add(buttonOK);
        JButton buttonCancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        buttonCancel.addActionListener(e -> dispose());
        buttons.add(buttonCancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter runs the same name check as clicking OK.
        getRootPane().setDefaultButton(buttonOK);

        pack();
    }

    /**
     * Fills the dialog from the view. A view that already has an ID offers the in-place update and
     * starts on it.
     */
    public void setView(GridDisplayView view) {
        textName.setText(view.getViewName() == null ? "" : view.getViewName());
        textDescription.setText(view.getViewDescription());
        // Example: a view with ID 5 and owner ID -1 starts unchecked, while any view with a
        // negative ID starts checked whatever its owner.
        checkPersonal.setSelected(view.getOwnerID() != -1 || view.getViewID() < 0);
        radioUpdate.setEnabled(view.getViewID() >= 0);
        radioUpdate.setSelected(view.getViewID() >= 0);
        radioNew.setSelected(view.getViewID() < 0);
        // Called directly because the radio listener fires only when the selection changes, which
        // it may not do here.
        updateEditable();
    }

    /**
     * An update keeps the stored name and owner, so those fields can only be changed for a new
     * view.
     */
    private void updateEditable() {
        textName.setEditable(!radioUpdate.isSelected());
        checkPersonal.setEnabled(!radioUpdate.isSelected());
    }

    private void buttonOKActionPerformed() {
        // The name is trimmed first, so a name of only spaces shows the warning and the dialog
        // stays open.
        if (getViewName().isEmpty()) {
            JOptionPane.showMessageDialog(this, language.getString("Name_Required"), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }
        oKPressed = true;
        dispose();
    }

    public boolean isOKPressed() {
        return oKPressed;
    }

    public boolean isNewView() {
        // True both for an unsaved view and when the user switches to Save As New.
        return !radioUpdate.isSelected();
    }

    public String getViewName() {
        // Trimmed, matching the check made when OK is pressed.
        return textName.getText().trim();
    }

    public String getViewDescription() {
        return textDescription.getText();
    }

    public boolean isPersonal() {
        return checkPersonal.isSelected();
    }
}
