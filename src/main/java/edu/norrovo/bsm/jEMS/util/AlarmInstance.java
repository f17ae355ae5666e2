/*
 * Holds the state of one alarm occurrence: the IDs of the alarm object, reporter, acknowledging
 * user and cancelling user, its text, media file names, colour, counters and five timestamps. It
 * converts those timestamps between GregorianCalendar objects and text laid out as year-month-day
 * and hour:minute:second. Each String-pair setter splits the date on hyphens and the time on
 * colons to build a calendar, and each ...String getter formats a calendar back into that layout.
 * Acknowledgement is worked out from the ack user ID rather than stored on its own, and compareTo
 * uses it together with the last receipt time to order alarms.
 */
package edu.norrovo.bsm.jEMS.util;

import edu.norrovo.bsm.common.entity.EmcsObjectID;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

/**
 * Two distinct instances with the same acknowledgement status and the same receipt time compare as
 * 0 under this ordering.
 */
public class AlarmInstance implements Comparable<AlarmInstance> {
    /**
     * These fields are package-private, so other classes in this package can read or write them
     * without going through the setters.
     */
    EmcsObjectID alarmObjectID, reporterObjectID;
    /**
     * ackUserObjectID alone decides acknowledgement for hasBeenAcknowledged and getIsAcknowledged:
     * null, or a getObjIdTop() of zero, means not acknowledged.
     */
    EmcsObjectID ackUserObjectID, cancelUserObjectID;

    String alarmString;
    
    // the alarm instance first occur time
    GregorianCalendar alarmDateTime; 
    
    // the quiet time stamp for this alarm stamp
    GregorianCalendar notificationQuietDateTime;

    // the time stamp for alarm instance lastest message been received
    GregorianCalendar lastNotificationRxDateTime;

    /**
     * Both stay null until set, and while null their String getters return a fixed placeholder
     * instead of a formatted time.
     */
    GregorianCalendar cancelAlarmDateTime, ackDateTime;
    /**
     * The counters and the instance ID are stored exactly as given; nothing in this class
     * increments them.
     */
    int countNotification, alarmInstanceID, countAlarmRx;
    /**
     * Stays null until setAlarmColor is called.
     */
    Color alarmColor;
    /**
     * These fields are public and also have setters, so they can change without passing through
     * this class's methods.
     */
    public String soundFile, pictureFile, graphicsFile;
    public String ackNotes;

    /**
     * Only setActiveFlag writes this field, from a string flag.
     */
    boolean isActive;
    /**
     * Caches the last getIsAcknowledged result; setIsAcknowledged can write it, but the next
     * getIsAcknowledged recomputes it from ackUserObjectID.
     */
    Boolean isAcknowledged = false; 

    /**
     * Applies the same test as hasBeenAcknowledged on every call and stores the answer in
     * isAcknowledged before returning it.
     */
    public Boolean getIsAcknowledged() {
        if (ackUserObjectID != null) {
            if (ackUserObjectID.getObjIdTop() == 0) {
                isAcknowledged = false;
            } else{isAcknowledged = true;}
        } else{
            isAcknowledged = false;
        }
        return isAcknowledged;
    }
    /**
     * hasBeenAcknowledged and compareTo never read the value set here, and the next
     * getIsAcknowledged call overwrites it.
     */
    public void setIsAcknowledged(Boolean isAcknowledged) {
        this.isAcknowledged = isAcknowledged;
    }
    public void setAckNotes(String ackNotes){
        // A null argument keeps any earlier notes rather than clearing them.
        if(ackNotes == null){
            return;
        }

        this.ackNotes=ackNotes;
    }

    public String getAckNotes(){
        // Callers get an empty string, never null, when no notes were set.
        if(ackNotes == null){
            return "";
        }

        return this.ackNotes;
    }


    /**
     * Stamps the receipt time with the current moment in the default time zone and locale.
     */
    public void setLastNotificationRxDateTime () {
        lastNotificationRxDateTime = new GregorianCalendar();
    }

