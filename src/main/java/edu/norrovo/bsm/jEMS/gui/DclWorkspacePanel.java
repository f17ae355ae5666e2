/*
 * Provides the editing surface for one DCL code object. It holds a styled code pane inside a
 * scroll pane, a read-only line-number gutter shown as that scroll pane's row header, and a
 * right-click menu that inserts code fragments at the caret. Every insert into or removal from the
 * code document reaches insertUpdate or removeUpdate, which recount the lines over the whole text,
 * grow or trim the gutter so it shows one number per line, and set the modified flag. updateFont
 * builds the attribute set that setCode, insertString and the gutter numbers all use; until it
 * runs, text is inserted with a null attribute set. All pop-up items share one handler class keyed
 * by an int constant, which first works out the caret's line and tab count and then inserts a
 * skeleton, an object reference or the item's own label.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ObjectSelectorCallback;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.cbk.Debugger;
import edu.norrovo.bsm.jEMS.cbk.IncludeTextFrame;
import edu.norrovo.bsm.jEMS.util.DclFragment;
import edu.norrovo.bsm.jEMS.util.DclSyntaxHighlighter;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Registers itself as the DocumentListener of its own code document only, so the three listener
 * methods below run on each edit of docCode and never on edits of the gutter document.
 */
public class DclWorkspacePanel extends javax.swing.JPanel implements DocumentListener
{

    private static final long serialVersionUID = 100L;
    /**
     * Base name of the resource bundle that supplies the localized menu labels used in
     * initComponents.
     */
    private static final String RESOURCE_BUNDLE = "edu/norrovo/bsm/jEMS/gui/DclEditorFrame";
    /**
     * Loaded once at class initialisation; a missing bundle makes class loading fail with
     * MissingResourceException, and each key read through bundle.getString must exist or that call
     * throws.
     */
    private static final ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
    /**
     * Shared by every instance; each method logs its own name at info level, so info logging
     * traces every getter call and every edit.
     */
    private final static Logger log = Logger.getLogger(DclWorkspacePanel.class.getName());

