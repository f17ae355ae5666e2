/*
 * These tests drive a grid window through the right-click jobs that write files. They export the
 * trends or histories of picked points to one CSV file, write control-block sources to a chosen
 * folder, and report a file that cannot be written. All tests share one grid, built before them
 * over every object in the DB view and disposed after them. popUp selects rows by acronym, fires a
 * right-button press and clicks the menu item whose label the bundle gives. export then accepts
 * the date range, picks a new file and polls JemsMDI.isWriting until the write has been registered
 * and has ended. The expected values are read straight from the archive tables.
 */
package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.field;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.jEMS.gui.objdef.ObjectDefFrame;
import edu.norrovo.bsm.jEMS.util.GridDisplayView;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * The grid's pop-up jobs that write files, as a user runs them: rows picked in the grid, the
 * pop-up item, the date range and the file or folder picker, then the files on disk.
 */
class GridDisplayFrameExportTest {

    /**
     * popUp compares each menu label with the text this bundle gives for the item key, so the
     * tests follow whatever locale the bundle resolves to.
     */
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/GridDisplayFrame");
    /**
     * All tests share this frame, and it is assigned and disposed only on the event dispatch
     * thread. Rows that one test selects are cleared by popUp before the next test picks its own.
     */
    private static GridDisplayFrame grid;

    @BeforeAll
    static void openGrid() throws Exception {
        SiteSession.open();
        // The main window is shown before the grid exists, because saveDefinition later finds the
        // definition frames on its desktop pane.
        SwingUtilities.invokeAndWait(() -> JemsMDI.instance().setVisible(true));
        GridDisplayView view = new GridDisplayView();
        // With doAll set and the field view off, the grid holds every object of the DB view, so
        // popUp can find the AHU1 points by acronym without a building or system filter.
        view.setDoAll(true);
        view.setFieldView(false);
        // invokeAndWait returns only after the lambda has run, so the static field is set before
        // any test reads it.
        SwingUtilities.invokeAndWait(() -> grid = new GridDisplayFrame(view));
    }

    @AfterAll
    static void closeGrid() throws Exception {
        SwingUtilities.invokeAndWait(() -> grid.dispose());
    }

    @Test
    void twoPointsTrendGoesToOneCsvWithARowPerIntervalTheirDefinitionsWrote() throws Exception {
        // Raising SAT's trend frequency to 20 gives the two points different intervals, 20 and 15
        // minutes, which the header and the slot checks below expect. The finally block sets it
        // back to 15.
        saveDefinition("LIBRARY.HVAC.AHU1.SAT", "20");
        try {
            saveDefinition("LIBRARY.HVAC.AHU1.VLV", null); // saved unchanged
            // The search runs again after both saves, so the grid's rows are reloaded before the
            // export.
            SwingUtilities.invokeAndWait(grid::goSearch);
            List<String[]> csv = export("Get_Save_Trend", "LIBRARY.HVAC.AHU1.SAT", "LIBRARY.HVAC.AHU1.VLV");
            // the time columns name the field computer's zone as it was at the start of the range
            TimeZone zone = TimeZone.getTimeZone("America/Chicago");
            // The instant seven days back is used because the test expects the default range to
            // start a week ago. inDaylightTime at that instant picks the short daylight or
            // standard name, so a daylight-saving change inside the week does not break the header
            // check.
            String time = "DateTime(" + zone.getDisplayName(zone.inDaylightTime(new Date(System.currentTimeMillis() - 7 * 86400000L)),
                    TimeZone.SHORT) + ") interval ";
            // Each point's block opens with its own time column. SAT's block is time plus Fb in
            // columns 0 and 1, and VLV's block is time, Cmd and Fb in columns 2 to 4.
            assertEquals(Arrays.asList(time + "20m", "LIBRARY.HVAC.AHU1.SAT Fb", time + "15m", "LIBRARY.HVAC.AHU1.VLV Cmd",
                    "LIBRARY.HVAC.AHU1.VLV Fb"), Arrays.asList(csv.get(0)));
            // each point's rows step by its interval up to its last trend row, each with the first
            // seed row of its interval
            assertEquals(slots(csv, 0, 20, "VAL2", 1), rows(csv, 0, 1));
            // VLV is the seed point with bottom id 2. Its column 3 is checked against VAL2 and its
            // column 4 against VAL3, both stepped by 15 minutes from the shared time column 2.
            assertEquals(slots(csv, 2, 15, "VAL2", 2), rows(csv, 2, 3));
            assertEquals(slots(csv, 2, 15, "VAL3", 2), rows(csv, 2, 4));
        } finally {
            // This runs in finally so the seed definition goes back to its 15 minute interval even
            // when an assertion above fails.
            saveDefinition("LIBRARY.HVAC.AHU1.SAT", "15");
        }
    }

