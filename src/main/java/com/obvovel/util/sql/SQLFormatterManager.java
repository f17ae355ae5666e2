/*
 * Builds SQL statement text for a PostgreSQL database of building-control objects, schedules,
 * alarms, history and trend data, user groups and UI views, and returns each statement as a
 * String. Objects are addressed by a top, middle and bottom integer ID triple that is written
 * straight into the text as numbers. Caller-supplied strings that end up inside quote marks first
 * pass through escapeLiteral, which doubles each single quote. One shared instance is reached
 * through instance(). It has no instance fields, so its builders can be called in any order; only
 * the profile and hardware-list builders also read the current user's permission acronym from
 * Session when they run.
 */
package com.obvovel.util.sql;

import edu.norrovo.bsm.common.comm.Protocol;
import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsAcronym;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.jEMS.gui.schedule.ObjSchedule;
import edu.norrovo.bsm.jEMS.model.ConfigurationTableModel;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each builder depends only on its arguments, class constants, Protocol and ConstantTable values
 * and, in two cases, Session. Building the same query twice with the same inputs yields the same
 * text, except where Session state has changed in between.
 */
public class SQLFormatterManager {
	
	/**
	 * A PostgreSQL JDBC URL starts with this prefix, followed by host, optional port and database
	 * name.
	 */
	private static final String POSTGRESQL_JDBC_PREFIX = "jdbc:postgresql://";
	/**
	 * Fully qualified class name of the PostgreSQL JDBC driver, for loading by name.
	 */
	private static final String POSTGRESQL_DRIVER = "org.postgresql.Driver";
	/**
	 * The standard default port that a PostgreSQL server listens on.
	 */
	private static final int POSTGRESQL_PORT = 5432;
	
	/**
	 * Stays null until the first call to instance() creates the shared object.
	 */
	private static SQLFormatterManager instance = null;
	
	
	
	/**
	 * Returns the only instance of the SQLFormatterManager
	 * @return The instance of the SQLFormatterManager
	 */
	public static SQLFormatterManager instance() {
		// The object is created lazily on the first call, and every later call returns that same
		// object. The constructor is private, so this is the only way to obtain one.
		if(instance == null) instance = new SQLFormatterManager();
		return instance;
	}
	
	/**
	 * Constructor.
	 *
	 */
	private SQLFormatterManager() {
	}
	
	/**
	 * Returns the database connection prefix
	 * @return The database connection prefix
	 */
	public String getJDBCPrefix() {
		return POSTGRESQL_JDBC_PREFIX;
	}
	
	/**
	 * Returns the database connection driver
	 * @return The database connection driver
	 */
	public String getJDBCDriver() {
		return POSTGRESQL_DRIVER;
	}
	
	/**
	 * Returns the database connection port number
	 * @return The database connection port number
	 */
	public int getJDBCPort() {
		return POSTGRESQL_PORT;
	}
	
	
	/**
	 * Preparation for the complex SQL query needed to fill the tree with the information stored in the database
	 * @param objIdTop The current user database object ID
	 * @return The formatted query (a String object)
	 */
	public String createProfileQuery(int objIdTop) {
		// Selects every object row visible to one user, together with that user's group permission
		// flags and the CB schedule columns. LEFT JOINs to OBJ_AI, OBJ_AO, OBJ_DI, OBJ_DO and
		// OBJ_CB keep objects that have no row in those tables. The object columns come first,
		// then the five permission aliases, then CB_SCHEDULE_TYPE and CB_IS_LIBRARY.
		StringBuilder query = new StringBuilder();
		query.append("SELECT");
		query.append(" OBJECTS.OBJ_ID_TOP,");
		query.append(" OBJECTS.OBJ_ID_MIDDLE,");
		query.append(" OBJECTS.OBJ_ID_BOTTOM,");
		query.append(" OBJECTS.OBJ_TYPE,");
		query.append(" OBJECTS.BLDG,");
		query.append(" OBJECTS.SUBSYSTEM,");
		query.append(" OBJECTS.SYSTEM,");
		query.append(" OBJECTS.OBJECT,");
		query.append(" OBJECTS.EU_PRIMARY,");
		query.append(" OBJECTS.EU_SECONDARY,");
		query.append(" OBJECTS.DISP_PRI,");
		query.append(" OBJECTS.DISP_SEQ,");
		query.append(" OBJECTS.DISP_FMT,");
		query.append(" OBJECTS.TREND_INTERVAL,");
		query.append(" OBJECTS.BIOGRAPHY,");
		query.append(" GROUPS.PERM_CONTROL AS CONTROL,");
		query.append(" GROUPS.PERM_DB_MODIFY AS DB_MODIFY,");
		query.append(" GROUPS.PERM_DB_DELETE AS DB_DELETE,");
		query.append(" GROUPS.PERM_CB_EDIT AS CB_EDIT,");
		query.append(" GROUPS.PERM_READ AS DB_READ, ");
		// Because OBJ_CB is LEFT JOINed, these two aliased columns come back NULL for objects that
		// have no CB row.
		query.append("OBJ_CB.SCHEDULE_TYPE AS CB_SCHEDULE_TYPE, OBJ_CB.IS_LIBRARY AS CB_IS_LIBRARY ");
		query.append("FROM OBJECTS LEFT JOIN OBJ_AI ON (OBJECTS.OBJ_ID_TOP = ");
		query.append("OBJ_AI.OBJ_ID_TOP AND OBJECTS.OBJ_ID_MIDDLE  = OBJ_AI.OBJ_ID_MIDDLE ");
		query.append("AND OBJECTS.OBJ_ID_BOTTOM = OBJ_AI.OBJ_ID_BOTTOM) LEFT JOIN ");
		query.append("OBJ_AO ON  (OBJECTS.OBJ_ID_TOP = OBJ_AO.OBJ_ID_TOP AND ");
		query.append("OBJECTS.OBJ_ID_MIDDLE  = OBJ_AO.OBJ_ID_MIDDLE AND "); 
		query.append("OBJECTS.OBJ_ID_BOTTOM = OBJ_AO.OBJ_ID_BOTTOM) LEFT ");
		query.append("JOIN OBJ_DI ON  (OBJECTS.OBJ_ID_TOP = OBJ_DI.OBJ_ID_TOP ");
		query.append("AND OBJECTS.OBJ_ID_MIDDLE  = OBJ_DI.OBJ_ID_MIDDLE AND "); 
		query.append("OBJECTS.OBJ_ID_BOTTOM = OBJ_DI.OBJ_ID_BOTTOM) LEFT "); 
		query.append("JOIN OBJ_DO ON  (OBJECTS.OBJ_ID_TOP = OBJ_DO.OBJ_ID_TOP ");
		query.append("AND OBJECTS.OBJ_ID_MIDDLE  = OBJ_DO.OBJ_ID_MIDDLE AND "); 
		query.append("OBJECTS.OBJ_ID_BOTTOM = OBJ_DO.OBJ_ID_BOTTOM) LEFT JOIN "); 
		query.append("OBJ_CB ON  (OBJECTS.OBJ_ID_TOP = OBJ_CB.OBJ_ID_TOP AND "); 
		query.append("OBJECTS.OBJ_ID_MIDDLE  = OBJ_CB.OBJ_ID_MIDDLE AND "); 
		query.append("OBJECTS.OBJ_ID_BOTTOM = OBJ_CB.OBJ_ID_BOTTOM) ");
		// The comma makes a cross join between the joined object rows and the user's USERS/GROUPS
		// rows. The WHERE clause then limits it to one user and to the object patterns that apply.
		query.append(", USERS INNER JOIN GROUPS ON (USERS.GRP_NAME = GROUPS.GRP_NAME)");
		query.append(" WHERE  USERS.OBJ_ID_TOP = ");
		query.append(String.valueOf(objIdTop));
		// Every branch below appends its conditions ending in " AND", so the object-type test that
		// follows always closes the expression.
		query.append(" AND");
		// The permission acronym belongs to the current session, not to objIdTop. The filter
		// therefore follows whoever is logged in, even when objIdTop names a different user.
		EmcsAcronym groupRights = Session.instance().getUserPermAcronym();
		// When the acronym is filled, its four pipe-separated pattern lists replace the GROUPS
		// columns as filters. Example: a building name "B1|B2" produces "( OBJECTS.BLDG LIKE 'B1'
		// OR OBJECTS.BLDG LIKE 'B2')". The four groups are ANDed, so an object must match one
		// pattern from each list.
		if (groupRights.isFilled()) {
			// String.split takes a regular expression, so the pipe is escaped to be split on
			// literally instead of acting as alternation.
			String[] arr = groupRights.getBuildingName().split("\\|");
			StringBuilder tempSb = new StringBuilder();
			tempSb.append("(");
			for (String s : arr) {
				tempSb.append(" OBJECTS.BLDG LIKE '");
				tempSb.append(escapeLiteral(s));
				tempSb.append("' OR");
			}
			// Each loop pass ends with "' OR". The two deletions remove the "R" and the "O",
			// leaving "' " before the closing parenthesis. Example: "( OBJECTS.BLDG LIKE 'B1' OR"
			// becomes "( OBJECTS.BLDG LIKE 'B1' )".
			tempSb.deleteCharAt(tempSb.length() - 1);
			tempSb.deleteCharAt(tempSb.length() - 1);
			tempSb.append(")");
			query.append(tempSb.toString()).append(" AND");
	
			// Same build as the building filter, applied to the system column. The same
			// two-character trim removes the last " OR".
			arr = groupRights.getSystemName().split("\\|");
			tempSb = new StringBuilder();
			tempSb.append("(");
			for (String s : arr) {
				tempSb.append(" OBJECTS.SYSTEM LIKE '");
				tempSb.append(escapeLiteral(s));
				tempSb.append("' OR");
			}
			tempSb.deleteCharAt(tempSb.length() - 1);
			tempSb.deleteCharAt(tempSb.length() - 1);
			tempSb.append(")");
			query.append(tempSb.toString()).append(" AND");
	
			// Same build again for the subsystem column.
			arr = groupRights.getSubsystemName().split("\\|");
			tempSb = new StringBuilder();
			tempSb.append("(");
			for (String s : arr) {
				tempSb.append(" OBJECTS.SUBSYSTEM LIKE '");
				tempSb.append(escapeLiteral(s));
				tempSb.append("' OR");
			}
			tempSb.deleteCharAt(tempSb.length() - 1);
			tempSb.deleteCharAt(tempSb.length() - 1);
			tempSb.append(")");
			query.append(tempSb.toString()).append(" AND");
	
			// Same build again for the object column. Its clause ends with " AND", ready for the
			// type test.
			arr = groupRights.getObjectName().split("\\|");
			tempSb = new StringBuilder();
			tempSb.append("(");
			for (String s : arr) {
				tempSb.append(" OBJECTS.OBJECT LIKE '");
				tempSb.append(escapeLiteral(s));
				tempSb.append("' OR");
			}
			tempSb.deleteCharAt(tempSb.length() - 1);
			tempSb.deleteCharAt(tempSb.length() - 1);
			tempSb.append(")");
			query.append(tempSb.toString()).append(" AND");
		}  else {
			// Without an acronym, each object column is matched against the patterns stored in the
			// user's GROUPS row. LIKE wildcards such as % in those stored values widen the match.
			query.append(" OBJECTS.BLDG LIKE  GROUPS.BLDG AND");
			query.append(" OBJECTS.SYSTEM LIKE  GROUPS.SYSTEM AND");
			query.append(" OBJECTS.SUBSYSTEM LIKE  GROUPS.SUBSYSTEM AND");
			query.append(" OBJECTS.OBJECT LIKE  GROUPS.OBJECT AND");
		}
		// exclude user (1010) and hardware (1007) objects
		query.append(" (OBJECTS.OBJ_TYPE != ");
		// The Protocol constants are written as plain integers, so the type test compares numbers
		// rather than quoted text.
		query.append(String.valueOf(Protocol.OBJ_USER));
		query.append(" AND OBJECTS.OBJ_TYPE != ");
		query.append(String.valueOf(Protocol.OBJ_HW));
		// GROUP BY merges result rows that are equal in all listed columns. An object matched
		// through several group rows with identical permissions therefore comes back once.
		query.append(") GROUP BY OBJECTS.BLDG,");
		query.append(" OBJECTS.SUBSYSTEM,");
		query.append(" OBJECTS.SYSTEM,");
		query.append(" OBJECTS.OBJECT,");
		query.append(" OBJECTS.OBJ_ID_TOP,");
		query.append(" OBJECTS.OBJ_ID_MIDDLE,");
		query.append(" OBJECTS.OBJ_ID_BOTTOM,");
		query.append(" OBJECTS.OBJ_TYPE,");
		query.append(" OBJECTS.BLDG,");
		query.append(" OBJECTS.SUBSYSTEM,");
		query.append(" OBJECTS.SYSTEM,");
		query.append(" OBJECTS.OBJECT,");
		query.append(" OBJECTS.EU_PRIMARY,");
		query.append(" OBJECTS.EU_SECONDARY,");
		query.append(" OBJECTS.DISP_PRI,");
		query.append(" OBJECTS.DISP_SEQ,");
		query.append(" OBJ_CB.SCHEDULE_TYPE,");
		query.append(" OBJ_CB.IS_LIBRARY, ");
		query.append(" GROUPS.PERM_CONTROL,");
		query.append(" GROUPS.PERM_DB_MODIFY ,");
		query.append(" GROUPS.PERM_DB_DELETE ,");
		query.append(" GROUPS.PERM_CB_EDIT ,");
		query.append(" GROUPS.PERM_READ ");
		
		return query.toString();
	}
	
