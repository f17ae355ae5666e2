/*
 * Stand-in for the JDK's Windows look and feel, which JDKs outside Windows do not have. Built on
 * Swing's cross-platform (Metal) look and feel; it differs only in its name, which JemsMDI's
 * look-and-feel setting "Windows" selects and the Composer's InteractorButton checks.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The "Windows" look and feel, drawn as Swing's cross-platform look and feel.
 */
public class WindowsLookAndFeel extends MetalLookAndFeel {

	public String getName() {
		return "Windows";
	}
}
