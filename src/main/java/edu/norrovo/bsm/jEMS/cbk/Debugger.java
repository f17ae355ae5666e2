/*
 * Runs a step debugger over a control block's s-code inside the DCL editor. startDebug builds the
 * ControlBlock, panel and variable tree, then loadDebugger runs four blocking server queries in
 * order: library check, internal variables, s-code, and the line and file maps. Each query method
 * is synchronized, sends a packet with a ResponseHandler, and waits until that handler calls
 * doNextQuery; the handler reports through the shared queryResult flag. The current position is
 * kept in pcBreak: its line comes from lineArray indexed by the program counter, and its workspace
 * comes from fileMap. step, continueDebug, pauseDebugger and RunThread redraw the code gutter by
 * swapping line-number text for icons and back.
 */
package edu.norrovo.bsm.jEMS.cbk;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.jEMS.gui.DclDebuggerPanel;
import edu.norrovo.bsm.jEMS.gui.DclEditorFrame;
import edu.norrovo.bsm.jEMS.gui.DclWorkspacePanel;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

public class Debugger
{
    /**
     * Host frame for the workspaces and the message area; the debugger sets its state to 1 on
     * stop, 2 while running and 3 when execution halts on a line.
     */
    private DclEditorFrame editor;
    private DclDebuggerPanel debuggerPanel;
    private DebuggerControlBlockVariableTree varTree;
    private ControlBlock cb;
    /**
     * Current program-counter location held as a BreakPoint so it can be looked up in
     * breakPointSet; lineNumber 0 means no marker is drawn, and position is the gutter offset
     * where the marker sits.
     */
    private BreakPoint pcBreak;
    /**
     * Equality ignores position, so any BreakPoint with the same workspace and line finds the
     * stored entry, whose position is the real gutter offset.
     */
    private HashSet<BreakPoint> breakPointSet;
    /**
     * Maps each source line number to the id of the control block whose workspace shows that line;
     * filled from line ranges by loadDebugFile.
     */
    private HashMap<Integer, EmcsObjectID> fileMap;
    /**
     * Indexed by program counter, giving the source line of each s-code offset; read by
     * scodeLineNumber.
     */
    private int[] lineArray;
    /**
     * Written inside the response handlers and read by the query method after wait returns.
     */
    private boolean queryResult;
    private boolean isLibraryCBK;
    /**
     * Non-null while a run thread exists; startDebugRunner starts a new one only when this is
     * null.
     */
    private RunThread debugRunner;
    /**
     * Kept so continueDebug can join the step before it starts running.
     */
    private Thread stepThread;
    /**
     * RunThread checks this before each instruction and returns when it is false.
     */
    private boolean debuggerRunning;

    public Debugger(DclEditorFrame editor)
    {
        this.editor = editor;
        pcBreak = new BreakPoint(0, 0, null);
        breakPointSet = new HashSet<BreakPoint>();
    }

    /**
     * Builds a new control block, panel and variable tree for each session. Returns false if any
     * load step fails, and then no run thread is started.
     */
    public boolean startDebug(DclWorkspacePanel workspace)
    {
        boolean loadResult = true;
        cb = new ControlBlock(workspace.getCbObject(), this);
        debuggerPanel = new DclDebuggerPanel(cb, this);
        varTree = new DebuggerControlBlockVariableTree(cb);
        debuggerPanel.getVariableTreeContainer().getViewport().add(varTree);
        if (loadDebugger())
        {
            // past the state blocks' jump vectors, which map to no source line
            cb.runToFirstInstruction();
            // scodeLineNumber returns the previous pcBreak line when the next opcode is in 70..79,
            // so the position is cleared before the runner computes it.
            pcBreak.lineNumber = 0;
            pcBreak.workspace = null;
            startDebugRunner();
        }
        else
        {
            loadResult = false;
        }
        return loadResult;
    }

    public DclDebuggerPanel getDebuggerPanel()
    {
        return debuggerPanel;
    }

    /**
     * Joins the run thread before dropping the panel and cb, so the thread does not use them after
     * they are gone. refreshCodeGutter then puts back the line-number text at the pc marker and
     * redraws the breakpoint icons, and only after that is pcBreak cleared.
     */
    public void stopDebug()
    {
        stopDebugRunner();
        editor.getContentPane().remove(debuggerPanel);
        debuggerPanel = null;
        editor.updateState(1);
        editor.validate();
        cb = null;
        refreshCodeGutter();
        pcBreak.lineNumber = 0;
        pcBreak.workspace = null;
    }

    /**
     * Works off the calling thread. It first steps once so that execution leaves the current line,
     * and only then starts a RunThread. RunThread halts at once if pcBreak is in breakPointSet, so
     * without this step a continue from a breakpoint line would never move.
     */
    public void continueDebug()
    {
        debuggerRunning = true;
        Thread continueThread = new Thread()
        {
            public void run()
            {
                step();

                try
                {
                    // Waits until the step has moved pcBreak to a new line and drawn its marker.
                    stepThread.join();
                }
                catch (InterruptedException e)
                {}
                // A step that stopped the debugger leaves nothing to continue.
                if (cb == null)
                {
                    return;
                }

                editor.updateState(2);
                // Takes the pc marker off the line the step reached, putting back either the
                // breakpoint icon or the number text before execution runs on.
                if (breakPointSet.contains(pcBreak))
                {
                    insertIcon(pcBreak.position, pcBreak.workspace,
                            IconList.ICON_BREAKPOINT);
                }
                else
                {
                    insertLineNumber(pcBreak.position, pcBreak.workspace,
                            pcBreak.lineNumber);
                }
                // A finished Thread cannot be restarted, so each continue creates a new RunThread;
                // debuggerRunning was already set true above.
                debugRunner = new RunThread();
                debugRunner.start();
            }
        };
        continueThread.start();
    }