    /**
     * Stores the given reference as is; passing null unsets the time, which the String getter then
     * reports as an empty string.
     */
    public void setLastNotificationRxDateTime (GregorianCalendar lastNotifDateTime) {
        lastNotificationRxDateTime = lastNotifDateTime;
    }

      /**
       * Expects the date as year-month-day and the time as hour:minute:second, so "09:05:30" gives
       * hour 9, minute 5 and second 30. Fewer than three tokens throws IndexOutOfBoundsException,
       * non-numeric text throws NumberFormatException, and tokens past the third are ignored.
       */
      public void setLastNotificationRxDateTime (String date, String time) {
        ArrayList <String> dateList = new ArrayList<String>();
        ArrayList <String> timeList = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(date, "-");
        while (st.hasMoreTokens()) {
            dateList.add(st.nextToken());
        }
        st = new StringTokenizer(time, ":");
        while (st.hasMoreTokens()) {
            timeList.add(st.nextToken());
        }
        // Calendar months count from zero, so a month token "07" becomes 6. The calendar is
        // lenient by default, so an out-of-range value such as month 13 rolls into the next year
        // instead of failing.
        lastNotificationRxDateTime = new GregorianCalendar(Integer.parseInt(dateList.get(0)), Integer.parseInt(dateList.get(1))-1, Integer.parseInt(dateList.get(2)), Integer.parseInt(timeList.get(0)), Integer.parseInt(timeList.get(1)), Integer.parseInt(timeList.get(2)));

    }
    
        /**
         * An unset receipt time gives an empty string here, where the other String getters give
         * the zero placeholder.
         */
        public String getLastNotificationRxDateTimeString () {
        
            if (lastNotificationRxDateTime == null) {
                return "";
            }
           
            int year = lastNotificationRxDateTime.get(Calendar.YEAR);
            // MONTH is zero-based, so one is added back to print the calendar month, undoing the
            // minus one applied when parsing.
            int month = lastNotificationRxDateTime.get(Calendar.MONTH)+1;
            int date = lastNotificationRxDateTime.get(Calendar.DAY_OF_MONTH);
            int hour = lastNotificationRxDateTime.get(Calendar.HOUR_OF_DAY);
            int minute = lastNotificationRxDateTime.get(Calendar.MINUTE);
            int second = lastNotificationRxDateTime.get(Calendar.SECOND);
            // Each field below 10 gets one leading zero, so minute 5 becomes "05" while 12 stays
            // "12"; the year gets the same single-zero rule, so any year of 10 or more prints
            // unchanged.
            String strYear = (year < 10) ? "0" + (new Long(year)).toString() : (new Long(year)).toString();
            String strMonth = (month < 10) ? "0" + (new Long(month)).toString() : (new Long(month)).toString();
            String strDay = (date < 10) ? "0" + (new Long(date)).toString() : (new Long(date)).toString();
            String strHour = (hour < 10) ? "0" + (new Long(hour)).toString() : (new Long(hour)).toString();
            String strMinute = (minute < 10) ? "0" + (new Long(minute)).toString() : (new Long(minute)).toString();
            String strSecond = (second < 10) ? "0" + (new Long(second)).toString() : (new Long(second)).toString();

            // The result is the date, a space, then the time; a caller must split it at the space
            // before passing the parts back to a String setter.
            String dateTime = strYear + "-" + strMonth + "-" + strDay + " ";
            dateTime += strHour + ":" + strMinute + ":" + strSecond;
            return dateTime;
    }
    

    /**
     * Returns the stored calendar itself, so changes a caller makes to it also change this alarm's
     * receipt time and its sort position.
     */
    public GregorianCalendar getLastNotificationRxDateTime () {
        return lastNotificationRxDateTime;
    }

    public void setAlarmObjectID (String alarmObjectID) {
       // Builds the ID through EmcsObjectID's String constructor, so what text is accepted depends
       // on that class.
       this.alarmObjectID = new EmcsObjectID(alarmObjectID);
    }

