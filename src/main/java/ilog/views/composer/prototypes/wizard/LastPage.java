/*
 * Final wizard page that shows a non-selectable preview of the group and a checkbox deciding
 * whether Next leads to EditProperties. enterPage clears and rebuilds every component on each
 * visit, so returning to the page does not duplicate them, and it starts with Finish enabled and
 * Next following the newly created, unchecked box. enterDone relies on enterPage having created
 * the preview, and itemStateChanged keeps Next in step with the box.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.ElementChooser;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * The last page of the Wizard.
 * The last page asks the user if he wants to go on to page EditProperties
 * to edit the properties of the prototype
 */
class LastPage extends PrototypeWizardPage
  implements ItemListener
{
  /** Serialization UID. */
  private static final long serialVersionUID = 7L;

  ElementChooser _preview;
  JCheckBox      _continueBox;

  public void enterPage() {
    removeAll();
    vspace();
    add(I18N.Get("LastPage_1685_Here_is_the_graphic_appearance_of_your_prototype_"));
    vspace(1);
    _preview = new ElementChooser(this, getGroup());
    _preview.setSelectionAllowed(false);
    add(_preview);
    vspace();
    add(I18N.Get("LastPage_1686_You_can_now_define_or_edit_the_properties_of_your_"));
    add(I18N.Get("LastPage_1687_To_do_this,_check_the_box_below_and_click___Next__"));
    vspace(1);
    _continueBox = new JCheckBox(I18N.Get("LastPage_1688_Edit_the_properties_of_the_prototype"));
    _continueBox.addItemListener(this);
    add(_continueBox);
    vspace();
    add(I18N.Get("LastPage_1689_Otherwise,_click___Finish___to_apply_your_changes_"));
    vspace(1);
    // An empty label adds extra vertical space before the closing hint.
    add("");
    vspace();
    add(I18N.Get("LastPage_1690_You_can_come_back_to_the_Prototype_Wizard_later"));
    add(I18N.Get("LastPage_1691_to_edit_the_properties_of_your_prototype__For_this"));
    add(I18N.Get("LastPage_1692_or_double-click_in_the_Prototype_Inspector_tree_"));
    vspace();
    setFinishEnabled(true);
    setNextEnabled(_continueBox.isSelected());
  }

  public void enterDone() {
    _preview.setViewVisible(true);
  }

  public void itemStateChanged(ItemEvent e) {
    setNextEnabled(_continueBox.isSelected());
  }

  public String getNextPageName() {
    return "EditProperties";
  }
}
