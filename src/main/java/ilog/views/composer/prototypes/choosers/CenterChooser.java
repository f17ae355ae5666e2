/*
 * Lets the user build a pair of X/Y expression strings that place a center on one of nine anchor
 * points of a reference element in an IlvGroup. Choosing an element in the embedded ElementChooser
 * or ticking a position radio goes through setAlignment, which builds expressions such as p+"x" or
 * p+"x+"+p+"width" and hands them to setCenter. An outside call to setCenter does the reverse,
 * parsing the expressions to select the element and radio. The source argument keeps a change from
 * being pushed back into the control that caused it. The marker button installs a temporary
 * interactor that adds a new marker element to the group and selects it as the reference. init
 * must run before any method that touches the radios, since they are created in build.
 */
package ilog.views.composer.prototypes.choosers;

import ilog.views.IlvPoint;
import ilog.views.composer.Composer;
import ilog.views.composer.interactor.ComposerMakeMarkerInteractor;
import ilog.views.composer.prototypes.BoxUtils;
import ilog.views.composer.prototypes.GroupUtils;
import ilog.views.composer.prototypes.I18N;
import ilog.views.graphic.IlvMarker;
import ilog.views.prototypes.IlvGraphicElement;
import ilog.views.prototypes.IlvGroup;
import ilog.views.prototypes.IlvGroupElement;
import ilog.views.util.swing.SwingFactories;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Chooser of a point in a graphic element.
 */
