/*
 * Collects Java Bean generation options in a page-by-page Swing wizard and then generates beans
 * from one prototype or from a whole prototype library. Every page reads from and writes to the
 * single IlvPrototypeBeanGenerator held by the wizard, so what one page stores is what later pages
 * show. generateBeans must start the flow: it resets the generator, fills defaults, and walks
 * FirstPage, ProtoPage, DirectoryPage, OptionsPage and LastPage in that order. finish hands the
 * stored values to generate, which runs sources, icons, compilation and JAR creation on a
 * background thread. readResources and writeResources carry the directory and tool commands to and
 * from settings.
 */
package ilog.views.composer.prototypes;

import ilog.views.appframe.docview.IlvDocument;
import ilog.views.appframe.settings.IlvSettings;
import ilog.views.appframe.settings.IlvSettingsElement;
import ilog.views.appframe.settings.IlvSettingsQuery;
import ilog.views.composer.Composer;
import ilog.views.composer.prototypes.choosers.PrototypeChooser;
import ilog.views.composer.prototypes.choosers.PrototypeEvent;
import ilog.views.composer.prototypes.choosers.PrototypeListener;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.io.IlvReadFileException;
import ilog.views.prototypes.IlvPrototype;
import ilog.views.prototypes.IlvPrototypeLibrary;
import ilog.views.prototypes.beans.IlvPrototypeBeanGenerator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  A wizard panel that generates Java Beans from prototypes.
 */

public class BeanWizard extends WizardPanel {
    private static final long serialVersionUID = 7L;
    
  // Bean generator
  private IlvPrototypeBeanGenerator beanGenerator;
  /**
   * False from just before the generation thread starts until that thread's finally block runs, so
   * isReady reports whether a generation is still in progress.
   */
  private boolean ready = true;
  /**
   * Becomes true when the user confirms the tool dialog or when readResources finds all four
   * settings; writeResources saves the compiler, class path and jar command only while it is true.
   */
  private boolean configured = false;

  /**
   * Child element names looked up under the "prototypesExtensionDefaults" settings element by both
   * readResources and writeResources.
   */
  private static final String BEANS_DIRECTORY = "beansDirectory";
  private static final String BEANS_JAVA_COMPILER = "beansJavaCompiler";
  private static final String BEANS_CLASS_PATH = "beansClassPath";
  private static final String BEANS_JAR_COMMAND = "beansJarCommand";

  //  Constructor 
  BeanWizard() {
    super(Composer.CONTEXT, I18N.Get("BeanWizard_1_Bean_Wizard")); 
    setPreferredSize(new Dimension(600, 500));
    beanGenerator = new IlvPrototypeBeanGenerator();
    // The relative icon path is made absolute against the working directory at construction time,
    // not at generation time.
    beanGenerator.setDefaultIcon(new File("images/ilog.gif").getAbsolutePath());
    // Two relative entries are appended with the platform separator; for example, with ":" and an
    // existing "a.jar" the path becomes "a.jar:../../classes/jviewsall.jar:.".
    beanGenerator.setClassPath(beanGenerator.getClassPath() + File.pathSeparator +
                               "../../classes/jviewsall.jar" + File.pathSeparator +
                               ".");
  }
  
  protected void initIconBox(JPanel iconBox) {
    // Fills the decorative side panel: an image, a gap, three stacked title lines, and then
    // everything centered.
    iconBox.add(new JLabel(new ImageIcon(Composer.CONTEXT.resolveURL("images/prototypes/beanwizi.gif"))));
    BoxUtils.vspace(iconBox, 10);
    BoxUtils.add(iconBox, I18N.Get("BeanWizard_6_ILOG_JViews")); 
    BoxUtils.add(iconBox, I18N.Get("BeanWizard_7_Bean")); 
    BoxUtils.add(iconBox, I18N.Get("BeanWizard_8_Wizard")); 
    WizardPage.alignCenter(iconBox);
  }
    
    //  Accessors 

  // Return the bean generator
  IlvPrototypeBeanGenerator getBeanGenerator() {
    // Returns the wizard's own generator instance, so callers change the same state the pages use.
    return beanGenerator;
  }

    //  Check for generation ready 

  // Return whether the bean generator is ready to start the generation
  public boolean isReady() {
    return ready;
  }
  
    //  Initialization 
  
  // Set the prototype name
  private void setProtoName(String name) {
    // Only setDefaults calls this and the two setters below; the pages write to the generator
    // directly without going through initOptions.
    beanGenerator.setPrototypeName(name);
    initOptions();
  }

  // Set the destination directory
  private void setDirectory(String dir) {
    beanGenerator.setDirectory(dir);
    initOptions();
  }

  // Set the package name
  private void setPackageName(String packageName) {
    beanGenerator.setPackageName(packageName);
    initOptions();
  }
  
  // Initialize the options 
  private void initOptions() {
  }

    //  Wizard flow 
  
  // Generate Java Beans
  public void generateBeans() throws IOException {
    // The order matters: reset clears the generator first, setDefaults then fills the name,
    // directory and package, and the first page must be set before go starts the flow.
    beanGenerator.reset();
    setDefaults();
    setFirstPage(new FirstPage());
    go();            // start
  }
  
  public void finish() {
    // All values come back from the generator that the pages filled. For a bare library name such
    // as "shapes", getPrototype returns null, so generate builds beans for the whole library.
    generate(beanGenerator.getPrototypeName(),
             getPrototype(beanGenerator.getPrototypeName()),
             getLibrary(beanGenerator.getPrototypeName()),
             beanGenerator.getDirectory(),
             beanGenerator.getPackageName(),
             beanGenerator.getBaseClass(),
             beanGenerator.isGeneratingIcons(),
             beanGenerator.isMakingJar());
  }
  
    // First page 
  
  class FirstPage extends WizardPage {
      private static final long serialVersionUID = 7L;
      
