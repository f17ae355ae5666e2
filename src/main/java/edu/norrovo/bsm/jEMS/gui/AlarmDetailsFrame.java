/*
 * Shows one alarm instance in an internal frame and lets the user acknowledge it with a snooze
 * time, or deactivate it. The constructor builds the widgets. setup then copies the
 * AlarmInstance's values into them and decides which controls appear, based on whether the alarm
 * has an acknowledging user and whether it is still active. Acknowledging validates the input,
 * turns the chosen snooze into date and time strings, and sends an ALARM_WRITE packet through the
 * Session; handleAckResponse parses the reply, updates the shared AlarmInstance and reports the
 * outcome in a dialog. Deactivating sends a smaller ALARM_WRITE and clears the instance's active
 * flag once confirmed.
 */
package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.ResponseHandler;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.gui.DateTimeSelector;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.AlarmInstance;
import edu.norrovo.bsm.jEMS.util.EmcsUtils;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Internal frame bound to a single AlarmInstance for its whole life; the instance it receives is
 * the one updated by the acknowledge and deactivate replies.
 */
public class AlarmDetailsFrame extends JInternalFrame {

    /**
     * All visible text comes from this bundle, so every key used below must exist in it;
     * ResourceBundle.getString throws MissingResourceException for an absent key.
     */
    private final static ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/AlarmDetailsFrame");
    private static final long serialVersionUID = 100L;
    private static final Logger log = Logger.getLogger(AlarmDetailsFrame.class.getName());
    static {
        // The log level is read once per class load from the user's settings; log4j's
        // Level.toLevel falls back to DEBUG when the stored string is not a level name.
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
                UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    /** Creates new form AlarmDetailsFrame */
    public AlarmDetailsFrame(AlarmInstance obj) {
        log.info("Calling constructor");

        // initComponents must run first because setup and the focus calls below use the widgets it
        // creates, and alarmInstance must be assigned before setup reads it.
        initComponents();

        alarmInstance = obj;
        setup();
        setFrameIcon(IconList.ICON_ALARM_16);
        // Packing happens after setup so the frame's size reflects the rows setup hid or showed.
        pack();
        // The frame puts itself on the application's desktop pane, so callers only construct it;
        // the focus requests below come after it belongs to that container.
        JemsMDI.instance().getDesktopPane().add(this);

        EmcsObjectID userAck = obj.getAckUserObjectID();

        // An alarm counts as unacknowledged when it has no acknowledging user ID or that ID's top
        // part is 0. Then focus goes to the snooze count field; otherwise it goes to Cancel,
        // because setup has disabled Acknowledge.
        if ((userAck == null) || ((userAck != null) && (userAck.getObjIdTop() == 0))) {
            textTime.requestFocusInWindow();
        } else {
            buttonCancel.requestFocusInWindow();
        }

    }

    private void setup() {
        log.info("Calling setup");

        // Giving the alarm string area the panel's background makes the read-only text blend in
        // like the other display fields.
        textAreaAlarmStringValue.setBackground(panelMain.getBackground());

        textAlarmDateTime.setText(alarmInstance.getAlarmDateTimeString());

        // If the object lookup or its toString throws NullPointerException, the field shows the
        // localized not-in-profiles text instead of failing the whole form.
        try {
            textAlarmObject.setText(ObjectsTable.lookup(alarmInstance.getAlarmObjectID()).toString());
        } catch (NullPointerException npe) {
            log.error("NullPointerException caught", npe.getCause());
            textAlarmObject.setText(language.getString("Object.Not.In.Profiles"));
        }

        textAreaAlarmStringValue.setText(alarmInstance.getAlarmString());
        textLastNotification.setText(alarmInstance.getLastNotificationRxDateTimeString());
        textNumTrigger.setText(Integer.toString(alarmInstance.getCountAlarmRx()));
        textNumNotification.setText(Integer.toString(alarmInstance.getCountNotification()));
        // The date selector is preloaded with the instance's current quiet time, so switching to
        // "Until" starts from the existing snooze value.
        dateTimeSelector.setDateTime(alarmInstance.getNotificationQuietDateTime());
        dateTimeSelector.setBorderVisible(false);
        dateTimeSelector.setHorizontalOrientation(true);
        // Only the three unit radios share this group, which makes them mutually exclusive. The
        // two mode radios are not grouped, so setByDate and setByNumber set each other's selection
        // by hand.
        buttonGroupTime.add(radioDays);
        buttonGroupTime.add(radioHours);
        buttonGroupTime.add(radioMinutes);

        try {
            textReporterObject.setText(ObjectsTable.lookup(alarmInstance.getReporterObjectID()).toString());
        } catch (NullPointerException npe) {
            log.error("NullPointerException caught", npe.getCause());
            textReporterObject.setText(language.getString("Object.Not.In.Profiles"));
        }

        textAreaAckNotes.setText(alarmInstance.getAckNotes());

        // The same rule as in the constructor applies: the alarm is treated as acknowledged only
        // when the ID is present and its top part is nonzero.
        if (alarmInstance.getAckUserObjectID() != null) {

            if (alarmInstance.getAckUserObjectID().getObjIdTop() != 0) {

                try {
                    textAckBy.setText(ObjectsTable.lookup(alarmInstance.getAckUserObjectID()).toString());
                } catch (NullPointerException npe) {
                    log.error("NullPointerException caught", npe.getCause());
                    textAckBy.setText(language.getString("Object.Not.In.Profiles"));
                }

                // For an acknowledged alarm the form becomes read-only: Acknowledge is disabled,
                // the ack fields are filled, the notes can no longer be edited and the snooze
                // panel is disabled. Deactivate is offered instead.
                buttonAcknowledge.setEnabled(false);
                textAckAt.setText(alarmInstance.getAckDateTimeString());
                textSnoozeTill.setText(alarmInstance.getNotificationQuietDateTimeString());
                buttonDeactivateAlarm.setVisible(true);
                textAreaAckNotes.setEditable(false);
                textAreaAckNotes.setBackground(panelMain.getBackground());
                // disableContainer is applied to the whole snooze panel, which covers both the
                // count and the date controls.
                EmcsUtils.disableContainer(panelSuspendNotification);
            } else {
                // An alarm whose ack ID has a zero top part is handled exactly like the null case
                // below: "for N minutes" mode is preselected and the acknowledgement rows and
                // Deactivate are hidden.
                setByNumber();
                labelSuspendedUntil.setVisible(false);
                textSnoozeTill.setVisible(false);
                labelAckBy.setVisible(false);
                textAckBy.setVisible(false);
                labelAckAt.setVisible(false);
                textAckAt.setVisible(false);
                buttonDeactivateAlarm.setVisible(false);
            }
        } else {//Alarm instance never acknowledged.
            setByNumber();
            labelSuspendedUntil.setVisible(false);
            textSnoozeTill.setVisible(false);
            labelAckBy.setVisible(false);
            textAckBy.setVisible(false);
            labelAckAt.setVisible(false);
            textAckAt.setVisible(false);
            buttonDeactivateAlarm.setVisible(false);
        }

        // This check runs after the acknowledgement branches, so an inactive alarm hides
        // Deactivate even when acknowledged. Deactivate therefore appears only for an alarm that
        // is both acknowledged and active.
        if (alarmInstance.getActiveFlag()) {
            textAlarmStatus.setText(language.getString("Active"));
        } else {
            textAlarmStatus.setText(language.getString("Not_Active"));
            buttonDeactivateAlarm.setVisible(false);
        }

        // setText leaves the caret at the end, so both areas are moved back to the start to show
        // the beginning of long text.
        textAreaAckNotes.setCaretPosition(0);
        textAreaAlarmStringValue.setCaretPosition(0);

        // Enter in the time field presses the Acknowledge button, which runs the same validation
        // as a mouse click, unless textTimeKeyPressed has already handled and consumed it.
        textTime.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER && !evt.isConsumed()) {
                    buttonAcknowledge.doClick();
                }
            }
        });

    }

    // deActivate Alarm Instance
    private void deActivateAlarm() {
        log.info("Calling deActivateAlarm");

        // Deactivation uses the same object ID and instance-ID attribute as acknowledge, plus one
        // extra attribute set to "1", sent as an ALARM_WRITE.
        EmcsObject deactivateObject = new EmcsObject(new EmcsObjectID(100, 90, 0));
        deactivateObject.addSimpleAtt((short) 64, (short) 38, (new Integer(alarmInstance.getAlarmInstanceID())).toString());
        deactivateObject.addSimpleAtt((short) 93, (short) 33, "1");
        final Packet deactivatePacket = deactivateObject.createPacket(Protocol.ALARM_WRITE);

        // The reply arrives through the ResponseHandler callback, not as a return value, so all
        // follow-up work happens inside handleResponse.
        Session.instance().sendPacket(deactivatePacket, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                if (packet.cmd == Protocol.ERR_WRITE) {
                    ErrorDialog.showErrorMessage(packet);
                }
                // Received confirmation message
                if (packet.cmd == 127) {
                    // Only the confirmation reply clears the local active flag; an error reply
                    // shows the server's message and leaves the instance unchanged.
                    alarmInstance.setActiveFlag("0");
                    JOptionPane.showMessageDialog(JemsMDI.instance(),
                            language.getString("Alarm_succesfully_deactivated"), language.getString("Deactive"),
                            JOptionPane.INFORMATION_MESSAGE);
                }
                // The frame closes on every reply, whether error, confirmation or any other
                // command.
                dispose();
            }
        });

    }

    //Acknowledge for alarm notifications.
    private void acknowledge() {
        log.info("Calling acknowledge");

        // Nothing is sent when validation fails; isInputVerified has already shown the reason in a
        // dialog.
        if (isInputVerified() == false) {
            return;
        }

        // Calendar.MONTH counts from 0, hence the +1. For example, month index 2 becomes 3 and is
        // padded to "03".
        int year = getQuietTime().get(GregorianCalendar.YEAR);
        int month = getQuietTime().get(GregorianCalendar.MONTH) + 1; // Calendar.MONTH is an integer between 0 and 11.
        int date = getQuietTime().get(GregorianCalendar.DATE);
        int hour = getQuietTime().get(GregorianCalendar.HOUR_OF_DAY);
        int minute = getQuietTime().get(GregorianCalendar.MINUTE);
        int second = getQuietTime().get(GregorianCalendar.SECOND);
        String strYear, strMonth, strDay, strHour, strMinute, strSecond, quietDate, quietTime;

        // Values below 10 get a leading zero so every part has at least two digits. For example,
        // hour 7, minute 5 and second 0 become "07:05:00".
        strYear = (year < 10) ? "0" + Integer.toString(year) : Integer.toString(year);
        strMonth = (month < 10) ? "0" + Integer.toString(month) : Integer.toString(month);
        strDay = (date < 10) ? "0" + Integer.toString(date) : Integer.toString(date);

        strHour = (hour < 10) ? "0" + Integer.toString(hour) : Integer.toString(hour);
        strMinute = (minute < 10) ? "0" + Integer.toString(minute) : Integer.toString(minute);
        strSecond = (second < 10) ? "0" + Integer.toString(second) : Integer.toString(second);

        // The snooze end goes to the server with the date separated by "/" and the time as
        // HH:mm:ss.
        quietDate = strYear + "/" + strMonth + "/" + strDay;
        quietTime = strHour + ":" + strMinute + ":" + strSecond;

        // These copies are kept for handleAckResponse, which writes them into the alarm instance
        // only if the server reports a fresh acknowledgement.
        myQuietDate = quietDate;
        myQuietTime = quietTime;

        // The notes are trimmed the same way as in the 255-character check, so the length that was
        // validated matches what is stored.
        myAckNotes = textAreaAckNotes.getText().trim();

        // The packet carries the instance ID, the snooze date, the snooze time and the trimmed
        // notes as separate attributes of one object.
        EmcsObject ackObject = new EmcsObject(new EmcsObjectID(100, 90, 0));
        ackObject.addSimpleAtt((short) 64, (short) 38, (new Integer(alarmInstance.getAlarmInstanceID())).toString());
        ackObject.addSimpleAtt((short) 87, (short) 3, quietDate);
        ackObject.addSimpleAtt((short) 88, (short) 4, quietTime);
        ackObject.addSimpleAtt((short) 92, (short) 0, textAreaAckNotes.getText().trim());
        final Packet ackPacket = ackObject.createPacket(Protocol.ALARM_WRITE);

        // On an error reply the frame stays open, so the user can correct the input and
        // acknowledge again.
        Session.instance().sendPacket(ackPacket, new ResponseHandler() {

            public void handleResponse(Packet packet) {
                if (packet.cmd == Protocol.ERR_WRITE) {
                    ErrorDialog.showErrorMessage(packet);
                }
                // Only the confirmation command leads on to parsing; any other command code is
                // ignored here.
                if (packet.cmd == 127) {
                    handleAckResponse(packet);
                }
            }
        });

    }

    /**
     * Decides the outcome from the server's reply, in this order: active and already acknowledged,
     * active and newly acknowledged, cascaded, otherwise inactive. It then updates alarmInstance,
     * shows one summary dialog and closes the frame.
     */
    private void handleAckResponse(Packet packet) {

        log.info("Calling handleAckResponse");
        EmcsObject ackResponse = new EmcsObject();
        try {
            // A parse failure is reported to the user, but the method continues with whatever
            // attributes the object holds.
            ackResponse.parsePacket(packet);
        } catch (EmcsObject.EmcsObjectException e) {
            log.error("EmcsObjectException caught", e.getCause());
            ErrorDialog.showErrorMessage(language.getString("Bad_packet"));
        }

        boolean isAlarmActive = false;
        // The server's active flag is stored on the instance as received; only the exact string
        // "1" counts as active here.
        String activeFlag = ackResponse.getSimpleAttribute((short) 82);

        if (activeFlag.equals("1")) {
            isAlarmActive = true;
        }
        alarmInstance.setActiveFlag(activeFlag);

        boolean hasAlarmCascaded = false;
        EmcsObjectID cascadeObjID = null;

        // An empty cascade attribute means no cascade; any other value is parsed as the ID of the
        // cascaded alarm.
        String cascadeID = ackResponse.getSimpleAttribute((short) 89);

        if (!cascadeID.equals("")) {
            cascadeObjID = new EmcsObjectID(cascadeID);
            hasAlarmCascaded = true;
        }

        boolean hasAlarmAcknowledged = false;
        EmcsObjectID ackUserObjectID = null;
        String ackDate = null;
        String ackTime = null;
        String ackNotes = new String();
        String notificationQuietTime = null;
        String notificationQuietDate = null;

        // An empty ack user attribute means the reply carries no acknowledgement. In that case
        // ackNotes stays the empty string and the other ack and quiet values stay null.
        String ackUserID = ackResponse.getSimpleAttribute((short) 81);

        if (!ackUserID.equals("")) {
            hasAlarmAcknowledged = true;
            ackUserObjectID = new EmcsObjectID(ackUserID);
            // The middle part of the returned user ID is zeroed before it is used for lookup and
            // stored on the instance.
            ackUserObjectID.setObjIdMiddle(0);
            ackDate = ackResponse.getSimpleAttribute((short) 79);
            ackTime = ackResponse.getSimpleAttribute((short) 80);
            ackNotes = ackResponse.getSimpleAttribute((short) 92);
            notificationQuietTime = ackResponse.getSimpleAttribute((short) 88);
            notificationQuietDate = ackResponse.getSimpleAttribute((short) 87);
        }

        String result;

        if (isAlarmActive) {
            // When an active alarm comes back with an ack user, the dialog reports that
            // acknowledgement instead of a success, and the server's user, times and notes replace
            // the local ones.
            if (hasAlarmAcknowledged) {
                result = language.getString("This_alarm_instance_has_already_been_acknowledged");

                try {
                    // A missing profile entry only changes the text of this line of the message;
                    // the rest of the summary is still built.
                    result = result + language.getString("Acknowledged_by:") + ObjectsTable.lookup(ackUserObjectID).toString() + "\n";
                } catch (NullPointerException npe) {
                    log.error("NullPointerException caught", npe.getCause());
                    result = result + language.getString("Acknowledged_by:") + language.getString("Object.Not.In.Profile") + "\n";
                }

                result = result + language.getString("Acknowledged_at:") + ackDate + " " + ackTime + "\n";
                result = result + language.getString("Notifications_Suspended_till:") + notificationQuietDate + " " + notificationQuietTime + "\n";
                result = result + language.getString("This_alarm_is_still_active.");

                alarmInstance.setAckUserObjectID(ackUserObjectID.toString());
                alarmInstance.setAckDateTime(ackDate, ackTime);
                alarmInstance.setNotificationQuietDateTime(notificationQuietDate, notificationQuietTime);
                alarmInstance.setAckNotes(ackNotes);
            } else {
                // This is the success case: the local instance is updated without another server
                // query, using the current session user and the local clock.
                result = language.getString("Acknowledgement_Successful.");

                // The acknowledging user is recorded as the session user's top ID part with the
                // other two parts set to 0, which matches the "acknowledged" test in the
                // constructor and setup.
                alarmInstance.setAckUserObjectID(new EmcsObjectID(Session.instance().userObjID.getObjIdTop(), 0, 0).toString());

                GregorianCalendar currDateTime = new GregorianCalendar();
                int year = currDateTime.get(GregorianCalendar.YEAR);
                int month = currDateTime.get(GregorianCalendar.MONTH) + 1; // Calendar.MONTH is an integer between 0 and 11.
                int date = currDateTime.get(GregorianCalendar.DATE);
                int hour = currDateTime.get(GregorianCalendar.HOUR_OF_DAY);
                int minute = currDateTime.get(GregorianCalendar.MINUTE);
                int second = currDateTime.get(GregorianCalendar.SECOND);
                String strYear, strMonth, strDay, strHour, strMinute, strSecond , currDate, currTime;

                strYear = (year < 10) ? "0" + Integer.toString(year) : Integer.toString(year);
                strMonth = (month < 10) ? "0" + Integer.toString(month) : Integer.toString(month);
                strDay = (date < 10) ? "0" + Integer.toString(date) : Integer.toString(date);

                strHour = (hour < 10) ? "0" + Integer.toString(hour) : Integer.toString(hour);
                strMinute = (minute < 10) ? "0" + Integer.toString(minute) : Integer.toString(minute);
                strSecond = (second < 10) ? "0" + Integer.toString(second) : Integer.toString(second);
                // The local acknowledgement date uses "-" as its separator, whereas the snooze
                // date built in acknowledge uses "/".
                currDate = strYear + "-" + strMonth + "-" + strDay;
                currTime = strHour + ":" + strMinute + ":" + strSecond;

                alarmInstance.setAckDateTime(currDate, currTime);
                // These values were saved by acknowledge before the packet was sent, so they are
                // exactly what the server received.
                alarmInstance.setNotificationQuietDateTime(myQuietDate, myQuietTime);
                alarmInstance.setAckNotes(myAckNotes);
            }

        } else if (hasAlarmCascaded) {
            // For a cascaded alarm only the message changes; the instance keeps its
            // acknowledgement fields, and only the active flag was updated above.
            result = language.getString("This_Alarm_has_cascaded.");

            try {
                result = result + language.getString("Cascaded_Alarm_acronym:") + ObjectsTable.lookup(cascadeObjID).toString() + "\n";
            } catch (NullPointerException npe) {
                log.error("NullPointerException caught", npe.getCause());
                result = result + language.getString("Cascaded_Alarm_acronym:") + language.getString("Object.Not.In.Profile") + "\n";
            }
        } else { //Alarm Instance is no longer active.


            // An inactive alarm that did not cascade is reported as already acknowledged, with its
            // ack user and time copied onto the instance; the snooze values are not copied in this
            // case.
            result = language.getString("This_alarm_instance_has_already_been_acknowledged");

            try {
                result = result + language.getString("Acknowledged_by:") + ObjectsTable.lookup(ackUserObjectID).toString() + "\n";
            } catch (NullPointerException npe) {
                log.error("NullPointerException caught", npe.getCause());
                result = result + language.getString("Acknowledged_by:") + language.getString("Object.Not.In.Profile") + "\n";
            }

            result = result + language.getString("Acknowledged_at:") + ackDate + " " + ackTime + "\n";
            result = result + language.getString("This_Alarm_is_no_longer_Active");

            alarmInstance.setAckUserObjectID(ackUserID);
            alarmInstance.setAckDateTime(ackDate, ackTime);
        }

        // A single dialog shows whichever message was built above, under the same title in every
        // case.
        JOptionPane.showMessageDialog(JemsMDI.instance(),
                result,
                language.getString("Acknowledgement_Response"),
                JOptionPane.INFORMATION_MESSAGE);
        // The alarm display frame is reached through its instance method with the MDI caller
        // constant before this frame closes.
        AlarmDisplayFrame.instance(AlarmDisplayFrame.CALLED_FROM_MDI);
        dispose();
    }

    /**
     * Returns false after showing an error dialog for the first failing rule; the notes rule is
     * checked only after the snooze rule has passed.
     */
    private boolean isInputVerified() {
        log.info("Calling isInputVerified");

        // In "Until" mode the chosen time must not be earlier than the current moment; in count
        // mode the text only has to parse as an int.
        if (radioByDate.isSelected()) {

            // Current Time
            GregorianCalendar currTime = new GregorianCalendar();

            // Selected Time
            GregorianCalendar selTime = getQuietTime();

            if (selTime.before(currTime)) {
                JOptionPane.showMessageDialog(JemsMDI.instance(),
                        language.getString("The_Notification_suspension_time_must_be_a_time_in_future."),
                        language.getString("Incorrect_value"),
                        JOptionPane.ERROR_MESSAGE);
                return (false);
            }

        } else { // if Number of days/hours/minutes is selected as the notification suspension delay.


            // Any integer passes this check, including 0 and negative values, which getQuietTime
            // adds as-is; text such as "1.5" or an empty field is rejected.
            try {
                (new Integer(textTime.getText())).intValue();
            } catch (NumberFormatException numEx1) {
                log.error("NumberFormatException caught", numEx1.getCause());
                JOptionPane.showMessageDialog(JemsMDI.instance(),
                        language.getString("Please_enter_a_valid_number_for_notification_suspension_delay._The_number_must_be_an_integer"),
                        language.getString("Incorrect_value"),
                        JOptionPane.ERROR_MESSAGE);
                return (false);
            }
        }

        // The limit applies to the trimmed text, so 255 characters are accepted and 256 are
        // rejected.
        if (textAreaAckNotes.getText().trim().length() > 255) {
            JOptionPane.showMessageDialog(JemsMDI.instance(),
                    language.getString("Acknowledgement_Notes_must_be_less_than_255_character."),
                    language.getString("Incorrect_value"),
                    JOptionPane.ERROR_MESSAGE);
            return (false);
        }


        return (true);

    }

    /**
     * Works out the snooze end: the selector's value in "Until" mode, otherwise the current time
     * plus the typed count in the selected unit.
     */
    private GregorianCalendar getQuietTime() {
        log.info("Calling getQuietTime");
        GregorianCalendar cal;

        if (radioByDate.isSelected()) {
            cal = dateTimeSelector.getDateTimeGregorianCalendar();
        } else {
            // Calendar.add carries overflow into the larger fields. For example, "90" with Minutes
            // selected at 10:45 gives 12:15 on the same day.
            cal = new GregorianCalendar();
            // Exactly one unit radio is selected because of the button group, so at most one of
            // these additions applies.
            try {
                if (radioDays.isSelected()) {
                    cal.add(GregorianCalendar.DATE, (new Integer(textTime.getText())).intValue());
                }

                if (radioHours.isSelected()) {
                    cal.add(GregorianCalendar.HOUR_OF_DAY, (new Integer(textTime.getText())).intValue());
                }

                if (radioMinutes.isSelected()) {
                    cal.add(GregorianCalendar.MINUTE, (new Integer(textTime.getText())).intValue());
                }
            } catch (NumberFormatException e) {
                // If the count does not parse, the calendar is returned unchanged, meaning now;
                // acknowledge avoids this case by validating first.
                log.error("NumberFormatException caught", e.getCause());
            }
        }

        return cal;
    }

    /**
     * Switches to the absolute-time mode. Because the two mode radios are not grouped, the other
     * one is cleared here by hand.
     */
    private void setByDate() {
        log.info("Calling setByDate");
        radioByDate.setSelected(true);
        radioByNumber.setSelected(false);
        dateTimeSelector.setEnabled(true);

        // The following three remain disabled
        radioDays.setEnabled(false);
        radioHours.setEnabled(false);
        radioMinutes.setEnabled(false);

        // TextField also remains disabled.
        textTime.setText("");
        textTime.setEnabled(false);
    }

    /**
     * Switches to the count mode and always resets the unit to Minutes, so a unit chosen earlier
     * is lost when returning to this mode.
     */
    private void setByNumber() {
        log.info("Calling setByNumber");
        radioByNumber.setSelected(true);
        radioByDate.setSelected(false);

        // By date components are disabled
        dateTimeSelector.setEnabled(false);

        // By number components are enabled
        radioDays.setEnabled(true);
        radioHours.setEnabled(true);
        radioMinutes.setSelected(true);
        radioMinutes.setEnabled(true);
        textTime.setEnabled(true);
        // Focus moves to the count field so the user can type immediately after choosing this
        // mode.
        textTime.requestFocus();
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // The group is created empty here; setup adds the three unit radios to it later.
        buttonGroupTime = new ButtonGroup();
        panelMain = new JPanel();
        panelSuspendNotification = new JPanel();
        jPanel1 = new JPanel();
        radioByNumber = new JRadioButton();
        textTime = new JTextField();
        radioMinutes = new JRadioButton();
        radioHours = new JRadioButton();
        radioDays = new JRadioButton();
        jPanel2 = new JPanel();
        radioByDate = new JRadioButton();
        dateTimeSelector = new DateTimeSelector();
        jScrollPane1 = new JScrollPane();
        textAreaAckNotes = new JTextArea();
        jScrollPane2 = new JScrollPane();
        textAreaAlarmStringValue = new JTextArea();
        jPanel3 = new JPanel();
        jLabel1 = new JLabel();
        textAlarmObject = new JTextField();
        jLabel3 = new JLabel();
        textReporterObject = new JTextField();
        jLabel4 = new JLabel();
        textAlarmDateTime = new JTextField();
        jLabel6 = new JLabel();
        textLastNotification = new JTextField();
        jLabel7 = new JLabel();
        textNumNotification = new JTextField();
        jLabel9 = new JLabel();
        textNumTrigger = new JTextField();
        labelAckBy = new JLabel();
        jLabel11 = new JLabel();
        textAlarmStatus = new JTextField();
        labelSuspendedUntil = new JLabel();
        textSnoozeTill = new JTextField();
        labelAckAt = new JLabel();
        textAckAt = new JTextField();
        textAckBy = new JTextField();
        panelButtons = new JPanel();
        buttonDeactivateAlarm = new JButton();
        buttonAcknowledge = new JButton();
        buttonCancel = new JButton();

        // The frame can be closed or iconified from its title bar; closing it this way skips any
        // server request, just like Cancel.
        setClosable(true);
        setIconifiable(true);
        setTitle(language.getString("Alarm_Instance_Details"));
        setMinimumSize(new Dimension(0, 0));
        panelMain.setMinimumSize(new Dimension(0, 0));
        // Several titled borders and labels share this font and colour, set one widget at a time.
        panelSuspendNotification.setBorder(BorderFactory.createTitledBorder(null, language.getString("Snooze_Time"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 0, 12), new Color(102, 102, 153)));
        panelSuspendNotification.setLayout(new BorderLayout());

        radioByNumber.setFont(new Font("Dialog", 0, 12));
        radioByNumber.setForeground(new Color(102, 102, 153));
        radioByNumber.setText(language.getString("For"));
        // Mode radio clicks are routed to handlers that call setByNumber or setByDate.
        radioByNumber.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                radioByNumberActionPerformed(evt);
            }
        });

        jPanel1.add(radioByNumber);

        textTime.setMinimumSize(new Dimension(35, 20));
        textTime.setPreferredSize(new Dimension(100, 20));
        // This is the first key listener on the count field; setup adds a second one that skips
        // Enter events this handler has already consumed.
        textTime.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent evt) {
                textTimeKeyPressed(evt);
            }
        });

        jPanel1.add(textTime);

        radioMinutes.setFont(new Font("Dialog", 0, 12));
        radioMinutes.setForeground(new Color(102, 102, 153));
        radioMinutes.setText(language.getString("Minutes"));
        jPanel1.add(radioMinutes);

        radioHours.setFont(new Font("Dialog", 0, 12));
        radioHours.setForeground(new Color(102, 102, 153));
        radioHours.setText(language.getString("Hours"));
        jPanel1.add(radioHours);

        radioDays.setFont(new Font("Dialog", 0, 12));
        radioDays.setForeground(new Color(102, 102, 153));
        radioDays.setText(language.getString("Days"));
        jPanel1.add(radioDays);

        panelSuspendNotification.add(jPanel1, BorderLayout.NORTH);

        radioByDate.setFont(new Font("Dialog", 0, 12));
        radioByDate.setForeground(new Color(102, 102, 153));
        radioByDate.setText(language.getString("Until"));
        radioByDate.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                radioByDateActionPerformed(evt);
            }
        });

        jPanel2.add(radioByDate);

        // These selector settings are applied again in setup after the instance's date is loaded.
        dateTimeSelector.setBorderVisible(false);
        dateTimeSelector.setHorizontalOrientation(true);
        jPanel2.add(dateTimeSelector);

        panelSuspendNotification.add(jPanel2, BorderLayout.SOUTH);

        jScrollPane1.setBorder(BorderFactory.createTitledBorder(null, language.getString("Acknowledgement_Message"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 0, 12), new Color(102, 102, 153)));
        jScrollPane1.setMaximumSize(new Dimension(296, 79));
        jScrollPane1.setMinimumSize(new Dimension(296, 79));
        jScrollPane1.setPreferredSize(new Dimension(296, 79));
        textAreaAckNotes.setColumns(20);
        textAreaAckNotes.setLineWrap(true);
        textAreaAckNotes.setRows(3);
        textAreaAckNotes.setBorder(null);
        textAreaAckNotes.setMaximumSize(new Dimension(230, 75));
        textAreaAckNotes.setMinimumSize(new Dimension(230, 75));
        // A null preferred size lets the text area compute its size from its content, so the
        // scroll pane can scroll long notes.
        textAreaAckNotes.setPreferredSize(null);
        jScrollPane1.setViewportView(textAreaAckNotes);

        jScrollPane2.setBorder(BorderFactory.createTitledBorder(null, language.getString("Alarm_String"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 0, 12), new Color(102, 102, 153)));
        jScrollPane2.setMaximumSize(new Dimension(296, 79));
        jScrollPane2.setMinimumSize(new Dimension(296, 79));
        jScrollPane2.setPreferredSize(new Dimension(296, 79));
        textAreaAlarmStringValue.setEditable(false);
        textAreaAlarmStringValue.setColumns(20);
        textAreaAlarmStringValue.setLineWrap(true);
        textAreaAlarmStringValue.setRows(3);
        textAreaAlarmStringValue.setBorder(null);
        textAreaAlarmStringValue.setMaximumSize(new Dimension(230, 75));
        textAreaAlarmStringValue.setMinimumSize(new Dimension(230, 75));
        textAreaAlarmStringValue.setPreferredSize(null);
        jScrollPane2.setViewportView(textAreaAlarmStringValue);

        jLabel1.setFont(new Font("Dialog", 0, 12));
        jLabel1.setForeground(new Color(102, 102, 153));
        jLabel1.setText(language.getString("Alarm_Object"));
        textAlarmObject.setEditable(false);

        jLabel3.setFont(new Font("Dialog", 0, 12));
        jLabel3.setForeground(new Color(102, 102, 153));
        jLabel3.setText(language.getString("Reporter_Object"));
        textReporterObject.setEditable(false);

        jLabel4.setFont(new Font("Dialog", 0, 12));
        jLabel4.setForeground(new Color(102, 102, 153));
        jLabel4.setText(language.getString("Alarm_Date_Time"));
        textAlarmDateTime.setEditable(false);

        jLabel6.setFont(new Font("Dialog", 0, 12));
        jLabel6.setForeground(new Color(102, 102, 153));
        jLabel6.setText(language.getString("Last_Notification"));
        jLabel6.setPreferredSize(new Dimension(60, 14));
        textLastNotification.setEditable(false);

        jLabel7.setFont(new Font("Dialog", 0, 12));
        jLabel7.setForeground(new Color(102, 102, 153));
        jLabel7.setText(language.getString("#_of_Notifications"));
        textNumNotification.setEditable(false);

        jLabel9.setFont(new Font("Dialog", 0, 12));
        jLabel9.setForeground(new Color(102, 102, 153));
        jLabel9.setText(language.getString("#_of_Triggers"));
        textNumTrigger.setEditable(false);

        labelAckBy.setFont(new Font("Dialog", 0, 12));
        labelAckBy.setForeground(new Color(102, 102, 153));
        labelAckBy.setText(language.getString("Acknowledged_by"));
        jLabel11.setFont(new Font("Dialog", 0, 12));
        jLabel11.setForeground(new Color(102, 102, 153));
        jLabel11.setText(language.getString("Alarm_Status"));
        textAlarmStatus.setEditable(false);

        labelSuspendedUntil.setFont(new Font("Dialog", 0, 12));
        labelSuspendedUntil.setForeground(new Color(102, 102, 153));
        labelSuspendedUntil.setText(language.getString("Snoozed_til"));
        textSnoozeTill.setEditable(false);

        labelAckAt.setFont(new Font("Dialog", 0, 12));
        labelAckAt.setForeground(new Color(102, 102, 153));
        labelAckAt.setText(language.getString("Acknowledged_at"));
        textAckAt.setEditable(false);
        textAckBy.setEditable(false);

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        // The labels form the left column and the read-only fields the right column, with the
        // fields' widths tied together so they line up.
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel3Layout.createSequentialGroup().add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jLabel4, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jLabel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jLabel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jLabel11, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(labelAckAt, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE).add(jLabel6, GroupLayout.PREFERRED_SIZE, 111, GroupLayout.PREFERRED_SIZE).add(labelSuspendedUntil, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(labelAckBy, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.LEADING, false).add(textSnoozeTill).add(textAlarmStatus).add(textNumTrigger).add(textNumNotification).add(textLastNotification).add(textAlarmDateTime).add(textReporterObject).add(textAlarmObject, GroupLayout.DEFAULT_SIZE, 232, Short.MAX_VALUE).add(textAckBy).add(textAckAt)).add(2, 2, 2)));
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel3Layout.createSequentialGroup().addContainerGap().add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(textAlarmObject, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(jLabel1, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(textReporterObject, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(jLabel3, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(textAlarmDateTime, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(jLabel4, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(textLastNotification, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(jLabel6, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(textNumNotification, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(jLabel7, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(textNumTrigger, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(jLabel9, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel11, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(textAlarmStatus, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(labelSuspendedUntil, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(textSnoozeTill, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(labelAckBy, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(textAckBy, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(textAckAt, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE).add(labelAckAt, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // Each button gets a keyboard mnemonic taken from the first letter of its English label.
        buttonDeactivateAlarm.setMnemonic('D');
        buttonDeactivateAlarm.setText(language.getString("Deactivate"));
        buttonDeactivateAlarm.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                deactivateAlarm(evt);
            }
        });

        panelButtons.add(buttonDeactivateAlarm);

        buttonAcknowledge.setMnemonic('A');
        buttonAcknowledge.setText(language.getString("Acknowledge"));
        buttonAcknowledge.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                acknowledgeAlarm(evt);
            }
        });

        panelButtons.add(buttonAcknowledge);

        buttonCancel.setMnemonic('C');
        buttonCancel.setText(language.getString("Cancel"));
        buttonCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                buttonCancelActionPerformed(evt);
            }
        });

        panelButtons.add(buttonCancel);

        GroupLayout panelMainLayout = new GroupLayout(panelMain);
        panelMain.setLayout(panelMainLayout);
        panelMainLayout.setHorizontalGroup(panelMainLayout.createParallelGroup(GroupLayout.LEADING).add(panelMainLayout.createSequentialGroup().add(panelMainLayout.createParallelGroup(GroupLayout.LEADING).add(panelMainLayout.createSequentialGroup().addContainerGap().add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(2, panelMainLayout.createSequentialGroup().add(4, 4, 4).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE)).add(2, panelMainLayout.createSequentialGroup().add(4, 4, 4).add(panelButtons, GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE)).add(panelMainLayout.createSequentialGroup().add(4, 4, 4).add(panelMainLayout.createParallelGroup(GroupLayout.LEADING).add(panelSuspendNotification, GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE).add(jScrollPane2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))).addContainerGap()));
        // The panels stack vertically: details, alarm string, snooze choice, notes, then buttons;
        // only the details panel grows with the frame.
        panelMainLayout.setVerticalGroup(panelMainLayout.createParallelGroup(GroupLayout.LEADING).add(2, panelMainLayout.createSequentialGroup().add(jPanel3, GroupLayout.PREFERRED_SIZE, 289, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(panelSuspendNotification, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jScrollPane1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(panelButtons, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(panelMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(panelMain, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        // initComponents packs once here, and the constructor packs again after setup changes the
        // visible rows.
        pack();
    }//GEN-END:initComponents

    
    /**
     * Handles Enter in the count field by acknowledging directly; consuming the event stops the
     * second listener from triggering the same acknowledgement through doClick.
     */
    private void textTimeKeyPressed(KeyEvent evt) {//GEN-FIRST:event_textTimeKeyPressed
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            evt.consume();
            acknowledge();
        }
    }//GEN-LAST:event_textTimeKeyPressed

    private void deactivateAlarm(ActionEvent evt) {//GEN-FIRST:event_deactivateAlarm
        deActivateAlarm();
    }//GEN-LAST:event_deactivateAlarm

    /**
     * Clicking "Until" while it is already selected deselects it, since it has no group; the else
     * branch then falls back to count mode so one mode is always active.
     */
    private void radioByDateActionPerformed(ActionEvent evt) {//GEN-FIRST:event_radioByDateActionPerformed
        if (radioByDate.isSelected()) {
            setByDate();
        } else {
            setByNumber();
        }
    }//GEN-LAST:event_radioByDateActionPerformed

    /**
     * This mirrors the "Until" handler: deselecting "For" by clicking it again switches to date
     * mode.
     */
    private void radioByNumberActionPerformed(ActionEvent evt) {//GEN-FIRST:event_radioByNumberActionPerformed
        if (radioByNumber.isSelected()) {
            setByNumber();
        } else {
            setByDate();
        }
    }//GEN-LAST:event_radioByNumberActionPerformed

    /**
     * Cancel only closes the frame; nothing is sent and the alarm instance is not changed.
     */
    private void buttonCancelActionPerformed(ActionEvent evt) {//GEN-FIRST:event_buttonCancelActionPerformed
        dispose();
    }//GEN-LAST:event_buttonCancelActionPerformed

    private void acknowledgeAlarm(ActionEvent evt) {//GEN-FIRST:event_acknowledgeAlarm
        acknowledge();
    }//GEN-LAST:event_acknowledgeAlarm
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup buttonGroupTime;
    /**
     * These widgets are created in initComponents and filled or hidden by setup; in acknowledged
     * mode setup disables Acknowledge, and it hides Deactivate unless the alarm is both
     * acknowledged and active.
     */
    private JButton buttonAcknowledge;
    private JButton buttonCancel;
    private JButton buttonDeactivateAlarm;
    private DateTimeSelector dateTimeSelector;
    private JLabel jLabel1;
    private JLabel jLabel11;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel9;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane2;
    private JLabel labelAckAt;
    private JLabel labelAckBy;
    private JLabel labelSuspendedUntil;
    private JPanel panelButtons;
    private JPanel panelMain;
    private JPanel panelSuspendNotification;
    private JRadioButton radioByDate;
    private JRadioButton radioByNumber;
    private JRadioButton radioDays;
    private JRadioButton radioHours;
    private JRadioButton radioMinutes;
    private JTextField textAckAt;
    private JTextField textAckBy;
    private JTextField textAlarmDateTime;
    private JTextField textAlarmObject;
    private JTextField textAlarmStatus;
    private JTextArea textAreaAckNotes;
    private JTextArea textAreaAlarmStringValue;
    private JTextField textLastNotification;
    private JTextField textNumNotification;
    private JTextField textNumTrigger;
    private JTextField textReporterObject;
    private JTextField textSnoozeTill;
    private JTextField textTime;
    // End of variables declaration//GEN-END:variables
    AlarmInstance alarmInstance;
    /**
     * The snooze date (yyyy/MM/dd), time (HH:mm:ss) and trimmed notes are captured by acknowledge
     * and applied to the instance only in the fresh-acknowledgement branch of handleAckResponse.
     */
    String myQuietDate;
    String myQuietTime;
    String myAckNotes;
}
