/*
 * Checks that reports sent over the session reach ReportDisplayFrame only at or above the user's
 * REPORT_SEVERITY setting. The test logs in through SiteDesktop and waits for ConstantTable to
 * resolve severity names. It then sets the threshold to SEVERITY_MEDIUM, sends one low and one
 * high report through report, and reads the frame's table through reports. The old setting is put
 * back in a finally block, because UserSettings is one instance shared by later tests.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.SiteDesktop.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.UserSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Reports a controller writes to an object reach the logged-in user's report window, down to the
 * severity the user's settings ask for.
 */
class ReportDisplayFrameTest {

    @Test
    void reportAtTheSettingsSeverityIsShownAndOneBelowIsNot() throws Exception {
        SiteDesktop.logIn();
        // Until the profile's constants are loaded, reverseLookup gives -1, and report would send
        // -1 as the severity; waitFor allows up to 20 seconds.
        assertTrue(waitFor(() -> ConstantTable.reverseLookup("SEVERITY_HIGH") != -1)); // the profile's constants
        UserSettings settings = UserSettings.instance();
        String before = settings.getUserSetting(UserSettings.SettingItem.REPORT_SEVERITY);
        settings.addAttribute(UserSettings.SettingItem.REPORT_SEVERITY, "SEVERITY_MEDIUM");
        try {
            // Random suffixes make each text unique, so rows left by earlier runs or tests cannot
            // match.
            String low = "Low " + UUID.randomUUID(), high = "High " + UUID.randomUUID();
            report(low, "SEVERITY_LOW");
            report(high, "SEVERITY_HIGH");
            ReportDisplayFrame frame = ReportDisplayFrame.instance();
            assertTrue(waitFor(() -> reports(frame).contains(high)));
            assertTrue(frame.isVisible());
            // Comparing the filtered rows with an empty list makes a failure print any low rows
            // that got through.
            assertEquals(List.of(), reports(frame).stream().filter(r -> r.equals(low)).toList());
        } finally {
            settings.addAttribute(UserSettings.SettingItem.REPORT_SEVERITY, before);
        }
    }

    /** Writes the report to the supply air temperature point, as its controller does. */
    private static void report(String text, String severity) {
        // The text, the severity's constant number (as a decimal string) and a fixed date and time
        // string are carried as simple attributes of one object, then sent as a packet.
        EmcsObject report = new EmcsObject(new EmcsObjectID(1, 100, 1));
        report.addSimpleAtt((short) 16, (short) 0, text);
        report.addSimpleAtt((short) 17, (short) 38, String.valueOf(ConstantTable.reverseLookup(severity)));
        report.addSimpleAtt((short) 34, (short) 3, "2026-01-02");
        report.addSimpleAtt((short) 35, (short) 4, "03:04:05");
        // The reply callback does nothing; the test sees the effect only through the frame's rows.
        Session.instance().sendPacket(report.createPacket((short) 6), reply -> { });
    }

    private static List<String> reports(ReportDisplayFrame frame) {
        List<String> reports = new ArrayList<>();
        // Column 3 of each row is what the test compares with the sent texts.
        for (int i = 0; i < frame.tm.getRowCount(); i++) {
            reports.add(String.valueOf(frame.tm.getValueAt(i, 3)));
        }
        return reports;
    }
}
