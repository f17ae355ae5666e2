/*
 * Edits a site record in a dialog that can be modal. For an existing SiteInfo the fields are
 * filled from it and the name is locked; for a new one the two port fields start from the
 * user-setting defaults. Each constructor builds the widgets in initComponents and then runs
 * postInit, which needs those widgets to exist. Save runs allInputsValid over all five fields.
 * Only if every check passes does it write the trimmed texts into the same SiteInfo object, then
 * either append it to the list model and hand it to the optional callback, or tell the model the
 * element was replaced.
 */
package edu.norrovo.bsm.common.gui;

import com.obvovel.util.Util;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.gui.JemsMDI;
import edu.norrovo.bsm.jEMS.model.SiteInfoListModel;
import edu.norrovo.bsm.jEMS.util.SiteInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class SiteInfoDialog extends JDialog {
    private static final long         serialVersionUID = 9003490723L;
    /**
     * The caller's object, edited in place: text-field edits reach it only on a successful save,
     * so Cancel leaves it as it was.
     */
    private final        SiteInfo     siteInfo;
    /**
     * Chooses the create or edit path in postInit, in the duplicate-name check of allInputsValid,
     * and in saveSiteInfo.
     */
    private final        boolean      isNew;
    private final        SiteInfoListModel siteInfoListModel;
    private static final String       titlePrefix = "Site - ";
    /**
     * Raw Consumer given only by the six-argument constructor; null otherwise, and invoked only
     * after a new site has been added to the model.
     */
    private final        Consumer     callback;

    /**
     * Must run after initComponents, since it reads the text fields and the Save button;
     * registering Save as the root pane's default button routes the default-button key to
     * saveButtonActionPerformed.
     */
    private void postInit(Frame parent) {
        setLocationRelativeTo(parent);
        getRootPane().setDefaultButton(saveButton);
        if (!isNew) {
            setTitle(titlePrefix + siteInfo.getSiteName());
            populateEntries();
            // The name is locked when editing, which is why allInputsValid can skip the
            // duplicate-name check for existing sites.
            siteNameTextField.setEnabled(false);
        } else {
            setTitle("Create Site");
            // New sites start with the default port values, while the other three fields start
            // empty.
            portNumberTextField.setText(UserSettings.SettingDefaults.HOST_PORT_NUMBER.getValue());
            profilesPortTextField.setText(UserSettings.SettingDefaults.PROFILES_PORT_NUMBER.getValue());
        }
    }


    /**
     * The order matters: once the binding is active, setting the host text copies it into the
     * graphic field, so setting the graphic address afterwards keeps the stored value instead of a
     * copy of the host.
     */
    private void populateEntries() {
        siteNameTextField.setText(siteInfo.getSiteName());
        hostAddressTextField.setText(siteInfo.getHostAddress());
        portNumberTextField.setText(siteInfo.getPortNumber());
        profilesPortTextField.setText(siteInfo.getProfilesPort());
        graphicHostAddressTextField.setText(siteInfo.getGraphicHostAddress());
    }


    /**
     * Returns false and leaves siteInfo untouched when any check fails; otherwise all five values
     * are copied into siteInfo before the model is touched, so the model and callback see the new
     * values.
     */
    private boolean saveSiteInfo() {
        boolean ret;
        if (ret = allInputsValid()) {
            boolean isSaveOK = true;
            siteInfo.setSiteName(siteNameTextField.getText().trim());
            siteInfo.setHostAddress(hostAddressTextField.getText().trim());
            siteInfo.setPortNumber(portNumberTextField.getText().trim());
            siteInfo.setProfilesPort(profilesPortTextField.getText().trim());
            siteInfo.setGraphicHostAddress(graphicHostAddressTextField.getText().trim());
            if (isNew) {
                // A new site is appended to the model first, and only then passed to the callback,
                // if one was given.
                siteInfoListModel.addElement(siteInfo);
                Optional.ofNullable(callback).ifPresent(c -> c.accept(siteInfo));
            }
            else {
                // An edited site is already in the model, so the model is only told that this
                // element changed.
                siteInfoListModel.fireReplaceElement(siteInfo);
            }
            return (true);
        }
        return (false);
    }


    /**
     * Runs every check instead of stopping at the first failure: each bad field turns red and
     * shows its own message, so three bad fields mean three message dialogs in turn. Returns true
     * only if no check failed.
     */
    private boolean allInputsValid() {
        // Resetting all backgrounds first clears red marks left by an earlier failed attempt on
        // fields that are now valid.
        siteNameTextField.setBackground(Color.WHITE);
        hostAddressTextField.setBackground(Color.WHITE);
        portNumberTextField.setBackground(Color.WHITE);
        profilesPortTextField.setBackground(Color.WHITE);
        graphicHostAddressTextField.setBackground(Color.WHITE);

        boolean result = true;

        // Trimming first means a name made only of spaces counts as blank.
        if (siteNameTextField.getText().trim().isEmpty()) {
            siteNameTextField.setBackground(Color.RED);
            result = false;
            JOptionPane.showMessageDialog(JemsMDI.instance(), "Site Name Can Not Be Blank");
        }
        else if (isNew) {
            // The model's array is seen as a List of SiteInfo through an unchecked cast; every
            // element is expected to be a SiteInfo.
            List<SiteInfo> tmpList = Util.cast(Arrays.asList(siteInfoListModel.toArray()));
            // The duplicate test is exact and case-sensitive on the trimmed name: with "Lab" in
            // the model, "Lab " is rejected but "lab" is accepted.
            if (tmpList.stream().anyMatch(s -> s.getSiteName().equals(siteNameTextField.getText().trim()))) {
                siteNameTextField.setBackground(Color.RED);
                result = false;
                JOptionPane.showMessageDialog(JemsMDI.instance(), "Site Name Already Exists");
            }
        }
        // The host and graphic host checks are independent, so one save attempt can show the same
        // message twice.
        if (!Util.isValidAddr(hostAddressTextField.getText().trim())) {
            hostAddressTextField.setBackground(Color.RED);
            result = false;
            JOptionPane.showMessageDialog(JemsMDI.instance(), "Host Name must be IP addr or host.domain string");
        }
        // The bounds 0 and 0xFFFF are the 0-65535 named in the message; the profiles port below
        // uses the same bounds.
        if (!Util.checkRangeClosed(portNumberTextField.getText().trim(), 0L, 0xFFFFL)) {
            portNumberTextField.setBackground(Color.RED);
            result = false;
            JOptionPane.showMessageDialog(JemsMDI.instance(), "Port Number Must Be 0-65535");
        }
        if (!Util.checkRangeClosed(profilesPortTextField.getText().trim(), 0L, 0xFFFFL)) {
            profilesPortTextField.setBackground(Color.RED);
            result = false;
            JOptionPane.showMessageDialog(JemsMDI.instance(), "Profiles Port Number Must Be 0-65535");
        }
        // The graphic address usually mirrors the host address through the binding, but the user
        // can type a different one after the host is set.
        if (!Util.isValidAddr(graphicHostAddressTextField.getText().trim())) {
            graphicHostAddressTextField.setBackground(Color.RED);
            result = false;
            JOptionPane.showMessageDialog(JemsMDI.instance(), "Host Name must be IP addr or host.domain string");
        }

        return (result);
    }


    /**
     * Both constructors keep this order: fields first, then initComponents to create the widgets,
     * then postInit, which reads them.
     */
    public SiteInfoDialog(Frame parent,
                          boolean modal,
                          SiteInfo passedInSiteInfo,
                          boolean isNew,
                          SiteInfoListModel m,
                          Consumer cb) {

        super(parent, modal);
        siteInfo = passedInSiteInfo;
        this.isNew = isNew;
        siteInfoListModel = m;
        callback = cb;
        initComponents();
        postInit(parent);
    }

    /**
     * Same as the six-argument constructor with a null callback, so only the list model learns of
     * a newly added site.
     */
    public SiteInfoDialog(Frame parent, boolean modal, SiteInfo passedInSiteInfo, boolean isNew, SiteInfoListModel m) {
        super(parent, modal);
        siteInfo = passedInSiteInfo;
        this.isNew = isNew;
        siteInfoListModel = m;
        callback = null;
        initComponents();
        postInit(parent);
    }


    /**
     * Builds a six-row, two-column grid of a right-aligned label followed by its field, with Save
     * and Cancel on the last row. The grid is wrapped in a GroupLayout with container gaps, over
     * an empty white panel that spans the content pane.
     */
    private void initComponents() {
        GroupLayout      layout;
        org.jdesktop.beansbinding.Binding binding;

        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        jPanel1 = new JPanel();
        backgroundPanel = new JPanel();
        jLabel7 = new JLabel();
        siteNameTextField = new JTextField();
        jLabel1 = new JLabel();
        hostAddressTextField = new JTextField();
        jLabel2 = new JLabel();
        portNumberTextField = new JTextField();
        jLabel3 = new JLabel();
        profilesPortTextField = new JTextField();
        jLabel4 = new JLabel();
        graphicHostAddressTextField = new JTextField();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Closing from the title bar disposes the dialog, while Save and Cancel only hide it with
        // setVisible(false).
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setBackground(new Color(255, 255, 255));
        setResizable(false);

        jPanel1.setBackground(new Color(255, 255, 255));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 270, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 181, Short.MAX_VALUE)
        );

        backgroundPanel.setBackground(new Color(255, 255, 255));
        backgroundPanel.setMaximumSize(new Dimension(258, 243));
        // The grid fills row by row in the order of the add calls, so moving an add call moves
        // that widget next to a different label.
        backgroundPanel.setLayout(new GridLayout(6, 2, 10, 5));

        jLabel7.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel7.setText("Site Name");
        backgroundPanel.add(jLabel7);

        siteNameTextField.setFont(new Font("Arial", 3, 14));
        siteNameTextField.setHorizontalAlignment(JTextField.CENTER);
        siteNameTextField.setToolTipText("Must Be Unique");
        // Keeps the title in step with the typed name on each key release.
        siteNameTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                siteNameTextFieldKeyReleased(evt);
            }
        });
        backgroundPanel.add(siteNameTextField);

        jLabel1.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel1.setText("Host Address");
        backgroundPanel.add(jLabel1);

        hostAddressTextField.setFont(new Font("Arial", 3, 14));
        hostAddressTextField.setHorizontalAlignment(JTextField.CENTER);
        hostAddressTextField.setToolTipText("IPv4 address");
        backgroundPanel.add(hostAddressTextField);

        jLabel2.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel2.setText("Port Number");
        backgroundPanel.add(jLabel2);

        portNumberTextField.setFont(new Font("Arial", 3, 14));
        portNumberTextField.setHorizontalAlignment(JTextField.CENTER);
        portNumberTextField.setToolTipText("default: 6768");
        backgroundPanel.add(portNumberTextField);

        jLabel3.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel3.setText("Profiles Port");
        backgroundPanel.add(jLabel3);

        profilesPortTextField.setFont(new Font("Arial", 3, 14));
        profilesPortTextField.setHorizontalAlignment(JTextField.CENTER);
        profilesPortTextField.setToolTipText("default: 22");
        profilesPortTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                profilesPortTextFieldActionPerformed(evt);
            }
        });
        backgroundPanel.add(profilesPortTextField);

        jLabel4.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabel4.setText("Graphic Host Addr");
        backgroundPanel.add(jLabel4);

        graphicHostAddressTextField.setFont(new Font("Arial", 3, 14));
        graphicHostAddressTextField.setHorizontalAlignment(JTextField.CENTER);
        graphicHostAddressTextField.setToolTipText("default: same as Host Address");

        // READ strategy: whenever the host text changes, its value is copied into the graphic host
        // field, overwriting whatever was typed there; the graphic field never writes back.
        // Nothing is copied until bindingGroup.bind() runs.
        binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ, hostAddressTextField, org.jdesktop.beansbinding.ELProperty.create("${text}"), graphicHostAddressTextField, org.jdesktop.beansbinding.BeanProperty.create("text"), "copyHostToGraphic");
        bindingGroup.addBinding(binding);

        graphicHostAddressTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                graphicHostAddressTextFieldActionPerformed(evt);
            }
        });
        backgroundPanel.add(graphicHostAddressTextField);

        saveButton.setText("Save");
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        backgroundPanel.add(saveButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        backgroundPanel.add(cancelButton);

        layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(backgroundPanel, GroupLayout.DEFAULT_SIZE, 246, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(backgroundPanel, GroupLayout.PREFERRED_SIZE, 157, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Started after every widget exists; from here on, postInit's changes to the host text
        // also reach the graphic field.
        bindingGroup.bind();

        pack();
    }

    private void profilesPortTextFieldActionPerformed(ActionEvent evt) {
    }

    /**
     * A failed validation keeps the dialog open with the bad fields marked in red.
     */
    private void saveButtonActionPerformed(ActionEvent evt) {
        if (saveSiteInfo())
            setVisible(false);
    }

    /**
     * Hides without writing anything to siteInfo or the model, so edits in the fields are
     * discarded.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {
        setVisible(false);
    }

    private void graphicHostAddressTextFieldActionPerformed(
        ActionEvent evt) {
    }

    /**
     * Uses the untrimmed text, so the title can show leading or trailing spaces that a save would
     * drop.
     */
    private void siteNameTextFieldKeyReleased(KeyEvent evt) {
        setTitle(titlePrefix + siteNameTextField.getText());
    }

    private JPanel     backgroundPanel;
    private JButton    cancelButton;
    private JTextField graphicHostAddressTextField;
    private JTextField hostAddressTextField;
    private JLabel     jLabel1;
    private JLabel     jLabel2;
    private JLabel     jLabel3;
    private JLabel     jLabel4;
    private JLabel     jLabel7;
    private JPanel     jPanel1;
    private JTextField portNumberTextField;
    private JTextField profilesPortTextField;
    private JButton    saveButton;
    private JTextField siteNameTextField;

    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
}