	/**
	 * Prepares a query for specific integer variables
	 * @param objIdTop The database object ID for use in the query
	 * @param objIdMiddle The database object ID for use in the query
	 * @param objIdBottom The database object ID for use in the query
	 * @return The formatted query (a String object)
	 */
	public String createIntVariableQuery (int objIdTop, int objIdMiddle, int objIdBottom) {
		// Reads the integer-variable layout (name, type, offset, array flag and index) stored for
		// one CB object, selected by its full ID triple.
		String query = new String();
		query = query + "SELECT VAR_NAME, VAR_TYPE, VAR_OFFSET, IS_ARRAY, ARRAY_INDEX FROM CB_INT_VARIABLE ";
		query = query + "WHERE OBJ_ID_TOP = ";
		query = query + String.valueOf(objIdTop);
		query = query + " AND OBJ_ID_MIDDLE = ";
		query = query + String.valueOf(objIdMiddle);
		query = query + " AND OBJ_ID_BOTTOM = ";
		query = query + String.valueOf(objIdBottom);
		return query;
	}
	
	/**
	 * Returns a String object representing a query for user info
	 * @param groupName The name of the group
	 * @return  a String object representing a query for user info
	 */
	public String createGetUsersQuery(String groupName) {
		// Returns one column per user in the group: first and last name joined by a single space
		// through CONCAT. A quote in the group name is doubled, so it stays part of the literal.
		String query = "SELECT CONCAT(F_NAME, ' ',L_NAME) FROM USERS WHERE GRP_NAME = '" + escapeLiteral(groupName) + "'";
		return query;
	}
	
	/**
	 * Returns a String object representing a query for CB information
	 * @return  a String object representing a query for CB information
	 */
	public String createGetCBSQuery() {
		// Joins OBJ_CB to OBJECTS on the full ID triple with no further filter. It returns every
		// CB object with its four name parts and its source code.
		String query = "SELECT o.OBJ_ID_TOP, o.OBJ_ID_MIDDLE, o.OBJ_ID_BOTTOM, c.BLDG, c.SYSTEM, c.SUBSYSTEM, c.OBJECT, o.SOURCE_CODE FROM OBJ_CB o, OBJECTS c where o.OBJ_ID_TOP = c.OBJ_ID_TOP and o.OBJ_ID_MIDDLE = c.OBJ_ID_MIDDLE and o.OBJ_ID_BOTTOM = c.OBJ_ID_BOTTOM ";
		return query;
	}
	
	/**
	 * Writes one column of the EMCS_CONFIG row for an object. paramName is placed as the column
	 * name exactly as given. For "varchar" and "longtext" the quotes come from the two surrounding
	 * if blocks; for any other format the else branch adds them itself. Either way the value ends
	 * up as a single quoted literal. Example: format "int", value "5" gives "SET X = '5'". A null
	 * paramFormat throws NullPointerException at the first equals call.
	 */
	public String createUpdateEMCSConfigQuery(String paramName, String paramFormat,
			                           String paramValue, int objIdTop, int objIdMiddle,
			                           int objIdBottom) {
		String query = new String();
		query = query + "UPDATE EMCS_CONFIG SET ";
		query = query + paramName + " = ";
		if((paramFormat.equals("varchar")) || (paramFormat.equals("longtext"))) {
			query = query + "'";
		}
		if((paramFormat.equals("varchar")) || (paramFormat.equals("longtext"))) {
			query = query + escapeLiteral(paramValue);
		} else {
			query = query + "'" + escapeLiteral(paramValue) + "'";
		}
		if((paramFormat.equals("varchar")) || (paramFormat.equals("longtext"))) {
			query = query + "'";
		}
		// The ID triple is appended as unquoted integers, and the trailing space is left at the
		// end of the statement.
		query = query + " WHERE OBJ_ID_TOP = " + String.valueOf(objIdTop) + " AND ";
		query = query + "OBJ_ID_MIDDLE = " + String.valueOf(objIdMiddle) + " AND ";
		query = query + "OBJ_ID_BOTTOM = " + String.valueOf(objIdBottom) + " ";
		return query;
	}
	
	/**
	 * Returns history rows for one object within an inclusive time range, oldest first. The object
	 * and reporting ID columns are included. The two bounds are compared as quoted literals, so
	 * their text must be in a form the database accepts for HIST_DATE_TIME.
	 */
	public String createGetHistoryDataQuery(int objIdTop, int objIdMiddle, int objIdBottom, String startDateTime, String endDateTime) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT HIST_DATE_TIME, ");
		query.append("OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, ");
		query.append("REPORTING_OBJ_ID_TOP, ");
		query.append("REPORTING_OBJ_ID_MIDDLE, REPORTING_OBJ_ID_BOTTOM, ");
		query.append("HIST_STRING,  HIST_VALUE FROM ");
		query.append("PERMANENT_HISTORY_DATA WHERE (");
		query.append("OBJ_ID_TOP = ");
		query.append(objIdTop);
		query.append(" AND OBJ_ID_MIDDLE = ");
		query.append(objIdMiddle);
		query.append(" AND OBJ_ID_BOTTOM = ");
		query.append(objIdBottom);
		query.append(") AND HIST_DATE_TIME >= '");
		query.append(escapeLiteral(startDateTime));
		query.append("' AND HIST_DATE_TIME <= '");
		query.append(escapeLiteral(endDateTime));
		query.append("' ORDER BY HIST_DATE_TIME ASC");
		