    public void setAlarmObjectID (EmcsObjectID alarmObjectID) {
        this.alarmObjectID = alarmObjectID;

    }

    public boolean getActiveFlag() {
        return isActive;
    }

    public void setActiveFlag (String flag) {
        // Only the exact string "1" sets the flag; any other value, "true" included, clears it,
        // and a null flag throws NullPointerException.
        if (flag.equals("1"))   isActive = true;
        else   isActive  = false;
    }
    
    public EmcsObjectID getAlarmObjectID () {
        return alarmObjectID;
    }

    public void setReporterObjectID (String reporterObjectID) {
       this.reporterObjectID = new EmcsObjectID(reporterObjectID);
    }

    public void setReporterObjectID (EmcsObjectID reporterObjectID) {
        this.reporterObjectID = reporterObjectID;
    }
    
    public EmcsObjectID getReporterObjectID () {
        return reporterObjectID;
    }

    public void setCancelUserObjectID (String cancelUserObjectID) {
        this.cancelUserObjectID = new EmcsObjectID(cancelUserObjectID);
    }

    public void setCancelUserObjectID (EmcsObjectID cancelUserObjectID) {
        this.cancelUserObjectID = cancelUserObjectID;
    }

    public EmcsObjectID getCancelUserObjectID () {
        return cancelUserObjectID;
    }

    public void setAckUserObjectID (String ackUserObjectID) {
        this.ackUserObjectID = new EmcsObjectID(ackUserObjectID);
    }

    public void setAckUserObjectID (EmcsObjectID ackUserObjectID) {
        this.ackUserObjectID = ackUserObjectID;
    }

    public EmcsObjectID getAckUserObjectID () {
        return ackUserObjectID;
    }

    public void setAlarmString (String alarmString) {
        this.alarmString = alarmString;
    }

    public String getAlarmString () {
        return alarmString;
    }
    
    public void setSoundFile (String soundFile) {
        this.soundFile = soundFile;
    }

    public String getSoundFile () {
        return soundFile;
    }

    public void setPictureFile (String pictureFile) {
        this.pictureFile = pictureFile;
    }

    public String getPictureFile () {
        return pictureFile;
    }

    public void setGraphicsFile (String graphicsFile) {
        this.graphicsFile = graphicsFile;
    }

    public String getGraphicsFile () {
        return graphicsFile;
    }

    public void setAlarmColor (int Red, int Green, int Blue) {
        // java.awt.Color throws IllegalArgumentException for any component outside 0 to 255, and
        // the previous colour then stays in place.
        alarmColor = new Color(Red, Green, Blue);
    }

    public Color getAlarmColor () {
        return alarmColor;
    }
    
    public void setCountNotification (int count) {
        countNotification = count;
    }

    public int getCountNotification () {
        return countNotification;
    }
   
    public void setCountAlarmRx (int count) {
        countAlarmRx = count;
    }

    public int getCountAlarmRx () {
        return countAlarmRx;
    }
   
    // a unique ID for each alarm instance
    public void setAlarmInstanceID (int alarmInstanceID) {
        this.alarmInstanceID = alarmInstanceID;
    }

    public int getAlarmInstanceID () {
        return alarmInstanceID;
    }

    /**
     * Follows the same parsing rules as setLastNotificationRxDateTime(String, String) and catches
     * no exceptions.
     */
    public void setAlarmDateTime (String date, String time) {
        ArrayList <String> dateList = new ArrayList<String>();
        ArrayList <String> timeList = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(date, "-");
        while (st.hasMoreTokens()) {
            dateList.add(st.nextToken());
        }
        st = new StringTokenizer(time, ":");
        while (st.hasMoreTokens()) {
            timeList.add(st.nextToken());
        }
        alarmDateTime = new GregorianCalendar(Integer.parseInt(dateList.get(0)), Integer.parseInt(dateList.get(1))-1, Integer.parseInt(dateList.get(2)), Integer.parseInt(timeList.get(0)), Integer.parseInt(timeList.get(1)), Integer.parseInt(timeList.get(2)));

    }