    /**
     * Clearing the flag makes RunThread return at its next loop check. The pc marker is then drawn
     * on the last line it computed.
     */
    public void pauseDebugger()
    {
        debuggerRunning = false;
        if (breakPointSet.contains(pcBreak))
        {
            // The set lookup ignores position, so the stored breakpoint's gutter offset is copied
            // into pcBreak before the combined icon is drawn.
            Iterator<BreakPoint> pos = breakPointSet.iterator();
            while (pos.hasNext())
            {
                BreakPoint bp = (BreakPoint) pos.next();
                if (bp.lineNumber == pcBreak.lineNumber
                        && bp.workspace == pcBreak.workspace)
                {
                    pcBreak.position = bp.position;
                    break;
                }
            }
            insertIcon(pcBreak.position, pcBreak.workspace,
                    IconList.ICON_PC_AND_BREAKPOINT);
        }
        else
        {
            // With no breakpoint on the line, the gutter offset comes from searching the gutter
            // text for the line number.
            pcBreak.position = searchForLinePosition(pcBreak.lineNumber,
                    pcBreak.workspace);
            insertIcon(pcBreak.position, pcBreak.workspace, IconList.ICON_PC);
        }
    }

    public void displayMessage(String errorMessage)
    {
        editor.appendMessageText(errorMessage);
        editor.appendMessageText("\n");
    }

    public void updateDebuggerPanel(int state, int status, String report,
            int ioError)
    {
        debuggerPanel.update(state, status, report, ioError);
    }

    public void step()
    {
        stepThread = new Thread()
        {
            public void run()
            {
                // Kept so the loop can tell when the line number has moved.
                int currentLineNumber = pcBreak.lineNumber;
                // Restores the gutter at the old pc line before execution moves.
                if (breakPointSet.contains(pcBreak))
                {
                    insertIcon(pcBreak.position, pcBreak.workspace,
                            IconList.ICON_BREAKPOINT);
                }
                else
                {
                    insertLineNumber(pcBreak.position, pcBreak.workspace,
                            pcBreak.lineNumber);
                }

                while (pcBreak.lineNumber == currentLineNumber)
                {
                    // After each instruction the variable tree and the panel are refreshed, so a
                    // step that spans several instructions shows every change.
                    cb.step();
                    varTree.reload();
                    debuggerPanel.update(cb.state, cb.status, cb.report,
                            cb.ioErrorFlag);

                    pcBreak.lineNumber = scodeLineNumber();
                    EmcsObjectID cbID = (EmcsObjectID) fileMap
                            .get(new Integer(pcBreak.lineNumber));
                    // On a failed lookup, stopDebug is called and the step ends.
                    if (cbID == null)
                    {
                        ErrorDialog
                                .showErrorMessage("Bad CB obj ID lookup during debug.");
                        stopDebug();
                        return;
                    }

                    // The workspace comes from the file map, so a step into a line owned by
                    // another control block moves the marker into that workspace.
                    pcBreak.workspace = editor.getWorkspace(cbID);
                }

                // At the new line, draws the combined icon if a breakpoint is set there, and the
                // plain pc icon otherwise.
                if (breakPointSet.contains(pcBreak))
                {
                    Iterator<BreakPoint> pos = breakPointSet.iterator();
                    while (pos.hasNext())
                    {
                        BreakPoint bp = (BreakPoint) pos.next();
                        if (bp.lineNumber == pcBreak.lineNumber
                                && bp.workspace == pcBreak.workspace)
                        {
                            pcBreak.position = bp.position;
                            break;
                        }
                    }
                    insertIcon(pcBreak.position, pcBreak.workspace,
                            IconList.ICON_PC_AND_BREAKPOINT);
                }
                else
                {
                    pcBreak.position = searchForLinePosition(
                            pcBreak.lineNumber, pcBreak.workspace);
                    insertIcon(pcBreak.position, pcBreak.workspace,
                            IconList.ICON_PC);
                }

                editor.updateState(3);
            }
        };
        stepThread.start();
    }

    /**
     * Copies only the new status and I/O error flag into cb.
     */
    public void updateCB(int newState, int newStatus, int newIOError)
    {
        cb.status = newStatus;
        cb.ioErrorFlag = newIOError;
    }

