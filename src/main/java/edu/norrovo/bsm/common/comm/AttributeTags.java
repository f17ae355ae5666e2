/*
 * Defines numeric tags for attributes, grouped by name prefix, plus helpers that mark a tag with a
 * triple flag and strip it again. Tags 0x00 to 0x26 in the aOBJ_ group stand apart. Every other
 * prefix group except the lone aHISTORY_VALUE starts at 0x40 or 0x41, so the same number names
 * different attributes in different groups, and a tag can only be read once its group is known.
 * Every tag shown stays below 0x80, which keeps bit 7 free for TRIPLE_TAG. makeTriple sets that
 * bit by addition, readTriple keeps the low seven bits, and isTriple tests for a value of at least
 * 0x80.
 */
package edu.norrovo.bsm.common.comm;

/**
 * Contains definitions for attributes used in the sohware to allow
 * them to be exchanged between processes
 *
 *
 */
public class AttributeTags {

    /**
     * The aOBJ_ tags are numbered 0x00 to 0x26 without gaps. Being below 0x40, they cannot collide
     * with any of the per-group numbers that follow or with aHISTORY_VALUE.
     */
    public static final short aOBJ_ATT = 0x00;
    public static final short aOBJ_TYPE = 0x01;
    public static final short aOBJ_BLDG = 0x02;
    public static final short aOBJ_SYSTEM = 0x03;
    public static final short aOBJ_SUBSYSTEM = 0x04;
    public static final short aOBJ_OBJECT = 0x05;
    public static final short aOBJ_CONTAINER = 0x06;
    public static final short aOBJ_EXPANDEDNAME = 0x07;
    public static final short aOBJ_BIOGRAPHY = 0x08;
    public static final short aOBJ_ID = 0x09;
    public static final short aOBJ_CREATED_ID = 0x0A;
    public static final short aOBJ_DATE_CREATED = 0x0B;
    public static final short aOBJ_TIME_CREATED = 0x0C;
    public static final short aOBJ_MODIFIED_ID = 0x0D;
    public static final short aOBJ_DATE_MODIFIED = 0x0E;
    public static final short aOBJ_TIME_MODIFIED = 0x0F;
    public static final short aOBJ_REPORT = 0x10;
    public static final short aOBJ_REPORT_SEVERITY = 0x11;
    public static final short aOBJ_STATUS = 0x12;
    public static final short aOBJ_LAST_WRITTEN_ATT = 0x13;
    public static final short aOBJ_LAST_WRITTEN_BY = 0x14;
    public static final short aOBJ_LAST_WRITTEN_DATE = 0x15;
    public static final short aOBJ_LAST_WRITTEN_TIME = 0x16;
    public static final short aOBJ_DOWNLOAD_FLAG = 0x17;
    public static final short aOBJ_PROFILE = 0x18;
    public static final short aOBJ_PERMISSION_FLAG = 0x19;
    public static final short aOBJ_EU_PRIMARY = 0x1A;
    public static final short aOBJ_EU_SECONDARY = 0x1B;
    public static final short aOBJ_SENDER_KEY = 0x1C;
    public static final short aOBJ_RECEIVER_LOCK = 0x1D;
    public static final short aOBJ_RECEIVER_KEY = 0x1E;
    public static final short aOBJ_DISPLAY_PRIORITY = 0x1F;
    public static final short aOBJ_DISPLAY_SEQUENCE = 0x20;
    public static final short aOBJ_DISPLAY_FORMAT = 0x21;
    public static final short aOBJ_REPORT_DATE = 0x22;
    public static final short aOBJ_REPORT_TIME = 0x23;
    public static final short aOBJ_TREND_INTERVAL = 0x24;
    public static final short aOBJ_TREND_PURGE_DAYS = 0x25;
    public static final short aOBJ_TREND_ENABLE = 0x26;

    /**
     * The aAI_ tags run from 0x41 to 0x47 and share numbers with the aAO_, aDI_ and aDO_ tags
     * below. For example, aAI_VALUE_EU and aAO_EU_VALUE_AT_0_PCT are both 0x47.
     */
    public static final short aAI_VOLTS_AT_BASE_EU = 0x41;
    public static final short aAI_VOLTS_AT_RANGE_EU = 0x42;
    public static final short aAI_GAIN_CORRECTION = 0x43;
    public static final short aAI_OFFSET_CORRECTION = 0x44;
    public static final short aAI_EU_BASE = 0x45;
    public static final short aAI_EU_RANGE = 0x46;
    public static final short aAI_VALUE_EU = 0x47;

