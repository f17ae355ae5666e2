package ilog.views.composer.prototypes;

import ilog.views.composer.Composer;
import ilog.views.util.swing.SwingFactories;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.Stack;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

/**
 * A wizard panel.
 * <p> This custom wizard panel implementation handles
 * <ul>
 * <li> the layout,
 * <li> the wizard navigation bar (back buttons and so on).
 * <li> page creation and navigation logic
 * </ul>
 * To use this class:
 * <ol>
 * <li> call the constructor to create the panel.
 * <li> call the WizardPanel methods for setting up the wizard pages (to be
 *      implemented by derived class).
 * <li> call {@link #go()} to set initial page and perform wizard.
 * </ol>
 * <p> Method {@link #go()} returns <code>true</code>
 * if the wizard terminates normally after the user click "Finish"
 * button; if the user clicked on the "Cancel" button
 *  or on the dialog close button, the method returns <code>false</code>.
 */
public class WizardPanel extends JPanel {
    /** Serial version UID. */
    private static final long serialVersionUID = 7L;
    /** Top panel, contains the <code>_pagePanel</code> and the navigation panel. */
    private JPanel _topPanel;
    /** The page panel, used as a deck of cards for pages. */
    private JPanel _pagePanel;
    /** Back button in navigation panel. */
    private JButton _backButton;
    /** Next button in navigation panel. */
    private JButton _nextButton;
    /** Finish button in navigation panel. */
    private JButton _finishButton;
    /** Cancel button in navigation panel. */
    private JButton _cancelButton;
    /** Help button in navigation panel. */
    private JButton _helpButton;
    /** The current page. */
    private WizardPage _currentPage;
    /** Back stack. Used to store back information. */
    private Stack<WizardPage> _stack = new Stack<WizardPage>();
    /** The first page of the wizard. */
    private WizardPage _firstPage;
    /** The owner frame for the wizard dialog. */
    private Frame _owner;
    /** The title for the wizard dialog. */
    private String _title;
    /** The embedding dialog. */
    private JDialog _dialog;
    /** Flag set when the wizard is done. */
    private boolean _done;
    /** Flag set when the wizard was cancelled. */
    private boolean _cancelled;
    /** Application instance. */
    private Composer.Application _application;
    /** Space between objects. */
    public static final int spacing = 5;
    /** Localized strings for buttons. */
    private static final String _backLabel = I18N.Get("WizardPanel_610_<<_Back"); //$NON-NLS-1$
    private static final String _nextLabel = I18N.Get("WizardPanel_611_Next_>>"); //$NON-NLS-1$
    private static final String _finishLabel = I18N.Get("WizardPanel_612_Finish"); //$NON-NLS-1$
    private static final String _cancelLabel = I18N.Get("WizardPanel_613_Cancel"); //$NON-NLS-1$
    private static final String _helpLabel = I18N.Get("WizardPanel_614_Help"); //$NON-NLS-1$
    /** Focus manager that was current before the wizard was shown. */
    private FocusManager _oldFocusManager;

