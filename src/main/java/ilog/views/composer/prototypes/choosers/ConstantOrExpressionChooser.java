/*
 * Lets the user supply a parameter as a constant, as the value of a group property or as an
 * arithmetic expression, all held as one expression string. Radio buttons swap between a constant
 * field (a text component or editable combo plus a 200-pixel strut) and a lazily built
 * ExpressionChooser, which shows its expression part only for the arithmetic choice. Edits in
 * either widget and external setExpression calls all pass through the private setExpression. For
 * external calls it picks the radio button from the kind of value, then pushes the value to the
 * widgets that did not originate it and notifies listeners. showDialog shows the chooser in a
 * dialog whose OK button follows the validity of the input, and restores the old expression on
 * cancel.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.util.swing.SwingFactories;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class ConstantOrExpressionChooser
    extends Box
    implements
    DocumentListener,
    ExpressionListener,
    ItemListener,
    ActionListener
{

    private static final long serialVersionUID = 7L;

    // VARIABLES
    private ChooserContext _context;
    private IlvGroup _group;
    private JRadioButton _constantButton;
    private JRadioButton _propertyButton;
    private JRadioButton _expressionButton;
    /**
     * The constant widget is supplied by a caller, built from the choices, or created as a text
     * field the first time the constant button is selected.
     */
    private JComponent _constantField;
    /**
     * Text component whose document feeds edits back: either the constant field itself or its
     * combo's text editor. It is null when neither applies.
     */
    private JTextComponent _textField;
    private Component _constantStrut;
    private ExpressionChooser _expressionChooser;
    private String _expression;
    private ChooserDialog _dialog;
    /**
     * When false, only the expression path exists: there is no prompt and no constant or property
     * button.
     */
    private boolean _allowConstants = true;
    /**
     * Set only by the choices constructor; these become the autocomplete strings.
     */
    private Object[] _choices;

    ConstantOrExpressionChooser(ChooserContext context) {
        super(SwingFactories.getBoxLayoutPageAxis());
        _context = context;
    }

    public ConstantOrExpressionChooser(ChooserContext context,
                                       IlvGroup group) {
        this(context);
        _group = group;
        init();
    }

    public ConstantOrExpressionChooser(ChooserContext context,
                                       IlvGroup group,
                                       boolean allowConstants,
                                       JComponent constantField) {
        this(context);
        _group = group;
        _allowConstants = allowConstants;
        _constantField = constantField;
        // Must run before init: when init selects the constant button, a text field is created
        // only if no constant field is set.
        setupConstantField();
        init();
    }

    public ConstantOrExpressionChooser(ChooserContext context,
                                       IlvGroup group,
                                       boolean allowConstants,
                                       Object[] choices) {
        this(context);
        _group = group;
        _allowConstants = allowConstants;
        // Null choices leave the constant field unset, so a text field is created on first
        // selection of the constant button.
        if (choices != null) {
            JComboBox<Object> combo = new JComboBox<Object>(choices);
            combo.setEditable(true);
            _choices = choices;
            _constantField = combo;
            setupConstantField();
        }
        init();
    }

    void init() {

        if (_allowConstants) {
            // TEXT

            // Getting parameter name of the chooser.
            String paramName = _context.getParameterName(this);
            // A null or empty parameter name falls back to the generic prompt.
            if (paramName == null || paramName.equals(""))
                BoxUtils
                    .add(this,
                         I18N
                             .Get("ConstantOrExpressionChooser_704_How_do_you_want_to_supply_this_parameter?"));
            else
                BoxUtils
                    .add(this,
                         I18N
                             .Get("ConstantOrExpressionChooser_702_How_do_you_want_to_supply_the_"),
                         paramName,
                         I18N
                             .Get("ConstantOrExpressionChooser_703_?"));

            BoxUtils.vspace(this, 1);

            // RADIO BUTTONS
            _constantButton = new JRadioButton(I18N
                .Get("ConstantOrExpressionChooser_705_Enter_a_constant"));
            _propertyButton = new JRadioButton(I18N
                .Get("ConstantOrExpressionChooser_706_Use_the_value_of_a_property"));
            _expressionButton = new JRadioButton(I18N
                .Get("ConstantOrExpressionChooser_707_Use_an_arithmetic_expression"));
            _constantButton.addItemListener(this);
            _propertyButton.addItemListener(this);
            _expressionButton.addItemListener(this);
            ButtonGroup bgroup = new ButtonGroup();
            bgroup.add(_constantButton);
            bgroup.add(_propertyButton);
            bgroup.add(_expressionButton);
            add(_constantButton);
            add(_propertyButton);
            add(_expressionButton);

            BoxUtils.vspace(this);

            // Selecting this fires itemStateChanged, which adds the constant field and its strut
            // to the box.
            _constantButton.setSelected(true);
        } else {
            // This button is never added to the box. Selecting it only triggers itemStateChanged,
            // which adds the expression chooser with its expression part visible.
            _expressionButton = new JRadioButton(I18N
                .Get("ConstantOrExpressionChooser_707_Use_an_arithmetic_expression"));
            _expressionButton.addItemListener(this);
            _expressionButton.setSelected(true);
        }
    }

    // Item listener
    public void itemStateChanged(ItemEvent e) {
        // Deselection events are ignored, so only the newly selected button decides the layout.
        if (e.getStateChange() != ItemEvent.SELECTED)
            return;
        if (e.getSource() == _constantButton) {
            // Constant button
            if (_constantField == null) {
                _constantField = new WTextField();
                setupConstantField();
            }
            // Each branch removes the other mode's widgets only when they are attached, so
            // repeated switching leaves one set in the box.
            if (_expressionChooser != null && _expressionChooser
                .getParent() != null)
                remove(_expressionChooser);
            add(_constantField);
            add(_constantStrut);
        } else if (e.getSource() == _propertyButton ||
            e.getSource() == _expressionButton) {
            // Property or expression button
            if (_expressionChooser == null) {
                _expressionChooser = new ExpressionChooser(_context,
                                                           _group);
                _expressionChooser.addExpressionListener(this);
            }
            if (_constantField != null && _constantField
                .getParent() != null) {
                remove(_constantField);
                remove(_constantStrut);
            }
            if (_expressionChooser.getElement() == null)
                _expressionChooser.setElement(_group);
            // This still pushes the stored expression. When the switch comes from an external
            // setExpression, that call loads the new value into the chooser afterwards.
            _expressionChooser.setExpression(getExpression());
            add(_expressionChooser);
            // The property button hides the expression part and the expression button shows it.
            _expressionChooser
                .setExpressionVisible(_expressionButton
                                          .isSelected());
        }

        BoxUtils.alignLeft(this);
        // The layout is recomputed after the children are swapped.
        validate();
        repaint();
    }

    // Constant field setup
    private void setupConstantField() {
        // For a combo, the action listener catches selections, and its editor (when it is a
        // JTextField) catches typing.
        if (_constantField instanceof JTextComponent)
            _textField = (JTextComponent) _constantField;
        else if (_constantField instanceof JComboBox) {
            ((JComboBox) _constantField).addActionListener(this);
            ComboBoxEditor comboEditor = (
                (JComboBox) _constantField
            ).getEditor();
            if (comboEditor != null) {
                Component editor = comboEditor.getEditorComponent();
                if (editor instanceof JTextField)
                    _textField = (JTextComponent) editor;
            }
        }

        // AUTOCOMPLETE FIELD
        if (_textField != null) {
            // The document is replaced so typing gets completion from the group and the choices.
            // The choices are copied into a String[], so each must be a String, or Arrays.copyOf
            // throws ArrayStoreException. The listener is added after the swap, so it watches the
            // new document.
            _textField
                .setDocument(new AutoCompleteDocument(
                    _group,
                    _textField,
                    _choices == null ? null : Arrays.copyOf(_choices,
                                                            _choices.length,
                                                            String[].class)));
            _textField.getDocument().addDocumentListener(this);
        }
        // A new strut is created on each call; itemStateChanged adds and removes it together with
        // the constant field.
        _constantStrut = Box.createVerticalStrut(200);
    }

    // Document listeners
    public void insertUpdate(DocumentEvent e) {
        // Every insert, removal or attribute change sends the whole current text as the
        // expression, with the constant field as source.
        setExpression(_textField.getText(),
                      _constantField);
    }

    public void removeUpdate(DocumentEvent e) {
        setExpression(_textField.getText(),
                      _constantField);
    }

    public void changedUpdate(DocumentEvent e) {
        setExpression(_textField.getText(),
                      _constantField);
    }

    // Action listeners
    public void actionPerformed(ActionEvent e) {
        // When a text editor exists its text wins; a combo without one falls back to the selected
        // item, which must be a String.
        if (_textField != null) {
            // Taking the constant from the text field
            setExpression(_textField.getText(),
                          _constantField);
        } else if (_constantField instanceof JComboBox)
            setExpression(
                          (
                              String
                          ) ((JComboBox) _constantField).getSelectedItem(),
                          _constantField);
    }

    // Expression listener
    public void expressionChanged(ExpressionEvent e) {
        // The chooser is the source, so setExpression does not push the value back into it.
        setExpression(_expressionChooser.getExpression(),
                      _expressionChooser);

        // While the dialog is shown, OK is enabled only for a valid expression
        if (_dialog != null && _dialog.isVisible())
            _dialog.setOKEnabled(e.isValid());
    }

    @Override
    public float getAlignmentX() { // override Box alignmentX
        return 0.0f;
    }

    public String getExpression() {
        return _expression;
    }

    private void setExpression(String expression,
                               Object source) {
        // An unchanged expression, including null replacing null, returns with no widget update
        // and no event.
        if ((expression == null && _expression == null) ||
            (expression != null && _expression != null && expression
                .equals(_expression)))
            return;

        // Lazy button selection; without constants only the expression button exists.
        if (source == null && _allowConstants)
            if (!GroupUtils.isConstant(expression) &&
                GroupUtils.isInitialized(expression)) {
                if (GroupUtils.isProperty(_group,
                                          expression)) {
                    if (!_propertyButton.isSelected())
                        _propertyButton.setSelected(true);
                } else if (!_expressionButton.isSelected())
                    _expressionButton.setSelected(true);
            } else if (!_constantButton.isSelected())
                _constantButton.setSelected(true);

        // Only a constant is written into the constant field, both as text and as combo selection;
        // other values leave the field unchanged.
        if (source != _constantField && _constantField != null &&
            GroupUtils.isConstant(expression)) {
            if (_textField != null)
                _textField.setText(expression);
            if (_constantField instanceof JComboBox)
                ((JComboBox) _constantField).setSelectedItem(expression);
        }
        // An expression or property name is loaded into the expression chooser; any other value
        // resets the chooser to the group element.
        if (source != _expressionChooser &&
            _expressionChooser != null) {
            if (GroupUtils.isExpression(expression) ||
                GroupUtils.isProperty(_group,
                                      expression))
                _expressionChooser.setExpression(expression);
            else
                _expressionChooser.setElement(_group);
        }

        // While the dialog is shown, OK is enabled only for an initialized constant
        if (source != null && source == _constantField &&
            _dialog != null && _dialog.isVisible())
            _dialog
                .setOKEnabled(GroupUtils.isInitialized(expression));

        // The value is stored before listeners are called, so getExpression returns it inside
        // their callbacks.
        String oldExpression = _expression;
        _expression = expression;

        // Fire event.
        fireExpressionSelected(oldExpression,
                               expression);
    }

    public void setExpression(String expression) {
        setExpression(expression, null);
    }

    private Vector<ExpressionListener> _listeners = new Vector<ExpressionListener>();

    public void addExpressionListener(ExpressionListener listener) {
        _listeners.addElement(listener);
    }

    public void removeExpressionListener(ExpressionListener listener) {
        _listeners.removeElement(listener);
    }

    /**
     * Fires an expresionSelected event.
     */
    private void fireExpressionSelected(String oldExpression,
                                        String newExpression) {

        ExpressionEvent event = new ExpressionEvent(this,
                                                    oldExpression,
                                                    newExpression);
        for (int i = 0; i < _listeners.size(); i++)
            _listeners.elementAt(i).expressionChanged(event);
    }

    public boolean showDialog(Component owner) {
        // The dialog is created once, at 500 by 500 pixels, and reused by later calls.
        if (_dialog == null) {
            _dialog = new ChooserDialog(owner,
                                        this,
                                        I18N
                                            .Get("ConstantOrExpressionChooser_708_Expression_Chooser"),
                                        "");
            _dialog.setSize(new Dimension(500,
                                          500));
        }

        // The content of whichever widget is attached is preselected, so typing replaces it.
        if (_expressionChooser != null &&
            _expressionChooser.getParent() != null)
            _expressionChooser.selectText();
        else if (_textField != null) {
            _textField.setSelectionStart(0);
            _textField.setSelectionEnd(_textField.getText()
                                           .length());
            _textField.requestFocus();
        }

        // The old expression is remembered before showing. On cancel it is restored through the
        // public setter, so the radio buttons and widgets follow it back.
        String oldExpression = getExpression();
        // Show dialog modally.
        _dialog.setVisible(true);
        if (_dialog.isOK())
            return true;
        setExpression(oldExpression);
        return false;
    }

    public void setElement(IlvGroupElement element) {
        // Does nothing before the expression chooser exists; it gets the group element when the
        // property or expression mode is first chosen.
        if (_expressionChooser != null)
            _expressionChooser.setElement(element);
    }

    public void updateProperties() {
        // Does nothing until the expression chooser has been created.
        if (_expressionChooser != null)
            _expressionChooser.updateProperties();
    }

}