    public void init() {
      // Shows only static welcome text, so Next is enabled at once.
      vspace();
      add(I18N.Get("BeanWizard_9_Welcome_to_the_"), I18N.Get("BeanWizard_10_Bean_Wizard"),
          I18N.Get("BeanWizard_p_5__"));
      vspace();
      add(I18N.Get("BeanWizard_12_This_wizard_will_automatically_generate_Java_Beans")); 
      add(I18N.Get("BeanWizard_13_so_that_you_can_import_your_custom_graphic_objects")); 
      vspace();
      add(I18N.Get("BeanWizard_14_If_you_have_not_built_any_prototypes_yet,_use_the_"));
      add(I18N.Get("BeanWizard_15_to_get_started_"));
      add(new JLabel(new ImageIcon(Composer.CONTEXT.resolveURL("images/prototypes/protowiz.gif"))));

      vspace();
      add(I18N.Get("BeanWizard_17_Click___Next___to_begin_"));
      vspace();
      setNextEnabled(true);
    }

    public WizardPage getNextPage() {
      // Each call builds a new page, so values are shown from the generator rather than kept in
      // old widgets.
      return new ProtoPage();
    }
  }

    // Prototype selection 
  
  class ProtoPage extends WizardPage
    implements PrototypeListener {
      private static final long serialVersionUID = 7L;
      
    /**
     * Created in init; prototypeSelected reads the current choice from it rather than from the
     * event.
     */
    PrototypeChooser _chooser; // prototype chooser widget
    
    public void init() {
      vspace();
      add(I18N.Get("BeanWizard_18_Select_the_"), I18N.Get("BeanWizard_19_prototype_or_the_library"),
          I18N.Get("BeanWizard_20__from_which_you_want"));
      add(I18N.Get("BeanWizard_21_to_generate_Java_Beans_"));
      vspace();
      _chooser = new PrototypeChooser(null, null);
      // The listener is registered before any preselection, so the generator hears about every
      // chooser change.
      _chooser.addPrototypeListener(this);
      add(_chooser);
      // A stored name such as "shapes.button" preselects that prototype and its library; a bare
      // "shapes" gives a null prototype, so only the library is selected.
      if (beanGenerator.getPrototypeName() != null) {
        _chooser.setPrototype(
          getPrototype(beanGenerator.getPrototypeName()));
        _chooser.setLibrary(
          getLibrary(beanGenerator.getPrototypeName()));
      }
      vspace(10);
    }
    
    public void prototypeSelected(PrototypeEvent e) {
      // Exactly one of three cases applies. With a prototype, the name becomes
      // "library.prototype". With only a library, the name becomes the library name. With neither,
      // the name is cleared and Next is disabled.
      String libname = null;
      if (_chooser.getPrototype() != null) { 
        // User selected a prototype
        beanGenerator.setPrototypeName(
          _chooser.getPrototype().getLibrary().getName() + "." + 
          _chooser.getPrototype().getName());
        libname = _chooser.getPrototype().getLibrary().getName();
        setNextEnabled(true);
      } else if (_chooser.getLibrary() != null) {
        // User selected a library
        beanGenerator.setPrototypeName(_chooser.getLibrary().getName());
        libname = _chooser.getLibrary().getName();
        setNextEnabled(true);
      } else {
        beanGenerator.setPrototypeName(null);
        setNextEnabled(false);
      }
      // With library "shapes", the directory becomes the absolute path of "shapes" plus the
      // translated suffix, resolved in the working directory, and the package becomes "shapes",
      // which replaces anything typed earlier.
      if (libname != null) {
        // Match the directory and the package name with the library name
        beanGenerator.setDirectory(new File(libname + 
                   I18N.Get("BeanWizard_23_Beans")).getAbsolutePath());
        beanGenerator.setPackageName(libname);
        beanGenerator.setPrototypeName(beanGenerator.getPrototypeName());
      }
    }

    public WizardPage getNextPage() {
      // The directory page reads the directory and package that this page just derived from the
      // library name.
      return new DirectoryPage();
    }
  }

    // Directory, package and base class selection 
  
