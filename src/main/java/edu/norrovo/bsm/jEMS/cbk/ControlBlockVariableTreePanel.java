/*
 * Renders one row of the variable tree as three fixed-width columns: a name label, an italic type
 * label and a value text field, laid out west, centre and east. The constructor sizes the columns
 * once from the font metrics. initialize then fills them from a tree node, which is either a plain
 * String heading or a ControlBlockVariable. setEditable and setNonEditable switch the value field
 * between a bordered editable box and plain text.
 */
package edu.norrovo.bsm.jEMS.cbk;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Draws cell for JTree which represents a control block output, 
 * external, or internal variable.
 */
public class ControlBlockVariableTreePanel extends JPanel {

	private static final long serialVersionUID = 100L;

	ControlBlockVariableTreePanel() {

		// Fields such as fontName and fontSize are declared at the bottom with initializers, which
		// run before this constructor body, so they are already set here.
		font = new Font(fontName, Font.PLAIN, fontSize);
		
		setBackground(new Color(0xff, 0xff, 0xff));
		setLayout(new BorderLayout());
		setBorder(null);
		
		labelVarName = new JLabel();
		labelVarName.setFont(font);
		labelVarName.setBackground(new Color(0xff, 0xff, 0xff));
		
		labelVarType = new JLabel();
		labelVarType.setFont(new Font(fontName, Font.ITALIC, fontSize));
		labelVarType.setBackground(new Color(0xff, 0xff, 0xff));
		
		textVarValue = new JTextField();
		textVarValue.setEditable(false);
		textVarValue.setFont(font);
		textVarValue.setBackground(new Color(0xff, 0xff, 0xff));
		textVarValue.setBorder(null);
		
		// Column widths are counted in widths of 'W': 16 characters for the name, 8 for the type
		// and 8 for the value. With a 10 pixel 'W' the columns are 160, 80 and 80 pixels, and the
		// whole panel is 320 pixels wide.
		FontMetrics fm = labelVarName.getFontMetrics(font);
		int charWidth = fm.charWidth('W');
		int charHeight = fm.getHeight();
		
		int varNameWidth = charWidth * MAX_VAR_NAME_WIDTH;
		int varTypeWidth = charWidth * MAX_VAR_TYPE_WIDTH;
		int varValueWidth = charWidth * MAX_VAR_VALUE_WIDTH;
		
		labelVarName.setPreferredSize(new Dimension(varNameWidth, charHeight));
		labelVarType.setPreferredSize(new Dimension(varTypeWidth, charHeight));
		textVarValue.setPreferredSize(new Dimension(varValueWidth, charHeight));

		add(labelVarName, BorderLayout.WEST);
		add(labelVarType, BorderLayout.CENTER);
		add(textVarValue, BorderLayout.EAST);
		
		setPreferredSize(new Dimension(varNameWidth +
				varTypeWidth + varValueWidth, charHeight));
	}

	public void initialize(DefaultMutableTreeNode node) {
				
		// Font and colours are reset to plain black first, so a bold heading or grey text from an
		// earlier call does not carry over when the same panel is filled for another node.
		labelVarName.setFont(new Font(fontName, Font.PLAIN, fontSize));
		labelVarName.setForeground(writeColor);
		labelVarType.setForeground(writeColor);
		textVarValue.setForeground(writeColor);
		
		// String user objects are scope or root headings, drawn bold with empty type and value
		// columns.
		if (node.getUserObject() instanceof String) {
			labelVarName.setText((String)node.getUserObject());
			labelVarName.setFont(new Font(fontName, Font.BOLD, fontSize));
			labelVarType.setText("");
			textVarValue.setText("");
		}
		
		if (node.getUserObject() instanceof ControlBlockVariable) {
			
			ControlBlockVariable var = (ControlBlockVariable)node.getUserObject();
			
			if (var.isArray) {
				
				if (var.arrayIndex < 0) {
					// draw array type and size only
					labelVarName.setText(var.name);
					labelVarType.setText(getType(var));
					// The header row of an array shows its length, one more than the highest
					// index, so maxArrayIndex 9 shows [10].
					String size = String.valueOf(var.maxArrayIndex + 1);
					textVarValue.setText("[" + size + "]");
				}
				else {
					// draw arrays indexed element
					labelVarName.setText(var.name + "[" +
							String.valueOf(var.arrayIndex) + "]");
					labelVarType.setText(getType(var));
					textVarValue.setText(var.getValue());
				}
			}
			else {
				// Only non-array external variables without write privilege are greyed; array rows
				// always stay black.
				if (var.isExternal && !var.wrPriv) {
					labelVarName.setForeground(readOnlyColor);
					labelVarType.setForeground(readOnlyColor);
					textVarValue.setForeground(readOnlyColor);
				}
				labelVarName.setText(var.name);
				labelVarType.setText(getType(var));
				textVarValue.setText(var.getValue());
			}
		}
		
		validate();
	}
	
	public void setEditable() {
		textVarValue.setBorder(new LineBorder(new Color(0x00, 0x00, 0x00)));
		textVarValue.setEditable(true);		
	}
	
	public void setNonEditable() {
		textVarValue.setBorder(null);
		textVarValue.setEditable(false);
	}
	
	/**
	 * Type codes 0 to 4 map to names and any other code gives unknown, with (E) appended for
	 * external variables. For example, an external variable of type 1 shows as int (E).
	 */
	private String getType(ControlBlockVariable var) {

		String type;
		
		switch (var.type) {

		case 0:
			type = "float";
			break;
		case 1:
			type = "int";
			break;
		case 2:
			type = "bool";
			break;
		case 3:
			type = "time";
			break;
		case 4:
			type = "date";
			break;
		default:
			type = "unknown";
			break;
		}
		
		
		if (var.isExternal) {
			type = type + " (E)";
		}

		return type;
	}

	protected final int MAX_VAR_NAME_WIDTH = 16;
	protected final int MAX_VAR_TYPE_WIDTH = 8;
	protected final int MAX_VAR_VALUE_WIDTH = 8;

	protected JLabel labelVarName;
	protected JLabel labelVarType;
	protected JTextField textVarValue;

	protected Font font;
	protected String fontName = "Dialog";
	protected int fontSize = 11;

	protected Color readOnlyColor = new Color(150, 150, 150);
	protected Color writeColor = new Color(0x00, 0x00, 0x00);
}
