/*
 * Stand-in of the site server: the small site it loads into new GREEDO and ARCHIVE_DB databases -
 * a building (LIBRARY) with a field computer, a controller, points of each type, a control block,
 * a schedule and a library schedule, two histories, a graphic and an alarm, a user who can log in, the constants and
 * attributes the client looks up by name, some history and trend rows and an active alarm.
 */
package sitestub;

/**
 * Seed data as SQL, run once on a database the stand-in has just created.
 * Object IDs: the field computer is 1.0.0, its controller 1.100.0 with the points 1.100.n (the
 * client lists middle numbers below 100 as hosted by the field computer itself), and the objects
 * the field computer itself hosts are 1.65.n. The user is 500.0.0.
 */
final class SiteSeed {

    private SiteSeed() {
    }

    /** Login name and password of the seed user. */
    static final String USER = "admin", PASSWORD = "admin";

    static final String GREEDO = """
        -- stand-in only: the site server's user accounts (the client never reads this table)
        CREATE TABLE SITESTUB_LOGIN (
            LOGIN_NAME VARCHAR(64) PRIMARY KEY, PASSWORD VARCHAR(64) NOT NULL,
            OBJ_ID_TOP INT NOT NULL, OBJ_ID_MIDDLE INT NOT NULL, OBJ_ID_BOTTOM INT NOT NULL,
            IS_ADMIN INT DEFAULT 0);
        INSERT INTO SITESTUB_LOGIN VALUES ('admin', 'admin', 500, 0, 0, 1);
        -- stand-in only: when the profile (objects, groups) last changed
        CREATE TABLE SITESTUB_PROFILE (LAST_CHANGE TIMESTAMPTZ NOT NULL);
        INSERT INTO SITESTUB_PROFILE VALUES (date_trunc('second', now()));

        INSERT INTO CONSTANTS (MAJOR_NUM, MINOR_NUM, CONSTANT_NAME, CONSTANT_DESCRIPTION) VALUES
            -- engineering units offered in the definition panels: the constants below 1000
            (0, 10, 'OFF', 'Off'),
            (0, 11, 'ON', 'On'),
            (0, 12, 'DEG_F', 'Degrees Fahrenheit'),
            (0, 13, 'PERCENT', 'Percent'),
            (1000, 1, 'OBJ_AI', 'Analog input'),
            (1000, 2, 'OBJ_AO', 'Analog output'),
            (1000, 3, 'OBJ_DI', 'Digital input'),
            (1000, 4, 'OBJ_DO', 'Digital output'),
            (1000, 5, 'OBJ_LOOP', 'Control loop'),
            (1000, 6, 'OBJ_CB', 'Control block'),
            (1000, 7, 'OBJ_HW', 'Hardware'),
            (1000, 9, 'OBJ_HISTORY', 'History'),
            (1000, 10, 'OBJ_USER', 'User'),
            (1000, 11, 'OBJ_GRAPHIC', 'Graphic'),
            (1000, 12, 'OBJ_ALARM', 'Alarm'),
            (1000, 95, 'OBJ_GENERIC_SCHEDULE', 'Generic schedule'),
            (1000, 98, 'OBJ_ALARM_SCHEDULE', 'Alarm schedule'),
            (1100, 1, 'HW_SERVER', 'Server'),
            (1100, 2, 'HW_FIELD_COMPUTER', 'Field computer'),
            (1100, 3, 'HW_NANOSTAT_OLD', 'Nanostat controller, old'),
            (1100, 4, 'HW_NANOSTAT_V9', 'Nanostat controller, version 9'),
            (1100, 5, 'HW_NANOSTAT_V11', 'Nanostat controller, version 11'),
            (1100, 6, 'HW_LAB_VENT_CTRL', 'Lab ventilation controller'),
            (1100, 7, 'HW_FUME_HOOD_CTRL', 'Fume hood controller'),
            (1200, 1, 'EU_DEG_F', 'Degrees Fahrenheit'),
            (1200, 2, 'EU_PERCENT', 'Percent'),
            (1200, 3, 'EU_ON', 'On'),
            (1200, 4, 'EU_OFF', 'Off'),
            (1200, 10, 'DATE', 'Date'),
            (1200, 11, 'TIME', 'Time'),
            (1300, 0, 'LK_NORMAL', 'Normal lock level'),
            (1300, 1, 'LK_MED', 'Medium lock level'),
            (1300, 2, 'LK_HIGH', 'High lock level'),
            (1300, 3, 'LK_LOCKOUT', 'Locked out'),
            (1400, 0, 'STATE_ACTIVE', 'Active'),
            (1400, 1, 'STATE_DEACTIVE', 'Deactivated'),
            (1400, 2, 'STATE_STOPPED', 'Stopped'),
            (1400, 3, 'STATE_RESUME', 'Resume'),
            (1400, 4, 'STATE_RESUMED', 'Resumed'),
            (1400, 5, 'STATE_RESTARTED', 'Restarted'),
            (1400, 6, 'STATE_SHUTDOWN', 'Shut down'),
            (1500, 0, 'SEVERITY_LOW', 'Low severity'),
            (1500, 1, 'SEVERITY_MEDIUM', 'Medium severity'),
            (1500, 2, 'SEVERITY_HIGH', 'High severity'),
            (1500, 3, 'SEVERITY_LIFE_SAFETY', 'Life safety'),
            (1600, 0, 'DISPLAY_NORMAL', 'Normal display priority'),
            (1700, 0, 'UIVIEW_GRID_DISPLAY', 'Grid display view'),
            (1800, 0, 'CB_DEP_INCLUDE', 'Control block includes another'),
            (2000, 0, 'STATUS_NORMAL', 'Normal'),
            (2000, 1, 'STATUS_OFF', 'Off'),
            (2000, 2, 'STATUS_INVALID_STATE', 'Invalid state'),
            (2000, 3, 'STATUS_OFFLINE', 'Controller offline'),
            (2100, 0, 'USER_STATUS_START', 'First user status'),
            (2100, 1, 'USER_STATUS_OCCUPIED', 'Occupied'),
            (2100, 2, 'USER_STATUS_UNOCCUPIED', 'Unoccupied'),
            (2100, 99, 'USER_STATUS_STOP', 'Last user status'),
            (3000, 1, 'ERR_OBJECT_NOT_FOUND', 'No such object'),
            (3000, 2, 'ERR_BAD_REQUEST', 'Request not understood'),
            (3000, 3, 'ERR_COMM_TIME_OUT', 'Communication time out'),
            (3000, 4, 'ERR_SQL_FAILED', 'The database refused the SQL'),
            (3000, 5, 'ERR_LOGIN_FAILED', 'Bad user name or password');

        -- number = MAJOR_NUM * 100 + MINOR_NUM = the client's block * 16 + attribute tag
        INSERT INTO ATTRIBUTES (MAJOR_NUM, MINOR_NUM, ATTRIBUTE_NAME, ATTRIBUTE_DESCRIPTION) VALUES
            (0, 0, 'OBJ_ATT', 'obj att'),
            (0, 1, 'OBJ_TYPE', 'obj type'),
            (0, 2, 'OBJ_BLDG', 'obj bldg'),
            (0, 3, 'OBJ_SYSTEM', 'obj system'),
            (0, 4, 'OBJ_SUBSYSTEM', 'obj subsystem'),
            (0, 5, 'OBJ_OBJECT', 'obj object'),
            (0, 6, 'OBJ_CONTAINER', 'obj container'),
            (0, 7, 'OBJ_EXPANDEDNAME', 'obj expandedname'),
            (0, 8, 'OBJ_BIOGRAPHY', 'obj biography'),
            (0, 9, 'OBJ_ID', 'obj id'),
            (0, 10, 'OBJ_CREATED_ID', 'obj created id'),
            (0, 11, 'OBJ_DATE_CREATED', 'obj date created'),
            (0, 12, 'OBJ_TIME_CREATED', 'obj time created'),
            (0, 13, 'OBJ_MODIFIED_ID', 'obj modified id'),
            (0, 14, 'OBJ_DATE_MODIFIED', 'obj date modified'),
            (0, 15, 'OBJ_TIME_MODIFIED', 'obj time modified'),
            (0, 16, 'OBJ_REPORT', 'obj report'),
            (0, 17, 'OBJ_REPORT_SEVERITY', 'obj report severity'),
            (0, 18, 'OBJ_STATUS', 'obj status'),
            (0, 19, 'OBJ_LAST_WRITTEN_ATT', 'obj last written att'),
            (0, 20, 'OBJ_LAST_WRITTEN_BY', 'obj last written by'),
            (0, 21, 'OBJ_LAST_WRITTEN_DATE', 'obj last written date'),
            (0, 22, 'OBJ_LAST_WRITTEN_TIME', 'obj last written time'),
            (0, 23, 'OBJ_DOWNLOAD_FLAG', 'obj download flag'),
            (0, 24, 'OBJ_PROFILE', 'obj profile'),
            (0, 25, 'OBJ_PERMISSION_FLAG', 'obj permission flag'),
            (0, 26, 'OBJ_EU_PRIMARY', 'obj eu primary'),
            (0, 27, 'OBJ_EU_SECONDARY', 'obj eu secondary'),
            (0, 28, 'OBJ_SENDER_KEY', 'obj sender key'),
            (0, 29, 'OBJ_RECEIVER_LOCK', 'obj receiver lock'),
            (0, 30, 'OBJ_RECEIVER_KEY', 'obj receiver key'),
            (0, 31, 'OBJ_DISPLAY_PRIORITY', 'obj display priority'),
            (0, 32, 'OBJ_DISPLAY_SEQUENCE', 'obj display sequence'),
            (0, 33, 'OBJ_DISPLAY_FORMAT', 'obj display format'),
            (0, 34, 'OBJ_REPORT_DATE', 'obj report date'),
            (0, 35, 'OBJ_REPORT_TIME', 'obj report time'),
            (0, 36, 'OBJ_TREND_INTERVAL', 'obj trend interval'),
            (0, 37, 'OBJ_TREND_PURGE_DAYS', 'obj trend purge days'),
            (0, 38, 'OBJ_TREND_ENABLE', 'obj trend enable'),
            (8, 65, 'AI_VOLTS_AT_BASE_EU', 'ai volts at base eu'),
            (8, 66, 'AI_VOLTS_AT_RANGE_EU', 'ai volts at range eu'),
            (8, 67, 'AI_GAIN_CORRECTION', 'ai gain correction'),
            (8, 68, 'AI_OFFSET_CORRECTION', 'ai offset correction'),
            (8, 69, 'AI_EU_BASE', 'ai eu base'),
            (8, 70, 'AI_EU_RANGE', 'ai eu range'),
            (8, 71, 'AI_VALUE_EU', 'ai value eu'),
            (16, 65, 'AO_VOLTS_AT_BASE_EU', 'ao volts at base eu'),
            (16, 66, 'AO_VOLTS_AT_RANGE_EU', 'ao volts at range eu'),
            (16, 67, 'AO_GAIN_CORRECTION', 'ao gain correction'),
            (16, 68, 'AO_OFFSET_CORRECTION', 'ao offset correction'),
            (16, 69, 'AO_EU_BASE', 'ao eu base'),
            (16, 70, 'AO_EU_RANGE', 'ao eu range'),
            (16, 71, 'AO_EU_VALUE_AT_0_PCT', 'ao eu value at 0 pct'),
            (16, 72, 'AO_EU_VALUE_AT_100_PCT', 'ao eu value at 100 pct'),
            (16, 73, 'AO_VALUE_EU', 'ao value eu'),
            (16, 74, 'AO_VALUE_P', 'ao value p'),
            (16, 75, 'AO_CMD_VALUE_EU', 'ao cmd value eu'),
            (16, 76, 'AO_CMD_VALUE_P', 'ao cmd value p'),
            (24, 65, 'DI_VALUE', 'di value'),
            (32, 65, 'DO_VALUE', 'do value'),
            (32, 66, 'DO_CMD_VALUE', 'do cmd value'),
            (40, 64, 'CB_INPUT', 'cb input'),
            (40, 65, 'CB_OUTPUT', 'cb output'),
            (40, 66, 'CB_INIT_STATE', 'cb init state'),
            (40, 67, 'CB_STATE', 'cb state'),
            (40, 68, 'CB_SOURCE_CODE', 'cb source code'),
            (40, 69, 'CB_COMPILED_SOURCE_CODE', 'cb compiled source code'),
            (40, 70, 'CB_S_CODE', 'cb s code'),
            (40, 71, 'CB_COMPILE_FLAG', 'cb compile flag'),
            (40, 72, 'CB_REVERT_SOURCE_FLAG', 'cb revert source flag'),
            (40, 73, 'CB_VARIABLE', 'cb variable'),
            (40, 74, 'CB_VARIABLE_OFFSET', 'cb variable offset'),
            (40, 75, 'CB_IVARIABLE_NAME', 'cb ivariable name'),
            (40, 76, 'CB_EVARIABLE_NAME', 'cb evariable name'),
            (40, 77, 'CB_VARIABLE_VALUE', 'cb variable value'),
            (40, 78, 'CB_COMPILE_MESSAGE', 'cb compile message'),
            (40, 79, 'CB_IS_LIBRARY', 'cb is library'),
            (40, 80, 'CB_S_CODE_DEBUG', 'cb s code debug'),
            (40, 81, 'CB_EVARIABLE_NAME_POLL', 'cb evariable name poll'),
            (40, 82, 'CB_SCHEDULE_TYPE', 'cb schedule type'),
            (48, 64, 'LP_MV_OBJ_ID', 'lp mv obj id'),
            (48, 65, 'LP_CV_OBJ_ID', 'lp cv obj id'),
            (48, 66, 'LP_INIT_SETPOINT', 'lp init setpoint'),
            (48, 67, 'LP_INIT_STATE', 'lp init state'),
            (48, 68, 'LP_STATE', 'lp state'),
            (48, 69, 'LP_KP', 'lp kp'),
            (48, 70, 'LP_KI', 'lp ki'),
            (48, 71, 'LP_KD', 'lp kd'),
            (48, 72, 'LP_BASE_EU', 'lp base eu'),
            (48, 73, 'LP_RANGE_EU', 'lp range eu'),
            (48, 74, 'LP_SP_CLAMP_HIGH', 'lp sp clamp high'),
            (48, 75, 'LP_SP_CLAMP_LOW', 'lp sp clamp low'),
            (48, 76, 'LP_FREQ', 'lp freq'),
            (48, 77, 'LP_INPUT_TOL', 'lp input tol'),
            (48, 78, 'LP_OUTPUT_TOL', 'lp output tol'),
            (48, 79, 'LP_SHUTDOWN_VAL', 'lp shutdown val'),
            (48, 80, 'LP_VALUE_KP', 'lp value kp'),
            (48, 81, 'LP_VALUE_KI', 'lp value ki'),
            (48, 82, 'LP_VALUE_KD', 'lp value kd'),
            (48, 83, 'LP_VALUE_OUTPUT', 'lp value output'),
            (48, 84, 'LP_VALUE_INPUT', 'lp value input'),
            (48, 85, 'LP_VALUE_MV', 'lp value mv'),
            (56, 64, 'HW_TYPE', 'hw type'),
            (56, 69, 'HW_INIT_DATE', 'hw init date'),
            (56, 70, 'HW_INIT_TIME', 'hw init time'),
            (56, 71, 'HW_PACKET_POLL', 'hw packet poll'),
            (56, 72, 'HW_OBJECT_POLL', 'hw object poll'),
            (56, 73, 'HW_DATE', 'hw date'),
            (56, 74, 'HW_TIME', 'hw time'),
            (56, 75, 'HW_SW_VERSION', 'hw sw version'),
            (56, 76, 'HW_ONLINE', 'hw online'),
            (56, 77, 'HW_INIT', 'hw init'),
            (56, 78, 'HW_INIT_RESPONDERS', 'hw init responders'),
            (56, 79, 'HW_INIT_RESULT_FLAG', 'hw init result flag'),
            (56, 80, 'HW_RESET_FLAG', 'hw reset flag'),
            (56, 81, 'HW_SCREEN_UPDATE_FREQ', 'hw screen update freq'),
            (56, 82, 'HW_IS_SLAVE', 'hw is slave'),
            (56, 83, 'HW_REPROGRAM_FLAG', 'hw reprogram flag'),
            (56, 84, 'HW_REPROGRAM_CODE', 'hw reprogram code'),
            (56, 85, 'HW_BAUD_RATE', 'hw baud rate'),
            (56, 86, 'HW_POLLING_FREQ', 'hw polling freq'),
            (72, 64, 'USER_USERNAME', 'user username'),
            (72, 65, 'USER_PASSWORD', 'user password'),
            (72, 66, 'USER_F_NAME', 'user f name'),
            (72, 67, 'USER_L_NAME', 'user l name'),
            (72, 68, 'USER_W_PHONE', 'user w phone'),
            (72, 69, 'USER_H_PHONE', 'user h phone'),
            (72, 70, 'USER_E_ADDR', 'user e addr'),
            (72, 71, 'USER_TIME_OUT', 'user time out'),
            (72, 72, 'USER_GRP_NAME', 'user grp name'),
            (72, 73, 'USER_CONNECTED_FLAG', 'user connected flag'),
            (72, 74, 'USER_DB_MGR_ID', 'user db mgr id'),
            (72, 75, 'USER_CP_MGR_ID', 'user cp mgr id'),
            (72, 76, 'USER_TREND_MGR_ID', 'user trend mgr id'),
            (72, 77, 'USER_CHAT_MESSAGE', 'user chat message'),
            (72, 78, 'USER_IS_ADMIN', 'user is admin'),
            (72, 79, 'USER_CBK_MGR_ID', 'user cbk mgr id'),
            (72, 80, 'USER_ARCHIVE_MGR_ID', 'user archive mgr id'),
            (72, 81, 'USER_DB_USERNAME', 'user db username'),
            (72, 82, 'USER_DB_PASSWORD', 'user db password'),
            (72, 83, 'USER_DB_HOSTNAME', 'user db hostname'),
            (72, 84, 'USER_SHELL_USERNAME', 'user shell username'),
            (72, 85, 'USER_SHELL_PASSWORD', 'user shell password'),
            (80, 64, 'HIST_DATE', 'hist date'),
            (80, 65, 'HIST_TIME', 'hist time'),
            (80, 66, 'HIST_VALUE', 'hist value'),
            (80, 67, 'HIST_STRING', 'hist string'),
            (80, 68, 'HIST_CREATED_BY', 'hist created by'),
            (80, 69, 'HIST_PURGE_DAYS', 'hist purge days'),
            (80, 70, 'HIST_IS_UTIL_RATE', 'hist is util rate'),
            (80, 71, 'HIST_UTIL_TOTAL', 'hist util total'),
            (88, 64, 'ERR_VALUE', 'err value'),
            (96, 64, 'PROC_SOCKET_UP_FLAG', 'proc socket up flag'),
            (96, 65, 'PROC_IO_TIMEOUT', 'proc io timeout'),
            (96, 66, 'PROC_SW_VERSION', 'proc sw version'),
            (96, 67, 'PROC_RESET', 'proc reset'),
            (96, 68, 'PROC_PURGE_LINK', 'proc purge link'),
            (104, 64, 'SQL_QUERY_STRING', 'sql query string'),
            (104, 65, 'SQL_RESULT_SET', 'sql result set'),
            (104, 66, 'SQL_ROW', 'sql row'),
            (104, 67, 'SQL_DB_NAME', 'sql db name'),
            (104, 68, 'SQL_HOST_NAME', 'sql host name'),
            (104, 69, 'SQL_QUERY', 'sql query'),
            (112, 64, 'GRAPHIC_URL', 'graphic url'),
            (120, 64, 'ALARM_INSTANCE_ID', 'alarm instance id'),
            (120, 65, 'ALARM_REPEAT_FREQ', 'alarm repeat freq'),
            (120, 66, 'ALARM_DEFAULT_NOTIFICATION_QUIET_TIME', 'alarm default notification quiet time'),
            (120, 67, 'ALARM_COLOR_RED', 'alarm color red'),
            (120, 68, 'ALARM_COLOR_GREEN', 'alarm color green'),
            (120, 69, 'ALARM_COLOR_BLUE', 'alarm color blue'),
            (120, 70, 'ALARM_SOUND_FILE', 'alarm sound file'),
            (120, 71, 'ALARM_PICTURE_FILE', 'alarm picture file'),
            (120, 72, 'ALARM_GRAPHIC_FILE', 'alarm graphic file'),
            (120, 73, 'ALARM_REPORTING_OBJ_ID', 'alarm reporting obj id'),
            (120, 74, 'ALARM_RECEIVED_DATE', 'alarm received date'),
            (120, 75, 'ALARM_RECEIVED_TIME', 'alarm received time'),
            (120, 76, 'ALARM_STRING', 'alarm string'),
            (120, 77, 'ALARM_COUNT_ALARM_RECEIVED', 'alarm count alarm received'),
            (120, 78, 'ALARM_COUNT_NOTIFICATION_SENT', 'alarm count notification sent'),
            (120, 79, 'ALARM_ACK_DATE', 'alarm ack date'),
            (120, 80, 'ALARM_ACK_TIME', 'alarm ack time'),
            (120, 81, 'ALARM_ACK_USER_OBJ_ID', 'alarm ack user obj id'),
            (120, 82, 'ALARM_IS_ACTIVE', 'alarm is active'),
            (120, 83, 'ALARM_LAST_NOTIFICATION_SENT_DATE', 'alarm last notification sent date'),
            (120, 84, 'ALARM_LAST_NOTIFICATION_SENT_TIME', 'alarm last notification sent time'),
            (120, 85, 'ALARM_USER_ADD_REMOVE_FLAG', 'alarm user add remove flag'),
            (120, 86, 'ALARM_USER_OBJ_ID', 'alarm user obj id'),
            (120, 87, 'ALARM_NOTIFICATION_QUIET_TIME_DATE', 'alarm notification quiet time date'),
            (120, 88, 'ALARM_NOTIFICATION_QUIET_TIME_TIME', 'alarm notification quiet time time'),
            (120, 89, 'ALARM_CASCADE_OBJ_ID', 'alarm cascade obj id'),
            (120, 90, 'ALARM_TRIES_BEFORE_CASCADE', 'alarm tries before cascade'),
            (120, 91, 'ALARM_USER_LIST', 'alarm user list'),
            (120, 92, 'ALARM_ACK_NOTES', 'alarm ack notes'),
            (120, 93, 'ALARM_DEACTIVE', 'alarm deactive'),
            (120, 94, 'ALARM_ADDNL_NOTIFICATION_LIST', 'alarm addnl notification list'),
            (120, 95, 'ALARM_ADDNL_NOTIFICATION_ITEM', 'alarm addnl notification item'),
            (120, 96, 'ALARM_ADDNL_NOTIFICATION_SCHEDULE_OBJ_ID', 'alarm addnl notification schedule obj id'),
            (81, 20, 'HISTORY_VALUE', 'history value');

        INSERT INTO OBJECTS (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, OBJ_TYPE, BLDG, SYSTEM, SUBSYSTEM, OBJECT,
                EU_PRIMARY, EU_SECONDARY, DISP_PRI, DISP_SEQ, DISP_FMT, TREND_INTERVAL, BIOGRAPHY, EXPANDED_NAME) VALUES
            (1, 0, 0, 1007, 'LIBRARY', 'HVAC', 'FC', 'FC1', 0, 0, 1600, 1, '0', 1, 'Field computer of the library', 'Library field computer'),
            (1, 100, 0, 1007, 'LIBRARY', 'HVAC', 'AHU1', 'CTRL1', 0, 0, 1600, 2, '0', 1, 'Air handler controller', 'Air handler 1 controller'),
            -- units are the constants below 1000 the definition panels offer; a digital point's
            -- primary unit is its off state, its secondary unit its on state
            (1, 100, 1, 1001, 'LIBRARY', 'HVAC', 'AHU1', 'SAT', 12, 0, 1600, 3, '0.0', 15, 'Supply air temperature', 'AHU1 supply air temperature'),
            (1, 100, 2, 1002, 'LIBRARY', 'HVAC', 'AHU1', 'VLV', 13, 0, 1600, 4, '0.0', 15, 'Cooling valve', 'AHU1 cooling valve'),
            (1, 100, 3, 1003, 'LIBRARY', 'HVAC', 'AHU1', 'FANSTS', 10, 11, 1600, 5, '0', 15, 'Supply fan status', 'AHU1 supply fan status'),
            (1, 100, 4, 1004, 'LIBRARY', 'HVAC', 'AHU1', 'FANCMD', 10, 11, 1600, 6, '0', 15, 'Supply fan command', 'AHU1 supply fan command'),
            (1, 100, 5, 1005, 'LIBRARY', 'HVAC', 'AHU1', 'SATLOOP', 12, 0, 1600, 7, '0.0', 15, 'Supply air temperature loop', 'AHU1 supply air loop'),
            (1, 65, 1, 1006, 'LIBRARY', 'HVAC', 'AHU1', 'FANCB', 0, 0, 1600, 8, '0', 1, 'Starts the fan when occupied', 'AHU1 fan control block'),
            (1, 65, 2, 1006, 'LIBRARY', 'HVAC', 'AHU1', 'OCCSCHED', 1210, 1211, 1600, 9, '0', 1, 'Occupancy schedule', 'AHU1 occupancy schedule'),
            (1, 65, 3, 1009, 'LIBRARY', 'HVAC', 'AHU1', 'SATHIST', 12, 0, 1600, 10, '0', 1, 'History of the supply air temperature', 'AHU1 supply air history'),
            (1, 65, 4, 1011, 'LIBRARY', 'HVAC', 'AHU1', 'AHU1GFX', 0, 0, 1600, 11, '0', 1, 'Air handler graphic', 'AHU1 graphic'),
            (1, 65, 5, 1012, 'LIBRARY', 'HVAC', 'AHU1', 'HITEMP', 0, 0, 1600, 12, '0', 1, 'Supply air too warm', 'AHU1 high temperature alarm'),
            (1, 65, 6, 1006, 'LIBRARY', 'HVAC', 'AHU1', 'FANLIB', 0, 0, 1600, 13, '0', 1, 'Fan functions the fan blocks include', 'AHU1 fan library'),
            (1, 65, 7, 1009, 'LIBRARY', 'HVAC', 'AHU1', 'VLVHIST', 13, 0, 1600, 14, '0', 1, 'History of the cooling valve', 'AHU1 cooling valve history'),
            (1, 65, 8, 1006, 'LIBRARY', 'HVAC', 'AHU1', 'HOLIDAYS', 1210, 1211, 1600, 15, '0', 1, 'Day types the schedules include', 'Library holiday schedule'),
            (500, 0, 0, 1010, 'LIBRARY', 'USERS', 'STAFF', 'ADMIN', 0, 0, 1600, 1, '0', 1, 'Site administrator', 'Site administrator');

        INSERT INTO HARDWARE (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, HW_TYPE, IS_ONLINE) VALUES
            (1, 0, 0, 1102, 1),
            (1, 100, 0, 1105, 1);
        INSERT INTO FC_DETAILS (OBJ_ID_TOP, CAMPUS, IP_ADDRESS) VALUES (1, 'America/Chicago', '127.0.0.1');

        INSERT INTO OBJ_AI (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, PORT_ADDR, BASE_EU, RANGE_EU) VALUES (1, 100, 1, 1, 0, 120);
        INSERT INTO OBJ_AO (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, PORT_ADDR, EU_VALUE_AT_0_PCT, EU_VALUE_AT_100_PCT) VALUES (1, 100, 2, 1, 0, 100);
        INSERT INTO OBJ_DI (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, PORT_ADDR) VALUES (1, 100, 3, 2);
        INSERT INTO OBJ_DO (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, PORT_ADDR) VALUES (1, 100, 4, 2);
        INSERT INTO OBJ_LOOP (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, CV_OBJ_ID_TOP, CV_OBJ_ID_MIDDLE, CV_OBJ_ID_BOTTOM,
                MV_OBJ_ID_TOP, MV_OBJ_ID_MIDDLE, MV_OBJ_ID_BOTTOM) VALUES (1, 100, 5, 1, 100, 2, 1, 100, 1);
        INSERT INTO OBJ_CB (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, SCHEDULE_TYPE, IS_LIBRARY, SOURCE_CODE, S_CODE_SIZE) VALUES
            (1, 65, 1, 0, 0, 'IF LIBRARY.HVAC.AHU1.OCCSCHED == 1 THEN\n    LIBRARY.HVAC.AHU1.FANCMD = 1\nELSE\n    LIBRARY.HVAC.AHU1.FANCMD = 0\nENDIF\n', 0),
            (1, 65, 2, 1095, 0, '', 0),
            (1, 65, 6, 0, 1, 'int fanCommand(int occupied)\n{\n    return (occupied);\n}\n', 0),
            (1, 65, 8, 1095, 1, '', 0);
        -- the blocks that #include FANLIB and HOLIDAYS (DEP_TYPE is CB_DEP_INCLUDE)
        INSERT INTO CB_DEPEND (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, DEP_ID_TOP, DEP_ID_MIDDLE, DEP_ID_BOTTOM, DEP_TYPE) VALUES
            (1, 65, 1, 1, 65, 6, 1800),
            (1, 65, 2, 1, 65, 6, 1800),
            (1, 65, 1, 1, 65, 8, 1800);
        -- internal variables as scope:name; offsets 0 and 5 hold the reserved input and output
        INSERT INTO CB_INT_VARIABLE (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, VAR_NAME, VAR_TYPE, VAR_OFFSET, IS_ARRAY, ARRAY_INDEX) VALUES
            (1, 65, 1, 'GLOBAL:OCCUPIED', 1, 10, 0, 0);
        -- stand-in only: the controller code of a control block as the compiler leaves it, as
        -- binary data: the s-code (attribute 70: code, data and external variable sizes, the
        -- external word count, then the segments; data entries are a type byte and a value) and
        -- the debug map (attribute 80: file map and line map sizes, entries of object ID, first
        -- and last line, then a source line per code byte). The stand-in compiles nothing, so
        -- FANCB's code is no translation of its source: six jump vectors to 24, then lines 1 and
        -- 2 each add 1 to OCCUPIED (offset 10), then a jump back to line 1.
        CREATE TABLE SITESTUB_CB_CODE (
            OBJ_ID_TOP INT NOT NULL, OBJ_ID_MIDDLE INT NOT NULL, OBJ_ID_BOTTOM INT NOT NULL,
            S_CODE BYTEA, DEBUG_MAP BYTEA, PRIMARY KEY (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM));
        INSERT INTO SITESTUB_CB_CODE VALUES (1, 65, 1,
            decode('3c000f000000000046051800460518004605180046051800460518004605180034050a0033010a00320101000000'
                || '0a3834050a0033010a003201010000000a3846051800000000000000000000000100000000', 'hex'),
            decode('0a0078000100410001000100050001000100010001000100010001000100010001000100010001000100010001'
                || '000100010001000100010001000100010001000100010001000100010001000100010001000100010001000100'
                || '0100010002000200020002000200020002000200020002000200020002000200020002000200020002000200', 'hex'));
        INSERT INTO CB_EXT_VARIABLE (VAR_NAME, VAR_TYPE, WR_OBJ_ID_TOP, WR_OBJ_ID_MIDDLE, WR_OBJ_ID_BOTTOM,
                RD_OBJ_ID_TOP, RD_OBJ_ID_MIDDLE, RD_OBJ_ID_BOTTOM) VALUES
            ('LIBRARY.HVAC.AHU1.FANCMD', 1, 1, 65, 1, 1, 65, 1);

        -- schedule 2 is the library (master) schedule HOLIDAYS: day types only, for a schedule to include
        INSERT INTO OBJ_SCHEDULE (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, INCLUDE_SCHEDULE_ID, ITERATION_FREQUENCY, DEFAULT_STATUS) VALUES
            (1, 65, 2, 0, 60, 2102),
            (1, 65, 8, 0, 60, 2102);
        INSERT INTO SCHEDULE_DAYTYPE (SCHEDULE_ID, DAYTYPE_NAME, DESCRIPTION, COLOR_RED, COLOR_GREEN, COLOR_BLUE) VALUES
            (1, 'WORKDAY', 'Open', 0, 160, 0),
            (1, 'CLOSED', 'Closed all day', 160, 160, 160),
            (2, 'HOLIDAY', 'Closed for a holiday', 160, 0, 0);
        INSERT INTO SCHEDULE_DAYTYPE_TRANSITION (SCHEDULE_ID, DAYTYPE_NAME, TRANSITION_TIME, TRANSITION) VALUES
            (1, 'WORKDAY', '00:00:00', 2102),
            (1, 'WORKDAY', '07:00:00', 2101),
            (1, 'WORKDAY', '19:00:00', 2102),
            (1, 'CLOSED', '00:00:00', 2102),
            (2, 'HOLIDAY', '00:00:00', 2102);
        INSERT INTO SCHEDULE_DAYOFWEEK (SCHEDULE_ID, SUNDAY, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY) VALUES
            (1, 'CLOSED', 'WORKDAY', 'WORKDAY', 'WORKDAY', 'WORKDAY', 'WORKDAY', 'CLOSED');

        INSERT INTO OBJ_ALARM (OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, COLOR_RED, COLOR_GREEN, COLOR_BLUE, SOUND_FILE, PICTURE_FILE, GRAPHIC_FILE) VALUES
            (1, 65, 5, 255, 0, 0, 'hitemp.wav', '', 'LIBRARY.HVAC.AHU1.AHU1GFX');
        INSERT INTO ALARM_USER (ALARM_OBJ_ID_TOP, ALARM_OBJ_ID_MIDDLE, ALARM_OBJ_ID_BOTTOM, USER_OBJ_ID_TOP) VALUES (1, 65, 5, 500);
        INSERT INTO ALARM_INSTANCE (ALARM_OBJ_ID_TOP, ALARM_OBJ_ID_MIDDLE, ALARM_OBJ_ID_BOTTOM,
                REPORTING_OBJ_ID_TOP, REPORTING_OBJ_ID_MIDDLE, REPORTING_OBJ_ID_BOTTOM, ALARM_STRING,
                ALARM_RECEIVED_DATE_TIME, COUNT_ALARM_RECEIVED, COUNT_NOTIFICATION_SENT, ACK_RECEIVED_DATE_TIME,
                ACK_USER_OBJ_ID_TOP, ACK_USER_OBJ_ID_MIDDLE, ACK_USER_OBJ_ID_BOTTOM, NOTIFICATION_QUIET_TIME,
                LAST_NOTIFICATION_SENT_DATE_TIME, IS_ACTIVE, ALARM_INSTANCE_ID_CASCADE, ACK_NOTES) VALUES
            (1, 65, 5, 1, 100, 1, 'Supply air above 65 F',
                date_trunc('second', now()) - interval '2 days', 1, 1, date_trunc('second', now()) - interval '2 days' + interval '5 minutes',
                500, 0, 0, date_trunc('second', now()) - interval '2 days',
                date_trunc('second', now()) - interval '2 days', 0, 0, 'Filter changed'),
            (1, 65, 5, 1, 100, 1, 'Supply air above 65 F',
                date_trunc('second', now()) - interval '10 minutes', 3, 1, date_trunc('second', now()) - interval '10 minutes',
                0, 0, 0, date_trunc('second', now()) - interval '10 minutes',
                date_trunc('second', now()) - interval '10 minutes', 1, 0, ''),
            -- raised again while the first was still standing: it names the first as its cascade
            (1, 65, 5, 1, 100, 1, 'Supply air above 65 F',
                date_trunc('second', now()) - interval '2 days' + interval '1 minute', 1, 0,
                date_trunc('second', now()) - interval '2 days' + interval '6 minutes',
                500, 0, 0, date_trunc('second', now()) - interval '2 days' + interval '1 minute',
                date_trunc('second', now()) - interval '2 days' + interval '1 minute', 0, 1, '');

        INSERT INTO USERS (OBJ_ID_TOP, GRP_NAME, F_NAME, L_NAME) VALUES (500, 'ADMINS', 'Site', 'Admin');
        INSERT INTO GROUPS (GRP_NAME, GRP_DESC, BLDG, SYSTEM, SUBSYSTEM, OBJECT, PERM_READ, PERM_CONTROL, PERM_DB_MODIFY,
                PERM_DB_DELETE, PERM_CB_EDIT, PERM_DB_CREATE) VALUES
            ('ADMINS', 'Site administrators', '%', '%', '%', '%', 1, 1, 1, 1, 1, 1);
        INSERT INTO UI_VIEWS (OWNER_OBJ_ID_TOP, VIEW_NAME, VIEW_DESCRIPTION, VIEW_TYPE, VIEW_DETAILS) VALUES
            (-1, 'AHU1', 'Air handler 1 points', 1700, '<?xml version="1.0" ?><UIViewGridDisplay><Building>LIBRARY</Building>'
                || '<System>HVAC</System><SubSystem>AHU1</SubSystem><Object></Object><DisplayPriority>DISPLAY_NORMAL</DisplayPriority>'
                || '<FieldView>true</FieldView><AllObjectTypes>true</AllObjectTypes></UIViewGridDisplay>');
        """;

