/*
 * Runs a non-modal find and replace dialog over the code text pane of a DclWorkspacePanel. The
 * Find tab and the Replace tab each carry their own copy of the key field, the case and whole-word
 * boxes and the direction radios, and listeners copy each change to the twin control on the other
 * tab. Every search goes through findNext, which reads the document text, picks a start offset,
 * finds and selects the match, and replaces it when asked. The search position lives in
 * searchIndex and firstSearch. These are shared by findNext, the direction radios and a mouse
 * listener on the pane. setCodeArea must have bound codeTextPane before any search runs.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 *
 * @description
 *      Displays a dialog that allows search/replace of text in a code text pane.
 */
public class SearchReplaceDialog extends JDialog {
    
    ////////////////////////////////////////////////////////////////////////////
    //CONSTANTS
    ////////////////////////////////////////////////////////////////////////////
    private static final long serialVersionUID = 100L;
    private static final Logger log = 
            Logger.getLogger(SearchReplaceDialog.class.getName());
    
    private static final String RESOURCE_BUNDLE = 
        "edu/norrovo/bsm/jEMS/gui/SearchReplaceDialog";
    /**
     * Loaded once when the class initialises. If the bundle cannot be found,
     * ResourceBundle.getBundle throws and the class fails to load.
     */
    private static final ResourceBundle language = ResourceBundle.getBundle(RESOURCE_BUNDLE);    
    
    /**
     * Serve both as tab indices and as constructor modes. The Find tab is added first, so it has
     * index 0, and the Replace tab has index 1.
     */
    public static final int FIND = 0;
    public static final int REPLACE = 1;    
    
    ////////////////////////////////////////////////////////////////////////////
    //MEMBER VARIABLES
    ////////////////////////////////////////////////////////////////////////////
    private JButton buttonClose0;
    private JButton buttonClose1;
    private JButton buttonFindNext;
    private JButton buttonReplace;
    private JButton buttonReplaceAll;
    /**
     * Controls ending in 0 sit on the Find tab and those ending in 1 sit on the Replace tab. The
     * action and focus handlers below keep each pair holding the same value.
     */
    private JCheckBox checkCase0;
    private JCheckBox checkCase1;
    private JCheckBox checkWhole0;
    private JCheckBox checkWhole1;
    private JLabel labelFind0;
    private JLabel labelFind1;
    private JLabel labelReplace;
    private JPanel panelFind;
    private JPanel panelOptions0;
    private JPanel panelOptions1;
    private JPanel panelReplace;
    private JRadioButton radioDown0;
    private JRadioButton radioDown1;
    private JRadioButton radioUp0;
    private JRadioButton radioUp1;
    private JTabbedPane tabbedPane;
    private JTextField textFind0;
    private JTextField textFind1;
    private JTextField textReplace;
    private ButtonGroup findDirectionGroup;
    private ButtonGroup replaceDirectionGroup;
    /**
     * The pane being searched. It is set in setCodeArea, and findNext reads and edits its
     * document.
     */
    private JTextPane codeTextPane;


    ////////////////////////////////////////////////////////////////////////////
    //CONSTRUCTORS --
    ////////////////////////////////////////////////////////////////////////////

    public SearchReplaceDialog(int mode, DclWorkspacePanel dclPanel) {
        // The dialog is owned by the main window and is modeless (false), so the user can keep
        // editing code while it is open.
        super(JemsMDI.instance(), false);
        log.info("Calling SearchReplaceDialog");
        // Binds the pane and resets the search state before any controls exist. Nothing here
        // touches the controls, so this order is allowed.
        setCodeArea(dclPanel);
        
        initComponents();
        
        // The groups are built after initComponents because the radio buttons must already exist.
        // Each tab gets its own group, so up/down exclude each other within a tab only.
        findDirectionGroup = new ButtonGroup();
        replaceDirectionGroup = new ButtonGroup();
        findDirectionGroup.add(radioDown0);
        findDirectionGroup.add(radioUp0);
        replaceDirectionGroup.add(radioDown1);
        replaceDirectionGroup.add(radioUp1);
               
        // Both tabs start out searching down.
        radioDown0.setSelected(true);
        radioDown1.setSelected(true);

        pack();
        // The dialog is shown before the tab is selected and focus is requested. Swing grants a
        // focus request only to a component that is displayed.
        setVisible(true);
        tabbedPane.setSelectedIndex(mode);
        // The caret starts in the key field of whichever tab the mode opened.
        if (mode == FIND) {
            textFind0.requestFocus();
        } else {
            textFind1.requestFocus();
        }
    }
 