public class CenterChooser
		extends Box
		implements ElementListener, ItemListener, ActionListener, SwingConstants {

	private static final long serialVersionUID = 7L;
	private ChooserContext _context;
	private IlvGroup _group;
	private ElementChooser _elementChooser;
	private JRadioButton _topLeft;
	private JRadioButton _top;
	private JRadioButton _topRight;
	private JRadioButton _left;
	private JRadioButton _center;
	private JRadioButton _right;
	private JRadioButton _bottomLeft;
	private JRadioButton _bottom;
	private JRadioButton _bottomRight;
	/**
	 * -1 means every position is offered; see setOrientation.
	 */
	private int _orientation = -1;
	/**
	 * Expression strings for the current center; null in either means no center is set.
	 */
	private String _centerX;
	private String _centerY;
	private JButton _markerButton;
	private boolean _markerMode;

	/**
	 * Main constructor.
	 *
	 * @param context chooser context.
	 */
	CenterChooser(ChooserContext context) {
		// This constructor builds no UI; callers must follow it with init, or the radio and button
		// fields stay null.
		super(SwingFactories.getBoxLayoutLineAxis());
		_context = context;
	}
	
	/**
	 * Returns the aligmnent along the X axis.
	 */
	public float getAlignmentX() {
		// Keeps the chooser flush left when stacked inside vertical boxes.
		return Component.LEFT_ALIGNMENT;
	}

	/**
	 * Main constructor.
	 *
	 * @param context chooser context.
	 * @param group parent group.
	 */
	public CenterChooser(ChooserContext context, IlvGroup group) {
		this(context);
		init(group);
	}
	
	/**
	 * Sets the orientation of the chooser.
	 * @param orientation the orientation, using one of the following values:
	 *                    SwingConstants.VERTICAL, SwingConstants.HORIZONTAL
	 * or -1 for both horizontal and vertical.
	 */
	public void setOrientation(int orientation) {
		_orientation = orientation;
		// Only visibility changes, and _center is never hidden. For example, VERTICAL leaves the
		// column top, center and bottom, while HORIZONTAL leaves left, center and right.
		boolean all = _orientation == -1;
		boolean vertical = all || _orientation == SwingConstants.VERTICAL;
		boolean horizontal = all || _orientation == SwingConstants.HORIZONTAL;
		_topLeft.setVisible(all);
		_left.setVisible(horizontal);
		_bottomLeft.setVisible(all);
		_top.setVisible(vertical);
		_bottom.setVisible(vertical);
		_topRight.setVisible(all);
		_right.setVisible(horizontal);
		_bottomRight.setVisible(all);
	}

	/**
	 * Returns the current orientation.
	 * @return the orientation, using one of the following values:
	 *                    SwingConstants.VERTICAL, SwingConstants.HORIZONTAL
	 * or -1 for both horizontal and vertical.
	 * @see #setOrientation(int)
	 */
	public int getOrientation() {
		return _orientation;
	}

	void init(IlvGroup group) {
		_group = group;
		build();
	}

	private void build() {
		Box vbox = BoxUtils.vbox();
		BoxUtils.add(vbox, I18N.Get("CenterChooser_638_Reference_element_"));
		// Created on the first build only; a later build reuses the same chooser.
		if (_elementChooser == null)
			_elementChooser = new ElementChooser(_context, _group);
		_elementChooser.addElementListener(this);
		vbox.add(_elementChooser); // Reference element choice
		add(vbox);
		BoxUtils.hspace(this, 1);

		vbox = BoxUtils.vbox();
		BoxUtils.add(vbox, I18N.Get("CenterChooser_639_Position_of_center_in_reference_element_"));
		// One ButtonGroup for all nine radios, so at most one position is selected at a time.
		ButtonGroup bg = new ButtonGroup();
		// The left and middle columns are 80 pixels wide and the right column is 90, so the three
		// rows line up as a grid.
		_topLeft = createRadio(I18N.Get("CenterChooser_640_Top_Left"), 80, 30, bg);
		_left = createRadio(I18N.Get("CenterChooser_641_Left"), 80, 30, bg);
		_bottomLeft = createRadio(I18N.Get("CenterChooser_642_Bot__Left"), 80, 30, bg);
		_top = createRadio(I18N.Get("CenterChooser_643_Top"), 80, 30, bg);
		_center = createRadio(I18N.Get("CenterChooser_644_Center"), 80, 30, bg);
		_bottom = createRadio(I18N.Get("CenterChooser_645_Bottom"), 80, 30, bg);
		_topRight = createRadio(I18N.Get("CenterChooser_646_Top_Right"), 90, 30, bg);

		_right = createRadio(I18N.Get("CenterChooser_647_Right"), 90, 30, bg);
		_bottomRight = createRadio(I18N.Get("CenterChooser_648_Bot__Right"), 90, 30, bg);
		Box hbox = BoxUtils.hbox();
		hbox.add(_topLeft);
		hbox.add(_top);
		hbox.add(_topRight);
		vbox.add(hbox);
		hbox = BoxUtils.hbox();
		hbox.add(_left);
		hbox.add(_center);
		hbox.add(_right);
		vbox.add(hbox);
		hbox = BoxUtils.hbox();
		hbox.add(_bottomLeft);
		hbox.add(_bottom);
		hbox.add(_bottomRight);
		vbox.add(hbox); // alignment toggle buttons

		BoxUtils.vspace(vbox, 5);
		BoxUtils.glue(vbox);
		_markerButton = new JButton(I18N.Get("CenterChooser_649_Create_Marker___"));
		_markerButton.addActionListener(this);
		vbox.add(_markerButton);

		BoxUtils.alignTop(vbox);
		add(vbox);
	}

	private JRadioButton createRadio(String label, int w, int h,
									 ButtonGroup bg) {
		JRadioButton b = new JRadioButton(label);
		Dimension size = new Dimension(w, h);
		b.setMinimumSize(size);
		b.setPreferredSize(size);
		b.setMaximumSize(size);
		bg.add(b);
		b.addItemListener(this);
		return b;
	}

	public void elementSelected(ElementEvent e) {

		// The positions are usable only while a reference element exists; with none, every radio
		// is disabled.
		IlvGroupElement element = _elementChooser.getElement();
		_topLeft.setEnabled(element != null);
		_left.setEnabled(element != null);
		_bottomLeft.setEnabled(element != null);
		_top.setEnabled(element != null);
		_center.setEnabled(element != null);
		_bottom.setEnabled(element != null);
		_topRight.setEnabled(element != null);
		_right.setEnabled(element != null);
		_bottomRight.setEnabled(element != null);

		String path = GroupUtils.getPath(_group, element, true);
		// Passing the element chooser as source stops setCenter from writing the element straight
		// back into it.
		setAlignment(path, _elementChooser);
	}


	public void itemStateChanged(ItemEvent e) {
		// Fires for both the deselected and the newly selected radio; setAlignment reads whichever
		// is selected now, and the radio as source keeps setCenter from re-toggling the buttons.
		String path = GroupUtils.getPath(_group, _elementChooser.getElement(), true);
		setAlignment(path, e.getSource());
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _markerButton) {
			// The button toggles the mode; the second press removes the interactor and restores
			// the label.
			_markerMode = !_markerMode;
			if (_markerMode) {
				String[] message = {
					I18N.Get("CenterChooser_650_Click_in_the_prototype_view_to_create_a_marker"),
					I18N.Get("CenterChooser_651_that_will_be_used_as_the_center_object_"),
					" ",
					I18N.Get("CenterChooser_652_Click___OK___to_continue,_or___Cancel___to_abort_")
				};
				if (JOptionPane.showConfirmDialog(this,
												  message,
												  I18N.Get("CenterChooser_653_Create_Marker"),
												  JOptionPane.OK_CANCEL_OPTION,
												  JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
					// Cancelling the confirmation leaves marker mode off, so the next press asks
					// again.
					_markerMode = false;
					return;
				}
				ComposerMakeMarkerInteractor inter =
					new ComposerMakeMarkerInteractor(Composer.CONTEXT) {
						private static final long serialVersionUID = 7L;
						IlvMarker _marker;
						protected IlvMarker createMarker(IlvPoint pt) {
							_marker = super.createMarker(pt);
							_marker.setType(16);
							return _marker;
						}
						protected void processMouseEvent(MouseEvent event) {
							super.processMouseEvent(event);
							// A marker becomes a group element only on the mouse release after
							// createMarker has produced one; plain clicks without a marker do
							// nothing.
							if (_marker != null && event.getID() == MouseEvent.MOUSE_RELEASED) {
								IlvGraphicElement marker = new IlvGraphicElement(_marker, "center");
								CenterChooser.this._group.addElement(marker);
								// The marker starts with the name "center" and is then passed to
								// GroupUtils.unicizeName before it is shown and selected in the
								// element chooser.
								GroupUtils.unicizeName(CenterChooser.this._group, marker, false);
								CenterChooser.this._elementChooser.update();
								CenterChooser.this._elementChooser.setElement(marker);
								CenterChooser.this._markerButton.setText(I18N.Get("CenterChooser_655_Create_Marker___"));
								CenterChooser.this._markerMode = false;
							}
						}
				};
				inter.setSelectionMode(false);
				_elementChooser.setInteractor(inter);
				_markerButton.setText(I18N.Get("CenterChooser_656_Exit_Marker_Mode"));
			} else {
				_elementChooser.setInteractor(null);
				_markerButton.setText(I18N.Get("CenterChooser_657_Create_Marker___"));
			}
		}
	}

	private void setAlignment(String path, Object source) {
		// A null path clears the center; if no radio is selected, nothing is set.
		if (path == null) {
			setCenter(null, null, source);
		} else if (_topLeft.isSelected()) {
			setCenter(path+"x", path+"y", source);
		} else if (_top.isSelected()) {
			setCenter(path+"centerX", path+"y", source);
		} else if (_topRight.isSelected()) {
			// For a path p, top right gives X = p+"x+"+p+"width" and Y = p+"y", the right edge and
			// top edge of the element.
			setCenter(path+"x+"+path+"width", path+"y", source);
		} else if (_left.isSelected()) {
			setCenter(path+"x", path+"centerY", source);
		} else if (_center.isSelected()) {
			setCenter(path+"centerX", path+"centerY", source);
		} else if (_right.isSelected()) {
			setCenter(path+"x+"+path+"width", path+"centerY", source);
		} else if (_bottomLeft.isSelected()) {
			setCenter(path+"x", path+"y+"+path+"height", source);
		} else if (_bottom.isSelected()) {
			setCenter(path+"centerX", path+"y+"+path+"height", source);
		} else if (_bottomRight.isSelected()) {
			setCenter(path+"x+"+path+"width", path+"y+"+path+"height", source);
		}
	}

	/**
	 * Gets the X coordinate of the center.
	 *
	 * @return expression for the X coordinate, or <tt>null</tt> if no center
	 */
	public String getCenterX() {
		return _centerX;
	}

	/**
	 * Gets the Y coordinate of the center.
	 *
	 * @return expression for the Y coordinate, or <tt>null</tt> if no center
	 */
	public String getCenterY() {
		return _centerY;
	}

	/**
	 * Sets the center.
	 *
	 * @param centerX Expression for the X coordinate
	 * @param centerY Expression for the Y coordinate
	 */
	public void setCenter(String centerX, String centerY) {
		setCenter(centerX, centerY, null);
	}

	public void setCenter(String centerX, String centerY, Object source) {
		// Null-safe comparison of both coordinates: if neither changed, return without notifying
		// listeners.
		if ((centerX == null && _centerX == null ||
			 centerX != null && _centerX != null &&
			 centerX.equals(_centerX))
			&&
			(centerY == null && _centerY == null ||
			 centerY != null && _centerY != null &&
			 centerY.equals(_centerY)))
			return;
		// The reverse parsing and the updates to the element and radios run only when both
		// coordinates are non-null.
		if (centerX != null && centerY != null) {
			IlvGroupElement elementX;
			IlvGroupElement elementY;
			String prop;
			// Alignment codes: 1 = start (x or y), 2 = middle, 3 = end (x+width or y+height)
			int alignmentX;
			int alignmentY;
			int plus;
			// Identify center structure in X and associated element
			plus = centerX.indexOf('+');
			if (plus >= 0) {
				prop = centerX.substring(0, plus);
			} else
				prop = centerX;
			prop = prop.trim();
			elementX = GroupUtils.getElement(_group, prop, true);
			prop = GroupUtils.getProperty(_group, prop);
			// A null property with no '+' falls through to code 1.
			if (prop != null && !prop.equals("x"))
				alignmentX = 2;
			else if (plus >= 0)
				alignmentX = 3;
			else
				alignmentX = 1;

			// Identify center structure in Y and associated element
			plus = centerY.indexOf('+');
			if (plus >= 0) {
				prop = centerY.substring(0, plus);
			} else
				prop = centerY;
			prop = prop.trim();
			elementY = GroupUtils.getElement(_group, prop, true);
			prop = GroupUtils.getProperty(_group, prop);
			if (prop != null && !prop.equals("y"))
				alignmentY = 2;
			else if (plus >= 0)
				alignmentY = 3;
			else
				alignmentY = 1;

			if (source != _elementChooser) // Update element choice
				_elementChooser.setElement(elementX != null ? elementX : elementY);
			// When a radio caused the change, the user's own choice is left as is; otherwise the
			// code pair selects the matching radio.
			if (source == _topLeft ||
				source == _top ||
				source == _topRight ||
				source == _left ||
				source == _center ||
				source == _right ||
				source == _bottomLeft ||
				source == _bottom ||
				source == _bottomRight) {
				// Do not update toggle buttons when the user has
				// chosen one of them
			} else {
				// Toggle the right alignment button
				switch (alignmentX) {
					// X start: Y code 1 is top left, 2 is left and 3 is bottom left; any other Y
					// code selects nothing.
					case 1:
						switch (alignmentY) {
							case 1:
								_topLeft.setSelected(true);
								break;
							case 2:
								_left.setSelected(true);
								break;
							case 3:
								_bottomLeft.setSelected(true);
								break;
						}
						break;
					case 2:
						switch (alignmentY) {
							case 1:
								_top.setSelected(true);
								break;
							case 2:
								_center.setSelected(true);
								break;
							case 3:
								_bottom.setSelected(true);
								break;
						}
						break;
					case 3:
						switch (alignmentY) {
							case 1:
								_topRight.setSelected(true);
								break;
							case 2:
								_right.setSelected(true);
								break;
							case 3:
								_bottomRight.setSelected(true);
								break;
						}
						break;
				}
			}
		} else {
			// With either coordinate null, the reference element is cleared and the radios keep
			// their state.
			if (source != _elementChooser) // Update element choice
				_elementChooser.setElement(null);
		}
		String oldCenterX = _centerX;
		String oldCenterY = _centerY;
		// Fields are set before firing, so a listener calling getCenterX or getCenterY sees the
		// new values.
		_centerX = centerX;
		_centerY = centerY;
		fireCenterSelected(oldCenterX, centerX, oldCenterY, centerY);
	}

	/**
	 * Sets the reference element.
	 *
	 * @param element Reference element.
	 */
	public void setElement(IlvGroupElement element) {
		_elementChooser.setElement(element);
	}

	/**
	 * Gets the reference element.
	 *
	 * @return reference element.
	 */
	public IlvGroupElement getElement() {
		return _elementChooser.getElement();
	}
	
	/**
	 * Listeners are called in the order they were added; adding one twice means it is called
	 * twice.
	 */
	private Vector<CenterListener> _listeners = new Vector<CenterListener>();
	
	/**
	 * Adds a center listener 
	 */
	public void addCenterListener(CenterListener listener) {
		_listeners.addElement(listener);
	}
	
	/**
	 * Removes a center listener 
	 */
	public void removeCenterListener(CenterListener listener) {
		_listeners.removeElement(listener);
	}
	
	private void fireCenterSelected(String oldCenterX, String newCenterX,
									String oldCenterY, String newCenterY) {
		CenterEvent event = new CenterEvent(this, oldCenterX, newCenterX,
											oldCenterY, newCenterY);
		// The loop re-reads size() on each step, so a listener added during notification is also
		// called in the same pass.
		for (int i = 0; i < _listeners.size(); i++)
			_listeners.elementAt(i).centerSelected(event);
	}

}