  class DirectoryPage extends WizardPage
    implements ActionListener,
    DocumentListener {
    
      private static final long serialVersionUID = 7L;
      private JTextField _dirField;
    private JButton _fileChooserButton;
    private JTextField _packageField;
    private JComboBox<String> _baseClassCombo;
    private JTextArea _explanationText;
    
    public void enterPage()  {
      // The page is rebuilt on every entry, so coming back to it shows the generator's current
      // values in fresh widgets.
      removeAll();
      
      vspace();
      add(I18N.Get("BeanWizard_24_Choose_the_"), I18N.Get("BeanWizard_25_directory"),
          I18N.Get("BeanWizard_26__where_the_generated_files_will_be_placed_")); 
      vspace(1);
      
      Box hbox = BoxUtils.hbox();
      _dirField = new WTextField();
      // The listener is attached before the stored text is set further down, so that setText
      // already runs checkFileName and sets the Next state.
      _dirField.getDocument().addDocumentListener(this);
      hbox.add(_dirField);
      _fileChooserButton = new JButton(I18N.Get("BeanWizard_27_Browse___")); 
      _fileChooserButton.setMargin(new Insets(0, 5, 0, 5));
      _fileChooserButton.addActionListener(this);
      BoxUtils.hspace(hbox, 1);
      hbox.add(_fileChooserButton);
      BoxUtils.alignCenterY(hbox);
      
      add(hbox);
      
      vspace();
      add(new JSeparator());
      vspace();
      add(I18N.Get("BeanWizard_28_You_can_specify_the_"), I18N.Get("BeanWizard_29_package_name"),
          I18N.Get("BeanWizard_30__of_your_Java_Beans_classes_")); 
      vspace(1);
      _packageField = new WTextField();
      _packageField.getDocument().addDocumentListener(this);
      add(_packageField);
      
      vspace();
      add(new JSeparator());
      vspace();
      add(I18N.Get("BeanWizard_31_Choose_the_"), I18N.Get("BeanWizard_32_base_class"),
          I18N.Get("BeanWizard_33__from_which_your_Java_Beans_will_be_subclassed_")); 
      vspace(1);
      // The fixed list of base class names; actionPerformed holds an explanation text for each of
      // these four strings.
      String[] baseClasses = {"java.awt.Component",
			      "java.awt.Panel",
                              "javax.swing.JComponent",
			      "com.sun.java.swing.JComponent"};
      _baseClassCombo = new JComboBox<String>(baseClasses);
      
      // JComboBox fires an action event from setSelectedItem as well, so restoring a stored base
      // class also stores it again and fills the explanation text.
      _baseClassCombo.addActionListener(this);
      add(_baseClassCombo);
      vspace();
      _explanationText = new JTextArea();
      _explanationText.setEditable(false);
      _explanationText.setBackground(getBackground());
      add(_explanationText);      
      vspace();

      if (beanGenerator.getDirectory() != null)
        _dirField.setText(beanGenerator.getDirectory());
      if (beanGenerator.getPackageName() != null)
        _packageField.setText(beanGenerator.getPackageName());
      if (beanGenerator.getBaseClass() != null)
	_baseClassCombo.setSelectedItem(beanGenerator.getBaseClass());
    }

    public void insertUpdate(DocumentEvent e) { checkFileName(); }
    public void removeUpdate(DocumentEvent e) { checkFileName(); }
    public void changedUpdate(DocumentEvent e) { checkFileName(); }

    private void checkFileName() {
      // Both fields are trimmed; a blank value is not stored, so the generator keeps the last
      // non-blank directory or package. For example "  " trims to "", the value is left unchanged
      // and Next is disabled.
      String dir  = _dirField.getText().trim();
      String pack = _packageField.getText().trim();      
      if (!dir.equals(""))
        beanGenerator.setDirectory(dir);
      if (!pack.equals(""))
        beanGenerator.setPackageName(pack);
      // Next needs both fields non-blank; whether the directory exists is checked later in
      // leavePage.
      setNextEnabled(!dir.equals("") && !pack.equals(""));
    }
    
    // Called when one of the buttons is pressed 
    public void actionPerformed(ActionEvent e) {
      // The browse button and the base class combo share this listener, so the event source
      // decides which branch runs.
      if (e.getSource() == _fileChooserButton) {
        File dir = 
          SwingFactories.chooseFile(I18N.Get("BeanWizard_38_Choose_Beans_Directory"), // dialog title
                                    true,                                      // save
                                    true,                                      // trackdir
                                    null,                                      // no default extension
                                    null,                                      // no extension description
                                    new File(_dirField.getText()),             // default file
                                    (JFrame)Composer.CONTEXT.getMainWindow(),  // parent
                                    null);                                     // mime type
        if (dir == null)
          return;
	// When the chooser returns an existing plain file such as /a/b/x.txt, its parent /a/b is used;
	// a path that does not exist is kept as typed.
	String dirName = dir.getAbsolutePath();
	if (dir.exists() && !dir.isDirectory()) // Got a file instead of a directory
	  dirName = dir.getParent();

        // checkBeansDirectory may create the directory or show an error; only a usable directory
        // is stored, and setText then runs checkFileName once more.
        if (checkBeansDirectory(dirName)) {
          beanGenerator.setDirectory(dirName);
          _dirField.setText(beanGenerator.getDirectory());
        }
      } else if (e.getSource() == _baseClassCombo) {
        // The chosen string is stored before the explanation is picked, and each branch compares
        // the stored value against one of the four fixed names.
        beanGenerator.setBaseClass((String)_baseClassCombo.getSelectedItem());
	if (beanGenerator.getBaseClass().equals("java.awt.Component")) {
	  _explanationText.setText(I18N.Get("BeanWizard_40_Select_the_base_class___java_awt_Component___n") +
                               I18N.Get("BeanWizard_41_to_generate_lightweight_AWT_components__n") +
			       I18N.Get("BeanWizard_42__n") +
			       I18N.Get("BeanWizard_43_This_is_the_most_common_choice_"));
	} else if (beanGenerator.getBaseClass().equals("java.awt.Panel")) {
	    _explanationText.setText(I18N.Get("BeanWizard_45_Select_the_base_class___java_awt_Panel___n") +
                               I18N.Get("BeanWizard_46_to_generate_heavyweight_AWT_components__n") +
			       I18N.Get("BeanWizard_47__n") +
			       I18N.Get("BeanWizard_48_Choose_this_only_if_you_need_your_component_to_hav") +
			       I18N.Get("BeanWizard_49_an_associated_window_"));
	  
	} else if (beanGenerator.getBaseClass().equals("javax.swing.JComponent")) {
	    _explanationText.setText(I18N.Get("BeanWizard_51_Select_the_base_class___javax_swing_JComponent___n") +
                               I18N.Get("BeanWizard_52_to_generate_Swing_(JFC)_1_1_components__n") +
			       I18N.Get("BeanWizard_53__n") +
			       I18N.Get("BeanWizard_54_You_may_need_to_generate_Swing_components_if_your_") +
			       I18N.Get("BeanWizard_55_Java_IDE_does_not_accept_to_mix_Swing_and_AWT_comp"));
	} else if (beanGenerator.getBaseClass().equals("com.sun.java.swing.JComponent")) {
	    _explanationText.setText(I18N.Get("BeanWizard_57_Select_the_base_class___com_sun_java_swing_JCompon") +
                               I18N.Get("BeanWizard_58_to_generate_Swing_(JFC)_1_0_components__n") +
			       I18N.Get("BeanWizard_59__n") +
			       I18N.Get("BeanWizard_60_Use_this_base_class_if_your_Java_IDE_does_not_supp") +
			       I18N.Get("BeanWizard_61_Swing_1_1_yet_"));
	  
	}
      }
    }
    
    public boolean leavePage() {
      // Validates, and if needed creates, the stored directory with mkdirs; a false result after
      // the error dialog means this page should not be left.
      return checkBeansDirectory(beanGenerator.getDirectory());
    }

    public WizardPage getNextPage() {
      return new OptionsPage();
    }
  }
  
    // Generation options 