    ////////////////////////////////////////////////////////////////////////////
    //Methods
    ////////////////////////////////////////////////////////////////////////////    
    public void initialize(int tab, DclWorkspacePanel dclPanel) {
        log.info("Calling initialize");
        tabbedPane.setSelectedIndex(tab);
        setCodeArea(dclPanel);
        setVisible(true);        
    }
    
    /**
     * Points the dialog at the pane of the given panel and resets the search state. After this,
     * the next findNext takes its start from the caret. Each call attaches a mouse listener to the
     * pane it was given.
     */
    public void setCodeArea(DclWorkspacePanel dclPanel) {
        log.info("Calling setCodeArea");
        codeTextPane = dclPanel.getCodeTextPane();
        firstSearch = true;
        searchIndex = -1;
        // Clicking in the pane usually moves the caret. Setting firstSearch makes the next search
        // begin at the new caret rather than at the old searchIndex. Caret moves made by findNext
        // itself do not pass through here, so repeated searches keep their place.
        codeTextPane.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                //reset search index on a mouse presses
                firstSearch = true;
            }
        });        
    }
    
    /**
     * Builds both tabs with GridBagLayout and wires every control to its handler. The Find panel
     * is added to the tabbed pane before the Replace panel, and that order is what gives FIND and
     * REPLACE their index meaning.
     */
    private void initComponents() {
        tabbedPane = new JTabbedPane();
        panelFind = new JPanel();
        labelFind0 = new JLabel();
        textFind0 = new JTextField();
        buttonFindNext = new JButton();
        buttonClose0 = new JButton();
        panelOptions0 = new JPanel();
        checkWhole0 = new JCheckBox();
        checkCase0 = new JCheckBox();
        radioUp0 = new JRadioButton();
        radioDown0 = new JRadioButton();
        panelReplace = new JPanel();
        labelFind1 = new JLabel();
        textFind1 = new JTextField();
        labelReplace = new JLabel();
        textReplace = new JTextField();
        buttonReplace = new JButton();
        buttonReplaceAll = new JButton();
        buttonClose1 = new JButton();
        panelOptions1 = new JPanel();
        checkWhole1 = new JCheckBox();
        checkCase1 = new JCheckBox();
        radioUp1 = new JRadioButton();
        radioDown1 = new JRadioButton();

        GridBagConstraints gridBagConstraints;

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(language.getString("Find_and_Replace"));
        setName("Find and Replace");
        setResizable(false);
        // Closing the window from its frame goes to closeDialog, the same as the Close buttons.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        panelFind.setLayout(new java.awt.GridBagLayout());

        labelFind0.setForeground(new java.awt.Color(102, 102, 153));
        labelFind0.setText(language.getString("Find_what"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 20);
        panelFind.add(labelFind0, gridBagConstraints);

        // The key is copied to the other tab only when this field loses focus. A key typed and
        // then searched without leaving the field is not copied to the other tab.
        textFind0.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                find0TextChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 13;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        panelFind.add(textFind0, gridBagConstraints);

        buttonFindNext.setMnemonic('F');
        buttonFindNext.setText(language.getString("Find_Next"));
        buttonFindNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                findNextAction(evt);
            }
        });

        panelFind.add(buttonFindNext, new java.awt.GridBagConstraints());

        buttonClose0.setMnemonic('C');
        buttonClose0.setText(language.getString("Close"));
        buttonClose0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        panelFind.add(buttonClose0, gridBagConstraints);

        // The font style 1 is Font.BOLD. The titled border groups the search options.
        panelOptions0.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), language.getString("Options"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(102, 102, 153)));
        panelOptions0.setLayout(new java.awt.GridBagLayout());

        checkWhole0.setMnemonic('W');
        checkWhole0.setText(language.getString("Whole_words_only"));
        checkWhole0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                wholeWordAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        panelOptions0.add(checkWhole0, gridBagConstraints);

        checkCase0.setMnemonic('M');
        checkCase0.setText(language.getString("Match_case"));
        checkCase0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                caseAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panelOptions0.add(checkCase0, gridBagConstraints);

        radioUp0.setMnemonic('u');
        radioUp0.setText(language.getString("Search_up"));
        radioUp0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upDownRadioAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panelOptions0.add(radioUp0, gridBagConstraints);

        radioDown0.setMnemonic('d');
        radioDown0.setText(language.getString("Search_down"));
        radioDown0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upDownRadioAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        panelOptions0.add(radioDown0, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        panelFind.add(panelOptions0, gridBagConstraints);

        tabbedPane.addTab(language.getString("Find"), panelFind);

        panelReplace.setLayout(new java.awt.GridBagLayout());

        labelFind1.setForeground(new java.awt.Color(102, 102, 153));
        labelFind1.setText(language.getString("Find_what"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 20);
        panelReplace.add(labelFind1, gridBagConstraints);

        // This mirrors the Find tab's focus listener, so whichever key field was edited last and
        // then left wins.
        textFind1.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                find1TextChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 13;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        panelReplace.add(textFind1, gridBagConstraints);

        labelReplace.setForeground(new java.awt.Color(102, 102, 153));
        labelReplace.setText(language.getString("Replace_what"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 8;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 20);
        panelReplace.add(labelReplace, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        panelReplace.add(textReplace, gridBagConstraints);

        buttonReplace.setMnemonic('R');
        buttonReplace.setText(language.getString("Replace"));
        buttonReplace.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                replaceAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panelReplace.add(buttonReplace, gridBagConstraints);

        buttonReplaceAll.setMnemonic('A');
        buttonReplaceAll.setText(language.getString("Replace_All"));
        buttonReplaceAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                replaceAllAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        panelReplace.add(buttonReplaceAll, gridBagConstraints);

        buttonClose1.setMnemonic('C');
        buttonClose1.setText(language.getString("Close"));
        buttonClose1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        panelReplace.add(buttonClose1, gridBagConstraints);

        panelOptions1.setBorder(javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(), language.getString("Options"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", 1, 12), new java.awt.Color(102, 102, 153)));
        panelOptions1.setLayout(new java.awt.GridBagLayout());

        checkWhole1.setMnemonic('W');
        checkWhole1.setText(language.getString("Whole_words_only"));
        checkWhole1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                wholeWordAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        panelOptions1.add(checkWhole1, gridBagConstraints);

        checkCase1.setMnemonic('M');
        checkCase1.setText(language.getString("Match_case"));
        checkCase1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                caseAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panelOptions1.add(checkCase1, gridBagConstraints);

        radioUp1.setMnemonic('u');
        radioUp1.setText(language.getString("Search_up"));
        radioUp1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upDownRadioAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        panelOptions1.add(radioUp1, gridBagConstraints);

        radioDown1.setMnemonic('d');
        radioDown1.setText(language.getString("Search_down"));
        radioDown1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upDownRadioAction(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        panelOptions1.add(radioDown1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        panelReplace.add(panelOptions1, gridBagConstraints);

        tabbedPane.addTab(language.getString("Replace"), panelReplace);

        getContentPane().add(tabbedPane, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * Copies the Replace tab's key into the Find tab's field.
     */
    private void find1TextChanged(java.awt.event.FocusEvent evt) {
        textFind0.setText(textFind1.getText());
    }

    /**
     * Copies the Find tab's key into the Replace tab's field.
     */
    private void find0TextChanged(java.awt.event.FocusEvent evt) {
        textFind1.setText(textFind0.getText());
    }

    /**
     * Only the visible tab's checkbox can fire this. The selected tab index therefore tells which
     * box is the source, and its state is copied to its twin.
     */
    private void caseAction(java.awt.event.ActionEvent evt) {
        if (tabbedPane.getSelectedIndex() == FIND) {
            checkCase1.setSelected(checkCase0.isSelected());        
        } else {
            checkCase0.setSelected(checkCase1.isSelected());        
        }
    }

    /**
     * Works the same way as caseAction, but for the whole-word boxes.
     */
    private void wholeWordAction(java.awt.event.ActionEvent evt) {
        if (tabbedPane.getSelectedIndex() == FIND) {
            checkWhole1.setSelected(checkWhole0.isSelected());        
        } else {
            checkWhole0.setSelected(checkWhole1.isSelected());        
        }
    }

    /**
     * Copies both radios of the active tab to the other tab. This copy keeps the two ButtonGroups
     * agreeing.
     */
    private void upDownRadioAction(java.awt.event.ActionEvent evt) {
        if (tabbedPane.getSelectedIndex() == FIND) {
            radioDown1.setSelected(radioDown0.isSelected());        
            radioUp1.setSelected(radioUp0.isSelected());        
        } else {
            radioDown0.setSelected(radioDown1.isSelected());        
            radioUp0.setSelected(radioUp1.isSelected());        
        }    
        //reset search index
        searchIndex = -1;
        firstSearch = true;
    }

    /**
     * Calls findNext over and over with replacing on and per-call messages off, counting each
     * FOUND (1) result. It stops on ERROR (-1) with no summary, or on NOT_FOUND (0) with a
     * summary. Only matches from the current position onward, in the chosen direction, are
     * replaced. For example, with text "a a a", key "a", replacement "bb", caret 0 and direction
     * down, there are three passes and the message reads "3 replacements made".
     */
    private void replaceAllAction(ActionEvent evt) {
        int counter = 0;
        while (true) {
            int result = findNext(true, false);
            // An error dialog has already been shown by findNext, for an empty key or a bad
            // whole-word key.
            if (result == -1) {
                //error 
                break;
            }
            if (result == 0) {
                JOptionPane.showMessageDialog(
                        JemsMDI.instance(),
                        counter + " replacements made.",
                        "Search / Replace Result",
                        JOptionPane.INFORMATION_MESSAGE);
                break;
            }
            counter++;
        }
    }

    /**
     * Finds the next match in the Replace tab's settings and replaces it straight away, without
     * needing a prior Find Next. On no match it shows the not-found message.
     */
    private void replaceAction(ActionEvent evt) {      
        findNext(true, true);
    }

    /**
     * Hides the dialog instead of disposing it, so its fields and search state remain for
     * initialize to reuse.
     */
    private void closeAction(java.awt.event.ActionEvent evt) {                                                
        setVisible(false);
    }                                               

    /**
     * Searches with the Find tab's options and key, without replacing, and reports when nothing is
     * found.
     */
    private void findNextAction(java.awt.event.ActionEvent evt) {                                                
        findNext(false, true);
    }                                               

    private void closeDialog(java.awt.event.WindowEvent evt) {                             
       setVisible(false);
    }                            
                 
    /**
     * This is the offset where the next search begins. Down searches call indexOf from here. Up
     * searches call lastIndexOf from one before here, so a match that starts exactly at this
     * offset is skipped.
     */
    private int searchIndex = -1;
    /**
     * When true, the next findNext copies the caret position into searchIndex before searching.
     */
    private boolean firstSearch = true;
    private int oldCursorPosition = -1;
    
    /**
     * These are the return codes of findNext. replaceAllAction tests the literal values -1 and 0,
     * which match ERROR and NOT_FOUND.
     */
    private final int ERROR = -1;
    private final int NOT_FOUND = 0;
    private final int FOUND = 1;
    
    //characters that separate words
    //NOTE: keywords should never contain these characters
    private static final char[] wordSeparators = {
        ' ', '\t', '\n', '\r', '\f', 
        '.', 
        ',', ':', ';',
        '-', '+', 
        '*', '(', ')', '[', ']', 
        '{', '}', 
        '<', '>', 
        '/', '\\',
        '\'','\"', '&', '^', '#'
    };    

    static {
        // Static initialisers run in textual order, so log is already set when this block changes
        // its level to the user's configured logging level.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
                UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    
    /**
     * Linear scan of wordSeparators. Returns true only for characters in that list, so letters,
     * digits and underscore count as part of a word.
     */
    private boolean isSeparator(char ch) {
        for (int i = 0; i < wordSeparators.length; i++) {
            if (ch == wordSeparators[i]) {
                return true;
            }
        }
        return false;
    }    

    /**
     * Finds the next occurrence of the key from searchIndex, selects it in the pane and, when
     * doReplace is set, replaces it. It returns FOUND, NOT_FOUND or ERROR. The showMessage flag
     * controls only the not-found popup; error dialogs always appear.
     */
    private int findNext(boolean doReplace, boolean showMessage) {
        
        boolean wholeWordFlag;
        boolean caseFlag;
        boolean upFlag;
        // The Replace tab's controls are used whenever replacing and the Find tab's otherwise.
        // Both Replace and Replace All follow the Replace tab's options.
        if (doReplace) {
            wholeWordFlag = checkWhole1.isSelected();
            caseFlag = checkCase1.isSelected();
            upFlag = radioUp1.isSelected();
        } else {
            wholeWordFlag = checkWhole0.isSelected();
            caseFlag = checkCase0.isSelected();
            upFlag = radioUp0.isSelected();
        }
        
        //get the text
        DefaultStyledDocument doc = 
                (DefaultStyledDocument) codeTextPane.getDocument();
        String codeString = "";
        try {    
            // The text runs from offset 0, so indices in codeString match document offsets, which
            // setCaretPosition needs later. If getText fails, codeString stays empty and the
            // search reports not found.
            codeString = doc.getText(0, doc.getLength());
        } catch (BadLocationException ex) {
            log.error("BadLocationException caught", ex.getCause());
        }
        
        //get the current position of the cursor        
        int pos;
        pos = codeTextPane.getCaretPosition();        

        // This start position is taken before the key is checked, so an empty key still uses up
        // the first-search reset.
        if (firstSearch) {
            searchIndex = pos;
            firstSearch = false;
        }  
        
        String key = "";
        if (doReplace) {
            key = textFind1.getText();
        } else {
            key = textFind0.getText();
        }
        // With an empty key, indexOf would match at every position, so the search is refused here.
        if (key.length() == 0) {
            ErrorDialog.showErrorMessage("Enter text to find.");
            return ERROR;
        }        
        
        // Lower-casing both the text and the key turns the search case-insensitive while leaving
        // the document itself unchanged.
        if (caseFlag == false) {
            //not case sensitive
            codeString = codeString.toLowerCase();
            key = key.toLowerCase();
        }

        // In whole-word mode, a key that holds any separator is refused and the offending
        // character is named. For example, "foo.bar" fails on '.'.
        if (wholeWordFlag) {
            //check for invalid strings            
            for (int i = 0; i < wordSeparators.length; i++) {
                if (key.indexOf(wordSeparators[i]) >= 0) {
                    ErrorDialog.showErrorMessage(
                        "Search string contains word separator: '" + 
                        wordSeparators[i] + "'."
                    );
                    return ERROR;
                }
            }
        }
        
        // The replacement text is read only when replacing.
        String replaceText = "";
        if (doReplace) {
            replaceText = textReplace.getText();
        }        

        int start = -1;
        int finish = -1;
        boolean found = false;
        // The loop keeps searching until a match passes the whole-word test or no occurrence
        // remains. Every rejected match moves searchIndex past itself, so the loop always makes
        // progress.
        while (found == false) {
            if (upFlag) {
                // A fromIndex of -1, reached when searchIndex is 0, makes lastIndexOf return -1.
                // So an upward search from the start finds nothing.
                start = codeString.lastIndexOf(key, searchIndex - 1);
            } else {
                // indexOf treats a negative start as 0.
                start = codeString.indexOf(key, searchIndex);
            }
            if (start < 0) {
                //no more
                if (showMessage) {
                    JOptionPane.showMessageDialog(
                        JemsMDI.instance(),
                        "Search string not found",
                        "Search / Replace Result",
                        JOptionPane.INFORMATION_MESSAGE
                    );
                }
                return NOT_FOUND;
            }
            finish = start + key.length();
            if (wholeWordFlag) {
                //a match touching either end of the text counts as bounded on that side
                if (start >= 0 && finish <= codeString.length()) {
                    // A match counts as a whole word when the character before it and the
                    // character after it are separators, or when the match touches either end of
                    // the text. For example, in "cat concat cat" with key "cat", 0..3 passes,
                    // 7..10 fails because 'n' precedes it (so searchIndex becomes 10), and 11..14
                    // passes because it ends the text.
                    if ((start == 0 || isSeparator(codeString.charAt(start - 1))) &&
                            (finish == codeString.length()
                                    || isSeparator(codeString.charAt(finish)))) {
                        //match found
                        found = true;
                    } else {
                        //update the last search index
                        if (upFlag) {
                            // Going up, the next try looks before this rejected match. Going down,
                            // it looks after it.
                            searchIndex = start;
                        } else {
                            searchIndex = finish;
                        }
                    }
                } else {
                    //no more
                    if (showMessage) {
                        JOptionPane.showMessageDialog(
                            JemsMDI.instance(),
                            "Search string not found",
                            "Search / Replace Result",
                            JOptionPane.INFORMATION_MESSAGE
                        );
                    }
                    return NOT_FOUND;
                }
            } else { 
                //match found and not whole word
                found = true;
            }
        }

        // Moves the position past the match in the search direction, so a repeated call finds the
        // next occurrence and not the same one.
        if (upFlag) {
            //update the last search index
            searchIndex = start;
        } else {
            //update the last search index
            searchIndex = finish;
        }

        //the string has been found: set focus to text pane
        codeTextPane.requestFocus();

        // Setting the caret at start and then moving it to finish selects exactly the matched
        // range.
        codeTextPane.setCaretPosition(start);
        codeTextPane.moveCaretPosition(finish);
        if (doReplace) {
            // Replaces the match and then reselects the inserted text, so the user can see what
            // changed.
            codeTextPane.replaceSelection(replaceText);
            codeTextPane.setSelectionStart(start);
            codeTextPane.setSelectionEnd(start + replaceText.length());
            // Going down, the search resumes after the inserted text. A replacement that contains
            // the key therefore cannot be matched again, which keeps Replace All from looping
            // forever. Going up, searchIndex stays at start, so the next search looks before it.
            if (!upFlag) {
                //continue searching after the inserted text
                searchIndex = start + replaceText.length();
            }
        }
        return FOUND;
    }    

}
