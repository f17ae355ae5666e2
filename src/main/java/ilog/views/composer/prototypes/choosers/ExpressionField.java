/*
 * Keeps one expression string for a property or object handle, edited through an editable combo
 * and a button that opens a ConstantOrExpressionChooser dialog. The combo lists the group's
 * single-behavior property names, an optional new-property item and any custom choices. Typing,
 * combo selection, dialog changes and programmatic calls all go through the private
 * setExpression(expression, source). It evaluates the text with an ExpressionEvaluator, sets the
 * colour and tooltip, copies the value into the widgets the change did not come from, stores it,
 * and notifies ExpressionListeners. init must run before anything else, because it creates the
 * combo, editor, button and evaluator that the other methods use.
 */
package ilog.views.composer.prototypes.choosers;

import edu.norrovo.bsm.common.util.UserSettings;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.swing.SwingFactories;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.ToolTipManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A widget for entering or choosing a property or object handle.
 */
public class ExpressionField
    extends Box
    implements ExpressionListener, ItemListener, DocumentListener,
	       ActionListener {

    /**
     * Its level is set once, in the static block, from the user's logging setting.
     */
    private static final Logger log = Logger.getLogger(ExpressionField.class
					.getName());

	private static final long serialVersionUID = 7L;

	private ChooserContext _context;

    private IlvGroup _group;
    
    private String[] _choices;
    

    private String _expression;

    /**
     * Built by fillProperties and then shared by the combo as its model; newProperty appends newly
     * created names to it.
     */
    private DefaultComboBoxModel<String> _properties;

    // The expression combo.
    private JComboBox<String> _combo;

    /**
     * Set only when the combo's editor is a JTextComponent; it carries the auto-completion
     * document and this object's document listener.
     */
    private JTextComponent _text;

    private JButton _button;

    /**
     * Created on the first button click and reused for every later dialog.
     */
    private ConstantOrExpressionChooser _chooser;

    private ExpressionEvaluator _evaluator;

    private Color _errorColor, _okColor; 

    /**
     * Only the four-argument constructor changes this; the value is passed to the chooser dialog
     * when it is created.
     */
    private boolean _allowConstants = true;


    /**
     * The user creates a new property by selecting this item.
     */
    private static final String _newPropertyLabel = I18N.Get("ExpressionField_754_New_property___");

    static {
	log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting
				   (UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    public ExpressionField(ChooserContext context, 
			   IlvGroup group,
			   boolean allowConstants,
			   String[] choices) {
	super(SwingFactories.getBoxLayoutLineAxis());
	_context = context;
	_allowConstants = allowConstants;
	_choices = choices;
	init(group);
    }

    /**
     * Leaves _allowConstants at its default of true.
     */
    public ExpressionField(ChooserContext context, 
			   IlvGroup group,
			   String[] choices) {
	super(SwingFactories.getBoxLayoutLineAxis());
        _context = context;
        _choices = choices;
        init(group);
    }


    public ExpressionField(ChooserContext context, IlvGroup group) {
        this(context, group, null);
    }

    void init(IlvGroup group) {

	// Must be set before fillProperties, which reads the group's behaviors.
	_group = group;

        // Building the combo model.
        fillProperties();

        // Creating the combo box.
        _combo = new JComboBox<String>(_properties) {
			private static final long serialVersionUID = 7L;

			// Caps the preferred width of the combo.
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // Only the width is capped: a preferred width of 400 becomes 250, while 180 stays
                // 180.
                return new Dimension(Math.min(size.width, 250), size.height);
           }
        };
        _combo.addItemListener(this);
        _combo.setEditable(true); 


        // Auto-completion works only on the text field.
        _okColor = _combo.getForeground();
        _errorColor = Color.red;

        Component editor = _combo.getEditor().getEditorComponent();
        if (editor instanceof JTextComponent) {
            _text = (JTextComponent)editor;
            // The auto-completion document replaces the editor's default one; its completions come
            // from getChoices.
            _text.setDocument(new AutoCompleteDocument(_group, _text, 
						       getChoices()));

            // To be able to detect invalid expressions.
            _text.getDocument().addDocumentListener(this);

            // Registration lets the tooltips set by setExpression, which hold the value or the
            // error, appear over the editor and the combo.
            ToolTipManager.sharedInstance().registerComponent(_text);
	    ToolTipManager.sharedInstance().registerComponent(_combo);
        }

	// The expression chooser launcher.
        _button = new JButton(I18N.Get("ExpressionField_p_314____")) {
            
			private static final long serialVersionUID = 7L;

			// The button never takes focus, so clicking it leaves the caret in the text.
			public boolean isFocusable() {
                return false;
            }
        };
	_button.setMargin(new Insets(0,5,0,5));
	_button.addActionListener(this);

        // Constraining the combo-box height to the button height.
        _combo.setMaximumSize(new Dimension(1000, _button.getPreferredSize().height));

	add(_combo);
	BoxUtils.hspace(this, 1);
	add(_button);
        BoxUtils.alignCenterY(this);

        // Evaluation engine.
        _evaluator = new ExpressionEvaluator(_group);
    }

    /**
     * An explicit choices array takes precedence; otherwise the context supplies the choices for
     * this field.
     */
    public String[] getChoices() {
	if (_choices != null)
	    return _choices;
	return _context.getChoices(this);
    }

    /**
     * Detects manual changes in the text field.
     */
    public void insertUpdate(DocumentEvent e) {
        // Each edit passes the whole text with _text as the source, so setExpression does not
        // write the text back into the editor or combo.
        setExpression(_text.getText(), _text);
    }
	
    public void removeUpdate(DocumentEvent e) {
        setExpression(_text.getText(), _text);
    }
	
    public void changedUpdate(DocumentEvent e) {
        setExpression(_text.getText(), _text);
    }

    /**
     * Starts the property chooser dialog.
     */
    public void actionPerformed(ActionEvent e) {
	// setElement(_group) points the chooser at the whole group, and this field listens so that
	// dialog edits come back through expressionChanged.
	if (_chooser == null) {
	    _chooser = 
		new ConstantOrExpressionChooser(_context, _group, _allowConstants,
						getChoices());
	    _chooser.setElement(_group);
	    _chooser.addExpressionListener(this);
	}
	// The dialog starts from the field's current expression.
	_chooser.setExpression(getExpression());
	_chooser.showDialog(this);
    }



    public void itemStateChanged(ItemEvent e) {
	if (e.getStateChange() == ItemEvent.SELECTED) {
    	    String s = (String)_combo.getSelectedItem();
	    // The new-property label opens the property box instead of becoming the expression.
	    if (s.equals(_newPropertyLabel)) 
		newProperty();
	    else
		setExpression(s, _combo);
	}
    }

    public void expressionChanged(ExpressionEvent e) {
        // Passing the chooser as the source makes setExpression copy the dialog's value into the
        // combo and the editor.
        setExpression(_chooser.getExpression(), _chooser);
    }

    // Left-align this widget.
    public float getAlignmentX() {
	return 0;
    }

    public String getExpression() {
	return _expression;
    }

    /**
     * Sets an expression.
     * Fires an event if the expression changes.
     */
    private void setExpression(String expression, Object source) {
	// Filter out invalid and no-op events.
	if ((expression == null && _expression == null) ||
	    (expression != null && _expression != null && 
	     expression.equals(_expression))) 
	    return;

	// Equal values, including two nulls, return above with no evaluation and no event.
	String tooltip;
	try {
	    // Evaluate.
	    Object v = _evaluator.eval(expression,
				       _context.getPropertyType(this));
	    _text.setForeground(_okColor);
	    // An empty result, which the evaluator returns for a null value or an uninitialized
	    // expression, clears the tooltip instead of showing an empty one.
	    if (!v.equals(""))
		tooltip = v.toString();
	    else
		tooltip = null;
	} catch (IlvValueException ex) {
	    // An invalid expression is still stored and announced; it is only shown in the error
	    // colour, with the message as tooltip.
	    _text.setForeground(_errorColor);
	    tooltip = ex.getMessage();
	}
	_text.setToolTipText(tooltip);
	_combo.setToolTipText(tooltip);

	// Synchronize the UI.
	if (source != _combo && source != _text) {
	    // Contrary to what the name suggests, setSelectedItem does
	    // fire event.
	    _combo.removeItemListener(this);
	    _text.getDocument().removeDocumentListener(this);
	    // Without detaching first, these updates would trigger itemStateChanged and the document
	    // listener, which would call back into setExpression.
	    _combo.setSelectedItem(expression);
	    // The listeners are detached so these updates do not re-enter setExpression.
	    _text.setText(expression);
	    _text.getDocument().addDocumentListener(this);
	    _combo.addItemListener(this);
	    // Select all the text when the expression is set
	    // programmatically.
	    if (source == null) {
		// A Swing document's end position lies one past its length, so subtracting 1 covers
		// exactly the text.
		_text.select(0, _text.getDocument().getEndPosition().getOffset()-1);
		_text.setCaretPosition(0);
	    }
	}

	// Fire an event.
	String oldExpression = _expression;
	// The field is updated before firing, so listeners that call getExpression see the new value.
	_expression = expression;
	fireExpressionSelected(oldExpression, expression);
    }

    /**
     * Sets the expression programmatically and updates the UI.
     */
    public void setExpression(String expression) {
	setExpression(expression, null);
    }

    private Vector<ExpressionListener> _listeners = 
	new Vector<ExpressionListener>();
    
    public void addExpressionListener(ExpressionListener listener) {
	_listeners.addElement(listener);
    }

    public void removeExpressionListener(ExpressionListener listener) {
	_listeners.removeElement(listener);
    }

    private void fireExpressionSelected(String oldExpression, 
					String newExpression) {
	ExpressionEvent event = 
	    new ExpressionEvent(this, oldExpression, newExpression);
	for (int i=0; i < _listeners.size(); i++) 
	    try {
		_listeners.elementAt(i).expressionChanged(event);
	    } catch (IllegalStateException ex) {
		// When a listener rejects the change, the editor reverts to the stored expression with its
		// listener detached, and the loop goes on to the remaining listeners.
		log.error ("Exception caught", ex.getCause());
		// The data in the combo is no longer consistent.
		_text.getDocument().removeDocumentListener(this);
		_text.setText(getExpression());
		_text.getDocument().addDocumentListener(this);
		_text.requestFocus();
	    }
    }

    /**
     * Fill the list of properties.
     */
    private void fillProperties() {
        // A fresh model on each call; items are added in order: properties, new-property label,
        // custom choices.
        _properties = new DefaultComboBoxModel<String>();

        Enumeration<IlvBehavior> behaviors = _group.getBehaviors();
        while (behaviors.hasMoreElements()) {
            IlvBehavior behavior = behaviors.nextElement();
            if (behavior instanceof IlvSingleBehavior) {
                String n = ((IlvSingleBehavior)behavior).getName();
		// Names with the internal prefix are hidden, and a name shared by several behaviors is
		// listed once.
		if (!n.startsWith(_context.getInternalPropertyPrefix()) &&
		    _properties.getIndexOf(n) < 0)
		    _properties.addElement(n);
            }
        }
	if (_context.isNewPropertyAllowed(this))
	    _properties.addElement(_newPropertyLabel);

	// Add custom items.
	String[] choices = getChoices();
	if (choices != null) {
	    for (int i=0; i < choices.length; i++)
		_properties.addElement(choices[i]);
	}
    }

    /**
     * Shows the property box.
     */
    private void newProperty() {
        PropertyBox propertyBox = new PropertyBox(_context, this, _group);
        // The new name is set with a null source, so the combo and editor show it; a cancelled box
        // sets "" instead, which replaces the selected new-property label.
        if (propertyBox.newProperty()) {
            setExpression(propertyBox.getName(), null);
            _properties.addElement(propertyBox.getName());
            if (_chooser != null)
                _chooser.updateProperties();
        } else
            setExpression("", null);
    }

    public void setEnabled(boolean enabled) {
	super.setEnabled(enabled);
	// The combo and the button are enabled and disabled together with the box.
	Component[] children = getComponents();
	for (int i=0; i < children.length; i++)
	    children[i].setEnabled(enabled);
    }


}
