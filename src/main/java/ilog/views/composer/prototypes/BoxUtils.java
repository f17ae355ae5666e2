/*
 * Builds Swing box layouts from text and spacing. Labels are added in plain or bold black type,
 * struts add gaps in multiples of five pixels, and the align helpers set the alignment of each
 * JComponent child already in a container. The multi-string add methods wrap their labels in a new
 * horizontal box before adding it to the target. Boxes made by box always report an X alignment of
 * 0, so nested boxes line up on the left edge of a vertical parent.
 */
package ilog.views.composer.prototypes;

import ilog.views.util.swing.SwingFactories;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Utility methods to add various objects to a Box
 */
public class BoxUtils {

	/**
	 * Styles 0 and 1 are Font.PLAIN and Font.BOLD, and both fonts take the name and size of a
	 * default JLabel font when the class loads.
	 */
	static public final Font plainFont = deriveFont(new JLabel().getFont(), 0);
	static public final Font boldFont = deriveFont(new JLabel().getFont(), 1);

	static public Font deriveFont(Font font, int style) {
		return new Font(font.getName(), style, font.getSize());
	}

	static public Font deriveFont(Font font, float size) {
		// The size is truncated, so 12.7 becomes 12.
		return new Font(font.getName(), font.getStyle(), (int) size);
	}

	static public void addLabel(Container box, JLabel l) {
		l.setForeground(Color.black);
		l.setFont(plainFont);
		if (l.getText().startsWith("W"))
			l.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 0));
		box.add(l);
	}

	static public void addBoldLabel(Container box, JLabel l) {
		l.setForeground(Color.black);
		l.setFont(boldFont);
		box.add(l);
	}

	static public void add(Container box, String s) {
		addLabel(box, new JLabel(s));
	}

	static public void addBold(Container box, String s) {
		addBoldLabel(box, new JLabel(s));
	}

	static public void add(Container box, String s1, String s2,
			String s3) {
		Container hbox = hbox();
		add(hbox, s1);
		addBold(hbox, s2);
		add(hbox, s3);
		box.add(hbox);
	}

	/**
	 * Alternates plain and bold in one horizontal row: s2 and s4 are bold and the rest are plain.
	 */
	static public void add(Container box, String s1, String s2,
			String s3, String s4, String s5) {
		Container hbox = hbox();
		add(hbox, s1);
		addBold(hbox, s2);
		add(hbox, s3);
		addBold(hbox, s4);
		add(hbox, s5);
		box.add(hbox);
	}

	static public void vspace(Container box, int height) {
		// Units are five pixels, so the default of 4 gives a 20-pixel strut.
		box.add(Box.createVerticalStrut(height * 5));
	}

	static public void vspace(Container box) {
		vspace(box, 4);
	}

	static public void hspace(Container box, int width) {
		box.add(Box.createHorizontalStrut(width * 5));
	}

	static public void hspace(Container box) {
		hspace(box, 4);
	}

	static public void glue(Container box) {
		box.add(Box.createGlue());
	}

	static private void alignX(Container box, float alignment) {
		// Only children present at call time are changed, and children that are not JComponents
		// keep their alignment.
		Component[] children = box.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JComponent)
				((JComponent) children[i]).setAlignmentX(alignment);
		}
	}

	static public void alignLeft(Container box) {
		alignX(box, 0.0f);
	}

	static public void alignCenter(Container box) {
		alignX(box, 0.5f);
	}

	static public void alignRight(Container box) {
		alignX(box, 1.0f);
	}

	static private void alignY(Container box, float alignment) {
		Component[] children = box.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof JComponent)
				((JComponent) children[i]).setAlignmentY(alignment);
		}
	}

	static public void alignTop(Container box) {
		alignY(box, 0.0f);
	}

	static public void alignCenterY(Container box) {
		alignY(box, 0.5f);
	}

	static public void alignBottom(Container box) {
		alignY(box, 1.0f);
	}

	static public Box hbox() {
		return box(SwingFactories.getBoxLayoutLineAxis());
	}

	static public Box vbox() {
		return box(SwingFactories.getBoxLayoutPageAxis());
	}

	static public Box box(int axis) {
		return new Box(axis) {
			private static final long serialVersionUID = 7L;

			// A fixed left alignment makes these boxes sit flush left when stacked in a vertical
			// BoxLayout, whatever their contents.
			public float getAlignmentX() {
				return 0.0f;
			}
		};
	}

}