    static final String ARCHIVE_DB = """
        -- a day of history and trend rows, every 15 minutes up to the time the seed is loaded
        INSERT INTO PERMANENT_HISTORY_DATA (HIST_DATE_TIME, OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM,
                REPORTING_OBJ_ID_TOP, REPORTING_OBJ_ID_MIDDLE, REPORTING_OBJ_ID_BOTTOM, HIST_STRING, HIST_VALUE)
            SELECT date_trunc('minute', now()) - g * interval '15 minutes', 1, 65, 3, 1, 100, 1,
                   'Supply air temperature', 55 + (g % 8)
            FROM generate_series(0, 95) AS g;
        INSERT INTO PERMANENT_HISTORY_DATA (HIST_DATE_TIME, OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM,
                REPORTING_OBJ_ID_TOP, REPORTING_OBJ_ID_MIDDLE, REPORTING_OBJ_ID_BOTTOM, HIST_STRING, HIST_VALUE)
            SELECT date_trunc('minute', now()) - g * interval '15 minutes', 1, 65, 7, 1, 100, 2,
                   'Cooling valve:###.#', 10 * (g % 10)
            FROM generate_series(0, 95) AS g;
        INSERT INTO PERMANENT_TREND_DATA (REQUEST_TIME, OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, VAL2, VAL3)
            SELECT date_trunc('minute', now()) - g * interval '15 minutes', 1, 100, 1, 55 + (g % 8), 0
            FROM generate_series(0, 95) AS g;
        INSERT INTO PERMANENT_TREND_DATA (REQUEST_TIME, OBJ_ID_TOP, OBJ_ID_MIDDLE, OBJ_ID_BOTTOM, VAL2, VAL3)
            SELECT date_trunc('minute', now()) - g * interval '15 minutes', 1, 100, 2, 10 * (g % 10), 10 * (g % 10)
            FROM generate_series(0, 95) AS g;
        """;
}
