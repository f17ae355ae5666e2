/*
 * Vector of components that records the largest preferred width and height seen and can stretch
 * smaller components to match them.
 */
package ilog.views.composer.graphlayout.util;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;

public class SameSizeJComponents extends Vector<JComponent>
{
	private static final long serialVersionUID = 7L;

public SameSizeJComponents() {}

  /**
   * Only elements added through this method update the maxima, and the maxima never shrink when
   * elements are removed.
   */
  public void addElement(JComponent jcomp)
  {
    Dimension dim = jcomp.getPreferredSize();
    if (dim.width >= _maxWidth)
      _maxWidth = dim.width;
    if (dim.height >= _maxHeight)
      _maxHeight = dim.height;
    
    super.addElement(jcomp);
  }

  public void ensureSameWidth()
  {
    for (int i = 0; i < size(); i++) {
      JComponent jcomp = elementAt(i);
      
      Dimension dim = jcomp.getPreferredSize();
      // Example: with widths 80 and 120, the first gets a preferred width of 120 and keeps its
      // height.
      if (dim.width < _maxWidth)
	jcomp.setPreferredSize(new Dimension(_maxWidth, dim.height)); // used in GridBagLayout
    }
  }

  public void ensureSameHeight()
  {
    for (int i = 0; i < size(); i++) {
      JComponent jcomp = elementAt(i);
      
      Dimension dim = jcomp.getPreferredSize();
      if (dim.height < _maxHeight)
	jcomp.setPreferredSize(new Dimension(dim.width, _maxHeight)); // used in GridBagLayout
    }
  }

  private int _maxWidth = 0;
  private int _maxHeight = 0;
}
