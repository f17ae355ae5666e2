package ilog.views.composer.util.swing;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;

/**
 * This interface is implemented by all the components that need to get an
 * access to the current font, stroke, and fill to use in their graphic
 * data models.
 */
public interface StyleModel {
    /** Identifier for property foreground. */
    public static final String FOREGROUND = "__foreground";
    /** Identifier for property background. */
    public static final String BACKGROUND = "__background";
    /** Identifier for property stroke. */
    public static final String STROKE = "__stroke";
    /** Identifier for property fill. */
    public static final String FILL = "__fill";
    /** Identifier for property font. */
    public static final String FONT = "__font";

    /**
     * @return The current foreground to use.
     */
    public Color getForeground();

    /**
     * Changes the current styleModel fore ground.
     * @param fg -
     */
    public void setForeground(Color fg);

    /**
     * If there are recently used colors, this information can be queried
     * with this methods.
     * @return The latest used colors.
     */
    public Color[] getLatestColors();

    /**
     * @return The current background to use.
     */
    public Color getBackground();

    /**
     * Changes current background.
     * @param bg -
     */
    public void setBackground(Color bg);

    /**
     * @return <code>true</code> if the edited shapes(s) have to be stroked
     * using foreground color if it isn't null. Default value is true.
     */
    public boolean isStrokeOn();

    /**
     * Modifies the stroke option. This option is usually set to true by the
     * setter of the foreground color.
     * @param b The new stroke option.
     */
    public void setStrokeOn(boolean b);

    /**
     * @return <code>true</code> if the edited shapes(s) have to be filled
     * using background color if it isn't null. Default value is true.
     */
    public boolean isFillOn();

    /**
     * Modifies the fill option. This option is usually set to true by the
     * setter of the background color.
     * @param b The new fill option.
     */
    public void setFillOn(boolean b);

    /**
     * Returns the font.
     * @return The current font.
     */
    public Font getFont();

    /**
     * Modifies the current font.
     * @param f The font to edit.
     */
    public void setFont(Font f);

    /**
     * Adds a property change listener.
     * The style model must support a number if listeners. When the state
     * of this object changes, the listeners are notified in no specific order.
     * These listeners must be removed using {@link #removePropertyChangeListener} 
     * before they are disposed.
     * @param l property change listener.
     */
    void addPropertyChangeListener(PropertyChangeListener l);

    /**
     * Removes a property change listener.
     * The style model must support a number if listeners. When the state
     * of this object changes, the listeners are notified in no specific order.
     * These listeners must be removed using this method before they are
     * disposed.
     * @param l property change listener.
     */
    void removePropertyChangeListener(PropertyChangeListener l);
}