  class OptionsPage extends WizardPage
    implements ItemListener,
    ActionListener {
    
    private static final long serialVersionUID = 7L;
    
    private JCheckBox _autoIconsBox;
    private JCheckBox _makeJarBox;
    private JButton   _configureIcons;
    private JButton   _configureCompiler;
    
    public void enterPage() {
      // Rebuilt on each entry; both check boxes start from the generator's flags, and each
      // configure button is enabled only while its option is on.
      removeAll();
    
      vspace();
      add(I18N.Get("BeanWizard_62_Check_the_box_below_if_you_want_the_icons_of_your_")); 
      add(I18N.Get("BeanWizard_63_to_be_generated_automatically_"));

      vspace(1);
      _autoIconsBox = new JCheckBox(I18N.Get("BeanWizard_64_Generate_bean_icons")); 
      _autoIconsBox.setSelected(beanGenerator.isGeneratingIcons());
      _autoIconsBox.addItemListener(this);
      add(_autoIconsBox);
      vspace();
      add(I18N.Get("BeanWizard_65_You_can_preview_and_change_the_icons_of_your_beans")); 
      vspace(1);
      _configureIcons = new JButton(I18N.Get("BeanWizard_66_Configure_Icons___")); 
      _configureIcons.setEnabled(beanGenerator.isGeneratingIcons());
      _configureIcons.setMargin(new Insets(2, 2, 2, 2));
      _configureIcons.setFont(BoxUtils.plainFont);
      _configureIcons.addActionListener(this);
      add(_configureIcons);

      vspace();
      add(new JSeparator());
      vspace();
      add(I18N.Get("BeanWizard_67_Check_the_box_below_if_you_want_your_beans_to_be_c")); 
      add(I18N.Get("BeanWizard_68_and_packed_into_a_JAR_file,_ready_to_be_loaded_in_")); 
      vspace(1);
      _makeJarBox = new JCheckBox(I18N.Get("BeanWizard_69_Compile_and_build_JAR_file")); 
      _makeJarBox.setSelected(beanGenerator.isMakingJar());
      _makeJarBox.addItemListener(this);
      add(_makeJarBox);
      vspace();
      add(I18N.Get("BeanWizard_70_You_can_configure_the_Java_compiler,_the_class_pat")); 
      vspace(1);
      _configureCompiler = new JButton(I18N.Get("BeanWizard_71_Configure_Commands___")); 
      _configureCompiler.setEnabled(beanGenerator.isMakingJar());
      _configureCompiler.setMargin(new Insets(2, 2, 2, 2));
      _configureCompiler.setFont(BoxUtils.plainFont);
      _configureCompiler.addActionListener(this);
      add(_configureCompiler);
      
      vspace(20);
      setNextEnabled(true);
    }
    
    public void itemStateChanged(ItemEvent e) {
      // Either check box triggers this, so both flags are read again each time and the two buttons
      // follow them.
      beanGenerator.setGeneratingIcons(_autoIconsBox.isSelected());
      beanGenerator.setMakingJar(_makeJarBox.isSelected());
      _configureIcons.setEnabled(beanGenerator.isGeneratingIcons());
      _configureCompiler.setEnabled(beanGenerator.isMakingJar());
    }

    public void actionPerformed(ActionEvent e) {
      // Both buttons open modal dialogs that change the generator directly, so nothing needs to be
      // stored here afterwards.
      if (e.getSource() == _configureIcons)
        customizeIcons(beanGenerator, beanGenerator.getPrototypeName());
      else if (e.getSource() == _configureCompiler)
        configureBeanGenerator(beanGenerator);
    }

    public WizardPage getNextPage() {
      return new LastPage();
    }
  }

    // Summary and generation

  class LastPage extends WizardPage {
    private static final long serialVersionUID = 7L;
      
    public void enterPage() {
      // Lists the final stored values; boolean flags appear as "true" or "false" because they are
      // concatenated into strings.
      removeAll();
      
      vspace();
      add(I18N.Get("BeanWizard_72_You_have_selected_the_following_choices_")); 
      vspace();
      add("    ", I18N.Get("BeanWizard_73_Prototype_or_library_name"), I18N.Get("BeanWizard_p_16___") + beanGenerator.getPrototypeName());
      add("    ", I18N.Get("BeanWizard_75_Directory"), I18N.Get("BeanWizard_p_17___") + beanGenerator.getDirectory());
      add("    ", I18N.Get("BeanWizard_77_Package_name"), I18N.Get("BeanWizard_p_18___") + beanGenerator.getPackageName());
      add("    ", I18N.Get("BeanWizard_79_Base_class"), I18N.Get("BeanWizard_p_19___") + beanGenerator.getBaseClass());
      add("    ", I18N.Get("BeanWizard_81_Generate_icons"), I18N.Get("BeanWizard_p_20___") + beanGenerator.isGeneratingIcons());
      add("    ", I18N.Get("BeanWizard_83_Generate_JAR_file"), I18N.Get("BeanWizard_p_21___") + beanGenerator.isMakingJar());
      vspace(10);
      add(I18N.Get("BeanWizard_85_Click___Finish___to_accept_these_choices_and_start")); 
      add(I18N.Get("BeanWizard_86_your_Java_Beans_")); 
      vspace(1);
      add(I18N.Get("BeanWizard_87_Click___Back___if_you_want_to_modify_your_choices_")); 
      vspace(1);
      add(I18N.Get("BeanWizard_88_Click___Cancel___to_cancel_the_generation_of_your_")); 
      vspace(10);
      // Finish is enabled only on this page, and it leads to finish and then to generate.
      setFinishEnabled(true);
    }
  }

