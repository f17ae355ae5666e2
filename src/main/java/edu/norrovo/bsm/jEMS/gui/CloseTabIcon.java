package edu.norrovo.bsm.jEMS.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * The "x" shown on a graphics viewer tab, optionally followed by another icon. It remembers where
 * it was last painted, so a click on the tab can be tested against getBounds().
 */
public class CloseTabIcon implements Icon {

    private static final int SIZE = 16;
    private static final int GAP = 2;

    private final Icon fileIcon;
    private final Rectangle bounds = new Rectangle();

    /**
     * @param fileIcon drawn to the right of the "x"; null for none
     */
    public CloseTabIcon(Icon fileIcon) {
        this.fileIcon = fileIcon;
    }

    /**
     * Paints a framed "x" at (x, y); the coordinates are those of the tabbed pane, so the bounds
     * recorded here compare directly with its mouse events.
     */
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Recorded on every paint, so the bounds follow the tab when tabs move or scroll.
        bounds.setBounds(x, y, SIZE, SIZE);
        Color col = g.getColor();
        g.setColor(Color.BLACK);
        // SIZE - 3 leaves a one-pixel margin: with SIZE 16 the frame spans x + 1 to x + 14.
        g.drawRect(x + 1, y + 1, SIZE - 3, SIZE - 3);
        // Both strokes run from 4 to 11 on each axis, inside the frame.
        g.drawLine(x + 4, y + 4, x + SIZE - 5, y + SIZE - 5);
        g.drawLine(x + SIZE - 5, y + 4, x + 4, y + SIZE - 5);
        g.setColor(col);
        if (fileIcon != null) {
            // Centered vertically: a 12-pixel-high icon is drawn at y + 2.
            fileIcon.paintIcon(c, g, x + SIZE + GAP, y + (SIZE - fileIcon.getIconHeight()) / 2);
        }
    }

    @Override
    public int getIconWidth() {
        return fileIcon == null ? SIZE : SIZE + GAP + fileIcon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return fileIcon == null ? SIZE : Math.max(SIZE, fileIcon.getIconHeight());
    }

    /**
     * Where the "x" was last painted; empty before the first paint.
     */
    public Rectangle getBounds() {
        // Returns a copy, so callers cannot move the recorded bounds.
        return new Rectangle(bounds);
    }
}
