/*
 * Builds a settings form, fills it from the stored settings, and writes it back only when Save is
 * pressed. The constructor builds the widgets, then loads the values, then adds the frame to the
 * main window's desktop. The VPN part holds one card of fields for each connector type in a
 * CardLayout. The type combo picks which card is shown, and on save it also picks which card's
 * fields become the new connector. Closing or Cancel drops any edits.
 */
package edu.norrovo.bsm.jEMS.gui;

import com.obvovel.util.vpn.CiscoVPN;
import com.obvovel.util.vpn.ManualVPN;
import com.obvovel.util.vpn.OpenVPN;
import com.obvovel.util.vpn.RasdialVPN;
import com.obvovel.util.vpn.VPNConnectable;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.common.util.UserSettings.SettingItem;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Session > Settings: shows the application settings UserSettings keeps (look and feel, report
 * severity, logging level, whether the default graphic opens after login, and the VPN connector
 * with its own settings) and saves them when Save is pressed. The look and feel and the logging
 * level are read at start-up, so they apply from the next start.
 */
public class SettingsFrame extends JInternalFrame {

    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(SettingsFrame.class.getName());
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/SettingsFrame");

    /** The names JemsMDI knows how to set up. */
    private static final String[] LOOK_AND_FEELS = {"Metal", "Nimbus", "CDE/Motif", "Windows", "Windows Classic"};
    /** DISABLE_REPORTS, or the lowest report severity constant that is shown. */
    private static final String[] REPORT_SEVERITIES = {"DISABLE_REPORTS", "SEVERITY_LOW", "SEVERITY_MEDIUM", "SEVERITY_HIGH", "SEVERITY_LIFE_SAFETY"};
    /**
     * These are log4j level names; the static blocks in this and other classes turn the stored
     * string back into a level with Level.toLevel.
     */
    private static final String[] LOGGING_LEVELS = {"OFF", "FATAL", "ERROR", "WARN", "INFO", "DEBUG", "TRACE", "ALL"};
    /**
     * Each entry is used three ways: as the card name in panelVPN, as a case label in createVPN,
     * and as the text loadSettings matches against a connector's String.valueOf. All three must
     * agree.
     */
    private static final String[] VPNS = {VPNConnectable.ManualVPN, VPNConnectable.RasdialVPN, VPNConnectable.OpenVPN, VPNConnectable.CiscoVPN};

    static {
        // This runs once, when the class loads, so a logging level saved from this frame does not
        // change this logger in the running program.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(SettingItem.LOGGING_LEVEL)));
    }

    private final JComboBox<String> comboLookAndFeel = new JComboBox<>(LOOK_AND_FEELS);
    private final JComboBox<String> comboReportSeverity = new JComboBox<>(REPORT_SEVERITIES);
    private final JComboBox<String> comboLoggingLevel = new JComboBox<>(LOGGING_LEVELS);
    private final JCheckBox checkShowDefaultGraphic = new JCheckBox(language.getString("Show_Default_Graphic"));
    private final JComboBox<String> comboVPN = new JComboBox<>(VPNS);
    /**
     * Shows one card per connector type. Cards are keyed by the same VPNConnectable names that
     * fill comboVPN.
     */
    private final CardLayout vpnCards = new CardLayout();
    private final JPanel panelVPN = new JPanel(vpnCards);

    /**
     * Fields for all four connector types exist together. Only the fields on the card chosen in
     * comboVPN are read on save; the others are ignored.
     */
    private final JTextField textManualPath = new JTextField(20);
    private final JCheckBox checkManualAutoLaunch = new JCheckBox(language.getString("Launch_At_Start"));
    private final JTextField textRasdialConnName = new JTextField(20);
    private final JTextField textRasdialUserName = new JTextField(20);
    private final JPasswordField textRasdialPassword = new JPasswordField(20);
    private final JTextField textOpenAppPath = new JTextField(20);
    private final JTextField textOpenConfigPath = new JTextField(20);
    private final JTextField textOpenAuthPath = new JTextField(20);
    private final JTextField textCiscoClientPath = new JTextField(20);
    private final JTextField textCiscoProfilePath = new JTextField(20);
    private final JTextField textCiscoUserName = new JTextField(20);
    private final JPasswordField textCiscoPassword = new JPasswordField(20);

    /**
     * Builds the frame from the current settings and shows it on the main window's desktop.
     */
    public SettingsFrame() {
        log.info("Calling SettingsFrame");
        // Must run before loadSettings. Selecting the stored type in loadSettings fires the
        // comboVPN listener registered here, and that listener is what turns to the matching card.
        initComponents();
        loadSettings();
        JemsMDI.instance().getDesktopPane().add(this);
    }

