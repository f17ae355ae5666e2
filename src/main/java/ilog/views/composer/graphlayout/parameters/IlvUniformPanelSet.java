/*
 * Builds the inspector page for Uniform Length Edges layouts: one panel with a text field holding
 * the preferred length of the selected links. Selection changes fill the field through
 * updateAllInfo and updateWhenSelect, which mark it non-uniform when the selected links differ.
 * The field's action writes the typed length back to the layout of each selected inspected link
 * and refreshes the display.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.util.EasyGridBagConstraints;
import ilog.views.composer.graphlayout.util.JComfortTextField;
import ilog.views.composer.util.swing.SwingFactories;
import ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayout;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
  * This class is an implementation of a layout panel set for the Uniform Length Edges layout family.
  * @see IlvLayoutPanelSet
  */
public class IlvUniformPanelSet extends IlvLayoutPanelSet
{
  public    IlvUniformPanelSet(GraphLayoutExtension mainExtension,
    String layoutname)
  {
    super(mainExtension, layoutname);
  }

  protected IlvLayoutPanel[] createPanels()
  {
    IlvLayoutPanel[] panels = new IlvLayoutPanel[1];
    panels[0] = createLinkParameterPanel(this);
    return panels;
  }

  private IlvLayoutPanel createLinkParameterPanel(IlvLayoutPanelSet panelSet)
  {
    IlvLayoutPanel panel =
      new IlvLayoutPanel(getMessage("glplugin.ule.sellinks.title"),
                         getMessage("glplugin.ule.sellinks.tooltip"),
                         getMessage("glplugin.ule.sellinks.message"),
                         false, this)
      {
		  private static final long serialVersionUID = 7L;

// Receives the selection counts; the length field is usable only while at least one link is
// selected.
public void updateGUI(int numSelNodes, int numSelLinks, int numSelObjs)
        {
          // enable/disable the fields
	  _linkLengthField.setEnabled(numSelLinks > 0);
	}
      };

    JPanel internalPanel = panel.getInternalPanel();
    internalPanel.setLayout(new GridBagLayout());

    // The initial text "-1" stays until updateAllInfo or updateWhenSelect writes a length.
    _linkLengthField = new JComfortTextField(SwingFactories.createDecimalNumberDocument(true, true), "-1", 5);
    _linkLengthField.setToolTipText(getMessage("glplugin.ule.linklength.tooltip"));
    _linkLengthField.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
	setLinkLength();
      }
    });

    EasyGridBagConstraints.constrain(internalPanel, new JLabel(getMessage("glplugin.ule.linklength.label")), 0, 0, 1, 1);
    EasyGridBagConstraints.constrain(internalPanel, _linkLengthField, 1, 0, 1, 1);

    return panel;
  }


  /**
   * Parses the field and gives each selected inspected link that preferred length. Text that is
   * not a float, including empty text, is dropped without feedback. Each link's layout is cast to
   * IlvUniformLengthEdgesLayout. The display is refreshed only if at least one link was changed.
   */
  private void setLinkLength()
  {
    float length;
    try {
      length = new Float(_linkLengthField.getText().trim()).floatValue();
    }
    catch (NumberFormatException exc) {
      return;
    }
    IlvGrapher grapher = getGrapherOfCurrentView();
    IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
    boolean hasLink = false;
    while (e.hasMoreElements()) {
      IlvGraphic obj = e.nextElement();
      if (isInspectedLink(obj)) {
	IlvUniformLengthEdgesLayout layout = (IlvUniformLengthEdgesLayout)getLayoutOfNodeOrLink(obj);
	layout.setPreferredLength(obj, length);

	hasLink = true;
      }
    }
    if (hasLink)
      updateAllInfo();
  }

  ////////////////////////////////////////////////////////////
  // Filling the panel with data:

  public void    updateAllInfo()
  {
    // Runs only while this panel is the selected edition panel. The first inspected length
    // replaces the cleared text, and later lengths are only compared with it. Example: lengths 40,
    // 40, 55 give "40.0", then no change, then the non-uniform mark, and the loop stops because
    // further values cannot change the display.
    if (_panels[0].isSelectedEditionPanel()) {
      IlvGrapher grapher = getGrapherOfCurrentView();
      if (grapher != null) {
	// get the selected objects:
	IlvGraphicEnumeration e = grapher.getSelectedObjects(true);
	boolean first = true;
        _linkLengthField.setText("");
        while (e.hasMoreElements()) {
          IlvGraphic obj = e.nextElement();
	  if (isInspectedLink(obj)) {
	    // get the layout:
	    IlvUniformLengthEdgesLayout layout = (IlvUniformLengthEdgesLayout)getLayoutOfNodeOrLink(obj);
	    float length = layout.getPreferredLength(obj);
	    _linkLengthField.setText(""+length, !first);

	    if (_linkLengthField.isNonUniform())
	      break;
	    
	    first = false;
	  }
	}
      }
    }
    // The superclass update runs even when this panel is not the selected one.
    super.updateAllInfo();
  }

  public void updateWhenSelect(IlvGraphic graphic)
  {
    if (_panels[0].isSelectedEditionPanel() && isInspectedLink(graphic)) {
      // get the layout:
      IlvUniformLengthEdgesLayout layout = (IlvUniformLengthEdgesLayout)getLayoutOfNodeOrLink(graphic);
      float length = layout.getPreferredLength(graphic);
      // When _numSelectedLinks is positive, the new length is only compared with the shown text
      // and can make the field non-uniform; otherwise it replaces the text.
      _linkLengthField.setText(""+length, _numSelectedLinks > 0);
    }
    super.updateWhenSelect(graphic);
  }

  private JComfortTextField _linkLengthField;
  
  public static void Alloc(GraphLayoutExtension             mainExtension,
                           String                           cmd)
  {
    // A new panel set is created and registered only when none is reported as allocated for this
    // command.
    if (! IsLayoutPanelSetAllocated(mainExtension, cmd))
      mainExtension.getLayoutInspector()
        .addLayoutPanelSet(cmd, new IlvUniformPanelSet(mainExtension, cmd));
  }
}
