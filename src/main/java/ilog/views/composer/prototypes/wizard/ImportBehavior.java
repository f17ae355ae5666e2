/*
 * Runs a chain of wizard pages that import the behavior of a chosen template prototype into the
 * prototype being built. On the first page the user picks the template. When that page is left, it
 * adds one MapElement page for each template element for which
 * GroupUtils.updateBehaviorParameters(template, name, null) returns true, followed by a
 * ConfirmImportBehavior page. The inner pages share the outer _prototype and _mapPages, and each
 * MapElement finds the page after it through its index in _mapPages. Finishing adds an
 * IlvInheritBehavior for the template and renames each chosen element to the name of the template
 * element it maps.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.IlvRect;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.PrototypeChooser;
import ilog.views.composer.prototypes.choosers.PrototypeEvent;
import ilog.views.composer.prototypes.choosers.PrototypeListener;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvInheritBehavior;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvValueException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;

//--------------------------------------------------------------------------
// PROTOTYPE WIZARD MODULE
//--------------------------------------------------------------------------

class ImportBehavior
    extends PrototypeWizardPage
    implements PrototypeListener
{
    private static final long serialVersionUID = 7;
    
    /**
     * This page listens to the chooser, so a new selection updates _prototype and the Next button.
     */
    private PrototypeChooser _prototypeChooser;
    /**
     * Holds the template prototype the user picked. enterPage sets it back to null on each entry,
     * and the inner pages read it.
     */
    private IlvPrototype _prototype;
    /**
     * Holds the mapping pages built by leavePage, in order. A page's position in this list equals
     * its _index, and every getNextPage relies on that.
     */
    private Vector<MapElement> _mapPages = new Vector<MapElement>();

    public void init()
    {
        vspace();
        add(I18N.Get("ImportBehavior_1494_Choose_the_template_prototype_whose_properties_you"));
        vspace(1);
        // No prototype is given at creation, so nothing is selected until prototypeSelected runs.
        _prototypeChooser = new PrototypeChooser(this, null);
        _prototypeChooser.addPrototypeListener(this);
        add(_prototypeChooser);
        vspace();
        add(I18N.Get("ImportBehavior_1495_Click___Next___to_map_the_elements_of_the_selected"));
        add(I18N.Get("ImportBehavior_1496_to_the_elements_of_your_prototype_"));
        vspace();
        add(I18N.Get("ImportBehavior_1497_Click___Next___to_continue_"));
	vspace();
    }

    /** {@inheritDoc} */
    public void enterPage()
    {
        // Clearing the choice also clears the chooser, so each visit starts with no template.
        _prototype = null;
        _prototypeChooser.setPrototype(_prototype);
        
        // Remove all MapElements
        WizardPage page;
        // leavePage adds new pages on every pass, so pages from an earlier visit are removed here
        // to avoid duplicates. Their names are numbered from 0 with no gaps, so the loop stops at
        // the first missing index.
        for(int i = 0; (page = getWizard().getPage("MapElement"+i)) != null; i++)
        {
            getWizard().removePage(page);
        }
        // Remove the ConfirmImportBehavior page
        if((page = getWizard().getPage("ConfirmImportBehavior")) != null)
        {
            // The confirmation page is removed for the same reason, because leavePage adds a fresh
            // one that lists the new mappings.
            getWizard().removePage(page);
        }
    }

    /** {@inheritDoc} */
    public boolean leavePage()
    {
        // Map elements
        _mapPages.setSize(0);
        // The list was emptied just above, so indices restart at 0 and match the names that
        // enterPage looks up. _prototype is not null here because Next is enabled only after
        // prototypeSelected found a prototype.
        Enumeration<IlvGroupElement> elements = _prototype.getElements();
        while(elements.hasMoreElements())
        {
            IlvGroupElement element = (IlvGroupElement)elements.nextElement();
            // Only elements for which this call returns true get a mapping page. For example, if
            // the second and fourth of four elements qualify, they become MapElement0 and
            // MapElement1.
            if(GroupUtils.updateBehaviorParameters(_prototype, 
                                                   element.getName(),
                                                   null))
            {
                MapElement page = new MapElement(_mapPages.size(), element);
                _mapPages.addElement(page);
                getWizard().addPage(page);
            }
        }
        // This page is added after every mapping page, and the getNextPage methods find it by
        // name.
        getWizard().addPage(new ConfirmImportBehavior());
        return true;
    }

    public void prototypeSelected(PrototypeEvent e)
    {
        _prototype = _prototypeChooser.getPrototype();
        // Next is enabled only while a prototype is selected, which keeps leavePage from running
        // with a null _prototype.
        setNextEnabled(_prototype != null);
    }

    public WizardPage getNextPage()
    {
        // With no mapping pages, the wizard goes straight to confirmation.
        return _mapPages.size() <= 0?
            getWizard().getPage("ConfirmImportBehavior") : (WizardPage)_mapPages.elementAt(0);
    }

    // ---------------------------------
    // MapElement
    // ---------------------------------

    class MapElement
        extends PrototypeWizardPage
        implements ElementListener, ActionListener
    {
        private static final long serialVersionUID = 7;
        /**
         * The index gives both the page name and the position of the next page in _mapPages.
         */
        int _index;
        IlvGroupElement _templateElement;
        ElementChooser _elementDisplay;
        ElementChooser _elementChooser;
        JButton _copyButton;
        /**
         * Holds the direct child of the wizard's group chosen for the template element, or null
         * until a valid choice is made.
         */
        IlvGroupElement _selectedElement;

        MapElement(int index, IlvGroupElement element)
        {
            _index = index;
            _templateElement = element;
        }

        public String getName()
        {
            // This name must match the "MapElement"+i lookup in the outer enterPage.
            return "MapElement"+_index;
        }

        public void init()
        {
            add(I18N.Get("ImportBehavior_1502_You_must_choose_the_element_of_your_prototype_that"));
            add(I18N.Get("ImportBehavior_1503_as_the_"), _templateElement.getName(), I18N.Get("ImportBehavior_1504__element_of_the_template_"));
            vspace(2);
            add(I18N.Get("ImportBehavior_1505_Here_is_the_original_element_"));
            // This display is built on the template prototype with selection turned off, so it
            // only shows the element being mapped.
            _elementDisplay = new ElementChooser(this, _prototype);
            _elementDisplay.setElement(_templateElement);
            _elementDisplay.setSelectionAllowed(false);
            add(_elementDisplay);
            vspace(1);
            add(I18N.Get("ImportBehavior_1506_Choose_the_element_of_your_prototype_to_use_for_it"));
            // This chooser is built on the wizard's group, so the user picks among the prototype's
            // own elements.
            _elementChooser = new ElementChooser(this, getGroup());
            _elementChooser.addElementListener(this);
            add(_elementChooser);
            vspace(2);
            add(I18N.Get("ImportBehavior_1507_If_no_element_of_your_prototype_is_appropriate,"));
            add(I18N.Get("ImportBehavior_1508_you_can_click_the_button_below_to_copy_the_origina"));
            add(I18N.Get("ImportBehavior_1509_of_the_template_into_your_prototype_"));
            vspace(1);
            _copyButton = new JButton(I18N.Get("ImportBehavior_1510_Copy_original_element"));
            _copyButton.addActionListener(this);
            add(_copyButton);
            vspace();
        }

        /** {@inheritDoc} */
        public void enterDone()
        {
            // Show views if necessary
            if(!(getPreviousPage() instanceof MapElement) ||
               ((MapElement)getPreviousPage())._elementChooser.isViewVisible())
            {
                // The views open on the first mapping page. On later pages they open only if the
                // previous mapping page had its view open, so the user's choice carries forward.
                // This method never hides them.
                _elementChooser.setViewVisible(true);
                _elementDisplay.setViewVisible(true);
            }
        }

        public void elementSelected(ElementEvent e)
        {
            _selectedElement = _elementChooser.getElement();
            // Only accept direct children of the group
            if(_selectedElement == getGroup() ||
               (_selectedElement != null &&
                _selectedElement.getParent() != getGroup()))
            {
                // The group itself and any deeper descendant are rejected, so only direct children
                // can be mapped. A rejected or null choice leaves _selectedElement null and Next
                // disabled.
                _selectedElement = null;
            }
            setNextEnabled(_selectedElement != null);
        }

        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // Copy template element
                IlvGroupElement element = (IlvGroupElement)_templateElement.copy();
                // Compute offset
                IlvRect bb = element.boundingBox(null);
                IlvRect bb1 = _prototype.boundingBox(null);
                IlvRect bb2 = getGroup().boundingBox(null);
                // The copy is moved so that its offset from the group's bounding-box center equals
                // the original's offset from the template's center. For example, with bb.x 10, a
                // template box at x 0 with width 100 (center 50) and a group box at x 200 with
                // width 40 (center 220), the new x is 10 + 220 - 50 = 180.
                element.move(bb.x+(bb2.x+bb2.width/2.f)-(bb1.x+bb1.width/2f),
                            bb.y+(bb2.y+bb2.height/2.f)-(bb1.y+bb1.height/2f));
                getGroup().addElement(element);
                // Update choosers
                _elementDisplay.update();
                // Both choosers are refreshed so the new element appears. The display is set back
                // to the template element, and the chooser selects the copy.
                _elementDisplay.setElement(_templateElement);
                _elementChooser.update();
                _elementChooser.setElement(element);
            }
            catch(IlvValueException ex)
            {
                // The dialog shows the template element's name and the exception text. Nothing
                // after the failing call runs.
                String[] message = {I18N.Get("ImportBehavior_1511_Could_not_copy_template_element_") + _templateElement.getName() + I18N.Get("ImportBehavior_1512__"),
                                    ex.toString()};
                JOptionPane.showMessageDialog(this, message,
                                              I18N.Get("ImportBehavior_1513_Copy_Failed"),
                                              JOptionPane.ERROR_MESSAGE);
            }
            
        }

        public WizardPage getNextPage()
        {
            int i = _index+1;
            // For example, with three mapping pages, the page with index 2 computes i = 3 and
            // moves on to the confirmation page.
            return _mapPages.size() <= i? 
                getWizard().getPage("ConfirmImportBehavior") : (WizardPage)_mapPages.elementAt(i);
        }
    }

    // ---------------------------------
    // ConfirmImportBehavior
    // ---------------------------------

    class ConfirmImportBehavior
        extends PrototypeWizardPage
    {
        private static final long serialVersionUID = 7;
        
        public void init()
        {
            vspace();
            add(I18N.Get("ImportBehavior_1515_The_Prototype_Wizard_will_now_add_all_the_properti"));
            add(I18N.Get("ImportBehavior_1516_of_the_template_"), _prototype.getName(), I18N.Get("ImportBehavior_1517__to_your_prototype_"));
            vspace();
            add(I18N.Get("ImportBehavior_1518_The_elements_will_be_mapped_as_follows"));
            vspace(1);
            for(int i = 0; i < _mapPages.size(); i++)
            {
                MapElement page = (MapElement)_mapPages.elementAt(i);
                // Each line gives the template element's name, then the name of the chosen
                // element. The chosen element is set because Next on a mapping page is enabled
                // only once elementSelected keeps a non-null element.
                add("    ",
                    page._templateElement.getName(),
                    I18N.Get("ImportBehavior_1519__mapped_to_"),
                    page._selectedElement.getName(),
                    "");
            }
            vspace();
            add(I18N.Get("ImportBehavior_1520_Click___Finish___to_confirm_these_choices,"));
            add(I18N.Get("ImportBehavior_1521_or___Back___to_map_the_elements_differently_"));
            vspace();

            setFinishEnabled(true);
        }

        public boolean leavePage()
        {
            // Add behavior
            IlvInheritBehavior b = new IlvInheritBehavior(_prototype);
            // The behavior is added only when findBehavior returns null for it, so an existing one
            // is not added twice.
            if(findBehavior(b) == null)
            {
                getGroup().addBehavior(b);
            }
            // Change elements names
            GroupUtils.startUpdateBehaviorParameters(false);
            // Every rename runs between startUpdateBehaviorParameters and
            // endUpdateBehaviorParameters.
            for(int i = 0; i < _mapPages.size(); i++)
            {
                MapElement page = (MapElement)_mapPages.elementAt(i);
                String oldpath = GroupUtils.getPath(getGroup(), 
                                                    page._selectedElement,
                                                    false);
                // The path is taken before and after the rename so that updateBehaviorParameters
                // receives both. After this line, the chosen element carries the template
                // element's name.
                page._selectedElement.setName(page._templateElement.getName());
                String newpath = GroupUtils.getPath(getGroup(), 
                                                    page._selectedElement,
                                                    false);
                GroupUtils.updateBehaviorParameters(getGroup(), oldpath, newpath);
            }
            GroupUtils.endUpdateBehaviorParameters();
            return true;
        }

        public String getNextPageName()
        {
            // After confirmation the wizard moves to the page named LastPage.
            return "LastPage";
        }
    }

}
