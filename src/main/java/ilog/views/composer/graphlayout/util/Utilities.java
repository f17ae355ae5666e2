package ilog.views.composer.graphlayout.util;

import ilog.views.IlvGrapher;
import ilog.views.IlvManager;
import ilog.views.appframe.docview.IlvDocument;
import ilog.views.composer.docview.IlvGrapherDocument;
import ilog.views.composer.graphlayout.GraphLayoutExtension;
import ilog.views.composer.util.swing.SwingFactories;

import java.awt.Dimension;

import javax.swing.JComponent;

public final class Utilities
{
  public static int IndexFromArray(int value, int[] valueArray)
  {
    for (int i = 0; i < valueArray.length; i++) {
      if (valueArray[i] == value)
	return i;
    }
    return -1;
  }

  public static int IndexFromArray(Object value, Object[] valueArray)
  {
    for (int i = 0; i < valueArray.length; i++) {
      // Elements are compared with equals on the array side, so a null element throws. Returns -1
      // when nothing matches.
      if (valueArray[i].equals(value))
	return i;
    }
    return -1;
  }

  /** Set the preferred size of the components such that all have the same preferred width: */
  public static void EnsureSameWidth(JComponent[] components)
  {
    int maxWidth = 0;
    int i;
    // first get the max width:
    for (i = 0; i < components.length; i++) {
      Dimension dim = components[i].getPreferredSize();
      if (dim.width >= maxWidth)
	maxWidth = dim.width;
    }
    // apply max width to all components:
    for (i = 0; i < components.length; i++) {
      Dimension dim = components[i].getPreferredSize();
      // update only if too small:
      if (dim.width != maxWidth)
        components[i].setPreferredSize(new Dimension(maxWidth, dim.height)); // used in GridBagLayout
    }
  }
  public static void EnsureSameWidth(JComponent c1, JComponent c2)
  {
    EnsureSameWidth(new JComponent[] { c1, c2 });
  }
  public static void EnsureSameWidth(JComponent c1, JComponent c2, JComponent c3)
  {
    EnsureSameWidth(new JComponent[] { c1, c2, c3 });
  }

  public static void EnsureSameWidth(JComponent c1, JComponent c2, JComponent c3, JComponent c4)
  {
    EnsureSameWidth(new JComponent[] { c1, c2, c3, c4 });
  }

  /** Set the preferred size of the components such that all have the same preferred height: */
  public static void EnsureSameHeight(JComponent[] components)
  {
    int maxHeight = 0;
    int i;
    // first get the max height:
    for (i = 0; i < components.length; i++) {
      Dimension dim = components[i].getPreferredSize();
      if (dim.height >= maxHeight)
	maxHeight = dim.height;
    }
    // apply max height to all:
    for (i = 0; i < components.length; i++) {
      Dimension dim = components[i].getPreferredSize();
      // update only if too small:
      if (dim.height != maxHeight)
        components[i].setPreferredSize(new Dimension(dim.width, maxHeight)); // used in GridBagLayout
    }
  }
  public static void EnsureSameHeight(JComponent c1, JComponent c2)
  {
    EnsureSameHeight(new JComponent[] { c1, c2 });
  }

  public static IlvGrapher GetGrapher(IlvDocument document)
  {
    if (document instanceof IlvGrapherDocument) {
      IlvManager manager = ((IlvGrapherDocument)document).getManager();
      if (manager instanceof IlvGrapher)
	return (IlvGrapher)manager;
    }

    return null;
  }

  // property data to mark that a document needs a layout format, i.e. has layout specific data stored

  private static final String NEEDS_LAYOUT = "__Composer_NeedsLayoutFormat";

  public static void MarkLayoutData(IlvDocument doc)
  {
    // Only whether the property exists matters. HasLayoutData checks for non-null, not for this
    // value.
    doc.setProperty(NEEDS_LAYOUT, NEEDS_LAYOUT);
  }

  public static boolean HasLayoutData(IlvDocument doc)
  {
    return doc.getProperty(NEEDS_LAYOUT) != null;
  }

  /** Shows the given documentation page. The page is assumed to be below
    * the refman folder. */
  private static final String USER_DIR = System.getProperty("user.dir");
  private static final String SEP      = System.getProperty("file.separator");
  public static void ShowRefManHelp(GraphLayoutExtension mainExtension, String fileName)
  {
    mainExtension.setBusyCursor();
    try {
      // The path is relative to the working directory, two levels up, under doc/refman. fileName
      // must start with a separator because none is added before it.
      SwingFactories.showHTMLHelpFile("file:"+USER_DIR+SEP+".."+SEP+".."+SEP+"doc"+SEP+"refman"+fileName,
                                      mainExtension.getMainFrame(), false);
    }
    finally {
      // The busy cursor is restored even if opening the help file throws.
      mainExtension.restoreCursor();
    }
  }
}
