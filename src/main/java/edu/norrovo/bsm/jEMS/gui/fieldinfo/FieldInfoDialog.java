/*
 * Shows one field point's current value in a modal dialog and, for output points, lets the user
 * write a new value. The constructor parses a JSON FieldDef from the object's biography, picks the
 * read and write protocol commands and the visible controls by object type, fills the option
 * combo, then calls getFieldInfo and shows the dialog. getFieldInfo sends a read packet built from
 * a clone of the object, and its reply handler fills the value label and preloads the spinner or
 * combo. set sends a write packet built from another clone and re-reads when the reply arrives.
 * Both paths share readCommand and writeCommand, which only the constructor sets, and accept a
 * reply when its cmd is the request command plus one.
 */
package edu.norrovo.bsm.jEMS.gui.fieldinfo;

import com.obvovel.emcs.AI;
import com.obvovel.emcs.PointFactory;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class FieldInfoDialog extends javax.swing.JDialog {
    private static final long serialVersionUID = 1L;
    /**
     * Loaded from the same bundle path that initComponents loads again, and used for the status
     * texts and error messages.
     */
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/fieldinfo/FieldInfoDialog");
    private static final Logger log = Logger.getLogger(FieldInfoDialog.class.getName());    

    static {
        // Runs once when the class loads; log4j's Level.toLevel falls back to DEBUG when the
        // stored setting is not a level name.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /**
     * Both are clones of currentObject, rebuilt on every read and every write, so attributes added
     * for one request never reach the next request or currentObject itself.
     */
    EmcsObject readInfoObject;  
    EmcsObject writeInfoObject;
    EmcsObject currentObject;
    /**
     * Set only in the constructor's type switch. A circuit breaker that is scheduled or virtual
     * leaves both at their default of zero.
     */
    short readCommand;
    short writeCommand;
    
    Session thisSession;
    /**
     * Shared by the constructor and main.
     */
    static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
    /**
     * Decides the control kind, the label texts and the option list; the read handler and set both
     * consult it.
     */
    FieldDef fieldDef;
    
    /**
     * Created by the field initializer before the constructor body runs, so it exists when
     * initComponents hands it to the combo box.
     */
    DefaultComboBoxModel<MyComboItem> model = new DefaultComboBoxModel<>();
    
    /**
     * Creates new form FieldInfoDialog
     */
    public FieldInfoDialog(EmcsObject emcsObject, Point point) {
        // Must come first, because every component used below is created there.
        initComponents();
        thisSession = Session.instance();
        currentObject = emcsObject;
        try {
            // A biography such as
            // {"name":"Mode","type":"Option","msg":"...","opt":{"0":"OFF","1":"ON"}} yields an
            // Option definition; Jackson turns the string keys into Integer keys.
            fieldDef = OBJECT_MAPPER.readValue(emcsObject.getBiography(), FieldDef.class);
            // A null or invalid definition, or JSON that fails to parse, makes the constructor
            // return before any request is sent and before setVisible, so the dialog is never
            // shown.
            if (fieldDef == null  || !fieldDef.isValid()){
                return;
            }
            // Wrapping the message in html tags makes the JLabel render it as HTML.
            jLabelNote.setText("<html>" + fieldDef.msg + "</html>");
            setTitle(fieldDef.name);
            // WHEN_IN_FOCUSED_WINDOW lets Escape close the dialog whichever child component has
            // focus.
            getRootPane().registerKeyboardAction((e) -> {
                dispose();
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        } catch (IOException ex) {
            return;
        }
        
        // Each branch fixes the read/write command pair and which controls appear. The combo box
        // and the spinner share one grid cell, so their visibility decides which of them fills it.
        switch (currentObject.getEmcsObjectType()){
            case Protocol.OBJ_AI: // analog input
                readCommand = Protocol.AI_READ;
                writeCommand = Protocol.AI_WRITE;
                setIconImage(IconList.ICON_AI_16.getImage());
                jLabeFblUnit.setText(fieldDef.unit);
                jLabelCmdName.setVisible(false);
                jComboBoxCmd.setVisible(false);
                jSpinnerCmd.setVisible(false);
                jButtonSet.setVisible(false);
                break;
            case Protocol.OBJ_AO: // analog output
                readCommand = Protocol.AO_READ;
                writeCommand = Protocol.AO_WRITE;
                jLabeFblUnit.setText(fieldDef.unit);
                setIconImage(IconList.ICON_AO_16.getImage());
                // An Option field shows the combo box, a Number field shows the spinner.
                jComboBoxCmd.setVisible(fieldDef.type == FieldDef.Type.Option);
                jSpinnerCmd.setVisible(fieldDef.type == FieldDef.Type.Number);
                jButtonSet.setVisible(true);
                break;
            case Protocol.OBJ_DI: // digital input
                readCommand = Protocol.DI_READ;
                writeCommand = Protocol.DI_WRITE;
                setIconImage(IconList.ICON_DI_16.getImage());
                jLabeFblUnit.setVisible(false);
                jLabelCmdName.setVisible(false);
                jComboBoxCmd.setVisible(false);
                jSpinnerCmd.setVisible(false);
                jButtonSet.setVisible(false);
                break;
            case Protocol.OBJ_DO: // digital output
                readCommand = Protocol.DO_READ;
                writeCommand = Protocol.DO_WRITE;
                setIconImage(IconList.ICON_DO_16.getImage());
                jLabeFblUnit.setVisible(false);
                // The combo box is left visible, so a digital output is commanded by choosing one
                // of its options.
                jSpinnerCmd.setVisible(false);
                jButtonSet.setVisible(true);
                break;
            case Protocol.OBJ_CBK: // circuit breaker
                // Only a breaker that is neither scheduled nor virtual gets commands and a visible
                // Set button.
                if (currentObject.getScheduleType() == 0 && currentObject.getIsVirtual() == 0) {
                    setIconImage(IconList.ICON_CBK_16.getImage());
                    readCommand = Protocol.CB_READ;
                    writeCommand = Protocol.CB_WRITE;
                    jButtonSet.setVisible(true);
                }
                break;
        }
        
        // Items are added in the map's iteration order. Each item shows the text and carries the
        // integer key that set() writes; opt {0:"OFF",1:"ON"} gives items (0,"OFF") and (1,"ON").
        if (fieldDef.type == FieldDef.Type.Option)
            fieldDef.opt.forEach((k,v) -> {jComboBoxCmd.addItem(new MyComboItem(k,v));});
        
        // The read is sent before setVisible because the dialog is modal, and setVisible(true)
        // blocks the constructor until the dialog closes.
        getFieldInfo();
        setLocation(point);
        this.setVisible(true);
    }
    
    /**
     * Builds and sends a read request. It runs from the constructor, from Refresh and after every
     * write reply. The display is updated only by the reply handler, not by this method.
     */
    private void getFieldInfo(){
        Packet outPacket = new Packet();
        // A fresh clone on each call, so the attributes requested below go onto a copy and the
        // reply is parsed into that copy.
        readInfoObject = currentObject.clone();
           
        switch(readInfoObject.getEmcsObjectType()){
            case Protocol.OBJ_AI:
                AI aiWrapper = (AI)PointFactory.getPoint(readInfoObject);
                aiWrapper.setReadFlags(false);
                break;
            case Protocol.OBJ_AO:    //add the attribute constants
                // Attribute 73 is the one the reply handler parses as the output's current value.
                readInfoObject.addSimpleAtt((short) 75, (short) 40);
                readInfoObject.addSimpleAtt((short) 73, (short) 40);
                break;
            case Protocol.OBJ_DI: //add the attribute constants
                // Attribute 65 is what the reply handler looks up in opt for both digital types.
                readInfoObject.addSimpleAtt((short) 65, (short) 36);
                break;
            case Protocol.OBJ_DO: //add the attribute constants            
                readInfoObject.addSimpleAtt((short) 65, (short) 36);
                break; 
            case Protocol.OBJ_CBK:
                throw new UnsupportedOperationException();
        }
        try {
            outPacket = readInfoObject.createPacket(readCommand);
        } catch (EmcsObject.EmcsObjectException e){
            log.error("EmcsObjectException caught", e.getCause());
        }
        // The reply handler clears this text whenever any reply arrives.
        jLabelInfoStatus.setText(language.getString("Waiting_for_Read_Response...."));
        
        thisSession.sendPacket(outPacket, new ResponseHandler(){
            @Override
            public void handleResponse(Packet packet) {
                jLabelInfoStatus.setText("");
                // Only a reply whose cmd is the read command plus one carries data; any other
                // reply goes to ErrorDialog.
                if (packet.cmd == readCommand + 1) {
                    try {
                        readInfoObject.parsePacket(packet);
                    } catch (EmcsObject.EmcsObjectException e){
                        log.error("EmcsObjectException caught", e.getCause());
                        ErrorDialog.showErrorMessage(language.getString("Bad_packet"));
                    }

                    switch (readInfoObject.getEmcsObjectType()) {
                        case Protocol.OBJ_AI:
                            AI aiWrapper = (AI)PointFactory.getPoint(readInfoObject);
                            switch (fieldDef.type){

                            case Number:
                                // The object's display format is used as a DecimalFormat pattern;
                                // for example, pattern "0.0" turns the value "21.47" into "21.5".
                                DecimalFormat df = new DecimalFormat(readInfoObject.getDisplayFormat());
                                jLabelFb.setText(df.format(Float.parseFloat(aiWrapper.getValueEU())));
                                break;
                            case Option:
                                // The engineering value is truncated to an int key, so "2.7" looks
                                // up 2. A key missing from opt returns null, which leaves the
                                // label empty.
                                jLabelFb.setText(fieldDef.opt.get(Float.valueOf(aiWrapper.getValueEU()).intValue()));
                                break;
                            }
                            break;  

                        case Protocol.OBJ_AO:
                            // Parsed once here and used by both branches below.
                            Float curVal = Float.parseFloat(readInfoObject.getSimpleAttribute((short) 73));
                            switch (fieldDef.type){
                            case Number:
                                DecimalFormat df = new DecimalFormat(readInfoObject.getDisplayFormat());
                                jLabelFb.setText(df.format(curVal));
                                // Preloading the spinner means Set writes back the current value
                                // unless the user changes it.
                                jSpinnerCmd.setValue(curVal);
                                break;
                            case Option:
                                jLabelFb.setText(fieldDef.opt.get(curVal.intValue()));
                                // MyComboItem equality uses only num, so this probe with null text
                                // selects the real combo entry that has the same number; curVal
                                // 1.0 selects item (1,"ON").
                                jComboBoxCmd.setSelectedItem(new MyComboItem(curVal.intValue(), null));
                            }   break;
                        case Protocol.OBJ_DI:
                            jLabelFb.setText(fieldDef.opt.get(Integer.valueOf(readInfoObject.getSimpleAttribute((short) 65))));
                            break;
                        case Protocol.OBJ_DO:
                            // Same lookup as for a digital input, plus selecting the matching
                            // combo entry so the next command starts from the current state.
                            int intVal = Integer.valueOf(readInfoObject.getSimpleAttribute((short) 65));
                            jLabelFb.setText(fieldDef.opt.get(intVal));
                            jComboBoxCmd.setSelectedItem(new MyComboItem(intVal, null));     
                            break;
                        case Protocol.OBJ_CBK:   
                            throw new UnsupportedOperationException();
                    }
                    // Set starts disabled and is enabled only here, after a good read, and only
                    // when the user has control permission.
                    jButtonSet.setEnabled(Session.instance().getUserPerm().control);
                } else {
                    ErrorDialog.showErrorMessage(packet);
                }
            }
        });
    }
    
    /**
     * Builds a write from the current controls and sends it. It checks control permission itself
     * rather than relying on whether the Set button is enabled.
     */
    public void set(){
        if (!Session.instance().getUserPerm().control){
            JOptionPane.showMessageDialog(this, 
                                          language.getString("Insufficient_previleges_to_control_object"),
                                          language.getString("Insufficient_Previleges"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Cloned from currentObject, not from the last read, so the write carries only the
        // attributes added below.
        writeInfoObject = currentObject.clone();
        
        switch(writeInfoObject.getEmcsObjectType()){
            case Protocol.OBJ_AO:
                // Attributes 29 and 28 get, as a string, the code that ConstantTable maps to the
                // name LK_NORMAL.
                writeInfoObject.addSimpleAtt((short) 29, (short) 36,
                                                String.valueOf(ConstantTable.reverseLookup("LK_NORMAL")));
                writeInfoObject.addSimpleAtt((short) 28, (short) 36,
                                                String.valueOf(ConstantTable.reverseLookup("LK_NORMAL")));   
                switch (fieldDef.type) {
                    case Number:
                        // Spinner values are Float, so 12.5 is written as "12.5"; the Option
                        // branch writes the selected entry's key, such as "2".
                        writeInfoObject.addSimpleAtt((short) 75, (short) 40, 
                                                     String.valueOf(jSpinnerCmd.getValue()));
                        break;
                    case Option:
                       writeInfoObject.addSimpleAtt((short) 75, (short) 40, 
                                               String.valueOf(((MyComboItem)jComboBoxCmd.getSelectedItem()).num));
                        break;
                }
                break;
            case Protocol.OBJ_DO:  //add the attribute constants
                // A digital output's command goes in attribute 66, while reads return its state in
                // attribute 65.
                writeInfoObject.addSimpleAtt((short) 66, (short) 36,
                                                String.valueOf(((MyComboItem)jComboBoxCmd.getSelectedItem()).num));
                writeInfoObject.addSimpleAtt((short) 29, (short) 36,
                                                String.valueOf(ConstantTable.reverseLookup("LK_NORMAL")));
                writeInfoObject.addSimpleAtt((short) 28, (short) 36,
                                                String.valueOf(ConstantTable.reverseLookup("LK_NORMAL")));    
                break;
            case Protocol.OBJ_CBK:  //add the attribute constants
                // A circuit breaker adds attribute 30 to the LK_NORMAL set and puts the command
                // value in attribute 64.
                writeInfoObject.addSimpleAtt((short) 29, (short) 36,
                                                String.valueOf(ConstantTable.reverseLookup("LK_NORMAL")));
                writeInfoObject.addSimpleAtt((short) 30, (short) 36,
                                                String.valueOf(ConstantTable.reverseLookup("LK_NORMAL")));    
                writeInfoObject.addSimpleAtt((short) 28, (short) 36,
                                                String.valueOf(ConstantTable.reverseLookup("LK_NORMAL")));  
                switch (fieldDef.type) {
                    case Number:
                        writeInfoObject.addSimpleAtt((short) 64, (short) 40,
                                                     String.valueOf(jSpinnerCmd.getValue()));
                        break;
                    case Option:
                        writeInfoObject.addSimpleAtt((short) 64, (short) 40,
                                                     String.valueOf(((MyComboItem)jComboBoxCmd.getSelectedItem()).num));
                        break;
                }
                break;
        }
       
        Packet writePacket = null;
        // Set before sending; the reply handler clears it.
        jLabelInfoStatus.setText(language.getString("Waiting_for_Write_Response....."));
        try {
            writePacket = writeInfoObject.createPacket(writeCommand);
        } catch (EmcsObject.EmcsObjectException e){
            log.error("EmcsObjectException caught", e.getCause());
        }
        
        thisSession.sendPacket(writePacket, new ResponseHandler(){
            @Override
            public void handleResponse(Packet packet) {
                // Any reply other than the write command plus one is shown as an error. In every
                // case the dialog then re-reads, so the display shows the value the device reports
                // after the attempt.
                if (packet.cmd != writeCommand + 1) {
                    ErrorDialog.showErrorMessage(packet);
                }
                jLabelInfoStatus.setText("");
                getFieldInfo();   //re-read the data
            }
        });
    }
    
     
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabelFbName = new javax.swing.JLabel();
        jLabelFb = new javax.swing.JLabel();
        jLabeFblUnit = new javax.swing.JLabel();
        jLabelCmdName = new javax.swing.JLabel();
        jComboBoxCmd = new javax.swing.JComboBox<>();
        jSpinnerCmd = new javax.swing.JSpinner();
        jPanel1 = new javax.swing.JPanel();
        jLabelNote = new javax.swing.JLabel();
        jPanelButtons = new javax.swing.JPanel();
        jButtonSet = new javax.swing.JButton();
        jButtonRefresh = new javax.swing.JButton();
        jLabelInfoStatus = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Modal, so the constructor's setVisible(true) returns only after the dialog closes.
        setModal(true);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        jLabelFbName.setFont(new java.awt.Font("Dialog", 2, 12)); // NOI18N
        jLabelFbName.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // The same bundle as the static language field.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/fieldinfo/FieldInfoDialog"); // NOI18N
        jLabelFbName.setText(bundle.getString("CurrentValue")); // NOI18N
        jLabelFbName.setMaximumSize(new java.awt.Dimension(100, 25));
        jLabelFbName.setMinimumSize(new java.awt.Dimension(100, 25));
        jLabelFbName.setPreferredSize(new java.awt.Dimension(100, 25));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(jLabelFbName, gridBagConstraints);

        jLabelFb.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
        jLabelFb.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelFb.setText("0"); // NOI18N
        jLabelFb.setMinimumSize(new java.awt.Dimension(150, 25));
        jLabelFb.setPreferredSize(new java.awt.Dimension(150, 25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(jLabelFb, gridBagConstraints);

        jLabeFblUnit.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        jLabeFblUnit.setText("unit"); // NOI18N
        jLabeFblUnit.setMaximumSize(new java.awt.Dimension(50, 25));
        jLabeFblUnit.setMinimumSize(new java.awt.Dimension(50, 25));
        jLabeFblUnit.setPreferredSize(new java.awt.Dimension(50, 25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(jLabeFblUnit, gridBagConstraints);

        jLabelCmdName.setFont(new java.awt.Font("Dialog", 2, 12)); // NOI18N
        jLabelCmdName.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelCmdName.setText(bundle.getString("NewValue")); // NOI18N
        jLabelCmdName.setMaximumSize(new java.awt.Dimension(100, 25));
        jLabelCmdName.setMinimumSize(new java.awt.Dimension(100, 25));
        jLabelCmdName.setPreferredSize(new java.awt.Dimension(100, 25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(jLabelCmdName, gridBagConstraints);

        jComboBoxCmd.setFont(new java.awt.Font("Dialog", 1, 14)); // NOI18N
        jComboBoxCmd.setModel(model);
        jComboBoxCmd.setMinimumSize(new java.awt.Dimension(150, 25));
        jComboBoxCmd.setPreferredSize(new java.awt.Dimension(150, 25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(jComboBoxCmd, gridBagConstraints);

        jSpinnerCmd.setFont(new java.awt.Font("Dialog", 0, 14)); // NOI18N
        // A Float model with no minimum or maximum and a step of 1, so the Float values preloaded
        // from reads and written by set keep the same type.
        jSpinnerCmd.setModel(new javax.swing.SpinnerNumberModel(Float.valueOf(0.0f), null, null, Float.valueOf(1.0f)));
        jSpinnerCmd.setMinimumSize(new java.awt.Dimension(50, 20));
        jSpinnerCmd.setPreferredSize(new java.awt.Dimension(50, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // The same cell as the combo box; only visibility decides which one shows.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(jSpinnerCmd, gridBagConstraints);

        // An empty filler that keeps the third column's width in the command row.
        jPanel1.setMaximumSize(new java.awt.Dimension(50, 25));
        jPanel1.setMinimumSize(new java.awt.Dimension(50, 25));
        jPanel1.setPreferredSize(new java.awt.Dimension(50, 25));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(jPanel1, gridBagConstraints);

        jLabelNote.setFont(new java.awt.Font("Dialog", 2, 12)); // NOI18N
        jLabelNote.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelNote.setText("note"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(jLabelNote, gridBagConstraints);

        jPanelButtons.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        jButtonSet.setFont(new java.awt.Font("Dialog", 0, 10)); // NOI18N
        jButtonSet.setText(bundle.getString("Set")); // NOI18N
        // Stays disabled until the read reply handler enables it.
        jButtonSet.setEnabled(false);
        jButtonSet.setPreferredSize(new java.awt.Dimension(70, 20));
        jButtonSet.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSetActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonSet);

        jButtonRefresh.setFont(new java.awt.Font("Dialog", 0, 10)); // NOI18N
        jButtonRefresh.setText(bundle.getString("Refresh")); // NOI18N
        jButtonRefresh.setPreferredSize(new java.awt.Dimension(70, 20));
        jButtonRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRefreshActionPerformed(evt);
            }
        });
        jPanelButtons.add(jButtonRefresh);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(jPanelButtons, gridBagConstraints);

        jLabelInfoStatus.setFont(new java.awt.Font("Dialog", 0, 12)); // NOI18N
        // A placeholder; getFieldInfo replaces it with the waiting text before the dialog is
        // shown.
        jLabelInfoStatus.setText("text"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        getContentPane().add(jLabelInfoStatus, gridBagConstraints);

        // Sizes the dialog from the preferred sizes; the constructor afterwards only moves it to
        // the given point.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButtonSetActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSetActionPerformed
        set();
    }//GEN-LAST:event_jButtonSetActionPerformed

    /**
     * Repeats the read; the combo and spinner keep their values until the reply arrives.
     */
    private void jButtonRefreshActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRefreshActionPerformed
        getFieldInfo();
    }//GEN-LAST:event_jButtonRefreshActionPerformed

    /**
     * NON_NULL leaves null fields out when writing JSON, as main shows for name and unit.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class FieldDef {
        /**
         * name becomes the window title, unit the text beside the value, and msg the note below
         * the controls.
         */
        public String  name;
        public Type  type;
        public String  unit;
        public String  msg;

        /**
         * Keys are the integer codes read from and written to the device; values are the texts
         * shown. JSON object keys arrive as strings, and Jackson converts them to Integer.
         */
        public Map<Integer, String> opt;
        enum Type {
            Number, Option
        }

        /**
         * A Number field is always valid. An Option field needs at least one entry, because the
         * combo items and the label lookups all come from opt.
         */
        public boolean isValid() {
            switch (type) {
                case Number:
                    return true;
                case Option:
                    return opt != null && !opt.isEmpty();
                default:
                    return false;
            }
        }
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonRefresh;
    private javax.swing.JButton jButtonSet;
    private javax.swing.JComboBox<MyComboItem> jComboBoxCmd;
    private javax.swing.JLabel jLabeFblUnit;
    private javax.swing.JLabel jLabelCmdName;
    private javax.swing.JLabel jLabelFb;
    private javax.swing.JLabel jLabelFbName;
    private javax.swing.JLabel jLabelInfoStatus;
    private javax.swing.JLabel jLabelNote;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JSpinner jSpinnerCmd;
    // End of variables declaration//GEN-END:variables
    
    class MyComboItem{
        /**
         * The only field that equals and hashCode use.
         */
        int         num;
        String      text;

        public MyComboItem(int num, String text) { 
            this.num = num; this.text = text; 
        }
        
        /**
         * JComboBox renders entries through toString, so the list shows text.
         */
        @Override
        public String toString(){return text;}
        @Override
        public int hashCode() {
            // num 2 gives 7*43+2 = 303; items with equal num always hash alike, which matches
            // equals.
            int hash = 7;
            hash = 43 * hash + this.num;
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final MyComboItem other = (MyComboItem) obj;
            if (this.num != other.num) {
                return false;
            }
            return true;
        }
    }
    /**
     * Prints a sample definition in the JSON shape the constructor reads from getBiography. The
     * output has type, msg and opt with the string keys "0", "1" and "2", leaves out the null name
     * and unit, and also holds "valid":true, because Jackson treats isValid() as a property
     * getter.
     */
    public static void main(String[] args) throws JsonProcessingException {
        FieldInfoDialog.FieldDef fd = new FieldInfoDialog.FieldDef();
        fd.type = FieldInfoDialog.FieldDef.Type.Option;
        fd.opt = new HashMap<>();
        fd.opt.put(0, "OVR_OFF");
        fd.opt.put(1, "OVR_ON");
        fd.opt.put(2, "AUTO");
        fd.msg = "let me show you how it works";
        System.out.println(OBJECT_MAPPER.writeValueAsString(fd));

    }
}