    public void toggleBreakPoint(DclWorkspacePanel workspace)
    {
        int caretPos = workspace.getGutterTextPane().getCaretPosition();
        int insertPosition = -1;
        int insertLineNumber = 0;
        int previousLineNumber = 0;

        if (caretPos == 0)
        {
            insertPosition = 0;
            insertLineNumber = 1;
        }
        else
        {
            // A caret at or past the end is rewound from the last character, so it maps to the
            // last gutter line.
            if (caretPos >= workspace.getGutterDocument().getLength())
            {
                insertPosition = rewindToLineStart(workspace
                        .getGutterDocument().getLength() - 1, workspace);
            }
            else
            {
                insertPosition = rewindToLineStart(caretPos, workspace);
            }
            if (insertPosition != 0)
            {
                int pos = insertPosition;
                int lineDelta = 0;
                // searches rewinding line breaks until a line number found
                while (pos > 0)
                {
                    pos = rewindToLineStart(pos, workspace);
                    insertLineNumber = searchForNextLineNumber(pos, workspace);
                    if (insertLineNumber > 0)
                    {
                        break;
                    }
                    // Subtracting 2 steps back over the newline into the previous line, which the
                    // next rewindToLineStart call returns to that line's start.
                    pos = pos - 2;
                    lineDelta++;
                    if (pos <= 0)
                    {
                        insertLineNumber = 1;
                    }
                }
                insertLineNumber += lineDelta;
            }
            else
            {
                int pos = 0;
                insertLineNumber = 1;
            }
        }
        toggleBreakpointIcon(insertLineNumber, insertPosition, workspace);
    }

    /**
     * Puts the number text back at the pc line, if one is set, and redraws every breakpoint icon;
     * stopDebug calls it so the gutter no longer shows a pc marker.
     */
    public void refreshCodeGutter()
    {
        if (pcBreak.lineNumber != 0)
        {
            insertLineNumber(pcBreak.position, pcBreak.workspace,
                    pcBreak.lineNumber);
        }
        Iterator<BreakPoint> pos = breakPointSet.iterator();
        while (pos.hasNext())
        {
            BreakPoint bp = (BreakPoint) pos.next();
            insertIcon(bp.position, bp.workspace, IconList.ICON_BREAKPOINT);
        }
    }

    /**
     * Number of comma-separated fields parseInternalVariableRow requires in each internal variable
     * row.
     */
    final private int INTERNAL_VAR_PARAMETER_NUMBER = 5;
    final private int EXTERNAL_VAR_PARAMETER_NUMBER = 5;

    /**
     * Returns the number whose digits start exactly at pos, reading from pos to the end of the
     * gutter text. It returns -1 when the text there is not a digit, for example an icon
     * component, or when the text cannot be read.
     */
    private int searchForNextLineNumber(int pos, DclWorkspacePanel workspace)
    {
        /* looks ahead for a line number at the given position */
        int lineNumber = -1;
        Pattern numberPattern = Pattern.compile("[0-9]+");

        String searchString = "";
        DefaultStyledDocument docGutter = workspace.getGutterDocument();
        try
        {
            searchString = docGutter.getText(pos, docGutter.getLength() - pos);
        }
        catch (BadLocationException e)
        {}

        Matcher numberMatcher = numberPattern.matcher(searchString);
        if (numberMatcher.find())
        {
            // only accept a number that begins at the given position
            if (numberMatcher.start() == 0)
            {
                String numberString = numberMatcher.group();
                lineNumber = Integer.parseInt(numberString);
            }
        }
        return lineNumber;
    }

    /**
     * Uses the decimal form of lineNumber as a regex and returns the offset of its first match in
     * the whole gutter text, or -1 if there is no match.
     */
    private int searchForLinePosition(int lineNumber,
            DclWorkspacePanel workspace)
    {
        String searchRange = "";

        Pattern numberPattern = Pattern.compile((new Integer(lineNumber))
                .toString());

        DefaultStyledDocument docGutter = workspace.getGutterDocument();
        try
        {
            searchRange = docGutter.getText(0, docGutter.getLength());
        }
        catch (BadLocationException e)
        {}

        Matcher numberMatcher = numberPattern.matcher(searchRange);
        if (numberMatcher.find())
        {
            return numberMatcher.start();
        }
        else
        {
            return -1;
        }
    }

    /**
     * Walks backward one character at a time until it reads a newline, and returns the offset just
     * after it, or 0 if it reaches the top. Example: for "1\n2\n3" and pos 4, it reads the newline
     * at 3 and returns 4; for pos 1, it reaches 0 and returns 0.
     */
    private int rewindToLineStart(int pos, DclWorkspacePanel workspace)
    {
        int newLineCharCount = 0;
        String s = "";
        DefaultStyledDocument docGutter = workspace.getGutterDocument();

        while ((newLineCharCount < 1) && (pos > 0))
        {
            try
            {
                s = docGutter.getText(--pos, 1);
            }
            catch (BadLocationException e)
            {}

            if (s.equals("\n"))
            {
                ++newLineCharCount;
            }
        }
        if (pos == 0)
        {
            return pos;
        }
        else
        {
            return pos + 1;
        }
    }

