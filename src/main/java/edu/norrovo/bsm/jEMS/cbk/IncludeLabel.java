/*
 * Shows a small bordered "+" or "-" toggle for an included control block. A left click on "+"
 * looks the block up by acronym in the objects table, opens an IncludeTextFrame for it and adds
 * that frame to the parent workspace. A left click on "-" removes the frame, closes it and
 * disposes it. isExpanded and textFrame carry that state between clicks.
 */
package edu.norrovo.bsm.jEMS.cbk;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.jEMS.gui.DclEditorFrame;
import edu.norrovo.bsm.jEMS.gui.DclWorkspacePanel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class IncludeLabel extends JLabel
{
    private final static long serialVersionUID = 100L;
    private EmcsObject cb;
    private DclWorkspacePanel parentWorkspace;
    private DclEditorFrame editor;
    private IncludeTextFrame textFrame;
    private boolean isExpanded;
    public IncludeLabel(EmcsObject cb, DclWorkspacePanel parentWorkspace, DclEditorFrame editor)
    {
        this.cb = cb;
        this.parentWorkspace = parentWorkspace;
        this.editor = editor;
        this.setText("+");
        this.setFont(editor.getBaseFont());
        this.isExpanded = false;
        this.setAlignmentY(0.8f);
        this.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        setSize();
        this.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
                // Only the left button toggles. Other buttons are ignored.
                if (SwingUtilities.isLeftMouseButton(evt)) {
                    if (isExpanded) {
                        collapse();
                    } else {
                        expand();
                    }
                }
            }
            public void mouseEntered(MouseEvent evt) {
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        });
    }

    /**
     * Inserts a dialog box that contains the expanded text of the included cb.
     */
    public void expand()
    {
        // Replaces cb with the profile entry for the same acronym. On failure cb is kept, so a
        // later expand can try again.
        EmcsObject found = edu.norrovo.bsm.common.util.ObjectsTable.lookupExact(cb.getEmcsAcronym());
        // On a failed lookup the label stays collapsed and cb is unchanged.
        if (found == null) {
            JOptionPane.showMessageDialog(this, "Unable to find object in your profiles. Revise #include or update profiles.", "Object Table Lookup Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        cb = found;
        isExpanded = true;
        this.setText("-");
        textFrame = new IncludeTextFrame(cb, editor, this);
        parentWorkspace.addIncludeWorkspace(textFrame);
    }

    /**
     * Removes the expanded version of the included cb from the view.
     */
    public void collapse()
    {
        isExpanded = false;
        this.setText("+");
        parentWorkspace.removeIncludeWorkspace(textFrame);
        // The frame's workspace is closed before the frame is disposed, and the reference is
        // dropped so that the next expand builds a new frame.
        textFrame.getWorkspace().close();
        textFrame.dispose();
        textFrame = null;
    }

    /**
     * Resets the label and removes the frame from the workspace, but unlike collapse it neither
     * closes nor disposes the frame, and it keeps the textFrame reference.
     */
    public void externalCollapse()
    {
        isExpanded = false;
        this.setText("+");
        parentWorkspace.removeIncludeWorkspace(textFrame);
    }

    private void setSize()
    {
        Font f = editor.getBaseFont();
        FontMetrics fm = this.getFontMetrics(f);
        int width = fm.charWidth('W');
        // The width is one 'W' and the height is 90% of ascent plus descent, truncated. For
        // example, ascent 12 and descent 4 give a height of 14.
        int height = (int)(0.9 * (fm.getAscent()+fm.getDescent()));
        this.setPreferredSize(new Dimension(width, height));
    }
}
