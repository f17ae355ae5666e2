package edu.norrovo.bsm.jEMS.util;

import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.cbk.IncludeLabel;
import edu.norrovo.bsm.jEMS.gui.DclWorkspacePanel;

import java.awt.Color;
import java.awt.Point;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class is used to add VERY simple syntax highlighting to the Code
 * Document in the Dcl Editor.  It only checks for Document changes, and must
 * track unfinished string or unclosed comment parsing segments.
 *
 */
public class DclSyntaxHighlighter implements DocumentListener, CaretListener
{
    /**
     * Standard Logger
     */
    private static final Logger log = Logger.getLogger(
            DclSyntaxHighlighter.class.getName());
    
    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }
    
    /* A reference back to the workspace this is highlighting */
    private DclWorkspacePanel workspace;
    
    private int prevParsePos;
    private int prevBraceMatch;
    private boolean braceMatchReverseFlag;
    private Pattern keywordPattern;
    private Pattern comment1Pattern;
    private Pattern comment2Pattern;
    private Pattern numberPattern;
    private Pattern stringPattern;
    private Pattern eolPattern;
    private Pattern emcsObjectPattern;
    private Pattern includePattern;
    private Matcher keywordMatcher;
    private Matcher comment1Matcher;
    private Matcher comment2Matcher;
    private Matcher numberMatcher;
    private Matcher stringMatcher;
    private Matcher eolMatcher;
    private Matcher emcsObjectMatcher;
    private Matcher includeMatcher;
    
    
    public DclSyntaxHighlighter(DclWorkspacePanel workspacePanel) {
        this.workspace = workspacePanel;
        workspace.getCodeDocument().addDocumentListener(this);
        workspace.getCodeTextPane().addCaretListener(this);
        
        //////////////////////////////setup initial values ///////////////////////////////////////////
        this.prevParsePos = 0;
        this.prevBraceMatch = -1;
        this.keywordPattern = Pattern.compile(KEY_REGEX1 + KEY_REGEX2 +
                KEY_REGEX3 + KEY_REGEX4 +KEY_REGEX5);
        this.comment1Pattern = Pattern.compile("//[^\n]*"); // up to the first "\n"
        this.comment2Pattern = Pattern.compile("/\\*[^*]*\\*+(?:[^/*][^*]*\\*+)*/|/\\*[\\p{Graph}\\p{Space}]*");
        this.stringPattern = Pattern.compile("(\")(.*)(\")");
        this.numberPattern = Pattern.compile("-?[0-9]*\\.[0-9]+([eE][-+]?[0-9]+)?|-?[0-9]+");
        this.emcsObjectPattern = Pattern.compile("\\[\\w+\\.\\w+\\.\\w+\\.\\w+\\]");
        this.eolPattern = Pattern.compile("\n");
        this.includePattern = Pattern.compile("(#include)(\\p{Space})+(\\[\\w+\\.\\w+\\.\\w+\\.\\w+\\])");
        
        //////////////////////////// set the highlighting colors ///////////////////////////////////////////
        StyleConstants.setBold(keyWordAtt, false);
        StyleConstants.setForeground(keyWordAtt, new Color(52,52,203));
        StyleConstants.setItalic(keyWordAtt, false);
        StyleConstants.setForeground(stringAtt, new Color(62,166,77));
        StyleConstants.setForeground(numberAtt, new Color(190,72,72));
        StyleConstants.setItalic(commentAtt, true);
        StyleConstants.setBold(commentAtt, false);
        StyleConstants.setForeground(commentAtt, new Color(102,102,153));
        this.wordDelimeterTreeSet = new TreeSet<String>(Arrays.asList(DELIMITERS));
    }
   
    ////////////////  DOCUMENT LISTENER METHODS ////////////////////////////////////////////////
    //    Statement for receiving events from the documents of the created text components.
    //
    ///////////////////////////////////////////////////////////////////////////////////////////
    /**
     * This does nothing.
     * @param e The DocumentEvent.
     */
    public void changedUpdate(DocumentEvent e) {
    }
    
    /**
     * This is called on every update to the document.  It checks the line, or
     * segment of code that was modified, to highlight it.
     * @param e The DocumentEvent.
     */
    public void insertUpdate(DocumentEvent e) {
        final DocumentEvent ev = e;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Check if there was a previous brace matched that needs undone
                if(prevBraceMatch != -1 && !braceMatchReverseFlag)
                {
                    // An insert moves the old brace right by the inserted length, so its offset is
                    // shifted before its attributes are restored. Reverse matches are skipped
                    // because the matched brace lies before the caret and usually before the edit.
                    int index = prevBraceMatch + ev.getLength();                    
                    workspace.getCodeDocument().setCharacterAttributes(
                        index, 1, (SimpleAttributeSet) 
                        workspace.getCurrentAttributeSet(), true);
                    prevBraceMatch = -1;
                }
                
                // get the location of the nearest startPoint and endPoint
                Point range = calculateRange(ev);
                // Message format x = start of line, y = ending of line
                // Parse the line that was just modified
                parseCodeSegment(range.x, range.y);
            }
        });
    }
    
    /**
     * A document remove update.
     * @param e  A DocumentEvent
     */
    public void removeUpdate(DocumentEvent e){
        final DocumentEvent ev = e;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Check if there was a previous brace matched that needs undone
                if(prevBraceMatch != -1 && !braceMatchReverseFlag)
                {
                    // A removal moves the old brace left by the removed length. Example: brace at
                    // 40, 3 characters deleted before it, so the restore goes to 37.
                    int index = prevBraceMatch - ev.getLength();                    
                    workspace.getCodeDocument().setCharacterAttributes(
                        index, 1, (SimpleAttributeSet) 
                        workspace.getCurrentAttributeSet(), true);
                    prevBraceMatch = -1;
                }
                
                // get the location of the nearest startPoint and endPoint
                Point range = calculateRange(ev);
                // Message format x = start of line, y = ending of line
                // Parse the line that was just modified
                parseCodeSegment(range.x, range.y);
            }
        });
    }
    
    // Create some AttributeSets, some are constants, some are not.
    // Each AttributeSet contains the color info for the style to be used
    // when key words are highlighted in various ways.
    //
    ///////////////////////////////////////////////////////////////////////////////////
    private SimpleAttributeSet keyWordAtt = new SimpleAttributeSet();
    private SimpleAttributeSet stringAtt = new SimpleAttributeSet();
    private SimpleAttributeSet numberAtt = new SimpleAttributeSet();
    private SimpleAttributeSet commentAtt = new SimpleAttributeSet();
    private SimpleAttributeSet braceAtt;
    
    /////////////////////////// class constants for key words /////////////////////////////////
    // Key Regexes strings for decoding
    private String KEY_REGEX1  = "if|else|switch|case|while|for|#include|return|and|or|";
    private String KEY_REGEX2  = "break|continue|do|default|true|TRUE|false|FALSE|";
    private String KEY_REGEX3  = "int|float|bool|time|date|extern|input|output|";
    private String KEY_REGEX4  = "AI|AO|DI|DO|CB|LOOP|HIST|HW|USER|ALARM|";
    private String KEY_REGEX5  = "UNDEFINED_FLOAT|UNDEFINED_INT|UNDEFINED_BOOL|UNDEFINED_TIME|UNDEFINED_DATE";
    // Delimeters for words   
    private String[] DELIMITERS = { "{", "}", "(", ")", "\t", "\n",
                                    " ", ";", ".", "+", "-", "/", "*", ",",
                                    "=", ":"};
        
    // Tree set of the delimeters
    private TreeSet <String> wordDelimeterTreeSet;
    
    //////////////////////////////////////////////////////////////////////////////////////////
    // HELPER FUNCTIONS
    
    /**
     * Finds the start and end points, as a pair of indexes on a point, for the
     * current line to be parsed.
     *
     * @param ev    DocumentEvent
     * @return   x and y contain the beginning and end of the line to parse
     */
    private Point  calculateRange(DocumentEvent ev) {
        // get the location of the nearest startPoint and endPoint
        int start = 0;
        int end = 0;
        
        // get the event's Offset and Length, then do subtraction to find the
        //       point at which the start of the current line exists.
        int startOfEvent = ev.getOffset();
        // Last character touched by the event; for a one-character insert at 10 this is 10, and
        // for a zero-length event it is one before the offset.
        int endOfEvent = startOfEvent + ev.getLength() - 1;
        
        // Get the text from the end of the event to the end of the Document
        //     to search for "\n"
        String eolParseBuff = "";
        try {
            int docLength = workspace.getCodeDocument().getLength();
            // A specical case, if the document is empty, the eol parse buffer
            // should be empty, also.
            if (docLength != 0) {
                // An event ending past the document, as after a removal, falls back to the event
                // start and leaves the buffer empty, so the range runs to the end of the document.
                if (endOfEvent > docLength)
                    endOfEvent = startOfEvent;
                else
                    eolParseBuff = workspace.getCodeDocument().getText(
                            endOfEvent, docLength - endOfEvent);
            }
        } catch(BadLocationException ex) {
            log.error("BadLocationException caught", ex.getCause());
        }
        
        // Find the next \n after the event
        eolMatcher= eolPattern.matcher(eolParseBuff);
        
        // If this is inserted text, it is likely that the Event's Length and
        //     Offset will point at an unterminated string or comment.
        // If so, look for a subsequent \n, and highlight everything by
        //     changing the end point to the newline character.
        if (eolMatcher.find())
            end = endOfEvent + eolMatcher.start();
        else
            end = workspace.getCodeDocument().getLength();
        
        
        // Set the parse point for the start.
        if (startOfEvent > prevParsePos)
            start = prevParsePos;
        else
            start = 0;

        return new Point(start, end);
    }
    
    /**
     * Performs the actual syntax highlighting of segments of code in the document
     * based on a starting point and an end point.  Only highlights within this
     * segment to maximize responsiveness of the editor.
     * Special cases GUI elements such as an #include tag by converting to a
     * IncludeLabel.
     *
     * @param startPos The beginning point in the Document to start highlighting.
     * @param endPos   The end point to finish checking for syntax to highlight.
     */
    public void parseCodeSegment(int startPos, int endPos) {
        // Start parsing the document
        StringBuffer parseBuff = null;
        int parseLength =  endPos - startPos;
        // Nothing to parse for an empty or inverted range, and getText would reject it.
        if (parseLength <= 0) return;
        try {
            parseBuff = new StringBuffer(
                    workspace.getCodeDocument().getText(startPos, parseLength));
        } catch(BadLocationException ex) {
            log.error("BadLocationException caught", ex.getCause());
        }
        
        //Completely reset all text of this segment to normal font
        SimpleAttributeSet baseSet = (SimpleAttributeSet) workspace.getCurrentAttributeSet();
        // Clearing first with replace=true drops old colors, so text that stopped being a keyword
        // or string loses its style.
        workspace.getCodeDocument().setCharacterAttributes(
                startPos, parseLength, baseSet, true);
        
        // Reset every #-character to the base attributes, dropping any
        // earlier include component
        Pattern poundPattern = Pattern.compile("#");
        Matcher poundMatcher = poundPattern.matcher(parseBuff);
        while (poundMatcher.find()) {
            int insertPos = startPos + poundMatcher.start();
            // Make this temporarily un-undo-able
            workspace.getEditorFrame().toggleUndo(false);
            // Both listeners are detached so this internal replace neither triggers another parse
            // nor reaches the workspace, and undo is off so it is not recorded as a user edit.
            workspace.getCodeDocument().removeDocumentListener(this);
            // also kill and resurrect DclWorkspacePanel
            workspace.getCodeDocument().removeDocumentListener(workspace);
            try {
                workspace.getCodeDocument().replace(insertPos, 1, "#", baseSet);
            } catch(BadLocationException ex) {
                log.error("BadLocationException caught", ex.getCause());
            }
            // re-enable undo:
            workspace.getCodeDocument().addDocumentListener(this);
            // also kill and resurrect DclWorkspacePanel
            workspace.getCodeDocument().addDocumentListener(workspace);
            workspace.getEditorFrame().toggleUndo(true);
        }
        
        // Set new Matchers
        keywordMatcher= keywordPattern.matcher(parseBuff);
        numberMatcher= numberPattern.matcher(parseBuff);
        stringMatcher= stringPattern.matcher(parseBuff);
        comment1Matcher= comment1Pattern.matcher(parseBuff);
        comment2Matcher = comment2Pattern.matcher(parseBuff);
        emcsObjectMatcher = emcsObjectPattern.matcher(parseBuff);
        includeMatcher = includePattern.matcher(parseBuff);

        // Iterate over keywords only
        int frontDelimPos;
        int endDelimPos;
        // A keyword counts only when the characters on both sides are delimiters or a document
        // edge, so "for" inside "format" stays plain.
        while(keywordMatcher.find()) {
            // check each keyword to see if it is surrounded by valid delimeters
            frontDelimPos = startPos + keywordMatcher.start() - 1;
            endDelimPos = startPos + keywordMatcher.end();
            if(checkForDelimiters(frontDelimPos, endDelimPos))
                highlightSyntax(startPos, keywordMatcher, keyWordAtt);
        }

        // Iterate over numbers only
        while (numberMatcher.find()) {
            // check each number to see if it is surrounded by valid delimeters
            frontDelimPos = startPos + numberMatcher.start() - 1;
            endDelimPos = startPos + numberMatcher.end();
            if(checkForDelimiters(frontDelimPos, endDelimPos))
                highlightSyntax(startPos, numberMatcher, numberAtt);
        }
        
    	while (emcsObjectMatcher.find()) {
            // check each emcsObject to see if it is surrounded by valid delimeters
            frontDelimPos = startPos + emcsObjectMatcher.start() - 1;
            endDelimPos = startPos + emcsObjectMatcher.end();
            if(checkForDelimiters(frontDelimPos, endDelimPos))
                highlightSyntax(startPos, emcsObjectMatcher, numberAtt);
        }
        
        // Iterate over strings only
        while (stringMatcher.find())
            highlightSyntax(startPos, stringMatcher, stringAtt);

        // Iterate over comments only
        while(comment1Matcher.find())
            highlightSyntax(startPos, comment1Matcher, commentAtt);
        while(comment2Matcher.find())
            highlightSyntax(startPos, comment2Matcher, commentAtt);
        
        /*
         * Convert #include<emcsObject> regions to a GUI element.
         */
        while (includeMatcher.find()) {
            // The '#' of each include is replaced by a character carrying the IncludeLabel
            // component, so the text stays the same while a label is shown.
            int insertPos = startPos + includeMatcher.start();
            String parseString = "";
            int length = includeMatcher.end() - includeMatcher.start();
            
            try {
                parseString = workspace.getCodeDocument().getText(
                        insertPos, length);
            } catch(BadLocationException ex) {
                log.error("BadLocationException caught", ex.getCause());
            }           
            
            // Find the start of the EmcsObjectStringID
            int i = 0;
            while(parseString.charAt(i) != '[') i++;
                
            // Collect the acronym
            String acronymString = "";
            // Skip the '[' itself; the acronym is the text up to the closing ']', which the
            // include pattern guarantees is present.
            i++;
            while(parseString.charAt(i) != ']')
                acronymString += parseString.charAt(i++);
               
            // Put an IncludeLabel in the DclEditor
            EmcsObject cb = new  EmcsObject(new EmcsAcronym(acronymString));
            SimpleAttributeSet includeSet = new SimpleAttributeSet();
            StyleConstants.setComponent(includeSet,
                    new IncludeLabel(cb, workspace, workspace.getEditorFrame()));
                    
            // Make this temporarily un-undo-able
            workspace.getEditorFrame().toggleUndo(false);
            workspace.getCodeDocument().removeDocumentListener(this);
            // also kill and resurrect DclWorkspacePanel
            workspace.getCodeDocument().removeDocumentListener(workspace);
            try {
                workspace.getCodeDocument().replace(
                        insertPos, 1, "#", includeSet);
            } catch(BadLocationException ex) {
                log.error("BadLocationException caught", ex.getCause());
            }
            // re-enable undo:
            workspace.getCodeDocument().addDocumentListener(this);
            // also kill and resurrect DclWorkspacePanel
            workspace.getCodeDocument().addDocumentListener(workspace);
            workspace.getEditorFrame().toggleUndo(true);
            // Later parses start from this include, as highlightSyntax does for other matches.
            prevParsePos = insertPos;
        }
    }
     
    /**
     * Highlights syntax with the attButeSet specified for the interval found by
     * matcher.  Uses startPos as the correct offset to line up the code document
     * highlighting.
     *
     * @param startPos  integer pointing to match offset
     * @param matcher   The regex's Matcher
     * @param attSet    The AttributeSet of the color to highlight
     */
    void highlightSyntax(int startPos, Matcher matcher, SimpleAttributeSet attSet){
        // update the offset location to correct spot based on arg startPos
        int start = startPos + matcher.start();
        int length = matcher.end() - matcher.start();
        
        //Set an appropriate style to the code document by the AttributeSet
        workspace.getCodeDocument().setCharacterAttributes(start, length, attSet, false);
        // Records the most recent highlighted offset as the start point for the next incremental
        // parse.
        prevParsePos = start;
    }
    
    /**
     * Used to help check for words  delimited by valid word delimeters, a
     * check for the existence of at ch aracter which indicates the file ends
     * in that direction counts as a valid word delimeter. 
     *
     * @param  startDelimPos  int representing the start of a subword preceeding delim
     * @param  endDelimPos    int representing the end of a subword preceeding delim
     * @return boolean which is true if both chars are delimeters
     */
    boolean checkForDelimiters(int startDelimPos, int endDelimPos) {
        String startDelim = "";
        String endDelim = "";
        boolean startDelimCheck = false;
        boolean endDelimCheck = false;
        
        ///////// check front delimeter ///////////////////
        // The start of the document counts as a delimeter
        if (startDelimPos < 0)
            startDelimCheck = true;
        // otherwise there is an actual front delimeter
        else {
            try {
                startDelim = workspace.getCodeDocument().getText(startDelimPos, 1);
            } catch(BadLocationException ex) {
                log.error("BadLocationException caught", ex.getCause());
            }
            if (wordDelimeterTreeSet.contains(startDelim))
                startDelimCheck = true;
        }
        
        ///////// check back delimeter ///////////////////
        // The end of the document counts as a delimeter
        if (endDelimPos >= workspace.getCodeDocument().getLength())
            endDelimCheck = true;
        // otherwise there is an actual back delimeter
        else {
            try {
                endDelim = workspace.getCodeDocument().getText(endDelimPos, 1);
            } catch(BadLocationException ex) {
                log.error("BadLocationException caught", ex.getCause());
            }
            if (wordDelimeterTreeSet.contains(endDelim))
                endDelimCheck = true;
        }
        return (startDelimCheck && endDelimCheck);
    }

    /**
     * When user navigates to a position in the Dcl Workspace, select the
     * corresponding set of {}, [], into a different color than the rest of the
     * code so that it is obvious to the user which code braces should be
     * navigated or operated on.
     * @param e - the caret position change event.
     */
    public void caretUpdate(CaretEvent e) {
        // If there is a selection anchor, don't do anything.
        if(e.getDot() != e.getMark())
            return;
        
        // Do edits on the GUI thread
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                braceMatchCheck();
            }
        });
    }

    /**
     * Called when there is valid expression where the users cursor has been
     * placed before or after a set of braces, like () or {} or [] pairs.
     */
    private void braceMatchCheck() {
        int caretLoc = workspace.getCodeTextPane().getCaretPosition();
        String leftString = "";
        String rightString= "";
        int matchIndex = -1;
        
        // Reset the reverse matching flag
        braceMatchReverseFlag = false;

        // Check if there was a previous brace matched that needs undone
        if(prevBraceMatch != -1)
        {
            // The previous match is reset to a white background using its saved attributes.
            StyleConstants.setBackground(braceAtt, Color.WHITE);
            workspace.getCodeDocument().setCharacterAttributes(
                    prevBraceMatch, 1, braceAtt, true);
            prevBraceMatch = -1;
        }
        
        // Retrieve strings to the left and right of the caret
        try {
            leftString = workspace.getCodeDocument().getText(0, caretLoc);
            rightString = workspace.getCodeDocument().getText(caretLoc,
                    workspace.getCodeDocument().getLength() - caretLoc);
        } catch(BadLocationException ex) {
            log.error("BadLocationException caught", ex.getCause());
        }

        // Check the various cases of users setting the cursor and do a linear
        //     search through the appropriate substring for correct bracing
        if(leftString.endsWith("(")){
            matchIndex = braceMatchSearch('(', ')', rightString, false);
        } else if(leftString.endsWith("{")) {
            matchIndex = braceMatchSearch('{', '}', rightString, false);
        } else if(leftString.endsWith("[")) {
            matchIndex = braceMatchSearch('[', ']', rightString, false);
        } else if(leftString.endsWith(")")) {
            // Turn on reverse brace matching
            braceMatchReverseFlag = true;
            // For closing braces the search runs backward through the text left of the caret, so
            // the returned index is already a document offset.
            matchIndex = braceMatchSearch(')', '(', leftString, true);
        } else if(leftString.endsWith("}")) {
            // Turn on reverse brace matching
            braceMatchReverseFlag = true;
            matchIndex = braceMatchSearch('}', '{', leftString, true);
        } else if(leftString.endsWith("]")) {
            // Turn on reverse brace matching
            braceMatchReverseFlag = true;
            matchIndex = braceMatchSearch(']', '[', leftString, true);
        } else return;

        // highlight the returned index of the matching braceIndex
        if(matchIndex != -1) {
            // Only adjust offset by a non-reversed search
            if (!braceMatchReverseFlag)
                matchIndex = matchIndex + caretLoc;

            // Temporarily remove the CaretListener to prevent reentrance on
            // setCaretPosition()
            workspace.getCodeTextPane().removeCaretListener(this);
            workspace.getCodeTextPane().setCaretPosition(matchIndex);
            // Preserve the style at position matchIndex, the location of the
            // paired brace, ie ( or ) or { or } or [ or ]
            braceAtt = new SimpleAttributeSet(
                    workspace.getCodeTextPane().getCharacterAttributes());
            workspace.getCodeTextPane().setCaretPosition(caretLoc);
            workspace.getCodeTextPane().addCaretListener(this);
            
            // Only change the background color to Magenta.  All other
            //   characteristics should be unmodified by this change.
            StyleConstants.setBackground(braceAtt, Color.MAGENTA);
            
            workspace.getCodeDocument().setCharacterAttributes(
                matchIndex, 1, braceAtt, false);

            // Reset the previous brace match handle
            prevBraceMatch = matchIndex;
        }
    }
    
    /**
     * A helper function for searching through a String using a
     * counter controlled by the occurrence of the character origBrace, until
     * it is exactly at matchBrace, which it waits for, otherwise modifying
     * the counter until it reaches zero again.
     * Iterate from the index at the next match, until you finally reach zero
     * again, and ensure you are not decrementing past zero.
     * @param:  origBrace  The initial open brace to search after
     * @param:  matchBrace The brace to look for to terminate the search
     * @param:  searchString  The string to do the search on
     * @return:  int  The int will be negative if no match is found.  Otherwise
     * returns non-negative index offset for the matching counterpart brace
     */
    private int braceMatchSearch(char origBrace, char matchBrace,
            String searchString, boolean reverseFlag) {
        // The counter starts at 1 for the brace next to the caret; each same brace adds a level,
        // each matching brace removes one, and 0 marks the pair.
        int counter = 1;
        char match = '\0';
        int index = 0;

        //Special Reverse Processing for cases when char at last index will
        //     always be the starting brace.
        if(reverseFlag)
            searchString = searchString.substring(0, searchString.length() - 1);

        // Now that we have only the relevant string, iterate find the other brace
        int length = searchString.length();
        for(int i = 0; i < length; i++) {
            // Check if the indexing constant for reverse should be used
            if(reverseFlag)
                index = length - i - 1;
            else
                index = i;

            match = searchString.charAt(index);

            // Check if this is an extra of the original brace
            if(match == origBrace)
                counter++;

            // Check if this is the destination matching brace
            if(match == matchBrace)
                counter--;

            // No more levels of braces, this is our match
            if(counter == 0)
                return index;
        }
        return -1;
    }
}