    /**
     * Removing a breakpoint restores the pc icon if the pc sits on that line, and the number text
     * otherwise. Adding one draws the combined icon when the pc is on the line. A new BreakPoint
     * works as the lookup and removal key because equality ignores position.
     */
    private void toggleBreakpointIcon(int lineNumber, int pos,
            DclWorkspacePanel workspace)
    {
        if (breakPointSet.contains(new BreakPoint(lineNumber, pos, workspace)))
        {
            if (pcBreak.lineNumber == lineNumber && pcBreak.workspace == workspace)
            {
                insertIcon(pos, workspace, IconList.ICON_PC);
            }
            else
            {
                insertLineNumber(pos, workspace, lineNumber);
            }
            breakPointSet.remove(new BreakPoint(lineNumber, pos, workspace));
        }
        else
        {
            if (pcBreak.lineNumber == lineNumber && pcBreak.workspace == workspace)
            {
                insertIcon(pos, workspace, IconList.ICON_PC_AND_BREAKPOINT);
                breakPointSet.add(new BreakPoint(lineNumber, pos, workspace));
            }
            else
            {
                insertIcon(pos, workspace, IconList.ICON_BREAKPOINT);
                breakPointSet.add(new BreakPoint(lineNumber, pos, workspace));
            }
        }
    }

    /**
     * Scans forward from pos to the line's newline, selects the text before it, and replaces it
     * with a JLabel holding the icon, so the line's number text becomes a single component
     * element.
     */
    private void insertIcon(int pos, DclWorkspacePanel workspace, Icon icon)
    {
        String s = "";
        int start = pos;
        int end = pos;
        DefaultStyledDocument docGutter = workspace.getGutterDocument();
        JTextPane paneGutter = workspace.getGutterTextPane();
        while (!s.equals("\n") && pos < docGutter.getLength())
        {
            try
            {
                s = docGutter.getText(pos++, 1);
            }
            catch (BadLocationException e)
            {}
        }
        // pos has moved one past the newline, so end is the newline's offset and the newline
        // itself is kept.
        end = pos - 1;

        // insertComponent replaces the selection through the pane's editing path, which a
        // non-editable pane refuses; the gutter is made editable only around the insert.
        paneGutter.setEditable(true);
        // Requires each IconList icon to be an ImageIcon; a scale of 1 keeps the image at its own
        // size.
        Image image = ((ImageIcon) icon).getImage();
        float scale = 1f;
        int width = (int) (scale * image.getWidth(null));
        int height = (int) (scale * image.getHeight(null));
        image = image.getScaledInstance(width, height, Image.SCALE_DEFAULT);
        ImageIcon insertIcon = new ImageIcon(image);
        JLabel iconLabel = new JLabel(insertIcon);
        Font f = editor.getBaseFont();
        FontMetrics fm = paneGutter.getFontMetrics(f);
        // The label is sized to one 'W' wide and three quarters of a text line high in the editor
        // font, so the icon fits inside a gutter line.
        width = fm.charWidth('W');
        height = (int) (0.75f * (fm.getAscent() + fm.getDescent()));
        iconLabel.setPreferredSize(new Dimension(width, height));
        iconLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        iconLabel.setAlignmentY(JLabel.BOTTOM_ALIGNMENT);
        paneGutter.setSelectionStart(start);
        paneGutter.setSelectionEnd(end);
        paneGutter.insertComponent(iconLabel);
        paneGutter.setEditable(false);
    }

    private void insertLineNumber(int pos, DclWorkspacePanel workspace, int lineNumber)
    {
        String s = "";
        int start = pos;
        int end = pos;
        DefaultStyledDocument docGutter = workspace.getGutterDocument();
        JTextPane paneGutter = workspace.getGutterTextPane();
        while (!s.equals("\n") && pos < docGutter.getLength())
        {
            try
            {
                s = docGutter.getText(pos++, 1);
            }
            catch (BadLocationException e)
            {}
        }
        end = pos - 1;

        s = Integer.toString(lineNumber);
        int insertLen = s.length();
        try
        {
            docGutter.remove(start, 1);
            docGutter.insertString(start, s, workspace.getCurrentAttributeSet());
        }
        catch (BadLocationException e)
        {}
    }

    /**
     * Identifies a breakpoint by workspace reference and line number only; position is gutter data
     * carried along. hashCode combines the same two fields, so equal breakpoints hash alike in
     * breakPointSet.
     */
    private class BreakPoint
    {
        protected DclWorkspacePanel workspace;
        protected int lineNumber;
        protected int position;

        public BreakPoint(int lineNumber, int pos, DclWorkspacePanel workspace)
        {
            this.workspace = workspace;
            this.lineNumber = lineNumber;
            position = pos;
        }

        public BreakPoint()
        {
            workspace = null;
            lineNumber = 0;
            position = 0;
        }

        public boolean equals(Object obj)
        {
            if (!(obj instanceof BreakPoint))
            {
                return false;
            }
            BreakPoint bp = (BreakPoint) obj;

            if ((workspace == bp.workspace) && (lineNumber == bp.lineNumber))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

        /**
         * Returns 0 for the same workspace and line, 1 for any other BreakPoint, and -1 for
         * objects of other types.
         */
        public int compareTo(Object obj)
        {
            if (!(obj instanceof BreakPoint))
            {
                return -1;
            }
            BreakPoint bp = (BreakPoint) obj;

            if ((workspace == bp.workspace) && (lineNumber == bp.lineNumber))
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }

        public int hashCode()
        {
            return workspace.hashCode() + new Integer(lineNumber).hashCode();
        }
    }

