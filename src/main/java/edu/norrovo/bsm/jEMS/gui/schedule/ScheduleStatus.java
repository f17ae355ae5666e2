package edu.norrovo.bsm.jEMS.gui.schedule;

import com.obvovel.util.sql.SQLFormatterManager;

import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.jEMS.util.db.EmcsDBConnectionFactory;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.GregorianCalendar;

public class ScheduleStatus {
	
	public static final int SCHEDULE_TYPE_INCLUDE = 1;
	
	public static final int SCHEDULE_TYPE_REGULAR = 0;
	
	public static final int STAT_SPECIAL_EVENT = 3;	
	public static final int STAT_UNIQUE_DAY = 2;	
	public static final int STAT_DAY_TYPE = 1;	
	public static final int STAT_DEFAULT = 0;	
	
	public ScheduleStatus()
	{
		
	}	
	
	public static int getCurrentStatus(EmcsObjectID scheduleID) throws Exception
	{		
		int result = -1;
		
		GregorianCalendar gc = new GregorianCalendar();
		// The query is built for the current local date and time.
		String sql = SQLFormatterManager.instance().createGetCurrentStatusQuery(gc, scheduleID);
		Connection conn = EmcsDBConnectionFactory.instance().getMainDBConnection();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);

			int workPriority = 0;
			int highestPriority = 0;
			
			// Only rows whose combined priority is strictly above zero can be chosen. When several
			// rows tie, the first one returned wins. With no such rows the result stays -1.
			while (rs.next()) {
				//combine the second column (weighted by ten) and the first column into one priority value
				workPriority = rs.getInt(2) * 10 + rs.getInt(1);
				//if this priority is the highest so far, then keep it
				if(workPriority > highestPriority){
					highestPriority = workPriority;
					result = rs.getInt(3);
				}			
			}
		} finally {
			// These closes run even if the query or any row read throws.
			try {
				if (rs != null) rs.close();
			} finally {
				try {
					if (stmt != null) stmt.close();
				} finally {
					conn.close();
				}
			}
		}
		
		return result;
	}

}