		return query.toString();
	}
	
	/**
	 * Reads the same table and range as createGetHistoryDataQuery but drops the object ID columns
	 * and orders newest first.
	 */
	public String createGetHistoryQuery(int objIdTop, int objIdMiddle, int objIdBottom, String startDateTime, String endDateTime) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT HIST_DATE_TIME, REPORTING_OBJ_ID_TOP, ");
		query.append(" REPORTING_OBJ_ID_MIDDLE, REPORTING_OBJ_ID_BOTTOM, HIST_STRING, ");
		query.append(" HIST_VALUE FROM PERMANENT_HISTORY_DATA WHERE OBJ_ID_TOP = ");
		query.append(String.valueOf(objIdTop));
		query.append(" AND OBJ_ID_MIDDLE = ");
		query.append(String.valueOf(objIdMiddle));
		query.append(" AND OBJ_ID_BOTTOM = ");
		query.append(String.valueOf(objIdBottom));
		query.append(" AND HIST_DATE_TIME >= '");
		query.append(escapeLiteral(startDateTime));
		query.append("' AND HIST_DATE_TIME <= '");
		query.append(escapeLiteral(endDateTime));
		query.append("' ORDER BY HIST_DATE_TIME DESC");
		
		return query.toString();
	}
	
	/**
	 * Lists alarm instances of one alarm object received within an inclusive range. IS_ACTIVE = 0
	 * keeps only instances that are no longer active, and the newest come first. The cascade ID
	 * column allows a caller to follow a related instance through createSelectAlarmQuery.
	 */
	public String createGetAlarmQuery(int objIdTop, int objIdMiddle, int objIdBottom, String startDateTime, String endDateTime) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT ALARM_RECEIVED_DATE_TIME, REPORTING_OBJ_ID_TOP, ");
		query.append(" REPORTING_OBJ_ID_MIDDLE, REPORTING_OBJ_ID_BOTTOM, ALARM_STRING, ");
		query.append(" COUNT_ALARM_RECEIVED, COUNT_NOTIFICATION_SENT, ACK_USER_OBJ_ID_TOP, ");
		query.append(" ACK_USER_OBJ_ID_MIDDLE, ACK_USER_OBJ_ID_BOTTOM, ACK_RECEIVED_DATE_TIME, ");
		query.append(" ALARM_INSTANCE_ID_CASCADE FROM ALARM_INSTANCE WHERE ALARM_OBJ_ID_TOP = ");
		query.append(String.valueOf(objIdTop));
		query.append(" AND ALARM_OBJ_ID_MIDDLE = ");
		query.append(String.valueOf(objIdMiddle));
		query.append(" AND ALARM_OBJ_ID_BOTTOM = ");
		query.append(String.valueOf(objIdBottom));
		query.append(" AND ALARM_RECEIVED_DATE_TIME >= '");
		query.append(escapeLiteral(startDateTime));
		query.append("' AND ALARM_RECEIVED_DATE_TIME <= '");
		query.append(escapeLiteral(endDateTime));
		query.append("' AND IS_ACTIVE = 0");
		query.append(" ORDER BY ALARM_RECEIVED_DATE_TIME DESC");
		
		return query.toString();
	}
	
	/**
	 * DISTINCT removes rows that repeat the same request time, object and values. Results come
	 * back oldest first.
	 */
	public String createGetTrendDataQuery(int objIdTop, int objIdMiddle, int objIdBottom, String startDateTime, String endDateTime) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT distinct REQUEST_TIME, ");
		query.append("OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, ");
		query.append("VAL2,  VAL3 FROM ");
		query.append("PERMANENT_TREND_DATA WHERE (");
		query.append("OBJ_ID_TOP = ");
		query.append(objIdTop);
		query.append(" AND OBJ_ID_MIDDLE = ");
		query.append(objIdMiddle);
		query.append(" AND OBJ_ID_BOTTOM = ");
		query.append(objIdBottom);
		query.append(") AND REQUEST_TIME >= '");
		query.append(escapeLiteral(startDateTime));
		query.append("' AND REQUEST_TIME <= '");
		query.append(escapeLiteral(endDateTime));
		query.append("' ORDER BY REQUEST_TIME ASC");
		
		return query.toString();
	}
	
	/**
	 * Inner-joins ALARM_USER, ALARM_INSTANCE and OBJ_ALARM on the alarm ID triple. Only instances
	 * still active are returned, only for alarms linked to this user's top ID, and the most
	 * recently notified come first. The colour, sound, picture and graphic columns let each row be
	 * shown without another lookup.
	 */
	public String createGetAllAlarmsForMeQuery(int objIdTop) {
		//GET ALL THE ALARMS THAT REFERENCE ME!!
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append("ALARM_INSTANCE.ALARM_INSTANCE_ID,");
		sql.append("ALARM_INSTANCE.ALARM_OBJ_ID_TOP,");
		sql.append("ALARM_INSTANCE.ALARM_OBJ_ID_MIDDLE,");
		sql.append("ALARM_INSTANCE.ALARM_OBJ_ID_BOTTOM,");
		sql.append("ALARM_INSTANCE.REPORTING_OBJ_ID_TOP,");
		sql.append("ALARM_INSTANCE.REPORTING_OBJ_ID_MIDDLE,");
		sql.append("ALARM_INSTANCE.REPORTING_OBJ_ID_BOTTOM,");
		sql.append("ALARM_INSTANCE.ALARM_STRING,");
		sql.append("ALARM_INSTANCE.ALARM_RECEIVED_DATE_TIME,");
		sql.append("ALARM_INSTANCE.COUNT_ALARM_RECEIVED,");
		sql.append("ALARM_INSTANCE.COUNT_NOTIFICATION_SENT,");
		sql.append("ALARM_INSTANCE.ACK_RECEIVED_DATE_TIME,");
		sql.append("ALARM_INSTANCE.ACK_USER_OBJ_ID_TOP,");
		sql.append("ALARM_INSTANCE.ACK_USER_OBJ_ID_MIDDLE,");
		sql.append("ALARM_INSTANCE.ACK_USER_OBJ_ID_BOTTOM,");
		sql.append("ALARM_INSTANCE.NOTIFICATION_QUIET_TIME,");
		sql.append("ALARM_INSTANCE.LAST_NOTIFICATION_SENT_DATE_TIME,");
		sql.append("ALARM_INSTANCE.IS_ACTIVE,");
		sql.append("ALARM_INSTANCE.ALARM_CANCELLED_BY_USER_OBJ_ID_TOP,");
		sql.append("ALARM_INSTANCE.ALARM_CANCELLED_BY_USER_OBJ_ID_MIDDLE,");
		sql.append("ALARM_INSTANCE.ALARM_CANCELLED_BY_USER_OBJ_ID_BOTTOM,");
		sql.append("ALARM_INSTANCE.ALARM_CANCELLED_DATE_TIME,");
		sql.append("ALARM_INSTANCE.ACK_NOTES, ");
		sql.append("COLOR_RED, COLOR_GREEN, COLOR_BLUE, SOUND_FILE, PICTURE_FILE, GRAPHIC_FILE ");
		sql.append(" FROM");
		sql.append(" ALARM_USER ");
		sql.append(" Inner Join ALARM_INSTANCE ON ALARM_USER.ALARM_OBJ_ID_TOP = ");
		sql.append(" ALARM_INSTANCE.ALARM_OBJ_ID_TOP AND ALARM_USER.ALARM_OBJ_ID_MIDDLE ");
		sql.append(" = ALARM_INSTANCE.ALARM_OBJ_ID_MIDDLE AND ALARM_USER.ALARM_OBJ_ID_BOTTOM ");
		sql.append(" = ALARM_INSTANCE.ALARM_OBJ_ID_BOTTOM INNER JOIN OBJ_ALARM ");
		sql.append(" ON ALARM_INSTANCE.ALARM_OBJ_ID_TOP = OBJ_ALARM.OBJ_ID_TOP AND ");
		sql.append(" ALARM_INSTANCE.ALARM_OBJ_ID_MIDDLE = OBJ_ALARM.OBJ_ID_MIDDLE AND ");
		sql.append(" ALARM_INSTANCE.ALARM_OBJ_ID_BOTTOM = OBJ_ALARM.OBJ_ID_BOTTOM ");
		sql.append(" WHERE ");
		sql.append("ALARM_USER.USER_OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND (ALARM_INSTANCE.IS_ACTIVE = 1)");
		sql.append(" ORDER BY LAST_NOTIFICATION_SENT_DATE_TIME DESC");
		
		return sql.toString();
	}
	
	/**
	 * Despite the method name, the text is a SELECT. It reads the hardware type and online flag of
	 * one object, selected by its ID triple.
	 */
	public String createInsertHWTypeQuery(int objIdTop, int objIdMiddle, int objIdBottom) {
		StringBuilder hwTypeQuery = new StringBuilder();
		hwTypeQuery.append("SELECT HW_TYPE, IS_ONLINE FROM HARDWARE WHERE ");
		hwTypeQuery.append(" OBJ_ID_TOP = " + objIdTop);
		hwTypeQuery.append(" AND OBJ_ID_MIDDLE = " + objIdMiddle);
		hwTypeQuery.append(" AND OBJ_ID_BOTTOM = " + objIdBottom);
		return hwTypeQuery.toString();
	}
	
	/**
	 * Builds eight parenthesised SELECTs joined by UNION for one scheduled object at the moment
	 * gc. STATUS_TYPE 3, 2, 1 and 0 mark special events, unique days, weekday day types and the
	 * default status. Each level has a SCHED_TYPE 1 form that reads the included schedule
	 * (OS_A.INCLUDE_SCHEDULE_ID = OS_B.SCHEDULE_ID) and a SCHED_TYPE 0 form that reads the
	 * object's own schedule. The query returns candidate rows rather than a single answer, and
	 * UNION drops exact duplicates.
	 */
	public String createGetCurrentStatusQuery(GregorianCalendar gc, EmcsObjectID scheduleID) throws Exception {
		// None of these parts is zero-padded. Calendar.MONTH counts from 0, which is why 1 is
		// added. Example: month index 2 becomes "3", and a time of 9 hours 7 minutes 3 seconds
		// becomes '9:7:3'.
		String year = String.valueOf(gc.get(Calendar.YEAR));
		String month = String.valueOf(gc.get(Calendar.MONTH) + 1);
		String day = String.valueOf(gc.get(Calendar.DAY_OF_MONTH));
		String hour = String.valueOf(gc.get(Calendar.HOUR_OF_DAY));
		String minute = String.valueOf(gc.get(Calendar.MINUTE));
		String second = String.valueOf(gc.get(Calendar.SECOND));
		// GregorianCalendar reports the weekday as Calendar.SUNDAY through Calendar.SATURDAY. The
		// switch below maps it to a column name.
		int wDay = gc.get(Calendar.DAY_OF_WEEK);
		
		StringBuilder sql = new StringBuilder();
		
		//check for special events
		//check for unique days
		//lookup the day type in the days of the week table
		//fall back to the default status
		
		//check for special events (including included schedules)
		sql.append("(SELECT 1 AS SCHED_TYPE, ");
		// A special event matches when the current date lies within its start and end dates and,
		// separately, the current time of day lies within its start and end times. An event
		// spanning several days with times 08:00 to 17:00 therefore matches only inside that
		// window on each of those days.
		sql.append("3 AS STATUS_TYPE, SSE.STATUS, OS_A.SCHEDULE_ID, OS_B.SCHEDULE_ID ");
		sql.append("FROM OBJ_SCHEDULE OS_A, OBJ_SCHEDULE OS_B, SCHEDULE_SPECIAL_EVENT SSE ");
		sql.append("WHERE OS_A.OBJ_ID_TOP = " + scheduleID.getObjIdTop() + " AND ");
		sql.append("OS_A.OBJ_ID_MIDDLE = " + scheduleID.getObjIdMiddle() +  " AND ");
		sql.append("OS_A.OBJ_ID_BOTTOM = " + scheduleID.getObjIdBottom() + " AND ");
		// Self-join: OS_A is the object's own schedule row and OS_B is the schedule that row
		// includes. The events come from OS_B.
		sql.append("OS_A.INCLUDE_SCHEDULE_ID = OS_B.SCHEDULE_ID AND ");
		sql.append("OS_B.SCHEDULE_ID = SSE.SCHEDULE_ID AND ");
		sql.append("SSE.START_DATE <= '" + year + '-' + month + '-' + day + "' AND ");
		sql.append("SSE.END_DATE >= '" + year + '-' + month + '-' + day + "' AND ");
		sql.append("SSE.START_TIME <= '" + hour + ':'); 
		sql.append(minute + ':' + second + "' AND ");
		sql.append("SSE.END_TIME >= '" + hour + ':');
		sql.append(minute + ':' + second + "') ");
		sql.append("UNION ");
		sql.append("(SELECT 0 AS SCHED_TYPE, ");
		sql.append("3 AS STATUS_TYPE, SSE.STATUS, OS.SCHEDULE_ID, 99 AS UNL_DUMMY ");
		sql.append("FROM OBJ_SCHEDULE OS, SCHEDULE_SPECIAL_EVENT SSE ");
		sql.append("WHERE OS.OBJ_ID_TOP = " + scheduleID.getObjIdTop() + " AND ");
		sql.append("OS.OBJ_ID_MIDDLE = " + scheduleID.getObjIdMiddle() + " AND ");
		sql.append("OS.OBJ_ID_BOTTOM = " + scheduleID.getObjIdBottom() + " AND ");
		sql.append("OS.SCHEDULE_ID = SSE.SCHEDULE_ID AND ");
		sql.append("SSE.START_DATE <= '" + year + '-' + month + '-' + day + "' AND ");
		sql.append("SSE.END_DATE >= '" + year + '-' + month + '-' + day + "' AND ");
		sql.append("SSE.START_TIME <= '" + hour + ':'); 
		sql.append(minute + ':' + second + "' AND ");
		sql.append("SSE.END_TIME >= '" + hour + ':');
		sql.append(minute + ':' + second + "') ");
		
		//check for unique days (including included schedules)
		sql.append("UNION ");
		// Unique days match on the exact date. The parentheses keep ORDER BY and LIMIT 1 local to
		// this branch, so it contributes at most one row: the latest transition at or before the
		// current time for that day type.
		sql.append("(SELECT 1 AS SCHED_TYPE, ");
		sql.append("2 AS STATUS_TYPE, TRANSITION, OS_A.SCHEDULE_ID, OS_B.SCHEDULE_ID ");
		sql.append("FROM OBJ_SCHEDULE OS_A, OBJ_SCHEDULE OS_B, SCHEDULE_UNIQUE_DAY SUD, SCHEDULE_DAYTYPE_TRANSITION SDT ");
		sql.append("WHERE OS_A.OBJ_ID_TOP = " + scheduleID.getObjIdTop() + " AND ");
		sql.append("OS_A.OBJ_ID_MIDDLE = " + scheduleID.getObjIdMiddle() + " AND ");
		sql.append("OS_A.OBJ_ID_BOTTOM = " + scheduleID.getObjIdBottom() + " AND ");
		sql.append("OS_A.INCLUDE_SCHEDULE_ID = OS_B.SCHEDULE_ID AND ");
		sql.append("OS_B.SCHEDULE_ID = SUD.SCHEDULE_ID AND ");
		sql.append("OS_B.SCHEDULE_ID = SDT.SCHEDULE_ID AND ");
		sql.append("SUD.DATE = '" + year + '-' + month + '-' + day + "' AND ");
		sql.append("SUD.DAYTYPE_NAME = SDT.DAYTYPE_NAME AND ");
		sql.append("SDT.TRANSITION_TIME <= '" + hour + ':');
		sql.append(minute + ':' + second + "' ");
		sql.append("ORDER BY TRANSITION_TIME DESC ");
		sql.append("LIMIT 1) ");
		sql.append("UNION ");
		// The non-included form joins the object's own schedule directly to its unique days and
		// transitions. The same one-row limit applies.
		sql.append("(SELECT 0 AS SCHED_TYPE, ");
		sql.append("2 AS STATUS_TYPE, SDT.TRANSITION, OS.SCHEDULE_ID, 99 AS UNL_DUMMY ");
		sql.append("FROM OBJ_SCHEDULE OS, SCHEDULE_UNIQUE_DAY SUD, SCHEDULE_DAYTYPE_TRANSITION SDT ");
		sql.append("WHERE OS.OBJ_ID_TOP = " + scheduleID.getObjIdTop() + " AND ");
		sql.append("OS.OBJ_ID_MIDDLE = " + scheduleID.getObjIdMiddle() + " AND ");
		sql.append("OS.OBJ_ID_BOTTOM = " + scheduleID.getObjIdBottom() + " AND ");
		sql.append("OS.SCHEDULE_ID = SUD.SCHEDULE_ID AND ");
		sql.append("OS.SCHEDULE_ID = SDT.SCHEDULE_ID AND ");
		sql.append("SUD.DATE = '" + year + '-' + month + '-' + day + "' AND ");
		sql.append("SUD.DAYTYPE_NAME = SDT.DAYTYPE_NAME AND ");
		sql.append("SDT.TRANSITION_TIME <= '" + hour + ':');
		sql.append(minute + ':' + second + "' ");
		sql.append("ORDER BY TRANSITION_TIME DESC ");
		sql.append("LIMIT 1) ");
		
		//week day
			//a dummy value fills the last column of the non-included selects
			//so that we have the same number of columns in
			//all the SQL statements for the UNION
		String colName;
		// Each weekday becomes the SCHEDULE_DAYOFWEEK column that holds that day's day-type name.
		// Any other value throws a checked Exception, which is why the method declares throws
		// Exception.
		switch(wDay) {
		case Calendar.SUNDAY:
			colName = "SUNDAY";
			break;
		case Calendar.MONDAY:
			colName = "MONDAY";
			break;
		case Calendar.TUESDAY:
			colName = "TUESDAY";
			break;
		case Calendar.WEDNESDAY:
			colName = "WEDNESDAY";
			break;
		case Calendar.THURSDAY:
			colName = "THURSDAY";
			break;
		case Calendar.FRIDAY:
			colName = "FRIDAY";
			break;
		case Calendar.SATURDAY:
			colName = "SATURDAY";
			break;
		default:
			throw new Exception("Bad Day of week");
		}
		// The weekday branches follow the unique-day pattern, but the day type is read from the
		// weekday column of the schedule's SCHEDULE_DAYOFWEEK row instead of a dated entry.
		sql.append("UNION ");
		sql.append("(SELECT 1 AS SCHED_TYPE, ");
		sql.append("1 AS STATUS_TYPE, TRANSITION, OS_A.SCHEDULE_ID, OS_B.SCHEDULE_ID ");
		sql.append("FROM OBJ_SCHEDULE OS_A, OBJ_SCHEDULE OS_B, SCHEDULE_DAYOFWEEK SD, SCHEDULE_DAYTYPE_TRANSITION SDT ");
		sql.append("WHERE OS_A.OBJ_ID_TOP = " + scheduleID.getObjIdTop() + " AND ");
		sql.append("OS_A.OBJ_ID_MIDDLE = " + scheduleID.getObjIdMiddle() + " AND ");
		sql.append("OS_A.OBJ_ID_BOTTOM = " + scheduleID.getObjIdBottom() + " AND ");
		sql.append("OS_A.INCLUDE_SCHEDULE_ID = OS_B.SCHEDULE_ID AND ");
		sql.append("OS_B.SCHEDULE_ID = SD.SCHEDULE_ID AND ");
		// colName is one of seven fixed names from the switch, placed as a column identifier. For
		// example, on a Monday this becomes "SD.MONDAY = SDT.DAYTYPE_NAME".
		sql.append("SD." + colName + " = SDT.DAYTYPE_NAME AND ");
		sql.append("SD.SCHEDULE_ID = SDT.SCHEDULE_ID AND ");
		sql.append("SDT.TRANSITION_TIME <= '" + hour + ':'); 
		sql.append(minute + ':' + second + "' ");
		sql.append("ORDER BY TRANSITION_TIME DESC ");
		sql.append("LIMIT 1) ");
		sql.append("UNION ");
		sql.append("(SELECT 0 AS SCHED_TYPE, ");
		sql.append("1 AS STATUS_TYPE, SDT.TRANSITION, OS.SCHEDULE_ID, 99 AS UNL_DUMMY ");
		sql.append("FROM OBJ_SCHEDULE OS, SCHEDULE_DAYOFWEEK SD, SCHEDULE_DAYTYPE_TRANSITION SDT ");
		sql.append("WHERE OS.OBJ_ID_TOP = " + scheduleID.getObjIdTop() + " AND ");
		sql.append("OS.OBJ_ID_MIDDLE = " + scheduleID.getObjIdMiddle() + " AND ");
		sql.append("OS.OBJ_ID_BOTTOM = " + scheduleID.getObjIdBottom() + " AND ");
		sql.append("OS.SCHEDULE_ID = SD.SCHEDULE_ID AND ");
		sql.append("SD." + colName + " = SDT.DAYTYPE_NAME AND ");
		sql.append("SD.SCHEDULE_ID = SDT.SCHEDULE_ID AND ");
		sql.append("SDT.TRANSITION_TIME <= '" + hour + ':'); 
		sql.append(minute + ':' + second + "' ");
		sql.append("ORDER BY TRANSITION_TIME DESC ");
		sql.append("LIMIT 1) ");
		
		//default status (including included schedules)
		sql.append("UNION ");
		// The default-status branches have no date or time condition. They yield a row whenever
		// the object, or its included schedule, has an OBJ_SCHEDULE row.
		sql.append("(SELECT 1 AS SCHED_TYPE, ");
		sql.append("0 AS STATUS_TYPE, OS_B.DEFAULT_STATUS, OS_A.SCHEDULE_ID, OS_B.SCHEDULE_ID ");
		sql.append("FROM OBJ_SCHEDULE OS_A, OBJ_SCHEDULE OS_B ");
		sql.append("WHERE OS_A.OBJ_ID_TOP = " + scheduleID.getObjIdTop() + " AND ");
		sql.append("OS_A.OBJ_ID_MIDDLE = " + scheduleID.getObjIdMiddle() + " AND ");
		sql.append("OS_A.OBJ_ID_BOTTOM = " + scheduleID.getObjIdBottom() + " AND ");
		sql.append("OS_A.INCLUDE_SCHEDULE_ID = OS_B.SCHEDULE_ID) ");
		sql.append("UNION ");
		sql.append("(SELECT 0 AS SCHED_TYPE, ");
		sql.append("0 AS STATUS_TYPE, DEFAULT_STATUS, OS.SCHEDULE_ID, 99 AS UNL_DUMMY ");
		sql.append("FROM OBJ_SCHEDULE OS ");
		sql.append("WHERE OS.OBJ_ID_TOP = " + scheduleID.getObjIdTop() + " AND ");
		sql.append("OS.OBJ_ID_MIDDLE = " + scheduleID.getObjIdMiddle() + " AND ");
		sql.append("OS.OBJ_ID_BOTTOM = " + scheduleID.getObjIdBottom());
		sql.append(") ");
	
		return sql.toString();
	}
	
	/**
	 * Fetches every column of the view with this exact name. A quote in the name is doubled before
	 * it is placed in the literal.
	 */
	public String createGetUIViewByNameQuery(String name) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM UI_VIEWS WHERE VIEW_NAME = '");
		sql.append(escapeLiteral(name));
		sql.append("'");
		
		return sql.toString();
	}
	
	/**
	 * Fetches every column of the view with this numeric ID.
	 */
	public String createGetUIViewByIdQuery(int id) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * FROM UI_VIEWS WHERE VIEW_ID = ");
		sql.append(id);
		
		return sql.toString();
	}
	
	
	/**
	 * Prepared-statement text with five placeholders, bound in the order owner top ID, name,
	 * description, type, details.
	 */
	public String createSaveViewToDBByInsertQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO UI_VIEWS (OWNER_OBJ_ID_TOP, VIEW_NAME, ");
		sql.append("VIEW_DESCRIPTION, VIEW_TYPE, VIEW_DETAILS) VALUES(?, ?, ?, ?, ?)");
		
		return sql.toString();
	}
	
	/**
	 * Placeholders bind in the order details, description, view ID. Only those two text columns
	 * change.
	 */
	public String createSaveViewToDBByUpdateQuery() {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE UI_VIEWS SET VIEW_DETAILS = ?, VIEW_DESCRIPTION = ? WHERE VIEW_ID = ?");
		
		return sql.toString();
	}
	
	/**
	 * Lists the names and descriptions of views of one type that either belong to ownerID or have
	 * owner -1. Rows with owner -1 therefore appear for every owner.
	 */
	public String createGetViewListQuery(int viewType, int ownerID) {
		return "SELECT VIEW_NAME, VIEW_DESCRIPTION FROM UI_VIEWS WHERE VIEW_TYPE = " + viewType + 
			   " AND (OWNER_OBJ_ID_TOP = -1 OR OWNER_OBJ_ID_TOP =  " + ownerID + ")";
	}
	
	/**
	 * Deletes the single view with this ID, or nothing if no such ID exists.
	 */
	public String createDeleteViewQuery(int viewId) {
		return "DELETE FROM UI_VIEWS WHERE VIEW_ID = " + viewId;
	}
	
	/**
	 * Each constant's number is the plain sum of its two parts, for example major 200 and minor 5
	 * give 205.
	 */
	public String createGetConstantsQuery() {
		StringBuilder query = new StringBuilder();
		query.append("SELECT (MAJOR_NUM+MINOR_NUM) AS CONSTANT_NUMBER, CONSTANT_NAME, ");
		query.append("CONSTANT_DESCRIPTION FROM CONSTANTS");
		return query.toString();
	}
	
	/**
	 * Attribute numbers are MAJOR_NUM times 100 plus MINOR_NUM, for example 3 and 7 give 307.
	 * Numbers stay distinct only while MINOR_NUM is below 100: pairs 1/100 and 2/0 both give 200.
	 */
	public String createGetAttributesQuery() {
		StringBuilder query = new StringBuilder();
		query.append("SELECT (MAJOR_NUM*100 + MINOR_NUM) AS ATTRIBUTE_NUMBER, ATTRIBUTE_NAME, ");
		query.append("ATTRIBUTE_DESCRIPTION FROM ATTRIBUTES");
		return query.toString();
	}
	
	/**
	 * Returns every HARDWARE row with its ID triple, type and online flag, unfiltered.
	 */
	public String createGetHardwareQuery() {
		StringBuilder query = new StringBuilder();
		query.append("SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, ");
		query.append("HW_TYPE, IS_ONLINE FROM HARDWARE");
		return query.toString();
	}
	
	/**
	 * Reads the top ID and campus column of every FC_DETAILS row.
	 */
	public String createGetFCDetailQuery() {
		StringBuilder query = new StringBuilder();	
		query.append("SELECT OBJ_ID_TOP, CAMPUS FROM FC_DETAILS ");
		return query.toString();
	}
	
	/**
	 * Selects all user-type objects using the same column labels as createProfileQuery, so both
	 * results can be read by label the same way. Constant permission columns stand in for the
	 * group flags, and -1 or NULL stand in for the CB and biography columns.
	 */
	public String createGetUsersQuery() {
		StringBuilder query = new StringBuilder();
		query.append("SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, OBJ_TYPE, ");
		query.append("BLDG, SYSTEM, SUBSYSTEM, OBJECT, EU_PRIMARY, EU_SECONDARY, ");
		query.append("DISP_PRI, DISP_SEQ, DISP_FMT, TREND_INTERVAL, ");
		//right information
		query.append(" 0 AS CONTROL,"); //0 = FALSE
		query.append(" 0 AS DB_MODIFY,"); //0 = FALSE
		query.append(" 0 AS DB_DELETE,"); //0 = FALSE
		query.append(" 0 AS CB_EDIT,"); //0 = FALSE
		query.append(" 1 AS DB_READ, ");//1 = TRUE
		
		// These placeholders fill the columns that createProfileQuery takes from OBJ_CB and
		// OBJECTS. Here no join supplies them.
		query.append(" -1 AS CB_SCHEDULE_TYPE, -1 AS CB_IS_LIBRARY, NULL AS BIOGRAPHY ");
		query.append("FROM OBJECTS ");
		query.append("WHERE OBJ_TYPE = ");
		
		// user object type
		query.append(Protocol.OBJ_USER);
		
		return query.toString();
	}
	
	/**
	 * Lists hardware-type objects for one user. Unlike createProfileQuery, only the building is
	 * filtered, either through the session acronym's pipe-separated patterns or the group's BLDG
	 * pattern. Rows are not grouped, so one object can appear once for each USERS/GROUPS row of
	 * that user that it matches.
	 */
	public String createGetHwsQuery(int objIdTop) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT OBJECTS.OBJ_ID_TOP, OBJECTS.OBJ_ID_MIDDLE, OBJECTS.OBJ_ID_BOTTOM, OBJECTS.OBJ_TYPE, ");
		query.append("OBJECTS.BLDG, OBJECTS.SYSTEM, OBJECTS.SUBSYSTEM, OBJECTS.OBJECT, OBJECTS.EU_PRIMARY, OBJECTS.EU_SECONDARY, ");
		query.append("OBJECTS.DISP_PRI, OBJECTS.DISP_SEQ, OBJECTS.DISP_FMT, OBJECTS.TREND_INTERVAL, ");
		query.append(" -1 AS CB_SCHEDULE_TYPE, -1 AS CB_IS_LIBRARY, NULL AS BIOGRAPHY ");
		query.append("FROM OBJECTS ");
		query.append(", USERS INNER JOIN GROUPS ON (USERS.GRP_NAME = GROUPS.GRP_NAME)");
		query.append(" WHERE  USERS.OBJ_ID_TOP = ");
		query.append(String.valueOf(objIdTop));
		query.append(" AND");
		
		EmcsAcronym groupRights = Session.instance().getUserPermAcronym();
		if (groupRights.isFilled()) {
			String[] arr = groupRights.getBuildingName().split("\\|");
			StringBuilder tempSb = new StringBuilder();
			tempSb.append("(");
			for (String s : arr) {
				tempSb.append(" OBJECTS.BLDG LIKE '");
				tempSb.append(escapeLiteral(s));
				tempSb.append("' OR");
			}
			// The two deletions trim the trailing "OR" of the last pattern, exactly as in
			// createProfileQuery.
			tempSb.deleteCharAt(tempSb.length() - 1);
			tempSb.deleteCharAt(tempSb.length() - 1);
			tempSb.append(")");
			query.append(tempSb.toString()).append(" AND");
		} else {
			query.append(" OBJECTS.BLDG LIKE  GROUPS.BLDG AND");
		}
		
		// The type filter is unqualified; only OBJECTS in this query has an OBJ_TYPE column among
		// the columns used here.
		query.append(" OBJ_TYPE = ");
		
		// hardware object type
		query.append(Protocol.OBJ_HW);
		
		return query.toString();
	}
	
	/**
	 * The argument is an alarm instance ID. The query returns the alarm object triple of that
	 * instance, or no rows if the ID is unknown.
	 */
	public String createSelectAlarmQuery(int cascade) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT ALARM_OBJ_ID_TOP, ALARM_OBJ_ID_MIDDLE, ");
		query.append("ALARM_OBJ_ID_BOTTOM FROM ALARM_INSTANCE WHERE ALARM_INSTANCE_ID = ");
		query.append(cascade);
		return query.toString();
	}
	
	/**
	 * Finds loop objects in which the given object is either the CV side or the MV side. Each side
	 * is a full triple match, and the two are joined by OR.
	 */
	public String createGetLoopsQuery(EmcsObjectID objId) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM ");
		query.append("FROM OBJ_LOOP WHERE (CV_OBJ_ID_TOP = ");
		query.append(Integer.toString(objId.getObjIdTop()));
		query.append(" AND CV_OBJ_ID_MIDDLE = ");
		query.append(Integer.toString(objId.getObjIdMiddle()));
		query.append(" AND CV_OBJ_ID_BOTTOM = ");
		query.append(Integer.toString(objId.getObjIdBottom()));
		query.append(" ) OR (MV_OBJ_ID_TOP = ");
		query.append(Integer.toString(objId.getObjIdTop()));
		query.append(" AND MV_OBJ_ID_MIDDLE = ");
		query.append(Integer.toString(objId.getObjIdMiddle()));
		query.append(" AND MV_OBJ_ID_BOTTOM = ");
		query.append(Integer.toString(objId.getObjIdBottom()));
		query.append(")");
		return query.toString();
	}
	
	/**
	 * Lists the CB objects that depend on the given object with any DEP_TYPE.
	 * createGetDependenciesQuery narrows the same lookup to the include type.
	 */
	public String createGetCBsQuery(EmcsObjectID objId) {
		StringBuilder query = new StringBuilder();
		query.append("SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM ");
		query.append("FROM CB_DEPEND WHERE DEP_ID_TOP = ");
		query.append(Integer.toString(objId.getObjIdTop()));
		query.append(" AND DEP_ID_MIDDLE = ");
		query.append(Integer.toString(objId.getObjIdMiddle()));
		query.append(" AND DEP_ID_BOTTOM = ");
		query.append(Integer.toString(objId.getObjIdBottom()));
		return query.toString();
	}
	
	/**
	 * The branch is chosen by the middle ID. With middle 0 the query returns every row under that
	 * top ID whose middle ID is nonzero. With middle 65 it returns only the bottom-0 row of that
	 * top/middle pair. With any other middle it returns the rows under that pair whose bottom ID
	 * is nonzero.
	 */
	public String createGetHardwareQuery(EmcsObjectID objId) {
		StringBuilder query = new StringBuilder();
		//FC
		if (objId.getObjIdMiddle() == 0) {
			query.append("SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM ");
			query.append("FROM OBJECTS WHERE OBJ_ID_TOP = ");
			query.append(Integer.toString(objId.getObjIdTop()));
			query.append(" AND OBJ_ID_MIDDLE != 0");
		} //HW
		else if (objId.getObjIdMiddle() != 65) {
			query.append("SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM ");
			query.append("FROM OBJECTS WHERE OBJ_ID_TOP = ");
			query.append(Integer.toString(objId.getObjIdTop()));
			query.append(" AND OBJ_ID_MIDDLE = ");
			query.append(Integer.toString(objId.getObjIdMiddle()));
			query.append(" AND OBJ_ID_BOTTOM != 0");
		} //POINTs
		else {
			query.append("SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM ");
			query.append("FROM OBJECTS WHERE OBJ_ID_TOP = ");
			query.append(Integer.toString(objId.getObjIdTop()));
			query.append(" AND OBJ_ID_MIDDLE = ");
			query.append(Integer.toString(objId.getObjIdMiddle()));
			query.append(" AND OBJ_ID_BOTTOM = 0");
		}
		return query.toString();
	}
	
	/**
	 * Reads the IP address column recorded for one FC top ID.
	 */
	public String createGetIPQuery(int fcTop) {
		return "SELECT IP_ADDRESS FROM FC_DETAILS F where OBJ_ID_TOP = " + fcTop;
	}
	
	/**
	 * Returns variables whose writer triple is the given object and whose reader triple equals the
	 * writer triple. That means variables the object both writes and reads.
	 */
	public String createLoadExternalVariablesQuery(int objIdTop, int objIdMiddle, int objIdBottom) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT VAR_NAME, VAR_TYPE FROM CB_EXT_VARIABLE");
		sql.append(" WHERE WR_OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND WR_OBJ_ID_MIDDLE = ");
		sql.append(objIdMiddle);
		sql.append(" AND WR_OBJ_ID_BOTTOM = ");
		sql.append(objIdBottom);
		sql.append(" AND WR_OBJ_ID_TOP = RD_OBJ_ID_TOP");
		sql.append(" AND WR_OBJ_ID_MIDDLE = RD_OBJ_ID_MIDDLE");
		sql.append(" AND WR_OBJ_ID_BOTTOM = RD_OBJ_ID_BOTTOM");
		
		return sql.toString();
	}
	
	/**
	 * Lists the objects under one top/middle pair, leaving out the row with bottom ID 0, together
	 * with their type and four name parts.
	 */
	public String createGetContainedObjectIDsQuery(int objIdTop, int objIdMiddle) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, OBJ_TYPE, BLDG, SYSTEM, SUBSYSTEM, OBJECT FROM OBJECTS WHERE OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND OBJ_ID_MIDDLE = ");
		sql.append(objIdMiddle);
		sql.append(" AND OBJ_ID_BOTTOM != 0");
		
		return sql.toString();
	}
	
	/**
	 * Reads the stored source-code size of one CB object.
	 */
	public String createGetSCodeSizeQuery(int objIdTop, int objIdMiddle, int objIdBottom) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT S_CODE_SIZE FROM OBJ_CB WHERE OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND OBJ_ID_MIDDLE = ");
		sql.append(objIdMiddle);
		sql.append(" AND OBJ_ID_BOTTOM = ");
		sql.append(objIdBottom);
		
		return sql.toString();
	}
	
	/**
	 * Inserts one group row. Each boolean is written as 1 or 0 and each text value as an escaped
	 * quoted literal. A null string reaches the concatenation as null and so becomes the text
	 * 'null'.
	 */
	public String createInsertGroupQuery(String name, String desc, 
			                           String building, String system,
			                           String subSystem, String object,
			                           boolean read, boolean control,
			                           boolean modify, boolean delete,
			                           boolean edit, boolean create) {
		String query = new String();
		query = query + "INSERT INTO GROUPS (GRP_NAME, GRP_DESC, BLDG, SYSTEM, ";
		query = query + "SUBSYSTEM, OBJECT, PERM_READ, PERM_CONTROL, PERM_DB_MODIFY, ";
		query = query + "PERM_DB_DELETE, PERM_CB_EDIT, PERM_DB_CREATE) VALUES (";
		query = query + "'" + escapeLiteral(name) + "', '" + escapeLiteral(desc) + "', '" + escapeLiteral(building) + "', '";
		query = query + escapeLiteral(system) + "', '" + escapeLiteral(subSystem) + "', '" + escapeLiteral(object) + "', ";
		query = query + (read ? "1" : "0") + ", " + (control ? "1" : "0") + ", " + (modify ? "1" : "0") + ", ";
		query = query + (delete ? "1" : "0") + ", " + (edit ? "1" : "0") + ", " + (create ? "1" : "0") + ")";
		return query;
	}
	
	/**
	 * GROUPS rows are identified by all five of name, building, system, subsystem and object, so
	 * the WHERE clause matches the row's old values in init*. All twelve columns, including those
	 * key columns, are then overwritten with the new values.
	 */
	public String createUpdateGroupQuery(String name, String desc, 
            String building, String system,
            String subSystem, String object,
            boolean read, boolean control,
            boolean modify, boolean delete,
            boolean edit, boolean create,
            String initGroup, String initBuilding,
            String initSystem, String initSubSystem,
            String initObject) {
		String query = new String();
		query = query + "UPDATE GROUPS SET GRP_NAME = '" + escapeLiteral(name) + "', ";
		query = query + "GRP_DESC = '" + escapeLiteral(desc) + "', ";
		query = query + "BLDG = '" + escapeLiteral(building) + "', ";
		query = query + "SYSTEM = '" + escapeLiteral(system) + "', ";
		query = query + "SUBSYSTEM ='" + escapeLiteral(subSystem) + "', ";
		query = query + "OBJECT = '" + escapeLiteral(object) + "', ";
		query = query + "PERM_READ = " + (read ? "1" : "0") + ", ";
		query = query + "PERM_CONTROL = " + (control ? "1" : "0") + ", ";
		query = query + "PERM_DB_MODIFY = " + (modify ? "1" : "0") + ", ";
		query = query + "PERM_DB_DELETE = " + (delete ? "1" : "0") + ", ";
		query = query + "PERM_CB_EDIT = " + (edit ? "1" : "0") + ", ";
		query = query + "PERM_DB_CREATE = " + (create ? "1" : "0") + " WHERE ";
		query = query + "(GRP_NAME = '" + escapeLiteral(initGroup) + "' AND ";
		query = query + "BLDG = '" + escapeLiteral(initBuilding) + "' AND ";
		query = query + "SYSTEM = '" + escapeLiteral(initSystem) + "' AND ";
		query = query + "SUBSYSTEM = '" + escapeLiteral(initSubSystem) + "' AND ";
		query = query + "OBJECT = '" + escapeLiteral(initObject) + "')";
		return query;
	}
	
	/**
	 * Deletes group rows by the same five-column match that createUpdateGroupQuery uses. Only a
	 * row matching all five is removed.
	 */
	public String createDeleteGroupQuery(String groupName,
            String building, String system,
            String subSystem, String object ) {
				String query = "DELETE FROM GROUPS WHERE ";
				query = query + "(GRP_NAME = '";
				query = query + escapeLiteral(groupName);
				query = query + "' AND BLDG = '" ;
				query = query + escapeLiteral(building);
				query = query + "' AND SYSTEM = '";
				query = query + escapeLiteral(system);
				query = query + "' AND SUBSYSTEM = '";
				query = query + escapeLiteral(subSystem);
				query = query + "' AND OBJECT = '";
				query = query + escapeLiteral(object);
				query = query + "')";
				return query;
	}
	
	/**
	 * Reads the two columns that tell whether a CB object is a library entry and which schedule
	 * type it has.
	 */
	public String createVerifyMasterScheduleQuery(int objIdTop, int objIdMiddle, int objIdBottom) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT IS_LIBRARY, SCHEDULE_TYPE FROM OBJ_CB WHERE OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND OBJ_ID_MIDDLE = ");
		sql.append(objIdMiddle);
		sql.append(" AND OBJ_ID_BOTTOM = ");
		sql.append(objIdBottom);
		
		return sql.toString();
	}
	
	/**
	 * Creates the OBJ_SCHEDULE row for an object with INCLUDE_SCHEDULE_ID set to 0. SCHEDULE_ID is
	 * not listed, so its value comes from the table's column default.
	 */
	public String createNewScheduleFromExistingQuery(int objIdTop, int objIdMiddle, int objIdBottom, int frequency, int status) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO OBJ_SCHEDULE (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, INCLUDE_SCHEDULE_ID, ITERATION_FREQUENCY, DEFAULT_STATUS) VALUES (");
		sql.append(objIdTop + " , ");
		sql.append(objIdMiddle + " , ");
		sql.append(objIdBottom+ " , ");
		sql.append("0, ");
		sql.append(frequency +  " , ");
		sql.append(status + " ) ");
		
		return sql.toString();
	}
	
	/**
	 * tableName is placed as-is as a table identifier. Every row of that table for the given
	 * schedule is deleted.
	 */
	public String createClearTableQuery(String tableName, int scheduleID) {
		return "DELETE FROM " + tableName + " WHERE SCHEDULE_ID = " + scheduleID;
	}
	
	/**
	 * Overwrites the include link, iteration frequency and default status of the schedule row that
	 * belongs to one object triple.
	 */
	public String createSaveScheduleInformationQuery(int objIdTop, int objIdMiddle, int objIdBottom, int frequency, int status, int scheduleID) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE OBJ_SCHEDULE SET INCLUDE_SCHEDULE_ID = ");
		sql.append(scheduleID + ", ");
		sql.append("ITERATION_FREQUENCY = ");
		sql.append(frequency + ", ");
		sql.append("DEFAULT_STATUS = ");
		sql.append(status);
		sql.append(" WHERE OBJ_ID_TOP = " +  objIdTop + " AND ");
		sql.append("OBJ_ID_MIDDLE = " +  objIdMiddle + " AND ");
		sql.append("OBJ_ID_BOTTOM = " +  objIdBottom);
		
		return sql.toString();
	}
	
	/**
	 * Builds one multi-row INSERT with a tuple per day type and a comma after every tuple except
	 * the last. With an empty vector the text stops after "VALUES " with no tuple.
	 */
	public String createSaveDayTypeInformationQuery(int scheduleID, Vector<ObjSchedule.DayType> v) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO SCHEDULE_DAYTYPE (SCHEDULE_ID, DAYTYPE_NAME, DESCRIPTION, COLOR_RED, COLOR_GREEN, COLOR_BLUE) VALUES ");
		for(int i = 0; i < v.size(); i++) {
			ObjSchedule.DayType dt = v.get(i);
			sql.append("(" + scheduleID + ", ");
			sql.append("'" + escapeLiteral(dt.name) + "', ");
			sql.append("'" + escapeLiteral(dt.description) + "', ");
			sql.append(String.valueOf(dt.color.getRed()) + ", ");
			sql.append(String.valueOf(dt.color.getGreen()) + ", ");
			sql.append(String.valueOf(dt.color.getBlue()) + ")");
			if(i != v.size() - 1) {
				sql.append(", ");
			}
		}
		
		return sql.toString();
	}
	
	/**
	 * Writes one row per entry of each day type's transitionTable. Hashtable key order is
	 * unspecified, so rows are not in time order. The transition value is appended unquoted, so it
	 * must already be valid SQL. Each tuple ends with ", ", which the final substring removes;
	 * this needs at least one entry overall.
	 */
	public String createSaveDayTypeTransitionInformationQuery(int scheduleID, Vector<ObjSchedule.DayType> v) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO SCHEDULE_DAYTYPE_TRANSITION ");
		sql.append("( SCHEDULE_ID, DAYTYPE_NAME, TRANSITION_TIME, TRANSITION) VALUES ");
		for(int i = 0; i < v.size(); i++) {
			ObjSchedule.DayType dt = v.get(i);
			Enumeration<Date> e = dt.transitionTable.keys();
			while(e.hasMoreElements()) {
				Date d = e.nextElement();
				String transition = dt.transitionTable.get(d);
				// The time comes back already quoted and padded, so no further quotes are added
				// around it here.
				String time = getSQLTimeString(d);
				sql.append("(" + String.valueOf(scheduleID) + ", ");
				sql.append("'" + escapeLiteral(dt.name) + "', ");
				sql.append(time + ", ");
				sql.append(transition + "), ");
			}
		}
		String sqlString = sql.toString();
		// Cuts the two characters ", " left after the last tuple.
		sqlString = sqlString.substring(0, sqlString.length() - 2);
		
		return sqlString;
	}
	
	/**
	 * Reads the time of day in the JVM's default time zone, which is what new GregorianCalendar()
	 * uses, and pads each part to two digits. Example: 9 h 5 min 0 s gives '09:05:00', with the
	 * quotes included.
	 */
	private String getSQLTimeString(Date d) {
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(d);
		
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		
		String strHour = hour < 10 ? ("0" + String.valueOf(hour)) : String.valueOf(hour);
		String strMinute = min < 10 ? ("0" + String.valueOf(min)) : String.valueOf(min);
		String strSecond = sec < 10 ? ("0" + String.valueOf(sec)) : String.valueOf(sec);
		
		return ("'" + strHour + ":" + strMinute + ":" + strSecond + "'");
	}
	
	/**
	 * Same approach for the date, with the zero-based month shifted by one. Month and day are
	 * padded to two digits; the year is not. Example: month index 2 and day 5 give "-03-05".
	 */
	private String getSQLDateString(Date d) {
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(d);
		
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		
		String strYear = String.valueOf(year);
		String strMonth = month < 10 ? ("0" + String.valueOf(month)) : String.valueOf(month);
		String strDay = day < 10 ? ("0" + String.valueOf(day)) : String.valueOf(day);
		
		return ("'" + strYear + "-" + strMonth + "-" + strDay + "'");
	}
	
	/**
	 * Doubles each single quote so it stays inside a SQL string literal, for example it's becomes
	 * it''s. Null comes back as null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Names only the weekday columns whose day type is non-null, and writes the values in the same
	 * index order, so both arrays must line up by index. Example: names {MONDAY, TUESDAY} with {A,
	 * null} and schedule 7 give "(SCHEDULE_ID, MONDAY) VALUES (7, 'A')".
	 */
	public String createSaveDayOfWeekInformationQuery(int scheduleID, String[] dayOfWeekName, ObjSchedule.DayType[] dayOfWeekArray) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO SCHEDULE_DAYOFWEEK (SCHEDULE_ID, ");
		for(int i = 0; i < dayOfWeekName.length; i++) {
			if(dayOfWeekArray[i] != null) {
				sql.append(dayOfWeekName[i]);
				sql.append(", ");
			}
		}
		// These deletions remove the trailing ", ". The header itself ends with ", ", so with
		// every entry null the result is still "(SCHEDULE_ID)".
		sql = sql.deleteCharAt(sql.length() - 1);
		sql = sql.deleteCharAt(sql.length() - 1);
		sql.append(") VALUES (");
		sql.append(scheduleID + ", "); 
		for(int i = 0; i < dayOfWeekArray.length; i++) {
			if(dayOfWeekArray[i] != null) {
				sql.append("'" + escapeLiteral(dayOfWeekArray[i].name) + "', ");
			}
		}
		// The same trim for the values. With no day types it removes the ", " after the schedule
		// ID, leaving one value.
		sql = sql.deleteCharAt(sql.length() - 1);
		sql = sql.deleteCharAt(sql.length() - 1);
		sql.append(")");
		
		return sql.toString();
	}
	
	/**
	 * The enumeration is passed separately from the table, and each date it yields is looked up in
	 * uniqueDayTable. Each date must be a key there; otherwise dt is null and dt.name throws
	 * NullPointerException. A comma follows a tuple only while the enumeration still has elements.
	 */
	public String createSaveUniqueDayTypeInformationQuery(int scheduleID, Hashtable<Date, 
			ObjSchedule.DayType> uniqueDayTable, Enumeration<Date> e) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO SCHEDULE_UNIQUE_DAY (SCHEDULE_ID, DATE, DAYTYPE_NAME) VALUES ");
		while(e.hasMoreElements()) {
			Date d = e.nextElement();
			ObjSchedule.DayType dt = uniqueDayTable.get(d);
			String date = getSQLDateString(d);
			sql.append("(" + scheduleID + ", ");
			sql.append(date + ", ");
			sql.append("'" + escapeLiteral(dt.name) + "')");
			if(e.hasMoreElements()) {
				sql.append(", ");
			}
		}
		return sql.toString();
	}
	
	/**
	 * Splits each event's start and end into separate padded date and time literals through the
	 * two helpers. The status is appended unquoted and the description is escaped. A comma
	 * separates tuples, and an empty vector leaves only the header.
	 */
	public String createSaveSpecialEventInformationQuery(int scheduleID, Vector<ObjSchedule.SpecialEvent> specialEventVector) {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO SCHEDULE_SPECIAL_EVENT (SCHEDULE_ID, START_DATE, ");
		sql.append("START_TIME, END_DATE, END_TIME, STATUS, DESCRIPTION) VALUES ");
		for(int i = 0 ; i < specialEventVector.size(); i++) { 
			ObjSchedule.SpecialEvent se = specialEventVector.get(i);
			String startDate = getSQLDateString(se.getStart());
			String startTime = getSQLTimeString(se.getStart());
			String endDate = getSQLDateString(se.getEnd());
			String endTime = getSQLTimeString(se.getEnd());
			sql.append("(" + scheduleID + ", ");
			sql.append(startDate + ", " + startTime + ", ");
			sql.append(endDate + ", " + endTime + ", ");
			sql.append(se.getStatus() + ", '" + escapeLiteral(se.getDescription()) + "')");
			if(i < specialEventVector.size() -1) {
				sql.append(", ");
			}
		}
		
		return sql.toString();
	}
	
	/**
	 * Reads only the library flag of one CB object, as the first step of loading a schedule.
	 */
	public String createGetAllScheduleInformationIS_LIBRARYQuery(int objIdTop, int objIdMiddle, int objIdBottom) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT IS_LIBRARY ");
		sql.append("FROM OBJ_CB ");
		sql.append("WHERE OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND OBJ_ID_MIDDLE = ");
		sql.append(objIdMiddle);
		sql.append(" AND OBJ_ID_BOTTOM = ");
		sql.append(objIdBottom);
		
		return sql.toString();
	}
	
	/**
	 * Returns the include link, frequency and default status whose SCHEDULE_ID key the later table
	 * loaders take.
	 */
	public String createGetAllScheduleInformationOBJ_SCHEDULEQuery(int objIdTop, int objIdMiddle, int objIdBottom) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT INCLUDE_SCHEDULE_ID, ITERATION_FREQUENCY, DEFAULT_STATUS ");
		sql.append("FROM OBJ_SCHEDULE ");
		sql.append("WHERE OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND OBJ_ID_MIDDLE = ");
		sql.append(objIdMiddle);
		sql.append(" AND OBJ_ID_BOTTOM = ");
		sql.append(objIdBottom);
		
		return sql.toString();
	}
	
	/**
	 * Loads all day types of one schedule with their RGB colour parts.
	 */
	public String createGetAllScheduleInformationSCHEDULE_DAYTYPEQuery(int scheduleID) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DAYTYPE_NAME, DESCRIPTION, COLOR_RED, COLOR_GREEN, COLOR_BLUE ");
		sql.append("FROM SCHEDULE_DAYTYPE ");
		sql.append("WHERE SCHEDULE_ID = ");
		sql.append(scheduleID);
		
		return sql.toString();
	}
	
	/**
	 * Builds the select list from the given weekday column names, with a comma between names and a
	 * space after the last. Example: {SUNDAY, MONDAY} gives "SELECT SUNDAY, MONDAY FROM
	 * SCHEDULE_DAYOFWEEK". With an empty array the text is "SELECT FROM ...".
	 */
	public String createGetAllScheduleInformationSCHEDULE_DAYOFWEEKQuery(int scheduleID, String[] dayOfWeekName) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		for(int i = 0; i < dayOfWeekName.length; i++) {
			sql.append(dayOfWeekName[i]);
			if(i != dayOfWeekName.length - 1) {
				sql.append(", ");
			} else {
				sql.append(" ");
			}
		}
		sql.append("FROM SCHEDULE_DAYOFWEEK ");
		sql.append("WHERE SCHEDULE_ID = ");
		sql.append(String.valueOf(scheduleID));
		
		return sql.toString();
	}
	
	/**
	 * Loads every transition of the schedule, for all day types, with no ordering.
	 */
	public String createGetAllScheduleInformationSCHEDULE_DAYTYPE_TRANSITIONQuery(int scheduleID) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DAYTYPE_NAME, TRANSITION_TIME, TRANSITION FROM SCHEDULE_DAYTYPE_TRANSITION ");
		sql.append("WHERE SCHEDULE_ID = ");
		sql.append(scheduleID);
		
		return sql.toString();
	}
	
	/**
	 * Loads every dated day-type assignment of the schedule.
	 */
	public String createGetAllScheduleInformationSCHEUDLE_UNIQUE_DAYQuery(int scheduleID) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT DAYTYPE_NAME, DATE FROM SCHEDULE_UNIQUE_DAY ");
		sql.append("WHERE SCHEDULE_ID = ");
		sql.append(scheduleID);
		
		return sql.toString();
	}
	
	/**
	 * Loads the special events with start and end stored as separate date and time columns, the
	 * same split that createSaveSpecialEventInformationQuery writes.
	 */
	public String createGetAllScheduleInformationSCHEDULE_SPECIAL_EVENTQuery(int scheduleID) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT START_DATE, START_TIME, END_DATE, END_TIME, STATUS, DESCRIPTION ");
		sql.append("FROM SCHEDULE_SPECIAL_EVENT ");
		sql.append("WHERE SCHEDULE_ID = ");
		sql.append(scheduleID);
		
		return sql.toString();
	}
	
	/**
	 * Maps an object triple to the SCHEDULE_ID of its schedule row.
	 */
	public String createGetObjScheduleIDQuery(int objIdTop, int objIdMiddle, int objIdBottom) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT SCHEDULE_ID FROM OBJ_SCHEDULE ");
		sql.append("WHERE OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND OBJ_ID_MIDDLE = ");
		sql.append(objIdMiddle);
		sql.append(" AND OBJ_ID_BOTTOM = ");
		sql.append(objIdBottom);
		
		return sql.toString();	
	}
	
	/**
	 * Reverse of createGetObjScheduleIDQuery: maps a schedule ID back to the triple of the object
	 * that owns it.
	 */
	public String createGetIncludeScheduleObjIDQuery(int includeScheduleID) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM ");
		sql.append("FROM OBJ_SCHEDULE ");
		sql.append("WHERE SCHEDULE_ID = ");
		sql.append(includeScheduleID);
		
		return sql.toString();	
	}
	
	/**
	 * Returns the four name parts of one object, selected by its triple.
	 */
	public String createGetIncludeScheduleAcronymQuery(int objIdTop, int objIdMiddle, int objIdBottom) { 
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT BLDG, SYSTEM, SUBSYSTEM, OBJECT ");
		sql.append("FROM OBJECTS ");
		sql.append("WHERE OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND OBJ_ID_MIDDLE = ");
		sql.append(objIdMiddle);
		sql.append(" AND OBJ_ID_BOTTOM = ");
		sql.append(objIdBottom);
		
		return sql.toString();	
	}
	
	/**
	 * Lists link map entries ordered by link number.
	 */
	public String createGetLinkMapDataQuery() {
		return "SELECT OBJ_ID_MIDDLE, LINK_NUM, BAUD_RATE FROM LINK_MAP ORDER BY LINK_NUM";
	}

	/**
	 * Reads only the time and two value columns. DISTINCT drops repeats, and the results run
	 * oldest first within the inclusive range.
	 */
	public String createGetDistinctTrendQuery(int objIdTop, int objIdMiddle, int objIdBottom, String startDateTime, String endDateTime) {
		StringBuilder sb = new StringBuilder();
		
		sb.append("Select distinct REQUEST_TIME, VAL2, VAL3")
			.append(" FROM PERMANENT_TREND_DATA WHERE OBJ_ID_TOP = ")
			.append(objIdTop)
			.append(" AND OBJ_ID_MIDDLE = ")
			.append(objIdMiddle)
			.append(" AND OBJ_ID_BOTTOM = ")
			.append(objIdBottom)
			.append(" AND REQUEST_TIME >= '")
			.append(escapeLiteral(startDateTime))
			.append("'")
			.append(" AND REQUEST_TIME <= '")
			.append(escapeLiteral(endDateTime))
			.append("'")
			.append(" ORDER BY REQUEST_TIME ASC");
		return sb.toString();
	}

	/**
	 * No ORDER BY is added, so the database sets the row order. DISTINCT merges equal time/value
	 * pairs.
	 */
	public String createGetDistinctHistoryQuery(int objIdTop, int objIdMiddle, int objIdBottom, String startDateTime, String endDateTime) {
		String query = new String();
		query = query + "Select distinct HIST_DATE_TIME, HIST_VALUE";
		query = query + " FROM PERMANENT_HISTORY_DATA WHERE OBJ_ID_TOP = " + Integer.toString(objIdTop);
		query = query + " AND OBJ_ID_MIDDLE = " + Integer.toString(objIdMiddle);
		query = query + " AND OBJ_ID_BOTTOM = " + Integer.toString(objIdBottom);
		query = query + " AND HIST_DATE_TIME >= '" + escapeLiteral(startDateTime) + "'";
		query = query + " AND HIST_DATE_TIME <= '" + escapeLiteral(endDateTime) + "'";
		return query;
	}

	/**
	 * The four typed-port queries share one shape and differ only in the table. Each lists the
	 * triples and port addresses under one top/middle pair.
	 */
	public String createGetAIObjectsQuery(int objIdTop, int objIdMiddle) {
		String query = new String();
		query = query + "SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, PORT_ADDR FROM ";
		query = query + "OBJ_AI ";
		query = query + "WHERE OBJ_ID_TOP = " + Integer.toString(objIdTop);
		query = query + " AND OBJ_ID_MIDDLE = " + Integer.toString(objIdMiddle);
		return query;
	}

	/**
	 * Same as the AI form, reading OBJ_AO.
	 */
	public String createGetAOObjectsQuery(int objIdTop, int objIdMiddle) {
		String query = new String();
		query = query + "SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, PORT_ADDR FROM ";
		query = query + "OBJ_AO ";
		query = query + "WHERE OBJ_ID_TOP = " + Integer.toString(objIdTop);
		query = query + " AND OBJ_ID_MIDDLE = " + Integer.toString(objIdMiddle);
		return query;
	}

	/**
	 * Same as the AI form, reading OBJ_DI.
	 */
	public String createGetDIObjectsQuery(int objIdTop, int objIdMiddle) {
		String query = new String();
		query = query + "SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, PORT_ADDR FROM ";
		query = query + "OBJ_DI ";
		query = query + "WHERE OBJ_ID_TOP = " + Integer.toString(objIdTop);
		query = query + " AND OBJ_ID_MIDDLE = " + Integer.toString(objIdMiddle);
		return query;
	}

	/**
	 * Same as the AI form, reading OBJ_DO.
	 */
	public String createGetDOObjectsQuery(int objIdTop, int objIdMiddle) {
		String query = new String();
		query = query + "SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, PORT_ADDR FROM ";
		query = query + "OBJ_DO ";
		query = query + "WHERE OBJ_ID_TOP = " + Integer.toString(objIdTop);
		query = query + " AND OBJ_ID_MIDDLE = " + Integer.toString(objIdMiddle);
		return query;
	}
	
	/**
	 * Reads the column names, types and size limits of the EMCS_CONFIG table from
	 * information_schema, in column declaration order, for the fixed schema name given.
	 */
	public String createGetEMCSSchemaQuery() {
		String query = new String();
		query = query + "SELECT ";
		query = query + "COLUMN_NAME, ";
		query = query + "DATA_TYPE, ";
		query = query + "NUMERIC_PRECISION, ";
		query = query + "NUMERIC_SCALE, ";
		query = query + "CHARACTER_MAXIMUM_LENGTH ";
		query = query + "FROM information_schema.COLUMNS cols ";
		query = query + "WHERE TABLE_SCHEMA = 'GREEDO' AND ";
		query = query + "TABLE_NAME = 'EMCS_CONFIG' ";
		query = query + "ORDER BY ORDINAL_POSITION ";
		return query;
	}
	
	/**
	 * Selects the four name parts of one object plus one CONF column for each parameter, in vector
	 * order with a comma between names. Each ParameterName is placed as-is as a column name. At
	 * least one parameter is needed; with none, the select list ends in a comma.
	 */
	public String createGetEMCSDataQuery(Vector<ConfigurationTableModel.ParameterInfo> ParameterNames, 
			                             int objIdTop, int objIdMiddle, int objIdBottom) {
		String query = new String();

		query = query + "SELECT BLDG, SYSTEM, SUBSYSTEM, OBJECT, ";
		for (int row=0; row < ParameterNames.size(); row++){
			ConfigurationTableModel.ParameterInfo workRow = ParameterNames.elementAt(row);
			query = query + " CONF." + workRow.ParameterName;
			if (row < ParameterNames.size() - 1) {
				query = query + ", ";
			}
		}

		query = query + " FROM EMCS_CONFIG CONF, OBJECTS OBJ ";
		query = query + "WHERE CONF.OBJ_ID_TOP = " + String.valueOf(objIdTop) + " AND ";
		query = query + "CONF.OBJ_ID_MIDDLE = " + String.valueOf(objIdMiddle) + " AND ";
		query = query + "CONF.OBJ_ID_BOTTOM = " + String.valueOf(objIdBottom) + " AND ";
		query = query + "CONF.OBJ_ID_TOP = OBJ.OBJ_ID_TOP AND ";
		query = query + "CONF.OBJ_ID_MIDDLE = OBJ.OBJ_ID_MIDDLE AND ";
		query = query + "CONF.OBJ_ID_BOTTOM = OBJ.OBJ_ID_BOTTOM";
		return query;
	}
	
	/**
	 * Lists every group row with all its permission flags, sorted by name.
	 */
	public String createGetGroupsQuery() {
		String query = new String();
		query = query + "SELECT GRP_NAME, GRP_DESC, BLDG, SYSTEM, SUBSYSTEM, OBJECT, PERM_READ, ";
	    query = query + "PERM_CONTROL, PERM_DB_MODIFY, PERM_DB_DELETE, PERM_CB_EDIT, ";
	    query = query + "PERM_DB_CREATE FROM GROUPS ORDER BY GRP_NAME";
		return query;
	}
	
	/**
	 * Each top ID with at least one SESSIONS row comes back once.
	 */
	public String createGetSessionsQuery() {
		return "SELECT DISTINCT OBJ_ID_TOP FROM SESSIONS";
	}
	
	/**
	 * The include dependency type number is resolved from ConstantTable when the text is built,
	 * and then appended as an integer.
	 */
	public String createGetDependenciesQuery(int objIdTop, int objIdMiddle, int objIdBottom) {
		String query = new String();
		query = query + "SELECT OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM FROM CB_DEPEND ";
		query = query + "WHERE DEP_ID_TOP = ";
		query = query + String.valueOf(objIdTop);
		query = query + " AND DEP_ID_MIDDLE = ";
		query = query + String.valueOf(objIdMiddle);
		query = query + " AND DEP_ID_BOTTOM = ";
		query = query + String.valueOf(objIdBottom);
		query = query + " AND DEP_TYPE = ";
		query = query + String.valueOf(ConstantTable.reverseLookup("CB_DEP_INCLUDE"));
		return query;
	}
	
	/**
	 * Inner join, so only objects under the top/middle pair that have an OBJ_AI row are returned,
	 * together with their base and range engineering units.
	 */
	public String createGetPointDataAIQuery(int objIdTop, int objIdMiddle) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT OBJ_TYPE, OBJECTS.OBJ_ID_TOP, OBJECTS.OBJ_ID_MIDDLE, OBJECTS.OBJ_ID_BOTTOM, PORT_ADDR, BASE_EU, RANGE_EU, EU_PRIMARY, EXPANDED_NAME ");
		sql.append("FROM OBJECTS, OBJ_AI  ");
		sql.append("WHERE OBJECTS.OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND OBJECTS.OBJ_ID_MIDDLE = ");
		sql.append(objIdMiddle);
		sql.append(" AND OBJ_AI.OBJ_ID_TOP = OBJECTS.OBJ_ID_TOP AND OBJ_AI.OBJ_ID_MIDDLE = OBJECTS.OBJ_ID_MIDDLE AND OBJ_AI.OBJ_ID_BOTTOM = OBJECTS.OBJ_ID_BOTTOM ");
		
        return sql.toString();
	}
	
	/**
	 * Same join for OBJ_AO. The scaling columns here are the engineering values at 0 and 100
	 * percent.
	 */
	public String createGetPointDataAOQuery(int objIdTop, int objIdMiddle) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT OBJ_TYPE, OBJECTS.OBJ_ID_TOP, OBJECTS.OBJ_ID_MIDDLE, OBJECTS.OBJ_ID_BOTTOM, PORT_ADDR, EU_VALUE_AT_0_PCT, EU_VALUE_AT_100_PCT, EU_PRIMARY, EXPANDED_NAME ");
		sql.append("FROM OBJECTS, OBJ_AO  ");
		sql.append("WHERE OBJECTS.OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND OBJECTS.OBJ_ID_MIDDLE = ");
		sql.append(objIdMiddle);
		sql.append(" AND OBJ_AO.OBJ_ID_TOP = OBJECTS.OBJ_ID_TOP AND OBJ_AO.OBJ_ID_MIDDLE = OBJECTS.OBJ_ID_MIDDLE AND OBJ_AO.OBJ_ID_BOTTOM = OBJECTS.OBJ_ID_BOTTOM ");
		
        return sql.toString();
	}
	
	/**
	 * Same join for OBJ_DI, returning both engineering-unit columns instead of any scaling.
	 */
	public String createGetPointDataDIQuery(int objIdTop, int objIdMiddle) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT OBJ_TYPE, OBJECTS.OBJ_ID_TOP, OBJECTS.OBJ_ID_MIDDLE, OBJECTS.OBJ_ID_BOTTOM, PORT_ADDR, EU_PRIMARY, EU_SECONDARY, EXPANDED_NAME ");
		sql.append("FROM OBJECTS, OBJ_DI  ");
		sql.append("WHERE OBJECTS.OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND OBJECTS.OBJ_ID_MIDDLE = ");
		sql.append(objIdMiddle);
		sql.append(" AND OBJ_DI.OBJ_ID_TOP = OBJECTS.OBJ_ID_TOP AND OBJ_DI.OBJ_ID_MIDDLE = OBJECTS.OBJ_ID_MIDDLE AND OBJ_DI.OBJ_ID_BOTTOM = OBJECTS.OBJ_ID_BOTTOM ");

		return sql.toString();
	}
	
	/**
	 * Same join for OBJ_DO, with the same column list as the DI form.
	 */
	public String createGetPointDataDOQuery(int objIdTop, int objIdMiddle) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT OBJ_TYPE, OBJECTS.OBJ_ID_TOP, OBJECTS.OBJ_ID_MIDDLE, OBJECTS.OBJ_ID_BOTTOM, PORT_ADDR, EU_PRIMARY, EU_SECONDARY, EXPANDED_NAME ");
		sql.append("FROM OBJECTS, OBJ_DO  ");
		sql.append("WHERE OBJECTS.OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND OBJECTS.OBJ_ID_MIDDLE = ");
		sql.append(objIdMiddle);
		sql.append(" AND OBJ_DO.OBJ_ID_TOP = OBJECTS.OBJ_ID_TOP AND OBJ_DO.OBJ_ID_MIDDLE = OBJECTS.OBJ_ID_MIDDLE AND OBJ_DO.OBJ_ID_BOTTOM = OBJECTS.OBJ_ID_BOTTOM ");

		return sql.toString();
	}

	/**
	 * Returns the bottom ID, hardware type and expanded name of one object only if it also has a
	 * HARDWARE row.
	 */
	public String createGetPointDataControllerQuery(int objIdTop, int objIdMiddle, int objIdBottom) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT OBJECTS.OBJ_ID_BOTTOM, HW_TYPE, EXPANDED_NAME ");
		sql.append("FROM OBJECTS, HARDWARE  ");
		sql.append("WHERE OBJECTS.OBJ_ID_TOP = ");
		sql.append(objIdTop);
		sql.append(" AND OBJECTS.OBJ_ID_MIDDLE = ");
		sql.append(objIdMiddle);
		sql.append(" AND OBJECTS.OBJ_ID_BOTTOM = ");
		sql.append(objIdBottom);
		sql.append(" AND OBJECTS.OBJ_ID_TOP = HARDWARE.OBJ_ID_TOP AND OBJECTS.OBJ_ID_MIDDLE = HARDWARE.OBJ_ID_MIDDLE AND OBJECTS.OBJ_ID_BOTTOM = HARDWARE.OBJ_ID_BOTTOM ");
		
		return sql.toString();
	}

	/**
	 * Each group name comes back once, even when several GROUPS rows share it.
	 */
	public String createGetGroupListQuery() {
		return "SELECT DISTINCT GRP_NAME FROM GROUPS";
	}

}