    /**
     * Runs at minimum priority while cb.activeFlag is set. Before each instruction it recomputes
     * the pc line and workspace, and it halts before executing a line that has a breakpoint. When
     * the flag clears, it reports that execution stopped.
     */
    private class RunThread extends Thread
    {
        public RunThread()
        {
            setPriority(Thread.MIN_PRIORITY);
        }

        public void run()
        {
            while (cb.activeFlag)
            {
                if (!debuggerRunning)
                {
                    return;
                }
                // The position is found before the instruction runs, so a breakpoint stops
                // execution ahead of its line.
                pcBreak.lineNumber = scodeLineNumber();
                EmcsObjectID cbID = (EmcsObjectID) fileMap.get(new Integer(
                        pcBreak.lineNumber));
                if (cbID == null)
                {
                    ErrorDialog
                            .showErrorMessage("Bad CB obj ID lookup during debug.");
                    // Clearing debugRunner first stops stopDebugRunner from joining this thread
                    // from inside itself, which would never return.
                    debugRunner = null;
                    stopDebug();
                    return;
                }
                pcBreak.workspace = editor.getWorkspace(cbID);

                if (breakPointSet.contains(pcBreak))
                {
                    Iterator<BreakPoint> pos = breakPointSet.iterator();
                    while (pos.hasNext())
                    {
                        BreakPoint bp = (BreakPoint) pos.next();
                        if (bp.lineNumber == pcBreak.lineNumber
                                && bp.workspace == pcBreak.workspace)
                        {
                            pcBreak.position = bp.position;
                            break;
                        }
                    }
                    insertIcon(pcBreak.position, pcBreak.workspace,
                            IconList.ICON_PC_AND_BREAKPOINT);
                    // Execution halts with the combined icon drawn and editor state 3, the same
                    // state a finished step leaves.
                    editor.updateState(3);
                    return;
                }
                else
                {
                    // Only lines without a breakpoint run an instruction; the tree and panel are
                    // refreshed after each one.
                    cb.step();
                    varTree.reload();
                    debuggerPanel.update(cb.state, cb.status, cb.report,
                            cb.ioErrorFlag);
                }
            }
            editor.appendMessageText("CB Execution Stopped.\n");
        }
    }

    /**
     * The queries run in a fixed order. The internal variable query must come before loadSCode,
     * because loadSCode looks up variables of types 0 to 4 by offset in the map that query fills.
     * The first failure returns false and skips the rest.
     */
    private boolean loadDebugger()
    {
        if (!checkForLibraryCBK())
        {
            return false;
        }
        if (isLibraryCBK)
        {
            ErrorDialog.showErrorMessage("Library CBK is selected. Unable to debug.");
            return false;
        }
        
        editor.setMessageText("Retreiving s-code and debug information from database.\n");
        
        if (!loadInternalVariableInformation())
        {
            return false;
        }
        
        if (!loadSCode())
        {
            return false;
        }
        
        if (!loadDebugFile())
        {
            return false;
        }
        
        // The tree loads only after the data segments have been filled by the queries above.
        varTree.loadReservedVariables();
        varTree.loadExternalVariables();
        varTree.loadInternalVariables();

        editor.appendMessageText("S-code and debug information successfully retrieved from database.\n");
        return true;
    }
    
    /**
     * Sends an SQL read to the database manager and blocks until the handler notifies. A reply
     * with cmd 109 is read as groups: each group opens with attribute tag 65 and ends at the next
     * 65. Every entry in a group must be tag 66 with data tag 0, and a trimmed value of 1 marks
     * the control block as a library.
     */
    private synchronized boolean checkForLibraryCBK()
    {
        Packet req = new Packet();
        queryResult = true;
        isLibraryCBK = false;
        String sql = SQLFormatterManager.instance()
                .createGetAllScheduleInformationIS_LIBRARYQuery(
                        cb.getEmcsObjectID().getObjIdTop(),
                        cb.getEmcsObjectID().getObjIdMiddle(),
                        cb.getEmcsObjectID().getObjIdBottom());
        // The SQL text travels as a string under attribute 64.
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_READ;

        Session.instance().sendPacket(req, new ResponseHandler()
        {
            public void handleResponse(Packet packet)
            {
                if (packet.cmd == 109)
                {
                    String str = new String();
                    while (packet.position() < packet.length)
                    {
                        short aTag = packet.getINT8U();
                        if (aTag == 65)
                        {
                            aTag = packet.getINT8U();
                            while (aTag != 65)
                            {
                                aTag = AttributeTags.readTriple(aTag);

                                if (aTag == 66)
                                {
                                    short dTag = packet.getINT8U();
                                    if (dTag == 0)
                                    {
                                        str = packet.getSTRING();
                                        int isLibrary = Integer.parseInt(str.trim());
                                        if (isLibrary == 1)
                                        {
                                            isLibraryCBK = true;
                                        }
                                    }
                                    else
                                    {
                                        ErrorDialog.showErrorMessage("Bad data tag on library CBK check");
                                        queryResult = false;
                                    }
                                }
                                else
                                {
                                    ErrorDialog.showErrorMessage("Bad attribute tag on library CBK check");
                                    queryResult = false;
                                }

                                aTag = packet.getINT8U();
                            }
                        }
                        else
                        {
                            ErrorDialog.showErrorMessage("Bad attribute tag on library CBK check");
                            queryResult = false;
                        }
                    }
                }
                else
                {
                    ErrorDialog.showErrorMessage(packet);
                    queryResult = false;
                }
                doNextQuery();
            }
        });
        try
        {
            // wait releases this object's monitor, so the handler's synchronized doNextQuery can
            // take it and notify.
            wait();
        }
        catch (InterruptedException e)
        {
        }
        return queryResult;
    }

