/*
 * Defines the numeric constants of the host protocol: object class identifiers, sentinel values
 * for undefined data, data type tags and packet command codes. getCmdName turns a command code
 * back into the name of its constant by reflection, for use in logs and messages. Command codes
 * come in blocks of eight. Each subsystem has a base that is a multiple of CMD_INCREMENT, and its
 * create, delete, read and write commands sit at the even offsets 0, 2, 4 and 6 from that base. A
 * static initializer sets this class's logger level from the user settings when the class is
 * loaded.
 */
package edu.norrovo.bsm.common.comm;

import edu.norrovo.bsm.common.util.UserSettings;

import java.lang.reflect.Field;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Protocol {
	// private Logger
	private static final Logger log = Logger.getLogger(Protocol.class.getName());

	// Protocol Constants

	// System Class Object Identifiers

	public static final int OBJ_AI = 1001;
	public static final int OBJ_AO = 1002;
	public static final int OBJ_DI = 1003;
	public static final int OBJ_DO = 1004;
	public static final int OBJ_LOOP = 1005;
	public static final int OBJ_CBK = 1006;
	public static final int OBJ_HW = 1007;

	public static final int OBJ_HISTORY = 1009;
	public static final int OBJ_USER = 1010;
	public static final int OBJ_GRAPHIC = 1011;
	public static final int OBJ_ALARM = 1012;
	
	public static final int OBJ_GENERIC_SCHEDULE = 1095;
	public static final int OBJ_ALARM_SCHEDULE = 1098;

	// Data Values
	public static final int UNDEFINED_INTEGER = 0x7fffffff;
	public static final float UNDEFINED_FLOAT = 1.2676506E30f;

	// Data types
	public static final short dSTRING = 0x0;
	public static final short dBINARY = 0x1;
	public static final short dOBJ_ID = 0x2;
	public static final short dDATE = 0x3;
	public static final short dTIME = 0x4;
	public static final short dNUMBER = 0x20;

	/**
	 * The numeric type tags run from 0x20 to 0x29, and dBOOLEAN shares 0x20 with dNUMBER, so a
	 * reader of a tag cannot tell those two apart by value alone.
	 */
	public static final short dBOOLEAN = 0x20;
	public static final short dINT8U = 0x21;
	public static final short dBYTE = 0x22;
	public static final short dINT8S = 0x23;
	public static final short dINT16U = 0x24;
	public static final short dINT16S = 0x25;
	public static final short dINT32U = 0x26;
	public static final short dINT32S = 0x27;
	public static final short dFP32 = 0x28;
	public static final short dFP64 = 0x29;
	public static final short dUNDEFINED = 0xff;

	// Page defines
	private static final short CMD_INCREMENT = 8;

	// Packet Command page 0
	public static final short OBJ_CMD = 0;
	/**
	 * Each base is CMD_INCREMENT times a block index. For example, ALARM_CMD is 8 * 15 = 120, so
	 * ALARM_CREATE through ALARM_WRITE are 120, 122, 124 and 126.
	 */
	public static final short AI_CMD = CMD_INCREMENT * 1;
	public static final short AO_CMD = CMD_INCREMENT * 2;
	public static final short DI_CMD = CMD_INCREMENT * 3;
	public static final short DO_CMD = CMD_INCREMENT * 4;
	public static final short CB_CMD = CMD_INCREMENT * 5;
	public static final short LP_CMD = CMD_INCREMENT * 6;
	public static final short HW_CMD = CMD_INCREMENT * 7;

	public static final short USER_CMD = CMD_INCREMENT * 9;
	public static final short HIST_CMD = CMD_INCREMENT * 10;
	public static final short ERR_CMD = CMD_INCREMENT * 11;
	public static final short PROCESS_CMD = CMD_INCREMENT * 12;
	public static final short SQL_CMD = CMD_INCREMENT * 13;
	public static final short GRAPHIC_CMD = CMD_INCREMENT * 14;
	public static final short ALARM_CMD = CMD_INCREMENT * 15;

	// Packet CMD page 1
	public static final short OBJ_CREATE = OBJ_CMD + 0;
	/**
	 * Only even offsets are used for requests. SQLParse accepts a reply only when its command is
	 * SQL_READ + 1, and SQLProxySession assigns a sequence number only to even commands.
	 */
	public static final short OBJ_DELETE = OBJ_CMD + 2;
	public static final short OBJ_READ = OBJ_CMD + 4;
	public static final short OBJ_WRITE = OBJ_CMD + 6;

	public static final short AI_CREATE = AI_CMD + 0;
	public static final short AI_DELETE = AI_CMD + 2;
	public static final short AI_READ = AI_CMD + 4;
	public static final short AI_WRITE = AI_CMD + 6;

	public static final short AO_CREATE = AO_CMD + 0;
	public static final short AO_DELETE = AO_CMD + 2;
	public static final short AO_READ = AO_CMD + 4;
	public static final short AO_WRITE = AO_CMD + 6;

	public static final short DI_CREATE = DI_CMD + 0;
	public static final short DI_DELETE = DI_CMD + 2;
	public static final short DI_READ = DI_CMD + 4;
	public static final short DI_WRITE = DI_CMD + 6;

	public static final short DO_CREATE = DO_CMD + 0;
	public static final short DO_DELETE = DO_CMD + 2;
	public static final short DO_READ = DO_CMD + 4;
	public static final short DO_WRITE = DO_CMD + 6;

	public static final short CB_CREATE = CB_CMD + 0;
	public static final short CB_DELETE = CB_CMD + 2;
	public static final short CB_READ = CB_CMD + 4;
	public static final short CB_WRITE = CB_CMD + 6;

	public static final short LP_CREATE = LP_CMD + 0;
	public static final short LP_DELETE = LP_CMD + 2;
	public static final short LP_READ = LP_CMD + 4;
	public static final short LP_WRITE = LP_CMD + 6;

	public static final short HW_CREATE = HW_CMD + 0;
	public static final short HW_DELETE = HW_CMD + 2;
	public static final short HW_READ = HW_CMD + 4;
	public static final short HW_WRITE = HW_CMD + 6;

	public static final short USER_CREATE = USER_CMD + 0;
	public static final short USER_DELETE = USER_CMD + 2;
	public static final short USER_READ = USER_CMD + 4;
	public static final short USER_WRITE = USER_CMD + 6;

	public static final short HIST_CREATE = HIST_CMD + 0;
	public static final short HIST_DELETE = HIST_CMD + 2;
	public static final short HIST_READ = HIST_CMD + 4;
	public static final short HIST_WRITE = HIST_CMD + 6;

	public static final short ERR_CREATE = ERR_CMD + 0;
	public static final short ERR_DELETE = ERR_CMD + 2;
	public static final short ERR_READ = ERR_CMD + 4;
	public static final short ERR_WRITE = ERR_CMD + 6;

	public static final short PROCESS_CREATE = PROCESS_CMD + 0;
	public static final short PROCESS_DELETE = PROCESS_CMD + 2;
	public static final short PROCESS_READ = PROCESS_CMD + 4;
	public static final short PROCESS_WRITE = PROCESS_CMD + 6;

	public static final short SQL_CREATE = SQL_CMD + 0;
	public static final short SQL_DELETE = SQL_CMD + 2;
	public static final short SQL_READ = SQL_CMD + 4;
	public static final short SQL_WRITE = SQL_CMD + 6;

	public static final short GRAPHIC_CREATE = GRAPHIC_CMD + 0;
	public static final short GRAPHIC_DELETE = GRAPHIC_CMD + 2;
	public static final short GRAPHIC_READ = GRAPHIC_CMD + 4;
	public static final short GRAPHIC_WRITE = GRAPHIC_CMD + 6;

	public static final short ALARM_CREATE = ALARM_CMD + 0;
	public static final short ALARM_DELETE = ALARM_CMD + 2;
	public static final short ALARM_READ = ALARM_CMD + 4;
	public static final short ALARM_WRITE = ALARM_CMD + 6;

	/**
	 * Scans every declared field of Protocol whose name contains one of the four operation words,
	 * reads its static short value and returns the first name whose value equals inCmd. For
	 * example, 126 yields "ALARM_WRITE". The method returns "?" when nothing matches or when
	 * reflection fails.
	 */
	public static String getCmdName(Short inCmd) {
		try {
			Class<?> cls = Class.forName("edu.norrovo.bsm.common.comm.Protocol");
			// get a list of the fields for the class
			Field[] fieldList = cls.getDeclaredFields();
			// loop through the list and get the names
			for (Field fld : fieldList) {
				String fieldName = fld.getName();
				// The test indexOf > 0 requires the operation word to follow at least one
				// character, so it matches only prefixed names such as AI_READ. Every field that
				// matches is a short constant, which lets getShort succeed.
				if (fieldName.indexOf("CREATE") > 0 || fieldName.indexOf("DELETE") > 0 || fieldName.indexOf("READ") > 0 || fieldName.indexOf("WRITE") > 0) {
					// assumes these will be unique
					Short cmd = fld.getShort(fld);
					// A null inCmd never equals a boxed field value, so a null argument falls
					// through to "?".
					if (cmd.equals(inCmd)) {
						return fieldName;
					}
				}
			}
			return "?";// default unknown
		} catch (ClassNotFoundException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
			// Only the exception's cause is handed to the logger, so the logged detail may be
			// empty when the exception has no cause.
			log.error("Exception caught", e.getCause());
			return "?";
		}
	}

	static { // set logging level from settings file
		// This runs once, when the class is loaded. Log4j's Level.toLevel falls back to DEBUG when
		// the configured setting is not a recognised level name.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}
}
