package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Panel shown in FieldInformationFrame for a Digital Input object. It shows the current state
 * (attribute 65, a constant number) by its constant name. A digital input cannot be commanded, so
 * nothing is written back.
 */
public class FieldInfoDIPanel extends JPanel implements FieldInfoHandler {

	private static final long serialVersionUID = 1L;
	private static final ResourceBundle language =
		ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/fieldinfo/FieldInfoDIPanel"); //$NON-NLS-1$
	private static final Logger log = Logger.getLogger(FieldInfoDIPanel.class.getName());

	static {
		// Read once when the class loads, so a changed logging level applies from the next start.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

	/** Creates new form */
	public FieldInfoDIPanel() {
		super();
		log.info("Calling FieldInfoDIPanel");
		initComponents();
	}

	/**
	 * Asks for the current state, attribute 65.
	 */
	@Override
	public void setReadRequest(EmcsObject workingObject) {
		// Attribute 65 is the only one requested, so parseReadResponse reads nothing else.
		workingObject.addSimpleAtt((short) 65, (short) 36);
	}

	/**
	 * Shows the state read back by its constant name; a value that is not a number shows as it
	 * came.
	 */
	@Override
	public void parseReadResponse(EmcsObject workingObject) {
		// Trimmed so a reply padded with spaces still parses.
		String diValue = workingObject.getSimpleAttribute((short) 65).trim();
		try {
			// Only a successful parse replaces the raw text; after a failure the reply is shown as
			// it came.
			diValue = ConstantTable.lookupConstantName(Integer.parseInt(diValue));
		} catch (NumberFormatException e) {
			log.error("NumberFormatException caught", e.getCause());
		}
		labelCurrentValueData.setText(diValue);
	}

	/**
	 * DI points are read-only in this panel; nothing is written back to the field.
	 */
	@Override
	public void setWriteRequest(EmcsObject workingObject) {
		// DI does not require action to write
	}

	@Override
	public boolean isInputVerified() {
		// Nothing is written, so there is nothing to check.
		return true;
	}

	/** This method is called from within the constructor to initialize the form. */
	private void initComponents() {
		labelImage = new JLabel();
		labelCurrentValue = new JLabel();
		labelCurrentValueData = new JLabel();

		setBorder(BorderFactory.createEtchedBorder());
		// Preferred size is 415 by 100; GridBagLayout centers the labels within it.
		setPreferredSize(new Dimension(415, 100));
		setLayout(new GridBagLayout());

		labelImage.setIcon(IconList.ICON_DI_16);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		add(labelImage, gridBagConstraints);

		labelCurrentValue.setForeground(new Color(102, 102, 153));
		labelCurrentValue.setText(language.getString("Current_Value"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		add(labelCurrentValue, gridBagConstraints);

		labelCurrentValueData.setFont(new Font("Dialog", 0, 12));
		labelCurrentValueData.setBorder(BorderFactory.createEtchedBorder());
		labelCurrentValueData.setMinimumSize(new Dimension(100, 20));
		labelCurrentValueData.setPreferredSize(new Dimension(100, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 20, 0, 0);
		add(labelCurrentValueData, gridBagConstraints);
	}

	private JLabel labelCurrentValue;
	/**
	 * Package-private, unlike the other labels, so classes in this package can reach it.
	 */
	JLabel labelCurrentValueData;
	private JLabel labelImage;
}