    /**
     * Requests attribute 70 for this control block from the component manager. A reply with cmd 45
     * carrying attribute 70 and data tag 1 holds four 16-bit sizes, then codeSize bytes of code,
     * then the internal data entries, then the external variables.
     */
    private synchronized boolean loadSCode()
    {
        cb.clear();
        queryResult = true;
        cb.addSimpleAtt((short) 9, (short) 2,
                cb.getEmcsObjectID().toString());
        cb.addSimpleAtt((short) 70);

        Packet packet = null;
        try
        {
            packet = cb.createPacket(Protocol.CB_READ);
        }
        catch (EmcsObject.EmcsObjectException e)
        {
            return false;
        }
        packet.to = Session.instance().compMgrID;
        Session.instance().sendPacket(packet, new ResponseHandler()
        {
            public void handleResponse(Packet packet)
            {
                if (packet.cmd != 45)
                {
                    ErrorDialog.showErrorMessage(packet);
                    queryResult = false;
                }
                else
                {
                    short aTag = packet.getINT8U();
                    short dTag = packet.getINT8U();
                    if (AttributeTags.readTriple(aTag) == 70
                            && dTag == 1)
                    {
                        int codeSize = packet.getINT16U();
                        int dataSize = packet.getINT16U();
                        int extVarSize = packet.getINT16U();
                        int externalWordCount = packet.getINT16U();
                        cb.codeSegment = new CodeBuffer(codeSize);
                        cb.codeSegment.clear();
                        while (codeSize > 0)
                        {
                            cb.codeSegment.codeBuffer.put(packet.get());
                            codeSize--;
                        }
                        cb.codeSegment.rewind();
                        // Each internal entry is one type byte followed by its value, and offset
                        // counts bytes. Example: a type 0 entry at offset 0 advances to 1 + 4 = 5,
                        // the offset used for output; a type 6 to 14 entry takes 1 + 6 = 7 bytes.
                        int offset = 0;
                        while (offset < dataSize)
                        {
                            Integer currentOffset = offset;
                            ControlBlockVariable var = null;
                            short type = packet.getINT8U();
                            switch (type)
                            {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                // Types 0-4 must already exist from the variable query. A missing
                                // offset leaves var null, which fails the load.
                                var = (ControlBlockVariable) cb.internalDataSegment
                                        .get(new Integer(offset));
                                break;
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                var = new ControlBlockVariable();
                                var.offset = currentOffset.intValue();
                                break;
                            // An unknown type leaves var null and fails the load after the error
                            // is shown.
                            default:
                                ErrorDialog
                                        .showErrorMessage("Error in retrieving s-code from database.");
                                queryResult = false;
                                break;
                            }
                            if (var == null)
                            {
                                queryResult = false;
                                break;
                            }
                            // The type is taken from the s-code, replacing whatever the variable
                            // query set.
                            var.type = type;
                            var.isExternal = false;
                            offset++;
                            offset += initVariableValue(var, packet);
                            // Stored under its starting offset, replacing the entry from the
                            // variable query.
                            cb.internalDataSegment.put(currentOffset, var);
                        }

                        if (extVarSize > 0)
                        {
                            cb.externalDataSegment = new HashMap<String, ControlBlockVariable>();
                        }
                        // Each external variable is a name in double quotes, then a type byte,
                        // then its value, and extVarSize counts down the bytes read. Example: the
                        // name "ab" uses 4 bytes, type 1 uses 1, and its value uses 4, so it takes
                        // 9 bytes in all.
                        while (queryResult && extVarSize > 0)
                        {
                            ControlBlockVariable var = new ControlBlockVariable();
                            var.isExternal = true;
                            var.isArray = false;
                            var.name = "";
                            char nextChar = (char) packet.getINT8U();
                            extVarSize--;
                            if (nextChar == (char) 34)
                            {
                                nextChar = (char) packet.getINT8U();
                                extVarSize--;
                                while (nextChar != (char) 34)
                                {
                                    var.name += nextChar;
                                    nextChar = (char) packet.getINT8U();
                                    extVarSize--;
                                }
                            }
                            else
                            {
                                ErrorDialog
                                        .showErrorMessage("Error in s-code external variable segment.");
                                queryResult = false;
                                break;
                            }
                            var.type = packet.getINT8U();
                            extVarSize--;
                            extVarSize -= initVariableValue(var, packet);
                            cb.externalDataSegment.put(var.name, var);
                        }
                    }
                }
                // A reply that leaves no code or no internal data fails the load.
                if (cb.codeSegment == null || cb.codeSegment.size() == 0
                        || cb.internalDataSegment == null
                        || cb.internalDataSegment.size() == 0)
                {
                    ErrorDialog
                            .showErrorMessage("Error in retrieving s-code from database.");
                    queryResult = false;
                }
                doNextQuery();
            }
        });
        try
        {
            wait();
        }
        catch (InterruptedException e)
        {}
        return queryResult;
    }

