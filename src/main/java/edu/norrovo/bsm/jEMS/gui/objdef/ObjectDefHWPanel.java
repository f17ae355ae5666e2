/*
 * Builds and drives the editor panel for a hardware (HW) object definition, combining a
 * display-only online checkbox, a poll-frequency text field and an embedded ModbusHWPanel.
 * Validation checks that the poll frequency is an integer from 0 to 65000 and only then defers to
 * the Modbus panel. Writes and reads stamp the object as OBJ_HW, wrap it through PointFactory,
 * move the online flag and poll frequency, and pass the same HW wrapper to the Modbus panel for
 * its own fields. A single ModbusHWPanel instance is both laid out as a child and used for
 * validation and data, so what the user sees is what gets written.
 */
package edu.norrovo.bsm.jEMS.gui.objdef;

import com.obvovel.emcs.HW;
import com.obvovel.emcs.PointFactory;
import com.obvovel.gui.modbus.ModbusHWPanel;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.gui.WaitingDots;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ObjectDefHWPanel extends JPanel implements ObjectDefHandler {
	private static final long serialVersionUID = 1L;
	private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/objdef/ObjectDefHWPanel");
	//get a local handle for the logger
	private static final Logger log = Logger.getLogger(ObjectDefHWPanel.class
			.getName());
    
	//get handle to the modbus panel    
    private ModbusHWPanel modbusPanel = new ModbusHWPanel();

    private final static int LONG_TIME_OUT = 2000;
    boolean isNew;
    WaitingDots waitingDots;
    private JCheckBox cbHWOnline;
    private JLabel labelHWOnline;
    private JLabel labelPollFreq;
    private JPanel modbusHWPanel;
    private JTextField textPollFreq;

    EmcsObject currentObject;
    EmcsObject initObject;
    Session thisSession;
    ObjectsTable objTab;

    static {
        //logging level comes from the user settings
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * Keeps a clone of the given object rather than the caller's reference.
     */
    public ObjectDefHWPanel(EmcsObject workingObject, boolean isNew,
			int hwType) {
        log.info("Calling ObjectDefHWPanel");
    	
        this.isNew = isNew;
        objTab = ObjectsTable.instance();
        thisSession = Session.instance();
        currentObject = workingObject.clone();
        initComponents();
    }

    /** Checks if the user has entered the minimum configuration properly */
    @Override
    public boolean isInputVerified() {

        // tempInt stays 0 when parsing fails, but the range check is guarded by returnValue, so
        // only one error dialog appears; e.g. "abc" shows the invalid-number dialog, "70000" shows
        // the range dialog, and " 30 " is trimmed to 30 and passes.
        int tempInt = 0;
        boolean returnValue = true;
        try {
            tempInt = Integer.parseInt(textPollFreq.getText().trim());
        } catch (NumberFormatException e) {
        	log.error("NumberFormatException caught", e.getCause());
            JOptionPane
                    .showMessageDialog(
                            JemsMDI.instance(),
                            language.getString("Invalid_number_for_poll_frequency."),
                            language.getString("Bad_Value"),
                            JOptionPane.ERROR_MESSAGE);
            returnValue = false;
        }
        if (returnValue
                && ((tempInt < 0) || (tempInt > 65000))) {
            JOptionPane
                    .showMessageDialog(
                            JemsMDI.instance(),
                            language.getString("Poll_frequency_must_be_between_0_and_65000."),
                            language.getString("Bad_Value"),
                            JOptionPane.ERROR_MESSAGE);
            returnValue = false;
        }

        // The Modbus fields are checked only when the poll frequency is valid.
        if (returnValue == true) {
            returnValue = modbusPanel.isInputVerified();
        }

        return returnValue;
    }

    @Override
    public void setWriteRequest(EmcsObject writeDefObject) {
        writeDefObject.setEmcsObjectType(Protocol.OBJ_HW);
        HW hwWrapper = (HW) PointFactory.getPoint(writeDefObject);
        // The online state is sent as the string "1" or "0".
        if (cbHWOnline.isSelected()) {
            // set it online if selected
            hwWrapper.setOnline("1");
        } else { // it is not selected
            hwWrapper.setOnline("0");
        }
        // The frequency is stored as trimmed, unparsed text, so isInputVerified should have
        // accepted it before this is called.
        hwWrapper.setPollingFrequency(textPollFreq.getText().trim());

        // The Modbus panel writes into the same wrapper after the HW fields have been set.
        modbusPanel.setModbusPoint(hwWrapper);
    }

    @Override
    public void setReadRequest(EmcsObject readDefObject) {
        readDefObject.setEmcsObjectType(Protocol.OBJ_HW);
        HW hwWrapper = (HW) PointFactory.getPoint(readDefObject);
        // Requests all flags so the response includes the online, frequency and Modbus fields read
        // below.
        hwWrapper.setReadFlags(true);

    }

    /**
     * Puts the configuration of the read HW point into the panel.
     * @param readDefObject
     *            EmcsObject holding the configured HW
     */
    @Override
    public void parseReadResponse(EmcsObject readDefObject) {
        readDefObject.setEmcsObjectType(Protocol.OBJ_HW);
        HW hwWrapper = (HW) PointFactory.getPoint(readDefObject);
        String hwType = hwWrapper.getPollingFrequency();
		try {
			ConstantTable.lookupConstantName(Integer.parseInt(hwWrapper.getType()));
        } catch (NumberFormatException e) {
        	log.error("NumberFormatException caught", e.getCause());
            hwType = "";
        }

        // Any online value other than exactly "1" leaves the box unchecked.
        if (hwWrapper.getOnline().equals("1")) {// yes it is online
            this.cbHWOnline.setSelected(true);
        } else {
            this.cbHWOnline.setSelected(false);
        }
        // The frequency is shown as the raw text from the response, without validation.
        this.textPollFreq.setText(hwWrapper.getPollingFrequency());
        //now get Modbus specific things
        modbusPanel.parseReadResponse(hwWrapper);
    }

	@Override
	public void getEU(EmcsObject workingObject) {
		
	}

    /**
     * Lays out the online and poll-frequency rows above the Modbus panel, which fills row 2 and
     * everything below it.
     */
    private void initComponents() {

        cbHWOnline = new JCheckBox();
        labelHWOnline = new JLabel();
        labelPollFreq = new JLabel();
        textPollFreq = new JTextField();
        modbusHWPanel = modbusPanel;

        setBorder(BorderFactory.createEtchedBorder());
        // Both heights follow the Modbus panel's minimum height; if it is 100, the minimum size
        // becomes 425 by 175 and the preferred size 425 by 145.
        setMinimumSize(new Dimension(425,
                (int) modbusPanel.getMinimumSize().getHeight() + 75));
        setPreferredSize(new Dimension(425,
                (int) modbusPanel.getMinimumSize().getHeight() + 45));
        setLayout(new GridBagLayout());

        cbHWOnline.setForeground(new Color(102, 102, 153));
        // Disabled, so the online state can only be shown (as set by parseReadResponse), not
        // edited; setWriteRequest still sends whatever it shows.
        cbHWOnline.setEnabled(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0D;
        add(cbHWOnline, gridBagConstraints);

        labelHWOnline.setForeground(new Color(102, 102, 153));
        labelHWOnline.setText(language.getString("Online"));
        labelHWOnline.setPreferredSize(new Dimension(68, 16));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        add(labelHWOnline, gridBagConstraints);

        labelPollFreq.setForeground(new Color(102, 102, 153));
        labelPollFreq.setText(language.getString("Poll_Freq_(s)"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        add(labelPollFreq, gridBagConstraints);

        textPollFreq.setColumns(7);
        textPollFreq.setToolTipText("");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.insets = new Insets(0, 4, 0, 5);
        add(textPollFreq, gridBagConstraints);

        // modbusHWPanel is the same object as modbusPanel, so this border and these sizes apply to
        // the panel used for validation and data.
        modbusHWPanel.setBorder(BorderFactory.createTitledBorder(null, "Modbus links", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.ITALIC, 12), new Color(102, 102, 153)));
        modbusHWPanel.setMinimumSize(modbusPanel.getMinimumSize());
        modbusHWPanel.setPreferredSize(modbusPanel.getPreferredSize());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // REMAINDER spans the rest of the columns and rows, and the 1.0 weights give the Modbus
        // panel all spare space in both directions.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        gridBagConstraints.insets = new Insets(0, 10, 0, 5);
        add(modbusHWPanel, gridBagConstraints);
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
