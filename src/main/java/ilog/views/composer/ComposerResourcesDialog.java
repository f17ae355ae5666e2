/*
 * A modal preferences dialog centred over the Composer window that shows settings in tabs:
 * editing, file and startup, SVG, then any panels supplied by the composer's extensions. Each
 * widget in the first three tabs is built holding the value read from the composer's context. Each
 * gets an action command string and has this dialog as its listener, so actionPerformed dispatches
 * on that string and writes the new value back into the context at once. Text fields re-post their
 * action when they lose focus, so typed values are committed on tabbing away as well as on Enter.
 * There is no apply or cancel step: the Close button and Escape only hide the dialog.
 */
package ilog.views.composer;

import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.util.swing.SwingFactories.LnFComboBoxModel;
import ilog.views.util.swing.SwingFactories.LocaleComboBoxModel;
import ilog.views.util.swing.SwingFactories.URLStringChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Package-private, so it can only be created from within this package; one instance is the shared
 * ActionListener for every widget it builds.
 */
final class ComposerResourcesDialog extends JDialog implements ActionListener 
				 {

	private static final long serialVersionUID = 100L;

	// ------------------------------------------------
	//
	// Instance variables
	//
	// ------------------------------------------------

	private JTabbedPane       tabs     = null;
	/**
	 * The owning frame; every setting is read and written through its getContext().
	 */
	private Composer          composer;

	/**
	 * Marker item in the look-and-feel and locale combos meaning the platform default;
	 * initStartupProperties selects it with the literal "System", which must stay equal to this
	 * value for actionPerformed's comparisons to match.
	 */
	private static final String system = "System";

	// ------------------------------------------------
	//
	// Constructors
	//
	// ------------------------------------------------

	/**
	 * Class constructor.
	 */
	public ComposerResourcesDialog(Composer composer) {
		// The third argument makes the dialog modal, so a caller's setVisible(true) blocks until
		// the dialog is hidden.
		super(composer, 
		      composer.getContext().getString("resource.title"),
		      true);
		setSize(380, 420);
		getContentPane().setLayout(new BorderLayout());
		((JComponent)getContentPane()).registerKeyboardAction(new ActionListener() {
			// Escape works wherever focus is inside the window and, like the Close button, only
			// hides the dialog.
			public void actionPerformed(ActionEvent e) {
				ComposerResourcesDialog.this.setVisible(false);
            }
        },
        "close",KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
		this.composer = composer;
		// getLocationOnScreen throws IllegalComponentStateException unless the composer is
		// showing, so the dialog can only be built over a visible window.
		Point p = composer.getLocationOnScreen();
		Dimension size = composer.getSize();
		// Places the dialog near the middle of the composer: with the composer at (100, 50) and
		// sized 1000x800, the dialog lands at (100 + 500 - 180, 50 + 400 - 140) = (420, 310).
		setLocation(p.x + size.width / 2 - 180,
		            p.y + size.height / 2 - 140);
		// The tabbed pane must exist before the init methods run, because each one adds its tab to
		// it; tab order follows the call order below.
		tabs = SwingFactories.createTabbedPane();
		getContentPane().add(tabs, BorderLayout.CENTER);
		initEditionProperties();
		initStartupProperties();
		initSVGProperties();
		initExtensionsProperties();
	    JPanel buttons = new JPanel();
		getContentPane().add(buttons, BorderLayout.SOUTH);
		JButton but = new JButton(composer.getContext().getString("button.close"));
		// charAt(0) throws StringIndexOutOfBoundsException if the mnemonic resource is an empty
		// string.
		but.setMnemonic(composer.getContext().getString("button.close.mnemo").charAt(0));
		but.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ComposerResourcesDialog.this.setVisible(false);
			}
		});
		buttons.add(but);
	}

	/**
	 * Builds the editing tab with undo limit, ratio, background colour and four mode check boxes;
	 * seven components go into an eight-row grid, so one empty row is left at the bottom.
	 */
	private void initEditionProperties() {
		JPanel editionProps = new JPanel();
		tabs.addTab(composer.getContext().getString("resource.edit"), editionProps);
		editionProps.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 9));
		editionProps.setLayout(new GridLayout(8, 1, 9, 9));
		JPanel tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		JLabel label = new JLabel(composer.getContext().getString("resource.edit.undo"));
		tmp.add(label, BorderLayout.BEFORE_LINE_BEGINS);
		final JTextField tf = 
		  new JTextField(SwingFactories.createDecimalNumberDocument(false,false),
		                 Integer.toString(composer.getContext().getUndoLimit()),3);
		// Command "undo" reaches actionPerformed, which runs Integer.parseInt on the text, so an
		// empty field throws NumberFormatException there, on Enter or on focus loss alike.
		tf.addActionListener(this);
		tf.setActionCommand("undo");
		// Posting the action on focus loss commits the value when the user tabs away, not only
		// when Enter is pressed.
		tf.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				tf.postActionEvent();
			}
		});
		tmp.add(tf, BorderLayout.AFTER_LINE_ENDS);
		editionProps.add(tmp);
		tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		label = new JLabel(composer.getContext().getString("resource.edit.ratio"));
		tmp.add(label, BorderLayout.BEFORE_LINE_BEGINS);
		final JTextField tf2 = 
			new JTextField(SwingFactories.createDecimalNumberDocument(),
						   composer.getContext().getStringProperty("makeRatio", "0"), 3);
		tf2.addActionListener(this);
		tf2.setActionCommand("mrect");
		tf2.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				tf2.postActionEvent();
			}
		});
		tmp.add(tf2, BorderLayout.AFTER_LINE_ENDS);
		editionProps.add(tmp);
		tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		label = new JLabel(composer.getContext().getString("resource.edit.back"));
		tmp.add(label, BorderLayout.BEFORE_LINE_BEGINS);
		final JComboBox cb = SwingFactories.createColorComboBox();
		cb.setEditable(true);
		
        ((DefaultComboBoxModel) cb.getModel()).addElement(SystemColor.window); 
		// The initial selection is made before the listener is added below, so setting it does not
		// fire a "color" event back into the context.
		cb.setSelectedItem(composer.getContext().getBackgroundColor());
		cb.setActionCommand("color");
		cb.addActionListener(this);
		tmp.add(cb, BorderLayout.AFTER_LINE_ENDS);
		editionProps.add(tmp);
		JCheckBox check =
			new JCheckBox(composer.getContext().getString("resource.edit.opaque"),
						  composer.getContext().isOpaqueEditionModeOn());
		check.addActionListener(this);
		check.setActionCommand("opaque");
		editionProps.add(check);
		check =
			new JCheckBox(composer.getContext().getString("resource.edit.keep"),
						  composer.getContext().isKeepingAspectRatio());
		check.addActionListener(this);
		check.setActionCommand("ratio");
		editionProps.add(check);
		tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		check =
			new JCheckBox(composer.getContext().getString("resource.edit.gp"),
						  composer.getContext().isGeneralPathModeOn());
		check.addActionListener(this);
		check.setActionCommand("gp");
		tmp.add(check, BorderLayout.CENTER);
		editionProps.add(tmp);
		tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		check =
			new JCheckBox(composer.getContext().getString("resource.edit.alias"),
						  composer.getContext().isAntialiasingModeOn());
		check.addActionListener(this);
		check.setActionCommand("anti");
		tmp.add(check, BorderLayout.CENTER);
		editionProps.add(tmp);
	}

	/**
	 * Builds the file and startup tab with seven rows: history length, look and feel, locale,
	 * prototype flag, file format, open-first and fit-after-load.
	 */
	private void initStartupProperties() {
		JPanel startupProps = new JPanel();
		tabs.addTab(composer.getContext().getString("resource.file"), startupProps);
		startupProps.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 9));
		startupProps.setLayout(new GridLayout(7, 1, 9, 9));
		JPanel tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		JLabel label = new JLabel(composer.getContext().getString("resource.file.max"));
		tmp.add(label, BorderLayout.BEFORE_LINE_BEGINS);
		// The history count goes into the field as text and comes back as text through
		// setMaxHistoryFilesCount; unlike the undo limit, it is never parsed here.
		final JTextField tf = 
		  new JTextField(SwingFactories.createDecimalNumberDocument(false,false),
		                 composer.getContext().getMaxHistoryFilesCount(),3);
		tf.addActionListener(this);
		tf.setActionCommand("history");
		tf.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				tf.postActionEvent();
			}
		});
		tmp.add(tf, BorderLayout.AFTER_LINE_ENDS);
		startupProps.add(tmp);
		tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		label = new JLabel(composer.getContext().getString("resource.file.look"));
		tmp.add(label, BorderLayout.BEFORE_LINE_BEGINS);
		JComboBox cb = new JComboBox(SwingFactories.createLnFComboBoxModel());
		// A stored "lookandfeel" equal to System, ignoring case, selects the System entry;
		// otherwise the name of the look and feel actually running is selected, not the stored
		// class name.
		if ("System".equalsIgnoreCase(composer.getContext().getStringProperty("lookandfeel", null))) {
		  cb.setSelectedItem("System");
		}
		else {
		  cb.setSelectedItem(javax.swing.UIManager.getLookAndFeel().getName());
		}
		cb.addActionListener(this);
		cb.setActionCommand("lnf");
		tmp.add(cb, BorderLayout.AFTER_LINE_ENDS);
		startupProps.add(tmp);
		tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		label = new JLabel(composer.getContext().getString("resource.file.local"));
		tmp.add(label, BorderLayout.BEFORE_LINE_BEGINS);
    	// The cast is needed for setSelectedLocale below and relies on the factory returning a
    	// LocaleComboBoxModel.
    	LocaleComboBoxModel model = (LocaleComboBoxModel) SwingFactories.createLocaleComboBoxModel();
    	cb = new JComboBox(model);
		// No stored locale means the platform default; otherwise the composer's current Locale is
		// selected.
		if (composer.getContext().getStringProperty("locale", null) == null ) {
		  cb.setSelectedItem("System");
		}
		else {
		  model.setSelectedLocale(composer.getLocale());
		}
		cb.addActionListener(this);
		cb.setActionCommand("locale");
		tmp.add(cb, BorderLayout.AFTER_LINE_ENDS);
		startupProps.add(tmp);
		JCheckBox check =
			new JCheckBox(composer.getContext().getString("resource.file.proto"),
						  composer.getContext().getBooleanProperty("protoExtension"));
		check.addActionListener(this);
		check.setActionCommand("proto");
		startupProps.add(check);
		tmp = new JPanel();
		tmp.setLayout(new BorderLayout());
		label = new JLabel(composer.getContext().getString("resource.file.open"));
		tmp.add(label, BorderLayout.BEFORE_LINE_BEGINS);
		// fileMode indexes the three format names below, and a stored value outside -1..2 makes
		// setSelectedIndex throw IllegalArgumentException.
		int idx = composer.getContext().getIntegerProperty("fileMode", 0);
		String arg[] = { "Ascii IVL", "Binary IVL", "XML SVG" };
		cb = new JComboBox(arg);
		cb.setSelectedIndex(idx);
		cb.addActionListener(this);
		cb.setActionCommand("save");
		tmp.add(cb, BorderLayout.AFTER_LINE_ENDS);
		startupProps.add(tmp);
		check =
			new JCheckBox(composer.getContext().getString("resource.file.first"),
						  composer.getContext().getBooleanProperty("openFirst"));
		check.addActionListener(this);
		check.setActionCommand("open");
		startupProps.add(check);
		check =
			new JCheckBox(composer.getContext().getString("resource.file.fit"),
						  composer.getContext().getBooleanProperty("fitAfterLoad"));
		check.addActionListener(this);
		check.setActionCommand("fit");
		startupProps.add(check);
	}
	
	/**
	 * Builds the SVG tab: six output-option check boxes, a user style sheet toggle and a URL row,
	 * which fill the eight-row grid exactly.
	 */
	private void initSVGProperties() {
		JPanel svgProps = new JPanel();
		tabs.addTab(composer.getContext().getString("resource.svg") , svgProps);		
		svgProps.setBorder(BorderFactory.createEmptyBorder(9, 9, 9, 9));		
		svgProps.setLayout(new GridLayout(8, 1, 9, 9));
		JCheckBox check =
			new JCheckBox(composer.getContext().getString("resource.svg.dtd"),
						  composer.getContext().getBooleanProperty("webDTD"));
		check.addActionListener(this);
		check.setActionCommand("webdtd");
	    svgProps.add(check);
		check =
			new JCheckBox(composer.getContext().getString("resource.svg.xml"),
						  composer.getContext().getBooleanProperty("xmlStyling"));
		check.addActionListener(this);
		check.setActionCommand("svgxml");
	    svgProps.add(check);
		check =
			new JCheckBox(composer.getContext().getString("resource.svg.style"),
						  composer.getContext().getBooleanProperty("styleCompaction"));
		check.addActionListener(this);
		check.setActionCommand("svgstyle");
	    svgProps.add(check);
		check =
			new JCheckBox(composer.getContext().getString("resource.svg.invisible"),
						  composer.getContext().getBooleanProperty("removeSVGHiddenObjects"));
		check.addActionListener(this);
		check.setActionCommand("svgvisible");
	    svgProps.add(check);
		check =
			new JCheckBox(composer.getContext().getString("resource.svg.reduc"),
						  composer.getContext().getBooleanProperty("reduceSVGPoly"));
		check.addActionListener(this);
		check.setActionCommand("svgpoly");
	    svgProps.add(check);
		check =
			new JCheckBox(composer.getContext().getString("resource.svg.embedd"),
						  composer.getContext().getBooleanProperty("embeddSVGImages", true));
		check.addActionListener(this);
		check.setActionCommand("svgimage");
	    svgProps.add(check);
	    // An absent location is shown as the placeholder text "none"; actionPerformed maps "none"
	    // back to null when committing.
	    String str = composer.getContext().getStringProperty("userStyleSheetLocation", null);
	    if (str == null)
	      str = "none";
	    final URLStringChooser chooser = new URLStringChooser(str);
	    JCheckBox style = 
	      new JCheckBox(composer.getContext().getString("resource.svg.user"), 
	                    composer.getContext().getBooleanProperty("enableUserStyleSheet"));
        style.setActionCommand("sson");
        style.addActionListener(this);
        svgProps.add(style);
        JPanel tmp = new JPanel();
        tmp.setLayout(new BorderLayout());
	    JLabel label = new JLabel(composer.getContext().getString("resource.svg.user.url"));
		tmp.add(label, BorderLayout.BEFORE_LINE_BEGINS);
		// The chooser's inner text field gets the same Enter and focus-loss commit as the other
		// text fields, under command "ssloc".
		chooser.getTextField().addActionListener(this);
		chooser.getTextField().setActionCommand("ssloc");
		chooser.getTextField().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				chooser.getTextField().postActionEvent();
			}
		});
		tmp.add(chooser, BorderLayout.CENTER);
	    svgProps.add(tmp);
	}

	/**
	 * Each extension may return null or an array of panels; each panel becomes its own tab, and
	 * tabs.add(Component) titles it with the component's name.
	 */
	private void initExtensionsProperties() {
	  ComposerExtension list[] = composer.getExtensions();
	  for (int e = 0; e < list.length; e++) {
	    JPanel panels[] = list[e].getResourcesPanels(composer.getContext());
	    if (panels != null)
		  for (int i=0; i<panels.length; i++)
		    tabs.add(panels[i]);
	  }

	}

	/**
	 * Dispatches on the action command. Each branch casts the event source back to the widget type
	 * that was given that command, so giving one command to a different kind of widget would throw
	 * ClassCastException. Every change is written to the context immediately.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("proto")) {
		  composer.getContext().setBooleanProperty("protoExtension", 
		                                           ((JCheckBox)e.getSource()).isSelected());
		}
		else if (e.getActionCommand().equals("gp")) {
		  composer.getContext().setGeneralPathModeOn(((JCheckBox)e.getSource()).isSelected());
		}
		else if (e.getActionCommand().equals("history")) {
		  // Unlike the undo limit, the history count is handed to the context as raw text.
		  composer.getContext().setMaxHistoryFilesCount(((JTextField)e.getSource()).getText());
		}
		else if (e.getActionCommand().equals("undo")) {
		  composer.getContext().setUndoLimit(Integer.parseInt(((JTextField)e.getSource()).getText()));
		}
		else if (e.getActionCommand().equals("open")) {
		  composer.getContext().setBooleanProperty("openFirst", 
		                                           ((JCheckBox)e.getSource()).isSelected());
		}
		else if (e.getActionCommand().equals("fit")) {
		  composer.getContext().setBooleanProperty("fitAfterLoad", 
		                                           ((JCheckBox)e.getSource()).isSelected());
		}
		else if (e.getActionCommand().equals("mrect")) {
		  composer.getContext().setStringProperty("makeRatio", 
		                                          ((JTextField)e.getSource()).getText());
		}
		else if (e.getActionCommand().equals("lnf")) {
		  JComboBox cb = (JComboBox)e.getSource();
		  // Choosing System stores the literal System, which initStartupProperties later matches
		  // ignoring case.
		  if (cb.getSelectedItem().equals(system))
	        composer.getContext().setStringProperty("lookandfeel", system);
		  else {
	        String lnfstr = ((LnFComboBoxModel)cb.getModel()).getSelectedLnFClassName();
	        // The cross-platform look and feel is stored as null rather than as its class name:
	        // choosing it clears the property, while any other choice stores its class name.
	        if (lnfstr.equals(UIManager.getCrossPlatformLookAndFeelClassName()))
	          composer.getContext().setStringProperty("lookandfeel", null);
	        else
	          composer.getContext().setStringProperty("lookandfeel", lnfstr);
		  }
		}
		else if (e.getActionCommand().equals("locale")) {
		  JComboBox cb = (JComboBox)e.getSource();
		  if (cb.getSelectedItem().equals(system))
	        composer.getContext().setStringProperty("locale", null);
		  else {
	        // Stored as language_country, e.g. French in France becomes "fr_FR"; a locale with no
	        // country yields "fr_".
	        Locale locale = ((LocaleComboBoxModel)cb.getModel()).getSelectedLocale();
	        composer.getContext().setStringProperty("locale",
	                                                locale.getLanguage() + '_' + locale.getCountry());
	      }
	    }
		else if (e.getActionCommand().equals("ratio")) {
		  composer.getContext().setKeepingAspectRatio(((JCheckBox)e.getSource()).isSelected());
		}
	    else if (e.getActionCommand().equals("anti")) {
		  composer.getContext().setAntialiasingModeOn(((JCheckBox)e.getSource()).isSelected());
		}
		else if (e.getActionCommand().equals("opaque")) {
		  composer.getContext().setOpaqueEditionModeOn(((JCheckBox)e.getSource()).isSelected());
		}
		else if (e.getActionCommand().equals("save")) {
		  // The index maps 0 to Ascii IVL, 1 to Binary IVL and 2 to XML SVG, matching the array
		  // built in initStartupProperties.
		  int idx = ((JComboBox)e.getSource()).getSelectedIndex();
		  composer.getContext().setIntegerProperty("fileMode", idx);
	    }
		else if (e.getActionCommand().equals("color")) {
		  // Nothing is written when the pick equals the stored backColor, or when none is stored
		  // and the pick has the window colour's RGB. Otherwise any colour with the window
		  // colour's RGB is stored as null. For example, picking SystemColor.window while
		  // backColor is red calls setBackgroundColor(null).
		  Color val = (Color)((JComboBox)e.getSource()).getSelectedItem();
		  Color oldCol = composer.getContext().getColorProperty("backColor", null);
		  if ( (val.equals(oldCol)) || 
                (oldCol == null && val.getRGB() == SystemColor.window.getRGB()) )
		    ;
		  else {
			// To force the update of IvlComposer background color if the color choosen 
			// is the default window color the current background color is set to null.
		    if (val.getRGB() == SystemColor.window.getRGB())
		      composer.getContext().setBackgroundColor(null);
		    else 
		      composer.getContext().setBackgroundColor(val);
		  }
	    }
		else if (e.getActionCommand().equals("webdtd")){
		  // In each SVG branch the property is set before updateSVGStreamFactory is called, so the
		  // rebuilt factory sees the new value.
		  composer.getContext().setBooleanProperty("webDTD", 
		                                           ((JCheckBox)e.getSource()).isSelected());
	  	  composer.getContext().updateSVGStreamFactory();
		}
		else if (e.getActionCommand().equals("svgxml")){
		  composer.getContext().setBooleanProperty("xmlStyling", 
		                                           ((JCheckBox)e.getSource()).isSelected());
		  composer.getContext().updateSVGStreamFactory();
		}
		else if (e.getActionCommand().equals("svgstyle")){
		  composer.getContext().setBooleanProperty("styleCompaction",
		                                           ((JCheckBox)e.getSource()).isSelected());
	  	  composer.getContext().updateSVGStreamFactory();
		}
		else if (e.getActionCommand().equals("svgvisible")){
		  composer.getContext().setBooleanProperty("removeSVGHiddenObjects",
		                                           ((JCheckBox)e.getSource()).isSelected());
	  	  composer.getContext().updateSVGStreamFactory();
		}
		else if (e.getActionCommand().equals("svgpoly")){
		  composer.getContext().setBooleanProperty("reduceSVGPoly",
		                                           ((JCheckBox)e.getSource()).isSelected());
	  	  composer.getContext().updateSVGStreamFactory();
		}
		else if (e.getActionCommand().equals("svgimage")){
		  composer.getContext().setBooleanProperty("embeddSVGImages",
		                                           ((JCheckBox)e.getSource()).isSelected());
	  	  composer.getContext().updateSVGStreamFactory();
		}
		else if (e.getActionCommand().equals("sson")){
		  composer.getContext().setBooleanProperty("enableUserStyleSheet",
		                                           ((JCheckBox)e.getSource()).isSelected());
		  composer.getContext().updateSVGStreamFactory();
	    }
		// A separate if rather than part of the else-if chain; since "ssloc" matches none of the
		// commands above, the result is the same.
		if (e.getActionCommand().equals("ssloc")){
			String str = ((JTextField)e.getSource()).getText();
			// The placeholder "none" clears the stored location, and any other text, including an
			// empty string, is stored as given.
			if (!str.equals("none")) 
			  composer.getContext().setStringProperty("userStyleSheetLocation", str);
			else
			  composer.getContext().setStringProperty("userStyleSheetLocation", null);
			composer.getContext().updateSVGStreamFactory();
		}
    }


}
