package ilog.views.composer.prototypes;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * Text field for the wizard pages, which are vertical boxes: it grows in width but keeps its
 * preferred height, so a box never stretches it into a tall field.
 */
public class WTextField extends JTextField
{
    private static final long serialVersionUID = 7L;

    public WTextField() {
        // Twenty columns sets the preferred width; getMaximumSize lets a box widen it further.
        super(20);
    }

    public Dimension getMaximumSize() {
        return new Dimension(Integer.MAX_VALUE, getPreferredSize().height);
    }
}