    public void setAlarmDateTime (GregorianCalendar alarmDateTime) {
        this.alarmDateTime = alarmDateTime;
    }


    // Return the DB format date-time string
    public String getAlarmDateTimeString () {
        String result = new String();
        // The placeholder puts its four-digit group last, while a formatted time starts with the
        // year.
        if (alarmDateTime == null) {
            return "00-00-0000 00:00:00";
        }
        int year = alarmDateTime.get(Calendar.YEAR);
        int month = alarmDateTime.get(Calendar.MONTH)+1;
        int date = alarmDateTime.get(Calendar.DAY_OF_MONTH);
        int hour = alarmDateTime.get(Calendar.HOUR_OF_DAY);
        int minute = alarmDateTime.get(Calendar.MINUTE);
        int second = alarmDateTime.get(Calendar.SECOND);
        String strYear = (year < 10) ? "0" + (new Long(year)).toString() : (new Long(year)).toString();
        String strMonth = (month < 10) ? "0" + (new Long(month)).toString() : (new Long(month)).toString();
        String strDay = (date < 10) ? "0" + (new Long(date)).toString() : (new Long(date)).toString();
        String strHour = (hour < 10) ? "0" + (new Long(hour)).toString() : (new Long(hour)).toString();
        String strMinute = (minute < 10) ? "0" + (new Long(minute)).toString() : (new Long(minute)).toString();
        String strSecond = (second < 10) ? "0" + (new Long(second)).toString() : (new Long(second)).toString();

        result = strYear + "-" + strMonth + "-" + strDay + " ";
        result += strHour + ":" + strMinute + ":" + strSecond;
        return result;
    }
    public GregorianCalendar getAlarmDateTime () {
        return alarmDateTime;
    }

    // set the alarm cancel date time
    public void setCancelAlarmDateTime (String date, String time) {
        ArrayList <String> dateList = new ArrayList<String>();
        ArrayList <String> timeList = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(date, "-");
        while (st.hasMoreTokens()) {
            dateList.add(st.nextToken()); 
        }
        st = new StringTokenizer(time, ":");
        while (st.hasMoreTokens()) {
            timeList.add(st.nextToken());
        }

        // A parsing error here propagates to the caller; only setNotificationQuietDateTime catches
        // any.
        cancelAlarmDateTime = new GregorianCalendar(Integer.parseInt(dateList.get(0)), Integer.parseInt(dateList.get(1))-1, Integer.parseInt(dateList.get(2)), Integer.parseInt(timeList.get(0)), Integer.parseInt(timeList.get(1)), Integer.parseInt(timeList.get(2)));

    }
    
    // return the alarm cancel time by DB format
    public String getCancelAlarmDateTimeString () {
        String result = new String();

        // Return a placeholder time if the alarm cancel time is not set
        if (cancelAlarmDateTime == null) {
            return "00-00-0000 00:00:00";
        }

        int year = cancelAlarmDateTime.get(Calendar.YEAR);
        int month = cancelAlarmDateTime.get(Calendar.MONTH)+1;
        int date = cancelAlarmDateTime.get(Calendar.DAY_OF_MONTH);
        int hour = cancelAlarmDateTime.get(Calendar.HOUR_OF_DAY);
        int minute = cancelAlarmDateTime.get(Calendar.MINUTE);
        int second = cancelAlarmDateTime.get(Calendar.SECOND);
        String strYear = (year < 10) ? "0" + (new Long(year)).toString() : (new Long(year)).toString();
        String strMonth = (month < 10) ? "0" + (new Long(month)).toString() : (new Long(month)).toString();
        String strDay = (date < 10) ? "0" + (new Long(date)).toString() : (new Long(date)).toString();
        String strHour = (hour < 10) ? "0" + (new Long(hour)).toString() : (new Long(hour)).toString();
        String strMinute = (minute < 10) ? "0" + (new Long(minute)).toString() : (new Long(minute)).toString();
        String strSecond = (second < 10) ? "0" + (new Long(second)).toString() : (new Long(second)).toString();

        result = strYear + "-" + strMonth + "-" + strDay + " ";
        result += strHour + ":" + strMinute + ":" + strSecond;
        return result;
    }
    // return the alarm cancel time by Calendar format
    public GregorianCalendar getCancelAlarmDateTime () {
        return cancelAlarmDateTime;
    }