    /**
     * Reads the value for var.type and returns the number of bytes read: 4 for types 0 to 4, 2 for
     * type 5, and 6 for object-id types 6 to 14. Any other type reads nothing and returns 0.
     */
    private int initVariableValue(ControlBlockVariable var, Packet packet)
    {
        int increment = 0;
        switch (var.type)
        {
        case 0:
            var.floatVal = packet.getFP32();
            increment += 4;
            break;
        case 1:
            var.intVal = packet.getINT32S();
            increment += 4;
            break;
        case 2:
            var.intVal = (int) packet.getINT32U();
            increment += 4;
            break;
        case 3:
        case 4:
            var.longVal = packet.getINT32U();
            increment += 4;
            break;
        case 5:
            var.intVal = packet.getINT16U();
            increment += 2;
            break;
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
            var.idVal = packet.getObjectID();
            increment += 6;
            break;
        }
        return increment;
    }

    /**
     * Requests attribute 80 and builds fileMap and lineArray from the reply. queryResult stays
     * true unless the reply's cmd is not 45.
     */
    private synchronized boolean loadDebugFile()
    {
        cb.clear();
        queryResult = true;
        cb.addSimpleAtt((short) 9, (short) 2,
                cb.getEmcsObjectID().toString());
        cb.addSimpleAtt((short) 80);

        Packet packet = null;
        try
        {
            packet = cb.createPacket(Protocol.CB_READ);
        }
        catch (EmcsObject.EmcsObjectException e)
        {
            return false;
        }
        packet.to = Session.instance().compMgrID;
        Session.instance().sendPacket(packet, new ResponseHandler()
        {
            public void handleResponse(Packet packet)
            {
                if (packet.cmd != 45)
                {
                    ErrorDialog.showErrorMessage(packet);
                    queryResult = false;
                }
                else
                {
                    short aTag = packet.getINT8U();
                    short dTag = packet.getINT8U();
                    if (AttributeTags.readTriple(aTag) == 80
                            && dTag == 1)
                    {
                        int fileMapSize = packet.getINT16U();
                        int lineMapSize = packet.getINT16U();
                        fileMap = new HashMap<Integer, EmcsObjectID>();
                        while (fileMapSize > 0)
                        {
                            EmcsObjectID id = packet.getObjectID();
                            int start = packet.getINT16U();
                            int end = packet.getINT16U();
                            fileMapSize -= 10;
                            for (int i = start; i <= end; i++)
                            {
                                fileMap.put(new Integer(i), id);
                            }
                        }

                        // The line map size is given in bytes; halving it gives the count of
                        // 16-bit line numbers, one for each program counter value.
                        lineMapSize /= 2;
                        lineArray = new int[lineMapSize];
                        for (int i = 0; i < lineMapSize; i++)
                        {
                            lineArray[i] = packet.getINT16U();
                        }
                    }
                }
                doNextQuery();
            }
        });
        try
        {
            wait();
        }
        catch (InterruptedException e)
        {
        }
        return queryResult;
    }

    /**
     * Starts with an empty internal data segment and fills it from each SQL row. After the reply,
     * it adds input at offset 0 and output at offset 5, both of type 0 and scoped to the control
     * block's acronym; these replace any row stored at those offsets.
     */
    private synchronized boolean loadInternalVariableInformation()
    {
        Packet req = new Packet();
        queryResult = true;
        cb.internalDataSegment = new HashMap<Integer,ControlBlockVariable>();
        EmcsObjectID objID = cb.getEmcsObjectID();
        String sql = SQLFormatterManager.instance()
                .createIntVariableQuery(objID.getObjIdTop(),
                        objID.getObjIdMiddle(), objID.getObjIdBottom());
        req.putAttribute(AttributeTags.makeTriple((short) 64));
        req.putSTRING(sql);
        req.to = (EmcsObjectID) Session.instance().dbMgrID.clone();
        req.cmd = Protocol.SQL_READ;

        Session.instance().sendPacket(req, new ResponseHandler()
        {
            public void handleResponse(Packet packet)
            {
                if (packet.cmd == 109)
                {
                    String str = new String();
                    while (packet.position() < packet.length)
                    {
                        short aTag = packet.getINT8U();
                        if (aTag == 65)
                        {
                            aTag = packet.getINT8U();
                            while (aTag != 65)
                            {
                                aTag = AttributeTags.readTriple(aTag);

                                if (aTag == 66)
                                {
                                    short dTag = packet.getINT8U();
                                    if (dTag == 0)
                                    {
                                        str = packet.getSTRING();
                                        try
                                        {
                                            // A row whose fields fail to parse as numbers, or that
                                            // lacks a name part, throws here and is reported as a
                                            // bad result.
                                            queryResult = parseInternalVariableRow(str);
                                        }
                                        catch (NumberFormatException | NoSuchElementException e)
                                        {
                                            ErrorDialog.showErrorMessage("Bad DB query result on internal variable load.");
                                            queryResult = false;
                                        }
                                    }
                                    else
                                    {
                                        ErrorDialog.showErrorMessage("Bad data tag on CBK variable lookup");
                                        queryResult = false;
                                    }
                                }
                                else
                                {
                                    ErrorDialog.showErrorMessage("Bad attribute tag on CBK variable lookup");
                                    queryResult = false;
                                }

                                aTag = packet.getINT8U();
                            }
                        }
                        else
                        {
                            ErrorDialog.showErrorMessage("Bad attribute tag on CBK variable lookup");
                            queryResult = false;
                        }
                    }
                }
                else
                {
                    ErrorDialog.showErrorMessage(packet);
                    queryResult = false;
                }
                doNextQuery();
            }
        });
        try
        {
            wait();
        }
        catch (InterruptedException e)
        {
        }
        
        // add the input offset variable
        ControlBlockVariable input = new ControlBlockVariable();
        input.name = "input";
        input.scope = cb.getEmcsAcronym().toString();
        input.type = 0;
        input.offset = 0;
        cb.internalDataSegment.put(new Integer(input.offset),input);
        
        // add the output offset variable
        ControlBlockVariable output = new ControlBlockVariable();
        output.name = "output";
        output.scope = cb.getEmcsAcronym().toString();
        output.type = 0;
        output.offset = 5;
        cb.internalDataSegment.put(new Integer(output.offset),output);
        
        return queryResult;
    }

