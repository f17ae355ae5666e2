/*
 * Shows the prototype's behavior tree so the user can pick one graphic effect or interaction to
 * edit, then asks the wizard for the page that edits it. init fills the tree from getGroup() and
 * registers this page as its selection listener. valueChanged enables Next only while a selected
 * object exists. leavePage passes that object to PrototypeWizard.setTarget and keeps the returned
 * page, which getNextPage hands back, so getNextPage yields null until leavePage has succeeded.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.GroupPropertySheet;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * The page used when a user wants to edit the behavior of his prototype.
 * 
 */
class EditBehavior extends PrototypeWizardPage implements TreeSelectionListener {
  private static final long serialVersionUID = 7L;

  JTree _tree;
  /**
   * Set only by leavePage; null until setTarget has returned a page.
   */
  WizardPage _nextPage;

  @Override
  public void init() {
    vspace();
    add(I18N.Get("EditProperties_1249_The_tree_below_shows_the_properties_of_your_protot"));
    add(I18N.Get("EditProperties_1250_(represented_by_toplevel_items)_"));
    add(I18N.Get("EditProperties_1251_The_graphic_effects_and_the_interactions_attached_"));
    add(I18N.Get("EditProperties_1252_properties_are_represented_by_sub-items_"));
    vspace(1);
    add(I18N.Get("EditProperties_1253_Select_the_graphic_effect_or_the_interaction_that_"));
    vspace(1);
    _tree = new JTree();
    GroupPropertySheet.buildBehaviorTree(_tree, getGroup());
    // The root is hidden so the prototype's properties appear as the top-level items.
    _tree.setRootVisible(false);
    _tree.addTreeSelectionListener(this);
    add(new JScrollPane(_tree));
    vspace();
    add(I18N.Get("EditProperties_1254_Click___Next___to_edit_the_selected_graphic_effect"));
    add(I18N.Get("EditProperties_1255_or_interaction_"));
    vspace();
  }

  @Override
  public void valueChanged(TreeSelectionEvent e) {
    Object obj = GroupPropertySheet.getSelectedObject(_tree);
    // Next stays disabled while nothing editable is selected, for example when selection is
    // cleared.
    setNextEnabled(obj != null);
  }

  @Override
  public boolean leavePage() {
    Object obj = GroupPropertySheet.getSelectedObject(_tree);
    // The assignment inside the condition runs only when something is selected; if setTarget
    // returns null, the dialog is shown and the wizard stays on this page.
    if (obj != null && (_nextPage = ((PrototypeWizard) this.getWizard()).setTarget(obj)) != null)
      return true;
    JOptionPane.showMessageDialog(this.getWizard(), I18N.Get("EditProperties_1256_Cannot_edit_this_object_--_sorry_"), I18N.Get("EditProperties_1257_Error"), JOptionPane.ERROR_MESSAGE);
    return false;
  }

  @Override
  public WizardPage getNextPage() {
    return _nextPage;
  }
}
