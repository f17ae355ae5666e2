package edu.norrovo.bsm.common.gui;

import edu.norrovo.bsm.common.util.FrameSelectedEvent;
import edu.norrovo.bsm.common.util.FrameSelectedListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyVetoException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import org.apache.log4j.Logger;

/**
 * The main window's desktop. Adding an internal frame shows and selects it, placing it a step below
 * and right of the last frame when it has no place of its own. Inside a scroll pane the desktop
 * fills the view and grows as frames are moved or resized beyond it, so every frame can be
 * scrolled to. Listeners hear when a frame is selected or deselected, and an optional background
 * image is drawn in the middle.
 */
public class MDIDesktopPane extends JDesktopPane implements Scrollable {

    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(MDIDesktopPane.class.getName());

    /** Step between frames placed one after the other. */
    private static final int FRAME_OFFSET = 20;

    /**
     * Copy-on-write, so a listener may add listeners while an event is being fired.
     */
    private final List<FrameSelectedListener> frameSelectedListeners = new CopyOnWriteArrayList<>();

    private BufferedImage img;
    private boolean drawBgImg = false;

    /** Listeners shared by all frames, so a frame added twice is not watched twice. */
    private final FrameWatcher frameWatcher = new FrameWatcher();
    private final FrameMover frameMover = new FrameMover();

    /**
     * Adds the frame if it is not yet on the desktop, then shows it, brings it to front and
     * selects it. A frame that is already here (added again to show it once more) keeps its
     * place; an iconified one is restored.
     */
    public Component add(JInternalFrame frame) {
        log.info("Calling add " + frame.getTitle());
        // An iconified frame is off the desktop and its icon is here, so it is restored rather
        // than added a second time.
        if (frame.isIcon() && frame.getDesktopIcon().getParent() == this) {
            try {
                frame.setIcon(false);
            } catch (PropertyVetoException e) {
                log.error("Frame refused to be restored: " + frame.getTitle());
            }
        } else if (frame.getParent() != this) {
            // Only a frame with no size is packed, so a size the caller set is kept.
            if (frame.getWidth() == 0 || frame.getHeight() == 0) {
                frame.pack();
            }
            // (0, 0) counts as "no place of its own", so a frame placed there on purpose is moved
            // as well.
            if (frame.getX() == 0 && frame.getY() == 0) {
                frame.setLocation(nextFramePosition(frame));
            }
            super.add(frame);
        }
        // Both listeners are always added together, so checking one of them covers both.
        if (!Arrays.asList(frame.getInternalFrameListeners()).contains(frameWatcher)) {
            frame.addInternalFrameListener(frameWatcher);
            frame.addComponentListener(frameMover);
        }
        frame.setVisible(true);
        frame.toFront();
        try {
            frame.setSelected(true);
        } catch (PropertyVetoException e) {
            log.error("Frame refused to be selected: " + frame.getTitle());
        }
        // The preferred size now includes this frame, so the scroll area is updated.
        revalidate();
        return frame;
    }

    /**
     * A step below and right of the top frame, or the top left corner when that would leave the
     * new frame partly outside the visible desktop.
     */
    private Point nextFramePosition(JInternalFrame frame) {
        JInternalFrame[] frames = getAllFrames();
        if (frames.length == 0) {
            return new Point(0, 0);
        }
        // Index 0 of getAllFrames() is taken as the top frame.
        Point p = frames[0].getLocation();
        p.translate(FRAME_OFFSET, FRAME_OFFSET);
        Rectangle visible = getVisibleRect();
        // Example: with the visible area at (0, 0) and 800 wide, a top frame at (780, 100) and a
        // new frame 300 wide, 800 + 300 > 800, so the new frame goes to the visible corner.
        if (p.x + frame.getWidth() > visible.x + visible.width || p.y + frame.getHeight() > visible.y + visible.height) {
            p.setLocation(visible.x, visible.y);
        }
        return p;
    }

    public void addFrameSelectedListener(FrameSelectedListener listener) {
        frameSelectedListeners.add(listener);
    }

    private void fireFrameSelected(boolean selected) {
        FrameSelectedEvent event = new FrameSelectedEvent(selected);
        for (FrameSelectedListener listener : frameSelectedListeners) {
            listener.frameSelected(event);
        }
    }

    /**
     * Closes every frame as its close button would: its closing listeners run, and a frame that
     * hides on close stays on the desktop, hidden.
     */
    public void closeAllFrames() {
        closeAllFramesExcept(null);
    }

    public void closeAllFramesExcept(JInternalFrame keep) {
        log.info("Calling closeAllFramesExcept");
        // getAllFrames() returns an array, so frames removed while closing do not disturb the
        // loop.
        for (JInternalFrame frame : getAllFrames()) {
            if (frame != keep) {
                // Follows each frame's default close operation, so a frame that is only hidden
                // stays in getAllFrames().
                frame.doDefaultCloseAction();
            }
        }
        revalidate();
        repaint();
    }

    public void setImg(BufferedImage img) {
        this.img = img;
        repaint();
    }

    public void setDrawBgImg(boolean drawBgImg) {
        this.drawBgImg = drawBgImg;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (drawBgImg && img != null) {
            // Centred with integer division; an image larger than the desktop gets negative
            // offsets and is cut evenly on both sides.
            g.drawImage(img, (getWidth() - img.getWidth()) / 2, (getHeight() - img.getHeight()) / 2, this);
        }
    }

    /**
     * The area the frames take up, from the top left corner to the furthest frame edge.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension d = new Dimension();
        for (JInternalFrame frame : getAllFrames()) {
            // Hidden frames don't count, and an iconified frame is measured by its icon, which is
            // what sits on the desktop.
            if (frame.isVisible() || frame.isIcon()) {
                Component c = frame.isIcon() ? frame.getDesktopIcon() : frame;
                d.width = Math.max(d.width, c.getX() + c.getWidth());
                d.height = Math.max(d.height, c.getY() + c.getHeight());
            }
        }
        // 0×0 when no frame counts, so in a viewport the desktop then tracks the view on both
        // axes.
        return d;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return FRAME_OFFSET;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        return orientation == javax.swing.SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
    }

    /**
     * The desktop is stretched to the view's width while the frames fit in it, and scrolls once
     * they reach past it.
     */
    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Outside a viewport this is false. Inside one, the desktop is stretched only while the
        // frames fit; otherwise it keeps its preferred width and scrolls.
        return getParent() instanceof JViewport && getParent().getWidth() > getPreferredSize().width;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
    }

    /**
     * Reports selection changes, and lays the desktop out again when a frame closes.
     */
    private class FrameWatcher extends InternalFrameAdapter {

        @Override
        public void internalFrameActivated(InternalFrameEvent e) {
            fireFrameSelected(true);
        }

        @Override
        public void internalFrameDeactivated(InternalFrameEvent e) {
            fireFrameSelected(false);
        }

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {
            // The closed frame no longer counts in getPreferredSize(), so the scroll area can
            // shrink.
            revalidate();
            repaint();
        }
    }

    /**
     * Lays the desktop out again whenever a frame moves, changes size, shows or hides, so the
     * scroll area follows the frames.
     */
    private class FrameMover extends ComponentAdapter {

        @Override
        public void componentMoved(ComponentEvent e) {
            // revalidate() makes the scroll pane ask getPreferredSize() again.
            revalidate();
        }

        @Override
        public void componentResized(ComponentEvent e) {
            revalidate();
        }

        @Override
        public void componentShown(ComponentEvent e) {
            revalidate();
        }

        @Override
        public void componentHidden(ComponentEvent e) {
            revalidate();
        }
    }
}
