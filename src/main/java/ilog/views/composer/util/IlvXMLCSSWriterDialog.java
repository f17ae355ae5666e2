/*
 * Modal dialog that edits an IlvXMLCSSWriter's export settings in place: XML and CSS file names,
 * whether to write CSS, class, position and size output, per-property selection, and tag names.
 * Every button, check box and text field reports to the single actionPerformed, which tells them
 * apart by action command string and writes the new value straight into the parameters object;
 * text fields also commit when they lose focus. A map from dependent components to their
 * controlling check box drives enabling, and ensureDependencies reapplies it after each check box
 * change. OK and Cancel set the parameters' okay flag and hide the dialog, so the caller reads the
 * result from the parameters after the modal call returns.
 */
package ilog.views.composer.util;

import edu.norrovo.bsm.common.util.UserSettings;

import ilog.views.appframe.IlvApplication;
import ilog.views.appframe.docview.IlvFileDocumentTemplate;
import ilog.views.appframe.util.IlvFileChooserSelection;
import ilog.views.composer.Composer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Class implementing a small dialog to fill fields for
 * XML and CSS files
 */
class IlvXMLCSSWriterDialog
    extends JDialog
    implements ActionListener
{	
	private static final long serialVersionUID = 7L;
	
    private static final Logger log = Logger.getLogger(IlvXMLCSSWriterDialog.class.getName());

	static {
    	// Sets the logger level from the user's logging setting once, at class load; log4j's
    	// toLevel falls back to DEBUG when the string is not a level name.
    	log.setLevel(
    		Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
 * Constructor
 * @param context the application context
* @param params the writer parameters
* @param graphicToProperties the graphic to properties mapping
 */
public IlvXMLCSSWriterDialog(Composer.Application context,
				                     IlvXMLCSSWriter params,
				                     HashMap<Class<?>,HashSet<String>> 
				                           graphicToProperties) 
    { 
        // Modal and owned by the main frame, so setVisible(true) blocks the caller until OK,
        // Cancel or Escape hides the dialog.
        super(context.getMainFrame(), 
              context.getString("exportXML.title"),
              true);
        // The fixed 440x420 size is what the centering offsets below rely on: 220 and 210 are half
        // the width and height.
        setSize(440, 420);
        getContentPane().setLayout(new BorderLayout());
        
        ((JComponent )getContentPane()).registerKeyboardAction(
          new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            // Escape only hides the dialog and never calls setOkay, so the okay flag keeps
            // whatever value it already had.
            IlvXMLCSSWriterDialog.this.setVisible(false);
          }
        }, "cancel", KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), 
        JComponent.WHEN_IN_FOCUSED_WINDOW);


        // These fields must be set before init runs, because init reads initial values from
        // _parameters and fills _outputChoices.
        _context = context;
        _parameters = params;
        _outputChoices = new Vector<JCheckBox>();
		
        // center the dialog
        Point p = _context.getMainFrame().getLocationOnScreen();
		Dimension size = _context.getMainFrame().getSize();
		// Centers the dialog over the frame: a frame at (100,50) sized 800x600 gives (100+400-220,
		// 50+300-210) = (280,140).
		this.setLocation(p.x + size.width / 2 - 220, p.y + size.height / 2 - 210);
		
        JPanel panel = new JPanel();
         getContentPane().add(panel, BorderLayout.CENTER);

        // create the panel in the window content
        init(panel, graphicToProperties);

		// The OK and Cancel commands "okay" and "cancel" are the first ones actionPerformed
		// checks.
		JPanel	buttons = new JPanel();
		buttons.setLayout(new FlowLayout());
		getContentPane().add(buttons, BorderLayout.SOUTH);
		JButton but = new JButton(_context.getString("button.ok"));
		but.addActionListener(this);
		but.setActionCommand("okay");
		buttons.add(but);
		but = new JButton(_context.getString("button.cancel"));
		but.addActionListener(this);
		but.setActionCommand("cancel");
		buttons.add(but);
    }
    
    private void init(JPanel panel, HashMap<Class<?>,HashSet<String>> graphicToProperties) {
    	panel.setLayout(new BorderLayout());
        
    	// decide which component(s) should be disabled when a check box gets
    	// unselected
     	_dependencies = new HashMap<Component,JCheckBox>();
    
    	// -- up panel: the XML and CSS file selection
    	JPanel fileSelectionPanel = new JPanel();
        // Three rows: the XML file, the CSS file, and the write-CSS check box.
        fileSelectionPanel.setLayout(new GridLayout(3, 1, 5, 5));
        panel.add(fileSelectionPanel, BorderLayout.NORTH);
        fileSelectionPanel.setBorder(BorderFactory.createTitledBorder(
        		_context.getString("exportXML.fileSelBorder")));
        
        JPanel tmpPanel = new JPanel();
        tmpPanel.setLayout(new BorderLayout());
        fileSelectionPanel.add(tmpPanel);
        // Starts from the current name; typed edits reach the parameters only through the
        // "xmlFile" command, on Enter or focus loss.
        JTextField fileSelection = new JTextField(_parameters.getXMLFileName());
        JButton fileSelectionButton = new JButton(_context.getString("exportXML.choose"));
        tmpPanel.add(new JLabel(_context.getString("exportXML.XML")), BorderLayout.LINE_START);
        tmpPanel.add(fileSelection, BorderLayout.CENTER);
        tmpPanel.add(fileSelectionButton, BorderLayout.LINE_END);
        prepareTextField(fileSelection, "xmlFile");
        prepareFileChooserButton(fileSelectionButton, fileSelection,
				                   "exportXML.selectXML", "XML");
        tmpPanel = new JPanel(); 
        tmpPanel.setLayout(new BorderLayout());
        fileSelectionPanel.add(tmpPanel);
        // The variables are reused for the CSS row; this field, its label and its button become
        // dependents of writeCSS below.
        fileSelection = new JTextField(_parameters.getCSSFileName());
        fileSelectionButton = new JButton(_context.getString("exportXML.choose"));
        JLabel cssLabel = new JLabel(_context.getString("exportXML.CSS"));
        tmpPanel.add(cssLabel, BorderLayout.LINE_START);
        tmpPanel.add(fileSelection, BorderLayout.CENTER);
        tmpPanel.add(fileSelectionButton, BorderLayout.LINE_END);
        prepareTextField(fileSelection, "cssFile");
        prepareFileChooserButton(fileSelectionButton, fileSelection,
				                   "exportXML.selectCSS", "CSS");
        tmpPanel = new JPanel(); 
        tmpPanel.setLayout(new BorderLayout());
        fileSelectionPanel.add(tmpPanel);
        JCheckBox writeCSS = new JCheckBox(_context.getString("exportXML.writeCSS"),
				                                   _parameters.isWriteCSS());
        tmpPanel.add(writeCSS, BorderLayout.LINE_START);
        // Only the CSS row depends on writeCSS; the XML row is never registered, so it stays
        // enabled.
        prepareCheckBox(writeCSS, "writeCSS", fileSelection, fileSelectionButton,
			                  cssLabel, null);
        
        // -- center panel: on the left side, the choice of the style to export
        // on the right side, the choice of the tag names in the xml files
        
        JPanel otherPanel = new JPanel();
        otherPanel.setLayout(new BorderLayout());
        panel.add(otherPanel, BorderLayout.CENTER); 
        // These three labels are literal strings, unlike the localized labels around them.
        JCheckBox writeClass = new JCheckBox("class", _parameters.isWriteClass());
        JCheckBox writePosition = new JCheckBox("position", _parameters.isWritePosition());
        JCheckBox writeSize = new JCheckBox("size", _parameters.isWriteSize());
        
        // The three fixed boxes are created here so they can sit at the top of the choice list and
        // still be wired to the tag rows after those exist.
        JPanel leftPanel = createOutputChoicePanel(graphicToProperties, writeClass,
        		                                       writePosition, writeSize);
        leftPanel.setBorder(BorderFactory.createTitledBorder(_context.getString("exportXML.outputChoices")));
        otherPanel.add(leftPanel, BorderLayout.CENTER);
        
        // -- right panel: output tags
        JPanel rightPanel = new JPanel();
        otherPanel.add(rightPanel, BorderLayout.LINE_END);
        rightPanel.setBorder(BorderFactory.createTitledBorder(_context.getString("exportXML.outputTags")));
        // Six label and field pairs, one row per tag.
        rightPanel.setLayout(new GridLayout(6, 2, 5, 5));
        rightPanel.add(new JLabel(_context.getString("exportXML.nodeTag")));
        JTextField nodeTag = new JTextField(_parameters.getNodeTag(), 10);
        rightPanel.add(nodeTag);
        prepareTextField(nodeTag, "nodeTag");
        rightPanel.add(new JLabel(_context.getString("exportXML.linkTag")));
        JTextField linkTag = new JTextField(_parameters.getLinkTag(), 10);
        rightPanel.add(linkTag);
        prepareTextField(linkTag, "linkTag");
        JLabel xLabel = new JLabel(_context.getString("exportXML.xTag"));
        rightPanel.add(xLabel);
        JTextField xTag = new JTextField(_parameters.getXTag(), 10);
        rightPanel.add(xTag);
        prepareTextField(xTag, "xTag");
        JLabel yLabel = new JLabel(_context.getString("exportXML.yTag"));
        rightPanel.add(yLabel);
        JTextField yTag = new JTextField(_parameters.getYTag(), 10);
        rightPanel.add(yTag);
        prepareTextField(yTag, "yTag");
        JLabel wLabel = new JLabel(_context.getString("exportXML.wTag"));
        rightPanel.add(wLabel);
        JTextField wTag = new JTextField(_parameters.getWTag(), 10);
        rightPanel.add(wTag);
        prepareTextField(wTag, "wTag");
        JLabel hLabel = new JLabel(_context.getString("exportXML.hTag"));
        rightPanel.add(hLabel);
        JTextField hTag = new JTextField(_parameters.getHTag(), 10);
        rightPanel.add(hTag);
        prepareTextField(hTag, "hTag");
        
        prepareCheckBox(writeClass, "writeClass", null, null,
			                  null, null);
        // Position governs the x and y tag rows and size governs the w and h rows, so unchecking
        // one disables its labels and fields.
        prepareCheckBox(writePosition, "writePosition", xLabel, xTag, yLabel, yTag);
        prepareCheckBox(writeSize, "writeSize", wLabel, wTag, hLabel, hTag);
        
        // ensure dependencies
        ensureDependencies();
    }
    
    /**
     * Builds the scrollable list of output check boxes: the three fixed boxes first, then one box
     * per distinct property name, sorted.
     */
    private JPanel createOutputChoicePanel(HashMap<Class<?>,HashSet<String>> graphicToProperties,
            JCheckBox writeClass, JCheckBox writePosition, JCheckBox writeSize) {
    	// create a set of all the properties
    	HashSet<String> allProperties = new HashSet<String>();
    	// Union of all classes' property sets; a name shared by several classes gives one box. For
    	// {A->{fill,stroke}, B->{stroke,font}} the array is [fill, font, stroke].
    	Iterator<HashSet<String>> iter = graphicToProperties.values().iterator();
    	while(iter.hasNext()) {
    		HashSet<String> properties = iter.next();
    		Iterator<String> iter2 = properties.iterator();
    		while(iter2.hasNext()) {
   				allProperties.add(iter2.next()); 		
    		}
    	}
    	
    	// create an array containing those properties
    	String[] array = new String[allProperties.size()];
    	array = allProperties.toArray(array);
    	
    	// and sort it
    	Arrays.sort(array);
    	 
        JPanel panel = new JPanel();
        // One row per property plus the three fixed boxes; an empty map still gives three rows.
        panel.setLayout(new GridLayout(array.length + 3, 1));
        JCheckBox cb;
        
        panel.add(writeClass);
        panel.add(writePosition);
        panel.add(writeSize);
        
        // _outputChoices holds the boxes in display order, and select all and select none walk it.
        _outputChoices.add(writeClass);
        _outputChoices.add(writePosition);
        _outputChoices.add(writeSize);
        
        for(int i = 0; i < array.length; i++) {
        	cb = new JCheckBox(array[i], _parameters.mustWrite(array[i]));
	        // The command carries the property name after the "select:" prefix, which
	        // actionPerformed strips off to update that property.
	        prepareCheckBox(cb, "select:" + array[i], null, null, null, null);
	        panel.add(cb);
            _outputChoices.add(cb);
        }
        
        JScrollPane scpane = new JScrollPane(panel);
 
        
        // The variable is reused for the select all and select none bar placed above the list.
        panel = new JPanel();
        panel.setLayout(new FlowLayout());   
 
        JButton but1 = new JButton(_context.getString("exportXML.selectall"));
        JButton but2 = new JButton(_context.getString("exportXML.selectnone"));
        but1.addActionListener(this);
        but2.addActionListener(this);
        but1.setActionCommand("selectall");
        but2.setActionCommand("selectnone");
        
        panel.add(but1);
        panel.add(but2);
        
        JPanel outputChoicePanel = new JPanel();
        outputChoicePanel.setLayout(new BorderLayout());
        outputChoicePanel.add(scpane, BorderLayout.CENTER);
        outputChoicePanel.add(panel, BorderLayout.NORTH);
        
        
        
        return outputChoicePanel;
    }
    
    /**
     * Enter fires the action directly, and focus loss posts the same event, so an edit is stored
     * even when the user just tabs or clicks away.
     */
    private void prepareTextField(final JTextField tf, final String command) {
       tf.addActionListener(this);
       tf.setActionCommand(command);
       tf.addFocusListener(new FocusAdapter() {
       	public void focusLost(FocusEvent e) {
       		// postActionEvent delivers an event with this field's action command to its listeners,
       		// including this dialog.
       		tf.postActionEvent();
       		}   	
       });
    }
    
    /**
     * Any of the four dependents may be null. Each component maps to exactly one box, so
     * registering a component again would replace its earlier box.
     */
    private void prepareCheckBox(JCheckBox ck, String command, Component first_dep,
			                           Component second_dep, Component third_dep,
			                           Component fourth_dep) {
     	ck.addActionListener(this);
        ck.setActionCommand(command);
        if (first_dep != null) _dependencies.put(first_dep, ck);
        if (second_dep != null) _dependencies.put(second_dep, ck);
        if (third_dep != null) _dependencies.put(third_dep, ck);
        if (fourth_dep != null) _dependencies.put(fourth_dep, ck);
    }
    
    /**
     * The chooser returns selections; the first one's URL path is written both into the field and
     * into the parameters.
     */
    private void prepareFileChooserButton(JButton b, final JTextField tf, 
			                                final String title, final String templ) {
    	final IlvApplication application = _context;
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                IlvFileChooserSelection[] result = 
     				application.showFileChooser(null, application.getString(title),
                                     16, 
                                     (IlvFileDocumentTemplate) application.getDocumentTemplate(templ),
                                     (Component) application.getMainWindow());
                // A cancelled chooser or empty selection leaves the field and parameters
                // unchanged.
                if (result == null || result.length == 0)
                    return;
                // setText does not fire an action event, so the parameters are updated explicitly
                // just below.
                tf.setText(result[0].getURL().getPath());
                // "XML" selects the XML name; any other template name updates the CSS name.
                if (templ.equals("XML")) {
                	_parameters.setXMLFileName(result[0].getURL().getPath());
                } else {
                	_parameters.setCSSFileName(result[0].getURL().getPath());
                }
                       
       		    }
        });  
    	
    }
    
    /**
     * Enables each registered component only when its controlling box is selected.
     */
    private void ensureDependencies() {
    	if (_dependencies == null) return;
    	Iterator<Component> iter = _dependencies.keySet().iterator();
    	Component c;
    	JCheckBox b;
    	while(iter.hasNext()) {
            c = iter.next();
            b = _dependencies.get(c);
            c.setEnabled(b.isSelected());
    	}
    }
    
    /**
	 * Responds to button, check box or text field events.
	 *
	 * @param e the event to respond to.
	 */
	public void actionPerformed(ActionEvent e) {
		// Each command is compared in turn; most branches return, while select all and select none
		// fall through to the final "select:" test, which their commands do not match.
		if (e.getActionCommand().equals("okay")) {
			_parameters.setOkay(true);
			setVisible(false);
			return;
		} else if (e.getActionCommand().equals("cancel")) {
			_parameters.setOkay(false);
			setVisible(false);
			return;
		}
		// Text field commands are registered only on JTextFields, so casting the source is
		// consistent with how the listeners were set up.
		if (e.getActionCommand().equals("xmlFile")) {
			JTextField tf = (JTextField )e.getSource();
	        _parameters.setXMLFileName(tf.getText());
		    return;
		} else if (e.getActionCommand().equals("cssFile")) {
			JTextField tf = (JTextField )e.getSource();
	        _parameters.setCSSFileName(tf.getText());
		    return;
		}
		// Check box branches rerun ensureDependencies so the dependent rows follow the new state
		// at once.
		if (e.getActionCommand().equals("writeCSS")) {
			 JCheckBox ck = (JCheckBox )e.getSource();
			 _parameters.setWriteCSS(ck.isSelected()); 
			 ensureDependencies();
			 return;
		}
		if (e.getActionCommand().equals("writeClass")) {
			JCheckBox ck = (JCheckBox )e.getSource();
			_parameters.setWriteClass(ck.isSelected());
			ensureDependencies();
			return;
		}
		if (e.getActionCommand().equals("writePosition")) {
			JCheckBox ck = (JCheckBox )e.getSource();
			_parameters.setWritePosition(ck.isSelected());
			ensureDependencies();
			return;
		}
		if (e.getActionCommand().equals("writeSize")) {
			JCheckBox ck = (JCheckBox )e.getSource();
			_parameters.setWriteSize(ck.isSelected());
			ensureDependencies();
			return;
		}
		if (e.getActionCommand().equals("nodeTag")) {
			JTextField tf = (JTextField )e.getSource();
			_parameters.setNodeTag(tf.getText());
			return;
		}
		if (e.getActionCommand().equals("linkTag")) {
			JTextField tf = (JTextField )e.getSource();
			_parameters.setLinkTag(tf.getText());
			return;
		}
		if (e.getActionCommand().equals("xTag")) {
			JTextField tf = (JTextField )e.getSource();
			_parameters.setXTag(tf.getText());
			return;
		}
		if (e.getActionCommand().equals("yTag")) {
			JTextField tf = (JTextField )e.getSource();
			_parameters.setYTag(tf.getText());
			return;
		}
       if (e.getActionCommand().equals("wTag")) {
			JTextField tf = (JTextField )e.getSource();
			_parameters.setWTag(tf.getText());
			return;
		}
       if (e.getActionCommand().equals("hTag")) {
			JTextField tf = (JTextField )e.getSource();
			_parameters.setHTag(tf.getText());
			return;
		}
       // Expects a JTextArea source and only logs its text at debug level.
       if (e.getActionCommand().equals("writeProperties")) {
			JTextArea ta = (JTextArea )e.getSource();
			log.debug(ta.getText());
			return;
		}
      // setSelected fires no action events, so each box's state is mirrored into the parameters by
      // hand, keyed by its command.
      if (e.getActionCommand().equals("selectall")) {
	    	Enumeration<JCheckBox> en = _outputChoices.elements();
	    	while(en.hasMoreElements()) {
	    		JCheckBox cb = en.nextElement();
	    		cb.setSelected(true);
	    		String name = cb.getActionCommand();
	    		if (name.equals("writeClass")) _parameters.setWriteClass(true);
	    		else if (name.equals("writePosition")) _parameters.setWritePosition(true);
	    		else if (name.equals("writeSize")) _parameters.setWriteSize(true);
	    		else if (name.startsWith("select:")) {
	    			// The name is everything after the first colon: "select:fill" has its colon at
	    			// index 6, giving substring(7) = "fill".
	    			name = name.substring(name.indexOf(":") + 1);
	    			_parameters.setMustWrite(name, true);
	    		}
	    		// Runs once per box; each extra call finds the same states.
	    		ensureDependencies();
	    	}	
     }
     // Mirrors select all with false; writeCSS is not in _outputChoices, so it is left alone.
     if (e.getActionCommand().equals("selectnone")) {
  	    	Enumeration<JCheckBox> en = _outputChoices.elements();
  	    	while(en.hasMoreElements()) {
  	    		JCheckBox cb = en.nextElement();
  	    		cb.setSelected(false);
  	    		String name = cb.getActionCommand();
  	    		if (name.equals("writeClass")) _parameters.setWriteClass(false);
  	    		else if (name.equals("writePosition")) _parameters.setWritePosition(false);
  	    		else if (name.equals("writeSize")) _parameters.setWriteSize(false);
  	    		else if (name.startsWith("select:")) {
  	    			name = name.substring(name.indexOf(":") + 1);
  	    			_parameters.setMustWrite(name, false);
  	    		}
  	    		ensureDependencies();
  	    	}	
       }
		// Takes the text after the first colon only, so "select:a:b" stores the property "a:b".
		if (e.getActionCommand().startsWith("select:")) {
			JCheckBox ck = (JCheckBox )e.getSource();
			String name = e.getActionCommand();
			name = name.substring(name.indexOf(":") + 1);
			_parameters.setMustWrite(name, ck.isSelected());
		}
	}

    /**
     * Application used for localized strings, the main frame and file choosing.
     */
    private Composer.Application _context;
    /**
     * The writer parameters, edited directly as the user changes each control.
     */
    private IlvXMLCSSWriter _parameters;
    /**
     * Key is the dependent component and value is the check box that enables it.
     */
    private HashMap<Component, JCheckBox> _dependencies;
    /**
     * Output choice boxes in display order; the write-CSS box is not included.
     */
    private Vector<JCheckBox> _outputChoices;
}