    public void setCancelAlarmDateTime (GregorianCalendar alarmCancelDateTime) {
        this.cancelAlarmDateTime = alarmCancelDateTime;
    }
    
    /**
     * Applies the same test as getIsAcknowledged but leaves the isAcknowledged field untouched;
     * compareTo relies on this method.
     */
    public boolean hasBeenAcknowledged () {
        if (ackUserObjectID != null) {
            if (ackUserObjectID.getObjIdTop() == 0)  return false;
            else  return true;
        }
        else  return false;
    }

    //set the ack time by DB format string
    public void setAckDateTime (String date, String time) {
        ArrayList <String> dateList = new ArrayList<String>();
        ArrayList <String> timeList = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(date, "-");
        while (st.hasMoreTokens()) {
            dateList.add(st.nextToken());
        }
        st = new StringTokenizer(time, ":");
        while (st.hasMoreTokens()) {
            timeList.add(st.nextToken());
        }

        ackDateTime = new GregorianCalendar(Integer.parseInt(dateList.get(0)), Integer.parseInt(dateList.get(1))-1, Integer.parseInt(dateList.get(2)), Integer.parseInt(timeList.get(0)), Integer.parseInt(timeList.get(1)), Integer.parseInt(timeList.get(2)));
       
    }

    /**
     * Stores the given reference without copying it; null returns the String getter to its
     * placeholder.
     */
    public void setAckDateTime (GregorianCalendar ackDateTime) {
        this.ackDateTime = ackDateTime;
    }
    
    // get the ack time by DB format string
    public String getAckDateTimeString () {
        String result = new String();
        if (ackDateTime == null) {
            return "00-00-0000 00:00:00";
        }
        int year = ackDateTime.get(Calendar.YEAR);
        int month = ackDateTime.get(Calendar.MONTH)+1;
        int date = ackDateTime.get(Calendar.DAY_OF_MONTH);
        int hour = ackDateTime.get(Calendar.HOUR_OF_DAY);
        int minute = ackDateTime.get(Calendar.MINUTE);
        int second = ackDateTime.get(Calendar.SECOND);
        String strYear = (year < 10) ? "0" + (new Long(year)).toString() : (new Long(year)).toString();
        String strMonth = (month < 10) ? "0" + (new Long(month)).toString() : (new Long(month)).toString();
        String strDay = (date < 10) ? "0" + (new Long(date)).toString() : (new Long(date)).toString();
        String strHour = (hour < 10) ? "0" + (new Long(hour)).toString() : (new Long(hour)).toString();
        String strMinute = (minute < 10) ? "0" + (new Long(minute)).toString() : (new Long(minute)).toString();
        String strSecond = (second < 10) ? "0" + (new Long(second)).toString() : (new Long(second)).toString();

        result = strYear + "-" + strMonth + "-" + strDay + " ";
        result += strHour + ":" + strMinute + ":" + strSecond;

        return result;
    }

    public GregorianCalendar getAckDateTime () {
        return ackDateTime;
    }

