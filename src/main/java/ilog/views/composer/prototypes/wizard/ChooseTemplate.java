/*
 * Lets the user pick a template prototype in a PrototypeChooser and, on leaving the page, replaces
 * the content of the edited group with a copy of that template. enterPage clears the selection and
 * preselects the "graphics and properties" option. prototypeSelected keeps `_prototype` in step
 * with the chooser and enables Next only while it is non-null, which is what lets leavePage use
 * `_prototype` without a null check. If copying throws an IlvValueException, an error dialog is
 * shown and the wizard stays on this page; otherwise it moves to "LastPage".
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.PrototypeChooser;
import ilog.views.composer.prototypes.choosers.PrototypeEvent;
import ilog.views.composer.prototypes.choosers.PrototypeListener;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueException;

import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Wizard page.
 * Used to gather a template from the user.
 */
class ChooseTemplate extends PrototypeWizardPage
implements PrototypeListener {

    private static final long serialVersionUID = 7L;

    /**
     * Created in init and registered with this page as listener, so every selection change reaches
     * prototypeSelected.
     */
    PrototypeChooser _prototypeChooser;
    JRadioButton _graphicsButton, _behaviorsButton;
    /**
     * Template to copy from; null on each entry to the page until the user selects something in
     * the chooser.
     */
    IlvPrototype _prototype;

    @Override
    public void init() {
        vspace();
        add(I18N.Get("ChooseTemplate_1047_Choose_a_template_from_the_tree_below,_or_open_a_l"));
        add(I18N.Get("ChooseTemplate_1048_using_the___Load_Library_from_File______button_"));
        vspace(1);
        _prototypeChooser = new PrototypeChooser(this, null);
        _prototypeChooser.addPrototypeListener(this);
        add(_prototypeChooser);
        vspace();
        add(I18N.Get("ChooseTemplate_1049_What_do_you_want_to_copy_from_the_template_prototy"));
        _graphicsButton =
            new JRadioButton(I18N.Get("ChooseTemplate_1050_Copy_graphic_objects_only"));
        _behaviorsButton =
            new JRadioButton(I18N.Get("ChooseTemplate_1051_Copy_graphic_objects_and_properties"));
        add(_behaviorsButton);
        add(_graphicsButton);
        // The ButtonGroup makes the two options mutually exclusive, so leavePage only needs to
        // test `_graphicsButton`; any other state means a full copy.
        ButtonGroup bg = new ButtonGroup();
        bg.add(_graphicsButton);
        bg.add(_behaviorsButton);
        vspace();
    }

    @Override
    public void enterPage() {
        // Both the field and the chooser are reset, so every visit starts with no template and
        // Next disabled.
        _prototype = null;
        _prototypeChooser.setPrototype(_prototype);
        _behaviorsButton.setSelected(true);
    }

    @Override
    public boolean leavePage() {
        IlvGroup group = getGroup();
        try {
            // Clearing first makes the template replace the group's content instead of adding to
            // it.
            group.clear();
            if (_graphicsButton.isSelected()) {
                // copy elements from the selected prototype, but do
                // not copy non-visual objects and behaviors
                Enumeration<IlvGroupElement> elements = _prototype.getElements();
                while (elements.hasMoreElements()) {
                    group.addElement(elements.nextElement().copy());
                }
            } else {
                // copy all content from the selected prototype
                String name = group.getName(); // save the name of the edited prototype
                // `copy` also overwrites the group's name, which is why the name is saved just
                // before and put back just after.
                group.copy(_prototype);
                group.setName(name); // keep the original name
                // Image locations in the copied content are rewritten against the URL of the
                // library that holds the template.
                GroupUtils.setAbsoluteImageLocations(group, _prototype.getLibrary().getURL());
            }
            setModified(true);
            return true;
        } catch (IlvValueException e) {
            String[] message = new String[] {
                I18N.Get("ChooseTemplate_1052_An_exception_was_thrown_while_copying_the_template"),
                e.toString()
            };
            JOptionPane.showMessageDialog(Composer.CONTEXT.getMainFrame(),
                                          message,
                                          I18N.Get("ChooseTemplate_1053_Cannot_Copy_Template"),
                                          JOptionPane.ERROR_MESSAGE);
            // Returning false keeps the wizard on this page after the error has been shown.
            return false;
        }
    }

    public void prototypeSelected(PrototypeEvent e) {
        _prototype = _prototypeChooser.getPrototype();
        // Next is enabled only while a template is selected.
        setNextEnabled(_prototype != null);
    }

    @Override
    public String getNextPageName() {
        return "LastPage";
    }

}
