/*
 * Holds one tagged value, where type decides which of floatVal, intVal, longVal, idVal or
 * stringVal carries the data. Values arrive from a message Attribute by its dTag, from typed text
 * through setValue, or by copy. They leave as display text through getValue or as an Attribute
 * through createAttribute, which writes the dTag numbers the Attribute constructor reads. TIME and
 * DATE pack their parts into longVal as hour<<16|minute<<8|second and year<<16|month<<8|day, and
 * setValue and getValue must keep that packing in step.
 */
package edu.norrovo.bsm.jEMS.cbk;

import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.Attribute;
import edu.norrovo.bsm.common.util.UserSettings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ControlBlockVariable {

	public ControlBlockVariable() {
		this.type = UNDEFINED;
		this.floatVal = 0;
		this.intVal = 0;
		this.longVal = 0;
		this.idVal = new EmcsObjectID();
		this.isArray = false;
		this.maxArrayIndex = 0;
		// An arrayIndex of -1 marks a value that is not an array element. The tree editor treats
		// an array with index -1 as the array node itself.
		this.arrayIndex = -1;
	}

	public ControlBlockVariable(ControlBlockVariable var) {
		this.type = var.type;
		this.name = var.name;
		this.scope = var.scope;
		this.floatVal = var.floatVal;
		this.intVal = var.intVal;
		this.longVal = var.longVal;
		// idVal is shared with the source object by reference; the copy gets no new EmcsObjectID.
		this.idVal = var.idVal;
		this.isArray = var.isArray;
		this.offset = var.offset;
		this.maxArrayIndex = var.maxArrayIndex;
		this.arrayIndex = var.arrayIndex;
		this.stringVal = var.stringVal;
		this.isExternal = var.isExternal;
		this.wrPriv = var.wrPriv;
	}

	public ControlBlockVariable(Attribute att) {
		this();
		// Tags 36 and 39 both give INT. Tags 0, 2 and 38 leave type UNDEFINED, so getValue takes
		// its default branch and returns stringVal. Parse errors from these cases are not caught
		// and leave the constructor as NumberFormatException.
		switch (att.dTag) {
		case 0:
			this.stringVal = att.data.trim();
			break;
		case 2:
			this.idVal = new EmcsObjectID(att.data.trim());
			break;
		case 3:
			this.type = DATE;
			this.longVal = Long.parseLong(att.data.trim());
			break;
		case 4:
			this.type = TIME;
			this.longVal = Long.parseLong(att.data.trim());
			break;
		case 33:
			this.type = BOOL;
			this.intVal = Integer.parseInt(att.data.trim());
			break;
		case 36:
			this.type = INT;
			this.intVal = Integer.parseInt(att.data.trim());
			break;
		case 38:
			this.longVal = Long.parseLong(att.data.trim());
			break;
		case 39:
			this.type = INT;
			this.intVal = Integer.parseInt(att.data.trim());
			break;
		case 40:
			this.type = FLOAT;
			this.floatVal = Float.parseFloat(att.data.trim());
			break;
		default:
			this.log.debug("Bad data tag");
			break;
		}
	}
	
	public void setValue(String value) {
		try {
			switch (this.type) {
			case FLOAT:
				this.floatVal = Float.parseFloat(value);
				break;
			case INT:
				this.intVal = Integer.parseInt(value);
				break;
			case BOOL:
				this.intVal = Integer.parseInt(value);
				break;
			case TIME:
				DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
				Date t;
				try {
					t = timeFormat.parse(value);
				} catch (ParseException ex) {
					// The ParseException is rethrown as NumberFormatException so the outer catch
					// handles bad times like bad numbers.
					throw new NumberFormatException();
				}
				GregorianCalendar cal = new GregorianCalendar();
				cal.setTime(t);
				// For "13:45:07": 13<<16 is 851968, plus 45<<8 is 11520, plus 7 gives 863495.
				this.longVal = (long)cal.get(Calendar.HOUR_OF_DAY)<<16;
				this.longVal |= (long)cal.get(Calendar.MINUTE)<<8;
				this.longVal |= 0xff&cal.get(Calendar.SECOND);
				break;
			case DATE:
				DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
				Date d;
				try {
					d = dateFormat.parse(value);
				} catch (ParseException ex) {
					throw new NumberFormatException();
				}
				cal = new GregorianCalendar();
				cal.setTime(d);
				this.longVal = (long)cal.get(Calendar.YEAR)<<16;
				// Calendar.MONTH counts from zero, so 1 is added to store months as 1..12.
				this.longVal |= (long)(cal.get(Calendar.MONTH)+1)<<8;
				this.longVal |= 0xff&cal.get(Calendar.DAY_OF_MONTH);
				break;
			case ADDR:
				this.intVal = Integer.parseInt(value);
				break;
			case AI:
			case AO:
			case DI:
			case DO:
			case CB:
			case LOOP:
			case USER:
			case HW:
			case HIST:
				this.idVal = new EmcsObjectID(value);
				break;
			default:
				this.stringVal = value;
			}
		} catch (NumberFormatException ex) {
			// On bad input, only the field that belongs to the current type is reset: numbers
			// become 0, object ids become "0.0.0" and other types get the string "0". The
			// exception is not rethrown.
			switch (this.type) {
			case FLOAT:
				this.floatVal = 0;
				break;
			case INT:
			case BOOL:
			case ADDR:
				this.intVal = 0;
				break;
			case TIME:
			case DATE:
				this.longVal = 0;
				break;
			case AI:
			case AO:
			case DI:
			case DO:
			case CB:
			case LOOP:
			case USER:
			case HW:
			case HIST:
				this.idVal = new EmcsObjectID("0.0.0");
				break;
			default:
				this.stringVal = "0";
			}
		}
	}

	public String getValue() {
		String stringVal = ""; // return value string
		
		switch (this.type) {
			case FLOAT:
				stringVal = String.valueOf(this.floatVal);
				break;
			case INT:
				stringVal = String.valueOf(this.intVal);
				break;
			case BOOL:
				stringVal = String.valueOf(this.intVal);
				break;
			case TIME:
				// The masks undo the TIME packing. 863495 gives 13, 45 and 7, and each part is
				// padded to two digits, giving "13:45:07".
				long hour = (this.longVal & 0x00FF0000) >> 16;
				long minute = (this.longVal & 0x0000FF00) >> 8;
				long second = (this.longVal & 0x000000FF);
				String strHour = hour < 10 ? "0"
						+ new Long(hour).toString() : new Long(hour)
						.toString();
				String strMinute = minute < 10 ? "0"
						+ new Long(minute).toString() : new Long(minute)
						.toString();
				String strSecond = second < 10 ? "0"
						+ new Long(second).toString() : new Long(second)
						.toString();
				stringVal = strHour + ":" + strMinute + ":" + strSecond;
				break;
			case DATE:
				// The year takes the upper 16 bits. Like the other parts it is padded only when
				// below 10, so short years are not padded to four digits.
				long year = (this.longVal & 0xFFFF0000) >> 16;
				long month = (this.longVal & 0x0000FF00) >> 8;
				long day = (this.longVal & 0x000000FF);
				String strYear = year < 10 ? "0"
						+ new Long(year).toString() : new Long(year)
						.toString();
				String strMonth = month < 10 ? "0"
						+ new Long(month).toString() : new Long(month)
						.toString();
				String strDay = day < 10 ? "0"
						+ new Long(day).toString() : new Long(day)
						.toString();
				stringVal = strYear + "/" + strMonth + "/" + strDay;
				break;
			case ADDR:
				stringVal = String.valueOf(this.intVal);
				break;
			case AI:
			case AO:
			case DI:
			case DO:
			case CB:
			case LOOP:
			case USER:
			case HW:
			case HIST:
				stringVal = this.idVal.toString();
				break;
			default:
				// A variable made by the no-argument constructor and never given a string returns
				// null here.
				stringVal = this.stringVal;
			}
		return stringVal;
	}

	/**
	 * This method builds an Attribute storage block based upon a Control Block
	 * variable needed for creating messages.
	 * @return att
	 */
	protected Attribute createAttribute(short aTag) {
		
	    Attribute att = new Attribute(aTag);
	    
		// Tags match the Attribute constructor: FLOAT 40, INT 39, BOOL 33, TIME 4, DATE 3, STRING
		// 0. TIME and DATE send the packed longVal as a decimal number, not as formatted text.
		// ADDR, object-id types, FUNCTION, ARRAY_REF and UNDEFINED leave dTag and data as new
		// Attribute(aTag) set them.
		switch (this.type) {
		
			case FLOAT:
			    att.dTag = 40;
				att.data = new Float(this.floatVal).toString();
				break;
			case INT:
				att.dTag = 39;
				att.data = new Integer(this.intVal).toString();
				break;
			case BOOL:
			    att.dTag = 33;
				att.data = new Integer(this.intVal).toString();
				break;
			case TIME:
				att.dTag = 4;
				att.data = new Long(this.longVal).toString();
				break;
			case DATE:
			    att.dTag = 3;
				att.data = new Long(this.longVal).toString();
				break;
			case STRING:
			    att.dTag = 0;
				att.data = this.stringVal;
				break;
			case FUNCTION:
			case ARRAY_REF:
			default:
			    break;
		};
		
		return att;
	}

	protected String scope;
	protected String name;
	protected boolean isExternal;
	protected boolean wrPriv;
	protected int offset;
	protected short type;
	protected boolean isArray;
	protected int maxArrayIndex;
	protected int arrayIndex;
	protected float floatVal;
	protected int intVal;
	protected long longVal;
	protected EmcsObjectID idVal;
	protected String stringVal;

	public final static short FLOAT = 0;
	public final static short INT = 1;
	public final static short BOOL = 2;
	public final static short TIME = 3;
	public final static short DATE = 4;
	public final static short ADDR = 5;
	public final static short AI = 6;
	public final static short AO = 7;
	public final static short DI = 8;
	public final static short DO = 9;
	public final static short CB = 10;
	public final static short LOOP = 11;
	public final static short USER = 12;
	public final static short HW = 13;
	public final static short HIST = 14;
	public final static short STRING = 16;
	public final static short FUNCTION = 17;
	public final static short ARRAY_REF = 18;
	
	public final static short UNDEFINED = 255;

	public final static short VAR_SIZE = 5;
	public final static short OBJ_SIZE = 7;
	/**
	 * Equals Integer.MAX_VALUE.
	 */
	public final static int UNDEFINED_INT = 2147483647;
	public final static float UNDEFINED_FLOAT = 1.2676506e+30f;
	
	public final static int INPUT_LOC = 0;
	public final static int OUTPUT_LOC = 5;
	
	private static final Logger log = Logger.getLogger(ControlBlockVariable.class.getName());
	static {
		// The logging level is read from user settings once, when the class loads.
		log.setLevel(Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL)));
	}

}
