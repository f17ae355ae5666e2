/*
 * Fills the prototype being built with graphic objects loaded from a file. Browse stores the file
 * chooser's selection on the text field as a client property. loadFile reads that selection into a
 * private grapher document, shown in a scrollable view where objects can be selected but not moved
 * or edited. The typed text only enables Next and decides whether a reload is needed. On leaving,
 * all loaded objects or only the selected ones replace the group's elements, and
 * GroupUtils.setAbsoluteImageLocations is called with a URL built from the path text.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvManagerView;
import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.util.IlvFileChooserSelection;
import ilog.views.composer.Composer;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WTextField;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.interactor.IlvSelectInteractor;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvValueException;
import ilog.views.swing.IlvJScrollManagerView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class ImportGraphics extends PrototypeWizardPage
    implements ActionListener, DocumentListener, ManagerSelectionListener
{
    private static final long serialVersionUID = 7;
    
    private JTextField _fileField;
    private JButton _fileChooserButton;
    private JCheckBox _previewButton;
    /**
     * This document is created once in init and cleared on each entry. Its grapher feeds both the
     * preview and the import.
     */
    private IlvGrapherDocument _grapher;
    /**
     * Holds the trimmed field text of the last load that found objects. An empty string means
     * nothing is loaded.
     */
    private String _loadedFile = "";

    private JRadioButton _importAll;
    private JRadioButton _importSelection;

    /**
     * Client-property key under which the last Browse selection is stored on _fileField.
     */
    private static final String KEY = "__importGraphicsProtoWizard";
    
    public void init()
    {
        vspace();
        add(I18N.Get("ImportGraphics_1523_Choose_a_file_from_which_to_import_graphic_objects"));
        vspace(1);
        Box hbox = BoxUtils.hbox();
        _fileField = new WTextField();
        _fileField.addActionListener(this);
        _fileField.getDocument().addDocumentListener(this);
        hbox.add(_fileField);
        _fileChooserButton = new JButton(I18N.Get("ImportGraphics_1524_Browse___"));
        _fileChooserButton.setMargin(new Insets(0,5,0,5));
        _fileChooserButton.addActionListener(this);
        BoxUtils.hspace(hbox,1);
        hbox.add(_fileChooserButton);
	BoxUtils.alignCenterY(hbox);
        add(hbox);
        vspace(1);
        _previewButton = new JCheckBox(I18N.Get("ImportGraphics_1525_Preview"));
        _previewButton.setFont(BoxUtils.plainFont);
        _previewButton.addActionListener(this);
        _previewButton.setSelected(true);
        add(_previewButton);
        vspace(1);
             
        // A new document is made from the application's "Grapher" template around a new
        // IlvGrapher.
        _grapher = (IlvGrapherDocument)Composer.CONTEXT.
            newDocument(Composer.CONTEXT.getDocumentTemplate("Grapher"),
                        false, new IlvGrapher());
        IlvManagerView managerView = new IlvManagerView(_grapher.getGrapher());
	// Keep aspect ratio on resize
	managerView.setKeepingAspectRatio(true);
        managerView.setBackground(Color.white);
        managerView.setAntialiasing(true);
        // Add scrolling capability
        IlvJScrollManagerView scrollManagerView = new IlvJScrollManagerView(managerView);
        scrollManagerView.setPreferredSize(new Dimension(400, 400));
        // Move and edit are turned off, so the preview serves only to pick the objects to import.
        IlvSelectInteractor inter = new IlvSelectInteractor();
        inter.setMoveAllowed(false);
        inter.setEditionAllowed(false);
        managerView.pushInteractor(inter);
        // Selection changes in the preview update the import radio buttons through
        // selectionChanged.
        _grapher.getGrapher().addManagerSelectionListener(this);

        add(scrollManagerView);
        vspace();

        _importAll = new JRadioButton(I18N.Get("ImportGraphics_1526_Import_all_objects"));
        _importSelection = new JRadioButton(I18N.Get("ImportGraphics_1527_Import_selected_objects"));
        ButtonGroup bg = new ButtonGroup();
        bg.add(_importAll);
        bg.add(_importSelection);
	add(_importAll);
        add(_importSelection);
        // By default every loaded object is imported.
        _importAll.setSelected(true);
    }

    public boolean wantsEnter()
    {
        return true;
    }

    public void insertUpdate(DocumentEvent e)
    {
        checkFileName();
    }

    public void removeUpdate(DocumentEvent e)
    {
        checkFileName();
    }

    public void changedUpdate(DocumentEvent e)
    {
        checkFileName();
    }

    private void checkFileName()
    {
        // Enable next button only if there is a filename
        boolean ok = !_fileField.getText().trim().equals("");
        // Text made only of whitespace counts as empty. Whether the file can be read is checked
        // later, by loadFile.
        setNextEnabled(ok);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == _fileChooserButton)
        {
            IlvApplication application = Composer.CONTEXT;
            IlvFileChooserSelection[] selections =
                application.showFileChooser(null, null, 
                                            10, null,
                                            (JFrame)Composer.CONTEXT.getMainWindow());
            // Cancelling, or getting an empty selection, leaves the field and the preview
            // unchanged.
            if ((selections == null) || (selections.length == 0)) return;
            URL file = selections[0].getURL();
            if(file != null)
            {
                // The field shows only the URL path. The whole selection, including its filter, is
                // kept under KEY for loadFile.
                _fileField.setText(file.getPath());
                _fileField.putClientProperty(KEY, selections[0]);
                if (_previewButton.isSelected())
                {
                    // The file is loaded at once only while Preview is checked. Otherwise loading
                    // waits until leavePage.
                    loadFile(true);
                    _grapher.getGrapher().reDraw();
                }
            }
        }
        else if (e.getSource() == _previewButton)
        {
            // Unchecking Preview does not clear objects that are already loaded.
            if (_previewButton.isSelected())
            {
                loadFile(true);
                _grapher.getGrapher().reDraw();
            }
        }
        else if (e.getSource() == _fileField)
        {
            // Pressing Enter in the field forces a reload when Preview is checked.
            if (_previewButton.isSelected())
                loadFile(true);
        }
    }

    /** {@inheritDoc} */
    public void selectionChanged(ManagerSelectionChangedEvent e)
    {
        IlvGraphicEnumeration sels = _grapher.getGrapher().getSelectedObjects();
        // This is true only when two or more objects are selected: there must be a first element,
        // it must be non-null, and another must follow. With a single selected object it is false.
        _importSelection.setSelected(sels.hasMoreElements() &&
                                     sels.nextElement() != null &&
                                     sels.hasMoreElements());
    }

    /**
     * Loads the file into the preview grapher and returns true once it holds at least one object.
     * With reload false, the load is skipped when the trimmed text equals _loadedFile, so objects
     * already selected in the preview keep their selection. A load first deletes all objects.
     * Every failure shows an error dialog and returns false.
     */
    private boolean loadFile(boolean reload)
    {
        String filename = _fileField.getText().trim();
        if(filename.equals(""))
        {
            JOptionPane.showMessageDialog((JFrame)Composer.CONTEXT.getMainWindow(),
                                          I18N.Get("ImportGraphics_1534_Please_choose_a_file_"),
                                          I18N.Get("ImportGraphics_1535_No_File"),
                                          JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if(reload || !filename.equals(_loadedFile))
        {
            _grapher.getGrapher().deleteAll(false);
            try
            {
                IlvFileChooserSelection selection = (IlvFileChooserSelection)
                    _fileField.getClientProperty(KEY);
                // The file comes from the stored Browse selection, not from the typed text. A path
                // typed without using Browse has no selection and is rejected here.
                if(selection == null)
                {
                    JOptionPane.showMessageDialog((JFrame)Composer.CONTEXT.getMainWindow(),
                                                  I18N.Get("ImportGraphics_1534_Please_choose_a_file_"),
                                                  I18N.Get("ImportGraphics_1535_No_File"),
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // The document is loaded from the selection's URL with its filter.
                _grapher.loadDocument(selection.getURL(), selection.getFilter());
		_grapher.getGrapher().reDraw();
                IlvGraphicEnumeration objs = _grapher.getGrapher().getObjects();
                // A file with no objects counts as a failure. _loadedFile is left unchanged, so
                // the next call tries again.
                if(!objs.hasMoreElements())
                {
                    String[] message = {I18N.Get("ImportGraphics_1536_The_file_") + filename,
                                        I18N.Get("ImportGraphics_1537_does_not_contain_any_graphic_objects_"),
                                        I18N.Get("ImportGraphics_1538_Choose_another_JViews_file_")};
                    JOptionPane.showMessageDialog((JFrame)Composer.CONTEXT.getMainWindow(),
                                                  message,
                                                  I18N.Get("ImportGraphics_1539_Empty_File"),
                                                  JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // The text is recorded only after a load that found objects.
                _loadedFile = filename;
            }
            catch(Exception e)
            {
                // Any exception while loading is reported as a file that could not be opened.
                String[] message = {I18N.Get("ImportGraphics_1540_The_file_") + filename,
                                    I18N.Get("ImportGraphics_1541_could_not_be_opened_"),
                                    I18N.Get("ImportGraphics_1542_It_is_probably_not_a_JViews_file,_or_it_is_corrupt")};
                JOptionPane.showMessageDialog((JFrame)Composer.CONTEXT.getMainWindow(),
                                              message,
                                              I18N.Get("ImportGraphics_1543_Cannot_Open_JViews_File"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    public void enterPage()
    {
        // The field, the stored selection, the preview and _loadedFile are all reset, so each
        // visit starts with nothing loaded.
        _fileField.setText("");
        _fileField.putClientProperty(KEY, null);
        _grapher.getGrapher().deleteAll(true);
        _loadedFile = "";
    }

    public boolean leavePage()
    {
        // Passing false reuses a preview that is already loaded, so a selection made in it still
        // applies.
        if(loadFile(false))
        {
            IlvGraphicEnumeration objs;
            if(_importAll.isSelected())
                objs = _grapher.getGrapher().getObjects();
            else
                objs = _grapher.getGrapher().getSelectedObjects();

            // For example, choosing "selected objects" with nothing selected keeps the user on
            // this page.
            if(!objs.hasMoreElements())
            {
                String[] message = {I18N.Get("ImportGraphics_1544_No_objects_to_import__please_select_some_objects_")};
                JOptionPane.showMessageDialog((JFrame)Composer.CONTEXT.getMainWindow(),
                                              message,
                                              I18N.Get("ImportGraphics_1545_No_Objects"),
                                              JOptionPane.ERROR_MESSAGE);
                return false;
            }

            IlvGroup group = getGroup();
            // Remove all elements
            Enumeration<IlvGroupElement> en = group.getElements();
            // All existing elements are removed first, so afterwards the group holds only the
            // imported graphics.
            while(en.hasMoreElements())
                group.removeElement(en.nextElement());
            // Add imported graphics
            while(objs.hasMoreElements())
            {
                // Copy graphic into graphic element
                IlvGraphicElement element = new IlvGraphicElement(objs.nextElement());
                try
                {
                    IlvGraphicElement oldElement = element;
                    // Each object is wrapped, then copied, and the wrapper is disposed. If the
                    // copy throws IlvValueException, the wrapper around the loaded object itself
                    // is added instead.
                    element = (IlvGraphicElement)element.copy();
                    oldElement.dispose();
                    
                }
                catch(IlvValueException e) {}
                group.addElement(element);
                // GroupUtils.unicizeName is applied to each element after it joins the group.
                GroupUtils.unicizeName(getGroup(), element, false);
            }
            setModified(true);
            // Set images absolute locations
            String filename = _fileField.getText().trim();
            try
            {
                // The URL is "file:" followed by the path text. A MalformedURLException only skips
                // the image step, and the import still returns true.
                URL url = new URL("file:"+filename);
                GroupUtils.setAbsoluteImageLocations(group, url);
            }
            catch(MalformedURLException e)
            {
                // Do nothing
            }
            return true;
        }
        else
            return false;

    }

    public String getNextPageName()
    {
        // After importing, the wizard moves to the page named LastPage.
        return "LastPage";
    }
}
