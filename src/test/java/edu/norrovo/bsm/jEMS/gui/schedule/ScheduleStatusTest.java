/*
 * Checks ScheduleStatus.getCurrentStatus against the schedule tables: a seed schedule whose status
 * follows weekday working hours, and two schedules inserted for the test, one including the other,
 * through which the included schedule's day-type transitions, unique days and special events must
 * apply. Rows the test inserts are deleted in a finally block, so a rerun starts from the seed
 * rows again.
 */
package edu.norrovo.bsm.jEMS.gui.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.jEMS.gui.SiteSession;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.DayOfWeek;
import java.time.LocalDateTime;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The current status of a schedule, as the grid's field view shows it for schedule rows.
 */
class ScheduleStatusTest {

    @BeforeAll
    static void logIn() throws Exception {
        SiteSession.open();
    }

    @Test
    void seedScheduleFollowsItsDayOfWeek() throws Exception {
        // The expected status comes from the same clock: Monday to Friday from 07:00 up to but not
        // including 19:00 gives 2101, any other time 2102; e.g. Wednesday 18:59 gives 2101,
        // Wednesday 19:00 gives 2102.
        LocalDateTime now = LocalDateTime.now();
        boolean open = now.getDayOfWeek() != DayOfWeek.SATURDAY && now.getDayOfWeek() != DayOfWeek.SUNDAY
                && now.getHour() >= 7 && now.getHour() < 19;
        assertEquals(open ? 2101 : 2102, ScheduleStatus.getCurrentStatus(new EmcsObjectID(1, 65, 2)));
    }

    @Test
    void includedScheduleEventsAndUniqueDaysApply() throws Exception {
        // Connects straight to the GREEDO database on the session's database host, so rows can be
        // inserted that the status lookup then reads.
        try (Connection c = EmcsDBConnectionFactory.instance().getDBConnection(Session.instance().getDbHostName(), "GREEDO");
                Statement s = c.createStatement()) {
            // The included schedule is inserted first because the including row needs its
            // generated ID; schedule 1.65.98 then includes 1.65.99 and has its own default 2102.
            int included = insertSchedule(c, 99, 0, 2100);
            int including = insertSchedule(c, 98, included, 2102);
            try {
                // A midnight WORKDAY transition to 2199 on the included schedule, with today made
                // a unique WORKDAY, must show through schedule 98 instead of its default 2102.
                s.executeUpdate("INSERT INTO SCHEDULE_DAYTYPE_TRANSITION VALUES (" + included + ", 'WORKDAY', '00:00:00', 2199)");
                s.executeUpdate("INSERT INTO SCHEDULE_UNIQUE_DAY VALUES (" + included + ", CURRENT_DATE, 'WORKDAY')");
                assertEquals(2199, ScheduleStatus.getCurrentStatus(new EmcsObjectID(1, 65, 98)));
                // A special event spanning all of today on the included schedule then wins over
                // the transition, so the status becomes 2198.
                s.executeUpdate("INSERT INTO SCHEDULE_SPECIAL_EVENT VALUES (" + included
                        + ", CURRENT_DATE, '00:00:00', CURRENT_DATE, '23:59:59', 2198, 'test')");
                assertEquals(2198, ScheduleStatus.getCurrentStatus(new EmcsObjectID(1, 65, 98)));
            } finally {
                // OBJ_SCHEDULE is emptied last, after the rows that name its schedules; both IDs
                // are matched so rows of either schedule go.
                for (String table : new String[] { "SCHEDULE_SPECIAL_EVENT", "SCHEDULE_UNIQUE_DAY", "SCHEDULE_DAYTYPE_TRANSITION",
                        "OBJ_SCHEDULE" }) {
                    s.executeUpdate("DELETE FROM " + table + " WHERE SCHEDULE_ID IN (" + included + ", " + including + ")");
                }
            }
        }
    }

    /** A schedule row for object 1.65.bottom; its schedule ID. */
    private static int insertSchedule(Connection c, int bottom, int include, int defaultStatus) throws Exception {
        // Top and middle are fixed at 1 and 65; RETURNING hands the generated SCHEDULE_ID back as
        // a one-row result, which is why executeQuery is used for an insert.
        try (PreparedStatement p = c.prepareStatement("INSERT INTO OBJ_SCHEDULE (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM,"
                + " INCLUDE_SCHEDULE_ID, DEFAULT_STATUS) VALUES (1, 65, ?, ?, ?) RETURNING SCHEDULE_ID")) {
            p.setInt(1, bottom);
            p.setInt(2, include);
            p.setInt(3, defaultStatus);
            ResultSet rs = p.executeQuery();
            rs.next();
            return rs.getInt(1);
        }
    }
}
