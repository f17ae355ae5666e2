/*
 * Supplies a graphic object-definition panel with no input fields: every ObjectDefHandler method
 * leaves the object untouched, input always verifies, and the panel only reserves a fixed 425 by
 * 25 area with a 1-pixel empty border.
 */
package edu.norrovo.bsm.jEMS.gui.objdef;

import edu.norrovo.bsm.common.entity.EmcsObject;

import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class ObjectDefGraphicPanel extends JPanel implements ObjectDefHandler {

	private static final long serialVersionUID = 7L;

    public ObjectDefGraphicPanel() {
        initComponents();
    }

	@Override
	public void getEU(EmcsObject workingObject) {
		//do nothing
	}

	@Override
	public boolean isInputVerified() {
		// There are no fields, so nothing can fail validation.
		return true;
	}

	@Override
	public void parseReadResponse(EmcsObject readDefObject) {
		
	}

	@Override
	public void setReadRequest(EmcsObject readDefObject) {
		
	}

	@Override
	public void setWriteRequest(EmcsObject writeDefObject) {
		
	}
   
    private void initComponents() {
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setMinimumSize(new Dimension(425, 25));
        setPreferredSize(new Dimension(425, 25));
        setLayout(new GridBagLayout());
    }

	@Override
	public void postProcessRead() {
		//do nothing here but allow checking things later
	}

	@Override
	public void postProcessWrite(EmcsObject newObject) {
		//do nothing here but allow checking things later
	}
    	
}
