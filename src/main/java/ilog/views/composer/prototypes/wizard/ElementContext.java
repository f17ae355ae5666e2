package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.prototypes.IlvGroupElement;

import java.awt.Component;

/**
 * A special ParameterContext used for elements.
 * The default element it returns is the element used before by this page
 * or the first acceptable element of the group.
 * (only acceptable elements are returned).
 */
class ElementContext extends ParameterContext {
  public ElementContext(PrototypeWizardPage page,String par) {
    super(page,par,null,null,null);
  }  
  
  public Object getDefaultValue(Component chooser){
    // A stored default wins over any lookup.
    if (_defaultValue!=null)
      return _defaultValue;
    IlvGroupElement el = _page.getDefaultElement(this, chooser);
    // The page's suggested element is kept only if this context accepts it for the chooser.
    // Otherwise the first acceptable graphic element of the group is used.
    if (el==null || !acceptElement(chooser,el))
      el = GroupUtils.getFirstAcceptableGraphicElement(_page.getGroup(), this, chooser);
    // A path within the group is returned, not the element. The result is null when the group has
    // no acceptable element.
    if (el!=null)
      return GroupUtils.getPath(_page.getGroup(), el, false);
    else
      return null;
  }
}
