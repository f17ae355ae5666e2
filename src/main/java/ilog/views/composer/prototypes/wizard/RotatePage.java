/*
 * Builds a two-page rotation wizard. The first page picks the element to rotate and keeps Next
 * disabled until "elementName" is set. The second page then collects the center, angle and period.
 * Both pages read and write the same parameters held by the enclosing PrototypeWizard, so the
 * element chosen here is visible to the second page. The second page may be left only when the
 * center is not the rotated element itself, and it then hands over to the page named
 * ConfirmAddBehavior.
 */
package ilog.views.composer.prototypes.wizard;

import ilog.views.IlvGraphic;
import ilog.views.composer.prototypes.I18N;
import ilog.views.composer.prototypes.WizardPage;
import ilog.views.composer.prototypes.choosers.CenterChooser;
import ilog.views.composer.prototypes.choosers.CenterEvent;
import ilog.views.composer.prototypes.choosers.CenterListener;
import ilog.views.composer.prototypes.choosers.ElementChooser;
import ilog.views.composer.prototypes.choosers.ExpressionField;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvIcon;
import ilog.views.graphic.IlvLabel;
import ilog.views.graphic.IlvRectangle;
import ilog.views.graphic.IlvScale;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;

import java.awt.Component;

import javax.swing.JSeparator;

/**
 * This page allows to choose the element to rotate and then redirects
 * to another page to choose the other parameters.
 */
public class RotatePage
    extends PrototypeWizardPage
{
    private static final long serialVersionUID = 7L;

    @Override
    public void init() {
	vspace();
	add(I18N.Get("RotatePage_1805_Choose_the_"),
            I18N.Get("RotatePage_1806_element"),
            I18N.Get("RotatePage_1807__that_will_rotate_"));

	// This context filters the chooser. Groups are accepted. Graphic elements are accepted unless
	// their graphic is an ellipse, icon, label, rectangle or scale. Every other kind of element is
	// rejected.
	ParameterContext context = new ElementContext(this, "elementName") {
		public boolean acceptElement(Component chooser,
					     IlvGroupElement element) {
		    if (element instanceof IlvGroup)
			return true;
		    if (element instanceof IlvGraphicElement) {
			IlvGraphic g
			    = ((IlvGraphicElement) element).getGraphic();
			return !(g instanceof IlvEllipse) &&
			    !(g instanceof IlvIcon) &&
			    !(g instanceof IlvLabel) &&
			    !(g instanceof IlvRectangle) &&
			    !(g instanceof IlvScale);
		    }
		    return false;
		}
	    };
        _elementChooser = new ElementChooser(context, getGroup());
	context.init(_elementChooser);
	add(_elementChooser);

	vspace(2);
	add(new JSeparator());
	vspace(2);

	vspace(10);
	add(I18N.Get("RotatePage_1809_Click___Next___to_supply_the_other_parameters_of_t"));
	vspace(20);

	// require runs checkRequired at once, so Next starts disabled until "elementName" holds an
	// initialized value; each later setParameter re-runs that check.
	require("elementName");
    }

    @Override
    public WizardPage getNextPage() {
	// A new second page is built on each call; it sees the chosen element only through the
	// wizard's shared parameters.
	return new RotatePage2();
    }

    //
    // The second page.
    //

    class RotatePage2
	extends PrototypeWizardPage
        implements CenterListener
    {
        private static final long serialVersionUID = 7L;

        @Override
	public void init() {
	    vspace();
	    add(I18N.Get("RotatePage_1811_Choose_the_"),
                I18N.Get("RotatePage_1812_center"),
                I18N.Get("RotatePage_1813__of_the_rotation_"));

	    vspace(1);
	    _centerChooser = new CenterChooser(this, getGroup());
            _centerChooser.addCenterListener(this);
	    // If no center was stored yet, the parameter names "centerX" and "centerY" are passed as
	    // the defaults.
	    _centerChooser.setCenter((String) getParameter("centerX", "centerX"),
				     (String) getParameter("centerY", "centerY"));
	    add(_centerChooser);

	    vspace(2);
	    add(new JSeparator());
	    vspace(2);

	    add(I18N.Get("RotatePage_1818_By_"),
                I18N.Get("RotatePage_1819_how_many_degrees"),
                I18N.Get("RotatePage_1820__will_the_element_rotate_each_time_?"));
	    String[] angles = { "5", "10", "20", "30", "45", "60", "90"  };
	    // The angle context is given "20" as its default value and the preset list above as its
	    // choices.
	    ParameterContext context = new AngleContext(this, "angle",
							"20", angles);
	    _angleField = new ExpressionField(context, getGroup());
	    context.init(_angleField);
	    add(_angleField);

	    vspace(2);
	    add(new JSeparator());
	    vspace(2);

	    add(I18N.Get("RotatePage_1830_Choose_the_"),
                I18N.Get("RotatePage_1831_rotation_period"),
                I18N.Get("RotatePage_1832__(in_milliseconds)_"));
	    context = new PeriodContext(this, "period");
	    _periodField = new ExpressionField(context, getGroup());
	    context.init(_periodField);
	    add(_periodField);

	    vspace(10);

	    // Next becomes enabled only when all four of these parameters are initialized.
	    require("centerX");
	    require("centerY");
	    require("angle");
	    require("period");
	}


        /**
         * Each center pick stores both coordinates, and each setParameter re-checks the required
         * list.
         */
        public void centerSelected(CenterEvent e) {
            setParameter("centerX", e.getNewCenterX());
            setParameter("centerY", e.getNewCenterY());
        }

	// Allows to move to another page only if the center is not the
	// rotated element.
	@Override
	public boolean leavePage() {
            // Only centerX is checked. It is resolved as a property path to an element, and that
            // element's path is compared with elementName. On a match an error dialog is shown,
            // and false keeps the wizard on this page.
            return checkCenter("elementName", "centerX");
	}

	@Override
	public String getNextPageName() {
	    return "ConfirmAddBehavior";
	}

        private CenterChooser _centerChooser;
	private ExpressionField _periodField;
	private ExpressionField _angleField;
    }

    //
    // Private data.
    //

    private ElementChooser _elementChooser;
}