    /**
     * A row holds five fields: "scope:name", type, offset, array flag and maximum index. Example:
     * "GLOBAL:count, 1, 10, 0, 0" gives the acronym as scope, name count, type 1, offset 10, and
     * no array.
     */
    private boolean parseInternalVariableRow(String row)
    {
        StringTokenizer st = new StringTokenizer(row, ",");
        if (st.countTokens() != INTERNAL_VAR_PARAMETER_NUMBER)
        {
            ErrorDialog.showErrorMessage("Bad DB query result on internal variable load.");
            return false;
        }
        ArrayList<String> list = new ArrayList<String>();
        while (st.hasMoreTokens())
        {
            list.add(st.nextToken().trim());
        }

        ControlBlockVariable var = new ControlBlockVariable();
        var.offset = Integer.parseInt(list.get(2));
        String fullName = (String) list.get(0);
        var.type = Short.parseShort((String) list.get(1));
        int number = Integer.parseInt((String) list.get(3));
        if (number == 0)
        {
            var.isArray = false;
        }
        else
        {
            var.isArray = true;
        }
        var.maxArrayIndex = Integer.parseInt((String) list.get(4));

        StringTokenizer nameTok = new StringTokenizer(fullName, ":");
        var.scope = nameTok.nextToken();
        // GLOBAL scope is shown under the control block's own acronym.
        if (var.scope.equals("GLOBAL"))
        {
            var.scope = cb.getEmcsAcronym().toString();
        }
        var.name = nameTok.nextToken();

        cb.internalDataSegment.put(new Integer(var.offset), var);

        // The base entry stays at its offset with index -1, and slot i goes at offset + (i + 1)
        // times the stride: 5 for types 0 to 4 and 7 for types 6 to 14, which matches one type
        // byte plus the value. Example: offset 10, type 1 and maximum index 2 place slots at 15,
        // 20 and 25.
        if (var.isArray)
        {
            var.arrayIndex = -1;
            for (int i = 0; i <= var.maxArrayIndex; i++)
            {
                ControlBlockVariable arraySlot = new ControlBlockVariable(var);
                arraySlot.arrayIndex = i;
                switch (var.type)
                {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    arraySlot.offset += (i + 1) * 5;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                    arraySlot.offset += (i + 1) * 7;
                    break;
                default:
                    // An unrecognised array type returns false, but the base entry has already
                    // been stored.
                    return false;
                }
                cb.internalDataSegment.put(new Integer(arraySlot.offset),
                        arraySlot);
            }
        }
        return true;
    }

    /**
     * When the next opcode is in 70..79 the current line is kept; otherwise the line is read from
     * lineArray at the program counter.
     */
    private int scodeLineNumber()
    {
        short nextInstruction = cb.peekAtNextInstruction();
        if (nextInstruction >= 70 && nextInstruction < 80)
        {
            return pcBreak.lineNumber;
        }
        return lineArray[cb.getProgramCounter()];
    }

    /**
     * notify must be called while holding this object's monitor, so the method is synchronized; it
     * wakes the query method waiting in wait.
     */
    private synchronized void doNextQuery()
    {
        notify();
    }

    private void startDebugRunner()
    {
        if (debugRunner == null)
        {
            debuggerRunning = true;
            debugRunner = new RunThread();
            debugRunner.start();
        }
    }

    /**
     * Clears the flag, then joins, so an instruction already running finishes before the thread
     * returns at its next check.
     */
    private void stopDebugRunner()
    {
        if (debugRunner != null)
        {
            debuggerRunning = false;
            try
            {
                debugRunner.join();
            }
            catch (InterruptedException e)
            {}
            debugRunner = null;
        }
    }
}
