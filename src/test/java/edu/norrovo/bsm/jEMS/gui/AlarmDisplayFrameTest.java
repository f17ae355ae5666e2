package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.SiteDesktop.answer;
import static edu.norrovo.bsm.jEMS.gui.SiteDesktop.sql;
import static edu.norrovo.bsm.jEMS.gui.SiteDesktop.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.jEMS.model.AlarmDisplayTableModel;
import edu.norrovo.bsm.jEMS.util.AlarmInstance;

import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Forms > Alarms against the site server stand-in: the user's active alarms, a new alarm raised
 * at the site, its acknowledgement with a snooze and its deactivation from the details window.
 */
class AlarmDisplayFrameTest {

    @Test
    void activeAlarmsLoadAndARaisedAlarmIsShownAcknowledgedAndDeactivated() throws Exception {
        SiteDesktop.logIn();
        AlarmDisplayFrame frame = AlarmDisplayFrame.instance(AlarmDisplayFrame.CALLED_FROM_MDI);
        // the seed's active, unacknowledged alarm
        assertTrue(waitFor(() -> row(frame, "Supply air above 65 F") != null));
        // A random text makes the row unique, so the lookups and the final DELETE touch only this
        // alarm.
        String text = "Raised " + UUID.randomUUID();
        try {
            sql("INSERT INTO ALARM_INSTANCE (ALARM_OBJ_ID_TOP, ALARM_OBJ_ID_MIDDLE, ALARM_OBJ_ID_BOTTOM, REPORTING_OBJ_ID_TOP, "
                    + "REPORTING_OBJ_ID_MIDDLE, REPORTING_OBJ_ID_BOTTOM, ALARM_STRING, ALARM_RECEIVED_DATE_TIME) VALUES (1, 65, 5, 1, 100, 1, ?, now())", text);
            // waitFor is needed because the row does not show at once after the insert.
            assertTrue(waitFor(() -> row(frame, text) != null));
            // The reporter ID is the one written into the REPORTING_OBJ_ID columns, 1, 100, 1.
            assertEquals(new EmcsObjectID(1, 100, 1), row(frame, text).getReporterObjectID());
            assertTrue(frame.isVisible());

            AlarmDetailsFrame details = details(row(frame, text));
            SwingUtilities.invokeAndWait(() -> {
                GuiTestSupport.button(details, "Hours").doClick();
                ((JTextField) GuiTestSupport.field(details, "textTime")).setText("2");
                GuiTestSupport.button(details, "Acknowledge").doClick();
            });
            assertEquals("Acknowledgement Successful.", answer(JOptionPane.OK_OPTION));
            // The snooze is checked as hours from now, rounded. A quiet time 7190 seconds ahead
            // gives 7190 / 3600, about 1.997, which rounds to 2. The 500 before it is the top part
            // of the acknowledging user's ID.
            assertEquals("500 2", sql("SELECT CONCAT(ACK_USER_OBJ_ID_TOP, ' ', round(extract(epoch FROM NOTIFICATION_QUIET_TIME "
                    + "- now()) / 3600)) FROM ALARM_INSTANCE WHERE ALARM_STRING = ?", text));

            // acknowledged alarms are hidden until the user asks for them
            assertTrue(waitFor(() -> row(frame, text) == null));
            SwingUtilities.invokeAndWait(() -> GuiTestSupport.button(frame, "Hide Acknowledged Alarms").doClick());
            assertTrue(waitFor(() -> row(frame, text) != null));
            AlarmDetailsFrame again = details(row(frame, text));
            SwingUtilities.invokeAndWait(() -> GuiTestSupport.button(again, "Deactivate").doClick());
            answer(JOptionPane.OK_OPTION);
            // The deactivation is read from the database, not from the table.
            assertEquals("0", sql("SELECT IS_ACTIVE FROM ALARM_INSTANCE WHERE ALARM_STRING = ?", text));
        } finally {
            // Cleanup runs even when an assertion fails, so no inserted alarm is left over for
            // later runs.
            sql("DELETE FROM ALARM_INSTANCE WHERE ALARM_STRING = ?", text);
        }
    }

    @Test
    void withAcknowledgedAlarmsHiddenTheRowsShowTheUnacknowledgedOnes() {
        AlarmDisplayTableModel model = new AlarmDisplayTableModel();
        model.hideAcks = true;
        for (int id = 1; id <= 2; id++) {
            AlarmInstance alarm = new AlarmInstance();
            alarm.setAlarmInstanceID(id);
            alarm.setAlarmString("Alarm " + id);
            model.addAlarm(alarm);
        }
        AlarmInstance first = model.getAlarmInstance(0), second = model.getAlarmInstance(1);
        // acknowledged from its details window, which leaves the rows in their order
        first.setAckUserObjectID(new EmcsObjectID(500, 0, 0));
        assertEquals(1, model.getRowCount());
        assertEquals(second.getAlarmString(), model.getValueAt(0, AlarmDisplayTableModel.COLUMN_ALARM_STRING));
    }

    /** The alarm the table shows with the text, if any. */
    private static AlarmInstance row(AlarmDisplayFrame frame, String text) {
        // Returns null when no row has the text; the wait above relies on this to see an
        // acknowledged alarm leave the table.
        for (int i = 0; i < frame.alarmTable.getRowCount(); i++) {
            if (text.equals(frame.alarmTable.getValueAt(i, AlarmDisplayTableModel.COLUMN_ALARM_STRING))) {
                return frame.tm.getAlarmInstance(i);
            }
        }
        return null;
    }

    /** Opens the details window as a double click on the alarm's row does. */
    private static AlarmDetailsFrame details(AlarmInstance alarm) throws Exception {
        // The frame is built on the event thread and handed out through a one-element array.
        AlarmDetailsFrame[] details = new AlarmDetailsFrame[1];
        SwingUtilities.invokeAndWait(() -> details[0] = new AlarmDetailsFrame(alarm));
        return details[0];
    }
}
