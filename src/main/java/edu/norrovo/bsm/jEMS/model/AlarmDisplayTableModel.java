package edu.norrovo.bsm.jEMS.model;

import edu.norrovo.bsm.common.comm.Packet;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.AudioPlayer;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.AlarmInstance;

import java.awt.Color;
import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AlarmDisplayTableModel extends AbstractTableModel
{
  private static final Logger log =
    Logger.getLogger(AlarmDisplayTableModel.class.getName());

  static
  {
    // The logging level comes from user settings once, when the class loads.
    log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(
      UserSettings.SettingItem.LOGGING_LEVEL)));
  }

  /**
   * Uniquely identifies this class.
   */
  private static final long serialVersionUID = 100;

  /**
   * The bundle to use for displaying localized strings.
   * The locale used by the Java Virtual Machine selects the
   * matching variant of the bundle.
   */
  private static final ResourceBundle language =
    ResourceBundle.getBundle(
      "edu/norrovo/bsm/jEMS/model/AlarmDisplayTableModel");

  /**
   * Column indices of the table.
   */
  public final static short COLUMN_ALARM_DATE_TIME = 0;
  public final static short COLUMN_REPORTER = 1;
  public final static short COLUMN_ALARM_NAME = 2;
  public final static short COLUMN_ALARM_STRING = 3;
  public final static short COLUMN_ALARM_COUNT_NOTIFICATION_RX = 4;
  public final static short COLUMN_ALARM_LAST_NOTIFICATION = 5;
  public final static short COLUMN_ACK = 6;

  /**
   * Whether acknowledged alarms are hidden and whether alarm sounds are muted.
   */
  public boolean hideAcks = false;
  public boolean muteAlarms = false;

  /**
   * Used in getRowCount() to avoid unnecessary fireTableDataChanged() calls
   */
  private int numRowsLastTime = 0;

  /**
   * The information to be displayed.
   */
  public static final ColumnData columns[] =
  {
    new ColumnData(language.getString("Alarm_Date/Time"), 110, SwingConstants.LEFT),
    new ColumnData(language.getString("Sender_Acronym"), 200, SwingConstants.LEFT),
    new ColumnData(language.getString("Alarm_Acronym"), 150, SwingConstants.LEFT),
    new ColumnData(language.getString("Alarm_String"), 300, SwingConstants.LEFT),
    new ColumnData("# ", 30, SwingConstants.LEFT),
    new ColumnData(language.getString("Last_Notification"), 110, SwingConstants.LEFT),
    new ColumnData(language.getString("Ack"), 30, SwingConstants.LEFT)
  };


  /**
   * Holds the alarm instances displayed by the table.
   */
  Vector<AlarmInstance> dataVector = new Vector<AlarmInstance>();

  /**
   * The thread is built here but never started in this class; it sleeps one minute between passes,
   * and an interrupt is logged and the loop continues.
   */
  Thread purgeThread = new Thread() {

      @Override
        public void run() {
        for (;;)
        {
          purgeInactive();
          try
          {
            // one minute
            Thread.sleep(60000L);
          }
          catch ( InterruptedException e )
          {
            log.error("InterruptedException caught", e.getCause());
          }
        }
      }
    };

  public AlarmDisplayTableModel()
  {
    // MIN_PRIORITY keeps the purge pass from competing with the UI thread once the thread is
    // running.
    purgeThread.setPriority(Thread.MIN_PRIORITY);
  }


  private void purgeInactive()
  {
    boolean atleastOneRowDeleted = false;
    // No element is ever removed in this loop, so atleastOneRowDeleted stays false and no event is
    // fired.
    Iterator<AlarmInstance> pos = dataVector.iterator();
    while (pos.hasNext())
    {
    }
    if (atleastOneRowDeleted)
    {
      SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            fireTableDataChanged();
          }
        });
    }
  }


  /**
   * Return the value to be used when aligning a given column.
   *
   * @param colNum  Column number in question.
   *
   * @return Value to be used when aligning this column.
   */
  public int getColumnAlignmentValue(int colNum)
  {
    return columns[colNum].alignment;
  }


  public int getColumnWidthValue(int colNum)
  {
    return columns[colNum].width;
  }


  /**
   * Return the number of columns in the table.
   */
  public int getColumnCount()
  {
    return columns.length;
  }

  /**
   * Return the title of the column specified.
   *
   * @param colNum  The column number in question.
   *
   * @return Title of the column.
   */
  public String getColumnName(int colNum)
  {
    return columns[colNum].title;
  }


  /**
   * Return the number of rows in the table.
   *
   * @return Number of rows in the table
   */
  public synchronized int getRowCount()
  {
    if ( dataVector == null )
    {
      return 0;
    }
    else
    {
      int size = 0;
      // With hideAcks set, only unacknowledged instances are counted, and getValueAt and the
      // renderer map visible row n to the n-th unacknowledged element of the full list.
      if (hideAcks)
      {
        Iterator<AlarmInstance> pos = dataVector.iterator();
        while (pos.hasNext())
        {
          AlarmInstance inst = pos.next();
          if (!inst.hasBeenAcknowledged())
          {
            size++;
          }
        }
      } else {
        size = dataVector.size();
      }

      // this is where we do the auto TableChanged notification.
      // It is only run if the number of displayed rows changes.
      if (numRowsLastTime != size)
      {
        // A change in the visible row count fires a data-changed event later on the event
        // dispatch thread instead of inline, since getRowCount is called by JTable during
        // painting and firing inline would re-enter the table.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
              fireTableDataChanged();
            }
          });
      }
      // Remembered so the next call fires only when the count actually changes; e.g. 5 then 5
      // fires nothing, 5 then 6 fires once.
      numRowsLastTime = size;
      return size;
    }
  }


  /**
   * Indicate whether a particular cell is editable or not.
   *
   * @param rowNum  Row number of cell in question
   * @param colNum  Column number of cell in question
   *
   * @return Whether the cell is editable or not.
   */
  public boolean isCellEditable(int rowNum, int colNum)
  {
    return false;
  }


  /**
   * Negative indices, such as JTable's -1 for no selection, return null; other indices are
   * visible rows, mapped as in getValueAt.
   */
  public AlarmInstance getAlarmInstance(int rowNum)
  {
    if (rowNum<0)
      return null;
    else
      return visibleRow(rowNum);
  }

  private synchronized AlarmInstance visibleRow(int rowNum)
  {
    if (!hideAcks)
      return dataVector.get(rowNum);
    int n = 0;
    for (AlarmInstance inst : dataVector)
    {
      if (!inst.hasBeenAcknowledged() && n++ == rowNum)
        return inst;
    }
    return null;
  }

  @Override public Class<?> getColumnClass(int columnIndex)
  {
    Class<?> returnValue;
    if ((columnIndex >= 0) && (columnIndex < getColumnCount()))
    {
      // Reporting Boolean for the ack column lets the renderer's checkbox branch handle it.
      if (columnIndex == COLUMN_ACK)
      {
        returnValue = Boolean.class;
      } else {
        returnValue = super.getColumnClass(columnIndex);
      }
    }
    else
    {
      returnValue = Object.class;
    }
    return returnValue;
  }


  /**
   * Retrieve the data to be displayed in a particular cell of the table.
   *
   * @param rowNum  Row number of cell in question
   * @param colNum  Column number of cell in question
   *
   * @return Data from the cell.
   */
  public Object getValueAt(int rowNum, int colNum)
  {
    // This range check uses the visible count from getRowCount, which can be lower than
    // dataVector.size when acknowledged rows are hidden.
    if (( rowNum < 0 ) || ( rowNum >= getRowCount() ))
    {
      return "";
    }
    AlarmInstance row = visibleRow(rowNum);

    row.getAckUserObjectID();
    EmcsObject object = null;
    switch ( colNum )
    {
    case COLUMN_ALARM_DATE_TIME:
      return row.getAlarmDateTimeString();
    case COLUMN_REPORTER:
      object = ObjectsTable.lookup(row.getReporterObjectID());
      if (object != null)
        return object;
      else
        return language.getString("Object.Not.In.Profiles");
    case COLUMN_ALARM_NAME:
      object = ObjectsTable.lookup(row.getAlarmObjectID());
      if (object != null)
        return object;
      else
        return language.getString("Object.Not.In.Profiles");
    case COLUMN_ALARM_STRING:
      return row.getAlarmString();
    case COLUMN_ALARM_COUNT_NOTIFICATION_RX:
      return row.getCountNotification();
    case COLUMN_ALARM_LAST_NOTIFICATION:
      return row.getLastNotificationRxDateTimeString();
    case COLUMN_ACK:
      return row.getIsAcknowledged();
    default:
      return "";
    }
  }

  /**
   * Delete all data in the table.
   */
  public void clearAllData()
  {
    // This is not synchronized with the add methods, so a concurrent add can see the vector
    // emptied partway through its work.
    dataVector.removeAllElements();
    SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          fireTableDataChanged();
        }
      });
  }


  /**
   * Add a row of data to the end of the table.
   * The data will be sorted upon insertion.
   *
   * @param instance  The alarm instance to add.
   */
  synchronized public void addAlarm(AlarmInstance instance)
  {
    AlarmInstance data = getRowIfAlarmInstanceExists(instance.getAlarmInstanceID());

    if (data == null)
      dataVector.addElement(instance);
    Collections.sort(dataVector);
    // A row may have been inserted anywhere by the sort, and size() is one past the last index, so
    // listeners are told about a row that does not exist as such.
    fireTableRowsInserted(dataVector.size(), dataVector.size());
  }

  /**
   * Add a row of data to the end of the table.
   * The data will be sorted upon insertion.
   *
   * @param row  A comma-separated String of alarm instance information.
   */
  synchronized public void addAlarm(String row)
  {
    StringTokenizer st = new StringTokenizer(row,",");
    ArrayList<String> list = new ArrayList<String>();

    while (st.hasMoreTokens())
    {
      list.add(st.nextToken());
    }

    EmcsObjectID alarmObjectID = new EmcsObjectID();
    int alarmInstanceID = -1;
    EmcsObjectID reporterObjectID = new EmcsObjectID();
    String alarmString = "";
    EmcsObjectID ackUserObjectID = new EmcsObjectID();
    int countAlarmRX = -1;
    String alarmDateTime = "";
    String ackDateTime = "";
    String lastNotificationDateTime = "";
    String notificationQuietDateTime = "";
    int countNotificationTX = -1;
    String isActive = "";
    Color IDColor;
    String soundFile = "";
    String pictureFile = "";
    String graphicsFile = "";
    String ackNotes = "";

    try
    {
      // Fields are split on commas, so an alarm string containing a comma shifts every later
      // field; a record with fewer than 26 fields is dropped here through the
      // IndexOutOfBoundsException handler.
      alarmInstanceID = new Integer(list.get(0).trim());
      alarmObjectID.setObjIdTop(new Integer(list.get(1).trim()));
      alarmObjectID.setObjIdMiddle(new Integer(list.get(2).trim()));
      alarmObjectID.setObjIdBottom(new Integer(list.get(3).trim()));
      reporterObjectID.setObjIdTop(new Integer(list.get(4).trim()));
      reporterObjectID.setObjIdMiddle(new Integer(list.get(5).trim()));
      reporterObjectID.setObjIdBottom(new Integer(list.get(6).trim()));
      alarmString = list.get(7).trim();
      ackUserObjectID.setObjIdTop(new Integer(list.get(8).trim()));
      ackUserObjectID.setObjIdMiddle(new Integer(list.get(9).trim()));
      // The middle part read from field 9 is overwritten with 0 right away, so the ack user ID
      // always has a zero middle part whatever the record holds.
      ackUserObjectID.setObjIdMiddle(0);
      ackUserObjectID.setObjIdBottom(new Integer(list.get(10).trim()));
      // field 11 is validated as a number but not used
      new Integer(list.get(11).trim()).intValue();
      alarmDateTime 	= list.get(12).trim();
      ackDateTime = list.get(13).trim();
      lastNotificationDateTime = list.get(14).trim();
      notificationQuietDateTime = list.get(15).trim();
      countAlarmRX = new Integer(list.get(16).trim());
      countNotificationTX = new Integer(list.get(17).trim());
      isActive = list.get(18).trim();
      // Each color part must lie in 0..255; java.awt.Color throws IllegalArgumentException outside
      // that range, which neither handler below catches.
      IDColor = new Color(
                          new Integer( list.get(19).trim() ).intValue(),
                          new Integer( list.get(20).trim() ).intValue(),
                          new Integer( list.get(21).trim() ).intValue()
                          );
      soundFile = list.get(22).trim();
      pictureFile = list.get(23).trim();
      graphicsFile = list.get(24).trim();
      ackNotes = list.get(25).trim();
    }
    catch ( NumberFormatException eNum )
    {
      log.error("NumberFormatException caught", eNum.getCause());
      return;
    }
    catch ( IndexOutOfBoundsException eArr )
    {
      log.error("IndexOutOfBoundsException caught", eArr.getCause());
      return;
    }


    // An instance already in the table is updated in place rather than duplicated, so the same
    // record sent twice yields one row.
    AlarmInstance data = getRowIfAlarmInstanceExists(alarmInstanceID);

    if (data == null)
    {
      data = new AlarmInstance();
      // The row is added before the date fields are parsed, so a date failure below leaves a blank
      // instance in the table with only its earlier fields set.
      dataVector.addElement(data);
    }

    // An all-zero timestamp marks an unset date and leaves the instance's date untouched; any
    // other value must be "date time" separated by a space, e.g. "2000-01-02 03:04:05" gives list
    // entries "2000-01-02" and "03:04:05".
    if (!alarmDateTime.equals("0000-00-00 00:00:00"))
    {
      row = alarmDateTime;
      st = new StringTokenizer(row," ");
      list = new ArrayList<String>();

      while (st.hasMoreTokens())
      {
        list.add(st.nextToken());
      }

      try
      {
        data.setAlarmDateTime(list.get(0),list.get(1));
      }
      catch ( NumberFormatException eNum )
      {
        log.error("NumberFormatException caught", eNum.getCause());
        // Returning here skips every setter below and the sort, so the row stays partly filled
        // until a later record for the same instance ID arrives.
        return;
      }
      catch ( IndexOutOfBoundsException eArr )
      {
        log.error("IndexOutOfBoundsException caught", eArr.getCause());
        return;
      }
    }

    if (!lastNotificationDateTime.equals("0000-00-00 00:00:00"))
    {
      row = lastNotificationDateTime;
      st = new StringTokenizer(row," ");
      list = new ArrayList<String>();

      while (st.hasMoreTokens())
      {
        list.add(st.nextToken());
      }

      try
      {
        data.setLastNotificationRxDateTime(list.get(0),list.get(1));
      }
      catch ( NumberFormatException eNum )
      {
        log.error("NumberFormatException caught", eNum.getCause());
        return;
      }
      catch ( IndexOutOfBoundsException eArr )
      {
        log.error("IndexOutOfBoundsException caught", eArr.getCause());
        return;
      }
    }

    if (!notificationQuietDateTime.equals("0000-00-00 00:00:00"))
    {
      row = notificationQuietDateTime;
      st = new StringTokenizer(row," ");
      list = new ArrayList<String>();

      while (st.hasMoreTokens())
      {
        list.add(st.nextToken());
      }

      try
      {
        data.setNotificationQuietDateTime(list.get(0),list.get(1));
      }
      catch ( NumberFormatException eNum )
      {
        log.error("NumberFormatException caught", eNum.getCause());
        return;
      }
      catch ( IndexOutOfBoundsException eArr )
      {
        log.error("IndexOutOfBoundsException caught", eArr.getCause());
        return;
      }
    }

    if (!ackDateTime.equals("0000-00-00 00:00:00"))
    {
      row = ackDateTime;
      st = new StringTokenizer(row," ");
      list = new ArrayList<String>();

      while (st.hasMoreTokens())
      {
        list.add(st.nextToken());
      }

      try
      {
        data.setAckDateTime(list.get(0),list.get(1));
      }
      catch ( NumberFormatException eNum )
      {
        log.error("NumberFormatException caught", eNum.getCause());
        return;
      }
      catch ( IndexOutOfBoundsException eArr )
      {
        log.error("IndexOutOfBoundsException caught", eArr.getCause());
        return;
      }
    }

    data.setAckUserObjectID(ackUserObjectID.toString());
    data.setAlarmObjectID(alarmObjectID.toString());
    data.setAlarmInstanceID(alarmInstanceID);
    data.setAlarmString(alarmString);
    data.setReporterObjectID(reporterObjectID.toString());
    data.setCountNotification(countNotificationTX);
    data.setCountAlarmRx(countAlarmRX);
    data.setAlarmColor(IDColor.getRed(),IDColor.getGreen(),IDColor.getBlue());
    data.setSoundFile(soundFile);
    data.setPictureFile(pictureFile);
    data.setGraphicsFile(graphicsFile);
    data.setActiveFlag(isActive);
    data.setAckNotes(ackNotes);

    // Rows are kept sorted by AlarmInstance's natural order, so row indices change after every
    // insertion and callers must not hold on to an index across an add.
    Collections.sort(dataVector);
    fireTableRowsInserted(dataVector.size(), dataVector.size());
  }

  /**
   * Add a row of alarm data to the table.
   * The data will be sorted upon insertion.
   *
   * @param packet  An EMCS Packet with attributes pertinent to an alarm
   */
  synchronized public void addAlarm(Packet packet)
  {
    EmcsObject object = new EmcsObject();

    try
    {
      // A parse failure is only logged; the lookups below then run on an unfilled object, and a
      // missing numeric attribute makes the Integer conversion throw NumberFormatException out of
      // this method.
      object.parsePacket(packet);
    }
    catch ( EmcsObject.EmcsObjectException e )
    {
      log.error("EmcsObjectException caught", e.getCause());
    }


    // Pull the alarm attributes from the parsed packet by attribute id.
    EmcsObjectID alarmObjectID = packet.from;
    int alarmInstanceID =
      new Integer(object.getSimpleAttribute((short) 64));   // alarm instance id
    String reporterObjectID =
      object.getSimpleAttribute((short) 73);               // reporter object id
    String alarmString =
      object.getSimpleAttribute((short) 76).trim();        // alarm string

    String alarmRxDate = object.getSimpleAttribute((short) 74);
    String alarmRxTime = object.getSimpleAttribute((short) 75);
    String notificationQuietTimeDate =
      object.getSimpleAttribute((short) 87);
    String notificationQuietTimeTime =
      object.getSimpleAttribute((short) 88);

    int countNotificationTx = new Integer(
                                          object.getSimpleAttribute((short) 78));
    int countAlarmRx = new Integer(
                                   object.getSimpleAttribute((short) 77));
    Color alarmColor = new Color(
                                 new Integer(object.getSimpleAttribute((short) 67)).intValue(),
                                 new Integer(object.getSimpleAttribute((short) 68)).intValue(),
                                 new Integer(object.getSimpleAttribute((short) 69)).intValue()
                                 );
    String soundFile = object.getSimpleAttribute((short) 70);
    String pictureFile = object.getSimpleAttribute((short) 71);
    String graphicsFile = object.getSimpleAttribute((short) 72);

    AlarmInstance data = getRowIfAlarmInstanceExists(alarmInstanceID);

    if (data == null)
    {
      data = new AlarmInstance();
      // New alarms go in at the front, but the sort that follows decides their final row.
      dataVector.add(0, data);
    }

    data.setAlarmObjectID(alarmObjectID.toString());
    data.setAlarmInstanceID(alarmInstanceID);
    data.setAlarmString(alarmString);
    data.setAlarmDateTime(alarmRxDate, alarmRxTime);
    data.setNotificationQuietDateTime(
                                      notificationQuietTimeDate,
                                      notificationQuietTimeTime
                                      );
    data.setReporterObjectID(reporterObjectID);
    data.setCountNotification(countNotificationTx);
    data.setCountAlarmRx(countAlarmRx);
    data.setAlarmColor(
                       alarmColor.getRed(),
                       alarmColor.getGreen(),
                       alarmColor.getBlue()
                       );
    data.setSoundFile(soundFile);
    data.setPictureFile(pictureFile);
    data.setGraphicsFile(graphicsFile);
    // The last notification time is stamped by the instance itself, and the active flag is forced
    // to "1", since a packet always reports a live alarm.
    data.setLastNotificationRxDateTime();
    data.setActiveFlag("1");

    Collections.sort(dataVector);

    if (!muteAlarms)
    {
      // The URL is built even when soundFile is empty, giving a path ending in "alarmSounds/";
      // that URL is still played because the empty-name check below has no body.
      final String stringURL = "http://" +
        UserSettings.instance().getUserSetting(
                                               UserSettings.SettingItem.GRAPHIC_HOST_ADDRESS)
        + "/" + "alarmSounds" + "/" + data.soundFile;

      if (!data.soundFile.equals(""))
        {
        }
      // Playback runs on its own low-priority thread so fetching and playing audio never blocks
      // the caller, which holds this model's lock.
      Thread runner = new Thread()
      {
        public void run()
        {
          try
          {
            URL url = new URL( stringURL );
            AudioPlayer.playAudio( url );
          }
          catch ( IOException e )
          {
            log.error("IOException caught", e.getCause());
          }  // catch
        } // run
      }; // Anonymous Thread
      runner.setPriority(Thread.MIN_PRIORITY);
      runner.start();
    }
    // Table listeners are notified on the event dispatch thread, as Swing requires for model
    // change events.
    SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          fireTableDataChanged();
        }
      });
  } // addAlarm


  private AlarmInstance getRowIfAlarmInstanceExists(int alarmInstanceID)
  {
    AlarmInstance result = null;
    Iterator<AlarmInstance> pos = dataVector.iterator();
    while (pos.hasNext())
    {
      AlarmInstance data = pos.next();
      // The loop runs to the end, so if two entries share an instance ID the last one found is
      // returned.
      if (data.getAlarmInstanceID() == alarmInstanceID)
      {
        result = data;
      }
    }
    return result;
  }

  /**
   * Delete the top row of the table.
   */
  public void removeTopRow()
  {
    if ( dataVector.isEmpty() )
    {
      return;
    }

    // Removes whatever sorts first, which is not always the newest alarm.
    dataVector.remove(0);
    fireTableRowsDeleted(0, 0);
  }

  /**
   * Encapsulates information regarding a single column of the table.
   */
  private static class ColumnData
  {
    public String title;
    public int width;
    public int alignment;

    public ColumnData(String title, int width, int alignment)
    {
      this.title = title;
      this.width = width;
      this.alignment = alignment;
    }
  }

  public DefaultTableCellRenderer getEmcsCellRenderer()
  {
    return new EmcsTableCellRenderer();
  }

  private class EmcsTableCellRenderer extends DefaultTableCellRenderer
  {
    private static final long serialVersionUID = 100;

    ObjectsTable objTable;
    ConstantTable constTab;
    JCheckBox checkBox;
    public EmcsTableCellRenderer()
    {
      super();
      checkBox = new JCheckBox();
      objTable = ObjectsTable.instance();
      constTab = ConstantTable.instance();
    }

    public java.awt.Component getTableCellRendererComponent(
                                                            JTable table,
                                                            Object value,
                                                            boolean isSelected,
                                                            boolean hasFocus,
                                                            int row,
                                                            int column
                                                            )
    {
      // Rows alternate white and light gray, with the selected color taking priority on either.
      Color selectedColor = new Color(204, 204, 255);
      Color veryLightGray = new Color(225, 225, 225);

      Component renderer = super.getTableCellRendererComponent(
                                                               table,
                                                               value,
                                                               isSelected,
                                                               hasFocus,
                                                               row,
                                                               column
                                                               );

      if ( row % 2 == 0 )
      {
        renderer.setBackground(isSelected ? selectedColor : Color.white);
      }
      else
      {
        renderer.setBackground(
                               isSelected ? selectedColor : veryLightGray
                               );
      }

      // The row index is mapped through the visible rows of dataVector, so this depends on the
      // table showing rows in model order with no sorter or filter.
      AlarmInstance data = visibleRow(row);
      // Text takes the alarm's own color, so alarms stay distinguishable whatever the row
      // background.
      renderer.setForeground(data.getAlarmColor());

      // If the model's "value" is a boolean, then create a cell containing
      // a checkbox centered to its alignment and colored to the alarm's color.
      // Return this cellRenderer.
      if (value instanceof Boolean)
      {
        // One checkbox is shared by every boolean cell; it works only because each cell is painted
        // before the next one is rendered.
        checkBox.setSelected(((Boolean) value).booleanValue());

        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setForeground(data.getAlarmColor());
        checkBox.setBackground(renderer.getBackground());
        return checkBox;
      } else {
        return renderer;
      }



    } // getTableCellRendererComponent
  } // EmcsTableCellRenderer

} // AlarmDisplayTableModel
