/*
 * Shows a non-modal dialog where the user types an EMCS acronym, looks that acronym up in
 * ObjectsTable and hands the matching EmcsObject to an ObjectSelectorCallback. One static instance
 * is shared: each instance factory builds the dialog only when none exists, and every way the
 * dialog ends (OK, Enter in the text field, Cancel, Enter on Cancel, closing the window) sets that
 * instance back to null so the next call builds a fresh one. Each constructor builds the frame and
 * buttons in initComponents, adds an ObjectSelectorPanel, places, packs and shows the dialog, and
 * then wires Enter in the panel's text field to validateAcronym. Validation can reject objects
 * whose type differs from the one the dialog was opened with.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ObjectSelectorCallback;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ObjectSelectorDialog extends JDialog
    {
        private static final long serialVersionUID = 7L;
        /**
         * Holds the localized title, button labels and error texts looked up by key throughout the
         * class.
         */
        private static final ResourceBundle language = ResourceBundle
                    .getBundle("edu/norrovo/bsm/jEMS/gui/ObjectSelectorDialog");
        private static final Logger log = Logger.getLogger(ObjectSelectorDialog.class.getName());

        /**
         * Sentinel for emcsObjectType meaning no type restriction; validateAcronym skips the type
         * check when the field holds this value.
         */
        private static final int NULL = -1;

        /**
         * Runs once when the class loads, so the logger level follows the user's LOGGING_LEVEL
         * setting as read at that moment.
         */
        static
            {
                log.setLevel(Level.toLevel(UserSettings.instance()
                            .getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
            }

        /**
         * The open dialog, or null when none is open; the factories read it and every closing path
         * clears it.
         */
        private static ObjectSelectorDialog instance = null;

        /**
         * Builds and shows the dialog only when none is open; otherwise it returns the open one
         * and ignores every argument. For example, a second call with a different callback gets
         * the first dialog, which still reports to the first callback.
         */
        public static ObjectSelectorDialog instance(Point p,
                    ObjectSelectorCallback objSelector)
            {
                if (instance == null)
                    instance = new ObjectSelectorDialog(p, objSelector);
                return instance;
            }

        /**
         * Like the other factories, but limits accepted objects to emcsObjectType; the limit is
         * ignored when a dialog is already open.
         */
        public static ObjectSelectorDialog instance(Point p,
                    int emcsObjectType, ObjectSelectorCallback objSelector)
            {
                if (instance == null)
                    instance = new ObjectSelectorDialog(p, objSelector,
                                emcsObjectType);
                return instance;
            }

        /**
         * Same reuse rule; mainFrame becomes the dialog's owner instead of the application's main
         * window.
         */
        public static ObjectSelectorDialog instance(Point p,
                    JFrame mainFrame, ObjectSelectorCallback objSelector)
            {
                if (instance == null)
                    instance = new ObjectSelectorDialog(p, mainFrame,
                                objSelector);
                return instance;
            }

        /**
         * Combines an owner frame with a type restriction; arguments are dropped when a dialog
         * already exists.
         */
        public static ObjectSelectorDialog instance(Point p,
                    JFrame mainFrame, ObjectSelectorCallback objSelector,
                    int emcsObjectType)
            {
                if (instance == null)
                    instance = new ObjectSelectorDialog(p, mainFrame,
                                objSelector, emcsObjectType);
                return instance;
            }

        /**
         * Also pre-fills the acronym field with the given text; as with the others, nothing is
         * pre-filled when a dialog is already open.
         */
        public static ObjectSelectorDialog instance(Point p,
                    JFrame mainFrame, ObjectSelectorCallback objSelector,
                    int emcsObjectType, String acronym)
            {
                if (instance == null)
                    instance = new ObjectSelectorDialog(p, mainFrame,
                                objSelector, emcsObjectType, acronym);
                return instance;
            }

        /**
         * Receives the looked-up object once validation succeeds.
         */
        private ObjectSelectorCallback callback;
        private ObjectSelectorPanel objectSelector;
        /**
         * Either NULL or the only object type validateAcronym will accept.
         */
        private int emcsObjectType;

        /**
         * Creates new form ObjectSelectorDialog
         */
        private ObjectSelectorDialog(Component position,
                    ObjectSelectorCallback callback)
            {
                // Owner is the main application window, and false makes the dialog non-modal, so
                // the constructor returns as soon as it is shown.
                super(JemsMDI.instance(), language
                            .getString("EMCS_Object_Selector_Dialog"), false);
                log.info("Calling ObjectSelectorDialog");
                // No type restriction for this form.
                this.emcsObjectType = NULL;
                this.callback = callback;
                // Must run before the next lines, because it creates panelContent, which the
                // selector panel is added to.
                initComponents();
                objectSelector = new ObjectSelectorPanel(this);
                panelContent.add(objectSelector, BorderLayout.SOUTH);
                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                // Centres the dialog over the given component rather than placing it at a fixed
                // point.
                setLocationRelativeTo(position);
                // Packs again after the selector panel is added; the pack inside initComponents
                // ran before the panel existed.
                pack();
                setVisible(true);
                setEnabled(true);
                // Runs after the panel exists, since the listener is attached to the panel's text
                // field.
                addReturnKeyListeners();
            }

        /**
         * Creates new form ObjectSelectorDialog
         */
        private ObjectSelectorDialog(Point position,
                    ObjectSelectorCallback callback)
            {
                super(JemsMDI.instance(), language
                            .getString("EMCS_Object_Selector_Dialog"), false);
                this.emcsObjectType = NULL;
                this.callback = callback;
                initComponents();
                objectSelector = new ObjectSelectorPanel(this);
                panelContent.add(objectSelector, BorderLayout.SOUTH);
                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                // Places the dialog's top-left corner at the given screen point.
                setLocation(position);
                pack();
                setVisible(true);
                setEnabled(true);
                addReturnKeyListeners();
            }

        /**
         * Creates new form ObjectSelectorDialog
         */
        private ObjectSelectorDialog(Point position,
                    ObjectSelectorCallback callback, int emcsObjectType)
            {
                super(JemsMDI.instance(), language
                            .getString("EMCS_Object_Selector_Dialog"), false);
                this.emcsObjectType = emcsObjectType;
                this.callback = callback;
                initComponents();
                // The panel gets the type as well as the dialog, which keeps its own copy for
                // validation.
                objectSelector = new ObjectSelectorPanel(this, emcsObjectType);
                panelContent.add(objectSelector, BorderLayout.SOUTH);
                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                setLocation(position);
                pack();
                setVisible(true);
                setEnabled(true);
                addReturnKeyListeners();
            }

        /**
         * Creates new form ObjectSelectorDialog
         */
        private ObjectSelectorDialog(Point position, JFrame mainFrame,
                    ObjectSelectorCallback callback)
            {
                super(mainFrame, language
                            .getString("EMCS_Object_Selector_Dialog"), false);
                this.emcsObjectType = NULL;
                this.callback = callback;
                initComponents();
                // The panel receives the owner frame too.
                objectSelector = new ObjectSelectorPanel(this, mainFrame);
                panelContent.add(objectSelector, BorderLayout.SOUTH);
                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                setLocation(position);
                pack();
                setVisible(true);
                setEnabled(true);
                addReturnKeyListeners();
            }

        /**
         * Creates new form ObjectSelectorDialog
         */
        private ObjectSelectorDialog(Point position, JFrame mainFrame,
                    ObjectSelectorCallback callback, int emcsObjectType)
            {
                super(mainFrame, language
                            .getString("EMCS_Object_Selector_Dialog"), false);
                this.emcsObjectType = emcsObjectType;
                this.callback = callback;
                initComponents();
                // Both the frame and the type restriction are passed on to the panel.
                objectSelector = new ObjectSelectorPanel(this, mainFrame,
                            emcsObjectType);
                panelContent.add(objectSelector, BorderLayout.SOUTH);
                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                setLocation(position);
                pack();
                setVisible(true);
                setEnabled(true);
                addReturnKeyListeners();
            }

        /**
         * Creates new form ObjectSelectorDialog, pre-filled with the given
         * acronym.
         */
        private ObjectSelectorDialog(Point position, JFrame mainFrame,
                    ObjectSelectorCallback callback, int emcsObjectType,
                    String acronym)
            {
                super(mainFrame, language
                            .getString("EMCS_Object_Selector_Dialog"), false);
                this.emcsObjectType = emcsObjectType;
                this.callback = callback;
                initComponents();
                objectSelector = new ObjectSelectorPanel(this, mainFrame,
                            emcsObjectType);
                // Fills the field before the dialog is shown, so the user sees the acronym and can
                // confirm it with OK or Enter.
                objectSelector.setAcronym(new EmcsAcronym(acronym));
                panelContent.add(objectSelector, BorderLayout.SOUTH);
                setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                setLocation(position);
                pack();
                setVisible(true);
                setEnabled(true);
                addReturnKeyListeners();
            }

        /**
         * Pressing Enter in the selector's text field validates the selection.
         */
        private void addReturnKeyListeners()
            {
                // Enter in the panel's text field behaves like the OK button.
                objectSelector.addTextFieldKeyListener(new KeyAdapter()
                    {
                        @Override
                        public void keyPressed(KeyEvent evt)
                            {
                                if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                                    {
                                        // Clears the shared instance before validating, as
                                        // buttonOKActionPerformed does.
                                        instance = null;
                                        validateAcronym();
                                    }
                            }
                    });
            }

        /**
         * This method is called from within the constructor to initialize the
         * form.
         */
        private void initComponents()
            {
                panelContent = new JPanel();
                panelB1 = new JPanel();
                panelB2 = new JPanel();
                buttonOK = new JButton();
                buttonCancel = new JButton();

                // The layout is fixed by the preferred button sizes and the packed panel.
                setResizable(false);
                // Every time the dialog loses focus it asks for focus back through
                // dialogFocusLost.
                addFocusListener(new FocusAdapter()
                    {
                        @Override
                        public void focusLost(FocusEvent evt)
                            {
                                dialogFocusLost(evt);
                            }
                    });
                // The window's close control goes through closeDialog so the shared instance is
                // cleared; DISPOSE_ON_CLOSE then also disposes the window.
                addWindowListener(new WindowAdapter()
                    {
                        @Override
                        public void windowClosing(WindowEvent evt)
                            {
                                closeDialog(evt);
                            }
                    });

                // panelContent starts empty here; each constructor adds the selector panel to its
                // SOUTH area afterwards.
                panelContent.setBorder(BorderFactory.createEtchedBorder());
                getContentPane().add(panelContent, BorderLayout.CENTER);

                panelB1.setLayout(new BorderLayout());

                // Alt+O triggers OK and Alt+C triggers Cancel.
                buttonOK.setMnemonic(KeyEvent.VK_O);
                buttonOK.setText(language.getString("OK"));
                buttonOK.setBorder(BorderFactory
                            .createBevelBorder(BevelBorder.RAISED));
                buttonOK.setHorizontalTextPosition(SwingConstants.CENTER);
                // Both buttons use a fixed 60 by 26 size, so labels from the resource bundle must
                // fit that width.
                buttonOK.setPreferredSize(new Dimension(60, 26));
                buttonOK.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent evt)
                            {
                                buttonOKActionPerformed(evt);
                            }
                    });
                panelB2.add(buttonOK);

                buttonCancel.setMnemonic(KeyEvent.VK_C);
                buttonCancel.setText(language.getString("Cancel"));
                buttonCancel.setBorder(BorderFactory
                            .createBevelBorder(BevelBorder.RAISED));
                buttonCancel.setPreferredSize(new Dimension(60, 26));
                buttonCancel.addActionListener(new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent evt)
                            {
                                buttonCancelActionPerformed(evt);
                            }
                    });
                // Adds Enter on the focused Cancel button as a second way to cancel, besides a
                // click.
                buttonCancel.addKeyListener(new KeyAdapter()
                    {
                        @Override
                        public void keyPressed(java.awt.event.KeyEvent evt)
                            {
                                buttonCancelKeyPress(evt);
                            }
                    });
                panelB2.add(buttonCancel);

                // The button row sits at the right of the bottom strip.
                panelB1.add(panelB2, BorderLayout.EAST);

                getContentPane().add(panelB1, BorderLayout.SOUTH);

                // Sizes the frame for the buttons alone; constructors pack again once the selector
                // panel is in.
                pack();
            }

        private void buttonOKActionPerformed(ActionEvent evt)
            {
                // Clearing the instance first means a later factory call builds a new dialog even
                // if validation keeps this one open.
                instance = null;
                validateAcronym();
            }

        /** Keeps the focus on the dialog. */
        private void dialogFocusLost(FocusEvent evt)
            {
                // Asks to take focus back whenever it is lost, which keeps this dialog in front of
                // other windows while it is open.
                requestFocus();
            }

        private void buttonCancelKeyPress(KeyEvent evt)
            {
                // VK_ENTER is a static constant reached through the event object; it is the same
                // value as KeyEvent.VK_ENTER.
                if (evt.getKeyCode() == evt.VK_ENTER)
                    {
                        instance = null;
                        setVisible(false);
                        dispose();
                    }
            }

        private void buttonCancelActionPerformed(ActionEvent evt)
            {
                // Cancelling clears the instance, hides the dialog and disposes it without calling
                // the callback.
                instance = null;
                setVisible(false);
                dispose();
            }

        /** Closes the dialog */
        private void closeDialog(WindowEvent evt)
            {
                // Called from windowClosing; it does the same work as Cancel.
                instance = null;
                setVisible(false);
                dispose();
            }

        /**
         * Reads the acronym from the panel, upper-cases it, finds the exact matching object and
         * checks its type. On success it hides the dialog, calls back and disposes. On a type
         * mismatch or a failed lookup the dialog stays open.
         */
        private void validateAcronym()
            {
                log.info("Calling validateAcronym");
                // The acronym typed in, or pre-filled, in the selector panel.
                EmcsAcronym acr = objectSelector.getAcronym();
                try
                    {
                        // A null acronym throws here and goes straight to the catch block.
                        acr.toUpperCase();
                        EmcsObject obj = ObjectsTable.lookupExact(acr);
                        // Runs only when a type was given; for example, a dialog opened with type
                        // 3 rejects an object of type 5, while a NULL dialog accepts any type.
                        if (emcsObjectType != NULL
                                    && obj.getEmcsObjectType() != emcsObjectType)
                            {
                                ErrorDialog
                                            .showErrorMessage(language
                                                        .getString("ERROR_Incorrect_object_type_selected"));
                                // Empties the field and returns without disposing, so the user can
                                // try another acronym in the same dialog.
                                objectSelector.clear();
                                return;
                            }
                        // Hidden before the callback runs and disposed only after the callback
                        // returns.
                        setVisible(false);
                        callback.callBackAction(obj);

                        dispose();
                    }

                catch (NullPointerException ex)
                    {
                        // Reached when a null value is dereferenced during lookup or the type
                        // check; the dialog is not disposed, so the user can correct the entry.
                        log.error("acr = " + acr);
                        JOptionPane
                                    .showMessageDialog(
                                                this,
                                                language.getString("ERROR_Revise_selection_or_update_profiles."),
                                                language.getString("Object_Table_Lookup_Error"),
                                                JOptionPane.ERROR_MESSAGE);
                    }
            }

        // Variables declaration
        private JButton buttonCancel;
        /**
         * Each of these is created in initComponents and then set up there.
         */
        private JButton buttonOK;
        private JPanel panelB1;
        private JPanel panelB2;
        private JPanel panelContent;
        // End of variables declaration

    }
