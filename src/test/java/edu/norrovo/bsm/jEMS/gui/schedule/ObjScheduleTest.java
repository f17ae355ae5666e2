/*
 * Tests ObjSchedule against the GREEDO database of TestSite: reading transitions, saving and
 * compiling, and choosing or resolving a master (include) schedule. Every test logs in, through
 * TestSite.logIn or SiteSession.open, before it builds an ObjSchedule, mostly for the seeded ID
 * 1/65/2 with schedule type 1095. Tests that change seeded rows undo the change in a finally
 * block. Results are read straight from the database through two helpers, each of which opens its
 * own connection.
 */
package edu.norrovo.bsm.jEMS.gui.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.comm.CommRequestor;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.jEMS.gui.GuiTestSupport;
import edu.norrovo.bsm.jEMS.gui.SiteSession;
import edu.norrovo.bsm.jEMS.util.IconList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * Save and compile of the seeded schedule LIBRARY.HVAC.AHU1.OCCSCHED against the site server
 * stand-in: the tables are written through the SQL proxy and the generated code goes out with
 * CB_WRITE.
 */
class ObjScheduleTest {

	@Test
	void savedTwiceKeepsItsTransitionsAndSendsItsCode() throws Exception {
		TestSite.logIn();
		IconList.instance();
		// 1/65/2 is the seeded OCCSCHED.
		EmcsObject scheduleObject = new EmcsObject(new EmcsObjectID(1, 65, 2));
		scheduleObject.setScheduleType(1095);
		ObjSchedule schedule = new ObjSchedule(scheduleObject);
		// Adds up the transitions of every day type as loaded. The count must be positive, or the
		// row check below would prove nothing.
		int transitions = 0;
		for (ObjSchedule.DayType dayType : schedule.getDayTypes()) {
			transitions += dayType.transitionTable.size();
		}
		assertTrue(transitions > 0);

		CompletableFuture<Object> compiled = new CompletableFuture<>();
		try {
			// A plain save followed by saveAndCompile saves the schedule twice. The row count must
			// still equal the loaded count afterwards, so the second save must not add duplicate
			// rows.
			schedule.save();
			schedule.saveAndCompile(new CommRequestor() {
				public void communicationStarted() {
				}

				public void communicationCompleted(Object result) {
					// Completing the future hands the reply to the test thread, which waits for it
					// with a timeout.
					compiled.complete(result);
				}
			});
			// the stand-in's compile reply, after the generated code was stored as the block's source
			assertTrue(compiled.get(20, TimeUnit.SECONDS).toString().contains("does not compile DCL"));
			// The generated code must have been stored as the block's source before the compile
			// reply.
			assertTrue(sourceOf(schedule.getEmcsObjectID()).contains("Day-Of_Week Code Follows"));
			// the transition rows are written without waiting for their reply
			int rows = 0;
			// Polls up to 50 times at 100 ms, about five seconds. The assignment inside the
			// condition keeps the last count for the assertion.
			for (int i = 0; i < 50 && (rows = transitionRows(schedule.scheduleID)) != transitions; i++) {
				Thread.sleep(100);
			}
			assertEquals(transitions, rows);
		} finally {
			// Empties the block's SOURCE_CODE, undoing what the compile stored, whether or not the
			// assertions passed.
			try (Connection c = TestSite.server.getDatabases().open("GREEDO");
					PreparedStatement ps = c.prepareStatement("UPDATE OBJ_CB SET SOURCE_CODE = '' WHERE OBJ_ID_TOP = 1 "
							+ "AND OBJ_ID_MIDDLE = 65 AND OBJ_ID_BOTTOM = 2")) {
				ps.executeUpdate();
			}
		}
	}

	@Test
	void aLibraryScheduleIsTakenAsMaster() throws Exception {
		TestSite.logIn();
		// 1/65/8 is the seeded HOLIDAYS schedule, 1/65/2 the occupancy schedule.
		EmcsObject occupancy = new EmcsObject(new EmcsObjectID(1, 65, 2)), holidays = new EmcsObject(new EmcsObjectID(1, 65, 8));
		occupancy.setScheduleType(1095);
		holidays.setScheduleType(1095);
		// the seeded library schedule LIBRARY.HVAC.AHU1.HOLIDAYS
		ObjSchedule master = new ObjSchedule(occupancy).addMasterSchedule(holidays);
		// addMasterSchedule answers null when it refuses, so the null check comes before isLibrary
		// is read.
		assertTrue(master != null && master.isLibrary);
	}

	@Test
	void aPointIsRefusedAsMaster() throws Exception {
		TestSite.logIn();
		EmcsObject occupancy = new EmcsObject(new EmcsObjectID(1, 65, 2));
		occupancy.setScheduleType(1095);
		ObjSchedule schedule = new ObjSchedule(occupancy);
		// the seeded analog input LIBRARY.HVAC.AHU1.SAT, which has no schedule row
		CompletableFuture<ObjSchedule> master = CompletableFuture.supplyAsync(
				() -> schedule.addMasterSchedule(new EmcsObject(new EmcsObjectID(1, 100, 1))));
		// Disposing the refusal dialog lets addMasterSchedule return, and its result must then be
		// null.
		JDialog refusal = (JDialog) GuiTestSupport.showingWindow(w -> w instanceof JDialog);
		SwingUtilities.invokeAndWait(refusal::dispose);
		assertNull(master.get(20, TimeUnit.SECONDS));
	}