  // Generate Java Beans 
  private void generate(final String protoName,
                        final IlvPrototype proto,
                        final IlvPrototypeLibrary lib,
                        final String dirName,
                        final String packageName,
			final String baseClass,
                        final boolean makeIcons,
                        final boolean makeJar) {
    
    // Every option is written back into the generator before writeOptions is called, so that call
    // sees the final choices.
    beanGenerator.setPrototypeName(protoName);
    beanGenerator.setDirectory(dirName);
    beanGenerator.setPackageName(packageName);
    beanGenerator.setBaseClass(baseClass);
    beanGenerator.setGeneratingIcons(makeIcons);
    beanGenerator.setMakingJar(makeJar);
    beanGenerator.writeOptions();
    
    // The only option is Stop; after a press, dialogPane.getValue holds that option's text.
    final String[] options = {I18N.Get("BeanWizard_89_Stop")}; 
    final JOptionPane dialogPane = 
      new JOptionPane(I18N.Get("BeanWizard_90_Generating_Java_Beans_for___")   
                      + protoName + I18N.Get("BeanWizard_p_22______"),       
                      JOptionPane.PLAIN_MESSAGE, 
                      JOptionPane.YES_NO_OPTION,   
                      null, 
                      options);
    final JDialog dialog = dialogPane.createDialog(BeanWizard.this, 
                                                   I18N.Get("BeanWizard_92_Generating_Java_Beans")); 
    // Runs the steps in a fixed order: sources, then icons if requested, then, for a JAR, compile,
    // copy data files and build the JAR. The first failure logs, shows an error and returns, which
    // skips all later steps.
    Thread generateThread = new Thread() {
      public void run() {
        message(I18N.Get("BeanWizard_93_Java_Beans_generation_started_for___") + // logging message
                protoName +  I18N.Get("BeanWizard_p_23_____")); 

        // Generate source files
        message(I18N.Get("BeanWizard_95_-_generating_source_files____")); // logging message
        try {
          try {
            // A non-null prototype generates one bean; otherwise every prototype of the library is
            // generated.
            if (proto != null)
              beanGenerator.generateBean(proto, null);
            else
              beanGenerator.generateBeans(lib);
          } catch(IOException e) {
            error(I18N.Get("BeanWizard_96_Source_file_generation_failed__"), e.getMessage()); // logging warning/error message
            return;
          }
          
          if (makeIcons) {
            // Generate icons
            message(I18N.Get("BeanWizard_97_-_generating_icons____")); // logging message
            try {
              beanGenerator.generateBeanIcons();
            } catch(IOException e) {
              error(I18N.Get("BeanWizard_98_Icons_generation_failed__"), e.getMessage()); // logging warning/error message
              return;
            }
          }
          
          if (makeJar) {
            // Compile
            message(I18N.Get("BeanWizard_99_-_compiling____")); // logging message
            try {
              // compile and makeJar report problems as a non-null status string, which is shown as
              // the error text with an empty detail.
              String status = beanGenerator.compile();
              if (status != null) {
                error(status, ""); // logging warning/error message
                return;
              }
            } catch (IOException ioe) {
              error(I18N.Get("BeanWizard_100_Error__"), ioe.getMessage()); // logging warning/error message
              return;
            }
            
            // Copy data files
            message(I18N.Get("BeanWizard_101_-_copying_data_files____")); // logging message
            try {
              beanGenerator.copyDataFiles();
            } catch(IOException ioe) {
              error(I18N.Get("BeanWizard_102_Error__"), ioe.getMessage()); // logging warning/error message
              return;
            }
            
            // Make JAR file
            message(I18N.Get("BeanWizard_103_-_generating_JAR_file____")); // logging message
            try {
              String status = beanGenerator.makeJar();
              if (status != null) {
                error(status, ""); // logging warning/error message
                return;
              }
            } catch(IOException ioe) {
              error(I18N.Get("BeanWizard_104_Error__"), ioe.getMessage());   // logging warning/error message
              return;
            }
          }
          
        } catch(Exception ex) {
          // Any exception other than the IOExceptions handled per step ends here: the wait dialog
          // is hidden and the message goes to the log and to a Stopped dialog.
          dialog.setVisible(false);
          message(I18N.Get("BeanWizard_p_24_***_") + ex.getMessage());
          JOptionPane.showMessageDialog((JFrame)Composer.CONTEXT.getMainWindow(),
                                        ex.getMessage(),
                                        I18N.Get("BeanWizard_106_Stopped"),  
                                        JOptionPane.PLAIN_MESSAGE);
          return;
        } finally {
          // Because every early return passes through finally, ready is always reset and the wait
          // dialog always closed, whether the run succeeds, fails or stops.
          ready = true;
          dialog.setVisible(false);
        } 
        
        // Done
        message(beanGenerator.getBeanCount() + 
                I18N.Get("BeanWizard_107__bean") +  
                (beanGenerator.getBeanCount() > 1 ? I18N.Get("BeanWizard_108_s") : "") +  // logging message
                I18N.Get("BeanWizard_109__generated_in_____") + dirName + I18N.Get("BeanWizard_p_25_____n")); 
        // Show completion dialog
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog((JFrame)Composer.CONTEXT.getMainWindow(),
                                      I18N.Get("BeanWizard_111_Your_Java_Beans_have_been_generated_successfully!"),  
                                      I18N.Get("BeanWizard_112_Java_Beans_Generated"),  
                                      JOptionPane.PLAIN_MESSAGE);
      }
    };
    // Set before the thread starts, so isReady is already false when this method goes on.
    ready = false;
    // The wizard dialog is hidden so that only the progress dialog and the result dialogs remain
    // on screen.
    getDialog().setVisible(false);
    
    // Start generateThread and show waiting dialog
    Toolkit.getDefaultToolkit().sync();
    
    // Minimum priority leaves the event thread free to paint and to react to the Stop button.
    generateThread.setPriority(Thread.MIN_PRIORITY);
    generateThread.start();
    
    // The waiting dialog is only shown on Sun VMs newer than 1.1
    String version = System.getProperty("java.version");
    String vendor = System.getProperty("java.vendor");
    // On any other VM vendor or version the wait dialog is never shown, and generate returns while
    // the thread keeps running.
    if (vendor != null && vendor.startsWith("Sun") &&
        version != null && !version.startsWith("1.1")) {
      // The dialog made by createDialog is modal, so this call blocks until Stop is pressed or the
      // thread hides the dialog in its finally block.
      dialog.setVisible(true);
      // When the thread hid the dialog itself, no option was chosen and getValue is not the Stop
      // text, so stop is only requested after the user presses a button.
      if (I18N.Get("BeanWizard_117_Stop").equals(dialogPane.getValue())) { 
        beanGenerator.stop();
      }
    }
  }
  
  
    // Set default directory and package name 
  
