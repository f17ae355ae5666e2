/*
 * Base for panels that act on the nodes and links of the current grapher in the owning view.
 * Subclasses fetch the current grapher's layout adapter, collect the selected nodes or links, and
 * can recolor objects from a fixed palette. When something needed is absent, a message dialog from
 * the main extension tells the user. Message texts come from the owning LayoutUtilitiesView, which
 * is set once in the constructor.
 */
package ilog.views.composer.graphlayout.dialog;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicBag;
import ilog.views.IlvGraphicEnumeration;
import ilog.views.IlvGraphicVector;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.graphlayout.GraphLayoutGrapherExtension;
import ilog.views.composer.graphlayout.LayoutUtilitiesView;
import ilog.views.graphlayout.IlvGrapherAdapter;

import java.awt.Color;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public abstract class NodeLinkUtilitiesPanel extends JPanel {
  
  protected GridBagLayout _gridbag = new GridBagLayout();
  /**
   * Palette of 11 colors that randomColors cycles through in this order.
   */
  private static final Color[] _colors = {
    Color.black, Color.blue, Color.cyan, Color.darkGray, Color.gray, 
    Color.green, Color.magenta, Color.orange, Color.pink, Color.red,
    Color.yellow, 
  };
  
  LayoutUtilitiesView _layoutUtilitiesView;
  
  NodeLinkUtilitiesPanel(LayoutUtilitiesView owner){
    _layoutUtilitiesView = owner;
  }
  
  /**
   * Colors are assigned in palette order, not at random: the 1st object gets black, the 11th
   * yellow and the 12th black again. The method returns without redrawing when the grapher or the
   * enumeration is null or empty.
   */
  protected void randomColors(IlvGraphicEnumeration objects, 
      IlvGrapher grapher,
      boolean redraw){
    
    if (grapher == null || objects == null || !objects.hasMoreElements())
      return;      

    try{
      int n = _colors.length;
      int colorIndex = 0;
      while(objects.hasMoreElements()) {
        IlvGraphic obj = objects.nextElement();
        obj.setForeground(_colors[colorIndex]);
        if (colorIndex < n - 1)
          colorIndex++;
        else
          colorIndex = 0;
      } 
    }finally{
      // Sits in finally, so when a redraw is requested it still happens if setting a color throws.
      if (redraw)
        grapher.reDraw();
    }
  }
  /**
   * Walks from the current grapher to its grapher extension to the adapter. A null at any step
   * shows an error dialog and returns null, so callers must check the result.
   */
  protected IlvGrapherAdapter getCurrentGrapherAdapter() {

    IlvGrapherAdapter adapter = null;
    GraphLayoutExtension mainExtension = _layoutUtilitiesView
        .getMainExtension();
    IlvGrapher grapher = mainExtension.getCurrentGrapher();
    if (grapher != null) {
      GraphLayoutGrapherExtension grapherExtension = mainExtension
          .getExtension(grapher);
      if (grapherExtension != null)
        adapter = grapherExtension.getGrapherAdapter();
    }
    if (adapter == null) {
      mainExtension.showMsgDialog(
          getMessage("glplugin.nodelinkpanel.error.nobuffer"));
    }
    return adapter;
  }
  protected IlvGraphicEnumeration getSelectedLinks(IlvGrapher grapher,
      boolean warningIfNone) {

    return getSelectedLinksVector(grapher, warningIfNone).elements();
  }

  /**
   * Never returns null. An empty vector means no link is selected, and the dialog is shown only
   * when warningIfNone is true. The 200 is only the initial capacity.
   */
  protected IlvGraphicVector getSelectedLinksVector(IlvGrapher grapher,
      boolean warningIfNone) {

    IlvGraphicVector vectLinks = new IlvGraphicVector(200);
    IlvGraphicEnumeration en = grapher.getSelectedObjects(true);
    while (en.hasMoreElements()) {
      IlvGraphic obj = en.nextElement();
      IlvGraphicBag bag = obj.getGraphicBag();
      // Tests the object's own bag rather than the grapher passed in, so an object is kept only if
      // the grapher that contains it classifies it as a link.
      if (bag instanceof IlvGrapher) {
        if (((IlvGrapher) bag).isLink(obj)) {
          vectLinks.addElement(obj);
        }
      }
    }
    if (vectLinks.size() < 1 && warningIfNone) {
      _layoutUtilitiesView.getMainExtension().showMsgDialog(
          getMessage("glplugin.nodelinkpanel.error.nosellink"));
    }
    return vectLinks;
  }

  protected IlvGraphicEnumeration getSelectedNodes(IlvGrapher grapher,
      boolean warningIfNone) {

    return getSelectedNodesVector(grapher, warningIfNone).elements();
  }

  /**
   * Same filtering as getSelectedLinksVector, keeping objects whose containing grapher classifies
   * them as nodes.
   */
  protected IlvGraphicVector getSelectedNodesVector(IlvGrapher grapher,
      boolean warningIfNone) {

    IlvGraphicVector vectNodes = new IlvGraphicVector(200);
    IlvGraphicEnumeration en = grapher.getSelectedObjects(true);
    while (en.hasMoreElements()) {
      IlvGraphic obj = en.nextElement();
      IlvGraphicBag bag = obj.getGraphicBag();
      if (bag instanceof IlvGrapher) {
        if (((IlvGrapher) bag).isNode(obj)) {
          vectNodes.addElement(obj);
        }
      }
    }
    if (vectNodes.size() < 1 && warningIfNone) {
      _layoutUtilitiesView.getMainExtension().showMsgDialog(
          getMessage("glplugin.nodelinkpanel.error.noselnode"));
    }
    return vectNodes;
  }

  public String getMessage(String key) {
    return _layoutUtilitiesView.getMessage(key);
  }

}
