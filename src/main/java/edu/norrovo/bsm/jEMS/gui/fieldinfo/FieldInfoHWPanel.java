/*
 * Shows a controller's software version, date and time as read-only text, and implements
 * FieldInfoHandler so a caller can drive it through the read cycle. setReadRequest gets the
 * object's point from PointFactory, casts it to HW and calls setReadFlags(false).
 * parseReadResponse fetches the point again from the object it is given and copies three strings
 * from it into the value labels. setWriteRequest only stores the point, and isInputVerified has
 * nothing to check. The constructor runs initComponents, which builds a three-row grid with
 * captions in column 0 and values in column 1; it must finish before parseReadResponse, which
 * writes into those labels.
 */
package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import com.obvovel.emcs.HW;
import com.obvovel.emcs.PointFactory;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;

import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class FieldInfoHWPanel extends javax.swing.JPanel implements
        FieldInfoHandler {
    private static final long serialVersionUID = 1L;

    /**
     * Caption text for the three rows is looked up here by key, so every key used in
     * initComponents must exist in this bundle.
     */
    private static final ResourceBundle language = ResourceBundle
            .getBundle("edu/norrovo/bsm/jEMS/gui/fieldinfo/FieldInfoHWPanel");

    private static final Logger log = Logger.getLogger(FieldInfoHWPanel.class
            .getName());
    /**
     * list of baud rates
     */
    private Vector<Integer> baudRates;

    /**
     * Replaced on every handler call with the point for the object passed in; nothing here reuses
     * it between calls.
     */
    private HW hwWrapper;

    private JLabel labelControllerDate;
    private JLabel labelControllerTime;
    private JLabel labelDateValue;
    private JLabel labelTimeValue;
    private JLabel labelVersion;
    private JLabel labelVersionData;

    static {
        // Runs once per class load and sets the level on the shared class logger, so every
        // instance logs at the level from user settings.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
                UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * Creates new form FieldInfoHWPanel
     */
    public FieldInfoHWPanel() {
        log.info("Calling FieldInfoHWPanel");

        // initialize baud rates
        baudRates = new Vector<Integer>();
        baudRates.addElement(19200);
        baudRates.addElement(57600);
        baudRates.addElement(115200);

        // Builds the labels; any handler call before this line would dereference null label
        // fields.
        initComponents();
    }

    /**
     * Nothing on this panel is editable, so there is no input to reject.
     */
    public boolean isInputVerified() {
        return true;
    }

    /**
     * Looks the point up again from the given object instead of trusting hwWrapper, so a response
     * object other than the one sent in setReadRequest is still shown correctly.
     */
    public void parseReadResponse(EmcsObject workingObject) {
        // get the right HW wrapper
        hwWrapper = (HW) PointFactory.getPoint(workingObject);

        labelVersionData.setText(hwWrapper.getSWVersion());
        labelDateValue.setText(hwWrapper.getDate());
        labelTimeValue.setText(hwWrapper.getTime());
    }

    public void setReadRequest(EmcsObject workingObject) {
        hwWrapper = (HW) PointFactory.getPoint(workingObject);

        // The flag passed here is false, unlike the true used by the object-definition panels.
        hwWrapper.setReadFlags(false);
    }

    public void setWriteRequest(EmcsObject workingObject) {
        hwWrapper = (HW) PointFactory.getPoint(workingObject);
    }

    private void initComponents() // GEN-BEGIN:initComponents
    {
        java.awt.GridBagConstraints gridBagConstraints;

        labelControllerDate = new JLabel();
        labelDateValue = new JLabel();
        labelControllerTime = new JLabel();
        labelTimeValue = new JLabel();
        labelVersion = new JLabel();
        labelVersionData = new JLabel();

        setBorder(javax.swing.BorderFactory.createEtchedBorder());
        setPreferredSize(new java.awt.Dimension(415, 150));
        setRequestFocusEnabled(false);
        setLayout(new java.awt.GridBagLayout());

        labelControllerDate.setForeground(new java.awt.Color(102, 102, 153));
        labelControllerDate.setText(language.getString("Controller_Date"));
        labelControllerDate.setMaximumSize(new java.awt.Dimension(100, 16));
        labelControllerDate.setMinimumSize(new java.awt.Dimension(150, 16));
        labelControllerDate.setPreferredSize(new java.awt.Dimension(150, 16));
        // Default constraints leave gridx and gridy RELATIVE, so the date caption lands in row 0,
        // column 0, and the date value after it in row 0, column 1.
        add(labelControllerDate, new java.awt.GridBagConstraints());

        labelDateValue.setFont(new java.awt.Font("Dialog", 0, 12));
        labelDateValue.setMaximumSize(new java.awt.Dimension(100, 16));
        labelDateValue.setMinimumSize(new java.awt.Dimension(250, 16));
        labelDateValue.setPreferredSize(new java.awt.Dimension(250, 16));
        add(labelDateValue, new java.awt.GridBagConstraints());

        labelControllerTime.setForeground(new java.awt.Color(102, 102, 153));
        labelControllerTime.setText(language.getString("Controller_Time"));
        labelControllerTime.setMinimumSize(new java.awt.Dimension(150, 16));
        labelControllerTime.setPreferredSize(new java.awt.Dimension(150, 16));
        // From row 1 on the cells are placed explicitly: captions at gridx 0, values at gridx 1,
        // one row each for time and version.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        add(labelControllerTime, gridBagConstraints);

        labelTimeValue.setFont(new java.awt.Font("Dialog", 0, 12));
        labelTimeValue.setMinimumSize(new java.awt.Dimension(250, 16));
        labelTimeValue.setPreferredSize(new java.awt.Dimension(250, 16));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        add(labelTimeValue, gridBagConstraints);

        labelVersion.setForeground(new java.awt.Color(102, 102, 153));
        labelVersion.setText(language.getString("SW_Version"));
        labelVersion.setMinimumSize(new java.awt.Dimension(150, 16));
        labelVersion.setPreferredSize(new java.awt.Dimension(150, 16));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        add(labelVersion, gridBagConstraints);

        labelVersionData.setFont(new java.awt.Font("Dialog", 0, 12));
        labelVersionData.setMinimumSize(new java.awt.Dimension(250, 16));
        labelVersionData.setPreferredSize(new java.awt.Dimension(250, 16));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        add(labelVersionData, gridBagConstraints);

    } // GEN-END:initComponents

}
