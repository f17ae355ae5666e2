/*
 * Panel whose enabling reaches its direct children and whose width can be made to fit its titled
 * border's text.
 */
package ilog.views.composer.graphlayout.util;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class JComfortPanel extends JPanel
{
	private static final long serialVersionUID = 7L;

public void setEnabled(boolean flag)
  {
    super.setEnabled(flag);
    for (int i = 0; i < getComponentCount(); i++)
      getComponent(i).setEnabled(flag);
  }

  public void ensureBorderSize()
  {
    // get a default label
    Border border = getBorder();
    if (border != null && border instanceof TitledBorder) {
      String title = ((TitledBorder)border).getTitle();
      // Widens the panel to at least the width of a label showing the title plus four extra
      // characters.
      JLabel dummyLabel = new JLabel(title+"XXXX");
      Utilities.EnsureSameWidth(dummyLabel, this);
    }
  }
}