    /**
     * Runs once per class load, after log is assigned, so all instances use the level read from
     * the user settings; log4j's Level.toLevel falls back to DEBUG when the stored text is not a
     * level name.
     */
    static
    {
        //set this logger's level from the user settings
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    //private members
    private EmcsObject cb;									//holds reference to the object that this DclWorkspace is associated with
    /**
     * Besides holding this panel, the frame supplies the cut, copy and paste actions for the
     * pop-up menu, is returned as the undo listener, and receives breakpoint toggles from gutter
     * clicks.
     */
    private DclEditorFrame editor;								//private reference to the associated frame that holds this Workspace
    /**
     * Null until updateFont runs; getCodeAreaFont returns it unchanged, so callers may see null
     * before the first font is applied.
     */
    private Font currentFont;									//holds the current font
    /**
     * Rebuilt on each updateFont call and used for every string this panel inserts, in the code
     * document and the gutter alike; it is null before the first call.
     */
    private MutableAttributeSet currentAttSet;					//holds the current attribute set
    /**
     * Because this panel listens to it, every change, including programmatic ones from setCode or
     * insertString, updates the gutter and the modified flag.
     */
    private DefaultStyledDocument docCode;						//holds the primary code document
    private EmcsTextPane textPaneCode;							//holds the primary JTextPane
    private StyledEditorKit editorKitCode;						//holds the primary editor kit
    private DclSyntaxHighlighter syntaxHighlighter;			//holds reference to the syntax highlighter
    /**
     * Its text is the column of numbers "1\n2\n...", one row per code line, kept in step by
     * updateGutter.
     */
    private JTextPane textPaneGutter;							//holds the side bar that has line numbers
    private DefaultStyledDocument docGutter;					//holds the document for the side bar (gutter)
    /**
     * Wraps the gutter pane so the scroll pane can show it as a row header beside the code.
     */
    private JViewport portGutter;								//holds the viewport for the gutter, used for row header
    /**
     * Used only as the right inset of the empty border first given to the gutter.
     */
    private final int GUTTER_PADDING = 5;						//add some padding to the gutter for aesthetics
    /**
     * Mirrors the number of rows the gutter currently shows. It starts at 0 while the gutter is
     * empty, but getLineCount never returns less than 1, so the first edit always adds the number
     * 1 to the gutter.
     */
    private int numberOfCodeLines;							//holds the total number of lines in the code text area
    /**
     * Set true by every insert or removal and reset only through setModifiedState, so after
     * setCode a caller that wants a clean state must clear it.
     */
    private boolean modified;									//flag to let other classes know if this workspace has been modified
    private Debugger debugger;									//holds the Debugger (if it exists) for this code: vestigial
    /**
     * A HashSet, so registering the same frame twice keeps a single entry; close() calls close on
     * each entry but does not empty the set.
     */
    private HashSet<IncludeTextFrame> includeWorkspaces = new HashSet<IncludeTextFrame>();		//holds a list of all the windows that are associated with the #include code block

    /**
     * Creates new form DclWorkspacePanel
     */
    public DclWorkspacePanel(DclEditorFrame editor, EmcsObject cb)
    {
        //initialize class members
        log.info("Calling DclWorkspacePanel");
        // The editor must be assigned before initComponents runs, because that method reads the
        // cut, copy and paste actions from it.
        this.editor = editor;
        this.cb = cb;
        // Starts clean; the flag is set to false again at the end of the constructor after all
        // components exist.
        modified = false;

        //add the GUI components to the JPanel
        initComponents();

        //create the DefaultStyledDocuments that will be needed for the text components
        docCode = new DefaultStyledDocument();
        // Registered before any text exists so the gutter tracks the document from its very first
        // insert.
        docCode.addDocumentListener(this);						//add a document listener so we can react whenever the document is updated
        // Zero means the gutter is still empty; the first insert moves this to at least 1.
        numberOfCodeLines = 0;

        //create the text panel for the code
        textPaneCode = new EmcsTextPane(docCode);
        // The pop-up menu built by initComponents is attached here, so initComponents has to run
        // before this point.
        textPaneCode.setComponentPopupMenu(popUpMenuCode);
        // EmcsTextPane's width overrides call getParent(), so the pane is placed in the viewport
        // straight after it is built and before any layout asks for its size.
        scrollPaneCode.setViewportView(textPaneCode);

        //create the gutter for line numbers
        docGutter = new DefaultStyledDocument();
        // Shares no document with the code pane; its text is written only by updateGutter through
        // insertString.
        textPaneGutter = new JTextPane(docGutter);
        // Read-only so typing cannot break the one-number-per-row layout that updateGutter depends
        // on when it trims rows.
        textPaneGutter.setEditable(false);
        // setBorder keeps only the last border given, so the grey line border set a few statements
        // below replaces this padded empty border.
        textPaneGutter.setBorder(BorderFactory.createEmptyBorder(
            0, 0, 0, GUTTER_PADDING));							//give the gutter some padding on the right side for aesthetics
        // Grey background sets the gutter apart from the code area, which is white while editable.
        textPaneGutter.setBackground(new Color(220, 220, 220));//give gutter a tint of grey to indicate that the gutter is not meant for code
        // Foreground colour for the line numbers themselves.
        textPaneGutter.setForeground(new Color(102, 102, 153));

        //create the viewport and attach the gutter pane, then make it the row header for the scolling code panel
        portGutter = new JViewport();
        // A 3-pixel line border in the gutter's own background grey, which shows as a grey margin
        // around the numbers.
        textPaneGutter.setBorder(new LineBorder(new Color(220, 220, 220), 3));
        // Adding the gutter pane to the viewport makes it the viewport's view component.
        portGutter.add(textPaneGutter);
        // As the row header, the gutter scrolls vertically together with the code but stays put
        // when the code scrolls sideways.
        scrollPaneCode.setRowHeader(portGutter);

        //create the mouseListener for the gutter
        final DclEditorFrame f = editor;
        // The gutter reacts to presses, not to typing; only the panel is passed on to the frame,
        // not the click position.
        textPaneGutter.addMouseListener(new MouseAdapter()
            {
            @Override
                public void mousePressed(MouseEvent evt)
                {
                    // Right or middle presses are ignored, so only a left press toggles a
                    // breakpoint.
                    if (SwingUtilities.isLeftMouseButton(evt))
                    {
                        // DclWorkspacePanel.this is needed because a plain this here would be the
                        // anonymous MouseAdapter.
                        f.toggleBreakPoint(DclWorkspacePanel.this);	//notify the parent frame to toggle a breakpoint at this location
                    }
                }
            });

        //create the object that will handle the syntax highlighting
        syntaxHighlighter = new DclSyntaxHighlighter(this);

        //set the modified flag
        modified = false;		//initialize at no-change state
    }

    /*=======================================================================================
	 * Methods that return reference to specific members of this class. Methods that write to a 
	 * member variable. Methods that read from a member variable. Methods that do utility 
	 * functions needed by the class
	 *=======================================================================================*/

    /**
     *  Applies the given font to the code and gutter documents
     */
    public void updateFont(java.awt.Font f)
    {
        // Applies font family, size and a tab set to all existing code text and the gutter, and
        // keeps the set for later inserts.
        log.info("Calling updateFont");
        currentFont = f;												//update the current font
        // A fresh set on each call so attributes from an earlier font are not carried into later
        // inserts.
        currentAttSet = new SimpleAttributeSet();						//create a new attribute set
        StyleConstants.setFontSize(currentAttSet, currentFont.getSize());	//set the font size
        StyleConstants.setFontFamily(currentAttSet, currentFont.getFamily());	//set the font family
        // Metrics are taken from this panel for font f, so tab widths match the font being
        // applied.
        FontMetrics fm = getFontMetrics(f);
        // The width of 'W' is the unit for the tab stops built below.
        int width = fm.charWidth('W');									//measure the size of the font width
        // Twenty stops are created, each two 'W' widths apart.
        int MAX_TABS = 20;
        TabStop[] tabs = new TabStop[MAX_TABS];									//tab stops two character widths apart
        for (int i = 0; i < MAX_TABS; i++) {
            // Stop i sits at i*2*width, so the first stop is at 0; with a 'W' width of 8 pixels
            // the stops fall at 0, 16, 32 and so on up to 304.
            tabs[i] = new TabStop(i * width * 2,TabStop.ALIGN_LEFT,TabStop.LEAD_NONE);
        }
        // The stops are wrapped in a TabSet so they can be stored as a paragraph attribute.
        TabSet tabSet = new TabSet(tabs);
        StyleConstants.setTabSet(currentAttSet, tabSet);
        StyleConstants.getLineSpacing(currentAttSet);
        // With replace set to false the family and size are merged into the existing runs, so
        // other character attributes already on the text stay in place.
        docCode.setCharacterAttributes(0, docCode.getLength(), currentAttSet, false);	//update the font for the code
        // The tab set is a paragraph attribute, so it only takes effect through this
        // paragraph-level call; both attribute calls reach changedUpdate, which leaves the
        // modified flag alone.
        docCode.setParagraphAttributes(0, docCode.getLength(), currentAttSet, false);	//update the font for the code
        // The gutter gets only family and size, with no tab set, so its row height follows the
        // same font as the code.
        SimpleAttributeSet gutterAttSet = new SimpleAttributeSet();						//create a new attribute set
        StyleConstants.setFontFamily(gutterAttSet, f.getFamily());						//set the font family
        StyleConstants.setFontSize(gutterAttSet, f.getSize());							//set the font size
        // Character attributes make existing gutter numbers use the new family and size.
        docGutter.setCharacterAttributes(0, docGutter.getLength(), gutterAttSet, false);//update the font for the gutter
        // Paragraph attributes for the same range as the character attributes above.
        docGutter.setParagraphAttributes(0, docGutter.getLength(), gutterAttSet, false);//update the font for the gutter
    }

    /**
     * Returns the frame passed to the constructor.
     */
    public DclEditorFrame getEditorFrame()
    {
        log.info("Calling getEditorFrame");
        return editor;
    }

    /**
     * Returns the EmcsTextPane, whose getText drops carriage returns.
     */
    public JTextPane getCodeTextPane()
    {
        log.info("Calling getCodeTextPane");
        return textPaneCode;
    }

    /**
     * Returns the read-only gutter pane.
     */
    public JTextPane getGutterTextPane()
    {
        log.info("Calling getGutterTextPane");
        return textPaneGutter;
    }

    /**
     * Returns the live code document; edits made through it still go through this panel's listener
     * methods.
     */
    public DefaultStyledDocument getCodeDocument()
    {
        log.info("Calling getCodeDocument");
        return docCode;
    }

    /**
     * Returns the gutter document, which holds one number per row followed by a newline.
     */
    public DefaultStyledDocument getGutterDocument()
    {
        log.info("Calling getGutterDocument");
        return docGutter;
    }

    /**
     * Returns the object given to the constructor, unchanged.
     */
    public EmcsObject getCbObject()
    {
        log.info("Calling getCbObject");
        return cb;
    }

    /**
     * Null until updateFont has run.
     */
    public Font getCodeAreaFont()
    {
        log.info("Calling getCodeAreaFont");
        return currentFont;
    }

    /**
     * Returns the shared set itself, not a copy, and null before updateFont has run.
     */
    public AttributeSet getCurrentAttributeSet()
    {
        log.info("Calling getCurrentAttributeSet");
        return currentAttSet;
    }

    /**
     * Returns the editor frame itself, so the frame is the object that listens for undoable edits.
     */
    public UndoableEditListener getUndoableEditListener()
    {
        log.info("Calling getUndoableEditListener");
        return editor;
    }

    /**
     * Registers an include window so that close() will also close it; duplicates are ignored by
     * the set.
     */
    public void addIncludeWorkspace(IncludeTextFrame includeFrame)
    {
        log.info("Calling addIncludeWorkspace");
        this.includeWorkspaces.add(includeFrame);
    }

    /**
     * Removing a frame that was never added has no effect.
     */
    public void removeIncludeWorkspace(IncludeTextFrame includeFrame)
    {
        log.info("Calling removeIncludeWorkspace");
        this.includeWorkspaces.remove(includeFrame);
    }

    /**
     * Inserts the text at offset 0, ahead of any existing content, so it adds to rather than
     * replaces the document; the insert fires insertUpdate and leaves the modified flag true.
     */
    public void setCode(String s)
    {
        log.info("Calling setCode");
        // A string equal to a single tilde is rejected: include windows are closed and
        // SecurityException propagates before anything is inserted. A null string throws
        // NullPointerException here.
        if (s.equals("~"))
        {
            this.close();
            throw new SecurityException("Protected Source");
        }
        try
        {
            // Uses currentAttSet, so code loaded before updateFont has run carries no font
            // attributes.
            docCode.insertString(0, s, currentAttSet);		//add string to the code document
        }
        catch (javax.swing.text.BadLocationException ex)
        {
            // Only the exception's cause is logged, and setCode returns normally.
            log.error("BadLocationException caught", ex.getCause());
        }
    }

    /* Closes all include windows associated with this workspace. */
    public void close()
    {
        // Closes each registered include window; the set itself keeps its entries afterwards.
        log.info("Calling close");
        // The iterator walks the HashSet, so windows close in no defined order.
        Iterator<IncludeTextFrame> pos = this.includeWorkspaces.iterator();
        while (pos.hasNext())
        {
            IncludeTextFrame f = pos.next();
            f.close();
        }
    }

    /**
     * Attribute-only changes, such as those made by updateFont, arrive here and are ignored, so
     * they neither touch the gutter nor set the modified flag.
     */
    @Override
    public void changedUpdate(DocumentEvent documentEvent)
    {
    }

    /*=======================================================================================
	 * This method gets notified after the insert action has occurred in the document and
	 * updates the gutter to reflect the number of lines that are currently being edited
	 *=======================================================================================*/
    @Override
    public void insertUpdate(DocumentEvent documentEvent)
    {
        // Runs after text is inserted into the code document, by typing, pasting, setCode or
        // insertString.
        log.info("Calling insertUpdate");
        // Set on every insert, including programmatic ones.
        modified = true;															//set the modified flag
        // Recounts over the whole document rather than using the event's extent, so the cost grows
        // with document size.
        int newLineCount = getLineCount(0, docCode.getLength());					//compares the lines in the code with the gutter
        // Typing inside a line leaves the count unchanged, so the gutter is only touched when a
        // newline is added.
        if (numberOfCodeLines != newLineCount)
        {
            // updateGutter reads numberOfCodeLines, so the field is updated only after it returns.
            updateGutter(numberOfCodeLines, newLineCount);
            // Keeps the field equal to the gutter's row count for the next edit.
            numberOfCodeLines = newLineCount;
        }
    }

    /*=======================================================================================
	 * This method gets notified after the remove action has occurred in the document and
	 * updates the gutter to reflect the number of lines that are currently being edited
	 *=======================================================================================*/
    @Override
    public void removeUpdate(DocumentEvent documentEvent)
    {
        // Runs after text is removed from the code document, by deleting, cutting or replacing a
        // selection.
        log.info("Calling removeUpdate");
        // Any removal marks the workspace changed, even one that deletes nothing but spaces.
        modified = true;															//set the modified flag
        // A full recount, since a single removal may delete any number of newlines.
        int newLineCount = getLineCount(0, docCode.getLength());					//compares the lines in the code with the gutter
        // Only removals that take out a newline change the count and reach the gutter.
        if (numberOfCodeLines != newLineCount)
        {
            // The new count is lower here, so updateGutter trims rows from the end of the gutter.
            updateGutter(numberOfCodeLines, newLineCount);
            // Stored only after the gutter matches the new count.
            numberOfCodeLines = newLineCount;
        }
    }

    /**
     * Reports whether any insert or removal happened since construction or the last
     * setModifiedState call.
     */
    public boolean getModifiedState()
    {
        log.info("Calling getModifiedState");
        // Attribute changes are never counted, because changedUpdate does nothing.
        return this.modified;
    }

    /**
     * Lets callers clear the flag after saving or after loading code with setCode.
     */
    public void setModifiedState(boolean state)
    {
        log.info("Calling setModifiedState");
        // The next insert or removal sets the flag true again.
        this.modified = state;
    }


	/*
	 * This method will set the field to editable or not
	 */
    public void setEditable(boolean val)
    {
        // Turns editing of the code pane on or off; the gutter stays read-only in both cases.
        log.info("Calling setEditable");
        // Only the code pane is switched; the pop-up menu stays attached.
        this.textPaneCode.setEditable(val);
        if (!val)
        {
            // Read-only code gets the same grey as the gutter.
            this.textPaneCode.setBackground(new Color(220, 220, 220));
        }
        else
        {
            // Editable code goes back to a white background.
            this.textPaneCode.setBackground(new Color(255, 255, 255));
        }
    }

	/**
     * Splits the code into numbered lines that fit the given page width,
     * wrapping lines that are too long.
     * @param pageWidth - the printable width in page coordinates
     * @param printFont - the font to use for the printable text
     * @return a Vector of printable lines, each starting with its line number and padding
     */
    public Vector<String> getPrintableLines(int pageWidth, Font printFont)
    {
        // Builds the printout from the pane's text, not the document's styling, so highlighting
        // and fonts are not part of the result.
        log.info("Calling getPrintableLines");
        // line holds the current token, line2 the numbered output line being filled.
        String line = "", line2 = ""; //text version of line, second has word wrap
        String token = "", prevToken = "";				//the pieces that make up a single line
        StringTokenizer st = null, st2 = null;		 				//the tokenizers that split the line into logical pieces
        int lineLength;												//holds the string width of the current measured text
        // tabSize is recomputed for each tab below, so its starting value of 2 is never used.
        int tabSize = 2, spaces;							//vars used for tab calculations
        String padding;												//holds the padding used to space the line numbers next to the text
        // Counts only source lines; wrapped continuation lines do not take a number.
        int lineNumber = 1;											//holds the current line number of the code being read in
        // Subtracted from pageWidth before the fit check below.
        int gutterSize = 5;											//holds the gutter size of column size of 5
        // Filled in order: each numbered line, each of its wrapped continuations, and numbered
        // empty lines.
        Vector<String> v = new Vector<String>();						//holds the printable lines
        // EmcsTextPane.getText already drops carriage returns, so the carriage-return check below
        // does not fire for this text.
        String code = this.textPaneCode.getText();
        // Measuring with the print font keeps the wrap points in step with what is printed.
        FontMetrics fm = getFontMetrics(printFont);					//get the font metric of the text
        // Delimiters are returned as tokens, so each newline is its own token and the text between
        // two newlines is a single token.
        st = new StringTokenizer(code, "\n\r", true);
        while (st.hasMoreTokens())
        {
            // Each token is either one newline, one carriage return, or a full run of line text.
            line = st.nextToken();									//get the token and line length in page coords			
            // Carriage returns are skipped without changing prevToken.
            if (line.equals("\r")) //ignore carriage returns
            {
                continue;
            }

            //Pad the line number with spaces
            padding = "";
            if (lineNumber < 10)
            {
                padding = "    ";
            }
            else if (lineNumber < 100)
            {
                // Two-digit numbers take three spaces of padding.
                padding = "   ";
            }
            else if (lineNumber < 1000)
            {
                // Three-digit numbers take two spaces of padding.
                padding = "  ";
            }
            else
            {
                padding = " ";
            }

            //add a numbered blank line
            if (line.equals("\n") && prevToken.equals("\n"))
            {
                // Two newline tokens in a row mean an empty source line, which is listed as its
                // number alone; a newline at the very start of the code follows an empty prevToken
                // and adds no entry.
                v.add(Integer.toString(lineNumber++) + padding); //blank line 
            }

            // Remembered so the next newline can tell whether the line between them was empty.
            prevToken = line;
            // Newline tokens produce no output of their own; only text tokens are laid out.
            if (!line.equals("\n"))
            {	//tokenize non-empty lines
                // Spaces and tabs come back as tokens too, so words and whitespace are measured
                // and wrapped one piece at a time.
                st2 = new StringTokenizer(line, " \t", true);
                //expand tabs to the next tab stop and wrap long lines
                line2 = Integer.toString(lineNumber++) + padding;
                // Each piece is either added to line2 or starts a new continuation line.
                while (st2.hasMoreTokens())
                {
                    token = st2.nextToken();
                    // Tabs are turned into spaces so width can be measured.
                    if (token.equals("\t"))
                    {
                        // Tab stops fall every 2 characters counted from the start of line2,
                        // including its number prefix.
                        spaces = 2;
                        // Example: "3" plus four spaces has length 5, so 5 % 2 = 1 and the tab
                        // becomes 2 - 1 = 1 space; at length 6 it becomes 2 spaces.
                        tabSize = spaces - (line2.length() % spaces);
                        token = "";
                        for (int i = 0; i < tabSize; i++)
                        {
                            token += " ";
                        }
                    }

                    // Width is in the print font's units and is compared with the page width minus
                    // gutterSize.
                    lineLength = fm.stringWidth(line2 + token);
                    // If adding the token would overflow, line2 is emitted and the token starts an
                    // unnumbered continuation line; the length check stops an empty line2 from
                    // being emitted, so one token wider than the page stays unbroken.
                    if ((lineLength > (pageWidth - gutterSize)) && (line2.length() > 0))
                    {
                        v.add(line2);
                        // trim drops leading whitespace, so a space or tab that caused the wrap
                        // leaves an empty continuation, which the length check above will not emit
                        // on its own.
                        line2 = token.trim();
                    }
                    else
                    {
                        // Fits, so the piece is simply appended.
                        line2 += token;
                    }
                }
                // Emits the last or only piece of the source line.
                v.add(line2);
            }
        }
        // Empty code gives an empty Vector.
        return v;
    }

	/*=======================================================================================
	 * This method is called from within the constructor to initialize the form.
	 *=======================================================================================*/
    private void initComponents()
    {

        // Creates every menu item first and wires each to a PopUpEventHandler carrying its insert
        // type; labels, tooltips and nesting are set further down.
        popUpMenuCode = new JPopupMenu();
        menuItemCut = new JMenuItem();
        menuItemCopy = new JMenuItem();
        menuItemPaste = new JMenuItem();
        separatorEdit = new JSeparator();
        menuItemInsertObject = new JMenuItem();
        // Object insertion opens a selector dialog and inserts the chosen object's name in
        // brackets.
        menuItemInsertObject.addActionListener(new PopUpEventHandler(INSERT_OBJECT));
        menuItemInsertConstant = new JMenuItem();
        menuControlSkeleton = new JMenu();
        menuItemInsertIf = new JMenuItem();
        // Skeleton items insert by type, not by label, so their labels can change without changing
        // what is inserted.
        menuItemInsertIf.addActionListener(new PopUpEventHandler(INSERT_IF));
        menuItemInsertIfElse = new JMenuItem();
        menuItemInsertIfElse.addActionListener(new PopUpEventHandler(INSERT_IF_ELSE));
        menuItemInsertFor = new JMenuItem();
        menuItemInsertFor.addActionListener(new PopUpEventHandler(INSERT_FOR));
        menuItemInsertWhile = new JMenuItem();
        menuItemInsertWhile.addActionListener(new PopUpEventHandler(INSERT_WHILE));
        menuItemInsertDoWhile = new JMenuItem();
        menuItemInsertDoWhile.addActionListener(new PopUpEventHandler(INSERT_DO_WHILE));
        menuItemInsertSwitch = new JMenuItem();
        menuItemInsertSwitch.addActionListener(new PopUpEventHandler(INSERT_SWITCH));
        menuObjectMethod = new JMenu();
        menuAI = new JMenu();
        menuItemAIGetStatus = new JMenuItem();
        // Object method and built-in function items insert their own menu label, so the text set
        // on them later is the exact code inserted; WITH_ARG items also put the caret inside the
        // parentheses.
        menuItemAIGetStatus.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemAISetStatus = new JMenuItem();
        // WITH_ARG: after insertion the caret moves between the parentheses of "setStatus()".
        menuItemAISetStatus.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemAIReport = new JMenuItem();
        menuItemAIReport.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemAIGetValue = new JMenuItem();
        menuItemAIGetValue.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuAO = new JMenu();
        menuItemAOGetStatus = new JMenuItem();
        menuItemAOGetStatus.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemAOSetStatus = new JMenuItem();
        menuItemAOSetStatus.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemAOReport = new JMenuItem();
        menuItemAOReport.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemAOGetValuePercent = new JMenuItem();
        menuItemAOGetValuePercent.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemAOGetValueEU = new JMenuItem();
        menuItemAOGetValueEU.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemAOGetCommandPercent = new JMenuItem();
        menuItemAOGetCommandPercent.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemAOGetCommandEU = new JMenuItem();
        menuItemAOGetCommandEU.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemAOSetCommandPercent = new JMenuItem();
        menuItemAOSetCommandPercent.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemAOSetCommandEU = new JMenuItem();
        menuItemAOSetCommandEU.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemAOGetLock = new JMenuItem();
        menuItemAOGetLock.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemAOSetLock = new JMenuItem();
        menuItemAOSetLock.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        jSeparator1 = new JSeparator();
        menuDI = new JMenu();
        menuItemDIGetStatus = new JMenuItem();
        menuItemDIGetStatus.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemDISetStatus = new JMenuItem();
        menuItemDISetStatus.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemDIReport = new JMenuItem();
        menuItemDIReport.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemDIGetValue = new JMenuItem();
        menuItemDIGetValue.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuDO = new JMenu();
        menuItemDOGetStatus = new JMenuItem();
        menuItemDOGetStatus.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemDOSetStatus = new JMenuItem();
        menuItemDOSetStatus.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemDOReport = new JMenuItem();
        menuItemDOReport.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemDOGetValue = new JMenuItem();
        menuItemDOGetValue.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemDOGetCommand = new JMenuItem();
        menuItemDOGetCommand.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemDOSetCommand = new JMenuItem();
        menuItemDOSetCommand.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemDOGetLock = new JMenuItem();
        menuItemDOGetLock.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemDOSetLock = new JMenuItem();
        menuItemDOSetLock.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        jSeparator2 = new JSeparator();
        menuCB = new JMenu();
        menuItemCBGetStatus = new JMenuItem();
        menuItemCBGetStatus.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemCBSetStatus = new JMenuItem();
        menuItemCBSetStatus.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemCBReport = new JMenuItem();
        menuItemCBReport.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemCBGetInput = new JMenuItem();
        menuItemCBGetInput.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemCBSetInput = new JMenuItem();
        menuItemCBSetInput.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemCBGetOutput = new JMenuItem();
        menuItemCBGetOutput.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemCBGetLock = new JMenuItem();
        menuItemCBGetLock.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemCBSetLock = new JMenuItem();
        menuItemCBSetLock.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemCBGetKey = new JMenuItem();
        menuItemCBGetKey.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemCBSetKey = new JMenuItem();
        menuItemCBSetKey.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemCBGetState = new JMenuItem();
        menuItemCBGetState.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemCBActivate = new JMenuItem();
        menuItemCBActivate.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemCBResume = new JMenuItem();
        menuItemCBResume.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemCBDeactivate = new JMenuItem();
        menuItemCBDeactivate.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemCBShutdown = new JMenuItem();
        menuItemCBShutdown.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuLOOP = new JMenu();
        menuItemLOOPGetStatus = new JMenuItem();
        menuItemLOOPGetStatus.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemLOOPSetStatus = new JMenuItem();
        menuItemLOOPSetStatus.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemLOOPReport = new JMenuItem();
        menuItemLOOPReport.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemLOOPGetInput = new JMenuItem();
        menuItemLOOPGetInput.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemLOOPSetInput = new JMenuItem();
        menuItemLOOPSetInput.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemLOOPGetOutput = new JMenuItem();
        menuItemLOOPGetOutput.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemLOOPGetLock = new JMenuItem();
        menuItemLOOPGetLock.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemLOOPSetLock = new JMenuItem();
        menuItemLOOPSetLock.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemLOOPGetKey = new JMenuItem();
        menuItemLOOPGetKey.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemLOOPSetKey = new JMenuItem();
        menuItemLOOPSetKey.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemLOOPGetState = new JMenuItem();
        menuItemLOOPGetState.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemLOOPActivate = new JMenuItem();
        menuItemLOOPActivate.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemLOOPResume = new JMenuItem();
        menuItemLOOPResume.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemLOOPDeactivate = new JMenuItem();
        menuItemLOOPDeactivate.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemLOOPShutdown = new JMenuItem();
        menuItemLOOPShutdown.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        jSeparator3 = new JSeparator();
        menuALARM = new JMenu();
        menuItemALARMTrigger = new JMenuItem();
        menuItemALARMTrigger.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        // Tooltip text only; what is inserted is the label set further down.
        menuItemALARMTrigger.setToolTipText("trigger(alarm_number, ....)");
        menuHW = new JMenu();
        menuItemHWGetStatus = new JMenuItem();
        menuItemHWGetStatus.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));
        menuItemHWReport = new JMenuItem();
        menuItemHWReport.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuHIST = new JMenu();
        menuItemHISTHistory = new JMenuItem();
        menuItemHISTHistory.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));
        menuItemHISTGetLastValue = new JMenuItem();
        // HIST items follow the same label-as-code rule as the other object method items.
        menuItemHISTGetLastValue.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuBuiltInFunction = new JMenu();

        menuMathFunction = new JMenu();

        menuItemInsertAbsFunction = new javax.swing.JMenuItem();
        // Math functions taking values are WITH_ARG items, so the caret lands inside their
        // parentheses.
        menuItemInsertAbsFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));

        menuItemInsertMaxFunction = new javax.swing.JMenuItem();
        menuItemInsertMaxFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));

        menuItemInsertMinFunction = new javax.swing.JMenuItem();
        menuItemInsertMinFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));

        menuItemInsertAveFunction = new javax.swing.JMenuItem();
        menuItemInsertAveFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));

        menuItemInsertLnFunction = new javax.swing.JMenuItem();
        menuItemInsertLnFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));

        menuFlowControlFunction = new JMenu();

        menuItemInsertDelayFunction = new javax.swing.JMenuItem();
        menuItemInsertDelayFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));

        menuStatusFunction = new JMenu();

        menuItemInsertGetIOErrFunction = new javax.swing.JMenuItem();
        // Status getters take no argument and leave the caret after the inserted text.
        menuItemInsertGetIOErrFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertGetStatusFunction = new javax.swing.JMenuItem();
        menuItemInsertGetStatusFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertSetStatusFunction = new javax.swing.JMenuItem();
        menuItemInsertSetStatusFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));

        menuTimeDateFunction = new JMenu();

        menuItemInsertSysTimeFunction = new javax.swing.JMenuItem();
        // Time and date items all insert a call with empty parentheses and leave the caret after
        // it.
        menuItemInsertSysTimeFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertHourFunction = new javax.swing.JMenuItem();
        menuItemInsertHourFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertMinuteFunction = new javax.swing.JMenuItem();
        menuItemInsertMinuteFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertSecondFunction = new javax.swing.JMenuItem();
        menuItemInsertSecondFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertSysDateFunction = new javax.swing.JMenuItem();
        menuItemInsertSysDateFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertYearFunction = new javax.swing.JMenuItem();
        menuItemInsertYearFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertMonthFunction = new javax.swing.JMenuItem();
        menuItemInsertMonthFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertDayFunction = new javax.swing.JMenuItem();
        menuItemInsertDayFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertSundayFunction = new javax.swing.JMenuItem();
        menuItemInsertSundayFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertMondayFunction = new javax.swing.JMenuItem();
        menuItemInsertMondayFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertTuesdayFunction = new javax.swing.JMenuItem();
        menuItemInsertTuesdayFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertWednesdayFunction = new javax.swing.JMenuItem();
        menuItemInsertWednesdayFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertThursdayFunction = new javax.swing.JMenuItem();
        menuItemInsertThursdayFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertFridayFunction = new javax.swing.JMenuItem();
        menuItemInsertFridayFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertSaturdayFunction = new javax.swing.JMenuItem();
        menuItemInsertSaturdayFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuReportFunction = new JMenu();

        menuItemInsertReportFunction = new javax.swing.JMenuItem();
        menuItemInsertReportFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WITH_ARG));

        menuArrayFunction = new JMenu();

        menuItemInsertArraySizeFunction = new javax.swing.JMenuItem();
        menuItemInsertArraySizeFunction.addActionListener(new PopUpEventHandler(INSERT_BUILT_IN_FUNCTION_WO_ARG));

        menuItemInsertUserFunction = new JMenuItem();
        // User function and CB skeletons are built by DclFragment from this panel alone, without a
        // tab count.
        menuItemInsertUserFunction.addActionListener(new PopUpEventHandler(INSERT_USER_FUNCTION));
        menuItemInsertCodeSkeleton = new JMenuItem();
        menuItemInsertCodeSkeleton.addActionListener(new PopUpEventHandler(
            INSERT_CODE_SKELETON));
        // Created here, but its viewport view and row header are set by the constructor after this
        // method returns.
        scrollPaneCode = new JScrollPane();

        // setAction also replaces the item's text with the action's name, so setText comes after
        // it to keep the localized label.
        menuItemCut.setAction(editor.cutAction);
        menuItemCut.setText(bundle.getString("Cut"));
        popUpMenuCode.add(menuItemCut);

        // Copy uses the frame's shared action, the same way cut does.
        menuItemCopy.setAction(editor.copyAction);
        menuItemCopy.setText(bundle.getString("Copy"));
        popUpMenuCode.add(menuItemCopy);

        // Paste goes through the frame's action; the pasted text then reaches insertUpdate like
        // typed text.
        menuItemPaste.setAction(editor.pasteAction);
        menuItemPaste.setText(bundle.getString("Paste"));
        popUpMenuCode.add(menuItemPaste);

        // Separates clipboard actions from the insert actions.
        popUpMenuCode.add(separatorEdit);

        // Label comes from the bundle; the item's handler was wired above.
        menuItemInsertObject.setText(bundle.getString("Insert_EMCS_Object"));
        popUpMenuCode.add(menuItemInsertObject);

        menuItemInsertConstant.setText(bundle.getString("Insert_EMCS_Constant"));
        // Unlike the other insert items, this one opens a dialog through insertConstant instead of
        // using a PopUpEventHandler.
        menuItemInsertConstant.addActionListener(new ActionListener()
            {

                @Override
                public void actionPerformed(ActionEvent evt)
                {
                    DclWorkspacePanel.this.insertConstant(evt);
                }
            }
        );
        popUpMenuCode.add(menuItemInsertConstant);

        // Submenu of the six flow-control skeletons, whose handlers receive the caret line's tab
        // count.
        menuControlSkeleton.setText(bundle.getString("Insert_Flow_Control_Skeleton"));

        // These labels are display text only, since the skeleton is picked by its insert type.
        menuItemInsertIf.setText("if");
        menuControlSkeleton.add(menuItemInsertIf);

        menuItemInsertIfElse.setText("if..else");
        menuControlSkeleton.add(menuItemInsertIfElse);

        menuItemInsertFor.setText("for");
        menuControlSkeleton.add(menuItemInsertFor);

        menuItemInsertWhile.setText("while");
        menuControlSkeleton.add(menuItemInsertWhile);

        menuItemInsertDoWhile.setText("do..while");
        menuControlSkeleton.add(menuItemInsertDoWhile);

        menuItemInsertSwitch.setText("switch");
        menuControlSkeleton.add(menuItemInsertSwitch);

        popUpMenuCode.add(menuControlSkeleton);
        // Parent submenu for the per-object-type method lists.
        menuObjectMethod.setText(bundle.getString("EMCS_Object_Methods"));

        menuAI.setText("AI");

        // Object method labels are inserted verbatim at the caret, with no object prefix.
        menuItemAIGetStatus.setText("getStatus()");
        menuAI.add(menuItemAIGetStatus);

        menuItemAISetStatus.setText("setStatus()");
        menuAI.add(menuItemAISetStatus);

        menuItemAIReport.setText("report()");
        menuAI.add(menuItemAIReport);

        menuItemAIGetValue.setText("getValue()");
        menuAI.add(menuItemAIGetValue);

        // Each object type gets its own submenu under the methods menu.
        menuObjectMethod.add(menuAI);
        menuAO.setText("AO");

        menuItemAOGetStatus.setText("getStatus()");
        menuAO.add(menuItemAOGetStatus);

        menuItemAOSetStatus.setText("setStatus()");
        menuAO.add(menuItemAOSetStatus);

        menuItemAOReport.setText("report()");
        menuAO.add(menuItemAOReport);

        menuItemAOGetValuePercent.setText("getValuePercent()");
        menuAO.add(menuItemAOGetValuePercent);

        menuItemAOGetValueEU.setText("getValueEU()");
        menuAO.add(menuItemAOGetValueEU);

        menuItemAOGetCommandPercent.setText("getCommandPercent()");
        menuAO.add(menuItemAOGetCommandPercent);

        menuItemAOGetCommandEU.setText("getCommandEU()");
        menuAO.add(menuItemAOGetCommandEU);

        menuItemAOSetCommandPercent.setText("setCommandPercent()");
        menuAO.add(menuItemAOSetCommandPercent);

        menuItemAOSetCommandEU.setText("setCommandEU()");
        menuAO.add(menuItemAOSetCommandEU);

        menuItemAOGetLock.setText("getLock()");
        menuAO.add(menuItemAOGetLock);

        menuItemAOSetLock.setText("setLock()");
        menuAO.add(menuItemAOSetLock);

        menuObjectMethod.add(menuAO);
        // Separators split the menu into groups of types.
        menuObjectMethod.add(jSeparator1);

        menuDI.setText("DI");

        menuItemDIGetStatus.setText("getStatus()");
        menuDI.add(menuItemDIGetStatus);

        menuItemDISetStatus.setText("setStatus()");
        menuDI.add(menuItemDISetStatus);

        menuItemDIReport.setText("report()");
        menuDI.add(menuItemDIReport);

        menuItemDIGetValue.setText("getValue()");
        menuDI.add(menuItemDIGetValue);

        menuObjectMethod.add(menuDI);
        menuDO.setText("DO");

        menuItemDOGetStatus.setText("getStatus()");
        menuDO.add(menuItemDOGetStatus);

        menuItemDOSetStatus.setText("setStatus()");
        menuDO.add(menuItemDOSetStatus);

        menuItemDOReport.setText("report()");
        menuDO.add(menuItemDOReport);

        menuItemDOGetValue.setText("getValue()");
        menuDO.add(menuItemDOGetValue);

        menuItemDOGetCommand.setText("getCommand()");
        menuDO.add(menuItemDOGetCommand);

        menuItemDOSetCommand.setText("setCommand()");
        menuDO.add(menuItemDOSetCommand);

        menuItemDOGetLock.setText("getLock()");
        menuDO.add(menuItemDOGetLock);

        menuItemDOSetLock.setText("setLock()");
        menuDO.add(menuItemDOSetLock);

        menuObjectMethod.add(menuDO);
        menuObjectMethod.add(jSeparator2);

        menuCB.setText("CB");

        menuItemCBGetStatus.setText("getStatus()");
        menuCB.add(menuItemCBGetStatus);

        menuItemCBSetStatus.setText("setStatus()");
        menuCB.add(menuItemCBSetStatus);

        menuItemCBReport.setText("report()");
        menuCB.add(menuItemCBReport);

        menuItemCBGetInput.setText("getInput()");
        menuCB.add(menuItemCBGetInput);

        menuItemCBSetInput.setText("setInput()");
        menuCB.add(menuItemCBSetInput);

        menuItemCBGetOutput.setText("getOutput()");
        menuCB.add(menuItemCBGetOutput);

        menuItemCBGetLock.setText("getLock()");
        menuCB.add(menuItemCBGetLock);

        menuItemCBSetLock.setText("setLock()");
        menuCB.add(menuItemCBSetLock);

        menuItemCBGetKey.setText("getKey()");
        menuCB.add(menuItemCBGetKey);

        menuItemCBSetKey.setText("setKey()");
        menuCB.add(menuItemCBSetKey);

        menuItemCBGetState.setText("getState()");
        menuCB.add(menuItemCBGetState);

        menuItemCBActivate.setText("activate()");
        menuCB.add(menuItemCBActivate);

        menuItemCBResume.setText("resume()");
        menuCB.add(menuItemCBResume);

        menuItemCBDeactivate.setText("deactivate()");
        menuCB.add(menuItemCBDeactivate);

        menuItemCBShutdown.setText("shutdown()");
        menuCB.add(menuItemCBShutdown);

        menuObjectMethod.add(menuCB);
        menuLOOP.setText("LOOP");

        menuItemLOOPGetStatus.setText("getStatus()");
        menuLOOP.add(menuItemLOOPGetStatus);

        menuItemLOOPSetStatus.setText("setStatus()");
        menuLOOP.add(menuItemLOOPSetStatus);

        menuItemLOOPReport.setText("report()");
        menuLOOP.add(menuItemLOOPReport);

        menuItemLOOPGetInput.setText("getInput()");
        menuLOOP.add(menuItemLOOPGetInput);

        menuItemLOOPSetInput.setText("setInput()");
        menuLOOP.add(menuItemLOOPSetInput);

        menuItemLOOPGetOutput.setText("getOutput()");
        menuLOOP.add(menuItemLOOPGetOutput);

        menuItemLOOPGetLock.setText("getLock()");
        menuLOOP.add(menuItemLOOPGetLock);

        menuItemLOOPSetLock.setText("setLock()");
        menuLOOP.add(menuItemLOOPSetLock);

        menuItemLOOPGetKey.setText("getKey()");
        menuLOOP.add(menuItemLOOPGetKey);

        menuItemLOOPSetKey.setText("setKey()");
        menuLOOP.add(menuItemLOOPSetKey);

        menuItemLOOPGetState.setText("getState()");
        menuLOOP.add(menuItemLOOPGetState);

        menuItemLOOPActivate.setText("activate()");
        menuLOOP.add(menuItemLOOPActivate);

        menuItemLOOPResume.setText("resume()");
        menuLOOP.add(menuItemLOOPResume);

        menuItemLOOPDeactivate.setText("deactivate()");
        menuLOOP.add(menuItemLOOPDeactivate);

        menuItemLOOPShutdown.setText("shutdown()");
        menuLOOP.add(menuItemLOOPShutdown);

        menuObjectMethod.add(menuLOOP);
        menuObjectMethod.add(jSeparator3);

        menuALARM.setText("ALARM");
        // The label "trigger()" is the inserted text; the caret then moves inside its parentheses.
        menuItemALARMTrigger.setText("trigger()");
        menuALARM.add(menuItemALARMTrigger);
        menuObjectMethod.add(menuALARM);

        menuHW.setText("HW");

        menuItemHWGetStatus.setText("getStatus()");
        menuHW.add(menuItemHWGetStatus);

        menuItemHWReport.setText("report()");
        menuHW.add(menuItemHWReport);

        menuObjectMethod.add(menuHW);
        menuHIST.setText("HIST");

        menuItemHISTHistory.setText("history()");
        menuHIST.add(menuItemHISTHistory);

        menuItemHISTGetLastValue.setText("getLastValue()");
        menuHIST.add(menuItemHISTGetLastValue);

        menuObjectMethod.add(menuHIST);
        popUpMenuCode.add(menuObjectMethod);

        // Parent submenu for all built-in function groups.
        menuBuiltInFunction.setText(bundle.getString("Insert_Built_In_Function"));
        menuMathFunction.setText("Math");

        menuItemInsertAbsFunction.setText("abs()");
        // Tooltips show call forms only and play no part in what is inserted.
        menuItemInsertAbsFunction.setToolTipText("float abs(float val) " + "int abs(int val)");
        menuMathFunction.add(menuItemInsertAbsFunction);

        menuItemInsertMaxFunction.setText("max()");
        menuItemInsertMaxFunction.setToolTipText("float max(float v1, int v2, ...),  "
            + "int max(int v1, int v2, ...),  "
            + "float max(ArrayOfFloats[]),  "
            + "int max(ArrayOfInts[])");
        menuMathFunction.add(menuItemInsertMaxFunction);

        menuItemInsertMinFunction.setText("min()");
        menuItemInsertMinFunction.setToolTipText("float min(float v1, int v2, ...),  "
            + "int min(int v1, int v2, ...),  "
            + "float min(ArrayOfFloats[]),  "
            + "int min(ArrayOfInts[])");
        menuMathFunction.add(menuItemInsertMinFunction);

        menuItemInsertAveFunction.setText("ave()");
        menuItemInsertAveFunction.setToolTipText("float ave(float v1, int v2, ...),  "
            + "int ave(int v1, int v2, ...),  "
            + "float ave(ArrayOfFloats[]),  "
            + "int ave(ArrayOfInts[])");
        menuMathFunction.add(menuItemInsertAveFunction);

        menuItemInsertLnFunction.setText("ln()");
        menuItemInsertLnFunction.setToolTipText("float ln(float value)");
        menuMathFunction.add(menuItemInsertLnFunction);

        menuBuiltInFunction.add(menuMathFunction);
        menuFlowControlFunction.setText("Flow Control");

        menuItemInsertDelayFunction.setText("delay()");
        // delay is a WITH_ARG item, so after insertion the caret sits between its parentheses.
        menuItemInsertDelayFunction.setToolTipText("delay "
            + "(float seconds)");
        menuFlowControlFunction.add(menuItemInsertDelayFunction);

        menuBuiltInFunction.add(menuFlowControlFunction);
        menuStatusFunction.setText("Status");

        menuItemInsertGetIOErrFunction.setText("getIOErr()");
        menuItemInsertGetIOErrFunction.setToolTipText("int getIOErr()");
        menuStatusFunction.add(menuItemInsertGetIOErrFunction);

        menuItemInsertGetStatusFunction.setText("getStatus()");
        menuItemInsertGetStatusFunction.setToolTipText("int getStatus()");
        menuStatusFunction.add(menuItemInsertGetStatusFunction);

        menuItemInsertSetStatusFunction.setText("setStatus()");
        menuItemInsertSetStatusFunction.setToolTipText("setStatus(int status)");
        menuStatusFunction.add(menuItemInsertSetStatusFunction);

        menuBuiltInFunction.add(menuStatusFunction);
        menuTimeDateFunction.setText("Time / Date");

        menuItemInsertSysTimeFunction.setText("systime()");
        menuItemInsertSysTimeFunction.setToolTipText("time systime()");
        menuTimeDateFunction.add(menuItemInsertSysTimeFunction);

        menuItemInsertHourFunction.setText("hour()");
        menuItemInsertHourFunction.setToolTipText("int hour()");
        menuTimeDateFunction.add(menuItemInsertHourFunction);

        menuItemInsertMinuteFunction.setText("minute()");
        menuItemInsertMinuteFunction.setToolTipText("int minute()");
        menuTimeDateFunction.add(menuItemInsertMinuteFunction);

        menuItemInsertSecondFunction.setText("second()");
        menuItemInsertSecondFunction.setToolTipText("int second()");
        menuTimeDateFunction.add(menuItemInsertSecondFunction);

        menuItemInsertSysDateFunction.setText("sysdate()");
        menuItemInsertSysDateFunction.setToolTipText("date sysdate()");
        menuTimeDateFunction.add(menuItemInsertSysDateFunction);	

        menuItemInsertYearFunction.setText("year()");
        menuItemInsertYearFunction.setToolTipText("int year()");
        menuTimeDateFunction.add(menuItemInsertYearFunction);	

        menuItemInsertMonthFunction.setText("month()");
        menuItemInsertMonthFunction.setToolTipText("int month()");
        menuTimeDateFunction.add(menuItemInsertMonthFunction);	

        menuItemInsertDayFunction.setText("day()");
        menuItemInsertDayFunction.setToolTipText("int day()");
        menuTimeDateFunction.add(menuItemInsertDayFunction);	

        menuItemInsertSundayFunction.setText("sun()");
        menuItemInsertSundayFunction.setToolTipText("bool sun()");
        menuTimeDateFunction.add(menuItemInsertSundayFunction);	

        menuItemInsertMondayFunction.setText("mon()");
        menuItemInsertMondayFunction.setToolTipText("bool mon()");
        menuTimeDateFunction.add(menuItemInsertMondayFunction);	

        menuItemInsertTuesdayFunction.setText("tue()");
        menuItemInsertTuesdayFunction.setToolTipText("bool tue()");
        menuTimeDateFunction.add(menuItemInsertTuesdayFunction);	

        menuItemInsertWednesdayFunction.setText("wed()");
        menuItemInsertWednesdayFunction.setToolTipText("bool wed()");
        menuTimeDateFunction.add(menuItemInsertWednesdayFunction);	

        menuItemInsertThursdayFunction.setText("thu()");
        menuItemInsertThursdayFunction.setToolTipText("bool thu()");
        menuTimeDateFunction.add(menuItemInsertThursdayFunction);	

        menuItemInsertFridayFunction.setText("fri()");
        menuItemInsertFridayFunction.setToolTipText("bool fri()");
        menuTimeDateFunction.add(menuItemInsertFridayFunction);

        menuItemInsertSaturdayFunction.setText("sat()");
        menuItemInsertSaturdayFunction.setToolTipText("bool sat()");
        menuTimeDateFunction.add(menuItemInsertSaturdayFunction);

        menuBuiltInFunction.add(menuTimeDateFunction);
        menuReportFunction.setText("Report");

        menuItemInsertReportFunction.setText("report()");
        // report is wired as WITH_ARG, so the caret ends inside its parentheses.
        menuItemInsertReportFunction.setToolTipText("report(int severity, ......)");
        menuReportFunction.add(menuItemInsertReportFunction);

        menuBuiltInFunction.add(menuReportFunction);
        menuArrayFunction.setText("Array");

        menuItemInsertArraySizeFunction.setText("arraySize()");
        menuItemInsertArraySizeFunction.setToolTipText("int arraySize(arrayName[])");
        menuArrayFunction.add(menuItemInsertArraySizeFunction);

        menuBuiltInFunction.add(menuArrayFunction);

        popUpMenuCode.add(menuBuiltInFunction);

        // Label from the bundle; the handler inserts the function skeleton through DclFragment.
        menuItemInsertUserFunction.setText(bundle.getString("Insert_Function_Skeleton"));
        popUpMenuCode.add(menuItemInsertUserFunction);

        menuItemInsertCodeSkeleton.setText(bundle.getString("Insert_CB_Code_Skeleton"));
        // Tooltip reuses the same bundle text as the label.
        menuItemInsertCodeSkeleton.setToolTipText(bundle.getString("Insert_CB_Code_Skeleton"));
        popUpMenuCode.add(menuItemInsertCodeSkeleton);

        // BorderLayout with the scroll pane in the centre gives the code area all of the panel's
        // space.
        setLayout(new java.awt.BorderLayout());

        add(scrollPaneCode, java.awt.BorderLayout.CENTER);

    }

    /**
     * Creates a ConstantHelpDialog with the menu item that fired the event and this panel; nothing
     * is inserted here directly.
     */
    private void insertConstant(ActionEvent evt)
    {
        new ConstantHelpDialog((Component) evt.getSource(), this);
    }
    /**
     * Menu components created and wired in initComponents; they are held in fields but not read
     * again after setup.
     */
    private JSeparator jSeparator1;
    private JSeparator jSeparator2;
    private JSeparator jSeparator3;
    private JMenu menuAI;
    private JMenu menuALARM;
    private JMenu menuAO;
    private JMenu menuArrayFunction;
    private JMenu menuBuiltInFunction;
    private JMenu menuCB;
    private JMenu menuControlSkeleton;
    private JMenu menuDI;
    private JMenu menuDO;
    private JMenu menuFlowControlFunction;
    private JMenu menuHIST;
    private JMenu menuHW;
    private JMenuItem menuItemAIGetStatus;
    private JMenuItem menuItemAIGetValue;
    private JMenuItem menuItemAIReport;
    private JMenuItem menuItemAISetStatus;
    private JMenuItem menuItemALARMTrigger;
    private JMenuItem menuItemAOGetCommandEU;
    private JMenuItem menuItemAOGetCommandPercent;
    private JMenuItem menuItemAOGetLock;
    private JMenuItem menuItemAOGetStatus;
    private JMenuItem menuItemAOGetValueEU;
    private JMenuItem menuItemAOGetValuePercent;
    private JMenuItem menuItemAOReport;
    private JMenuItem menuItemAOSetCommandEU;
    private JMenuItem menuItemAOSetCommandPercent;
    private JMenuItem menuItemAOSetLock;
    private JMenuItem menuItemAOSetStatus;
    private JMenuItem menuItemCBActivate;
    private JMenuItem menuItemCBDeactivate;
    private JMenuItem menuItemCBGetInput;
    private JMenuItem menuItemCBGetKey;
    private JMenuItem menuItemCBGetLock;
    private JMenuItem menuItemCBGetOutput;
    private JMenuItem menuItemCBGetState;
    private JMenuItem menuItemCBGetStatus;
    private JMenuItem menuItemCBReport;
    private JMenuItem menuItemCBResume;
    private JMenuItem menuItemCBSetInput;
    private JMenuItem menuItemCBSetKey;
    private JMenuItem menuItemCBSetLock;
    private JMenuItem menuItemCBSetStatus;
    private JMenuItem menuItemCBShutdown;
    private JMenuItem menuItemCopy;
    private JMenuItem menuItemCut;
    private JMenuItem menuItemDIGetStatus;
    private JMenuItem menuItemDIGetValue;
    private JMenuItem menuItemDIReport;
    private JMenuItem menuItemDISetStatus;
    private JMenuItem menuItemDOGetCommand;
    private JMenuItem menuItemDOGetLock;
    private JMenuItem menuItemDOGetStatus;
    private JMenuItem menuItemDOGetValue;
    private JMenuItem menuItemDOReport;
    private JMenuItem menuItemDOSetCommand;
    private JMenuItem menuItemDOSetLock;
    private JMenuItem menuItemDOSetStatus;
    private JMenuItem menuItemHISTGetLastValue;
    private JMenuItem menuItemHISTHistory;
    private JMenuItem menuItemHWGetStatus;
    private JMenuItem menuItemHWReport;
    private JMenuItem menuItemInsertAbsFunction;
    private JMenuItem menuItemInsertArraySizeFunction;
    private JMenuItem menuItemInsertAveFunction;
    private JMenuItem menuItemInsertCodeSkeleton;
    private JMenuItem menuItemInsertConstant;
    private JMenuItem menuItemInsertDayFunction;
    private JMenuItem menuItemInsertDelayFunction;
    private JMenuItem menuItemInsertDoWhile;
    private JMenuItem menuItemInsertFor;
    private JMenuItem menuItemInsertFridayFunction;
    private JMenuItem menuItemInsertGetIOErrFunction;
    private JMenuItem menuItemInsertGetStatusFunction;
    private JMenuItem menuItemInsertHourFunction;
    private JMenuItem menuItemInsertIf;
    private JMenuItem menuItemInsertIfElse;
    private JMenuItem menuItemInsertLnFunction;
    private JMenuItem menuItemInsertMaxFunction;
    private JMenuItem menuItemInsertMinFunction;
    private JMenuItem menuItemInsertMinuteFunction;
    private JMenuItem menuItemInsertMondayFunction;
    private JMenuItem menuItemInsertMonthFunction;
    private JMenuItem menuItemInsertObject;
    private JMenuItem menuItemInsertReportFunction;
    private JMenuItem menuItemInsertSaturdayFunction;
    private JMenuItem menuItemInsertSecondFunction;
    private JMenuItem menuItemInsertSetStatusFunction;
    private JMenuItem menuItemInsertSundayFunction;
    private JMenuItem menuItemInsertSwitch;
    private JMenuItem menuItemInsertSysDateFunction;
    private JMenuItem menuItemInsertSysTimeFunction;
    private JMenuItem menuItemInsertThursdayFunction;
    private JMenuItem menuItemInsertTuesdayFunction;
    private JMenuItem menuItemInsertUserFunction;
    private JMenuItem menuItemInsertWednesdayFunction;
    private JMenuItem menuItemInsertWhile;
    private JMenuItem menuItemInsertYearFunction;
    private JMenuItem menuItemLOOPActivate;
    private JMenuItem menuItemLOOPDeactivate;
    private JMenuItem menuItemLOOPGetInput;
    private JMenuItem menuItemLOOPGetKey;
    private JMenuItem menuItemLOOPGetLock;
    private JMenuItem menuItemLOOPGetOutput;
    private JMenuItem menuItemLOOPGetState;
    private JMenuItem menuItemLOOPGetStatus;
    private JMenuItem menuItemLOOPReport;
    private JMenuItem menuItemLOOPResume;
    private JMenuItem menuItemLOOPSetInput;
    private JMenuItem menuItemLOOPSetKey;
    private JMenuItem menuItemLOOPSetLock;
    private JMenuItem menuItemLOOPSetStatus;
    private JMenuItem menuItemLOOPShutdown;
    private JMenuItem menuItemPaste;
    private JMenu menuLOOP;
    private JMenu menuMathFunction;
    private JMenu menuObjectMethod;
    private JMenu menuReportFunction;
    private JMenu menuStatusFunction;
    private JMenu menuTimeDateFunction;
    /**
     * Set as the code pane's component pop-up in the constructor, so right-clicking the code opens
     * it.
     */
    private JPopupMenu popUpMenuCode;
    /**
     * Its viewport shows textPaneCode and its row header shows the gutter.
     */
    private JScrollPane scrollPaneCode;
    private JSeparator separatorEdit;

    /**
     * Counts newlines in the range and adds one, giving a 1-based count: "a\nb\n" gives 3 and an
     * empty range gives 1. Called with (0, caret) it gives the caret's line number.
     */
    private int getLineCount(int start, int length)
    {
        log.info("Calling getLineCount");
        String code = "";
        try
        {
            // Reads the requested slice; with start 0 and the document length it covers all text.
            code = docCode.getText(start, length);
        }
        catch (BadLocationException ex)
        {
            // On a bad range code stays empty, so the method returns 1.
            log.error("BadLocationException caught", ex.getCause());
        }

        // With delimiters returned, consecutive newlines each come back as their own token, so
        // blank lines are counted.
        StringTokenizer st = new StringTokenizer(code, "\n", true);
        int counter = 0;
        String token;
        while (st.hasMoreTokens())
        {
            token = st.nextToken();
            // Only newline tokens add to the count; text tokens are skipped.
            if (token.compareTo("\n") == 0)
            {
                counter++;
            }

        }
        // One more than the newline count, since the last line has no trailing newline.
        return counter + 1;
    }

    /**
     * Returns the offset just past the newline ending line startLine-1: for "ab\ncd" and startLine
     * 2 it steps over 'a', 'b' and '\n' and returns 3. startLine must not exceed the document's
     * line count, or charAt runs past the end.
     */
    private int getLineStartOffset(int startLine)
    {
        log.info("Calling getLineStartOffset");
        int line = 1;
        int position = 0;
        String code = "";
        try
        {
            // Reads the whole document each time, regardless of which line is wanted.
            code = docCode.getText(0, docCode.getLength());
        }
        catch (BadLocationException ex)
        {
            log.error("BadLocationException caught", ex.getCause());
        }

        if (startLine == 1)
        {
            return 0;
        }

        // Stops as soon as startLine-1 newlines have been passed.
        while (line < startLine)
        {
            // position is left just after the last newline consumed.
            char token = code.charAt(position++);
            if (token == '\n')
            {
                line++;
            }
        }
        // The offset where line startLine begins.
        return position;
    }

	/*
	 * This method updates the gutter by adding the new lines of code and or
	 * deleting empty lines
	 */
    private void updateGutter(int oldLineCount, int newLineCount)
    {
        // Appends or removes numbers at the end of the gutter so it keeps rows 1..newLineCount,
        // each followed by a newline.
        log.info("Calling updateGutter");
        // Positive when lines were added, negative when removed.
        int lineDelta = newLineCount - oldLineCount;
        // Lines added: new numbers are appended after the existing ones.
        if (lineDelta > 0)
        {
            // Uses the field rather than oldLineCount; callers pass the field as oldLineCount, so
            // both agree.
            int start = numberOfCodeLines + 1;
            int end = numberOfCodeLines + lineDelta;
            // Example: going from 3 to 5 lines appends "4\n" and then "5\n".
            for (int i = start; i <= end; i++)
            {
                // insertString writes at the pane's caret, so the caret is moved to the end of the
                // gutter first to append.
                textPaneGutter.setCaretPosition(docGutter.getLength());
                // Each number ends with a newline, keeping the "1\n2\n..." layout, and uses the
                // code's attribute set.
                insertString(textPaneGutter, new Integer(i).toString() + "\n");
            }
        }
        else
        {
            // Make the count of rows to remove positive.
            lineDelta *= -1;
            // Starts on the trailing newline of the last number, which is not counted.
            int pos = docGutter.getLength() - 1;
            String s = "";
            // Walks backward until lineDelta more newlines have been found.
            while (lineDelta > 0)
            {
                try
                {
                    // Pre-decrement reads the character before pos.
                    s = docGutter.getText(--pos, 1);
                }
                catch (BadLocationException ex)
                {
                    log.error("BadLocationException caught", ex.getCause());
                }

                // Each newline found marks the end of a number that will be kept.
                if (s.equals("\n"))
                {
                    lineDelta--;
                }
            }
            // pos is on a newline that ends the last kept number; step past it.
            pos++;
            try
            {
                // Example: "1\n2\n3\n" going from 3 to 1 line: pos walks down from 5, finding
                // newlines at 3 and 1, then becomes 2, so remove(2, 4) leaves "1\n".
                docGutter.remove(pos, docGutter.getLength() - pos);
            }
            catch (BadLocationException ex)
            {
                log.error("BadLocationException caught", ex.getCause());
            }

        }
    }
    /* Constants for the menu processing */
    private static final int INSERT_CODE_SKELETON = 10;
    /**
     * These values serve only as distinct case labels in PopUpEventHandler's switch.
     */
    private static final int INSERT_OBJECT = 20;
    /**
     * The six flow-control skeletons are the only types that receive the tab count.
     */
    private static final int INSERT_IF = 31;
    private static final int INSERT_IF_ELSE = 32;
    private static final int INSERT_FOR = 33;
    private static final int INSERT_WHILE = 34;
    private static final int INSERT_DO_WHILE = 35;
    private static final int INSERT_SWITCH = 36;
    private static final int INSERT_USER_FUNCTION = 40;
    /**
     * Inserts the item label and moves the caret inside its parentheses.
     */
    private static final int INSERT_BUILT_IN_FUNCTION_WITH_ARG = 50;
    /**
     * Inserts the item label and leaves the caret after it.
     */
    private static final int INSERT_BUILT_IN_FUNCTION_WO_ARG = 60;

    // Handles the pop-up menu items by inserting the matching code at the caret
    class PopUpEventHandler implements ActionListener
    {
        /**
         * Fixed per handler instance; one instance exists per menu item.
         */
        int type;

        /**
         * Takes one of the INSERT_ constants.
         */
        PopUpEventHandler(int type)
        {
            this.type = type;
        }

        /**
         * Runs on a menu selection and dispatches on the type it was built with.
         */
        @Override
        public void actionPerformed(java.awt.event.ActionEvent evt)
        {
            log.info("Calling actionPerformed");
            // The dot is the caret end of any selection.
            int caretPosition = textPaneCode.getCaret().getDot();
            int delta = 0;
            int tabCount = 0;
            try
            {
                // Counting lines up to the caret gives the caret's 1-based line number.
                int lineNumber = getLineCount(0, caretPosition);
                // Offset where the caret's line begins.
                int lineOffset = getLineStartOffset(lineNumber);
                // delta is the caret's column within its line, in characters.
                delta = caretPosition - lineOffset;
                // Tabs in the text before the caret: for "\t\tx = 1;" with the caret after "x" the
                // prefix is "\t\tx", so tabCount is 2. Computed for every type, though only the
                // flow-control skeletons use it.
                tabCount = getTabCount(docCode.getText(lineOffset, delta));
            }
            catch (BadLocationException e)
            {
                // On failure tabCount stays 0 and the switch below still runs.
                log.error("BadLocationException caught", e.getCause());
                // The user is told through an error dialog as well as the log.
                ErrorDialog.showErrorMessage("Bad Text Location Exception");
            }

            // Each case reads the caret again itself or lets DclFragment do it; caretPosition is
            // not reused.
            switch (type)
            {
                case INSERT_CODE_SKELETON:
                    // The CB skeleton gets only this panel, not the tab count.
                    DclFragment.cbSkeleton(DclWorkspacePanel.this);
                    break;
                case INSERT_OBJECT:
                    // The selector dialog is placed at the mouse pointer's screen position.
                    java.awt.Point mousePoint = java.awt.MouseInfo.getPointerInfo().getLocation();
                    // Nothing is inserted now; the text goes in when the dialog calls back with
                    // the chosen object.
                    ObjectSelectorDialog.instance(mousePoint, new ObjectSelectorCallback()
                        {

                            @Override
                            public void callBackAction(EmcsObject object)
                            {
                                // Builds "[building.system.subsystem.object]" from the chosen
                                // object's acronym parts.
                                String s = "[";
                                s += object.getEmcsAcronym().getBuildingName() + ".";
                                s += object.getEmcsAcronym().getSystemName() + ".";
                                s += object.getEmcsAcronym().getSubsystemName() + ".";
                                s += object.getEmcsAcronym().getObjectName() + "]";
                                // Inserted at the caret current when the callback fires, not at
                                // the one read above.
                                insertString(textPaneCode, s);
                            }
                        });
                    break;
                case INSERT_IF:
                    // The tab count lets the skeleton match the caret line's indentation.
                    DclFragment.ifSkeleton(DclWorkspacePanel.this, tabCount);
                    break;
                case INSERT_IF_ELSE:
                    DclFragment.ifElseSkeleton(DclWorkspacePanel.this, tabCount);
                    break;
                case INSERT_FOR:
                    DclFragment.forSkeleton(DclWorkspacePanel.this, tabCount);
                    break;
                case INSERT_WHILE:
                    DclFragment.whileSkeleton(DclWorkspacePanel.this, tabCount);
                    break;
                case INSERT_DO_WHILE:
                    DclFragment.doWhileSkeleton(DclWorkspacePanel.this, tabCount);
                    break;
                case INSERT_SWITCH:
                    DclFragment.switchSkeleton(DclWorkspacePanel.this, tabCount);
                    break;
                case INSERT_USER_FUNCTION:
                    // The user function skeleton gets only this panel, not the tab count.
                    DclFragment.userFunctionSkeleton(DclWorkspacePanel.this);
                    break;
                case INSERT_BUILT_IN_FUNCTION_WITH_ARG:
                {
                    // The clicked item's label is the code inserted.
                    String code = ((JMenuItem) evt.getSource()).getText();
                    // Read before inserting so the caret can be placed relative to where the text
                    // starts.
                    int oldCaretPosition = textPaneCode.getCaretPosition();
                    insertString(textPaneCode, code);
                    // For "setStatus()" inserted at caret 40, '(' is at index 9, so the caret goes
                    // to 40 + 9 + 1 = 50, between the parentheses.
                    textPaneCode.setCaretPosition(oldCaretPosition + code.indexOf('(') + 1);
                }
                break;
                case INSERT_BUILT_IN_FUNCTION_WO_ARG:
                    // No-argument functions are inserted as labelled, with no caret change.
                    insertString(textPaneCode, ((JMenuItem) evt.getSource()).getText());
                    break;
                // Unknown types insert nothing.
                default:
                    break;
            }
        }
    }

    /**
     * Counts every tab in the text, not only leading ones: "\t\tx\t" gives 3 and an empty string
     * gives 0.
     */
    private int getTabCount(String tabString)
    {
        log.info("Calling getTabCount");
        int tabCount = 0;
        for (int i = 0; i < tabString.length(); i++)
        {
            if (tabString.charAt(i) == '\t')
            {
                tabCount++;
            }
        }
        return tabCount;
    }

    /**
     * Inserts at the given pane's current caret using currentAttSet; the pane must hold a
     * DefaultStyledDocument or the cast throws ClassCastException. On the code pane this fires
     * insertUpdate.
     */
    public void insertString(JTextPane pane, String s)
    {
        // The caret of the target pane, so the gutter and the code pane each use their own.
        int caretPosition = pane.getCaretPosition();
        DefaultStyledDocument doc = (DefaultStyledDocument) pane.getDocument();
        try
        {
            // With currentAttSet still null, the text goes in without font attributes.
            doc.insertString(caretPosition, s, currentAttSet);
        }
        catch (BadLocationException ex)
        {
            // A bad caret offset is only logged and nothing is inserted.
            log.error("BadLocationException caught", ex.getCause());
        }
    }

    /**
     * Keeps code lines unwrapped: the pane fills the viewport while its text is narrow and grows
     * past it when lines are long, so the scroll pane scrolls sideways instead of wrapping.
     */
    private class EmcsTextPane extends JTextPane
    {
        private static final long serialVersionUID = 100L;
        /**
         * The same document passed to super, used by getText.
         */
        private StyledDocument codeDoc;

        EmcsTextPane(StyledDocument doc)
        {
            super(doc);
            log.info("Calling EmcsTextPane");
            // Kept so getText can read the document character by character.
            codeDoc = doc;
        }

        /**
         * Width tracking is on only while the pane is narrower than its parent.
         */
        @Override
        public boolean getScrollableTracksViewportWidth()
        {
            log.info("Calling getScrollableTracksViewportWidth");
            // Narrower than the viewport means stretch to fit; otherwise keep the natural width so
            // long lines scroll.
            if (this.getSize().width < this.getParent().getSize().width)
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * Override the setSize method so that if the JTextPane is narrower than
         * the viewport then it is widened to fill the whole space.
         */
        @Override
        public void setSize(Dimension d)
        {
            log.info("Calling setSize");
            // Widens any requested size narrower than the parent to the parent's width; the passed
            // Dimension object is changed in place.
            if (d.width < this.getParent().getSize().width)
            {
                // Fill the whole viewport width so the white background reaches the edge.
                d.width = this.getParent().getSize().width;
            }
            // The possibly widened size goes to the normal JTextPane sizing.
            super.setSize(d);
        }

        /**
         * Returns the document text with all carriage returns removed.
         */
        @Override
        public String getText()
        {
            // Reads one character at a time and drops each carriage return; getPrintableLines and
            // any caller of getCodeTextPane().getText() get this text.
            log.info("Calling getText");
            // Capacity is the full length, an upper bound since carriage returns are dropped.
            StringBuffer codeBuffer = new StringBuffer(codeDoc.getLength());
            for (int i = 0; i < codeDoc.getLength(); i++)
            {
                String temp = "";
                try
                {
                    // One character per read, so the loop makes one getText call per character.
                    temp = codeDoc.getText(i, 1);
                }
                catch (BadLocationException e)
                {
                    log.error("BadLocationException caught", e.getCause());
                }

                // Every character except a carriage return is kept, newlines included.
                if (temp.compareTo("\r") != 0)
                {
                    codeBuffer.append(temp);
                }
            }
            return codeBuffer.toString();
        }
    }
}
