/*
 * Splits the setup of a translation behavior across two pages. This outer page collects the
 * element to move and the direction. It then creates, registers and initializes an inner second
 * page. That page collects a reference element, whether the moved element stays inside it or stops
 * centered on its bounds, and a value minimum plus either a range or a maximum. Both pages share
 * the outer fields and the outer itemStateChanged and elementSelected handlers. setPositionRange
 * turns the reference element and direction into the "positionMin" and "positionRange"
 * expressions. The second page recovers the reference element from positionMin by cutting off its
 * last operator term.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ElementEvent;
import ilog.views.composer.prototypes.choosers.ElementListener;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.prototypes.IlvTranslateBehavior;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

public class TranslatePage extends PrototypeWizardPage 
	implements ItemListener, ElementListener {
	private static final long serialVersionUID = 7L;
		
	public void init() {
		vspace();
		add(I18N.Get("TranslatePage_2073_Choose_the_"), 
			I18N.Get("TranslatePage_2074_element"),
			I18N.Get("TranslatePage_2075__to_translate_"));
		ParameterContext context = new ElementContext(this, "elementName");
		_elementChooser = new ElementChooser(context, getGroup());
		context.init(_elementChooser);
		add(_elementChooser);
		vspace(2);
		add(new JSeparator());
		vspace(2);
		add(I18N.Get("TranslatePage_2077_In_which_direction_do_you_want_to_translate_the_el"));

		_horizontalButton = new JRadioButton(I18N.Get("TranslatePage_2078_Horizontally"));
		_verticalButton = new JRadioButton(I18N.Get("TranslatePage_2079_Vertically"));
		Box hbox = BoxUtils.hbox();
		hbox.add(_horizontalButton);
		BoxUtils.hspace(hbox);
		hbox.add(_verticalButton);
		add(hbox);
		ButtonGroup bg = new ButtonGroup();
		bg.add(_horizontalButton);
		bg.add(_verticalButton);
		
		// The cast needs a Boolean under "vertical". The selection is made before the listeners
		// are attached, so setup fires no item handling.
		boolean vertical = ((Boolean)getParameter("vertical")).booleanValue();
		if (vertical)
			_verticalButton.setSelected(true);
		else
			_horizontalButton.setSelected(true);
		_horizontalButton.addItemListener(this);
		_verticalButton.addItemListener(this);
		
		vspace(2);
		add(new JSeparator());
		vspace(10);
		add(I18N.Get("TranslatePage_2081_Click___Next___to_select_the_other_parameters_of_t"));
		vspace(10);

		require("elementName");
		require("vertical");
		
		// This must come after the direction buttons exist, because the second page's init ends by
		// calling setPositionRange, which reads _horizontalButton.
		_page2 = new TranslatePage2();
		getWizard().addPage(_page2);
		_page2.init();
		_page2.setInitialized(true);
	}

	public void elementSelected(ElementEvent e) {
		setPositionRange();
	}
		
	/**
	 * This can run only after the second page's init has created _referenceElementChooser. For a
	 * reference path P, horizontal gives min "Px" and range "Pwidth". Vertical gives min
	 * "Py+Pheight" and the negative range "-Pheight", so the vertical span starts at the bottom
	 * edge.
	 */
	private void setPositionRange() {
		IlvGroupElement element = _referenceElementChooser.getElement();
		String path = GroupUtils.getPath(getGroup(), element, true);
		if (_horizontalButton.isSelected()) {
			setParameter("positionMin", path + "x");
			setParameter("positionRange", path + "width");
		} else {
			setParameter("positionMin", path + "y+" + path + "height");
			setParameter("positionRange", "-" + path + "height");	
		}
	}
	
	/**
	 * Only SELECTED events pass the check, so each ButtonGroup switch is handled once. This
	 * handler serves the direction buttons here and the inside/centered buttons that the second
	 * page registers.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		if (e.getSource() == _horizontalButton) {
			setParameter("vertical", Boolean.FALSE);
			setPositionRange();
		} else if (e.getSource() == _verticalButton) {
			setParameter("vertical", Boolean.TRUE);
			setPositionRange();
		} else if (e.getSource() == _insideButton) {
			setParameter("inside", Boolean.TRUE);
		} else if (e.getSource() == _centeredButton) {
			setParameter("inside", Boolean.FALSE);
		}
	}
	
	public WizardPage getNextPage() {
		return _page2;
	}
	
	/**
	 * The inner page stores its controls in outer fields so that the outer handlers and
	 * setPositionRange can reach them.
	 */
	class TranslatePage2 extends PrototypeWizardPage {
			
		private static final long serialVersionUID = 7L;

		public void init() {
			vspace();
			add(I18N.Get("TranslatePage_2099_Choose_the_"), 
				I18N.Get("TranslatePage_2100_reference_element"),
				I18N.Get("TranslatePage_2101__that_defines_the_bounds_of_the_translation_"));
			_referenceElementChooser = new ElementChooser(this, getGroup());
			_referenceElementChooser.addElementListener(TranslatePage.this);
			// An initialized positionMin is parsed back into its reference element. Otherwise, or
			// if no element matches, the first acceptable graphic element is chosen.
			Object v = getParameter("positionMin");
			IlvGroupElement element;
			if (!GroupUtils.isInitialized(v)) {
				element = GroupUtils.getFirstAcceptableGraphicElement(getGroup(), 
													  this,
													  _referenceElementChooser);
			} else {
				// strip the trailing operator term to get the element path
				String expression = v.toString();
				// The last '+' is tried before the last '-'. The cut turns "Py+Pheight" into "Py",
				// and an expression with no operator, such as "Px", is kept whole.
				int op = expression.lastIndexOf('+');
				if (op < 0) op = expression.lastIndexOf('-');
				if (op >= 0) { 
					expression = expression.substring(0,op); 
				}
				element = GroupUtils.getElement(getGroup(), expression, true);
				if (element == null)
					element = GroupUtils.getFirstAcceptableGraphicElement(getGroup(),
																		  this,
																		  _referenceElementChooser);
			}
			_referenceElementChooser.setElement(element);
			add(_referenceElementChooser);
			vspace(2);
			add(I18N.Get("TranslatePage_2103_Where_do_you_want_the_translated_element_to_stop_?"));

			_insideButton = new JRadioButton(I18N.Get("TranslatePage_2104_Stay_inside_the_reference_element"));
			_centeredButton = new JRadioButton(I18N.Get("TranslatePage_2105_Stop_centered_on_the_bounds_of_the_reference_eleme"));
			add(_insideButton);
			add(_centeredButton);

			ButtonGroup bg2 = new ButtonGroup();
			bg2.add(_insideButton);
			bg2.add(_centeredButton);

			// Needs a Boolean already stored under "inside"; as with direction, the selection is
			// made before the listeners are attached.
			boolean inside = ((Boolean)getParameter("inside")).booleanValue();

			if (inside)
				_insideButton.setSelected(true);
			else
				_centeredButton.setSelected(true);

			_insideButton.addItemListener(TranslatePage.this);
			_centeredButton.addItemListener(TranslatePage.this);
			vspace(2);
			add(new JSeparator());
			vspace(2);
			add(I18N.Get("TranslatePage_2107_Choose_the_"),
				I18N.Get("TranslatePage_2108_minimum_and_range"),
				I18N.Get("TranslatePage_2109__for_the_"),
				I18N.Get("TranslatePage_2110_property_s_value_"),
				"");		
			vspace(1);
			Box hbox = BoxUtils.hbox();
			BoxUtils.add(hbox, I18N.Get("TranslatePage_2111_Minimum_"));
			BoxUtils.hspace(hbox, 1);
			// valueMin and valueRange are Double parameters whose contexts are given "0" and
			// "100".
			ParameterContext context = new ParameterContext(this, "valueMin", Double.class, "0", null);
			_valueMinField = new ExpressionField(context, getGroup());
			context.init(_valueMinField);
			hbox.add(_valueMinField);
			BoxUtils.hspace(hbox, 2);
			String[] rangeOrMax = {
				I18N.Get("TranslatePage_2114_Range_"),
				I18N.Get("TranslatePage_2115_Maximum_")
			};
			final JComboBox<String> valueRangeCombo = new JComboBox<>(rangeOrMax);
			valueRangeCombo.setFont(BoxUtils.plainFont);
			valueRangeCombo.setBorder(null);
			// The edited behavior must already be an IlvTranslateBehavior when this init runs,
			// which happens during the outer init, or the cast fails. Combo index 1 means maximum,
			// and the choice is written directly onto the behavior through useRangeAsMax rather
			// than into a parameter.
			boolean max = ((IlvTranslateBehavior)getEditedBehavior()).useRangeAsMax();
			valueRangeCombo.setSelectedIndex(max ? 1 : 0);
			valueRangeCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					((IlvTranslateBehavior)getEditedBehavior()).useRangeAsMax(valueRangeCombo.getSelectedIndex() == 1);
				}
			});
			hbox.add(valueRangeCombo);
			BoxUtils.hspace(hbox, 1);
			context = new ParameterContext(this, "valueRange", Double.class, "100", null);
			_valueRangeField = new ExpressionField(context, getGroup());
			context.init(_valueRangeField);
			hbox.add(_valueRangeField);
			BoxUtils.alignLeft(hbox);
			BoxUtils.alignCenterY(hbox);
			add(hbox);
			vspace(10);
			
			// This runs after all controls exist, so both position parameters match the reference
			// element and direction now shown.
			setPositionRange();
			require("positionMin");
			require("positionRange");
			require("inside");
			require("valueMin");
			require("valueRange");
		}

		/**
		 * Rejects a reference element that is the same as the translated element. The reference
		 * path is rebuilt from positionMin the same way init does and compared with the
		 * "elementName" String.
		 */
		public boolean leavePage() {
			String element = (String)getParameter("elementName");
			String ref = null;
			Object v = getParameter("positionMin");
			if (GroupUtils.isInitialized(v)) {
				String expression = v.toString();
				int op = expression.lastIndexOf('+');
				if (op < 0) op = expression.lastIndexOf('-');
				if (op >= 0) { 
					expression = expression.substring(0,op); 
				}
				ref = GroupUtils.getPath(getGroup(),
										 GroupUtils.getElement(getGroup(), expression, true),
										 false);
			}
			// If either path is null the comparison is skipped and the page can be left.
			if (ref != null && element != null && ref.equals(element)) {
				String[] message = {
					I18N.Get("TranslatePage_2125_The_reference_element_is_the_same_as_the_translate"),
					I18N.Get("TranslatePage_2126_this_can_cause_the_prototype_to_behave_incorrectly"),				
					I18N.Get("TranslatePage_2127_Please_choose_a_fixed_element_of_the_prototype_as_")
				};
				JOptionPane.showMessageDialog(getWizard(), 
											  message,
											  I18N.Get("TranslatePage_2128_Bad_Reference_Element"),
											  JOptionPane.ERROR_MESSAGE);
				return false;
			}
			return true;
		}

		public String getNextPageName() {
			return "DragAllowedPage";
		}
			
	}

	private ElementChooser   _elementChooser;
    private JRadioButton     _horizontalButton;
    private JRadioButton     _verticalButton;
    /**
     * This field and the ones after it, apart from _page2, are created in the second page's init.
     */
    private ElementChooser   _referenceElementChooser;
    private JRadioButton     _insideButton;
    private JRadioButton     _centeredButton;
    private ExpressionField  _valueMinField;
    private ExpressionField  _valueRangeField;

    private TranslatePage2   _page2;
}