    /**
     * The aAO_ tags repeat the aAI_ numbering for their first six names, 0x41 to 0x46, then
     * continue with names of their own up to 0x4C.
     */
    public static final short aAO_VOLTS_AT_BASE_EU = 0x41;
    public static final short aAO_VOLTS_AT_RANGE_EU = 0x42;
    public static final short aAO_GAIN_CORRECTION = 0x43;
    public static final short aAO_OFFSET_CORRECTION = 0x44;
    public static final short aAO_EU_BASE = 0x45;
    public static final short aAO_EU_RANGE = 0x46;
    public static final short aAO_EU_VALUE_AT_0_PCT = 0x47;
    public static final short aAO_EU_VALUE_AT_100_PCT = 0x48;
    public static final short aAO_VALUE_EU = 0x49;
    public static final short aAO_VALUE_P = 0x4A;
    public static final short aAO_CMD_VALUE_EU = 0x4B;
    public static final short aAO_CMD_VALUE_P = 0x4C;

    /**
     * A single tag at 0x41, the same number as aAI_VOLTS_AT_BASE_EU and aAO_VOLTS_AT_BASE_EU.
     */
    public static final short aDI_VALUE = 0x41;

    /**
     * aDO_VALUE repeats aDI_VALUE at 0x41, and aDO_CMD_VALUE follows at 0x42.
     */
    public static final short aDO_VALUE = 0x41;
    public static final short aDO_CMD_VALUE = 0x42;

    /**
     * The aCB_ tags run without gaps from 0x40 to 0x52, starting one below the aAI_ to aDO_
     * groups.
     */
    public static final short aCB_INPUT = 0x40;
    public static final short aCB_OUTPUT = 0x41;
    public static final short aCB_INIT_STATE = 0x42;
    public static final short aCB_STATE = 0x43;
    public static final short aCB_SOURCE_CODE = 0x44;
    public static final short aCB_COMPILED_SOURCE_CODE = 0x45;
    public static final short aCB_S_CODE = 0x46;
    public static final short aCB_COMPILE_FLAG = 0x47;
    public static final short aCB_REVERT_SOURCE_FLAG = 0x48;
    public static final short aCB_VARIABLE = 0x49;
    public static final short aCB_VARIABLE_OFFSET = 0x4A;
    public static final short aCB_IVARIABLE_NAME = 0x4B;
    public static final short aCB_EVARIABLE_NAME = 0x4C;
    public static final short aCB_VARIABLE_VALUE = 0x4D;
    public static final short aCB_COMPILE_MESSAGE = 0x4E;
    public static final short aCB_IS_LIBRARY = 0x4F;
    public static final short aCB_S_CODE_DEBUG = 0x50;
    public static final short aCB_EVARIABLE_NAME_POLL = 0x51;
    public static final short aCB_SCHEDULE_TYPE = 0x52;

    /**
     * The aLP_ tags run from 0x40 to 0x55 with no gaps.
     */
    public static final short aLP_MV_OBJ_ID = 0x40;
    public static final short aLP_CV_OBJ_ID = 0x41;
    public static final short aLP_INIT_SETPOINT = 0x42;
    public static final short aLP_INIT_STATE = 0x43;
    public static final short aLP_STATE = 0x44;
    public static final short aLP_KP = 0x45;
    public static final short aLP_KI = 0x46;
    public static final short aLP_KD = 0x47;
    public static final short aLP_BASE_EU = 0x48;
    public static final short aLP_RANGE_EU = 0x49;
    public static final short aLP_SP_CLAMP_HIGH = 0x4A;
    public static final short aLP_SP_CLAMP_LOW = 0x4B;
    public static final short aLP_FREQ = 0x4C;
    public static final short aLP_INPUT_TOL = 0x4D;
    public static final short aLP_OUTPUT_TOL = 0x4E;
    public static final short aLP_SHUTDOWN_VAL = 0x4F;
    public static final short aLP_VALUE_KP = 0x50;
    public static final short aLP_VALUE_KI = 0x51;
    public static final short aLP_VALUE_KD = 0x52;
    public static final short aLP_VALUE_OUTPUT = 0x53;
    public static final short aLP_VALUE_INPUT = 0x54;
    public static final short aLP_VALUE_MV = 0x55;