	@Test
	void aLibraryThatIncludesAScheduleDoesNotCallItself() throws Exception {
		EmcsObject holidays = new EmcsObject(new EmcsObjectID(1, 65, 8)), occupancy = new EmcsObject(new EmcsObjectID(1, 65, 2));
		holidays.setScheduleType(1095);
		occupancy.setScheduleType(1095);
		TestSite.logIn();
		// the seeded library schedule LIBRARY.HVAC.AHU1.HOLIDAYS, here with a master of its own
		ObjSchedule library = new ObjSchedule(holidays);
		// The generator gets the library schedule together with a separate master. The three code
		// sections are produced in order before finish.
		ScheduleCodeGenerator code = new ScheduleCodeGenerator(library, new ObjSchedule(occupancy));
		code.dayOfWeekCode(library.getDayOfWeekDayTypes());
		code.uniqueDayCode(library.uniqueDayTable);
		code.specialEventCode(library.getSpecialEventsVector());
		// The finished code must not call its master from inside the library.
		assertFalse(code.finish(10).toString().contains("status = master"));
	}

	@Test
	void aMasterOutsideTheProfilesGetsItsAcronymFromTheSite() throws Exception {
		SiteSession.open();
		EmcsAcronym holidays = new EmcsAcronym("LIBRARY.HVAC.AHU1.HOLIDAYS");
		EmcsObject loaded = ObjectsTable.lookupExact(holidays), occupancy = new EmcsObject(new EmcsObjectID(1, 65, 2));
		occupancy.setScheduleType(1095);
		try (Connection c = TestSite.server.getDatabases().open("GREEDO")) {
			// The subquery looks up HOLIDAYS' SCHEDULE_ID, so the occupancy schedule includes it
			// without the ID being written here.
			c.createStatement().executeUpdate("UPDATE OBJ_SCHEDULE SET INCLUDE_SCHEDULE_ID = (SELECT SCHEDULE_ID FROM OBJ_SCHEDULE "
					+ "WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 65 AND OBJ_ID_BOTTOM = 8) WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 65 AND OBJ_ID_BOTTOM = 2");
			// With HOLIDAYS removed from ObjectsTable, the include's acronym can only come from
			// the site.
			ObjectsTable.instance().delete(loaded.getEmcsObjectID());
			try {
				assertEquals(holidays.toString(), new ObjSchedule(occupancy).getIncludeSchedule().getEmcsAcronym().toString());
			} finally {
				// Puts the object back into ObjectsTable and clears the include, even if the
				// assertion failed.
				ObjectsTable.instance().insertIntoTable(loaded);
				c.createStatement().executeUpdate("UPDATE OBJ_SCHEDULE SET INCLUDE_SCHEDULE_ID = 0 WHERE OBJ_ID_TOP = 1 "
						+ "AND OBJ_ID_MIDDLE = 65 AND OBJ_ID_BOTTOM = 2");
			}
		}
	}

	@Test
	void aMasterGoneFromTheSiteStillLoads() throws Exception {
		SiteSession.open();
		EmcsObject occupancy = new EmcsObject(new EmcsObjectID(1, 65, 2));
		occupancy.setScheduleType(1095);
		try (Connection c = TestSite.server.getDatabases().open("GREEDO"); Statement s = c.createStatement()) {
			// the schedule row of an object that the site no longer has
			s.executeUpdate("INSERT INTO OBJ_SCHEDULE (SCHEDULE_ID, OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM) VALUES (999, 1, 65, 99)");
			// Points every other schedule row at 999, the occupancy schedule among them.
			s.executeUpdate("UPDATE OBJ_SCHEDULE SET INCLUDE_SCHEDULE_ID = 999 WHERE SCHEDULE_ID <> 999");
			try {
				// Loading shows an error dialog that must be closed first, so the schedule is
				// built on a pool thread.
				CompletableFuture<ObjSchedule> schedule = CompletableFuture.supplyAsync(() -> new ObjSchedule(occupancy));
				JDialog badRead = (JDialog) GuiTestSupport.showingWindow(w -> w instanceof JDialog);
				SwingUtilities.invokeAndWait(badRead::dispose);
				// The include still resolves, to an object whose acronym reads
				// "Object.Not.In.DataBase".
				assertEquals("Object.Not.In.DataBase", schedule.get(20, TimeUnit.SECONDS).getIncludeSchedule().getEmcsAcronym().toString());
			} finally {
				s.executeUpdate("DELETE FROM OBJ_SCHEDULE WHERE SCHEDULE_ID = 999");
				// Sets INCLUDE_SCHEDULE_ID to 0 on every row, not only the rows changed above.
				s.executeUpdate("UPDATE OBJ_SCHEDULE SET INCLUDE_SCHEDULE_ID = 0");
				Thread.sleep(1000); // ErrorDialog shows another message only a second after the last
			}
		}
	}

	/**
	 * Counts the transition rows of one schedule; it opens and closes its own connection on each
	 * call.
	 */
	private static int transitionRows(int scheduleID) throws Exception {
		try (Connection c = TestSite.server.getDatabases().open("GREEDO");
				PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM SCHEDULE_DAYTYPE_TRANSITION WHERE SCHEDULE_ID = ?")) {
			ps.setInt(1, scheduleID);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Reads the block's stored source for the ID. It assumes the OBJ_CB row exists, since next()
	 * is not checked.
	 */
	private static String sourceOf(EmcsObjectID id) throws Exception {
		try (Connection c = TestSite.server.getDatabases().open("GREEDO");
				PreparedStatement ps = c.prepareStatement("SELECT SOURCE_CODE FROM OBJ_CB WHERE OBJ_ID_TOP = ? "
						+ "AND OBJ_ID_MIDDLE = ? AND OBJ_ID_BOTTOM = ?")) {
			ps.setInt(1, id.getObjIdTop());
			ps.setInt(2, id.getObjIdMiddle());
			ps.setInt(3, id.getObjIdBottom());
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getString(1);
		}
	}
}
