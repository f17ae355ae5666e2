/*
 * Stand-in for the JDK's Windows Classic look and feel, which JDKs outside Windows do not have.
 * Built on Swing's cross-platform (Metal) look and feel through the WindowsLookAndFeel stand-in;
 * it differs only in its name, which JemsMDI's look-and-feel setting "Windows Classic" selects.
 */
package com.sun.java.swing.plaf.windows;

/**
 * The "Windows Classic" look and feel, drawn as Swing's cross-platform look and feel.
 */
public class WindowsClassicLookAndFeel extends WindowsLookAndFeel {

	public String getName() {
		return "Windows Classic";
	}
}
