/*
 * Builds a wizard page that collects three parameters for a scaling behavior: the element to
 * scale, the direction (the "vertical" Boolean) and the center coordinate. The two radio buttons
 * and the center chooser are kept in step. The selected direction sets the chooser's orientation
 * and decides which coordinate of a chosen center is stored under "center". Leaving the page
 * returns the checkCenter result for the element and center parameters.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.choosers.CenterChooser;
import ilog.views.composer.prototypes.choosers.CenterEvent;
import ilog.views.composer.prototypes.choosers.CenterListener;
import ilog.views.composer.prototypes.choosers.ElementChooser;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

/**
 * A page that allows the user to choose the element, the direction
 * and the center of a scaling operation.
 */
public class ScalePage extends PrototypeWizardPage 
implements CenterListener, ItemListener {
	private static final long serialVersionUID = 7L;
		
	public void init() {
		add(I18N.Get("ScalePage_2009_Choose_the_"), 
			I18N.Get("ScalePage_2010_element"),
			I18N.Get("ScalePage_2011__to_scale_"));
		ParameterContext context = new ElementContext(this, "elementName");
		_elementChooser = new ElementChooser(context, getGroup());
		context.init(_elementChooser);
		add(_elementChooser);
		vspace(2);
		add(new JSeparator());
		vspace(2);
		add(I18N.Get("ScalePage_2013_In_which_direction_do_you_want_to_scale_the_elemen"));

		_horizontalButton = new JRadioButton(I18N.Get("ScalePage_2014_Horizontally"));
		_verticalButton = new JRadioButton(I18N.Get("ScalePage_2015_Vertically"));
		Box hbox = BoxUtils.hbox();
		hbox.add(_horizontalButton);
		BoxUtils.hspace(hbox);
		hbox.add(_verticalButton);
		add(hbox);
		ButtonGroup bg = new ButtonGroup();
		bg.add(_horizontalButton);
		bg.add(_verticalButton);

		// The cast and unboxing need a Boolean already stored under "vertical"; a missing value
		// would fail here. The button is selected before the listeners are attached below, so this
		// setup does not trigger itemStateChanged.
		boolean vertical = ((Boolean)getParameter("vertical")).booleanValue();

		if (vertical)
			_verticalButton.setSelected(true);
		else
			_horizontalButton.setSelected(true);

		_horizontalButton.addItemListener(this);
		_verticalButton.addItemListener(this);
			
		vspace(2);
		add(new JSeparator());
		vspace(2);
		add(I18N.Get("ScalePage_2017_Choose_the_"),
			I18N.Get("ScalePage_2018_center"),
			I18N.Get("ScalePage_2019__of_the_scaling_operation_"));
		vspace(1);
		
		_centerChooser = new CenterChooser(this, getGroup());
		// orientation 0 is horizontal, 1 is vertical
		if (!vertical) {
			_centerChooser.setOrientation(0);
			_centerChooser.setCenter((String)getParameter("center", "centerX"), "centerY");
		} else {
			_centerChooser.setOrientation(1);
			_centerChooser.setCenter("centerX", (String)getParameter("center", "centerY"));
		}
		_centerChooser.addCenterListener(this);
		add(_centerChooser);
		vspace();
				
		require("elementName");
		require("vertical");
		require("center");
	}
	
	/**
	 * A ButtonGroup switch fires a deselect on one button and a select on the other, so this can
	 * run twice per change. Each run reads the current selection and gives the same result. Both
	 * center slots are reset to their names, so a direction change clears the center shown in the
	 * chooser.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (_horizontalButton.isSelected()) {
			setParameter("vertical", Boolean.FALSE);
			_centerChooser.setOrientation(0);
		} else if (_verticalButton.isSelected()) {
			setParameter("vertical", Boolean.TRUE);
			_centerChooser.setOrientation(1);
		}
		_centerChooser.setCenter("centerX", "centerY");
	}

	/**
	 * Keeps only the coordinate along the current direction; the other coordinate of the event is
	 * dropped.
	 */
	public void centerSelected(CenterEvent e) {
		if (_horizontalButton.isSelected()) 
			setParameter("center", e.getNewCenterX());
		else if (_verticalButton.isSelected())
			setParameter("center", e.getNewCenterY());
	}

	public boolean leavePage() {
		return checkCenter("elementName", "center");
	}

	public String getNextPageName() {
		return "ConfirmAddBehavior";
	}
	
	private ElementChooser  _elementChooser;
	private CenterChooser   _centerChooser;
    private JRadioButton    _horizontalButton;
    private JRadioButton    _verticalButton;
}
