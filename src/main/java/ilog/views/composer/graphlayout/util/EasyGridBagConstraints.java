package ilog.views.composer.graphlayout.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Adds components to a container laid out by a <code>GridBagLayout</code>, one grid cell range at
 * a time, with the same anchor, fill and insets for every cell.
 */
public final class EasyGridBagConstraints
{
  /**
   * Holds only static helpers, so no instance is ever made.
   */
  private EasyGridBagConstraints()
  {
  }

  /**
   * Adds <code>component</code> to <code>container</code> (whose layout must already be a
   * <code>GridBagLayout</code>) at the given cell, spanning the given number of columns and rows.
   * The component is anchored west, fills its cells horizontally and keeps a 2-pixel margin.
   */
  public static void constrain(Container container, Component component,
                               int gridx, int gridy, int gridwidth, int gridheight)
  {
    // Weights stay at their default 0, so extra room in the container is not handed to this cell.
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = gridx;
    c.gridy = gridy;
    c.gridwidth = gridwidth;
    c.gridheight = gridheight;
    c.anchor = GridBagConstraints.WEST;
    // The component widens to its cells but keeps its preferred height.
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(2, 2, 2, 2);
    container.add(component, c);
  }
}
