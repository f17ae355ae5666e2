/*
 * One page of a wizard: a vertical Box that holds its name, its owning wizard, the states of the
 * Next and Finish buttons, a focus component and an initialized flag. Subclasses override hooks
 * such as getNextPageName, enterPage, leavePage, init and layoutPage, whose base versions do
 * nothing, return null or true, or align the content left. Layout helpers forward to BoxUtils. The
 * button-state setters ask the wizard to refresh its buttons only while this page is the current
 * one.
 */
package ilog.views.composer.prototypes;

import ilog.views.util.swing.SwingFactories;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Box;

/**
 * A page of the Wizard panel.
 */
public class
        WizardPage
    extends
        Box
{
    private static final long serialVersionUID = 7L;
    // the name of this page
    String			_name;

    // the parent wizard
    WizardPanel		_wizard;

    // next enabled
    boolean			_nextEnabled;

    // Finish enabled
    boolean			_finishEnabled;

    // recorded focus
    Component		_focus;

    // true if page was initialized
    boolean			_initialized;

    public
            WizardPage()
    {
        super(SwingFactories.getBoxLayoutPageAxis());
    }

    public void setName(String name)
    {
        _name = name;
    }
    /**
     * With no explicit name, the simple class name is used, taking the text after the last '.' and
     * then after the last '$'; for example, a.b.Outer$Inner yields "Inner".
     */
    public String getName()
    {
        if(_name != null)
            return _name;
        else {
            String name = getClass().getName();
            int pos = name.lastIndexOf('.');
            if(pos >= 0)
                name = name.substring(pos + 1);
            pos = name.lastIndexOf('$');
            if(pos >= 0)
                name = name.substring(pos + 1);
            return name;
        }
    }
    void setWizard(WizardPanel wizard)
    {
        _wizard =  wizard;
    }
    public WizardPanel getWizard()
    {
        return _wizard;
    }

    public void setFocus(Component focus)
    {
        _focus = focus;
    }

    public Component getFocus()
    {
        return _focus;
    }

    public WizardPage getPreviousPage()
    {
        // The wizard must already be set through setWizard, because on a page that is not attached
        // getWizard returns null and this call throws NullPointerException.
        return getWizard().getPreviousPage();
    }

    public void add(String s1)
    {
        BoxUtils.add(this, s1);
    }

    public void add(String s1, String s2, String s3)
    {
        BoxUtils.add(this, s1, s2, s3);
    }

    public void add(String s1, String s2, String s3, String s4, String s5)
    {
        BoxUtils.add(this, s1, s2, s3, s4, s5);
    }

    public static void vspace(Container box, int y)
    {
        BoxUtils.vspace(box, y);
    }

    public static void vspace(Container box)
    {
        // The default vertical gap is 4.
        vspace(box, 4);
    }

    public void vspace(int y)
    {
        vspace(this, y);
    }

    public void vspace()
    {
        vspace(this);
    }

    public void glue()
    {
        BoxUtils.glue(this);
    }

    public static void alignLeft(Container box)
    {
        BoxUtils.alignLeft(box);
    }

    public static void alignCenter(Container box)
    {
        BoxUtils.alignCenter(box);
    }

    public static void alignRight(Container box)
    {
        BoxUtils.alignRight(box);
    }

    public void alignLeft()
    {
        alignLeft(this);
    }

    public void alignCenter()
    {
        alignCenter(this);
    }

    public void alignRight()
    {
        alignRight(this);
    }

    public WizardPage getNextPage()
    {
        // The base getNextPageName returns null, so a page has no next page unless a subclass
        // names one, and the wizard resolves that name to a page.
        String name = getNextPageName();
        if(name != null)
            return getWizard().getPage(name);
        return null;
    }

    /**
     * Returns the name of the next page for this page.
     */
    public String getNextPageName()
    {
        return null;
    }

    public void enterPage()
    {
    }

    public boolean leavePage()
    {
        return true;
    }

    public boolean isNextEnabled()
    {
        return _nextEnabled;
    }

    public void setNextEnabled(boolean enabled)
    {
        _nextEnabled = enabled;
        // A page that is not the current one only stores the flag and does not touch the buttons.
        if(_wizard != null && _wizard.getCurrentPage() == this)
            _wizard.updateButtons(this);
    }

    public boolean isFinishEnabled()
    {
        return _finishEnabled;
    }

    public void setFinishEnabled(boolean enabled)
    {
        _finishEnabled = enabled;
        if(_wizard != null && _wizard.getCurrentPage() == this)
            _wizard.updateButtons(this);
    }

    public boolean isInitialized()
    {
        return _initialized;
    }

    public void setInitialized(boolean initialized)
    {
        _initialized = initialized;
    }

    public void init()
    {
    }

    public void layoutPage()
    {
        alignLeft();
    }

    public void enterDone() {
    }

    /**
     * Returns true if the page needs to be called-back on enterDone
     */
    public boolean wantsEnter() {
        return false;
    }

    /** Gets the URL to the documentation for this page.
     * The default implementation returns the documentation html file
     * whose name is the class name plus the <code>html</code> suffix.
     */
    public String getDocumentationURL()
    {
        // For example, a page class SummaryPage with no name set gives "SummaryPage.html".
        return getName() + ".html";
    }
}
