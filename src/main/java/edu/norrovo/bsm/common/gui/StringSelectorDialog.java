/*
 * Wraps a StringSelectorPanel in a modal dialog with Select and Cancel buttons. The caller builds
 * it with the choices and selection mode, shows it, and after it closes reads isOkPressed and
 * getSelectedStrings. Both buttons dispose the dialog, but only Select sets the flag.
 */
package edu.norrovo.bsm.common.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class StringSelectorDialog extends JDialog {
    private static final long serialVersionUID = 100L;

    public StringSelectorDialog(Frame owner, String[] selectionList, boolean multipleSelectionFlag) {
        // Modal, so showing the dialog blocks the caller until a button or the close box disposes
        // it.
        super(owner, true);
        initComponents();
        // The panel exists only once initComponents has run, so the choices and the mode are set
        // after it.
        stringSelectorPanel.setSelectionStringList(selectionList);
        stringSelectorPanel.setMultipleSelection(multipleSelectionFlag);
    }

    /**
     * True only after Select; Cancel and closing the window leave it false.
     */
    public boolean isOkPressed() {
        return (okPressed);
    }


    /**
     * Reads the panel's current selection, which the caller can still do after the dialog is
     * disposed.
     */
    public String[] getSelectedStrings() {
        return (stringSelectorPanel.getSelectedStrings());
    }


    /**
     * Replaces the choices with a sorted copy; the text already in the search field is not
     * reapplied.
     */
    public void setSelectionList(String[] selectionList) {
        stringSelectorPanel.setSelectionStringList(selectionList);
    }


    private void initComponents() {
        this.panelB1 = new JPanel();
        this.panelB2 = new JPanel();
        this.buttonOK = new JButton();
        this.buttonCancel = new JButton();
        this.stringSelectorPanel = new StringSelectorPanel();

        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        this.panelB1.setLayout(new BorderLayout());

        this.buttonOK.setMnemonic('O');
        this.buttonOK.setText("Select");
        this.buttonOK.setHorizontalTextPosition(SwingConstants.CENTER);
        this.buttonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okActionPerformed(evt);
            }
        });

        this.panelB2.add(this.buttonOK);

        this.buttonCancel.setMnemonic('C');
        this.buttonCancel.setText("Cancel");
        this.buttonCancel.setPreferredSize(new Dimension(75, 26));
        this.buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        });

        this.panelB2.add(this.buttonCancel);

        // Placing panelB2 on the EAST side of the bottom panel puts the buttons at the bottom
        // right.
        this.panelB1.add(this.panelB2, BorderLayout.EAST);

        this.getContentPane().add(this.panelB1, BorderLayout.SOUTH);

        this.getContentPane().add(this.stringSelectorPanel, BorderLayout.CENTER);

        this.pack();
    }


    private void cancelActionPerformed(ActionEvent evt) {
        this.dispose();
    }


    private void okActionPerformed(ActionEvent evt) {
        okPressed = true;
        this.dispose();
    }

    private JButton                buttonCancel;
    private JButton                buttonOK;
    private JPanel                 panelB1;
    private JPanel                 panelB2;
    private StringSelectorPanel stringSelectorPanel;


    private boolean okPressed = false;
}
