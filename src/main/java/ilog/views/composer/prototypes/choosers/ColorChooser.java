/*
 * Edits a color as an expression string and keeps a color editor and an expression text field in
 * step. A user change in either widget reaches the private setExpression with that widget as
 * source. That method updates only the other widget, stores the expression and notifies the
 * expression listeners. The public setExpression passes a null source, so both widgets are
 * updated. A reentry flag keeps the updates that each widget fires back from looping.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.IlvUtil;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.PropertyEditorComponent;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvValueConverter;
import ilog.views.prototypes.IlvValueException;
import ilog.views.util.beans.IlvPropertyEditorManager;
import ilog.views.util.swing.SwingFactories;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.Box;

public class ColorChooser
    extends Box
    implements
    ExpressionListener,
    PropertyChangeListener
{

    private static final long serialVersionUID = 7L;

    // VARIABLES
    private ChooserContext _context;
    private IlvGroup       _group;
    private Component      _owner;
    private String         _expression;

    // COMPONENTS
    private PropertyEditorComponent _colorEditor;
    private ExpressionField         _expressionField;

    // PRIVATE VARIABLES
    private boolean                 _lock;

    /**
     * Only sets the horizontal layout and the context; init must run before the chooser is used,
     * because the widgets are created there.
     */
    ColorChooser(ChooserContext context) {
        super(SwingFactories.getBoxLayoutLineAxis());
        _context = context;
    }

    public ColorChooser(ChooserContext context,
                        IlvGroup group,
                        Component owner) {
        this(context);
        _owner = owner;
        // _owner has to be set before init, because the frame for the color editor is looked up
        // from it.
        init(group);
    }

    void init(IlvGroup group) {
        _group = group;

        _colorEditor = new PropertyEditorComponent();
        _colorEditor.setEditor(IlvPropertyEditorManager.findEditor(Color.class),
                               IlvUtil.GetFrame(_owner));
        // With this listener, every value change in the color editor arrives in propertyChange.
        _colorEditor.getEditor().addPropertyChangeListener(this);

        // Default values which we can always use
        String[] colors = new String[] {
            "\"black\"",
            "\"white\"",
            "\"red\"",
            "\"green\"",
            "\"blue\"",
            "\"yellow\"",
            "\"cyan\"",
            "\"magenta\""
        };

        // Each name keeps its surrounding quotes, the same form propertyChange builds from an
        // editor value.
        _expressionField = new ExpressionField(_context,
                                               _group,
                                               colors);
        _expressionField.addExpressionListener(this);

        // Clearing first means a repeated init does not leave duplicate children in the box.
        removeAll();
        add(_colorEditor);

        BoxUtils.hspace(this, 1);
        add(_expressionField);
        BoxUtils.alignCenterY(this);
        BoxUtils.alignLeft(this);
    }

    @Override
    public float getAlignmentX() { // override Box alignmentX
        return 0.0f;
    }

    /************************** EVENTS **********************************************/

    // ExpressionListener interface
    public void expressionChanged(ExpressionEvent e) {
        // The field is the source, so setExpression updates only the color editor from its text.
        setExpression(_expressionField.getExpression(), _expressionField);
    }

    // PropertyChangeListener interface
    public void propertyChange(PropertyChangeEvent e) {
        try {
            // The editor's Color is converted to a String and wrapped in quotes, so it takes the
            // same quoted form as the default choices.
            String s = (String) IlvValueConverter.convert(_colorEditor
                                                              .getValue(), String.class);
            setExpression("\"" + s + "\"", _colorEditor);
        } catch (IlvValueException ex) {
            // If the color cannot be converted, the expression becomes null and the field is
            // cleared.
            setExpression(null, _colorEditor);
        }
    }

    /******************************** EXPRESSION ************************************/

    private void setExpression(String expression,
                               Object source) {

        // An unchanged expression, including null replacing null, returns before any widget is
        // updated or any event is fired.
        if ((expression == null && _expression == null) ||
            (expression != null && _expression != null && expression
                .equals(_expression)))
            return;

        // The flag is set while this method pushes values into the widgets. Any propertyChange or
        // expressionChanged that those pushes cause returns here, so the nested call never changes
        // _expression.
        if (_lock)
            return;

        _lock = true;

        // Set text in field
        if (source != _expressionField) {
            _expressionField.setExpression(expression != null
                                               ? expression
                                               : "");
        }

        // The text is evaluated against the group and then converted to a Color. An
        // IlvValueException from either step shows black in the editor.
        if (source != _colorEditor) {
            try {
                // evaluate expression
                String colorName = ExpressionEvaluator.eval(expression,
                                                            _group);

                // Set color in color editor
                Color color = (Color) IlvValueConverter.convert(colorName,
                                                                Color.class);
                _colorEditor.getEditor().setValue(color);
            } catch (IlvValueException ex) {
                _colorEditor.getEditor().setValue(Color.black);
            }
        }

        // Fire event
        String oldExpression = _expression;
        // The field is updated before listeners are called, so getExpression already returns the
        // new value inside their callbacks.
        _expression = expression;
        fireExpressionSelected(oldExpression,
                               expression);

        // The flag is cleared only after the listeners have run, so a different expression set
        // from inside a listener is ignored.
        _lock = false;
    }

    public void setExpression(String expression) {
        setExpression(expression, null);
    }

    public String getExpression() {
        return _expression;
    }

    /******************* EXPRESSION LISTENER *****************************************/

    private Vector<ExpressionListener> _expressionListeners = new Vector<ExpressionListener>();

    public void addExpressionListener(ExpressionListener listener) {
        _expressionListeners.addElement(listener);
    }

    public void removeExpressionListener(ExpressionListener listener) {
        _expressionListeners.removeElement(listener);
    }

    /**
     * Fires an expresionSelected event
     */
    private void fireExpressionSelected(String oldExpression,
                                        String newExpression) {

        ExpressionEvent event = new ExpressionEvent(this,
                                                    oldExpression,
                                                    newExpression);
        // Listeners are called in the order they were added; a listener added twice is called
        // twice.
        for (int i = 0; i < _expressionListeners.size(); i++)
            _expressionListeners.elementAt(i).expressionChanged(event);
    }

    /**
     * Overridden to enable or disable the child components too
     */
    @Override
    public void setEnabled(boolean b) {
        // Container.setEnabled does not pass the state on to children, so both widgets are
        // switched explicitly.
        super.setEnabled(b);
        _colorEditor.setEnabled(b);
        _expressionField.setEnabled(b);
    }
}