    private void initComponents() {
        setTitle(language.getString("Settings"));
        setClosable(true);
        setIconifiable(true);
        // Closing the frame discards edits just as Cancel does; nothing is written.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JPanel panelGeneral = new JPanel(new GridBagLayout());
        panelGeneral.setBorder(BorderFactory.createTitledBorder(language.getString("Application")));
        addRow(panelGeneral, language.getString("Look_And_Feel"), comboLookAndFeel);
        // An empty label puts the note in the field column, directly under the look-and-feel
        // combo.
        addRow(panelGeneral, "", new JLabel(language.getString("Next_Start")));
        addRow(panelGeneral, language.getString("Report_Severity"), comboReportSeverity);
        addRow(panelGeneral, language.getString("Logging_Level"), comboLoggingLevel);
        addRow(panelGeneral, "", checkShowDefaultGraphic);

        JPanel panelManual = new JPanel(new GridBagLayout());
        addRow(panelManual, language.getString("Program"), textManualPath);
        addRow(panelManual, "", checkManualAutoLaunch);
        JPanel panelRasdial = new JPanel(new GridBagLayout());
        addRow(panelRasdial, language.getString("Connection"), textRasdialConnName);
        addRow(panelRasdial, language.getString("User_Name"), textRasdialUserName);
        addRow(panelRasdial, language.getString("Password"), textRasdialPassword);
        JPanel panelOpen = new JPanel(new GridBagLayout());
        addRow(panelOpen, language.getString("Program"), textOpenAppPath);
        addRow(panelOpen, language.getString("Configuration_File"), textOpenConfigPath);
        addRow(panelOpen, language.getString("Credentials_File"), textOpenAuthPath);
        JPanel panelCisco = new JPanel(new GridBagLayout());
        addRow(panelCisco, language.getString("Program"), textCiscoClientPath);
        addRow(panelCisco, language.getString("Profile"), textCiscoProfilePath);
        addRow(panelCisco, language.getString("User_Name"), textCiscoUserName);
        addRow(panelCisco, language.getString("Password"), textCiscoPassword);
        // The first card added is shown first, which matches comboVPN's first item, so the form
        // starts consistent even before any selection event.
        panelVPN.add(panelManual, VPNConnectable.ManualVPN);
        panelVPN.add(panelRasdial, VPNConnectable.RasdialVPN);
        panelVPN.add(panelOpen, VPNConnectable.OpenVPN);
        panelVPN.add(panelCisco, VPNConnectable.CiscoVPN);
        // This fires both when the user picks a type and when loadSettings selects the stored
        // type, so the visible card follows the combo.
        comboVPN.addActionListener(e -> vpnCards.show(panelVPN, (String) comboVPN.getSelectedItem()));

        JPanel panelConnector = new JPanel(new BorderLayout());
        panelConnector.setBorder(BorderFactory.createTitledBorder(language.getString("VPN")));
        panelConnector.add(comboVPN, BorderLayout.NORTH);
        panelConnector.add(panelVPN, BorderLayout.CENTER);

        JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        JButton buttonSave = new JButton(language.getString("Save"));
        buttonSave.setMnemonic('S');
        buttonSave.addActionListener(e -> buttonSaveActionPerformed());
        panelButtons.add(buttonSave);
        JButton buttonCancel = new JButton(language.getString("Cancel"));
        buttonCancel.setMnemonic('C');
        buttonCancel.addActionListener(e -> dispose());
        panelButtons.add(buttonCancel);

        getContentPane().add(panelGeneral, BorderLayout.NORTH);
        getContentPane().add(panelConnector, BorderLayout.CENTER);
        getContentPane().add(panelButtons, BorderLayout.SOUTH);
        // A CardLayout's preferred size is that of its largest card, so the frame is sized to fit
        // any connector's fields.
        pack();
    }

    /**
     * Appends a row of label and field to a panel laid out by GridBagLayout.
     */
    private static void addRow(JPanel panel, String label, JComponent field) {
        GridBagConstraints c = new GridBagConstraints();
        // Every call adds exactly two components, so half the current count is the next row index.
        // For example, the third call on panelGeneral finds 4 components and uses row 2.
        c.gridy = panel.getComponentCount() / 2;
        c.insets = new Insets(2, 4, 2, 4);
        // gridx stays RELATIVE, so the label lands in the first column and the field in the cell
        // after it.
        c.anchor = GridBagConstraints.LINE_END;
        panel.add(new JLabel(label), c);
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Only the field column takes extra width, so fields stretch while labels keep their size.
        c.weightx = 1;
        panel.add(field, c);
    }