    // set the quiet time, DB format YYYY-mm-dd hh:mm:ss
    public void setNotificationQuietDateTime (String date, String time) {
        ArrayList <String> dateList = new ArrayList<String>();
        ArrayList <String> timeList = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(date, "-");
        while (st.hasMoreTokens()) {
            dateList.add(st.nextToken());
        }
        st = new StringTokenizer(time, ":");
        while (st.hasMoreTokens()) {
            timeList.add(st.nextToken());
        }
        // Only NumberFormatException is caught, so a date or time with fewer than three parts
        // still throws IndexOutOfBoundsException.
        try{
            notificationQuietDateTime = new GregorianCalendar(Integer.parseInt(dateList.get(0)), Integer.parseInt(dateList.get(1))-1, Integer.parseInt(dateList.get(2)), Integer.parseInt(timeList.get(0)), Integer.parseInt(timeList.get(1)), Integer.parseInt(timeList.get(2)));
        }catch(NumberFormatException ex){
            //if the time is not properly set, the default time is now + 1 hour
            notificationQuietDateTime = new GregorianCalendar();
            // The added hour rolls over the day when needed, so a failed parse at 23:30 yields
            // 00:30 on the next day.
            notificationQuietDateTime.add(Calendar.HOUR, 1);
        }

    }
    public void setNotificationQuietDateTime (GregorianCalendar quiteTime) {
        this.notificationQuietDateTime = quiteTime;
    }

    // get the quiet time by DB format string
    public String getNotificationQuietDateTimeString () {
        String result = new String();
        if (notificationQuietDateTime == null) {
            return "00-00-0000 00:00:00";
        }
        int year = notificationQuietDateTime.get(Calendar.YEAR);
        int month = notificationQuietDateTime.get(Calendar.MONTH)+1;
        int date = notificationQuietDateTime.get(Calendar.DAY_OF_MONTH);
        int hour = notificationQuietDateTime.get(Calendar.HOUR_OF_DAY);
        int minute = notificationQuietDateTime.get(Calendar.MINUTE);
        int second = notificationQuietDateTime.get(Calendar.SECOND);
        String strYear = (year < 10) ? "0" + (new Long(year)).toString() : (new Long(year)).toString();
        String strMonth = (month < 10) ? "0" + (new Long(month)).toString() : (new Long(month)).toString();
        String strDay = (date < 10) ? "0" + (new Long(date)).toString() : (new Long(date)).toString();
        String strHour = (hour < 10) ? "0" + (new Long(hour)).toString() : (new Long(hour)).toString();
        String strMinute = (minute < 10) ? "0" + (new Long(minute)).toString() : (new Long(minute)).toString();
        String strSecond = (second < 10) ? "0" + (new Long(second)).toString() : (new Long(second)).toString();

        result = strYear + "-" + strMonth + "-" + strDay + " ";
        result += strHour + ":" + strMinute + ":" + strSecond;
        return result;
    }

    // get the quiet tiem by Calendar format
    public GregorianCalendar getNotificationQuietDateTime () {
        // An unset quiet time gives a fresh current-time calendar on each call without storing it,
        // so this getter never returns null even though the String getter still reports the
        // placeholder.
        if (notificationQuietDateTime == null) return new GregorianCalendar();
        return notificationQuietDateTime;
    }

    @Override
    public int compareTo(AlarmInstance obj) {
        int result = -1;

        // Acknowledgement status is compared first, so receipt time orders alarms only within the
        // same status. A null obj throws NullPointerException here, before the try block.
        if ((this.hasBeenAcknowledged() == false) && (obj.hasBeenAcknowledged() == true)) {
            // we want to put this object higher in the list(smaller return number)
            return -1;
        } else if ((this.hasBeenAcknowledged() == true) && (obj.hasBeenAcknowledged() == false)) {
            // we want to put this object lower in the list(higher return number)
            return 1;
        }
        try {

            // Newer last receipt sorts first. An unset receipt time sorts after any set one, and
            // two unset receipt times compare equal.
            if (this.getLastNotificationRxDateTime() == null || obj.getLastNotificationRxDateTime() == null) {
                result = (this.getLastNotificationRxDateTime() == null ? 1 : 0) - (obj.getLastNotificationRxDateTime() == null ? 1 : 0);
            } else if (this.getLastNotificationRxDateTime().after(obj.getLastNotificationRxDateTime())) {
                result = -1;
            } else if (this.getLastNotificationRxDateTime().before(obj.getLastNotificationRxDateTime()))  {
                result = 1;
            } else result = 0;
        } catch (NullPointerException ex) {
        }
        return result;
    }
}
