package edu.norrovo.bsm.jEMS.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.jEMS.util.GridDisplayView;

import java.awt.Component;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * The grid's pop-up jobs that write files, as a user runs them: rows picked in the grid, the
 * pop-up item, the date range and the file or folder picker, then the files on disk.
 */
class GridDisplayFrameExportTest {

    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/gui/GridDisplayFrame");
    private static GridDisplayFrame grid;

    @BeforeAll
    static void openGrid() throws Exception {
        SiteSession.open();
        SwingUtilities.invokeAndWait(() -> JemsMDI.instance().setVisible(true));
        GridDisplayView view = new GridDisplayView();
        view.setDoAll(true);
        view.setFieldView(false);
        SwingUtilities.invokeAndWait(() -> grid = new GridDisplayFrame(view));
    }

    @AfterAll
    static void closeGrid() throws Exception {
        SwingUtilities.invokeAndWait(() -> grid.dispose());
    }

    @Test
    void twoPointsTrendGoesToOneCsvWithEverySeedRowOnce() throws Exception {
        List<String[]> csv = export("Get_Save_Trend", "LIBRARY.HVAC.AHU1.SAT", "LIBRARY.HVAC.AHU1.VLV");
        // the time column names the field computer's zone as it was at the start of the range
        TimeZone zone = TimeZone.getTimeZone("America/Chicago");
        assertEquals("DateTime(" + zone.getDisplayName(zone.inDaylightTime(new Date(System.currentTimeMillis() - 7 * 86400000L)),
                TimeZone.SHORT) + ") interval 15m", csv.get(0)[0]);
        assertEquals(Arrays.asList("LIBRARY.HVAC.AHU1.SAT Fb", "LIBRARY.HVAC.AHU1.VLV Cmd", "LIBRARY.HVAC.AHU1.VLV Fb"),
                Arrays.asList(csv.get(0)[1], csv.get(0)[3], csv.get(0)[4]));
        assertEquals(seed("SELECT VAL2 FROM PERMANENT_TREND_DATA WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 100 AND OBJ_ID_BOTTOM = 1"),
                column(csv, 1));
        assertEquals(seed("SELECT VAL2 FROM PERMANENT_TREND_DATA WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 100 AND OBJ_ID_BOTTOM = 2"),
                column(csv, 3));
        assertEquals(seed("SELECT VAL3 FROM PERMANENT_TREND_DATA WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 100 AND OBJ_ID_BOTTOM = 2"),
                column(csv, 4));
    }

    @Test
    void twoHistoriesGoToOneCsvWithEverySeedRowOnce() throws Exception {
        List<String[]> csv = export("Get_Save_History", "LIBRARY.HVAC.AHU1.SATHIST", "LIBRARY.HVAC.AHU1.VLVHIST");
        assertEquals(seed("SELECT HIST_VALUE FROM PERMANENT_HISTORY_DATA WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 65 AND OBJ_ID_BOTTOM = 3"),
                column(csv, 1));
        assertEquals(seed("SELECT HIST_VALUE FROM PERMANENT_HISTORY_DATA WHERE OBJ_ID_TOP = 1 AND OBJ_ID_MIDDLE = 65 AND OBJ_ID_BOTTOM = 7"),
                column(csv, 3));
    }

    @Test
    void controlBlockSourcesAreWrittenToTheChosenFolder() throws Exception {
        popUp("Get_Save_CBK", "LIBRARY.HVAC.AHU1.FANCB");
        Window picker = GuiTestSupport.showingWindow(w -> w instanceof JDialog && chooser(w) != null);
        // an alarm arriving meanwhile makes the alarm window read the alarms again
        AlarmDisplayFrame.instance(AlarmDisplayFrame.CALLED_FROM_MDI);
        Thread.sleep(2000);
        Path folder = Files.createTempDirectory("cbs");
        SwingUtilities.invokeLater(() -> {
            chooser(picker).setSelectedFile(folder.toFile());
            chooser(picker).approveSelection();
        });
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

    /** Picks the rows of the grid and runs the pop-up item as a right click on the last one does. */
    private static void popUp(String item, String... acronyms) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            grid.dbTable.clearSelection();
            int last = -1;
            for (int r = 0; r < grid.dbTableModel.getRowCount(); r++) {
                if (Arrays.asList(acronyms).contains(grid.dbTableModel.getEmcsObject(r).getEmcsAcronym().toString())) {
                    grid.dbTable.addRowSelectionInterval(r, r);
                    last = r;
                }
            }
            Rectangle cell = grid.dbTable.getCellRect(last, 1, true);
            grid.dbTable.dispatchEvent(new MouseEvent(grid.dbTable, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        assertEquals(acronyms.length, grid.dbTable.getSelectedRowCount());
        JMenuItem menu = (JMenuItem) GuiTestSupport.components((JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]).stream()
                .filter(c -> c instanceof JMenuItem && language.getString(item).equals(((JMenuItem) c).getText()))
                .findFirst().orElseThrow();
        SwingUtilities.invokeLater(menu::doClick);
    }

    /**
     * Runs the pop-up item on the rows, accepts the date range and picks a new file; waits until
     * the write is no longer pending and returns the file's rows.
     */
    private static List<String[]> export(String item, String... acronyms) throws Exception {
        popUp(item, acronyms);
        Window range = GuiTestSupport.showingWindow(w -> w instanceof com.obvovel.util.gui.DateRangeUI);
        SwingUtilities.invokeLater(() -> GuiTestSupport.button((JDialog) range, "Ok").doClick());
        File file = Files.createTempFile("export", ".csv").toFile();
        Window picker = GuiTestSupport.showingWindow(w -> w instanceof JDialog && chooser(w) != null);
        SwingUtilities.invokeLater(() -> {
            chooser(picker).setSelectedFile(file);
            chooser(picker).approveSelection();
        });
        for (int i = 0; i < 2000 && !JemsMDI.isWriting(file.getPath()); i++) {
            Thread.sleep(5); // a short history is written within a few database reads
        }
        assertTrue(JemsMDI.isWriting(file.getPath()), "the write is registered as pending");
        for (int i = 0; i < 600 && JemsMDI.isWriting(file.getPath()); i++) {
            Thread.sleep(100);
        }
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath())) {
            if (line.length() > 1) {
                rows.add(line.substring(1, line.length() - 1).split("\",\""));
            }
        }
        return rows;
    }

    private static JFileChooser chooser(Window w) {
        for (Component c : GuiTestSupport.components(((JDialog) w).getContentPane())) {
            if (c instanceof JFileChooser) {
                return (JFileChooser) c;
            }
        }
        return null;
    }

    /** The numbers in one column of the data rows, N/A cells left out. */
    private static List<Double> column(List<String[]> csv, int index) {
        List<Double> values = new ArrayList<>();
        for (String[] row : csv.subList(1, csv.size())) {
            if (row.length > index && !row[index].isEmpty() && !row[index].equals("N/A")) {
                values.add(Double.valueOf(row[index]));
            }
        }
        return values;
    }

    /** The seed rows of a point in the archive over the last week, oldest first. */
    private static List<Double> seed(String select) throws Exception {
        String time = select.contains("TREND") ? "REQUEST_TIME" : "HIST_DATE_TIME";
        List<Double> values = new ArrayList<>();
        try (Connection c = TestSite.server.getDatabases().open("ARCHIVE_DB");
                PreparedStatement ps = c.prepareStatement(select + " AND " + time + " > now() - interval '7 days' ORDER BY " + time);
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                values.add((double) rs.getFloat(1));
            }
        }
        assertFalse(values.isEmpty(), "the seed has rows for the point");
        return values;
    }
}
