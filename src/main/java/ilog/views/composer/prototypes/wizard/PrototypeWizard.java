package ilog.views.composer.prototypes.wizard;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvManager;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GraphicEffect;
import ilog.views.composer.prototypes.GroupBuffer;
import ilog.views.composer.prototypes.GroupProperty;
import ilog.views.composer.prototypes.GroupPropertySheet;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.PrototypesExtension;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.WizardPanel;
import ilog.views.composer.prototypes.choosers.ChooserContext;
import ilog.views.prototypes.IlvBehavior;
import ilog.views.prototypes.IlvConditionBehavior;
import ilog.views.prototypes.IlvEventBehavior;
import ilog.views.prototypes.IlvExportBehavior;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupBag;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvGroupTraverser;
import ilog.views.prototypes.IlvSingleBehavior;
import ilog.views.prototypes.IlvValueException;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * This class is a wizard used to expose the properties of a prototype
 * and to attach behaviors and graphic effects to them.
 * The wizard works on a copy of the edited prototype; the changes are
 * applied to the original prototype when the wizard is finished, and
 * can be undone.
 * To change the first page, use {@link #setFirstPage setFirstPage}.
 */
        
public class PrototypeWizard
    extends WizardPanel 
    implements IlvGroupTraverser
{
    private static final long serialVersionUID = 7L;
    /**
     * _originalGroup is the prototype the caller passed in. _group is the working copy that the
     * pages modify until finish.
     */
    IlvGroup _originalGroup;
    IlvGroup _group;
    /**
     * The selected graphic found by the traversal in edit, mapped into the copy. It is used as the
     * default element for choosers.
     */
    IlvGroupElement _defaultElement;
    String _property;
    String _behaviorClassName;
    int    _triggerProperty;
    IlvSingleBehavior _editedBehavior;
    boolean _editedBehaviorIsNew;
    String _condition;
    String _triggerExpression;
    String _elseExpression;
    boolean  _interaction;

    boolean _modified      = false;
    private boolean _firstTime = true;
    private PrototypeAssistant _assistant;
    boolean _showAssistant = true;
    boolean _expertUser = false;
    /**
     * Set only when the wizard starts at its first page, and never cleared here. Once set, later
     * finishes also fit the buffer to the group.
     */
    boolean _fitBuffer;

    /**
     * Creates a new wizard for prototype.
     * @param application The application in which the wizard is used.
     */
    public PrototypeWizard(Composer.Application application){
        super(application, I18N.Get("PrototypeWizard_1743_Prototype_Wizard"));
        setPreferredSize(new Dimension(600, 600));
    }
    
    /**
     * Pages are built reflectively and need a public no-argument constructor.
     */
    protected WizardPage createPage(Class<?> pageClass)
        throws IllegalAccessException, InstantiationException
    {
        return (WizardPage) pageClass.newInstance();
    }

    IlvGroup getGroup(){
        return _group;
    }

    IlvSingleBehavior getEditedBehavior(){
        return _editedBehavior;
    }

     void setEditedBehavior(IlvSingleBehavior b){
	_editedBehavior = b;
     }

    boolean editedBehaviorIsNew(){
        return _editedBehaviorIsNew;
    }

    void editedBehaviorIsNew(boolean isNew){
        _editedBehaviorIsNew = isNew;
    }
    
    String getProperty(){
        return _property;
    }

    void setProperty(String property){
        _property = property;
    }
    
    String getBehaviorClassName(){
        return _behaviorClassName;
    }

    void setBehaviorClassName(String name){
        _behaviorClassName = name;
    }

    boolean isModified(){
        return _modified;
    }

    void setModified(boolean modified){
        _modified = modified;
    }

    boolean isInteraction(){
        return _interaction;
    }

    void setInteraction(boolean interaction){
        _interaction = interaction;
    }

    void setCondition(String condition){
        _condition = condition;
    }

    String getCondition(){
        return _condition;
    }

    void setTriggerExpression(String triggerExpression){
        _triggerExpression = triggerExpression;
    }

    String getTriggerExpression(){
        return _triggerExpression;
    }

    void setElseExpression(String elseExpression){
        _elseExpression = elseExpression;
    }

    String getElseExpression(){
        return _elseExpression;
    }

    /**
     * Trigger property type: any property.
     */
    public static final int TriggerAny = 0;

    /**
     * Trigger property type: a color.
     */
    public static final int TriggerColor = 1;

    /**
     * Trigger property type: the visibility.
     */
    public static final int TriggerVisible = 2;
    
    int getTriggerProperty(){
        return _triggerProperty;
    }

    void setTriggerProperty(int trigger){
        _triggerProperty = trigger;
    }
    
    /**
     * Properties whose names start with this prefix count as internal, implicit properties.
     */
    String getInternalPropertyPrefix(){
	return "_";
    }
    
    /**
     * Sets whether the prototype wizard assistant is shown or not.
     * @param show  Set to <code>true</code> to show the assistant,
     *              set to <code>false</code> to hide the assistant.
     */
    public void setShowAssistant(boolean show){
        _showAssistant = show;
    }

    /**
     * Returns whether the prototype wizard assistant is shown or not.
     * @return <code>true</code> if the assistant is shown,
     *         <code>false</code> if the assistant is hidden.
     */
    public boolean getShowAssistant(){
        return _showAssistant;
    }

    /**
     * Sets whether the user is an expert or not.
     * @param expert <code>true</code> to enable the expert user mode.
     */
    public void setExpertUser(boolean expert){
	_expertUser = expert;
    }

    /**
     * Returns whether the expert user mode is enabled.
     * @return <code>true</code> if the expert user mode is enabled.
     */
    public boolean isExpertUser(){
	return _expertUser;
    }
    
    protected void init() {
        setModified(false);
    }

    /**
     * A snapshot of the original is taken before it is overwritten, because the undo edit needs
     * the state from before the change. If the copy fails, the changes are still applied but no
     * undo entry is recorded.
     */
    protected void finish() {
        IlvGroup original;
        try {
            original = (IlvGroup) _originalGroup.copy();
        }
        catch (IlvValueException ex) {
            original = null;
        }
        if (applyChanges(_originalGroup, _group, _editedBehavior) &&
         original != null) {
            ((GroupBuffer) getApplication().getActiveDocument(true)).
                getUndoManager().
                addEdit(new PrototypeWizardEdit(original, _originalGroup,
                                                _editedBehavior));
        }
        // The assistant is toggled, not just shown, so it is hidden if it was already visible.
        if(_showAssistant){
            showAssistant();
        }
    }

    /**
     * Overwrites the original in place, so every holder of its reference sees the result. Returns
     * false after showing an error if copying fails.
     */
    private boolean applyChanges(IlvGroup original, IlvGroup modified, IlvSingleBehavior editedBehavior){
        try {
            GroupBuffer buffer = null;
            IlvDocument [] buffers = getApplication().getOpenDocuments();
            // The loop is bounded by the opened-document count, not the array length. The buffer
            // that edits this exact instance is found by identity.
            for (int i = 0; i < getApplication().getOpenedDocumentCount(); i++)
                if (buffers[i] instanceof GroupBuffer &&
                        buffers[i] instanceof GroupBuffer) {
                    GroupBuffer buf = (GroupBuffer) buffers[i];
                    if (buf.getEditedPrototype() == original) {
                        buffer = buf;
                        break;
                    }
                }
            boolean oldEnabled = false;
            if(buffer != null){
                // Change notifications are turned off during the clear-and-copy, so the
                // intermediate empty group does not mark or redraw the document. The previous
                // setting is restored afterwards.
                oldEnabled = buffer.isContentsChangedEnabled();
                buffer.setContentsChangedEnabled(false);
            }
            // The group is taken out of its bag while its contents are replaced and then added
            // back, so the bag can register the new contents.
            IlvGroupBag groupBag = original.getGroupBag();
            if(groupBag != null)
                groupBag.removeGroup(original);
            
            original.clear();
            // clear() before copy() makes the result exactly the modified group, with no elements
            // left over.
            original.copy(modified);
            
            if(groupBag != null)
                groupBag.addGroup(original);
            if(buffer != null){
                if(_fitBuffer)
                    buffer.fitToGroup(original);
                buffer.setContentsChangedEnabled(oldEnabled);
            }

	    Object target;
	    if(editedBehavior != null){
		// The behavior is looked up again in the rebuilt original, because the object that was
		// edited belonged to the copy.
		target = GroupUtils.findBehavior(original, editedBehavior);
	    } else {
		target = original;
	    }
            
            GroupPropertySheet sheet = (GroupPropertySheet) PrototypesExtension.Get().getPropertySheet();
            // A property sheet of the prototypes kind gets its tree rebuilt. Any other sheet is
            // only retargeted.
            if(sheet != null) {
                sheet.rebuildTree(target);
                return true;
            }
	    if(PrototypesExtension.Get().getPropertySheet() != null)
		PrototypesExtension.Get().getPropertySheet().setTarget(target);
            return true;
        } catch(IlvValueException e){
            JOptionPane.showMessageDialog((JFrame) getApplication().getMainWindow(), e,
                                          I18N.Get("PrototypeWizard_1744_Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
    
    /**
     * Cancel discards the working copy, since the original was never touched. It only toggles the
     * assistant.
     */
    protected void cancel() {
        if(_showAssistant)
            showAssistant();
    }
    
    protected String getDocumentationBase() {
        String sep = File.separator;
        return (super.getDocumentationBase() + "protos" + sep +
         I18N.Get("PrototypeWizard_1746_PrototypeWizard") + sep);
    }
    
    protected void initIconBox(JPanel iconBox) {
        iconBox.add(new JLabel(getApplication().getImageIcon("images/prototypes/protwizi.gif")));
        BoxUtils.vspace(iconBox, 10);
        BoxUtils.add(iconBox, I18N.Get("PrototypeWizard_1748_ILOG_JViews"));
        BoxUtils.add(iconBox, I18N.Get("PrototypeWizard_1749_Prototype"));
        BoxUtils.add(iconBox, I18N.Get("PrototypeWizard_1750_Wizard"));
        WizardPage.alignCenter(iconBox);
    }
    
    /**
     * Call the Prototype Wizard.
     *
     * @param group        The prototype to edit. The group edited by the Prototype Wizard
     *                     is a copy of this group. This allows the editing, even
     *                     if the Prototype Wizard is cancelled.
     * @param newPrototype When <code>true</code> and no first page is specified,
     *                     the Prototype Wizard starts at its first page.
     * @param editTarget   The object to edit, see {@link #setTarget setTarget}.
     * @param firstPage    The name of the page to display first, or <code>null</code>.
     * @return <code>true</code> if the changes were accepted,
     *         <code>false</code> if they were canceled.
     */
    public boolean edit(IlvGroup group, boolean newPrototype, Object editTarget, String firstPage) {
        return edit(group, editTarget, newPrototype, firstPage);
    }
    
    /**
     * Each call replaces the original and the working copy. It returns the result of go(), which
     * is true only when the changes were accepted.
     */
    boolean edit(IlvGroup group, Object editTarget, boolean newPrototype, String firstPage){
        if(group == null){
            String [] message = {
                I18N.Get("PrototypeWizard_1751_No_prototype_is_currently_edited_"),
                I18N.Get("PrototypeWizard_1752_To_edit_a_prototype,_double-click_on_it_in_the_Pro"),
                I18N.Get("PrototypeWizard_1753_or_create_a_new_prototype_with_the_New_Prototype_c")};
            JOptionPane.showMessageDialog((JFrame) getApplication().getMainWindow(), message,
                                          I18N.Get("PrototypeWizard_1754_Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        try {
            _originalGroup = group;
            _group = (IlvGroup) group.copy();
            // The original is traversed, not the copy, because selection is recorded on the
            // original's graphics. preOrder maps the first selected one into the copy.
            _originalGroup.traverse(this);
        } catch(IlvValueException e){
            JOptionPane.showMessageDialog((JFrame) getApplication().getMainWindow(), e,
                                          I18N.Get("PrototypeWizard_1755_Error"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        WizardPage page;
        if(firstPage != null){
            setFirstPage(getPage(firstPage));
        } else if (newPrototype ||
            group.getName().equals("unnamed")) {
            setFirstPage(getPage("FirstPage"));
            _fitBuffer = true;
        } else {
            setFirstPage(getPage("EditProperties"));
            ((EditProperties) getFirstPage())._propertiesButton.setSelected(true);
        }
        // Select Page for: property, new event or new graphic effect.
        page = setTarget(editTarget);
        // An explicit firstPage always wins over the page derived from the target.
        if(page != null && firstPage == null)
            setFirstPage(page);
	return go();
    }
    
    /**
     * Creates the Wizard Prototype Assistant if needed, and toggles its visibility.
     */
    public void showAssistant(){
        if(_assistant == null)
            _assistant = new PrototypeAssistant(this);
        // The assistant is created lazily and then toggled. When it is shown, its check box is
        // cleared, which through its listener sets the show flag back to true.
        boolean visible = _assistant.isVisible();
        _assistant.setVisible(!visible);
        if(!visible) {            
            _assistant.toFront();
            _assistant.requestFocus();
            _assistant.setShowAssistant(true);
        }
    }

    /**
     * Sets the object to edit and returns the page where the Wizard Prototype
     * should open for it.
     *
     * @param editTarget  This object may be:
     *                <ul>
     *                <li><code>GroupProperty</code> or <code>IlvExportBehavior</code> :
     *                    the add/remove properties page, for that property.
     *                <li><code>IlvEventBehavior</code> : the event page.
     *                <li>another <code>IlvSingleBehavior</code> :
     *                    the add/remove properties page if the graphic effect has no behavior,
     *                    otherwise the graphic effects page or a page corresponding to the
     *                    class of the behavior. If no such page exists, a default behavior
     *                    page is used.
     *                <li>another <code>IlvBehavior</code>, the string "Properties",
     *                    a group element or the elements item : the edit properties page.
     *                </ul>
     * @return The page where to open the Wizard Prototype, or <code>null</code>.
     */
    public WizardPage setTarget(Object editTarget){
        // Every call resets the target state, so nothing is carried over from an earlier edit.
        WizardPage page = null;
        _property = null;
        _editedBehavior = null;
        _condition      = null;
        _triggerExpression    = null;
        _elseExpression = null;
        if(editTarget != null){
            if(editTarget instanceof GroupProperty) {
                GroupProperty prop = (GroupProperty) editTarget;
                _property = prop.getName();
                page = getPage("AddRemoveProperties");
            }else if(editTarget instanceof IlvExportBehavior) {
                _property = ((IlvExportBehavior) editTarget).getName();
                page = getPage("AddRemoveProperties");
            }else if(editTarget instanceof String && editTarget.equals("Properties")) {
                page = getPage("EditProperties");
            }else if(editTarget instanceof IlvBehavior) {
                IlvBehavior behavior = (IlvBehavior) editTarget;
                if(behavior instanceof IlvSingleBehavior) {
                    if(behavior instanceof IlvEventBehavior) {
                        _editedBehavior = (IlvEventBehavior) behavior;
                        page = getPage("AddEvent");
                    }else {
			// A generic single behavior is split into the property, condition, expressions and
			// behavior of a graphic effect. These fields are read from the working copy.
			GraphicEffect ge =
			    GraphicEffect.decompile(_group,
						    (IlvSingleBehavior) behavior);
                        _property = ge.getProperty();
                        _editedBehavior = ge.getBehavior();
                        _condition = ge.getCondition();
			_triggerExpression = ge.getExpression();
			_elseExpression = ge.getElseExpression();
			setTriggerProperty(ge.getPropertyType());
			// No behavior means the property has no graphic effect, so the properties page is
			// shown instead.
			if (_editedBehavior == null)
                            page = getPage("AddRemoveProperties");
                        else {
			    _behaviorClassName = _editedBehavior.getClass().getName();
			    int dot = _behaviorClassName.lastIndexOf('.');
			    if(dot >= 0)
				_behaviorClassName = _behaviorClassName.substring(dot + 1);
			    // Behavior with an inner implicit property may or may not be exposed
			    if(behavior instanceof IlvConditionBehavior &&
				   ((IlvConditionBehavior) behavior).getTarget().startsWith(getInternalPropertyPrefix()))
				page = getPage("GraphicEffects");
			    else
				page = getBehaviorPage();
                        }
                    }
                }else
                    page = getPage("EditProperties");
            } else if(editTarget instanceof IlvGroupElement && editTarget != _originalGroup ||
                editTarget instanceof String && editTarget.equals(I18N.Get("PrototypeWizard_1767_Elements"))) {
                page = getPage("EditProperties");
                ((EditProperties) page)._graphicsButton.setSelected(true);
            }
        }
        
	// The behavior is resolved in the working copy, because editTarget may belong to the original.
	if(_editedBehavior != null)
	    _editedBehavior = (IlvSingleBehavior) findBehavior(_editedBehavior);
        return page;
    }

    /**
     * Returns whether or not to traverse children of this element.
     * @param element The current group element.
     * @return <code>true</code> if children are traversed.
     */
    public boolean preOrder(IlvGroupElement  element) {
        if(element instanceof IlvGraphicElement) {
            IlvGraphic g = ((IlvGraphicElement) element).getGraphic();
            IlvGraphicBag bag = g.getGraphicBag();
            // Only a graphic selected in an IlvManager counts. Children are not traversed once a
            // match is mapped into the copy.
            if(bag instanceof IlvManager && ((IlvManager) bag).isSelected(g)) {
                _defaultElement = GroupUtils.getElement(_group,
                    GroupUtils.getPath(_originalGroup, element, false), false);
                if(_defaultElement != null)
                    return false;
            }
        }
        return true;
    }
    
    /**
     * Returns whether or not to continue traversing the group.
     * @param element The current group element.
     * @return <code>true</code> if traversal continues.
     */
    public boolean postOrder(IlvGroupElement element) {
        return true;
    }

    public IlvGroupElement getDefaultElement(ChooserContext context, Component chooser){
        if(_defaultElement != null)
            return _defaultElement;
        // With no selected element, the first graphic element that the chooser accepts is used.
        return GroupUtils.getFirstAcceptableGraphicElement(_group, context, chooser);
    }
    
    /**
     * Derives a page name from the behavior class. For example, "IlvConditionBehavior" becomes
     * "ConditionPage". If no such page is registered, the class is loaded from
     * ilog.views.composer.prototypes. If loading fails, a default page is used.
     */
    WizardPage getBehaviorPage(){
	String name = _behaviorClassName;
        int i = name.lastIndexOf('.');
        if(i >= 0)
            name = name.substring(i + 1);
	if(name.startsWith("Ilv"))
	    name = name.substring(3);
        if(name.endsWith("Behavior"))
            name = name.substring(0, name.length() - "Behavior".length());
	name += "Page";
	WizardPage page = getPage(name);
	if(page == null){
            try {
                Class<?> pageClass = Class.forName("ilog.views.composer.prototypes." + name);
                page = (WizardPage) pageClass.newInstance();
                addPage(page);
            } catch(Exception ex){
                page = new DefaultBehaviorPage(_behaviorClassName);
                addPage(page);
            }
        }
        return page;
    }

    protected Object getTarget(){
	return getEditedBehavior();
    }

    /**
     * Returns the parameter names associated with the behavior
     * corresponding to the specified class name.
     * @param className Class name of the edited behavior.
     * @return The possible parameter names associated with a specific
     *         behavior class.
     */
    public String [] getParameterNames(String className){
	return GroupUtils.getParameterNames(className);
    }

    private String [] getParameterNames(Class<?> targetClass){
	return GroupUtils.getParameterNames(targetClass);
    }
    
    public void setParameter(String name, Object value){
	// The modified flag is set only when the helper reports success.
	if(GroupUtils.setParameter(getTarget(), name, value))
	    setModified(true);
    }

    public Object getParameter(String name){
	return getParameter(getTarget(), name);
    }

    private Object getParameter(Object target, String name){
	return GroupUtils.getParameter(target, name);
    }

    /**
     * Returns the value of a parameter of the current behavior,
     * or <code>defaultValue</code> when this value cannot be found
     * or is <code>null</code>.
     * @param name The parameter name.
     * @param defaultValue The default value to return if the parameter is <code>null</code>.
     * @return The value of the specified parameter,
     *         or <code>defaultValue</code> if the parameter is <code>null</code>.
     */
    public Object getParameter(String name, Object defaultValue){
	return GroupUtils.getParameter(getTarget(), name, defaultValue);
    }

    /**
     * Returns the behavior of the edited group corresponding to the
     * behavior specified in parameter.
     */
    public IlvBehavior findBehavior(IlvBehavior behavior){
	return GroupUtils.findBehavior(getGroup(), behavior);
    }
    
    /**
     * Undo and redo run the same swap. The current state is snapshotted, the stored state is
     * applied into the same group instance, and the snapshot becomes the state for the next call.
     */
    class PrototypeWizardEdit
        extends AbstractUndoableEdit
    {
        private static final long serialVersionUID = 7L;
        IlvGroup _original;
        IlvGroup _modified;
        IlvSingleBehavior _behavior;    // Behavior to show after the modifications
        
        PrototypeWizardEdit(IlvGroup original, IlvGroup modified, IlvSingleBehavior behavior){
            _original = original;
            _modified = modified;
	    _behavior = behavior;
        }
        
        public void undo() throws CannotUndoException {
            super.undo();
            try {
                // The copy is taken before applyChanges overwrites _modified in place.
                IlvGroup original = (IlvGroup) _modified.copy();
                // applyChanges reports copy failures by showing a dialog and returning false,
                // without throwing. Then the swap below still runs even though the group was not
                // restored.
                applyChanges(_modified, _original, _behavior);
                _original = original;
            } catch(IlvValueException ex){
                throw new CannotUndoException();
            }
        }
        
        public void redo()   throws CannotRedoException {
            super.redo();
            try {
                IlvGroup original = (IlvGroup) _modified.copy();
                applyChanges(_modified, _original, _behavior);
                _original = original;
            } catch(IlvValueException ex){
                throw new CannotRedoException();
            }
        }
        
        public String getPresentationName() {
            return I18N.Get("PrototypeWizard_1774_Prototype_Wizard_Changes");
        }
    }
}
