/*
 * Stand-in for the JDK's Windows button UI, which JDKs outside Windows do not have. The Composer's
 * InteractorButton extends it for the "Windows" look and feel (the WindowsLookAndFeel stand-in);
 * it paints as Swing's basic button UI.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button UI delegate of the "Windows" look and feel: Swing's basic button UI.
 */
public class WindowsButtonUI extends BasicButtonUI {
}