    /**
     * aHW_TYPE sits at 0x40 and the rest start at 0x45, leaving 0x41 to 0x44 unassigned in this
     * group. From there the tags run without gaps to 0x56.
     */
    public static final short aHW_TYPE = 0x40;
    public static final short aHW_INIT_DATE = 0x45;
    public static final short aHW_INIT_TIME = 0x46;
    public static final short aHW_PACKET_POLL = 0x47;
    public static final short aHW_OBJECT_POLL = 0x48;
    public static final short aHW_DATE = 0x49;
    public static final short aHW_TIME = 0x4A;
    public static final short aHW_SW_VERSION = 0x4B;
    public static final short aHW_ONLINE = 0x4C;
    public static final short aHW_INIT = 0x4D;
    public static final short aHW_INIT_RESPONDERS = 0x4E;
    public static final short aHW_INIT_RESULT_FLAG = 0x4F;
    public static final short aHW_RESET_FLAG = 0x50;
    public static final short aHW_SCREEN_UPDATE_FREQ = 0x51;
    public static final short aHW_IS_SLAVE = 0x52;
    public static final short aHW_REPROGRAM_FLAG = 0x53;
    public static final short aHW_REPROGRAM_CODE = 0x54;
    public static final short aHW_BAUD_RATE = 0x55;
    public static final short aHW_POLLING_FREQ = 0x56;

    /**
     * The aUSER_ tags run from 0x40 to 0x53. The two shell entries below carry on the same
     * numbering at 0x54 and 0x55, so a new aUSER_ tag would start at 0x56 to avoid a clash.
     */
    public static final short aUSER_USERNAME = 0x40;
    public static final short aUSER_PASSWORD = 0x41;
    public static final short aUSER_F_NAME = 0x42;
    public static final short aUSER_L_NAME = 0x43;
    public static final short aUSER_W_PHONE = 0x44;
    public static final short aUSER_H_PHONE = 0x45;
    public static final short aUSER_E_ADDR = 0x46;
    public static final short aUSER_TIME_OUT = 0x47;
    public static final short aUSER_GRP_NAME = 0x48;
    public static final short aUSER_CONNECTED_FLAG = 0x49;
    public static final short aUSER_DB_MGR_ID = 0x4A;
    public static final short aUSER_CP_MGR_ID = 0x4B;
    public static final short aUSER_TREND_MGR_ID = 0x4C;
    public static final short aUSER_CHAT_MESSAGE = 0x4D;
    public static final short aUSER_IS_ADMIN = 0x4E;
    public static final short aUSER_CBK_MGR_ID = 0x4F;
    public static final short aUSER_ARCHIVE_MGR_ID = 0x50;
    public static final short aUSER_DB_USERNAME = 0x51;
    public static final short aUSER_DB_PASSWORD = 0x52;
    public static final short aUSER_DB_HOSTNAME = 0x53;

    public static final short aUSER_SHELL_USERNAME = 0x54;
    public static final short aUSER_SHELL_PASSWORD = 0x55;

    /**
     * The aHIST_ tags run from 0x40 to 0x47. The separate aHISTORY_VALUE at the end of the class
     * is a different constant, written in decimal.
     */
    public static final short aHIST_DATE = 0x40;
    public static final short aHIST_TIME = 0x41;
    public static final short aHIST_VALUE = 0x42;
    public static final short aHIST_STRING = 0x43;
    public static final short aHIST_CREATED_BY = 0x44;
    public static final short aHIST_PURGE_DAYS = 0x45;
    public static final short aHIST_IS_UTIL_RATE = 0x46;
    public static final short aHIST_UTIL_TOTAL = 0x47;

    /**
     * A group with a single tag at 0x40.
     */
    public static final short aERR_VALUE = 0x40;

    //process attributes
    public static final short aPROC_SOCKET_UP_FLAG = 0x40;
    /**
     * The aPROC_ tags continue from aPROC_SOCKET_UP_FLAG at 0x40 up to 0x44.
     */
    public static final short aPROC_IO_TIMEOUT = 0x41;
    public static final short aPROC_SW_VERSION = 0x42;
    public static final short aPROC_RESET = 0x43;
    public static final short aPROC_PURGE_LINK = 0x44;

    //SQL attributes
    public static final short aSQL_QUERY_STRING = 0x40;
    /**
     * The aSQL_ tags continue from aSQL_QUERY_STRING at 0x40 up to 0x45.
     */
    public static final short aSQL_RESULT_SET = 0x41;
    public static final short aSQL_ROW = 0x42;
    public static final short aSQL_DB_NAME = 0x43;
    public static final short aSQL_HOST_NAME = 0x44;
    public static final short aSQL_QUERY = 0x45;

    /**
     * Another one-tag group at 0x40, the same number as the first tag of most other groups.
     */
    public static final short aGRAPHIC_URL = 0x40;