    @Test
    void twoHistoriesGoToOneCsvWithEverySeedRowOnce() throws Exception {
        // Each history takes a time column and a value column, so SATHIST's values are in column 1
        // and VLVHIST's are in column 3.
        List<String[]> csv = export("Get_Save_History", "LIBRARY.HVAC.AHU1.SATHIST", "LIBRARY.HVAC.AHU1.VLVHIST");
        // seed orders the rows by HIST_DATE_TIME and column skips empty and N/A cells. A dropped,
        // duplicated or reordered row therefore changes the list and fails the check.
        assertEquals(seed("SELECT HIST_VALUE FROM PERMANENT_HISTORY_DATA WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 65 AND OBJ_ID_BOTTOM = 3"),
                column(csv, 1));
        assertEquals(seed("SELECT HIST_VALUE FROM PERMANENT_HISTORY_DATA WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 65 AND OBJ_ID_BOTTOM = 7"),
                column(csv, 3));
    }

    @Test
    void controlBlockSourcesAreWrittenToTheChosenFolder() throws Exception {
        // popUp only queues the click, so the folder picker is waited for below rather than
        // assumed to be shown.
        popUp("Get_Save_CBK", "LIBRARY.HVAC.AHU1.FANCB");
        Window picker = GuiTestSupport.showingWindow(w -> w instanceof JDialog && GuiTestSupport.fileChooser(w) != null);
        // an alarm arriving meanwhile makes the alarm window read the alarms again
        AlarmDisplayFrame.instance(AlarmDisplayFrame.CALLED_FROM_MDI);
        // The pause gives the alarm window time to start reading while the picker is still open,
        // so the control-block write runs alongside it.
        Thread.sleep(2000);
        Path folder = Files.createTempDirectory("cbs");
        // The choice is made on the event thread. The test does not wait for it and instead polls
        // the folder below.
        SwingUtilities.invokeLater(() -> {
            GuiTestSupport.fileChooser(picker).setSelectedFile(folder.toFile());
            GuiTestSupport.fileChooser(picker).approveSelection();
        });
        // Every control block found by the join is expected as a file named
        // BLDG_SYSTEM_SUBSYSTEM_OBJECT.txt, for example LIBRARY_HVAC_AHU1_FANCB.txt, holding its
        // SOURCE_CODE.
        Map<String, String> expected = new TreeMap<>();
        try (Connection c = TestSite.server.getDatabases().open("GREEDO");
                PreparedStatement ps = c.prepareStatement("SELECT BLDG, SYSTEM, SUBSYSTEM, OBJECT, SOURCE_CODE FROM OBJECTS "
                        + "JOIN OBJ_CB USING (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM)");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                expected.put(rs.getString(1) + "_" + rs.getString(2) + "_" + rs.getString(3) + "_" + rs.getString(4) + ".txt",
                        rs.getString(5));
            }
        }
        Map<String, String> written = new TreeMap<>();
        // This polls up to 100 times at 100 ms, about ten seconds. It rereads the whole folder
        // each round, because a file may still be partly written, and stops once as many files as
        // expected exist.
        for (int i = 0; i < 100 && written.size() < expected.size(); i++) {
            Thread.sleep(100);
            written.clear();
            try (Stream<Path> files = Files.list(folder)) {
                for (Path f : files.toList()) {
                    written.put(f.getFileName().toString(), Files.readString(f));
                }
            }
        }
        assertEquals(expected, written);
    }

    @Test
    void aControlBlockFileThatCannotBeWrittenIsReported() throws Exception {
        Path folder = Files.createTempDirectory("cbs");
        // A directory already sits at the path the export will write to, so writing that file
        // fails and the error path runs.
        Files.createDirectory(folder.resolve("LIBRARY_HVAC_AHU1_FANCB.txt")); // a folder already has the file's name
        popUp("Get_Save_CBK", "LIBRARY.HVAC.AHU1.FANCB");
        GuiTestSupport.chooseFile(folder.toFile());
        // The error dialog is recognised by its title, which the test expects to be the chosen
        // folder's path.
        JDialog error = (JDialog) GuiTestSupport.showingWindow(w -> w instanceof JDialog && folder.toString().equals(((JDialog) w).getTitle()));
        // Closing the dialog leaves no modal window in the way of the tests that follow.
        SwingUtilities.invokeAndWait(() -> GuiTestSupport.button(error.getContentPane(), "OK").doClick());
    }

    /** Picks the rows of the grid and runs the pop-up item as a right click on the last one does. */
    private static void popUp(String item, String... acronyms) throws Exception {
        // The selection is rebuilt on the event thread, and invokeAndWait makes sure the pop-up is
        // open before its items are searched.
        SwingUtilities.invokeAndWait(() -> {
            // Clearing the selection first keeps rows picked by an earlier test out of this job.
            grid.dbTable.clearSelection();
            // last stays -1 when no row matches. The selected-count check below then fails.
            int last = -1;
            for (int r = 0; r < grid.dbTableModel.getRowCount(); r++) {
                if (Arrays.asList(acronyms).contains(grid.dbTableModel.getEmcsObject(r).getEmcsAcronym().toString())) {
                    grid.dbTable.addRowSelectionInterval(r, r);
                    last = r;
                }
            }
            // The press uses button 3 with popupTrigger set and lands 2 pixels inside column 1 of
            // the last picked row, which simulates a right click on it.
            Rectangle cell = grid.dbTable.getCellRect(last, 1, true);
            grid.dbTable.dispatchEvent(new MouseEvent(grid.dbTable, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        assertEquals(acronyms.length, grid.dbTable.getSelectedRowCount());
        // The open pop-up is the first element of the selected menu path. orElseThrow fails the
        // test if no item has the bundle's label.
        JMenuItem menu = (JMenuItem) GuiTestSupport.components((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).stream()
                .filter(c -> c instanceof JMenuItem && language.getString(item).equals(((JMenuItem) c).getText()))
                .findFirst().orElseThrow();
        // The click is queued with invokeLater because the item may show a modal dialog. Showing
        // one blocks its caller until it closes, and invokeAndWait would hang the test thread.
        SwingUtilities.invokeLater(menu::doClick);
    }

    /**
     * Runs the pop-up item on the rows, accepts the date range and picks a new file; waits until
     * the write is no longer pending and returns the file's rows.
     */
    private static List<String[]> export(String item, String... acronyms) throws Exception {
        popUp(item, acronyms);
        // Clicking Ok in the date range dialog as shown runs the export over the dialog's default
        // range.
        Window range = GuiTestSupport.showingWindow(w -> w instanceof com.obvovel.util.gui.DateRangeUI);
        SwingUtilities.invokeLater(() -> GuiTestSupport.button((JDialog) range, "Ok").doClick());
        // createTempFile leaves the file already on disk when it is picked.
        File file = Files.createTempFile("export", ".csv").toFile();
        GuiTestSupport.chooseFile(file);
        // This waits up to 2000 rounds of 5 ms, about ten seconds, for the write to be registered.
        // The short sleep keeps a quick history write from starting and ending between two checks,
        // which would make the assertTrue below fail.
        for (int i = 0; i < 2000 && !JemsMDI.isWriting(file.getPath()); i++) {
            Thread.sleep(5); // a short history is written within a few database reads
        }
        assertTrue(JemsMDI.isWriting(file.getPath()), "the write is registered as pending");
        // This waits up to 600 rounds of 100 ms, about a minute, for the pending write to end.
        for (int i = 0; i < 600 && JemsMDI.isWriting(file.getPath()); i++) {
            Thread.sleep(100);
        }
        assertFalse(JemsMDI.isWriting(file.getPath()), "the write ends");
        List<String[]> rows = new ArrayList<>();
        // Each kept line has its outer quotes cut and is split on the quote-comma-quote separator,
        // so "a","b" gives a and b. Lines of one character or less, such as blank ones, are
        // skipped.
        for (String line : Files.readAllLines(file.toPath())) {
            if (line.length() > 1) {
                rows.add(line.substring(1, line.length() - 1).split("\",\""));
            }
        }
        return rows;
    }

    /**
     * Opens the point's definition from the grid's pop-up, sets its trend frequency where one is
     * given, and saves it.
     */
    private static void saveDefinition(String acronym, String trendFrequency) throws Exception {
        popUp("View_/_Modify_Object_Definition", acronym);
        // A one-element array lets the lambda on the event thread hand the frame back to this
        // thread.
        JInternalFrame[] frame = new JInternalFrame[1];
        // This makes up to 100 rounds of 100 ms. Each round searches the desktop on the event
        // thread for a definition frame whose title starts with the acronym.
        for (int i = 0; i < 100 && frame[0] == null; i++) {
            Thread.sleep(100); // the title names the point once its definition is read
            SwingUtilities.invokeAndWait(() -> frame[0] = Arrays.stream(JemsMDI.instance().getDesktopPane().getAllFrames())
                    .filter(f -> f instanceof ObjectDefFrame && f.getTitle().startsWith(acronym)).findFirst().orElse(null));
        }
        // The frequency field and the save button are looked up by their member names in the
        // definition frame.
        JTextField frequency = (JTextField) field(frame[0], "textTrendFrequency");
        AbstractButton save = (AbstractButton) field(frame[0], "buttonSave");
        SwingUtilities.invokeAndWait(() -> {
            // A null frequency leaves the text as read, so the definition is saved unchanged.
            if (trendFrequency != null) {
                frequency.setText(trendFrequency);
            }
            save.doClick();
        });
        // The save is expected to end in a modal dialog. It is closed with OK, and the loop waits
        // up to ten seconds for it to stop being displayable before the frame is disposed.
        JDialog done = (JDialog) GuiTestSupport.showingWindow(w -> w instanceof Dialog && ((Dialog) w).isModal());
        SwingUtilities.invokeAndWait(() -> GuiTestSupport.button(done.getContentPane(), "OK").doClick());
        for (int i = 0; i < 100 && done.isDisplayable(); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(frame[0]::dispose);
    }

    /** The rows of one point, from its time column: each time with its value, or N/A. */
    private static List<String> rows(List<String[]> csv, int time, int value) {
        List<String> rows = new ArrayList<>();
        // Row 0 is the header. Rows that are too short or have an empty time cell lie past this
        // point's block. Double.valueOf makes "55" and "55.0" both print as 55.0, which matches
        // the doubles that slots builds.
        for (String[] row : csv.subList(1, csv.size())) {
            if (row.length > value && !row[time].isEmpty()) {
                rows.add(row[time] + " " + (row[value].equals("N/A") ? "N/A" : Double.valueOf(row[value])));
            }
        }
        return rows;
    }

    /**
     * The rows expected of a point: one per interval from the start of the range up to its last
     * seed row, each with the first seed value in its interval, or N/A.
     */
    private static List<String> slots(List<String[]> csv, int time, int minutes, String value, int bottom) throws Exception {
        // The formatter uses the same zone as the CSV's time columns, so the range start parsed
        // from the first data row is the true instant.
        DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm").withZone(DateTimeZone.forID("America/Chicago"));
        DateTime start = format.parseDateTime(csv.get(1)[time]);
        TreeMap<Long, Double> seed = new TreeMap<>();
        try (Connection c = TestSite.server.getDatabases().open("ARCHIVE_DB");
                PreparedStatement ps = c.prepareStatement("SELECT REQUEST_TIME, " + value + " FROM PERMANENT_TREND_DATA "
                        + "WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 100 AND OBJ_ID_BOTTOM = ? AND REQUEST_TIME >= ?")) {
            // bottom picks the point under middle id 100, and the query reads only seed rows from
            // the range start on.
            ps.setInt(1, bottom);
            ps.setTimestamp(2, new Timestamp(start.getMillis()));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    seed.put(rs.getTimestamp(1).getTime(), (double) rs.getFloat(2));
                }
            }
        }
        // An empty seed would make lastKey throw below, so it is reported as a failure here.
        assertFalse(seed.isEmpty(), "the seed has rows for the point");
        List<String> slots = new ArrayList<>();
        // Slots step by the interval until they pass the last seed time. For each slot,
        // ceilingEntry finds the first seed row at or after it, and its value counts only if it is
        // earlier than the next slot. With 20 minute slots from 10:00, a row at 10:07 fills 10:00,
        // and if the next row is at 10:45 then 10:20 gets N/A. ceilingEntry cannot return null
        // because t never passes lastKey.
        for (DateTime t = start; !t.isAfter(seed.lastKey()); t = t.plusMinutes(minutes)) {
            Map.Entry<Long, Double> first = seed.ceilingEntry(t.getMillis());
            slots.add(format.print(t) + " " + (first.getKey() < t.plusMinutes(minutes).getMillis() ? first.getValue() : "N/A"));
        }
        return slots;
    }

    /** The numbers in one column of the data rows, N/A cells left out. */
    private static List<Double> column(List<String[]> csv, int index) {
        List<Double> values = new ArrayList<>();
        // The header row is skipped. Short rows, empty cells and N/A are left out, so the values
        // keep file order for comparison with seed.
        for (String[] row : csv.subList(1, csv.size())) {
            if (row.length > index && !row[index].isEmpty() && !row[index].equals("N/A")) {
                values.add(Double.valueOf(row[index]));
            }
        }
        return values;
    }

    /** The seed rows of a history in the archive over the last week, oldest first. */
    private static List<Double> seed(String select) throws Exception {
        List<Double> values = new ArrayList<>();
        // The caller's WHERE clause is extended to the last seven days in time order, which
        // matches the export's default week.
        try (Connection c = TestSite.server.getDatabases().open("ARCHIVE_DB");
                PreparedStatement ps = c.prepareStatement(select + " AND HIST_DATE_TIME > now() - interval '7 days' ORDER BY HIST_DATE_TIME");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                values.add((double) rs.getFloat(1));
            }
        }
        assertFalse(values.isEmpty(), "the seed has rows for the point");
        return values;
    }
}
