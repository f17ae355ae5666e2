/*
 * Builds a Swing panel for editing a point's Modbus settings: a device-address field above a tab
 * pane that holds an analog or a digital sub-panel, chosen by the point's runtime type.
 * Construction runs setupTabs, then sizeTabs, then adds the fields, and finally sets the layout
 * constraints and the panel size; setSize relies on the tab pane sizes that sizeTabs set.
 * parseReadResponse copies the point's address into the field and passes the point to every tab
 * that implements ModBusConfigInterface, and setWriteRequest does the same in the other direction.
 * getErrorMessage checks the address first, then each sub-panel, and stops at the first failure.
 */
package com.obvovel.gui.modbus;

import com.obvovel.emcs.AI;
import com.obvovel.emcs.AO;
import com.obvovel.emcs.DI;
import com.obvovel.emcs.DO;
import com.obvovel.emcs.HW;
import com.obvovel.emcs.ModBusPoint;
import com.obvovel.emcs.PointFactory;
import com.obvovel.util.StringValidator;
import com.obvovel.util.gui.DTLPanel;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class ModBusMainPanel extends DTLPanel implements ModBusConfigInterface {
    /**
     * Resolves the label texts, the tab titles "Analog" and "Digital", and the address label at
     * class load, so a missing bundle fails when the class is first used.
     */
    private static final ResourceBundle language = ResourceBundle.getBundle("com/obvovel/gui/modbus/ModBusMainPanel");
 
	private static final long serialVersionUID = 1L;
	private JLabel deviceAddressLabel  = new JLabel(language.getString("Device_address"));
	private JTextField deviceAddressInput = new JTextField("0");
	private JTabbedPane tabPane = new JTabbedPane();
	/**
	 * Only one of these two sub-panels is created for a given point, so the other stays null;
	 * getErrorMessage tests each for null before using it.
	 */
	private ModBusAnalogPanel analogPanel;
	private ModBusDigitalPanel digitalPanel;
	
	
	
	SpringLayout layout = new SpringLayout();
	
	/**
	 * Converts the generic object with PointFactory and hands it to the ModBusPoint overload,
	 * where a null result is ignored.
	 */
	public void parseReadResponse(EmcsObject point) {
		parseReadResponse(PointFactory.getModbusPoint(point));
		
	}
	/* (non-Javadoc)
	 * @see com.obvovel.gui.modbus.ModBusConfigInterface#parseReadResponse(com.obvovel.emcs.ModBusPoint)
	 */
	@Override
	public void parseReadResponse(ModBusPoint point){
		if(point != null){
			deviceAddressInput.setText(point.getModbusDeviceAddress());
			// Forwards the point to each tab, not only to analogPanel or digitalPanel, so any tab
			// component implementing the interface takes part.
			Component [] components = tabPane.getComponents();
			for (Component temp : components) {
				if(temp instanceof ModBusConfigInterface){
					ModBusConfigInterface tempPanel = (ModBusConfigInterface)temp;
					tempPanel.parseReadResponse(point);
				}
			}
		
		}
	}
	public ModBusMainPanel(EmcsObject point){
		construct(PointFactory.getModbusPoint(point));
	}
	public ModBusMainPanel(ModBusPoint point){
		construct(point);
	}
	
	/**
	 * The order matters: the tabs must exist before sizeTabs measures them, and the components
	 * must be added before constraints are put on them.
	 */
	private void construct(ModBusPoint point){
		setLayout(layout);
		addComponents(point);
		arrangeComponents();
	}
	
	public void setWriteRequest(EmcsObject point) {
		setWriteRequest(PointFactory.getModbusPoint(point));
	}
	/* (non-Javadoc)
	 * @see com.obvovel.gui.modbus.ModBusConfigInterface#setWriteRequest(com.obvovel.emcs.ModBusPoint)
	 */
	@Override
	public void setWriteRequest(ModBusPoint point){
		if(point !=null){
			// Copies the address text as typed, without validation; call getErrorMessage first to
			// check that it lies between 0 and 255.
			point.setModbusDeviceAddress(deviceAddressInput.getText());
			Component [] components = tabPane.getComponents();
			for (Component temp : components) {
				if(temp instanceof ModBusConfigInterface){
					ModBusConfigInterface tempPanel = (ModBusConfigInterface)temp;
					tempPanel.setWriteRequest(point);
				}
			}
		}
	}
	private void addComponents(ModBusPoint point){
		setupTabs(point);
		sizeTabs();
		add(deviceAddressLabel);
		add(deviceAddressInput);
		// Selecting all the text on focus lets a typed value replace the default "0" instead of
		// being appended to it.
		deviceAddressInput.addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				deviceAddressInput.selectAll();
			}
		});
		add(tabPane);
		
	}
	
	private void arrangeComponents(){
		
		layout.putConstraint(SpringLayout.NORTH, deviceAddressLabel, 5, SpringLayout.NORTH, this);
		layout.putConstraint(SpringLayout.NORTH, deviceAddressInput, 5, SpringLayout.NORTH, this);
		// The tab pane starts 5 pixels below the address field and stretches to 5 pixels above the
		// panel's bottom edge, so it takes up the remaining height.
		layout.putConstraint(SpringLayout.NORTH, tabPane, 5, SpringLayout.SOUTH, deviceAddressInput);
		layout.putConstraint(SpringLayout.SOUTH, tabPane, -5, SpringLayout.SOUTH,this);
		layout.putConstraint(SpringLayout.WEST, deviceAddressLabel, 5, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.WEST, deviceAddressInput, 5, SpringLayout.EAST, deviceAddressLabel);
		layout.putConstraint(SpringLayout.WEST, tabPane, 5, SpringLayout.WEST, this);
		layout.putConstraint(SpringLayout.EAST, deviceAddressInput, -5, SpringLayout.EAST, this);
		layout.putConstraint(SpringLayout.EAST, tabPane, -5, SpringLayout.EAST, this);
		
		setSize();
		
		
	}
	
	/**
	 * Fixes the panel's minimum, maximum and preferred sizes to one value, so the layout can't
	 * stretch or shrink the panel.
	 */
	private void setSize(){
		double width = 0, height = 0;
		// Example: a tab pane 300 wide gives 315; a label 100 wide and a field 50 wide give 165,
		// which is smaller, so the width stays 315.
		width = tabPane.getPreferredSize().getWidth() + 15;
		if(deviceAddressLabel.getPreferredSize().getWidth() + deviceAddressInput.getPreferredSize().getWidth()+15 > width){
			width = deviceAddressLabel.getPreferredSize().getWidth() + deviceAddressInput.getPreferredSize().getWidth()+15;
		}
		// The top row is as tall as the taller of the label and the field; the tab pane height and
		// 15 pixels of margins are then added.
		height = deviceAddressLabel.getPreferredSize().getHeight();
		if(height < deviceAddressInput.getPreferredSize().getHeight()){
			height = deviceAddressInput.getPreferredSize().getHeight();
		}
		height += tabPane.getPreferredSize().getHeight() + 15;
		Dimension d = new Dimension((int) width, (int) height);
		setMinimumSize(d);
		setMaximumSize(d);
		setPreferredSize(d);
		
	}

	private void setupTabs(AI point){
		analogPanel = new ModBusAnalogPanel();
		tabPane.add(analogPanel, language.getString("Analog"));
		
		

	}
	
	private void setupTabs(AO point){
		analogPanel = new ModBusAnalogPanel();
		tabPane.add(analogPanel, language.getString("Analog"));
		
		

	}
	
	private void setupTabs(DI point){
		digitalPanel = new ModBusDigitalPanel();
		tabPane.add(digitalPanel, language.getString("Digital"));
		
		
	}
	private void setupTabs(DO point){
		digitalPanel = new ModBusDigitalPanel();
		tabPane.add(digitalPanel, language.getString("Digital"));
		
		
	}
	
	/**
	 * StringValidator checks that the text is an integer from 0 to 255; a non-null result is taken
	 * as the error text and gets a "Device Address: " prefix.
	 */
	private String getErrorMessageForDeviceAddress(){
		String returnString = null;
		returnString = StringValidator.validateInt(deviceAddressInput.getText(), 0L, 255L);
		if(returnString != null){
			returnString = "Device Address: " + returnString;
		}
		return returnString;
	}
	
	/* (non-Javadoc)
	 * @see com.obvovel.gui.modbus.ModBusConfigInterface#getErrorMessage()
	 */
	@Override
	public String getErrorMessage(){
		// Checks run in a fixed order (address, analog, digital), and each is skipped once an
		// earlier check has produced a message, so only the first error is reported.
		String returnValue = null;
		
		if(returnValue == null){
			returnValue = getErrorMessageForDeviceAddress();
		}
		if(returnValue == null && analogPanel != null){
			returnValue = analogPanel.getErrorMessage();
			if(returnValue != null){
				// Switches to the tab that failed so the user sees the field with the problem.
				tabPane.setSelectedComponent(analogPanel);
			}
		}
		if(returnValue == null && digitalPanel != null){
			returnValue = digitalPanel.getErrorMessage();
			if(returnValue != null){
				tabPane.setSelectedComponent(digitalPanel);
			}
		}
		// Any error is prefixed with "Modbus tab: ", shown in an error dialog and also returned to
		// the caller.
		if(returnValue != null){
			requestFocusInWindow();
			returnValue = "Modbus tab: " + returnValue;
			ErrorDialog.showErrorMessage(returnValue);
		}
		
		return returnValue;
	}
	
			
	/**
	 * Dispatches on the runtime type to the matching overload; an HW point or a null point leaves
	 * the tab pane empty, and any other type throws.
	 */
	private void setupTabs(ModBusPoint point){
		if(point != null){
		if(point instanceof AI){
			setupTabs((AI)point);
		}else if(point instanceof AO){
			setupTabs((AO)point);
		}else if(point instanceof DI){
			setupTabs((DI)point);
		}else if(point instanceof DO){
			setupTabs((DO)point);
		}else if(point instanceof HW){
			// Hardware points get no tab
		}else{
			throw new UnsupportedOperationException("Not yet implemented");
		}
		}
	}	
	/**
	 * Sizes the tab pane from the first panel and from any panel whose minimum width or height is
	 * smaller, adding 10 pixels of width and 60 of height. Example: a chosen panel preferring 200
	 * by 150 gives a preferred size of 210 by 210.
	 */
	private void sizeTabs(){
		JPanel widestPanel = null, tallestPanel = null;
		Component [] components = tabPane.getComponents();
		// When there are no tabs, the loop doesn't run and the null check below leaves the tab
		// pane's sizes unset.
		if(components.length > 0){
			widestPanel = (JPanel)components[0];
		tallestPanel = (JPanel)components[0];
		}
		for (Component temp : components) {
			JPanel tempPanel = (JPanel)temp;
			if(widestPanel.getMinimumSize().getWidth() > tempPanel.getMinimumSize().getWidth()){
				widestPanel = tempPanel;
			}
			if(tallestPanel.getMinimumSize().getHeight() > tempPanel.getMinimumSize().getHeight()){
				tallestPanel = tempPanel;
			}
		}
		if(widestPanel != null){
			tabPane.setMaximumSize(new Dimension((int)widestPanel.getMaximumSize().getWidth()+10, (int)tallestPanel.getMaximumSize().getHeight()+60));
			tabPane.setMinimumSize(new Dimension((int)widestPanel.getMinimumSize().getWidth()+10, (int)tallestPanel.getMinimumSize().getHeight()+60));
			tabPane.setPreferredSize(new Dimension((int)widestPanel.getPreferredSize().getWidth()+10, (int)tallestPanel.getPreferredSize().getHeight()+60));
		}
	}
	
	
}