    //ALARM attributes
    public static final short aALARM_INSTANCE_ID = 0x40;
    /**
     * The aALARM_ tags continue from 0x40 without gaps up to 0x60, the highest of the hex-written
     * tags, which still leaves bit 7 clear for TRIPLE_TAG.
     */
    public static final short aALARM_REPEAT_FREQ = 0x41;
    public static final short aALARM_DEFAULT_NOTIFICATION_QUIET_TIME = 0x42;
    public static final short aALARM_COLOR_RED = 0x43;
    public static final short aALARM_COLOR_GREEN = 0x44;
    public static final short aALARM_COLOR_BLUE = 0x45;
    public static final short aALARM_SOUND_FILE = 0x46;
    public static final short aALARM_PICTURE_FILE = 0x47;
    public static final short aALARM_GRAPHIC_FILE = 0x48;
    public static final short aALARM_REPORTING_OBJ_ID = 0x49;
    public static final short aALARM_RECEIVED_DATE = 0x4A;
    public static final short aALARM_RECEIVED_TIME = 0x4B;
    public static final short aALARM_STRING = 0x4C;
    public static final short aALARM_COUNT_ALARM_RECEIVED = 0x4D;
    public static final short aALARM_COUNT_NOTIFICATION_SENT = 0x4E;
    public static final short aALARM_ACK_DATE = 0x4F;
    public static final short aALARM_ACK_TIME = 0x50;
    public static final short aALARM_ACK_USER_OBJ_ID = 0x51;
    public static final short aALARM_IS_ACTIVE = 0x52;
    public static final short aALARM_LAST_NOTIFICATION_SENT_DATE = 0x53;
    public static final short aALARM_LAST_NOTIFICATION_SENT_TIME = 0x54;
    public static final short aALARM_USER_ADD_REMOVE_FLAG = 0x55;
    public static final short aALARM_USER_OBJ_ID = 0x56;
    public static final short aALARM_NOTIFICATION_QUIET_TIME_DATE = 0x57;
    public static final short aALARM_NOTIFICATION_QUIET_TIME_TIME = 0x58;
    public static final short aALARM_CASCADE_OBJ_ID = 0x59;
    public static final short aALARM_TRIES_BEFORE_CASCADE = 0x5A;
    public static final short aALARM_USER_LIST = 0x5B;
    public static final short aALARM_ACK_NOTES = 0x5C;
    public static final short aALARM_DEACTIVE = 0x5D;
    public static final short aALARM_ADDNL_NOTIFICATION_LIST = 0x5E;
    public static final short aALARM_ADDNL_NOTIFICATION_ITEM = 0x5F;
    public static final short aALARM_ADDNL_NOTIFICATION_SCHEDULE_OBJ_ID = 0x60;

    
    /**
     * Bit 7 of the low byte, added to a tag to flag it as a triple request. It only works as a
     * flag while the tag itself stays below 0x80.
     */
    public static final short TRIPLE_TAG = 0x80;
    
    /**
     * add prefix tag to an attribute so that it is a triplet request
     * @param x attribute to create triplet request of.
     * @return the triple tag value for the attribute passed in.
     */
    public static final short makeTriple(short x)
    {
        // Example: makeTriple(aOBJ_STATUS) gives 0x12 + 0x80 = 0x92. Because the flag is added
        // rather than OR-ed in, a tag already at 0x80 or above is pushed into higher bits;
        // makeTriple(0x92) gives 0x112.
        return (short)(x + TRIPLE_TAG);
    }
    
    /**
     * returns the triple value from the tagged triplet requested
     * @param x tagged triplet request
     * @return the attribute without the triple tag
     */
    public static final short readTriple(short x)
    {
        // Keeps only the low seven bits, so readTriple(0x92) gives 0x12, and a plain tag below
        // 0x80 comes back unchanged. Higher bits are dropped too, so readTriple(0x112) also gives
        // 0x12.
        return (short) (x & 0x007F);
    }
    
    public static final boolean isTriple(short x)
    {
        // A plain signed comparison: 0x92 counts as a triple and 0x12 does not. Negative shorts
        // never count, even when bit 7 is set.
        if(x >= TRIPLE_TAG)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Written in decimal: 120 is 0x78, above every hex-written tag but still below TRIPLE_TAG. It
     * survives the round trip unchanged: 0x78 + 0x80 = 0xF8, and 0xF8 & 0x7F = 0x78.
     */
    public static final short aHISTORY_VALUE = 120;
}
