package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.composer.graphlayout.LayoutDescription;
import ilog.views.composer.graphlayout.LayoutDescriptionSet;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.io.IlvSingleValueNamedProperty;

import java.util.Enumeration;

/** This class is an abstract class that represents a provider. 
  * It provides the basic machinery to build one.
  */
public abstract class IlvProvider
{
  protected IlvLayoutPanelSet _panelSet;

  public IlvProvider(IlvLayoutPanelSet panelSet)
  {
    _panelSet = panelSet;
  }

  /**
    * Category:        1. Layout enabling and disabling
    * @see IlvGraphLayout#isLayoutEnabled
    */
  public abstract boolean isEnabled(IlvGraphLayout layout);

  /**
    * Category:        1. Layout enabling and disabling
    * @see IlvGraphLayout#setLayoutEnabled
    */
  public abstract void setEnabled(IlvGraphLayout layout, boolean flag);

  /** 
    * Returns the property name which stores the data about enabled.
    */
  protected abstract String getEnabledPropertyName(String layoutName);

  /**
   * Marks every enabled graph layout and link layout in the set as needing a parameter refresh. A
   * null set does nothing, and layouts with no attached graph model are skipped.
   */
  protected void setParametersOutOfDate(LayoutDescriptionSet dset)
  {
    if (dset == null)
      return;

    Enumeration<LayoutDescription> e = dset.elements();
    while (e.hasMoreElements()) {
      LayoutDescription d = e.nextElement();

      IlvGraphLayout layout = d.getGraphLayout();
      if (layout != null && layout.getGraphModel() != null) {
        if (isEnabled(layout))
          layout.setParametersUpToDate(false);
      }

      layout = d.getLinkLayout();
      if (layout != null && layout.getGraphModel() != null) {
        if (isEnabled(layout))
          layout.setParametersUpToDate(false);
      }
    }
  }

  /** 
    * Saves the enable state.
    */
  public void beforeWrite(IlvGraphLayout layout, String layoutName)
  {
    if (layout == null)
      return;
    IlvGrapher grapher = (IlvGrapher)layout.getGrapher();
    if (grapher == null)
      return;

    // Only an enabled layout writes the property, so a disabled layout leaves no marker in the
    // file.
    if (isEnabled(layout)) {
      String propname = getEnabledPropertyName(layoutName);
      grapher.setNamedProperty(new IlvSingleValueNamedProperty(propname, true));
    }
  }

  /** Removes the enable state (normal state at the end of the IO operation). */
  public void afterWrite(IlvGraphLayout layout, String layoutName)
  {
    if (layout == null)
      return;
    IlvGrapher grapher = (IlvGrapher)layout.getGrapher();
    if (grapher == null)
      return;

    // Same test as in beforeWrite, so only the property that was actually added gets removed.
    if (isEnabled(layout)) {
      String propname = getEnabledPropertyName(layoutName);
      grapher.removeNamedProperty(propname);
    }
  }

  /** Restores the enable state (depending on the getEnabledPropertyName(). */
  public boolean afterRead(IlvGraphLayout layout, String layoutName)
  {
    // Returns true only when a stored enable flag was found and applied. Without a layout, grapher
    // or property, the state stays as it is.
    if (layout == null)
      return false;
    IlvGrapher grapher = (IlvGrapher)layout.getGrapher();
    if (grapher == null)
      return false;

    String propname = getEnabledPropertyName(layoutName);
    IlvSingleValueNamedProperty prop = (IlvSingleValueNamedProperty)grapher.getNamedProperty(propname);
    if (prop != null) {
      setEnabled(layout, prop.booleanValue());
      // The property is removed once applied, so it does not stay on the grapher or get written
      // out again.
      grapher.removeNamedProperty(propname);
 
      return true;
    }
    else
      return false;
  }
}
