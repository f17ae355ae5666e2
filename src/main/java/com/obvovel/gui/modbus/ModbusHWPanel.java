/*
 * Shows numLinks rows of serial-link settings, each with a baud-rate combo and a parity combo, and
 * maps them to and from an HW object's Modbus links. The constructor builds the rows, chains each
 * below the one before with SpringLayout, and adds up preferred sizes into a fixed minimum and
 * preferred size. parseReadResponse selects the values found in the HW object's links, and
 * setModbusPoint writes one ModbusLink per row back before calling setModbusLinkForSending.
 */
package com.obvovel.gui.modbus;

import com.obvovel.emcs.HW;
import com.obvovel.emcs.ModbusLink;
import com.obvovel.util.gui.DTLPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SpringLayout;

public class ModbusHWPanel extends DTLPanel{

	private static final long serialVersionUID = 1L;
	/**
	 * Sets the number of rows and the length of every per-link array and list; the methods below
	 * index all of them by link number from 0 to numLinks - 1.
	 */
	public static final int numLinks = 4;
	private JCheckBox [] linkActive = new JCheckBox[numLinks];
	
	private JLabel [] linkBaudLabel = new JLabel [numLinks];
	
	private List<JComboBox<String>> linkBaudInput = new ArrayList<JComboBox<String>>(numLinks);
	
	private JLabel [] linkParityLabel = new JLabel [numLinks];
	
	private List<JComboBox<String>> linkParityInput = new ArrayList<JComboBox<String>>(numLinks);
	SpringLayout layout = new SpringLayout();
	
	public ModbusHWPanel() {
		Component lastRow = null;
		// Width and height begin at 10 and 15, a base margin to which each component size and
		// spacing is added.
		int width = 10, height = 15, spacing = 5;
		
		setLayout(layout);
		
		height += spacing;
		for(int i = 0; i < numLinks; i++){
			linkActive[i] = new JCheckBox();
			
			linkBaudLabel[i] = new JLabel("Link "+(i+1)+" Baud rate");
			linkBaudInput.add(new JComboBox<String>(new String [] {"2400", "4800", "9600", "19200", "38400", "57600", "115200"}));
			// Index 3 selects "19200" as the default baud rate; parity index 2 selects "8-E-1".
			linkBaudInput.get(i).setSelectedIndex(3);
			
			
			linkParityLabel[i] = new JLabel("Parity");
			linkParityInput.add(new JComboBox<String>(new String [] {"8-N-1", "8-N-2", "8-E-1", "8-O-1"}));
			linkParityInput.get(i).setSelectedIndex(2);
			
			add(linkBaudLabel[i]);
			add(linkBaudInput.get(i));
			add(linkParityLabel[i]);
			add(linkParityInput.get(i));

			// The first row is placed 5 pixels below the panel's top edge, and each later row 5
			// pixels below the previous row's check box.
			if(lastRow != null){
				layout.putConstraint(SpringLayout.NORTH, linkActive[i], spacing, SpringLayout.SOUTH, lastRow);
				lastRow = linkActive[i];
			}
			else{
				layout.putConstraint(SpringLayout.NORTH, linkActive[i], spacing, SpringLayout.NORTH, this);
				lastRow = linkActive[0];
			}
			// All the components of a row share the check box's top edge, so the row lines up on
			// one line.
			layout.putConstraint(SpringLayout.NORTH, linkBaudLabel[i], 0, SpringLayout.NORTH, linkActive[i]);
			layout.putConstraint(SpringLayout.NORTH, linkBaudInput.get(i), 0, SpringLayout.NORTH, linkActive[i]);
			layout.putConstraint(SpringLayout.NORTH, linkParityLabel[i], 0, SpringLayout.NORTH, linkActive[i]);
			layout.putConstraint(SpringLayout.NORTH, linkParityInput.get(i), 0, SpringLayout.NORTH, linkActive[i]);
			
			layout.putConstraint(SpringLayout.WEST, linkActive[i], spacing, SpringLayout.WEST, this);
			layout.putConstraint(SpringLayout.WEST, linkBaudLabel[i], spacing, SpringLayout.EAST, linkActive[i]);
			layout.putConstraint(SpringLayout.WEST, linkBaudInput.get(i), spacing, SpringLayout.EAST, linkBaudLabel[i]);
			layout.putConstraint(SpringLayout.WEST, linkParityLabel[i], spacing, SpringLayout.EAST, linkBaudInput.get(i));
			layout.putConstraint(SpringLayout.WEST, linkParityInput.get(i), spacing, SpringLayout.EAST, linkParityLabel[i]);
			// The parity combo is attached to the panel's right edge, so it takes any extra width.
			layout.putConstraint(SpringLayout.EAST, linkParityInput.get(i), -spacing, SpringLayout.EAST, this);
			
			// Example: with combos 24 high, the height is 15 + 5 + 4 × (24 + 5) = 136.
			height += linkBaudInput.get(i).getPreferredSize().getHeight();
			height += spacing;
			}
			// Width of one row plus spacing between its components
		width += spacing;
		// Row 0 stands for every row, since every row has the same labels apart from the link
		// number and the same combo lists.
		width += linkActive[0].getPreferredSize().getWidth();
		width += spacing;
		width += linkBaudLabel[0].getPreferredSize().getWidth();
		width += spacing;
		width += linkBaudInput.get(0).getPreferredSize().getWidth();
		width += spacing;
		width += linkParityLabel[0].getPreferredSize().getWidth();
		width += spacing;
		width += linkParityInput.get(0).getPreferredSize().getWidth();
		width += spacing;
		
		setMinimumSize(new Dimension(width, height));
		setPreferredSize(new Dimension(width, height));
	}
	
	public String getErrorMessage(){
		String returnValue = null;
		
		
		return returnValue;
	}
	
	
	/**
	 * Rows whose link is null keep their current selection. A baud value that matches none of the
	 * combo items also leaves the selection as it was.
	 */
	public void parseReadResponse(HW hwWrapper){
		for(int i = 0; i < numLinks; i++){
			if(hwWrapper.getModbusLink(i) != null){
				for (int j = 0; j < linkBaudInput.get(i).getItemCount(); j++) {
					// The link's baud value is turned into a string so it can be compared with the
					// combo items, which are strings such as "9600".
					if(linkBaudInput.get(i).getItemAt(j).equals(""+hwWrapper.getModbusLink(i).getBaud())){
						linkBaudInput.get(i).setSelectedIndex(j);
						break;
					}
				}
				// The parity value is used directly as a combo index, so it must lie between 0 and
				// 3 for the four items.
				linkParityInput.get(i).setSelectedIndex(hwWrapper.getModbusLink(i).getParity());
			}
		}
	}
	
	
	public void setModbusPoint(HW hwWrapper){
		for(int i = 0; i < numLinks; i++){
			
			// Adds one link for every row, with the baud rate as its selected string and the
			// parity as its selected index, the same encoding parseReadResponse reads back.
			hwWrapper.addModbusLink(new ModbusLink(i, (String) linkBaudInput.get(i).getSelectedItem(), linkParityInput.get(i).getSelectedIndex()));
		}
		hwWrapper.setModbusLinkForSending(); 
		
	}
	
	public boolean isInputVerified(){
		boolean returnValue = true;
		
		return returnValue;
	}
}
