package ilog.views.composer.prototypes.choosers;

import ilog.views.IlvGrapher;
import ilog.views.IlvManagerView;
import ilog.views.IlvUtil;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PropertyEditorComponent;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvOutputBehavior;
import ilog.views.prototypes.IlvValueConverter;
import ilog.views.prototypes.IlvValueException;
import ilog.views.prototypes.IlvValueSource;
import ilog.views.swing.IlvJScrollManagerView;
import ilog.views.util.beans.IlvPropertyEditorManager;
import ilog.views.util.swing.SwingFactories;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * This UI Component is used to test the value returned by
 * choosers.
 * The property editor selected is based on the value of the
 * property before applying any procedure.
 * If the value of the property is not null, its class is used
 * to find the best property editor using the IlvPropertyEditorManager.
 */
public class ValueTester extends Box
    implements PropertyChangeListener, ComponentListener,
               ActionListener {
    private static final long serialVersionUID =  7L;

    // A copy of the group given to the tester, edited while testing
    private IlvGroup _groupCopy;
    // The group given to the tester
    private IlvGroup _originalGroup;
    // An Ilog Views view, to see the object
    private IlvManagerView _managerView;
    // The component that will display the property editor
    private PropertyEditorComponent _editorComponent;
    // The message to display when the value of the editor is incorrect
    private JTextField _messageField;

    // The property to work on
    private String _property;
    // The parent of the dialog to display
    private Component _owner;
    // The initial value of the property
    private Object _initialValue;
    // The class of the initial value of the property
    private Class<?> _type;
    // The last value set
    private Object _value;
    // The source used to retrieve subscription value
    private IlvValueSource _source;
    // Display or not the view to see the object in
    private boolean _showView = true;
    // A label to display instead of generic text
    private String _label;

    ValueTester(ChooserContext context) {
        // The tester stacks its parts vertically: optional view, label, editor, then the message
        // field with the Reset button.
        super(SwingFactories.getBoxLayoutPageAxis());
    }

    /**
     * Create a value tester and its view to chose the value of the property.
     * @param owner The parent of the dialog containing the tester
     * @param context The context in which we work
     * @param group The object to work on
     * @param property The property chosen
     */
    public ValueTester(Component owner,
                       ChooserContext context,
                       IlvGroup group,
                       String property) {
        this(context);
        _owner = owner;
        _property = property;
        init(group);
    }

    /**
     * Create a value tester allowing the user to edit the property of the 
     * object given. An optional view can be displayed. 
     * @param owner The parent of the dialog containing the tester
     * @param context The context in which we work
     * @param group The object to work on
     * @param property The property chosen
     * @param showView Should display a view on the object or not.
     */
    public ValueTester(Component owner,
                       ChooserContext context,
                       IlvGroup group,
                       String property,
                       boolean showView) {
        this(context);
        _owner = owner;
        _property = property;
        _showView = showView;
        init(group);
    }

    /**
     * Create a value tester allowing the user to edit the property of the
     * object given. An optional view can be displayed.
     * @param owner The parent of the dialog containing the tester
     * @param context The context in which we work
     * @param group The object to work on
     * @param property The property chosen
     * @param showView Should display a view on the object or not.
     * @param label The label to display instead of the generic message
     */
    public ValueTester(Component owner,
                       ChooserContext context,
                       IlvGroup group,
                       String property,
                       boolean showView,
                       String label) {
        this(context);
        _owner = owner;
        _property = property;
        _showView = showView;
        _label = label;
        init(group);
    }

    void init(IlvGroup group) {
        _originalGroup = group;
        // Create group instance to use, keeping the original value.
        try {
            // All edits during the test go to this copy; the original group changes only when the
            // dialog ends with OK.
            _groupCopy = (IlvGroup)group.copy();
        }
        catch (IlvValueException ex) {
            // This is an internal error
        }

        if (_showView) {
            IlvGrapher grapher = new IlvGrapher();
            IlvGroupBag groupBag = new IlvGroupBag(grapher);
            _managerView = new IlvManagerView(grapher);
            IlvJScrollManagerView scrollView = new IlvJScrollManagerView(_managerView);
            // Group selection is turned off so the preview cannot be selected or moved.
            groupBag.setGroupSelectionEnabled(false);
            _managerView.setBackground(Color.white);
            _managerView.setKeepingAspectRatio(true);
            _managerView.setAntialiasing(true);
            // The copy, not the original, is shown, so the view previews the edited value.
            groupBag.addGroup(_groupCopy);
            // Display the view
            scrollView.setPreferredSize(new Dimension(400, 400));
            add(scrollView);
            BoxUtils.vspace(this);
        }

        // Create the label to show the property to edit
        if (_label != null) {
            BoxUtils.add(this,_label);
        }
        else {
            BoxUtils.add(this,
                         I18N.Get("ValueTester_803_Enter_the_value_for_the_property_"),
                         _property,
                         I18N.Get("ValueTester_804__"));
        }
        BoxUtils.vspace(this,1);

        // Create the component that will show the property editor
        _editorComponent = new PropertyEditorComponent();
        // Create the editor based on initial value
        PropertyEditor editor = null;
        try {
            _initialValue = _groupCopy.get(_property);
            if (_initialValue != null) {
                _type = _initialValue.getClass();
                Class<?> type = _type;
                // The property reads back as a wrapper object, but editors are registered for
                // primitive types, so Boolean becomes boolean and so on; a type outside the eight
                // wrappers is looked up as is.
                if (type == java.lang.Boolean.class) {
                    type = Boolean.TYPE;
                }
                else if (type == java.lang.Byte.class) {
                    type = Byte.TYPE;
                }
                else if (type == java.lang.Character.class) {
                    type = Character.TYPE;
                }
                else if (type == java.lang.Short.class) {
                    type = Short.TYPE;
                }
                else if (type == java.lang.Integer.class) {
                    type = Integer.TYPE;
                }
                else if (type == java.lang.Long.class) {
                    type = Long.TYPE;
                }
                else if (type == java.lang.Float.class) {
                    type = Float.TYPE;
                }
                else if (type == java.lang.Double.class) {
                    type = Double.TYPE;
                }
                editor = IlvPropertyEditorManager.findEditor(type);
            }
        }
        catch (IlvValueException ex) {
        }
        if (editor == null) {
            // With no initial value, or no editor for its type, a String editor is used; _type
            // then stays null, so edited values are stored without conversion.
            editor = IlvPropertyEditorManager.findEditor(String.class);
        }
        if (_initialValue != null) {
            // Only a non-null initial value is pushed into the editor; a null one leaves the
            // editor at its own default.
            editor.setValue(_initialValue);
        }
        _editorComponent.setEditor(editor, IlvUtil.GetFrame(_owner));
        editor.addPropertyChangeListener(this);
        add(_editorComponent);

        // Create the error message field
        _messageField = new WTextField();
        _messageField.setEditable(false);
        BoxUtils.vspace(this,1);
        Box hbox = BoxUtils.hbox();
        hbox.add(_messageField);
        BoxUtils.hspace(hbox, 1);
        JButton resetButton = new JButton(I18N.Get("ValueTester_805_Reset"));
        resetButton.setMargin(new Insets(0,2,0,2));
        resetButton.addActionListener(this);
        hbox.add(resetButton);
        BoxUtils.alignCenterY(hbox);
        add(hbox);
        BoxUtils.alignLeft(this);

        // The view exists only when _showView is true; without it, the component listener methods
        // are never called.
        if (_managerView != null) {
            _managerView.addComponentListener(this);
        }

        // Register IlvValueSource to update the group
        _source = new IlvValueSource("testSource");
        // Subscribing a source to the copy's property means later changes on the copy, including
        // those caused by behaviors, are sent back to the editor.
        _groupCopy.subscribe(_source,_property,_property);
        // The property must be an output for the subscription to publish its changes, so an output
        // behavior is added when it is missing.
        if (!_groupCopy.isOutput(_property)) {
            _groupCopy.addBehavior(new IlvOutputBehavior(_property));
        }
        _source.addPropertyChangeListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        reset();
    }

    public void propertyChange(PropertyChangeEvent e) {
        if (e.getSource() == _source) {
            Object v = e.getNewValue();
            Object ev = _editorComponent.getEditor().getValue();
            // The value source echoes the copy's property; the editor is refreshed only when the
            // value is non-null and differs, which avoids a feedback loop with the editor's own
            // change events.
            if ((v != null) && ((ev == null) || !v.equals(ev))) {
                _editorComponent.getEditor().setValue(v);
            }
        }
        else {
            try {
                Object v = _editorComponent.getValue();
                if (v != null) {
                    if (_type != null) {
                        // The edited value is converted back to the class of the initial value, so
                        // a group that held an Integer is never given a String.
                        v = IlvValueConverter.convert(v,_type);
                    }
                    // The copy is written only when the value differs from the last one set, so
                    // repeated identical events cause no extra updates.
                    if ((_value == null) || !v.equals(_value)) {
                        _groupCopy.set(_property,v);
                        _value = v;
                    }
                }
                // Clears any previous error once a value has been accepted, or when the editor
                // value is null.
                _messageField.setText("");
            }
            catch (IlvValueException ex) {
                // A value that cannot be converted or set is reported in the message field instead
                // of failing; the last good value is kept.
                _messageField.setText(ex.getMessage());
            }
        }
    }

    public float getAlignmentX() {
        // Left alignment keeps the tester lined up with the left-aligned components around it.
        return 0;
    }

    public void componentResized(ComponentEvent e) {
        // Keeps the previewed group centered whenever the view changes size, position or
        // visibility.
        GroupUtils.centerGroupInView(_groupCopy,_managerView);
    }


    public void componentMoved(ComponentEvent e) {
        GroupUtils.centerGroupInView(_groupCopy,_managerView);
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
        GroupUtils.centerGroupInView(_groupCopy,_managerView);
    }

    /**
     * @return the last value returned by the editor.
     */
    public Object getValue() {
        return _value;
    }

    /**
     * This functions displays a dialog to test the result returned by the
     * property editor in the PropertyEditorComponent.
     * The user may return to the previous value of the property by
     * clicking on the Reset button.
     */
    public Object testValue(Component owner,
                            String title,
                            String message) {
        ChooserDialog dialog = new ChooserDialog(owner,this,title,message);
        dialog.setVisible(true);
        // Keep the resulting value if dialog is OK.
        if (dialog.isOK()) {
            // A null _value means nothing was edited since creation or the last reset, so the
            // original group is left unchanged.
            if (_value != null) {
                try {
                    _originalGroup.set(_property,_value);
                }
                catch (IlvValueException ex) {
                    // This should never happen
                }
            }
            return _value;
        }
        // Cancel returns null and leaves the original group untouched.
        return null;
    }

    // Reset the group to its original state, reseting the editor too.
    private void reset() {
        // Reset the group copy to its original state
        IlvGroupBag groupBag = _groupCopy.getGroupBag();
        // The copy is taken out of its bag while it is cleared and refilled, then put back so the
        // view shows the restored state.
        if (groupBag != null) {
            groupBag.removeGroup(_groupCopy);
        }
        _groupCopy.clear();
        try {
            _groupCopy.copy(_originalGroup);
        }
        catch (IlvValueException ex) {
            // This should never happen
        }
        if (groupBag != null) {
            groupBag.addGroup(_groupCopy);
        }
        // Forgets the last edited value, so OK right after a reset changes nothing in the original
        // group.
        _value = null;
        // Reset the editor
        PropertyEditor editor = _editorComponent.getEditor();
        // Both listeners are removed before the editor is reset, so setting the initial value back
        // fires no change that would write into the freshly restored copy.
        editor.removePropertyChangeListener(this);
        editor.removePropertyChangeListener(_editorComponent);
        if (_initialValue != null) {
            editor.setValue(_initialValue);
        }
        // Giving the same editor to the component again lets it rebuild its display and listen
        // once more, and the tester is added back only after that.
        _editorComponent.setEditor(editor, IlvUtil.GetFrame(_owner));
        editor.addPropertyChangeListener(this);
    }

}
