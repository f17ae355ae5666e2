package ilog.views.composer.util.swing;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * This widget allows to choose the font to be used various font related
 * operations, using combo boxes.
 */
public class FontChooserBar extends JPanel implements ActionListener {
    private static final long serialVersionUID = 7L;

    // style
    private StyleModel _model = null;

    // combo box for the size of the font
    private JComboBox<String> _size;
    // combo box for the font.
    private JComboBox<String> _name;
    // button for bold attribute
    private AbstractButton _bold;
    // button for italic attribute
    private AbstractButton _italic;

    /**
     * Creates a new combo box that displays the fonts for the given style
     * @param model The component giving access to the current style.
     */
    public FontChooserBar(StyleModel model) {
        super();
        setLayout(new FlowLayout(FlowLayout.LEADING));

        // Allocates fonts
        add(_name = new JComboBox(SwingFactories.createFontListComboBoxModel()));
        _name.setEditable(true);
        _name.addActionListener(this);

        // The size list is editable, so the user can type any value. actionPerformed parses it as
        // an integer, so non-numeric text throws NumberFormatException.
        String[] items = new String[]{"3","5","8","10","12","14","18","24","36","48"};
        add(_size = new JComboBox<String>(items));
        _size.setPreferredSize(new Dimension(60, _size.getPreferredSize().height));
        _size.addActionListener(this);
        _size.setEditable(true);
        add(_bold = new JToggleButton("B"));
        _bold.setFont(new Font("Monospaced", Font.BOLD, _bold.getFont().getSize()));
        _bold.setMargin(new Insets(2, 4, 2, 4));
        _bold.addActionListener(this);
        add(_italic = new JToggleButton("I"));
        _italic.setMargin(new Insets(2, 4, 2, 4));
        _italic.setFont(new Font("Monospaced", Font.BOLD | Font.ITALIC, _italic.getFont().getSize()));
        _italic.addActionListener(this);
        setStyleModel(model);
    }

    /**
     * Changes the styleModel used to get the current style.
     * @param model The style model. It must not be <code>null</code>.
     * @exception IllegalArgumentException If <code>model</code> is <code>null</code>.
     */
    public void setStyleModel(StyleModel model) {
        if (model == null) {
            throw new IllegalArgumentException("Model can't be null");
        }
        _model = model;
        // The listener keeps the widgets in step with the model whenever the model changes, not
        // only when this bar edits it.
        _model.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent e) {
                    setSelectedFont(_model.getFont());
                }
            });
        setSelectedFont(_model.getFont());
    }

    public StyleModel getStyleModel() {
        return _model;
    }

    private void setSelectedFont(Font font) {
        // Setting the selections programmatically fires action events. The flag stops
        // actionPerformed from writing a partly updated font back to the model while the widgets
        // are being synchronised.
        _avoidPerform = true;
        _name.setSelectedItem(font.getName());
        _bold.setSelected(font.isBold());
        _italic.setSelected(font.isItalic());
        // The size is matched as a string, since the combo items are strings.
        _size.setSelectedItem("" + font.getSize());
        _avoidPerform = false;
    }

    private boolean _avoidPerform = false;

    /**
     * Modifies the current style.
     */
    public void actionPerformed(ActionEvent e) {
        // Every widget shares this handler; the font is rebuilt from all four widget values
        // whatever changed.
        if (! _avoidPerform) {
            _model.setFont(new Font((String) _name.getSelectedItem(),
                                    (_bold.isSelected() ? Font.BOLD : 0) |
                                    (_italic.isSelected() ? Font.ITALIC : 0),
                                    Integer.parseInt((String) _size.getSelectedItem())));
        }
    }
}
