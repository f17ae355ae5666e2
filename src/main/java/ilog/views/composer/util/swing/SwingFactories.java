package ilog.views.composer.util.swing;

import ilog.views.appframe.IlvApplication;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

/**
 * This utility class contains convenient static factories to create frequently
 * used swing widget combination or deriving some part of the original component
 * set provided.
 */
public class SwingFactories extends ilog.views.util.swing.SwingFactories {
    /*
     * The frame used to display HTML files and containing help. It contains an
     * instance of JEditorPane used to display the content.
     */
    private static JDialog htmlFrame;
    /*
     * The HTML renderer for the help popup.
     */
    private static JEditorPane htmlText;
    /*
     * Cursor for the frame where the current help is called in the frame.
     */
    private static Cursor _cursor;

    /*
     * Prevent instantiation of this class
     */
    SwingFactories() {
    }

    /**
     * Inits the factory.
     */
    public synchronized static void init(IlvApplication application) {
        // The static dialog and editor are built once; later calls, even with another application,
        // are ignored.
        if (init) {
            return;
        }
        init();
        initAvailableLocales();

        _application = application;

        htmlFrame = new JDialog();
        htmlFrame.setTitle(_application.getString("help") + " - ");
        htmlText = new JEditorPane();
        final JScrollPane scroll = new JScrollPane(htmlText);
        // Space pages down by one block increment, as in a browser.
        htmlText.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JScrollBar bar = scroll.getVerticalScrollBar();
                bar.setValue(bar.getValue() + bar.getBlockIncrement(1));
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), JComponent.WHEN_FOCUSED);
        htmlText.setEditorKit(new HTMLEditorKit() {
            private static final long serialVersionUID = 7L;

            public Document createDefaultDocument() {
                AbstractDocument tmp = (AbstractDocument) super.createDefaultDocument();
                // Pages are loaded asynchronously at this priority rather than blocking the
                // caller.
                tmp.setAsynchronousLoadPriority(10);
                return tmp;
            }
        });
        htmlText.setEditable(false);
        htmlFrame.getContentPane().add(scroll);
        htmlFrame.setSize(640, 400);
        htmlText.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    JEditorPane pane = (JEditorPane) e.getSource();
                    try {
                        // Frame links are handled inside the current document; other links replace
                        // the page and update the title.
                        if (e instanceof HTMLFrameHyperlinkEvent) {
                            HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
                            HTMLDocument doc = (HTMLDocument) pane.getDocument();
                            doc.processHTMLFrameHyperlinkEvent(evt);
                        } else {
                            pane.setPage(e.getURL());
                            htmlFrame.setTitle(
                                    SwingFactories._application.getString("help") + " - " + htmlText.getPage().getFile());
                        }
                    } catch (IOException ex) {
                        // If a link fails to load, the same file path is retried under a doc
                        // directory two levels above the working directory. Any failure there, or
                        // any other exception, is ignored.
                        try {
                            pane.setPage("file:" + System.getProperty("user.dir")
                                    + System.getProperty("file.separator") + ".." + System.getProperty("file.separator")
                                    + ".." + System.getProperty("file.separator") + "doc"
                                    + e.getURL().getFile());
                            htmlFrame.setTitle(
                                    _application.getString("help") + " - " + htmlText.getPage().getFile());
                        } catch (IOException e1) {
                        }
                    } catch (Exception e1) {
                    }
                }
            }
        });
    }

    /*
     * Layout manager for a unique component in a container. The container is
     * horizontal, and there is one component in it.
     */
    private static class HorizontalExtLayout implements LayoutManager {

        public void addLayoutComponent(String name, Component comp) {
        }

        public void layoutContainer(Container target) {
            synchronized (target.getTreeLock()) {
                // Only the first component is laid out. It gets the full inner width and its
                // preferred height, and is centred vertically when there is spare room.
                if (target.getComponent(0) == null) {
                    return;
                }

                Insets insets = target.getInsets();
                int top = insets.top;
                int bottom = target.getSize().height - insets.bottom;
                int left = insets.left;
                int right = target.getSize().width - insets.right;

                Dimension d = target.getComponent(0).getPreferredSize();
                if (bottom - top > d.height) {
                    top += (bottom - top - d.height) / 2;
                }
                target.getComponent(0).setBounds(left,
                        top,
                        right - left,
                        d.height);
            }
        }

        public Dimension minimumLayoutSize(Container target) {
            Dimension dim;
            synchronized (target.getTreeLock()) {
                dim = new Dimension(0, 0);
                if (target.getComponent(0) != null) {
                    Dimension d = target.getComponent(0).getMinimumSize();
                    dim.width = d.width;
                    dim.height = d.height;
                }
                Insets insets = target.getInsets();
                dim.width += insets.left + insets.right;
                dim.height += insets.top + insets.bottom;
            }
            return dim;
        }

        public Dimension preferredLayoutSize(Container target) {
            Dimension dim;
            synchronized (target.getTreeLock()) {
                dim = new Dimension(0, 0);
                if (target.getComponent(0) != null) {
                    Dimension d = target.getComponent(0).getPreferredSize();
                    dim.width = d.width;
                    dim.height = d.height;
                }
                Insets insets = target.getInsets();
                dim.width += insets.left + insets.right;
                dim.height += insets.top + insets.bottom;
            }
            return dim;
        }

        public void removeLayoutComponent(Component comp) {
        }
    }

    /**
     * Shows a dialog using Swing to display help information in HTML format.
     * This method reuses the dialog and sets the modal state of the dialog
     * and requested by user. The content displayed is loaded from the HTML
     * file specified, under its url specification.
     *
     * @return The reference to the help dialog, or <code>null</code> if the
     * page could not be loaded.
     */
    public static JDialog showHTMLHelpFile(String url, Frame reference, boolean modal) {
        try {
            // The wait cursor is shown only for modal requests. The finally block restores the
            // saved cursor on both success and failure.
            if (modal) {
                _cursor = reference.getCursor();
                reference.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            htmlFrame.setModal(modal);
            // init must have run first, since htmlFrame, htmlText and _application are all created
            // there.
            htmlText.setPage(url);
            htmlFrame.setTitle(_application.getString("help") + " - " + htmlText.getPage().getFile());
            // The position is chosen only when the dialog is first shown. It goes to the right of
            // the reference frame if more than 480 pixels remain on screen, otherwise to the left
            // edge if the frame starts beyond x=480, otherwise offset by 50,50. If the dialog is
            // already visible, it is only brought to the front.
            if (!htmlFrame.isVisible()) {
                Point pt = reference.getLocationOnScreen();
                if ((Toolkit.getDefaultToolkit().getScreenSize().width
                        - pt.x
                        - reference.getSize().width) > 480) {
                    pt.setLocation(pt.x + reference.getSize().width + 5, pt.y);
                } else if (pt.x > 480) {
                    pt.setLocation(5, pt.y);
                } else {
                    pt.translate(50, 50);
                }
                htmlFrame.setLocation(pt);
                htmlFrame.setVisible(true);
            } else {
                htmlFrame.toFront();
            }
        } catch (IOException ex) {
            // Load failures are reported as a null return rather than an exception.
            ex.printStackTrace();
            return null;
        } finally {
            if (modal) {
                reference.setCursor(_cursor);
                _cursor = null;
            }
        }
        return htmlFrame;
    }

    /**
     * Shows a dialog using Swing to display help information in HTML format.
     * This method reuses the dialog and sets it as modal dialog.
     * The content displayed is loaded from the HTML file specified, under
     * its url specification.
     *
     * @return The reference to the help dialog.
     */
    public static JDialog showHTMLHelpFile(String url, Frame reference) {
        return showHTMLHelpFile(url, reference, true);
    }

    /**
     * A bevel border with minimal size.
     */
    private static class ThinBevelBorder extends AbstractBorder {
        private static final long serialVersionUID = 7L;

        public void paintBorder(Component c, Graphics g, int x, int y,
                                int width, int height) {
            Color oldColor = g.getColor();
            int h = height;
            int w = width;

            // Translating to the border origin lets the lines use 0-based coordinates; the
            // translation and colour are undone before returning.
            g.translate(x, y);

            g.setColor(getHighlightOuterColor(c));
            g.drawLine(0, 0, 0, h - 1);
            g.drawLine(0, 0, w - 1, 0);

            g.setColor(getShadowOuterColor(c));
            // Shadow lines on the bottom and right start at 1 so the highlight keeps the top-left
            // corner pixel.
            g.drawLine(1, h - 1, w - 1, h - 1);
            g.drawLine(w - 1, 0, w - 1, h - 1);

            g.translate(-x, -y);
            g.setColor(oldColor);
        }

        public Insets getBorderInsets(Component c) {
            return new Insets(1, 1, 1, 1);
        }

        /**
         * The shared insets object is filled in place, avoiding an allocation, and matches the
         * one-pixel line drawn on each side.
         */
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.bottom = 1;
            insets.right = 1;
            insets.top = 1;
            insets.left = 1;
            return insets;
        }

        public Color getHighlightOuterColor(Component c) {
            return c.getBackground().brighter().brighter();
        }

        public Color getShadowOuterColor(Component c) {
            return c.getBackground().darker().darker();
        }

        public boolean isBorderOpaque() {
            return true;
        }

    }

    private static Border _thinBevelBorderInstance = new ThinBevelBorder();
    private static IlvApplication _application = null;

    /**
     * Returns the shared instance of the thin bevel border used in the default
     * interface.
     *
     * @return A border that have to be drawn with thin stroke.
     */
    public static Border getThinBevelBorder() {
        return _thinBevelBorderInstance;
    }

    /**
     * Creates a layout manager adapted to horizontal containers. The container must contain only one
     * component.
     *
     * @return A LayoutManager
     */
    public static LayoutManager createHorizontalExtLayout() {
        return new HorizontalExtLayout();
    }
}
