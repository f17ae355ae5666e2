package ilog.views.composer.util.swing;

import ilog.views.composer.Composer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.border.EtchedBorder;

/**
 * A component used to display the colors of the style model object.
 * It contains a palette with different colors. A right click sets
 * a color as foreground, a left click sets a color as background.
 */
public class ColorChooserBar extends JComponent
{
    private static final long serialVersionUID = -8025428649065696993L;

    /**
     * Etched border drawn only along the right edge, as two vertical lines.
     */
    private static class SingleBorder extends EtchedBorder {
        private static final long serialVersionUID = -1565248257383600481L;

        public SingleBorder() {
            this(EtchedBorder.LOWERED);
        }

        public SingleBorder(int etchType) {
            this(etchType, null, null);
        }

        public SingleBorder(Color highlight, Color shadow) {
            this(EtchedBorder.LOWERED, highlight, shadow);
        }

        public SingleBorder(int etchType, Color highlight, Color shadow) {
            super(etchType, highlight, shadow);
        }
        
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            int      w = width;
            int      h = height;

            g.translate(x, y);

            g.setColor(etchType == EtchedBorder.LOWERED? getShadowColor(c) : getHighlightColor(c));
            g.drawLine(w-2, 0, w-2, h-2);

            g.setColor(etchType == EtchedBorder.LOWERED? getHighlightColor(c) : getShadowColor(c));
            g.drawLine(w-1, h-1, w-1, 0);

            g.translate(-x, -y);
        }
        
        /**
         * Returns this Border's current Insets. 
         * @param c			The component for which this border insets value applies.
         */
        public Insets getBorderInsets(Component c) {
            // Two pixels on the right only, matching the painted lines; the two-argument overload
            // below reports 2 on every side instead.
            return new Insets(0,0,0,2);
        }

        /**
         * Reinitialize the insets parameter with this Border's current Insets. 
         * @param c			The component for which this border insets value applies.
         * @param insets 		the Insets object to be reinitialized.
         */    
        public Insets getBorderInsets(Component c, Insets insets) {
            insets.bottom = insets.right = insets.top = insets.left = 2;
            return insets;
        }
    
        /**
         * Returns whether the border is opaque.
         * Returns true.
         */
        public boolean isBorderOpaque() {
            return true;
        }

        /**
         * Returns the etch type of the border.
         * @return the etch type.
         */
        public int getEtchType() {
            return etchType;
        }

        /**
         * Returns the Color to be used for etch highlighting. 
         * If no Color was specified through the constructor,  
         * the Color is derived from the passed-in component's background color.
         * @param c	the component for which this border value applies.
         * @return the Color to be used for the etch highlighting.
         */
        public Color getHighlightColor(Component c) {
            return highlight!=null ? highlight : c.getBackground().brighter();
        }

        /**
         * Returns the Color to be used for etch highlighting. 
         */
        public Color getHighlightColor() {
            return highlight;
        }

        /**
         * Returns the Color to be used for etch shadowing. 
         * If no Color was specified through the constructor, 
         * the Color is derived from the passed-in component's background color.
         * @param c	the component for which this border value applies.
         * @return the Color to be used for the etch shadowing.
         */
        public Color getShadowColor(Component c) {
            return shadow!=null ? shadow : c.getBackground().darker();
        }