    /** Constructor.
     * @param application The application related with this wizard.
     * @param title The title for the wizard dialog.
     */
    public WizardPanel(Composer.Application application, String title) {
        super(new BorderLayout(spacing, spacing));
        _application = application;
        // The application's main window must be a Frame, or this cast throws; it becomes the owner
        // of the dialog.
        _owner = (Frame) application.getMainWindow();
        _title = title;
        _topPanel = new JPanel(new BorderLayout(spacing, spacing));
        add(_topPanel, BorderLayout.CENTER);
        
        // Page panel, with padding:
        _pagePanel = new JPanel(new CardLayout());
        // Struts of size spacing on each side give the page area padding on all four edges.
        Box hbox = new Box(SwingFactories.getBoxLayoutLineAxis());
        Box vbox = new Box(SwingFactories.getBoxLayoutPageAxis());
        hbox.add(Box.createHorizontalStrut(spacing));
        hbox.add(vbox);
        hbox.add(Box.createHorizontalStrut(spacing));
        vbox.add(Box.createVerticalStrut(spacing));
        vbox.add(_pagePanel);
        vbox.add(Box.createVerticalStrut(spacing));
        _topPanel.add(hbox, BorderLayout.CENTER);
        
        // Icon box (used in derived classes to display an icon or similar):
        JPanel panel = new JPanel();
        Border empty = new EmptyBorder(spacing, spacing, spacing, spacing);
        Border inside = new CompoundBorder(new BevelBorder(BevelBorder.LOWERED), empty);
        panel.setBorder(new CompoundBorder(empty, inside));
        panel.setLayout(new BoxLayout(panel, SwingFactories.getBoxLayoutPageAxis()));
        initIconBox(panel);
        _topPanel.add(panel, BorderLayout.WEST);
        
        // Navigation (buttons) panel:
        JPanel botPanel = new JPanel(new BorderLayout(spacing, spacing));
        _topPanel.add(botPanel, BorderLayout.SOUTH);
        // Separator:
        botPanel.add(new JSeparator(), BorderLayout.NORTH);
        // Button panel:
        panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, spacing, spacing));
        botPanel.add(panel, BorderLayout.CENTER);
        
        // Back button:
        _backButton = new JButton(_backLabel);
        _backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                back();
            }
        });
        
        // Next button:
        _nextButton = new JButton(_nextLabel);
        _nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                next();
            }
        });
        
        // Finish button:
        _finishButton = new JButton(_finishLabel);
        _finishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // If the current page refuses to be left, Finish does nothing and the dialog stays
                // open.
                if (!getCurrentPage().leavePage()) return;
                finish();
                done();
            }
        });
        
        // Cancel button:
        _cancelButton = new JButton(_cancelLabel);
        _cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
                // _cancelled is set after cancel() returns. go() returns false only through this
                // flag.
                _cancelled = true;
                done();
            }
        });
        
        // Help button:
        _helpButton = new JButton(_helpLabel);
        _helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                help();
            }
        });
        
        // Add buttons to panel:
        panel.add(_backButton);
        panel.add(_nextButton);
        panel.add(_finishButton);
        panel.add(_cancelButton);
    }

    /**
     * Initializes the icon box. The default implementation adds a strut and a
     * label. It can be overridden to add an icon independently from the context.
     * @param box The box.
     */
    protected void initIconBox(JPanel box) {
        box.add(Box.createVerticalStrut(10));
        box.add(new JLabel(I18N.Get("WizardPanel_621_Wizard_Panel"))); //$NON-NLS-1$
    }

    /** Adds a wizard page. */
    public void addPage(WizardPage page) {
        // The first page added becomes the first page unless setFirstPage() later replaces it.
        if (_firstPage == null) _firstPage = page;
        _pagePanel.add(page, page.getName());
        page.setWizard(this);
        page.layoutPage();
    }

    /** Removes a page. */
    public void removePage(WizardPage page) {
        // Removing the first page leaves no first page, so a later go() fails until another page
        // is set.
        if (_firstPage == page) _firstPage = null;
        _pagePanel.remove(page);
        page.setWizard(null);
    }

    /**
     * Sets the current page. Initializes it first if needed and also enables
     * and disables correct buttons.
     */
    private void setCurrentPage(WizardPage page, boolean forward) {
        // A page reached by name or as a next page may not be registered yet; adding it first
        // makes it a card in _pagePanel so the show() call below can find it by name.
        if (page.getWizard() == null) addPage(page);
        // The page being left is pushed only on forward moves, so back() pops without pushing and
        // repeated Back walks the history down to the first page.
        if (_currentPage != null && forward) _stack.push(_currentPage);
        _currentPage = page;
        if (!page.isInitialized()) {
            page.setInitialized(true);
            page.init();
        }
        // enterPage() runs only on forward moves, so returning through Back keeps the page's state
        // instead of re-entering it. init() still runs just once per page, guarded by the
        // initialized flag.
        if (forward)
            page.enterPage();
        page.layoutPage();
        // Page focus:
        if (page.getFocus() != null) page.getFocus().requestFocus();
        // Show page:
        ((CardLayout) _pagePanel.getLayout()).show(_pagePanel, _currentPage.getName());
        // Update:
        validate();
        updateButtons(page);
        // Default focus when the page has none:
        if (page.getFocus() == null) {
            if (getRootPane().getDefaultButton() != null)
                getRootPane().getDefaultButton().requestFocus();
            else if (_nextButton.isEnabled())
                _nextButton.requestFocus();
            else if (_finishButton.isEnabled())
                _finishButton.requestFocus();
            else
                _cancelButton.requestFocus();
        }
        // Make finish/cancel buttons lose focus when next is the default button:
        if (getRootPane().getDefaultButton() == _nextButton) {
            if (_finishButton.hasFocus())
                _finishButton.dispatchEvent(new java.awt.event.FocusEvent(
                    _finishButton, java.awt.event.FocusEvent.FOCUS_LOST));
            if (_cancelButton.hasFocus())
                _cancelButton.dispatchEvent(new java.awt.event.FocusEvent(
                    _cancelButton, java.awt.event.FocusEvent.FOCUS_LOST));
        }
        // Action
        page.enterDone();
    }

    /** Enables or disables navigation buttons depending on page state. */
    void updateButtons(WizardPage page) {
        _nextButton.setEnabled(page.isNextEnabled());
        _finishButton.setEnabled(page.isFinishEnabled());
        // Back is enabled exactly when some page was pushed by a forward move. If neither Next nor
        // Finish is enabled, the previous default button stays.
        _backButton.setEnabled(!_stack.empty());
        if (_nextButton.isEnabled())
            getRootPane().setDefaultButton(_nextButton);
        else if (_finishButton.isEnabled()) getRootPane().setDefaultButton(_finishButton);
    }

    /** Returns the current page.*/
    public WizardPage getCurrentPage() {
        return _currentPage;
    }

    /** Returns the first enclosing parent that is a page. */
    public static WizardPage getPage(Component component) {
        for (Component c = component; c != null; c = c.getParent())
            if (c instanceof WizardPage) return (WizardPage) c;
        return null;
    }

    /**
     * Returns the page with the specified name. If not found and name is a
     * class name, create it, otherwise returns <code>null</code>.
     */
    public WizardPage getPage(String name) {
        Component[] children = _pagePanel.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof WizardPage
                && ((WizardPage) children[i]).getName().equals(name))
                return (WizardPage) children[i];
        }
        // Assume it's a class:
        String className = getClass().getName();
        className = className.substring(0, className.lastIndexOf('.') + 1);
        className += name;
        try {
            Class<?> pageClass = Class.forName(className);
            WizardPage page = createPage(pageClass);
            addPage(page);
            return page;
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**  Creates a page from a class. */
    protected WizardPage createPage(Class<?> pageClass)
        throws IllegalAccessException,
        InstantiationException {
        // The class must have an accessible no-argument constructor and extend WizardPage.
        return (WizardPage) pageClass.newInstance();
    }

    /** Returns the first page. */
    public WizardPage getFirstPage() {
        return _firstPage;
    }

    /** Sets the first page. */
    public void setFirstPage(WizardPage page) {
        _firstPage = page;
    }

    /** Returns the next page.*/
    public WizardPage getNextPage(WizardPage page) {
        if (page == null)
            return getFirstPage();
        else
            return page.getNextPage();
    }

    /** Callback for the "next" event. */
    private void next() {
        // Next is blocked when the current page refuses to be left; in that case no page is
        // pushed.
        if (!getCurrentPage().leavePage()) return;
        WizardPage next = getNextPage(getCurrentPage());
        // A null next page is treated as a programming error and thrown, not shown to the user.
        if (next == null) throw new RuntimeException(I18N.Get("WizardPanel_622_no_next_page")); //$NON-NLS-1$
        setCurrentPage(next, true);
    }

    /** Callback for the "back" event. */
    private void back() {
        // The Back button is disabled on an empty stack, so this throw is reached only by a direct
        // call.
        WizardPage previous = _stack.empty() ? null : _stack.pop();
        if (previous == null)
            throw new RuntimeException(I18N.Get("WizardPanel_623_no_previous_page")); //$NON-NLS-1$
        setCurrentPage(previous, false);
    }

    /** Returns the previous page.*/
    public WizardPage getPreviousPage() {
        if (_stack.empty())
            return null;
        else
            return (WizardPage) _stack.peek();
    }

    /**
     * Callback for initializing the panel. By default does nothing.
     * Derived classes implementations, should initialize the wizard, and
     * especially the first page.
     */
    protected void init() {
    }

    /**
     * Callback for the "cancel" event. By default does nothing. Derived classes
     * implementations should cancel all modifications made to the composer
     * panel while the wizard was running. This method must not interact with
     * the user.
     */
    protected void cancel() {
    }

    /**
     * Callback for the "finish" event. By default does nothing. Derived classes
     * implementations should make actual modifications to the composer panel.
     * This method must not interact with the user.
     */
    protected void finish() {
    }

    /** Callback for the "help" event.  By default display the current page help.*/
    protected void help() {
        URL url;
        try {
            // Help looks in the documentation base plus the page's own relative URL. A failing URL
            // becomes null and is reported in the dialog below.
            url = new URL(getDocumentationBase() + getCurrentPage().getDocumentationURL());
        }
        catch (Exception ex) {
            url = null;
        }
        if (url == null
            || ilog.views.composer.util.swing.SwingFactories.showHTMLHelpFile(url
                .toString(), _owner) == null) {
            String[] message = new String[] {
                I18N.Get("WizardPanel_624_Cannot_load_help_file_"), //$NON-NLS-1$
                url != null ? url.toString() : "null" //$NON-NLS-1$
            };
            JOptionPane.showMessageDialog(
                this,
                message,
                I18N.Get("WizardPanel_626_No_Help"), //$NON-NLS-1$
                JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /** Returns the documentation base (file URL) .*/
    protected String getDocumentationBase() {
        // Note: this does not work outside Composer (composer specific).
        String sep = File.separator;
        // The path is resolved relative to the working directory, two levels up, then
        // doc/UserManual.
        return "file:" //$NON-NLS-1$
            + System.getProperty("user.dir") //$NON-NLS-1$
            + sep + ".." + sep + ".." //$NON-NLS-2$ //$NON-NLS-1$
            + sep + "doc" + sep + "UserManual" + sep; //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
    }

    /**
     * Focus manager that intercepts 'ENTER' key for simulating button click.
     */
    private static FocusManager _focusManager = new DefaultFocusManager() {
        public void processKeyEvent(Component c, KeyEvent e) {
            // Enter on any JComponent except a JTextArea is consumed and turned into a click on
            // the default button, so text areas can still receive newlines. Only KEY_PRESSED
            // clicks, but pressed, typed and released are all consumed, so one keystroke gives one
            // click.
            if (e.getKeyCode() == KeyEvent.VK_ENTER
                && (c instanceof JComponent)
                && !(c instanceof JTextArea)) {
                e.consume();
                if (e.getID() == KeyEvent.KEY_PRESSED) callDefaultButton((JComponent) c);
                return;
            } else
                super.processKeyEvent(c, e);
        }
    };

    /** Call the default button. */
    static void callDefaultButton(JComponent c) {
        WizardPage page = getPage(c);
        // A page that wants Enter for itself keeps the key: nothing is clicked, yet the event was
        // already consumed by the focus manager.
        if (page == null || !page.wantsEnter()) {
            JRootPane rootPane = c.getRootPane();
            if (rootPane != null) {
                JButton defaultButton = rootPane.getDefaultButton();
                // doClick(50) shows the button pressed for 50 ms, so the user sees which button
                // Enter activated.
                if (defaultButton != null && defaultButton.isEnabled())
                    defaultButton.doClick(50);
            }
        }
    }

    /** Reset dialog for showing. */
    private void reset() {
        _done = false;
        _cancelled = false;
        // The wizard's focus manager is global while the dialog is shown; done() puts the saved
        // one back, and so does closing the window instead of using Finish or Cancel.
        _oldFocusManager = FocusManager.getCurrentManager();
        FocusManager.setCurrentManager(_focusManager);
        // Go to initial page:
        _stack.setSize(0);
        _currentPage = null;
        setCurrentPage(getFirstPage(), true);
    }

    /** Called when wizard should terminate.  */
    private void done() {
        // _done must be set before the dialog is hidden, because the componentHidden listener
        // treats a hide without _done as a cancel.
        _done = true;
        _dialog.setVisible(false);
        FocusManager.setCurrentManager(_oldFocusManager);
        // Remove all pages:
        Component[] children = _pagePanel.getComponents();
        for (int i = 0; i < children.length; i++)
            if (children[i] instanceof WizardPage) ((WizardPage) children[i]).setWizard(null);
        // Every page is unregistered and removed at the end of a run, so pages must be added
        // again, or found by class name, before the next go().
        _pagePanel.removeAll();
    }

    /**
     * Call this method to run the wizard. Returns <code>true</code> iff the
     * user chose "Finished" to terminate.
     */
    public boolean go() {
        if (_dialog == null) {
            _dialog = new JDialog(_owner, _title, true);
            Container contentPane = _dialog.getContentPane();
            contentPane.setLayout(new BorderLayout());
            contentPane.add(this, BorderLayout.CENTER);
            _dialog.pack();
            _dialog.setLocationRelativeTo(_owner);
            _dialog.addComponentListener(new ComponentAdapter() {
                // Hiding the dialog by any means other than done(), such as the window close
                // button, counts as a cancel.
                public void componentHidden(ComponentEvent e) {
                    if (!_done) {
                        FocusManager.setCurrentManager(_oldFocusManager);
                        cancel();
                        _cancelled = true;
                    }
                }
            });
        }
        // reset() runs before init(), and reset() already calls setCurrentPage(getFirstPage()), so
        // the first page must be set before go() is called. A first page that init() sets only
        // takes effect on a later go(), and a null first page throws from setCurrentPage.
        reset();
        init();
        // The dialog is modal, so this call blocks until done() or a close hides it, and only then
        // is the result read.
        _dialog.setVisible(true);
        return !_cancelled;
    }

    /**
     * Returns the dialog.
     */
    protected JDialog getDialog() {
        return _dialog;
    }
    
    public Composer.Application getApplication() {
        return _application;
    }
}
