package edu.norrovo.bsm.jEMS.model;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.comm.AttributeTags;
import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.EmcsUtils;
import edu.norrovo.bsm.jEMS.util.ErrorDialog;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CombinedDomainXYPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class ObjectPlotTableModel extends EmcsObjectTableModel {

    /**
     * Field containing serial version ID
     */
    private static final long serialVersionUID = 7L;
    /**
     * Field containing messages in the language of the default locale
     */
    private static final ResourceBundle language = ResourceBundle.getBundle("edu/norrovo/bsm/jEMS/model/ObjectPlotTableModel");
    /**
     * Field containing Logger for error messages
     */
    private final static Logger log = Logger.getLogger(ObjectPlotTableModel.class.getName());
    String hist_string = null;
    

    static {
        log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
    }

    public static class ColumnData {

        public String title;
        public int width;
        public int alignment;

        public ColumnData(String title, int width, int alignment) {
            this.title = title;
            this.width = width;
            this.alignment = alignment;
        }
    }

    public ObjectPlotTableModel(int plotType) {
        super();
        this.plotType = plotType;
        initColumns();
    }

    @Override
    public void addEmcsObject(EmcsObject sourceObject) {
        // The object is cloned inside ObjectPlotData, so later changes to sourceObject do not
        // affect this row.
        dataVector.add(new ObjectPlotData(sourceObject, plotType));
        int row = dataVector.size() - 1;
        fireTableRowsInserted(row, row);
    }

    public void addHistEmcsObject(EmcsObject sourceObject) {
        dataVector.add(new ObjectPlotData(sourceObject));
        int row = dataVector.size() - 1;
        fireTableRowsInserted(row, row);
    }

    public void removeEmcsObject(int row) {
        dataVector.remove(row);
        fireTableRowsDeleted(row, row);
    }

    @Override
    public EmcsObject getEmcsObject(int row) {
        ObjectPlotData rowData = dataVector.elementAt(row);
        return rowData.getRealTimeEmcsObject();
    }

    @Override
    public void setObjectErrorFlag(int rowNumber, boolean flagValue) {
        // plotted objects do not have an error flag so do nothing
    }

    @Override
    public int getColumnCount() {
        return columnVector.size();
    }

    @Override
    public int getRowCount() {
        if (dataVector == null) {
            return 0;
        } else {
            return dataVector.size();
        }
    }

    @Override
    public int getColumnAlignment(int colNum) {
        ColumnData col = columnVector.get(colNum);
        return col.alignment;
    }

    @Override
    public int getColumnWidth(int colNum) {
        ColumnData col = columnVector.get(colNum);
        return col.width;
    }

    @Override
    public Object getValueAt(int nRow, int nCol) {
        if (nRow < 0 || nRow >= getRowCount()) {
            // Rows out of range read as an empty string rather than throwing.
            return "";
        }

        ObjectPlotData row = dataVector.elementAt(nRow);

        switch (nCol) {
            case COLUMN_ICON:
                // The icon column stays read-only, as isCellEditable returns false for
                // COLUMN_ICON.
                return getIcon(row.rowObject);
            case COLUMN_ACRONYM:
                return row.rowObject.getEmcsAcronym().getBuildingName()
                        + "." + row.rowObject.getEmcsAcronym().getSystemName()
                        + "." + row.rowObject.getEmcsAcronym().getSubsystemName()
                        + "." + row.rowObject.getEmcsAcronym().getObjectName();
            case COLUMN_INPUT:
                return row.plotSeriesArray[ObjectPlotData.INPUT_ATTRIBUTE].getPlotSeriesString();
            case COLUMN_OUTPUT:
                return row.plotSeriesArray[ObjectPlotData.OUTPUT_ATTRIBUTE].getPlotSeriesString();
            default:
                break;
        }
        return "";
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        ObjectPlotData row = dataVector.elementAt(rowIndex);
        try {
            switch (columnIndex) {
                case COLUMN_ACRONYM:
                    row.rowObject.setEmcsAcronym(new EmcsAcronym((String) aValue));
                    break;
                case COLUMN_INPUT:
                    row.plotSeriesArray[ObjectPlotData.INPUT_ATTRIBUTE].setPlotSeries((String) aValue);
                    break;
                case COLUMN_OUTPUT:
                    row.plotSeriesArray[ObjectPlotData.OUTPUT_ATTRIBUTE].setPlotSeries((String) aValue);
                    break;
                default:
                    break;
            }
        } catch (NumberFormatException ex) {
            // A bad number leaves the cell as it was, and the update event is still fired.
            log.error("NumberFormatException caught", ex.getCause());
        }
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    @Override
    public boolean isCellEditable(int nRow, int nCol) {
        ObjectPlotData row = dataVector.elementAt(nRow);
        switch (nCol) {
            case COLUMN_ACRONYM:
                return false;
            case COLUMN_INPUT:
                // objects of these types have no input series
                switch (row.rowObject.getEmcsObjectType()) {
                    case Protocol.OBJ_AI:
                    case Protocol.OBJ_DI:
                        return false;
                    default:
                        return true;
                }
            case COLUMN_OUTPUT:
                return true;
            case COLUMN_ICON:
                return false;
            default:
                return false;
        }
    }

    @Override
    public String getColumnName(int column) {
        return columnVector.get(column).title;
    }

    @Override
    public Class<?> getColumnClass(int c) {
        // Takes the class from row 0. With no rows, getValueAt returns "", so String is reported.
        return getValueAt(0, c).getClass();
    }

    public int size() {
        return dataVector.size();
    }
    private Millisecond last = new Millisecond();

    /**
     * Queues the packet on the Swing event thread so the series and the model change only there.
     * The row index is read when the task runs, so a row removed in between can shift or break the
     * lookup.
     */
    public void handleRealTimePlotResponse(final Packet packet, final int row) {

        // the SwingUtilities.invokeLater creates a Runnable that handles the
        // update to the model from within the Swing Event Dispatch Thread
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                Millisecond now = new Millisecond();
                // Millisecond has 1 ms resolution and a TimeSeries rejects a duplicate period on
                // add. Any update landing in the same or an earlier millisecond than the last one
                // kept is therefore dropped whole.
                if (now.compareTo(last) <= 0) {
                    return;
                }

                // Set before the command check, so even an even-numbered command that is then
                // ignored takes up this millisecond.
                last = now;

                // Only odd command codes carry data to plot here; even codes return without
                // touching the row.
                if ((packet.cmd % 2) == 0) {
                    return;
                }
                ObjectPlotData rowData = dataVector.get(row);

                rowData.rowObject.parsePacket(packet);

                // spin through each PlotSeries
                for (int i = 0; i < rowData.plotSeriesArray.length; i++) {
                    // A plot number of 0 means the series is not shown, so no point is added for
                    // it.
                    if (rowData.plotSeriesArray[i].plotNumber == 0) {
                        continue;
                    }
                    String value = rowData.rowObject.getSimpleAttribute(rowData.plotSeriesArray[i].aTag);
                    try {
                        // add (not addOrUpdate) throws on a duplicate period; the millisecond
                        // guard above keeps "now" unique for each pass.
                        rowData.plotSeriesArray[i].timeSeries.add(now, rowData.resolveValue(value));
                        // This sleep runs on the event dispatch thread, so each plotted series
                        // blocks the UI for 50 ms per packet.
                        Thread.sleep(50);
                    } catch (InterruptedException | NullPointerException e) {
                        log.error("InterruptedException caught", e.getCause());
                    } catch (NumberFormatException e) {
                        log.error("NumberFormatException caught", e.getCause());
                    } catch (IllegalArgumentException e) {
                        log.error("IllegalArgumentException caught", e.getCause());
                    }
                } // end for (int i=0; i<rowData.plotSeriesArray.length; i++)
            }	// end of run
        });	// end of SwingUtilities.invokeLater

    } // end of function	

    /**
     * Reads a command-109 reply as a list of blocks, each opened and closed by tag 65. Inside a
     * block, each item is a tag 66 followed by a type byte, which must be 0, and then a string
     * row.
     */
    public void handleTrendPlotResponse(Packet packet, int row) {
        ObjectPlotData rowData = dataVector.get(row);
        short aTag;
        String rowString;
        if (packet.cmd == 109) {
            while (packet.position() < packet.length) {
                aTag = packet.getINT8U();
                if (aTag == 65) {
                    aTag = packet.getINT8U();
                    // Runs until the closing 65 tag. A packet that ends before that tag depends on
                    // getINT8U's behaviour past the end.
                    while (aTag != 65) {
                        // readTriple maps the raw tag before it is compared with 66.
                        aTag = AttributeTags.readTriple(aTag);
                        if (aTag == 66) {
                            short dTag = packet.getINT8U();
                            if (dTag == 0) {
                                rowString = packet.getSTRING();
                                rowData.parseTrendResultRow(rowString);
                            } else {
                                // After an error the loop still reads the next tag, so parsing
                                // goes on from the current position rather than stopping.
                                ErrorDialog.showErrorMessage(packet); // invalid incoming packet
                            }
                        } else {
                            ErrorDialog.showErrorMessage(packet); // invalid incoming packet
                        }
                        aTag = packet.getINT8U();
                    }
                } else {
                    ErrorDialog.showErrorMessage(packet); // invalid incoming packet
                }// end if (aTag == 65)
            } // end while (packet.position() < packet.length)
        } else {
            ErrorDialog.showErrorMessage(packet);// invalid incoming packet
        }// end if (packet.cmd == 109) {
    }// end of function handleTrendPlotResponse(Packet packet, int row)	
    
    /**
     * function handleHistoryPlotResponse The function to handle the history
     * plot response from the server
     *
     */
    public void handleHistoryPlotResponse(Packet packet, int row) 
    {
        ObjectPlotData rowData = dataVector.get(row);
        short aTag;
        String rowString = new String();
        if (packet.cmd == 109) 
        {
            while (packet.position() < packet.length) 
            {
                aTag = packet.getINT8U();
            if (aTag == 65) 
                { 
                    aTag = packet.getINT8U();
                    while (aTag != 65) 
                    {
                        aTag = AttributeTags.readTriple(aTag);
                        if (aTag == 66) 
                        { 
                            short dTag = packet.getINT8U();
                            if (dTag == 0) 
                            {
                                rowString = packet.getSTRING(); 
                                rowData.parseHistoryResultRow(rowString); 
                            } 
                        else 
                            {
                           ErrorDialog.showErrorMessage(packet);
                       }
                   } 
                   else 
                   {
                        ErrorDialog.showErrorMessage(packet); // invalid incoming packet
                   }
                    aTag = packet.getINT8U(); 
                   } 
               } 
           else 
           {
                 ErrorDialog.showErrorMessage(packet); // invalid incoming packet
           }
        } 
     } 
   else 
        {
             ErrorDialog.showErrorMessage(packet);// invalid incoming packet
        }
    }// end of function handleHistoryPlotResponse(Packet packet, int row)
      

    @Override
    public Object clone() {
        ObjectPlotTableModel newModel = new ObjectPlotTableModel(plotType);
        // Vector.clone is shallow, so the clone shares ObjectPlotData rows and their TimeSeries
        // with this model.
        newModel.dataVector = (Vector) dataVector.clone();
        // Replaces the columns that initColumns just added in the new model with a shallow copy of
        // this model's list.
        newModel.columnVector = (Vector) columnVector.clone();
        return newModel;
    }

    private Vector<ObjectPlotData> dataVector = new Vector<>();
    public Vector<ColumnData> columnVector = new Vector<>();
    int plotType;
    public static final int COLUMN_ICON = 0;
    public static final int COLUMN_ACRONYM = 1;
    public static final int COLUMN_INPUT = 2;
    public static final int COLUMN_OUTPUT = 3;

    /**
     * Indexes must match the COLUMN_ constants, since getValueAt and the column getters index
     * columnVector by them.
     */
    private void initColumns() {
        columnVector.add(COLUMN_ICON, new ColumnData("", 20, 4));
        columnVector.add(COLUMN_ACRONYM, new ColumnData(language.getString("Object_Acronym"), 250, 0));
        columnVector.add(COLUMN_INPUT, new ColumnData(language.getString("Cmd/Input_Plot_Number"), 100, 0));
        columnVector.add(COLUMN_OUTPUT, new ColumnData(language.getString("FB/Output_Plot_Number"), 100, 0));
    }

    public int getPreferredTableWidth() {
        int totalWidth = 0;
        // add up the widths of all the columns
        for (int i = 0; i < columnVector.size(); i++) {
            ColumnData col = columnVector.get(i);
            totalWidth += col.width;
        }
        return totalWidth;
    }

    /**
     * Code to hold all of the data for plotting
     *
     */
    private class ObjectPlotData {

        EmcsObject rowObject;
        boolean lineFlag = true;
        boolean shapeFlag = true;
        PlotSeries[] plotSeriesArray;
        public static final int MAX_ATTRIBUTES = 2;
        protected static final int INPUT_ATTRIBUTE = 0;
        protected static final int OUTPUT_ATTRIBUTE = 1;

        /**
         * Chooses the attribute tag for each series by object type. Types 1001, 1003 and 1009 get
         * an input series with plot number 0 and tag 0, so it is never plotted or requested.
         */
        public ObjectPlotData(EmcsObject rowObject, int plotType) {
            this.rowObject = rowObject.clone();
            plotSeriesArray = new PlotSeries[MAX_ATTRIBUTES];
            switch (this.rowObject.getEmcsObjectType()) {
                // For Analog Objects
                case Protocol.OBJ_AI:
                    // plotNumber starts at 0 for input and 1 for output. So by default only the
                    // output is shown, on plot 1.
                    plotSeriesArray[INPUT_ATTRIBUTE] = new PlotSeries(INPUT_ATTRIBUTE, 0, "");
                    plotSeriesArray[OUTPUT_ATTRIBUTE] = new PlotSeries(OUTPUT_ATTRIBUTE, 71, this.rowObject.getEmcsAcronym().toString() + ":AI Value");
                    break;

                case Protocol.OBJ_AO:
                    plotSeriesArray[INPUT_ATTRIBUTE] = new PlotSeries(INPUT_ATTRIBUTE, 76, this.rowObject.getEmcsAcronym().toString() + ":AO CmdValue");
                    plotSeriesArray[OUTPUT_ATTRIBUTE] = new PlotSeries(OUTPUT_ATTRIBUTE, 74, this.rowObject.getEmcsAcronym().toString() + ":AO FbValue");
                    break;

                // For Binary Objects
                case Protocol.OBJ_DI:
                    plotSeriesArray[INPUT_ATTRIBUTE] = new PlotSeries(INPUT_ATTRIBUTE, 0, "");
                    plotSeriesArray[OUTPUT_ATTRIBUTE] = new PlotSeries(OUTPUT_ATTRIBUTE, 65, this.rowObject.getEmcsAcronym().toString() + ":DI Value");
                    break;

                case Protocol.OBJ_DO:
                    plotSeriesArray[INPUT_ATTRIBUTE] = new PlotSeries(INPUT_ATTRIBUTE, 66, this.rowObject.getEmcsAcronym().toString() + ":DO CmdValue");
                    plotSeriesArray[OUTPUT_ATTRIBUTE] = new PlotSeries(OUTPUT_ATTRIBUTE, 65, this.rowObject.getEmcsAcronym().toString() + ":DO FbValue");
                    break;

                // For Load Panel Objects
                case Protocol.OBJ_LOOP:
                    plotSeriesArray[INPUT_ATTRIBUTE] = new PlotSeries(INPUT_ATTRIBUTE, 84, this.rowObject.getEmcsAcronym().toString() + ":LP Input");
                    plotSeriesArray[OUTPUT_ATTRIBUTE] = new PlotSeries(OUTPUT_ATTRIBUTE, 83, this.rowObject.getEmcsAcronym().toString() + ":LP Output");
                    break;

                // For Circuit Breaker Objects
                case Protocol.OBJ_CBK:
                    plotSeriesArray[INPUT_ATTRIBUTE] = new PlotSeries(INPUT_ATTRIBUTE, 64, this.rowObject.getEmcsAcronym().toString() + ":CB Input");
                    plotSeriesArray[OUTPUT_ATTRIBUTE] = new PlotSeries(OUTPUT_ATTRIBUTE, 65, this.rowObject.getEmcsAcronym().toString() + ":CB Output");
                    break;
                
                // For History Objects
                case Protocol.OBJ_HISTORY:
                    plotSeriesArray[INPUT_ATTRIBUTE] = new PlotSeries(INPUT_ATTRIBUTE, 0, "");
                    plotSeriesArray[OUTPUT_ATTRIBUTE] = new PlotSeries(OUTPUT_ATTRIBUTE, 120, this.rowObject.getEmcsAcronym().toString() + ":HISTORY Output");
                    
                    break;     
                   
                default:
                    // For an unknown type both slots hold hidden series (plot number 0, tag 0),
                    // so nothing is plotted or requested for this row.
                    ErrorDialog.showErrorMessage(language.getString("ERROR_Unplotable_Object_Type"));
                    plotSeriesArray[INPUT_ATTRIBUTE] = new PlotSeries(0, 0, "");
                    plotSeriesArray[OUTPUT_ATTRIBUTE] = new PlotSeries(0, 0, "");
                    break;
            } // end of switch (this.rowObject.getEmcsObjectType())
        } // end of Constructor 

/**
 * Used for history rows. Any type other than 1009 leaves both series null.
 */
public ObjectPlotData(EmcsObject rowObject) 
        {
            this.rowObject = rowObject.clone();
            plotSeriesArray = new PlotSeries[MAX_ATTRIBUTES];
            switch (this.rowObject.getEmcsObjectType()) 
            {            
                case Protocol.OBJ_HISTORY:
                    plotSeriesArray[INPUT_ATTRIBUTE] = new PlotSeries(INPUT_ATTRIBUTE, 0, "");
                    plotSeriesArray[OUTPUT_ATTRIBUTE] = new PlotSeries(OUTPUT_ATTRIBUTE, 120, this.rowObject.getEmcsAcronym().toString() + ":HISTORY Output");
                    break;                  
              } // end of switch (this.rowObject.getEmcsObjectType())
        } // end of Constructor       

        /**
         * Create the SQL select statement that will be used to query the EMCS
         * server for the trend log data that will be displayed in the plot
         *
         * @param start - DateTime object representing the start time of when to
         * query the server
         * @param end - DateTime object representing the latest date to query
         * @return String - SQL select statement
         */
        protected String createTrendSelectQuery(DateTime start, DateTime end) {

            // create string version of start and end dates to build query string
            String startDateString = start.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ"));
            String endDateString = end.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ"));

            // build the actual query string
            String sql = SQLFormatterManager.instance().createGetDistinctTrendQuery(
                    rowObject.getEmcsObjectID().getObjIdTop(),
                    rowObject.getEmcsObjectID().getObjIdMiddle(),
                    rowObject.getEmcsObjectID().getObjIdBottom(),
                    startDateString,
                    endDateString);
            return sql;
        } // end of ObjectPlotData.createTrendSelectQuery(DateTime start, DateTime end)
        
        protected String createHistorySelectQuery(DateTime start, DateTime end) 
        {
            // create string version of start and end dates to build query string
            String startDateString = start.getYear()+"-"+start.getMonthOfYear()+"-"+start.getDayOfMonth()+" "+start.getHourOfDay()+":"+start.getMinuteOfHour()+":"+start.getSecondOfMinute();
            String endDateString = end.getYear()+"-"+end.getMonthOfYear()+"-"+end.getDayOfMonth()+" "+end.getHourOfDay()+":"+end.getMinuteOfHour()+":"+end.getSecondOfMinute();

            // build the actual query string
            
            String sql = SQLFormatterManager.instance().createGetDistinctHistoryQuery(
                    rowObject.getEmcsObjectID().getObjIdTop(),
                    rowObject.getEmcsObjectID().getObjIdMiddle(),
                    rowObject.getEmcsObjectID().getObjIdBottom(),
                    startDateString,
                    endDateString);
            return sql;
        } // end of ObjectPlotData.createHistorySelectQuery(DateTime start, DateTime end)        

        /**
         * function parseTrendResultRow The function to parse a row of trend
         * data returned from the server and to populate the timeseries for the
         * current ObjectPlotData object with the new data
         *
         * @param rowString - String representing the row returned from the
         * server. This string is the raw output from the server and is NOT
         * parsed by the client code
         *
         */
        private void parseTrendResultRow(String rowString) {
            double[] values = new double[MAX_ATTRIBUTES];

            String[] list = rowString.split(",");
            try {
                Millisecond date = new Millisecond(EmcsUtils.parseTimeStamp(list[0].trim()));
                String valString = null;
                // spin through each value in the row and add it to the corresponding plotSeries
                for (int i = 1; i <= values.length; i++) {
                    valString = list[i].trim();
                    if (valString != null) {
                        values[i - 1] = resolveValue(valString);
                    }
                }

                // add data points to the appropriate series based on the type of object being plotted
                switch (rowObject.getEmcsObjectType()) {
                    case Protocol.OBJ_AI:
                    case Protocol.OBJ_DI:
                        // Values at or above Integer.MAX_VALUE are left out of the plot.
                        if (plotSeriesArray[OUTPUT_ATTRIBUTE].plotNumber != 0 && values[0] < Integer.MAX_VALUE) {
                            // addOrUpdate replaces a point at the same millisecond, so a repeated
                            // row does not throw.
                            plotSeriesArray[OUTPUT_ATTRIBUTE].timeSeries.addOrUpdate(date, values[0]);
                        }
                        break;

                    case Protocol.OBJ_AO:
                    case Protocol.OBJ_DO:
                        if (plotSeriesArray[OUTPUT_ATTRIBUTE].plotNumber != 0 && values[0] < Integer.MAX_VALUE) {
                            plotSeriesArray[OUTPUT_ATTRIBUTE].timeSeries.addOrUpdate(date, values[0]);
                        }
                        if (plotSeriesArray[INPUT_ATTRIBUTE].plotNumber != 0 && values[1] < Integer.MAX_VALUE) {
                            plotSeriesArray[INPUT_ATTRIBUTE].timeSeries.addOrUpdate(date, values[1]);
                        }
                        break;

                    case Protocol.OBJ_LOOP:
                    case Protocol.OBJ_CBK:
                        if (plotSeriesArray[INPUT_ATTRIBUTE].plotNumber != 0 && values[0] < Integer.MAX_VALUE) {
                            plotSeriesArray[INPUT_ATTRIBUTE].timeSeries.addOrUpdate(date, values[0]);
                        }
                        if (plotSeriesArray[OUTPUT_ATTRIBUTE].plotNumber != 0 && values[1] < Integer.MAX_VALUE) {
                            plotSeriesArray[OUTPUT_ATTRIBUTE].timeSeries.addOrUpdate(date, values[1]);
                        }
                        break;

                    default:
                        ErrorDialog.showErrorMessage(language.getString("ERROR_Unplotable_Object_Type"));
                        break;

                } // end of switch (rowObject.getEmcsObjectType())
            } catch (Exception e) {
                // Logs only the cause, which is often null, so the message alone may be all that
                // is recorded.
                log.error("Exception caught", e.getCause());
            }
        } // end of function parseTrendResultRow (String rowString)
        
       /**
        * Expects "timestamp,value" and plots only the output series. StringTokenizer skips empty
        * fields, so ",," collapses and later values shift left.
        */
       private void parseHistoryResultRow(String rowString) 
        {
            java.util.Date date = null; String str = null;
            String valString = null; String timeStamp = null;
            double[] values = new double[1];
            
            StringTokenizer st = new StringTokenizer(rowString, ",");
            ArrayList<String> list = new ArrayList<String>();
            
            while (st.hasMoreTokens())
            {
                list.add(st.nextToken().trim());
            }           
            try 
           { 
               timeStamp = list.get(0);
               list.remove(0);
               date = EmcsUtils.parseTimeStamp(timeStamp); 
                 valString = list.get(0);
                 values[0] = Double.parseDouble(valString);
                 if (plotSeriesArray[OUTPUT_ATTRIBUTE].plotNumber != 0 && values[0] < Integer.MAX_VALUE) 
                    {
                     plotSeriesArray[OUTPUT_ATTRIBUTE].timeSeries.addOrUpdate(new Millisecond(date), values[0]);
                     }
    } catch (Exception e) 
        {
            log.error("Exception caught", e.getCause());
        }
    }           

        /**
         * function getRealTimeEmcsObject The function to create an EmcsObject
         * instance that encompasses all of the required attributes that are
         * currently being plotting. This object can be given to the server to
         * request real-time results for all required attributes.
         *
         * @return EmcsObject - the EmcsObject containing all required
         * attributes currently being charted by the plot
         *
         */
        private EmcsObject getRealTimeEmcsObject() {
            EmcsObject obj = rowObject.clone();
            switch (obj.getEmcsObjectType()) {
                // create object with required attributes for :
                case Protocol.OBJ_AI:
                    // add FBVALUE if necessary
                    if (plotSeriesArray[OUTPUT_ATTRIBUTE].plotNumber != 0) {
                        obj.addSimpleAtt((short) 71);
                    }
                    break;
                case Protocol.OBJ_AO:
                    // add CMDVALUE if necessary
                    if (plotSeriesArray[INPUT_ATTRIBUTE].plotNumber != 0) {
                        obj.addSimpleAtt((short) 76);
                    }
                    // add FBVALUE if necessary
                    if (plotSeriesArray[OUTPUT_ATTRIBUTE].plotNumber != 0) {
                        obj.addSimpleAtt((short) 74);
                    }
                    break;

                case Protocol.OBJ_DI:
                    // add BINARYVALUE if necessary
                    if (plotSeriesArray[OUTPUT_ATTRIBUTE].plotNumber != 0) {
                        obj.addSimpleAtt((short) 65);
                    }
                    break;

                case Protocol.OBJ_DO:
                    // add BINARYCMDVALUE if necessary
                    if (plotSeriesArray[INPUT_ATTRIBUTE].plotNumber != 0) {
                        obj.addSimpleAtt((short) 66);
                    }
                    // add BINARYVALUE if necessary
                    if (plotSeriesArray[OUTPUT_ATTRIBUTE].plotNumber != 0) {
                        obj.addSimpleAtt((short) 65);
                    }
                    break;

                case Protocol.OBJ_LOOP:
                    // add LOADPANEL_INPUT if necessary
                    if (plotSeriesArray[INPUT_ATTRIBUTE].plotNumber != 0) {
                        obj.addSimpleAtt((short) 84);
                    }
                    // add LOADPANEL_OUTPUT if necessary
                    if (plotSeriesArray[OUTPUT_ATTRIBUTE].plotNumber != 0) {
                        obj.addSimpleAtt((short) 83);
                    }
                    break;

                case Protocol.OBJ_CBK:
                    // add CIRCUITBREAKER_INPUT if necessary
                    if (plotSeriesArray[INPUT_ATTRIBUTE].plotNumber != 0) {
                        obj.addSimpleAtt((short) 64);
                    }
                    // add BINARYVALUE if necessary
                    if (plotSeriesArray[OUTPUT_ATTRIBUTE].plotNumber != 0) {
                        obj.addSimpleAtt((short) 65);
                    }
                    break;
                    
                case Protocol.OBJ_HISTORY:
                    // add HISTORYOUTPUT if necessary
                    if (plotSeriesArray[OUTPUT_ATTRIBUTE].plotNumber != 0) {
                        obj.addSimpleAtt((short) 120);
                    }
                    break;                    

                default:
                    ErrorDialog.showErrorMessage(language.getString("ERROR_Unplotable_Object_Type"));
                    break;
            }
            return obj;
        } // end of function getRealTimeEmcsObject ()	

        /**
         * resolveValue Resolve the incoming value (which is always a double
         * datatype) to a value that will make sense. For binary objects the
         * value is compared against the primary and secondary states; if it
         * matches one of them, a percentage (0 or 100) is returned instead.
         *
         *
         * @param val - the original value found
         * @return - the fixed value
         *
         */
        public double resolveValue(String val) {
            if (val == null) {
                return 0.0;
            }
            double dVal = Double.parseDouble(val);
            if (rowObject.getEmcsObjectType() == Protocol.OBJ_DI
                    || rowObject.getEmcsObjectType() == Protocol.OBJ_DO) {
                if (dVal == rowObject.getEuPrimary()) {
                    return 0;
                }

                if (dVal == rowObject.getEuSecondary()) {
                    return 100.0f;
                }
            }
            return dVal;
        } // end of function resolveValue (String val)	

    } // end of ObjectPlotData class
    // nested class
    public class PlotSeries {

        int plotNumber;
        TimeSeries timeSeries;
        short aTag;

        /**
         * plotNumber 0 means hidden; values 1 and up pick the subplot in initPlot.
         */
        public PlotSeries(int plotNumber, int aTag, String legendText) {
            this.plotNumber = plotNumber;
            this.aTag = (short) aTag;
            timeSeries = new TimeSeries(legendText);
        }

        public String getPlotSeriesString() {
            if (plotNumber == 0) {
                return "None";
            } else {
                return new Integer(plotNumber).toString();
            }
        }

        /**
         * Any text that is not an integer, such as "None", sets the series to 0 (hidden). Negative
         * numbers are stored as given.
         */
        public void setPlotSeries(String s) {
            try {
                plotNumber = Integer.parseInt(s);
            } catch (NumberFormatException ex) {
                log.error("NumberFormatException caught", ex.getCause());
                plotNumber = 0;
            }
        } // end of setPlotSeries(String)
    } // end of class PlotSeries

    /**
     * Limits how long points are kept. For example, 10 minutes gives 10*60*1000 = 600000 ms. The
     * product is int arithmetic, so it overflows above about 35791 minutes.
     */
    public void setRealTimePlotWIndow(final int plotWindowMinutes) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                ObjectPlotData data;
                long time;

                // spin through each row
                for (int i = 0; i < dataVector.size(); i++) {
                    data = dataVector.get(i);
                    // spin through each attribute (0,1)
                    for (int j = 0; j < ObjectPlotData.MAX_ATTRIBUTES; j++) {
                        if (data.plotSeriesArray[j].timeSeries != null) {
                            time = plotWindowMinutes * 60 * 1000;
                            data.plotSeriesArray[j].timeSeries.setMaximumItemAge(time);
                        }
                    }
                }
            }
        });
    } // end of function setRealTimePlotWIndow	
         
    /**
     * function getNumberOfPlots The function to return the minimum number of
     * plots needed to graph all of the data that has been requested
     *
     * @return int - the number of plots requested
     *
     */
    public int getNumberOfPlots() {
        int highest = 0;

        // spin through all rows
        for (int i = 0; i < dataVector.size(); i++) {
            ObjectPlotData plotData = dataVector.get(i);
            // spin through all attributes per row
            for (int j = 0; j < plotData.plotSeriesArray.length; j++) {
                if (plotData.plotSeriesArray[j].plotNumber > highest) {
                    highest = plotData.plotSeriesArray[j].plotNumber;
                }
            }	// end of for (int j=0; j< plotData.plotSeriesArray.length; j++)
        }	// end of for (int i=0; i < dataVector.size(); i++)

        return highest;
    } // end of function getNumberOfPlots()	

    /**
     * Return a new JFreeChart object based on the currently selected data
     *
     * @param showLines - show lines on plot?
     * @param showShapes - show shapes on plot?
     * @param settingsModel - ObjectPlotSettingsTableModel that holds all of the
     * currently selected options for the plot
     * @return JFreeChart - a new chart instance that can be added to any type
     * of object
     */
    public JFreeChart initPlot(boolean showLines, boolean showShapes, ObjectPlotSettingsTableModel settingsModel, TimeZone timeZone) {
        CombinedDomainXYPlot combinedPlot = null;
        // create new domain axis (ie horizontal)
        DateAxis domain = new DateAxis(timeZone == null ? "Local Time (define timezone!)"
                : timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.LONG));
        domain.setAutoRange(true);
        if (timeZone != null) {
            domain.setTimeZone(timeZone);
        }
        combinedPlot = new CombinedDomainXYPlot(domain);
        TimeSeriesCollection timeSeriesCollection;
        XYPlot plot = null;
        NumberAxis vertAxis;
        // Plot numbers are 1-based. Each series is added to the dataset of the subplot whose
        // number it carries.
        for (int plotNumber = 1; plotNumber < (getNumberOfPlots() + 1); plotNumber++) {
            plot = new XYPlot();
            plot.setBackgroundPaint(Color.white);
            // create new vertical axis for plot
            vertAxis = new NumberAxis("");
            plot.setRangeAxis(vertAxis);
            // When not auto-scaled, the axis range runs from getScaleBase to getScaleRange;
            // NumberAxis.setRange needs the lower value below the upper.
            if (!settingsModel.isPlotAutoScaled(plotNumber)) {
                vertAxis.setRange(settingsModel.getScaleBase(plotNumber),
                        settingsModel.getScaleRange(plotNumber));
            }

            vertAxis.setLabel(settingsModel.getPlotTitle(plotNumber));
            plot.setRenderer(new XYLineAndShapeRenderer(showLines, showShapes));

            timeSeriesCollection = new TimeSeriesCollection();
            // spin through each row in the data vector
            for (int j = 0; j < dataVector.size(); j++) {
                ObjectPlotData plotData = dataVector.get(j);
                // spin through all attributes for the current row
                for (int k = 0; k < plotData.plotSeriesArray.length; k++) {
                    if (plotData.plotSeriesArray[k].plotNumber == plotNumber) {
                        timeSeriesCollection.addSeries(plotData.plotSeriesArray[k].timeSeries);
                    }	// end of if (plotData.plotSeriesArray[k].plotNumber == plotNumber)
                } // end of for (int k=0; k<plotData.plotSeriesArray.length; k++)		
            }	// end of for (int j=0; j<dataVector.size(); j++)

            plot.setDataset(timeSeriesCollection);
            combinedPlot.add(plot);
        }	// end of for (int plotNumber=1; plotNumber <= getNumberOfPlots(); plotNumber++)

        return new JFreeChart("",
                JFreeChart.DEFAULT_TITLE_FONT,
                combinedPlot,
                true);

    } // end of initPlot method

    /**
     * Create the query (SQL select statement) that will be used to retrieve the
     * trend data from the EMCS server, and will be used to populate the initial
     * graph that will be drawn on the screen
     *
     * @param row - int containing the row in the plot table the create the
     * query for
     * @param startDateTime - DateTime containing the first instance in the
     * trend query
     * @param endDateTime - DateTime containing the last instance in the trend
     * query
     * @return String - SQL select statement that can be executed by the SQL
     * plugin on the EMCS server
     */
    public String createTrendSelectQuery(int row, DateTime startDateTime, DateTime endDateTime) {
        ObjectPlotData rowData = dataVector.get(row);
        return rowData.createTrendSelectQuery(startDateTime, endDateTime);
    } // end of createTrendSelectQuery (int row, DateTime startDateTime, DateTime endDateTime)
    
    public String createHistorySelectQuery(int row, DateTime startDateTime, DateTime endDateTime) 
    {
        ObjectPlotData rowData = dataVector.get(row);
        return rowData.createHistorySelectQuery(startDateTime, endDateTime);
    } // end of createHistorySelectQuery (int row, DateTime startDateTime, DateTime endDateTime)

} // end of ObjectPlotTableModel class
