package ilog.views.composer.prototypes.choosers;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.swing.SwingFactories;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Stack;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Component for choosing or entering expressions.
 * The user chooses a property in a tree, chooses arithmetic
 * operators and can directly enter constants.
 * An expression is syntax checked and evaluated whenever it changes.
 */
public class ExpressionChooser extends Box
	implements DocumentListener, PropertyListener, ActionListener {

    private static final long serialVersionUID = 7L;

    private ChooserContext _context;

    private IlvGroup _group;

    private SubpropertyChooser _propertyChooser;

    private JTextArea _textField;

    private Box _expressionBox;
    private Box _buttonBox;

    private JButton _clearButton, _undoButton, _redoButton;

    private String _expression;

    private JTextField _evalField;

    private Color _textFieldForeground;

    private ExpressionEvaluator _evaluator;

    private ChooserDialog _dialog;

    private String[] _choices;

    /**
     * Constructs a new ExpressionChooser.
     * @param context The current application context.
     **/
    ExpressionChooser(ChooserContext context) {
        // Does not call init, so a caller of this constructor must call init before the chooser is
        // used.
        super(SwingFactories.getBoxLayoutPageAxis());
        _context = context;
    }

    /**
     * Constructs a new ExpressionChooser.
     * @param context The current application context.
     * @param group The group of the composite prototype instance being edited.
     **/
    public ExpressionChooser(ChooserContext context, IlvGroup group) {
        this(context);
        init(group);
    }

    public ExpressionChooser(ChooserContext context, 
			     IlvGroup group, String[] choices) {
        this(context);
	_choices = choices;
        init(group);
    }

    /**
     * Can run again on an existing chooser: the property chooser and text area are reused, but a
     * fresh document and button bar are built each time, and the chooser is laid out anew.
     */
    void init(IlvGroup group) {
        _group = group;

	// Property chooser.
        if (_propertyChooser == null)
	    _propertyChooser = new SubpropertyChooser(_context, group);
	_propertyChooser.addPropertyListener(this);

	// Text field with an auto-completion document.
	if (_textField == null) {
            _textField = new JTextArea();
	    _textField.setBorder
		(javax.swing.BorderFactory.createBevelBorder
		 (javax.swing.border.BevelBorder.LOWERED));
	    _textField.setRows(2);
	    _textField.setLineWrap(true);
	}
	// Replacing the document drops the listeners of the old one, so this chooser is registered
	// again on the new document.
	_textField.setDocument(new AutoCompleteDocument(group, _textField, 
							_choices));
	_textField.getDocument().addDocumentListener(this);
	_textField.setAlignmentX(0);

	// Buttons
	_buttonBox = BoxUtils.hbox();
	button("(");
	button("+");
	button("-");
	button("*");
	button("/");
	button("%");
	button("<");
	button("<=");
	button("==");
	button(">=");
	button(">");
	button("&&");
	button("||");
	button("!");
	button(")");
	    
	_undoButton = button(new ImageIcon("images/undo.gif"));
	_redoButton = button(new ImageIcon("images/redo.gif"));
	_clearButton = button(I18N.Get("ExpressionChooser_749_Clear"));

	// All three start disabled because both stacks are empty and the text is empty.
	_undoButton.setEnabled(false);
	_redoButton.setEnabled(false);
	_clearButton.setEnabled(false);

	BoxUtils.hspace(_buttonBox, 2);

	// Evaluation field.
	_evalField = new WTextField();
	_evalField.setEditable(false);
	_buttonBox.add(_evalField);

	// Captured before any evaluation turns the text red, so eval can restore the normal colour.
	_textFieldForeground = _textField.getForeground();

	BoxUtils.alignCenterY(_buttonBox);

	// Assembling the UI.
	_expressionBox = BoxUtils.vbox();
	BoxUtils.add(_expressionBox, I18N.Get("ExpressionChooser_750_____or_enter_an_arithmetic_expression_"));
	_expressionBox.add(_textField);
	BoxUtils.vspace(_expressionBox, 1);
	_expressionBox.add(_buttonBox);

	// Expression evaluator.
	_evaluator = new ExpressionEvaluator(_group);

	removeAll();
	BoxUtils.add(this, I18N.Get("ExpressionChooser_751_Choose_a_property_"));
	BoxUtils.vspace(this, 1);
	add(_propertyChooser);
	BoxUtils.vspace(this, 1);
	add(_expressionBox);
    }
    
    /**
     * Creates a new button, adds it to the button bar and
     * registers ExpressionChooser.actionPerformed as a listener. 
     */
    private JButton button(String op) {
	return button(new JButton(op));
    }

    private JButton button(Icon icon) {
	return button(new JButton(icon));
    }

    private JButton button(JButton button) {
        button.addActionListener(this);
	// Zero margins keep the fifteen operator buttons compact.
	button.setMargin(new Insets(0, 0, 0, 0));
	_buttonBox.add(button);
	return button;
    }

    /**
     * Evaluates the contents of _textField using _evaluator.
     * The evaluated value is displayed in _evalField.
     * @return true if the operation succeeded.
     */
    private boolean eval() {
	try {
	    Object v = _evaluator.eval(_textField.getText(), 
				       _context.getPropertyType(this));
	    _evalField.setText(v.toString());
	    _textField.setForeground(_textFieldForeground);
	    _evalField.setForeground(_textFieldForeground);
	    return true;
	} catch (IlvValueException ex) {
	    _evalField.setText(ex.getMessage()); 
	    _textField.setForeground(Color.red);
	    _evalField.setForeground(Color.red);
	    return false;
	}
    } 

    /**
     * Handles the undo, redo and clear buttons, or inserts a new
     * symbol into the text field, adding spaces around it if necessary.
     */
    public void actionPerformed(ActionEvent e) {
	// Undo, redo and clear are matched by identity first. Any other button inserts its own label
	// as an operator.
	JButton button = (JButton)e.getSource();
	if (button == _undoButton) 
	    undo();
	else if (button == _redoButton) 
	    redo();
	else if (button == _clearButton) 
	    setText("");
	else
	    setText(insert(_textField.getText(), 
                           button.getText(), 
			   _textField.getCaretPosition()));
    }

    // Undo/redo support.

    private Stack<String> _undoStack = new Stack<String>();
    private Stack<String> _redoStack = new Stack<String>();

    /**
     * Pushes the old text only when the text actually changes. Setting the text fires document
     * events, which re-enter setExpression with the text area as source.
     */
    private void setText(String text) {
	String oldText = _textField.getText();
	_textField.requestFocus();
	if (text.equals(oldText))
	    return;
	_textField.setText(text);
	_undoStack.push(oldText);
	_undoButton.setEnabled(true);
	_clearButton.setEnabled(!text.equals(""));
    }

    /**
     * The current text goes onto the redo stack before the popped text is restored. The text area
     * is set directly, not through setText, so the restore is not pushed back onto the undo stack.
     */
    private void undo() {
	if (!_undoStack.empty()) {
	    _redoStack.push(_textField.getText());
	    String text = _undoStack.pop();
	    _textField.setText(text);
	    _redoButton.setEnabled(true);
	    _undoButton.setEnabled(!_undoStack.empty());
	    _clearButton.setEnabled(!text.equals(""));
	    _textField.requestFocus();
	}
    }

    private void redo() {
	if (!_redoStack.empty()) {
	    _undoStack.push(_textField.getText());
	    String text = _redoStack.pop();
	    _textField.setText(text);
	    _undoButton.setEnabled(true);
	    _redoButton.setEnabled(!_redoStack.empty());
	    _clearButton.setEnabled(!text.equals(""));
	    _textField.requestFocus();
	}
    }

    /**
     * Detects changes in the text field.
     */
    public void insertUpdate(DocumentEvent e) {
        // Every edit, including undo, redo and clear, arrives here with the text area as source,
        // so setExpression does not rewrite the text area.
        setExpression(_textField.getText(), _textField);
    }
	
    public void removeUpdate(DocumentEvent e) {
        setExpression(_textField.getText(), _textField);
    }
	
    public void changedUpdate(DocumentEvent e) {
        setExpression(_textField.getText(), _textField);
    }

    /**
     *  Detects property choices from the tree.
     *  Inserts a newly selected property into the text field.
     */
    public void propertySelected(PropertyEvent e) {
	String prop = _propertyChooser.getProperty();
	// A null selection from the tree is ignored.
	if (prop != null)
	    setExpression(prop, _propertyChooser);
    }

    // Left-aligns the box in its column.
    public float getAlignmentX() {
	return 0;
    }

    /**
     * Returns the currently selected expression.
     */
    public String getExpression() {
	return _expression;
    }

    /**
     * Sets an expression coming from the given source, updates the UI
     * and fires an event.
     */
    private void setExpression(String expression, Object source) {
	// Filter out invalid and no-op events.
	if ((expression == null && _expression == null) ||
	    (expression != null && _expression != null && 
	     expression.equals(_expression))) 
	    return;

	// Update the text field.
	if (source != _textField) {
	    // The value may be an expression that contains undefined symbols.
	    if (!GroupUtils.isInitialized(expression))
		expression = "";
	    // Insert the property name as is.
	    if (source == _propertyChooser) {
		// If the current text is an expression, the chosen property is inserted at the caret
		// instead of replacing the whole text.
		String text = _textField.getText();
		// Insert the property at the current cursor position.
		if (GroupUtils.isExpression(text))
		    expression = 
			insert(text, expression, _textField.getCaretPosition());
	    }
	    try {
		setText(expression);
	    } catch (Exception e) {
		// Ignored.
	    }
	}
	// Evaluate the expression.
	boolean valid = eval();
	// OK is only enabled while the dialog is showing and the expression evaluates.
	if (_dialog != null && _dialog.isVisible())
	    _dialog.setOKEnabled(valid);

	// Update the PropertyChooser tree.
	if (source != _propertyChooser) {
	    // The tree is not updated when the change came from the tree itself, which avoids a
	    // feedback loop.
	    if (GroupUtils.isProperty(_group, expression)) {
		_propertyChooser.setProperty(expression);
	    } else if (expression.endsWith(I18N.Get("ExpressionChooser_752__"))) {
		// The expression is an object name.
		String separators = GroupUtils.expressionChars + " ";
		int start;
		// Scans back from the end to the last separator. start ends one past it, or at 0 if there
		// is none.
		for (start = expression.length()-1; start >= 0; start--) 
		    if (separators.indexOf(expression.charAt(start)) >= 0) 
			break;
		start++;
		// Drops exactly one trailing character, so the suffix is taken as one character. For
		// length 10 with the last separator at index 4, path is characters 5 to 8.
		String path = expression.substring(start, expression.length()-1);
		IlvGroupElement element = 
		    GroupUtils.getElement(_group, path, false);
		if (element != null) {
		    // An unknown element path clears the tree selection.
		    _propertyChooser.setElement(element);
		} else
		    _propertyChooser.setProperty(null);
	    } else
		_propertyChooser.setProperty(null);
	}

	// _expression is updated only after evaluation and UI sync, so listeners get both the old and
	// the new value.
	String oldExpression = _expression;
	_expression = expression;
	fireExpressionSelected(oldExpression, expression, valid);
    }

    /**
     * position must be between 0 and text.length(). Symbols starting with an expression character
     * are inserted bare. Anything else gets a space on each side, except at the text edges or next
     * to an expression character. For example, insert("ab", "c", 1) gives "a c b" when none of
     * these characters is an expression character.
     */
    private String insert(String text, String s, int position) {
	String space_before;
	String space_after;
	// Insert the property wrapped into the right amount of spaces.
	if (s.length() > 0 &&
	    GroupUtils.expressionChars.indexOf(s.charAt(0)) >= 0) {
	    space_before = "";
	    space_after = "";
	} else {
	    // Account for the context.
	    if (position == 0 ||
		GroupUtils.expressionChars.indexOf(text.charAt(position -1)) >= 0)
		space_before = "";
	    else
		space_before = " ";
	    // Put spaces in.
	    if (position == text.length() ||
		GroupUtils.expressionChars.indexOf(text.charAt(position)) >= 0)
		space_after = "";
	    else
		space_after = " ";
	}
	return text.substring(0, position) + space_before + 
	    s + space_after + text.substring(position);
    }

    /**
     * Sets the expression programmatically, updates the UI
     * and fires an event if the expression changes.
     */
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

    private void fireExpressionSelected(String oldExpression, 
					String newExpression, 
					boolean valid) {
	ExpressionEvent event = 
	    new ExpressionEvent(this, oldExpression, newExpression, valid);
	// Listeners are notified in registration order.
	for (int i=0; i < _listeners.size(); i++)
	    _listeners.elementAt(i).expressionChanged(event);
    }

    /**
     * Sets the group element for which an expression is being edited.
     * This method updates the list of properties displayed in the tree.
     */
    public void setElement(IlvGroupElement element) {
        _propertyChooser.setElement(element);
    }

    /**
     * Returns the indicated group element.
     */
    public IlvGroupElement getElement() {
        return _propertyChooser.getElement();
    }

    /**
     * Updates the tree.
     */
    public void updateProperties() {
        _propertyChooser.updateProperties();
    }

    /**
     * Selects the contents of the text field.
     */
    public void selectText() {
	_textField.setSelectionStart(0);
	_textField.setSelectionEnd(_textField.getText().length());
	_textField.requestFocus();
    }

    /**
     * Presents a property selection dialog to the user.
     * @param owner The parent top-level.
     * @return true if the dialog was dismissed using the OK button.
     */
    public boolean showDialog(Component owner) {
	// The dialog is built once and reused, so only the first call's owner is kept.
	if (_dialog == null) {
	    _dialog = new ChooserDialog(owner, this, 
					I18N.Get("ExpressionChooser_753_Expression_Chooser"), "");
	    _dialog.setSize(500, 400);
	}

	selectText();
	// Saved before the dialog opens, so a dismissal other than OK restores it.
	String oldExpression = getExpression();

	_dialog.setVisible(true);
	if (_dialog.isOK()) 
	    return true;
	else {
	    setExpression(oldExpression);
	    return false;
	}
    }

    public void setExpressionVisible(boolean visible) {
	_expressionBox.setVisible(visible);
    }

}
