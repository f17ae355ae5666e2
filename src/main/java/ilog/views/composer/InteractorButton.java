/*
 * A JButton whose look comes from one of two shared UI delegates, chosen once when the class
 * loads: a Windows-based one if the current look and feel is named Windows, otherwise a
 * Metal-based one. Both draw a red rectangle inside the button when its action is enabled, the
 * content area is filled and IlvAction reports the action locked, then call the standard button
 * painting.
 */
package ilog.views.composer;

import com.sun.java.swing.plaf.windows.WindowsButtonUI;

import ilog.views.appframe.IlvAction;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalButtonUI;

/**
 * The button used to make an action interactor.
 */
public class InteractorButton extends JButton {

	private static final long serialVersionUID = 7L;

  /**
   * Returns the UI class ID of this button.
   * @return The UI class ID: <code>InteractorButtonUI</code>.
   */
  public String getUIClassID() {
    // This key is mapped to a delegate class name in the static block below; UIManager resolves it
    // by calling that class's static createUI.
    return "InteractorButtonUI";
  }

  static {
    // Runs once at class load, so a later change of look and feel does not change which delegate
    // is registered.
    if (UIManager.getLookAndFeel().getName().equals("Windows"))
      UIManager.getDefaults().put("InteractorButtonUI", 
                                  "ilog.views.composer.InteractorButton$WindowsInteractorButtonUI");
    else
      UIManager.getDefaults().put("InteractorButtonUI", 
                                  "ilog.views.composer.InteractorButton$InteractorButtonUI");
  }

  /**
   * Button UI delegate for Metal Look and Feel button.
   * @see MetalButtonUI
   */
  public static class InteractorButtonUI extends MetalButtonUI {
    /**
     * A single instance serves every button; paint keeps no per-button state and reads everything
     * from the component passed in.
     */
    private static InteractorButtonUI _instance = new InteractorButtonUI();
    public static ComponentUI createUI(JComponent c) {
      return _instance;
    }
    public void paint(Graphics g, JComponent c) {
      AbstractButton b = (AbstractButton) c;
      // Requires the button to have an Action; a button without one throws NullPointerException
      // when painted.
      if ((b.getAction().isEnabled()) && (b.isContentAreaFilled()) &&
          (IlvAction.IsActionLocked(b.getAction()))) {
        java.awt.Dimension size = b.getSize();
        g.setColor(Color.red);
        // The outline sits one pixel inside the edges: a 40x30 button gets a rectangle from (1,1)
        // to (38,28).
        g.drawRect(1, 1, size.width-3, size.height-3);
      }
      super.paint(g, c);
    }
  }

  /**
   * Button UI delegate for Windows Look and Feel button.
   * @see WindowsButtonUI
   */
  public static class WindowsInteractorButtonUI extends WindowsButtonUI {
    /**
     * Shared across all buttons in the same way as the Metal-based delegate.
     */
    private static WindowsInteractorButtonUI _instance = 
      new WindowsInteractorButtonUI();
    public static ComponentUI createUI(JComponent c) {
      return _instance;
    }
    public void paint(Graphics g, JComponent c) {
      AbstractButton b = (AbstractButton) c;
      if ((b.getAction().isEnabled()) && (b.isContentAreaFilled()) &&
          (IlvAction.IsActionLocked(b.getAction()))) {
        java.awt.Dimension size = b.getSize();
        g.setColor(Color.red);
        g.drawRect(1, 1, size.width-3, size.height-3);
      }
      super.paint(g, c);
    }
  }
}
