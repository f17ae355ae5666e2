package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.ChooserContext;
import ilog.views.composer.prototypes.choosers.ChooserDialog;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvSingleBehavior;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This is the common superclass for the prototype wizards.
 * 
 */
class PrototypeWizardPage
    extends WizardPage
    implements ChooserContext
{
    private static final long serialVersionUID = 7L;

    /**
     * Names of parameters that must hold an initialized value before Next is enabled. Entries are
     * only appended, so a name passed twice to require is checked twice.
     */
    Vector<String> _required = new Vector<String>();

    IlvGroup getGroup() {
	return ((PrototypeWizard) getWizard()).getGroup();
    }

    IlvSingleBehavior getEditedBehavior() {
	return ((PrototypeWizard) getWizard()).getEditedBehavior();
    }

    void setEditedBehavior(IlvSingleBehavior b) {
	((PrototypeWizard) getWizard()).setEditedBehavior(b);
    }

    boolean editedBehaviorIsNew() {
	return ((PrototypeWizard) getWizard()).editedBehaviorIsNew();
    }

    void editedBehaviorIsNew(boolean isNew) {
	((PrototypeWizard) getWizard()).editedBehaviorIsNew(isNew);
    }

    String getBehaviorClassName() {
	return ((PrototypeWizard) getWizard()).getBehaviorClassName();
    }

    void setBehaviorClassName(String name) {
	((PrototypeWizard) getWizard()).setBehaviorClassName(name);
    }

    String getProperty() {
	return ((PrototypeWizard) getWizard()).getProperty();
    }

    void setProperty(String property) {
	((PrototypeWizard) getWizard()).setProperty(property);
    }

    void setCondition(String condition) {
	((PrototypeWizard) getWizard()).setCondition(condition);
    }

    String getCondition() {
	return ((PrototypeWizard) getWizard()).getCondition();
    }

    void setTriggerExpression(String triggerExpression) {
	((PrototypeWizard) getWizard()).setTriggerExpression(triggerExpression);
    }

    String getTriggerExpression() {
	return ((PrototypeWizard) getWizard()).getTriggerExpression();
    }

    void setElseExpression(String elseExpression) {
	((PrototypeWizard) getWizard()).setElseExpression(elseExpression);
    }

    String getElseExpression() {
	return ((PrototypeWizard) getWizard()).getElseExpression();
    }

    int getTriggerProperty() {
	return ((PrototypeWizard) getWizard()).getTriggerProperty();
    }

    void setTriggerProperty(int triggerProperty){
	((PrototypeWizard) getWizard()).setTriggerProperty(triggerProperty);
    }
    
    /**
     * Delegates to the owning wizard. Every accessor in this class casts getWizard() to
     * PrototypeWizard, so a page must only be added to a PrototypeWizard or these calls throw
     * ClassCastException.
     */
    IlvGroupElement getDefaultElement(ChooserContext context,
    				      Component chooser)
    {
	return ((PrototypeWizard) getWizard()).getDefaultElement(context,
								 chooser);
    }

    boolean isModified() {
	return ((PrototypeWizard) getWizard()).isModified();
    }

    void setModified(boolean modified) {
	((PrototypeWizard) getWizard()).setModified(modified);
    }

    //
    // Methods to implement the ChooserContext interface.
    //

    public String getPropertyName(Component chooser) {
	// Choosers on a page always work on the single property being edited, whatever chooser asks.
	return getProperty();
    }

    public String getParameterName(Component chooser) {
	return "";
    }

    public Class<?> getPropertyType(Component chooser) {
	return Object.class;
    }

    public Object getDefaultValue(Component chooser) {
	return null;
    }

    public String[] getChoices(Component chooser) {
	return null;
    }

    public boolean acceptElement(Component chooser,
                                 IlvGroupElement element)
    {
        return true;
    }

    public boolean acceptProperty(Component chooser,
                                  String property)
    {
        return true;
    }

    public boolean isNewPropertyAllowed(Component chooser) {
	return true;
    }

    public boolean isNewPropertyAllowedForElement(Component chooser) {
	// New properties may be typed as names, but never created on a group element from a chooser.
	return false;
    }

    public String getInternalPropertyPrefix() {
	return ((PrototypeWizard) getWizard()).getInternalPropertyPrefix();
    }

    /**
     * Returns this page's target, the behavior being edited.
     */
    protected Object getTarget() {
	return getEditedBehavior();
    }

    public String[] getParameterNames(String className) {
	return ((PrototypeWizard) getWizard()).getParameterNames(className);
    }

    /**
     * Storing a value can complete or break a required parameter, so the Next button state is
     * re-evaluated after each change.
     */
    public void setParameter(String name, Object value) {
	((PrototypeWizard) getWizard()).setParameter(name, value);
	checkRequired();
    }

    public Object getParameter(String name) {
	return ((PrototypeWizard) getWizard()).getParameter(name);
    }

    public Object getParameter(String name, Object defaultValue) {
	return ((PrototypeWizard) getWizard()).getParameter(name, defaultValue);
    }

    public IlvBehavior findBehavior(IlvBehavior behavior) {
	return ((PrototypeWizard) getWizard()).findBehavior(behavior);
    }

    /**
     * Registering a requirement re-checks at once, so Next is disabled immediately if the
     * parameter is not yet initialized.
     */
    public void require(String name) {
	_required.addElement(name);
	checkRequired();
    }

    /**
     * Next is enabled only when every required parameter is initialized. With no requirements the
     * loop does nothing and Next is enabled.
     */
    public void checkRequired() {
	boolean ok = true;
	for (int i = 0; i < _required.size(); i++) {
	    String name = (String) _required.elementAt(i);
	    if (!GroupUtils.isInitialized(getParameter(name))) {
		ok = false;
		break;
	    }
	}
	setNextEnabled(ok);
    }

    /** Returns the group path to the corresponding element or property,
     * or null if not found. 
     * @param isProperty Whether to return the path to a property.
     */
    public String getPath(IlvGroupElement element,
			  boolean isProperty)
    {
	return GroupUtils.getPath(getGroup(), element, isProperty);
    }

    /** Returns the element being edited corresponding to the specified
     * path, or null if not found.
     * @param path A path to a property (succession of '/' separated element
     * names and a property), or a simple group element path
     * (succession of '/' separated element names).
     * @param isProperty Whether the path is a path to a property.
     */
    public IlvGroupElement getElement(String path,
				      boolean isProperty)
    {
	return GroupUtils.getElement(getGroup(), path, isProperty);
    }

    /**
     * Returns the property name corresponding to the specified path.
     * @param path A path to a property (succession of names separated by '/'
     * and a property name).
     */
    public String getProperty(String path)
    {
	return GroupUtils.getProperty(getGroup(), path);
    }

    /** Returns true if the first argument is a descendant of the second.
     * @param child A Component (possibly a chooser).
     * @param parent Another component
     */
    public boolean isChildOf(Component child, Component parent)
    {
	Component c = child;
	while (c != null) {
	    if (c == parent)
		return true;
	    // A chooser dialog is not inside its chooser in the AWT tree, so the walk jumps to the
	    // chooser that opened it and continues from there.
	    if (c instanceof ChooserDialog) {
		c = ((ChooserDialog) c).getParentChooser();
	    } else
		c = c.getParent();
	}
	return false;
    }

    // Returns a string for the currently selected behavior that is
    // appropriate to insert into a internal property name
    String getBehaviorString() {
	// With no behavior class chosen, the internal property name gets no behavior part.
	String s = getBehaviorClassName();
        if (s == null) {
            return "";
        }
	// Strips package, "Ilv" prefix and "Behavior" suffix, e.g. "a.b.IlvRotateBehavior" gives
	// "Rotate".
	int i = s.lastIndexOf('.');
	if (i >= 0)
	    s = s.substring(i + 1);
	if (s.startsWith("Ilv"))
	    s = s.substring(3);
	if (s.endsWith("Behavior"))
	    s = s.substring(0, s.length() - 8);
        // The trigger behavior is named after what it sets, chosen by the trigger property code: 1
        // gives SetColor, 2 gives SetVisible, any other value SetProperty.
        if(s.equals("Trigger")){
            if(getTriggerProperty() == 1)
                s = "SetColor";
            else if(getTriggerProperty() == 2)
                s = "SetVisible";
            else
                s = "SetProperty";
        }
	return s;
    }

    // Creates a internal property name from the property name
    // being edited and the name of the current behavior, adding a
    // numeric suffix so that it does not already exist in the group
    public String makeInternalPropertyName() {
	// Example: prefix "_", property "angle", behavior "Rotate" tries "_angleRotate", then
	// "_angleRotate1", "_angleRotate2" and so on until the group has no behavior value with that
	// name.
	String basename = getInternalPropertyPrefix() + getProperty()
	    + getBehaviorString();
	String name = basename;
	int i = 1;
	while (getGroup().isABehaviorValue(name, false)) {
	    name = basename + i++;
	}
	return name;
    }

    /**
     * Issues a message if the specified element is the center element, and
     * return false in that case.
     * @param elementName The name of the parameter holding the element path.
     * @param centerName The name of the parameter holding the center path.
     *
     */
    public boolean checkCenter(String elementName, String centerName) {
        // Both parameters are expected to hold path strings; a value of another type throws
        // ClassCastException here.
        String element = (String) getParameter(elementName);
        String centerx = (String) getParameter(centerName);
        // Get its name.
        String center = GroupUtils.getPath(getGroup(),
                                           GroupUtils.getElement(getGroup(),
                                                                 centerx,
                                                                 true),
                                           false);
        // Is the center the same stuff as the transformed thing?
        if (center != null && element != null && center.equals(element)) {
            // Issue an informative message.
            String[] message = {I18N.Get("PrototypeWizardPage_1800_The_center_element_is_the_same_as_the_transformed_"),
                                I18N.Get("PrototypeWizardPage_1801_this_can_cause_the_prototype_to_behave_incorrectly"),
                                I18N.Get("PrototypeWizardPage_1802_Please_choose_a_fixed_element_of_the_prototype_as_"),
                                I18N.Get("PrototypeWizardPage_1803_or_use_the___Create_Marker_____button_to_place_the")};
            // The dialog is modal, so the page stays in place until the user dismisses the
            // message; returning false then keeps the user on this page.
            JOptionPane.showMessageDialog(getWizard(),
                                          message,
                                          I18N.Get("PrototypeWizardPage_1804_Bad_Center_Element"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Replaces the end of a string by "..." if it is more than length
     * characters long.
     */
    protected String truncate(String s, int length) {
	// Expects length of at least 3; a smaller length makes substring throw. The result is exactly
	// length characters when truncated.
	if (s.length() > length)
	    return s.substring(0, length - 3) + "...";
	else
	    return s;
    }
}
