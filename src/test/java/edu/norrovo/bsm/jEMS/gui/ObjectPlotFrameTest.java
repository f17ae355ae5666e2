/*
 * Reads the expected values straight from the archive database, then builds a trend plot frame for
 * one looked-up point. It then polls the chart's first series until it holds as many items as the
 * query returned. Series values are copied on the event thread, and the frame is disposed in
 * finally.
 */
package edu.norrovo.bsm.jEMS.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.ObjectsTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * The trend plot as the grid's pop-up opens it: the archive's rows of the last week read through
 * the SQL proxy into the chart's series.
 */
class ObjectPlotFrameTest {

    @Test
    void trendPlotSeriesHoldTheArchivedRows() throws Exception {
        SiteSession.open();
        // The main window is made visible before the plot frame is built.
        SwingUtilities.invokeAndWait(() -> JemsMDI.instance().setVisible(true));
        List<Double> expected = new ArrayList<>();
        // Object 1/100/1 over the last 7 days, in time order; VAL2 is read with getFloat and then
        // cast, so each expected value is a float widened to double.
        try (Connection c = TestSite.server.getDatabases().open("ARCHIVE_DB");
                PreparedStatement ps = c.prepareStatement("SELECT VAL2 FROM PERMANENT_TREND_DATA WHERE OBJ_ID_TOP = 1 AND "
                        + "OBJ_ID_MIDDLE = 100 AND OBJ_ID_BOTTOM = 1 AND REQUEST_TIME > now() - interval '7 days' ORDER BY REQUEST_TIME");
                ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                expected.add((double) rs.getFloat(1));
            }
        }
        // A Vector holding the single point looked up by its acronym.
        Vector<EmcsObject> points = new Vector<>(List.of(ObjectsTable.lookupExact(new EmcsAcronym("LIBRARY.HVAC.AHU1.SAT"))));
        ObjectPlotFrame[] frame = new ObjectPlotFrame[1];
        SwingUtilities.invokeAndWait(() -> frame[0] = new ObjectPlotFrame(points, ObjectPlotFrame.PLOT_TREND, "SAT"));
        try {
            ChartPanel chart = (ChartPanel) GuiTestSupport.components(frame[0].getContentPane()).stream()
                    .filter(c -> c instanceof ChartPanel).findFirst().orElseThrow();
            // A height above 100 pixels is taken as a sign that the chart has been laid out.
            assertTrue(chart.getHeight() > 100, "the chart is shown");
            XYPlot plot = (XYPlot) ((CombinedDomainXYPlot) chart.getChart().getPlot()).getSubplots().get(0);
            TimeSeries series = ((TimeSeriesCollection) plot.getDataset()).getSeries(0);
            List<Double> shown = new ArrayList<>();
            // Up to 100 passes of 100 ms, about 10 seconds, stopping once as many values are shown
            // as expected; when the query returns no rows the loop never runs and both lists are
            // empty.
            for (int i = 0; i < 100 && shown.size() < expected.size(); i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    // Cleared on each pass so that the list is a fresh snapshot of the series and
                    // not an accumulation.
                    shown.clear();
                    for (int item = 0; item < series.getItemCount(); item++) {
                        shown.add(series.getValue(item).doubleValue());
                    }
                });
            }
            assertEquals(expected, shown);
        } finally {
            SwingUtilities.invokeAndWait(() -> frame[0].dispose());
        }
    }
}