  private void setDefaults() {
    PrototypePalette palette = PrototypesExtension.Get().getPrototypePalette();
    IlvPrototype curProto   = null;
    IlvPrototypeLibrary curLib = null;
    String     curName = null;
    // The active document decides the default; a GroupBuffer that edits an existing prototype
    // gives a full "library.prototype" name.
    IlvDocument buffer = Composer.CONTEXT.getActiveDocument(true);
    // Only a GroupBuffer has an original prototype; any other document, such as a drawing, falls
    // back to the palette's current library.
    if (buffer instanceof GroupBuffer &&
        (((GroupBuffer)buffer).getOriginalPrototype() != null)) {
      curProto   = ((GroupBuffer)buffer).getOriginalPrototype();
      curLib = curProto.getLibrary();
      // For library "shapes" and prototype "button" this gives "shapes.button", the same form that
      // ProtoPage stores.
      curName = curLib.getName()+"."+curProto.getName();
    } else {
      curLib = palette.getCurrentLibrary();
      if (curLib != null)
        curName = curLib.getName();
    }
    
    // The current document or palette choice replaces the stored name only when no name is set
    // yet, or when it names something different. Otherwise the stored directory, name and package
    // are applied again. With neither a document prototype nor a palette library, curName is null
    // and the else branch runs, so curLib is never read while it is null.
    if (curName != null && (beanGenerator.getPrototypeName() == null ||
        !beanGenerator.getPrototypeName().equals(curName))) {
      // The directory is derived as in ProtoPage: the library name plus the translated suffix,
      // made absolute against the working directory.
      setDirectory(new File(curLib.getName() + 
                     I18N.Get("BeanWizard_119_Beans")).getAbsolutePath());
      setProtoName(curName);
      setPackageName(curLib.getName());
    } else {
      // These calls store the current values again, so the stored choice from the last run
      // survives when the same source is still active.
      setDirectory(beanGenerator.getDirectory());
      setProtoName(beanGenerator.getPrototypeName());
      setPackageName(beanGenerator.getPackageName());
    }
  }
  
  // Check for directory 
  
  private boolean checkBeansDirectory(String dirName) {
    // Three outcomes: an existing directory gives true; an existing non-directory gives an error
    // and false; a missing path is created with mkdirs, parents included, and gives false with an
    // error only if creation fails.
    File dir = new File(dirName);
    if (!dir.isDirectory()) {
      if (dir.exists()) {
	String[] msg = {I18N.Get("BeanWizard_124_The_file_")+dirName,  
			I18N.Get("BeanWizard_125_already_exists_but_is_not_a_directory_"),
			I18N.Get("BeanWizard_126_Please_try_again_with_another_directory_")};  
	JOptionPane.showMessageDialog((JFrame)Composer.CONTEXT.getMainWindow(), msg,
				      I18N.Get("BeanWizard_127_Error"),  
				      JOptionPane.ERROR_MESSAGE);
	return false;
      } else if (!dir.mkdirs()) {
	String[] msg = {I18N.Get("BeanWizard_120_The_directory_")+dirName,  
			I18N.Get("BeanWizard_121_could_not_be_created_"),
			I18N.Get("BeanWizard_122_Please_try_again_with_another_directory_")};  
	JOptionPane.showMessageDialog((JFrame)Composer.CONTEXT.getMainWindow(), msg,
				      I18N.Get("BeanWizard_123_Error"),  
				      JOptionPane.ERROR_MESSAGE);
	return false;
      }
    }
    return true;
  }
  
  // Configure the Java compiler, the class path and the jar command 
  