    private void loadSettings() {
        UserSettings settings = UserSettings.instance();
        // On a non-editable combo, setSelectedItem with a value not in the list keeps the current
        // selection. An unknown or missing stored value therefore shows the first entry, and Save
        // would store that entry.
        comboLookAndFeel.setSelectedItem(settings.getUserSetting(SettingItem.LOOK_AND_FEEL));
        comboReportSeverity.setSelectedItem(settings.getUserSetting(SettingItem.REPORT_SEVERITY));
        comboLoggingLevel.setSelectedItem(settings.getUserSetting(SettingItem.LOGGING_LEVEL));
        // Only the exact text "true" ticks the box; null or any other text leaves it clear.
        checkShowDefaultGraphic.setSelected("true".equals(settings.getUserSetting(SettingItem.SHOW_DEFAULT_GRAPHIC)));

        // Only the card of the stored connector's type is filled; the other cards stay empty. If
        // the handle is null, no branch matches and String.valueOf gives "null", which is not in
        // the list, so the ManualVPN entry stays selected.
        VPNConnectable vpn = settings.getVpnHandle();
        if (vpn instanceof ManualVPN) {
            ManualVPN manual = (ManualVPN) vpn;
            textManualPath.setText(manual.getPath());
            checkManualAutoLaunch.setSelected(manual.isAutoLaunch());
        } else if (vpn instanceof RasdialVPN) {
            RasdialVPN rasdial = (RasdialVPN) vpn;
            textRasdialConnName.setText(rasdial.getConnName());
            textRasdialUserName.setText(rasdial.getUserName());
            textRasdialPassword.setText(rasdial.getPassword());
        } else if (vpn instanceof OpenVPN) {
            OpenVPN open = (OpenVPN) vpn;
            textOpenAppPath.setText(open.getAppPath());
            textOpenConfigPath.setText(open.getConfigPath());
            textOpenAuthPath.setText(open.getAuthPath());
        } else if (vpn instanceof CiscoVPN) {
            CiscoVPN cisco = (CiscoVPN) vpn;
            textCiscoClientPath.setText(cisco.getClientPath());
            textCiscoProfilePath.setText(cisco.getProfilePath());
            textCiscoUserName.setText(cisco.getUserName());
            textCiscoPassword.setText(cisco.getPassword());
        }
        // each connector's toString is its type name
        comboVPN.setSelectedItem(String.valueOf(vpn));
    }

    /**
     * Builds the connector of the chosen type from its fields.
     */
    private VPNConnectable createVPN() {
        // The combo holds only the four VPNS strings, so the switch sees one of the case labels or
        // the ManualVPN name, which default handles.
        switch ((String) comboVPN.getSelectedItem()) {
            case VPNConnectable.RasdialVPN:
                RasdialVPN rasdial = new RasdialVPN();
                rasdial.setConnName(textRasdialConnName.getText());
                rasdial.setUserName(textRasdialUserName.getText());
                // getPassword returns a char array; it is turned into a String because the setter
                // takes one.
                rasdial.setPassword(new String(textRasdialPassword.getPassword()));
                return rasdial;
            case VPNConnectable.OpenVPN:
                OpenVPN open = new OpenVPN();
                open.setAppPath(textOpenAppPath.getText());
                open.setConfigPath(textOpenConfigPath.getText());
                open.setAuthPath(textOpenAuthPath.getText());
                return open;
            case VPNConnectable.CiscoVPN:
                CiscoVPN cisco = new CiscoVPN();
                cisco.setClientPath(textCiscoClientPath.getText());
                cisco.setProfilePath(textCiscoProfilePath.getText());
                cisco.setUserName(textCiscoUserName.getText());
                cisco.setPassword(new String(textCiscoPassword.getPassword()));
                return cisco;
            // This branch builds the ManualVPN connector, and it also catches any type name
            // without its own case.
            default:
                ManualVPN manual = new ManualVPN();
                // an empty path means no program, as for a connector never set up
                manual.setPath(textManualPath.getText().isEmpty() ? null : textManualPath.getText());
                // The auto-launch flag is saved as ticked, whatever the path field holds.
                manual.setAutoLaunch(checkManualAutoLaunch.isSelected());
                return manual;
        }
    }

    private void buttonSaveActionPerformed() {
        log.info("Calling buttonSaveActionPerformed");
        UserSettings settings = UserSettings.instance();
        // The four plain settings are stored as the strings shown in their combos. These are the
        // same strings loadSettings later looks up with setSelectedItem.
        settings.addAttribute(SettingItem.LOOK_AND_FEEL, (String) comboLookAndFeel.getSelectedItem());
        settings.addAttribute(SettingItem.REPORT_SEVERITY, (String) comboReportSeverity.getSelectedItem());
        settings.addAttribute(SettingItem.LOGGING_LEVEL, (String) comboLoggingLevel.getSelectedItem());
        // Stored as "true" or "false", the form that loadSettings checks for.
        settings.addAttribute(SettingItem.SHOW_DEFAULT_GRAPHIC, String.valueOf(checkShowDefaultGraphic.isSelected()));
        // A new connector is built from the selected card's current fields, so any earlier
        // settings for a different type are not carried over.
        settings.saveVPNHandle(createVPN());
        // The frame closes only after every setting has been handed to UserSettings; Cancel skips
        // all of these steps.
        dispose();
    }
}
