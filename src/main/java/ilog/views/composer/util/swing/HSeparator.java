package ilog.views.composer.util.swing;

import java.awt.Dimension;

import javax.swing.JSeparator;

public class HSeparator extends JSeparator {
    private static final long serialVersionUID = 7L;

    public HSeparator() {
        super(HORIZONTAL);
        setPreferredSize(new Dimension(16, 3));
    }

    /**
     * Sets the foreground and the background color of this component, with respect to its parent's
     * background color.
     */
    public void addNotify() {
        super.addNotify();
        // The colours depend on the parent's background, so they are set only here, once a parent
        // exists. They are not updated if the parent's background changes later.
        setForeground(this.getParent().getBackground().darker());
        setBackground(this.getParent().getBackground().brighter());
    }
}