  private boolean configureBeanGenerator(final IlvPrototypeBeanGenerator generator) {
    // Builds an OK/Cancel dialog with three editable rows; the generator changes only on OK, so
    // Cancel leaves it untouched.
    JPanel javacPanel = new JPanel(false);
    JPanel classPathPanel = new JPanel(false);
    JPanel jarPanel = new JPanel(false);

    final JTextField javacField = new JTextField(generator.getJavaCompiler());
    // The class path field has no browse button; it takes the compiler row's preferred size so
    // both rows line up at the same width.
    final JTextField classPathField = new JTextField() {
        private static final long serialVersionUID = 7L;
        public Dimension getPreferredSize() {
          return javacPanel.getPreferredSize();
        }
      };
    classPathField.setText(generator.getClassPath());
    final JTextField jarField = new JTextField(generator.getJarCommand());
    
    JButton javacButton = new JButton(I18N.Get("BeanWizard_p_31____"));
    javacButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The chosen compiler file replaces the field text as an absolute path; cancelling the
        // chooser returns null and leaves the text as it was.
        File file = 
          SwingFactories.chooseFile(I18N.Get("BeanWizard_129_Choose_Java_Compiler"),
                                    false,                           // open
                                    false,                           // no directory tracking
                                    null,                            // no default extension
                                    null,                            // no description
                                    new File(javacField.getText()),  // default file
                                    (JFrame)Composer.CONTEXT.getMainWindow(), // parent
                                    null);                           // mime type
        if (file != null)
          javacField.setText(file.getAbsolutePath());
      }
    });
    
    javacPanel.setLayout(new BorderLayout());
    javacPanel.add(javacField);
    javacPanel.add(javacButton, BorderLayout.EAST);
    classPathPanel.setLayout(new BorderLayout());
    classPathPanel.add(classPathField);
    
    JButton jarButton = new JButton(I18N.Get("BeanWizard_p_33____"));
    jarButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Same pattern as the compiler button, but it fills the jar command field.
        File file = 
          SwingFactories.chooseFile(I18N.Get("BeanWizard_132_Choose_Jar_Command"),
                                    false,                           // open
                                    false,                           // no directory tracking
                                    null,                            // no default extension
                                    null,                            // no description
                                    new File(jarField.getText()),    // default file
                                    (JFrame)Composer.CONTEXT.getMainWindow(), // parent
                                    null);                           // mime type
        if (file != null)
          jarField.setText(file.getAbsolutePath());
      }
    });

    jarPanel.setLayout(new BorderLayout());
    jarPanel.add(jarField);
    jarPanel.add(jarButton, BorderLayout.EAST);

    // JOptionPane lays out the array top to bottom, so each label comes just above its row.
    final Object[] message = {I18N.Get("BeanWizard_134_Java_compiler_"), javacPanel,
                              I18N.Get("BeanWizard_135_Class_path_"), classPathPanel, 
                              I18N.Get("BeanWizard_136_Jar_command_"), jarPanel};
    final Object[] options = {I18N.Get("BeanWizard_137_OK"), I18N.Get("BeanWizard_138_Cancel")};
    int ok = 
      JOptionPane.showOptionDialog((JFrame)Composer.CONTEXT.getMainWindow(), 
                                   message, 
                                   I18N.Get("BeanWizard_139_Configure_Tools"),
                                   JOptionPane.YES_NO_OPTION, 
                                   JOptionPane.PLAIN_MESSAGE, 
                                   null, 
                                   options, 
                                   null);
    // OK_OPTION is 0, the index of the first option, "OK"; Cancel returns 1 and closing the window
    // returns CLOSED_OPTION, and both leave the generator unchanged.
    if (ok == JOptionPane.OK_OPTION) {
      generator.setJavaCompiler(javacField.getText());
      generator.setClassPath(classPathField.getText());
      generator.setJarCommand(jarField.getText());
      // Marks the tool commands as user-set so writeResources saves them.
      configured = true;
      return true;
    } else {
      return false;
    }
  }
    
    //  Customize the icons of the Java Beans 

  private void customizeIcons(final IlvPrototypeBeanGenerator generator, String protoName) {
    // A "library.prototype" name lists one prototype; a bare library name lists all its
    // prototypes; an unknown library returns without showing a dialog.
    IlvPrototype proto = getPrototype(protoName);
    final IlvPrototype[] protos;
    if (proto != null) {
      protos = new IlvPrototype[1];
      protos[0] = proto;
    } else {
      IlvPrototypeLibrary lib = getLibrary(protoName);
      if (lib == null)
        return;
      // The first pass only counts the prototypes so the array can be sized; the second pass fills
      // it, assuming both enumerations give the same sequence. A library with 4 prototypes gives
      // an array of length 4.
      int n = 0;
      for (Enumeration<IlvPrototype> en = lib.getPrototypes();
           en.hasMoreElements();
           en.nextElement(), n++);
      protos = new IlvPrototype[n];
      int i = 0;
      for (Enumeration<IlvPrototype> en = lib.getPrototypes();
           en.hasMoreElements();
           protos[i++] = en.nextElement());
    }
    
    final JList<IlvPrototype> list = new JList<IlvPrototype>(protos);
    // After any icon setting changes, the renderer's entry is removed and the list repainted, so
    // the cell is drawn again from the generator.
    final ProtoIconRenderer renderer = new ProtoIconRenderer(generator);
    list.setCellRenderer(renderer);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JScrollPane listPane = new JScrollPane(list);
    
    final JPanel buttonPane = new JPanel(new FlowLayout());
    final JRadioButton defaultButton  = new JRadioButton(I18N.Get("BeanWizard_140_default"));
    defaultButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Only acts when this radio button has become the selected one, and only when a prototype
        // is selected in the list.
        if (!defaultButton.isSelected())
          return;
        final IlvPrototype selProto = (IlvPrototype)list.getSelectedValue();
        if (selProto != null) {
          // Stores the literal word "default" as the icon file for this prototype name.
          generator.setIconFile(selProto.getName(), "default");
          renderer.removeIcon(selProto);
          list.repaint();
        }
      }
    });

    final JRadioButton customButton   = new JRadioButton(I18N.Get("BeanWizard_142_custom"));
    final JButton dotButton = new JButton(I18N.Get("BeanWizard_p_36____"));
    customButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!customButton.isSelected())
          return;
        final IlvPrototype selProto = (IlvPrototype)list.getSelectedValue();
        if (selProto != null) {
          // Stores the literal word "custom" until the "..." button replaces it with a chosen file
          // path.
          generator.setIconFile(selProto.getName(), "custom");
          renderer.removeIcon(selProto);
          list.repaint();
        }
      }
    });
    customButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // The file button is usable only while custom is selected, whether the selection comes
        // from the user or from code.
        dotButton.setEnabled(customButton.isSelected());
      }
    });

    dotButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        final IlvPrototype selProto = (IlvPrototype)list.getSelectedValue();
        if (selProto != null) {
          // setSelected fires item events but not action events, so this enables the file button
          // without storing "custom"; if the chooser is cancelled, the stored icon stays as it
          // was.
          customButton.setSelected(true);
          File file = 
            SwingFactories.chooseFile(I18N.Get("BeanWizard_145_Choose_Icon_File"),
                                      false,                           // open
                                      false,                           // no directory tracking
                                      ".gif",                          // GIF default extension
                                      I18N.Get("BeanWizard_147_GIF_Images"),  // GIF extension description
                                      new File(generator.getIconFile(selProto.getName())),  // default file
                                      (JFrame)Composer.CONTEXT.getMainWindow(), // parent
                                      null);                           // mime type
          if (file != null) {
            generator.setIconFile(selProto.getName(), file.getAbsolutePath());
            renderer.removeIcon(selProto);
            list.repaint();
          }
        }
      }
    });
    buttonPane.add(defaultButton);
    buttonPane.add(customButton);
    buttonPane.add(dotButton);

    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(defaultButton);
    buttonGroup.add(customButton);
    // All icon controls start disabled, because nothing is selected in the list yet.
    buttonPane.setEnabled(false);
    defaultButton.setEnabled(false);
    customButton.setEnabled(false);
    dotButton.setEnabled(false);
    buttonPane.repaint();
    
    list.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        IlvPrototype selproto = (IlvPrototype)list.getSelectedValue();
        if (selproto != null) {
          buttonPane.setEnabled(true);
          defaultButton.setEnabled(true);
          customButton.setEnabled(true);
          // A null icon file selects the default radio; any stored value, even the word "default",
          // selects custom, which in turn enables the file button through the item listener.
          String icon = generator.getIconFile(selproto.getName());
          if (icon == null)
            defaultButton.setSelected(true);
          else
            customButton.setSelected(true);
        } else {
          buttonPane.setEnabled(false);
          defaultButton.setEnabled(false);
          customButton.setEnabled(false);
        }
      }
    });

    // The flag changes on the generator at once, and removeIcon(null) followed by a repaint makes
    // every cell draw again.
    final JCheckBox autoIcons = new JCheckBox(I18N.Get("BeanWizard_148_Use_automatic_icons_as_default"), generator.isUsingAutoIcons());
    autoIcons.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        generator.setUsingAutoIcons(autoIcons.isSelected());
        renderer.removeIcon(null);
        list.repaint();
      }
    });

    final Object[] message = { listPane,
      buttonPane,
                               autoIcons };
    final Object[] options = { I18N.Get("BeanWizard_149_Done") };
    // The single Done option only closes the dialog, because every change was already applied to
    // the generator by the listeners above.
    JOptionPane.showOptionDialog((JFrame)Composer.CONTEXT.getMainWindow(), 
                                 message, 
                                 I18N.Get("BeanWizard_150_Customize_Icons"),
                                 JOptionPane.OK_OPTION, 
                                 JOptionPane.PLAIN_MESSAGE, 
                                 null, 
                                 options, 
                                 null);
  }

  private IlvPrototype getPrototype(String protoName) {
    try {
      // The name is split at its first dot: "shapes.button" looks up prototype "button" in library
      // "shapes", and "a.b.c" looks up "b.c" in "a".
      int i = protoName.indexOf('.');
      // A name with no dot names a library, so there is no single prototype to return.
      if (i < 0)
        return null;
      return
        IlvPrototypeLibrary.getPrototype(protoName.substring(0, i),
                                         protoName.substring(i+1));
    } catch(IlvReadFileException e) {
      // A library that cannot be read is treated like a missing one and yields null.
      return null;
    }
  }

  private IlvPrototypeLibrary getLibrary(String protoName) {
    try {
      // "shapes.button" and "shapes" both resolve to library "shapes"; a read error gives null.
      int i = protoName.indexOf('.');
      if (i >= 0)
        return
          IlvPrototypeLibrary.getLibrary(protoName.substring(0, i));
      return
        IlvPrototypeLibrary.getLibrary(protoName);
    } catch(IlvReadFileException e) {
      return null;
    }
  }

  // Method to read the settings Tag
  void readResources(IlvSettings settings) {
    // Settings live under a "prototypesExtensionDefaults" element; without it nothing is read.
    IlvSettingsQuery query = new IlvSettingsQuery();
    query.selectChildren("prototypesExtensionDefaults");
    IlvSettingsElement mainElement;
    mainElement = settings.selectElement(query);
    String value = null;
    IlvSettingsElement element;
    if (mainElement == null)
      return;

    // Beans directory
    element = mainElement.getChild(BEANS_DIRECTORY, null, null);
    if (element == null ||
        (value = element.getText()) == null)
      return;
    beanGenerator.setDirectory(value);
    
    // Java compiler
    element = mainElement.getChild(BEANS_JAVA_COMPILER, null, null);
    if (element == null ||
        (value = element.getText()) == null)
      return;
    beanGenerator.setJavaCompiler(value);

    // Class path
    element = mainElement.getChild(BEANS_CLASS_PATH, null, null);
    if (element == null ||
        (value = element.getText()) == null)
      return;
    beanGenerator.setClassPath(value);
    
    // Jar command
    element = mainElement.getChild(BEANS_JAR_COMMAND, null, null);
    if (element == null ||
        (value = element.getText()) == null)
      return;
    beanGenerator.setJarCommand(value);
    
    // Reached only when all four values were found, so the commands count as configured and will
    // be written back.
    configured = true;
  }

  // Method to write the settings Tag
  void writeResources(IlvSettings settings) {
    IlvSettingsQuery query = new IlvSettingsQuery();
    query.selectChildren("prototypesExtensionDefaults");
    // Only child elements that already exist are updated; missing ones are not created.
    IlvSettingsElement mainElement = settings.selectElement(query);
    if (mainElement == null)
      return;
    // The directory is saved only when a prototype or library name is set.
    if (beanGenerator.getPrototypeName() != null) {
      IlvSettingsElement element = mainElement.getChild(BEANS_DIRECTORY, null, null);
      if (element != null)
        element.setText(beanGenerator.getDirectory());
    }
    
    // Tool commands are saved only after they were confirmed in the dialog or fully read from
    // settings.
    if (configured) {
      IlvSettingsElement element = mainElement.getChild(BEANS_JAVA_COMPILER, null, null);
      if (element != null)
        element.setText(beanGenerator.getJavaCompiler());
      element = mainElement.getChild(BEANS_CLASS_PATH, null, null);
      if (element != null)
        element.setText(beanGenerator.getClassPath());
      element = mainElement.getChild(BEANS_JAR_COMMAND, null, null);
      if (element != null)
        element.setText(beanGenerator.getJarCommand());
    }
  }
  
  // Log a message 
  void message(String text) {
    PrototypesExtension gpext = PrototypesExtension.Get();
    // Every progress and error line goes through the prototypes extension's log.
    gpext.message(text, true);
  }
  
  // Log a message and open an error dialog 
  void error(String text, String detail) {
    // The log line joins text and detail with no separator in between; the dialog shows them on
    // two lines.
    message(I18N.Get("BeanWizard_p_47_***_") + text + detail);  // log error
    String[] msg = {text, detail};
    JOptionPane.showMessageDialog((JFrame)Composer.CONTEXT.getMainWindow(),
                                  msg, I18N.Get("BeanWizard_160_Error"),  
                                  JOptionPane.ERROR_MESSAGE);
    // showMessageDialog is modal, so the beep sounds only after the dialog is closed.
    Toolkit.getDefaultToolkit().beep();
  }
}