        /**
         * Returns the Color to be used for etch shadowing. 
         */
        public Color getShadowColor() {
            return shadow;
        }
    }
    
    private StyleModel _model = null; // Model bound to this object
    /**
     * Fixed colours drawn below the two selector boxes; can be replaced through setColorPalette.
     */
    private Color[] _palette = { Color.black, Color.gray, Color.white,
                                 new Color(0, 0, 204), // blue 
                                 new Color(0, 204, 0), // green
                                 new Color(0, 204, 204), // cyan
                                 new Color(204, 0, 0), // red
                                 new Color(204, 0, 204), // magenta
                                 new Color(204, 204, 0) }; // yellow
    /**
     * Marker returned by getColor for the top selector box; it is compared by identity, so a
     * palette entry equal to black does not match it.
     */
    private static Color _dummy = new Color(0, 0, 0); // dummy color
    
    /**
     * Constructs a color choser bar for the specified style model.
     * @param model The style model bound to this component.
     */
    public ColorChooserBar(StyleModel model) {
        super();
        setPreferredSize(new Dimension(18, 480));
        setBorder(new SingleBorder());
        setToolTipText(Composer.CONTEXT.getString("manager.colors"));
        addMouseListener(new FBListener());
        setStyleModel(model);
    }

    /**
     * Specifies the style model bound to this component.
     * @param model The style model bound to this component.
     * @exception IllegalArgumentException if the model is <code>null</code>.
     * @see StyleModel
     */
    public final void setStyleModel(StyleModel model) {
        if (model == null) {
            throw new IllegalArgumentException("Model can't be null");
        }
        _model = model;
        // Every call adds another listener and none is removed, so repeated calls repaint more
        // than once per change.
        _model.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    repaint();
                }
            });
        repaint();
    }

    /**
     * Returns the style model bound to this component.
     * @return the style model bound to this component.
     */
    public StyleModel getStyleModel() {
        return _model;
    }

    /**
     * Sets the color palette.
     * @param color The list of colors displayed.
     */
    public void setColorPalette(Color[] color) { _palette = color; }

    /**
     * Gets the color palette.
     * @return the list of displayed colors.
     */
    public Color[] getColorPalette() { return _palette; }

    public void paintComponent(Graphics g) {
        
        Insets insets = getInsets();
        // Space left for swatches after the insets and the two top boxes; nb is how many 16-pixel
        // swatches fit, capped at 100.
        float height = getHeight() - insets.top - insets.bottom - 16 - 24;
        int    nb = (int) Math.min(height/16, 100);
        
        // white selector box
        g.setColor(Color.white);
        g.fillRect(insets.left, 2+insets.top, 16, 16);
        // red/white stroke/fill selector
        g.setColor(Color.red);
        ((Graphics2D) g).setStroke(new BasicStroke(2.0f));
        Shape oldClip = g.getClip();
        g.setClip(new Rectangle(insets.left, 2+insets.top, 16, 16));
        // Clipped diagonal red stroke inside the white box, meaning "no colour".
        g.drawLine(16+insets.left, 2+insets.top, insets.left, 18+insets.top);
        g.setClip(oldClip);
        ((Graphics2D) g).setStroke(new BasicStroke());
        // more colors
        Image image = Toolkit.getDefaultToolkit().getImage(getClass().getResource("colors.gif"));
        Color color = Color.black;
        g.drawImage(image, insets.left, 20+insets.top, 16, 16, this);
        // palette
        int max = Math.min(nb, _palette.length);
        for (int i=0; i<max; i++) {
            g.setColor(_palette[i]);
            g.fillRect(insets.left, 40+i*16+insets.top, 16, 16);
            g.setColor(Color.black);
            g.drawRect(insets.left, 40+i*16+insets.top, 15, 16);
        }

        // latest used colors
        if (max < nb) {
            Color[] last = _model.getLatestColors();
            int nmax = Math.min(nb-max, last.length);
            int j;
            for (j=0; j<nmax; j++) {
                g.setColor(last[j]);
                g.fillRect(insets.left, 44+(j+max)*16+insets.top, 16, 16);
                g.setColor(Color.black);
                g.drawRect(insets.left, 44+(j+max)*16+insets.top, 15, 16);
            }
        }   
    }

    
    // Mouse listener installed on this bar.
    // The right button affects the foreground color, the left button the background color.
    private class FBListener extends MouseAdapter
    {
        public void mouseReleased(MouseEvent e) {
            Insets insets = getInsets();
            // Only the middle 12 of the 16 pixel columns react to clicks.
            if (e.getX() < insets.left+2 || e.getX() > insets.left+2+12) {
                return;
            }
            int x = e.getX();
            int y = e.getY();
            // The colour-image box opens a modal chooser; right button edits the foreground, any
            // other button the background.
            if (y > 20+insets.top && y < 20+insets.top+16) {
                // show dialog 
                final boolean fore = ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0);
                ColorChooserComponent.customEditor.setColor(fore ? _model.getForeground() :
                                                            _model.getBackground());
                JColorChooser.createDialog(ColorChooserBar.this,
                                           fore ? 
                                           Composer.CONTEXT.getString("choose.foreground") :
                                           Composer.CONTEXT.getString("choose.background"), 
                                           true, ColorChooserComponent.customEditor,
                                           new ActionListener() {
                                               public void actionPerformed(ActionEvent ev) {
                                                   if (fore) {
                                                       _model.setStrokeOn(true);
                                                       _model.setForeground(ColorChooserComponent.customEditor.getColor());
                                                   } else {
                                                       _model.setFillOn(true);
                                                       _model.setBackground(ColorChooserComponent.customEditor.getColor());
                                                   }
                                               }
                                           }, null).setVisible(true);
                return;
            }
            // Ignores the gap above the first box and the band between the first box and the
            // palette; the band from 36 to 40 still reaches getColor.
            if (y < insets.top || (y < insets.top+40 && y > insets.top+16)) {
                return; // ignore
            }
            Color result = getColor(x, y);
            if (result == null) {
                return; // ignore
            }
            // The "no colour" box turns stroke (right button) or fill (left button) off instead of
            // picking a colour.
            if (result == _dummy) {
                if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    _model.setStrokeOn(false);
                } else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                    _model.setFillOn(false);
                }
            } else if ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                _model.setStrokeOn(true);
                _model.setForeground(result);
            } else if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
                _model.setFillOn(true);
                _model.setBackground(result);
            }
        }

        private Color getColor(int x, int y) {
            Insets insets = getInsets();
            if (y > 2+insets.top && y < 2+insets.top+16) {
                return _dummy;
            }
            float height = getHeight() - insets.top - insets.bottom - 16 - 24;
            int    nb = (int) Math.min(height/16, 100);
            int max = Math.min(nb, _palette.length);
            // Palette rows start at y 40; with offset 48 and rounding, y 40..55 maps to index 0,
            // 56..71 to 1. y below 40 is not mapped to the palette.
            if (y >= 40 && y < 40+max*16) {
                float i = (y-48) / 16.0f;
                return _palette[Math.round(i)];
            }
            Color[] last = _model.getLatestColors();
            int nmax = Math.min(nb-max, last.length);
            // Recent-colour rows start at 44 past the palette; y 44 + max*16 to 59 + max*16 maps
            // to index 0. The y 40..44 gap past the palette returns null.
            if (y > 40+max*16+4 && y < 44+(nmax+max)*16) {
                float j = (y-52) / 16.0f - max;
                return last[Math.round(j)];
            }
            return null;
        }
    }
}
