/*
 * Checks the archive data viewer's alarm log against the site database. The expected rows are read
 * straight from ALARM_INSTANCE. The frame for LIBRARY.HVAC.AHU1.HITEMP is then run over the last
 * three days, and its table is compared with them row by row. The table fills some time after Get
 * Data is clicked, so the test polls it before comparing.
 */
package edu.norrovo.bsm.jEMS.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.gui.DateTimeSelector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * The archive data viewer as a user runs it: the alarm log picked, a range of three days, Get
 * Data.
 */
class ArchiveDataFrameTest {

    @Test
    void alarmLogShowsEachAlarmWithItsAcknowledgementAndCascade() throws Exception {
        SiteSession.open();
        SwingUtilities.invokeAndWait(() -> JemsMDI.instance().setVisible(true));
        List<List<Object>> expected = new ArrayList<>();
        // Only inactive alarms of alarm object 1, 65, 5 received in the last three days are
        // expected, newest first, to match the range set in the frame.
        try (Connection c = TestSite.server.getDatabases().open("GREEDO");
                PreparedStatement ps = c.prepareStatement("SELECT ALARM_RECEIVED_DATE_TIME, ACK_RECEIVED_DATE_TIME, "
                        + "ALARM_INSTANCE_ID_CASCADE FROM ALARM_INSTANCE WHERE ALARM_OBJ_ID_TOP = 1 AND ALARM_OBJ_ID_MIDDLE = 65 "
                        + "AND ALARM_OBJ_ID_BOTTOM = 5 AND IS_ACTIVE = 0 AND ALARM_RECEIVED_DATE_TIME >= now() - interval '3 days' "
                        + "ORDER BY ALARM_RECEIVED_DATE_TIME DESC");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                // Each expected row holds the received and acknowledged times as timestamp text.
                // The third value is the alarm's own acronym when the cascade ID is above 0, and
                // an empty string otherwise.
                expected.add(List.of(rs.getTimestamp(1).toString(), rs.getTimestamp(2).toString(),
                        rs.getInt(3) > 0 ? "LIBRARY.HVAC.AHU1.HITEMP" : ""));
            }
        }
        // Without this check, an empty seed would leave both sides empty and the test would pass.
        assertFalse(expected.isEmpty(), "the seed has inactive alarms");
        ArchiveDataFrame[] frame = new ArchiveDataFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            frame[0] = new ArchiveDataFrame(new EmcsAcronym("LIBRARY.HVAC.AHU1.HITEMP"));
            frame[0].setVisible(true);
            GuiTestSupport.components(frame[0].getContentPane()).stream().filter(c -> c instanceof DateTimeSelector)
                    .map(c -> (DateTimeSelector) c).findFirst().orElseThrow().setDateTime(new DateTime().minusDays(3));
            GuiTestSupport.button(frame[0].getContentPane(), "Get Data").doClick();
        });
        try {
            JTable table = (JTable) GuiTestSupport.components(frame[0].getContentPane()).stream()
                    .filter(c -> c instanceof JTable).findFirst().orElseThrow();
            List<List<Object>> shown = new ArrayList<>();
            // Polls up to 200 times at 100 ms, so 20 seconds in all, until rows are present and
            // the record count label shows. Rows are read afresh on each pass, so a half-filled
            // table is not kept.
            for (int i = 0; i < 200 && (shown.isEmpty() || !frame[0].getNumRecordsLabel().isVisible()); i++) {
                Thread.sleep(100);
                shown.clear();
                for (int r = 0; r < table.getModel().getRowCount(); r++) {
                    // Columns 0, 6 and 7 are compared with the received time, the acknowledgement
                    // time and the cascade of each expected row.
                    shown.add(List.of(table.getModel().getValueAt(r, 0), table.getModel().getValueAt(r, 6),
                            table.getModel().getValueAt(r, 7)));
                }
            }
            assertEquals(expected, shown);
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
