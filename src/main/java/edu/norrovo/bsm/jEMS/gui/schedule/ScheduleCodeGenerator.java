package edu.norrovo.bsm.jEMS.gui.schedule;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.common.entity.EmcsObjectID;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.ObjectsTable;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This object is used for generating compilable code for an EMCS Signal Control Schedule.
 */

public class ScheduleCodeGenerator {

	/**
	 * This constructor stores some major references for future use, creates
	 * the code buffer, and performs any necessary pre-processing.
	 */
	
	public ScheduleCodeGenerator(ObjSchedule objSchedule, ObjSchedule includeSchedule) {
		// Only the constructor writes the header, so a generator instance should produce exactly
		// one program; the section methods then append to the same buffer in the order they are
		// called.
		this.objSchedule = objSchedule;
		this.includeSchedule = includeSchedule;
		codeBuffer = new StringBuffer();
		constTable = ConstantTable.instance();
		// preProcess runs here, so the default status string is set before any section method can
		// use it.
		preProcess();
	}

	/**
	 * This method generates compilable code for a regular week.  It accepts as a parameter
	 * an array of "ObjSchedule.DayType" objects, which it uses to formulate a schedule for 
	 * a regular week (ie: Monday-Sunday or Monday-Saturday) The method iterates over the
	 * non-null "DayType" objects in the array, and calls another private method to 
	 * perform generation of code to implement the DayType's transitions.
	 *
	 * @param  dt   An array of references to DayType objects.
	 */
	
	public void dayOfWeekCode(ObjSchedule.DayType[] dt) {
		codeBuffer.append("\n // Normal Day-Of_Week Code Follows *************************\n");
		//if this schedule could possibly be used as an include, then we create a function so that
		//the schedule can be easily included in a main
		if (objSchedule.isLibrary) codeBuffer.append("int masterDayOfWeekSchedule(int status)\n{\n");
		//if a schedule is being included, then main must call the master function; a library's own
		//master function of the same name must not call itself
		if (includeSchedule != null && !objSchedule.isLibrary) codeBuffer.append("status = masterDayOfWeekSchedule(status);\n");
		//code generation loop
		for (int i = 0; i < dt.length; i++) {
			// Days with no transitions are skipped entirely here, unlike unique days, which still
			// get the default status.
			if (dt[i] != null && dt[i].transitionTable.size() != 0) {
				//add the day check call (sun, mon, tue, wed, thu, fri, sat)
				codeBuffer.append("if " + dayFunctionNames[i] + "()\n{\n");
				transitionCode(dt[i]);
				codeBuffer.append("}\n");
			}
		}
		//set the return statement for a potential function
		if (objSchedule.isLibrary) {
			codeBuffer.append("return (status);\n");
			codeBuffer.append("}\n\n");
		}
	}

	/**
	 * This method generates code for unique days.  The unique day table is a table of
	 * Date objects mapped to DayType objects.  This method iterates over all the dates
	 * which are later than the current date.  It generates a switch-case which checks for
	 * the currently iterated date.
	 *
	 * @param  uniqueDayTable   A table used for storage of unique days
	 */

	public void uniqueDayCode(Hashtable<Date, ObjSchedule.DayType> uniqueDayTable) {
		codeBuffer.append("\n // Unique DayType Code Follows *************************\n");
		//if this schedule could possibly be used as an include, then we create a function so that
		//the schedule can be easily included in a main
		if (objSchedule.isLibrary) codeBuffer.append("int masterUniqueDaySchedule(int status)\n{\n");
		//if a schedule is being included, then main must call the master function; a library's own
		//master function of the same name must not call itself
		if (includeSchedule != null && !objSchedule.isLibrary) codeBuffer.append("status = masterUniqueDaySchedule(status);\n");
		Date now;
		ObjSchedule.DayType dt;
		Date d;
		now = new Date();
		//get an enum of elements in the unique day table
		Enumeration<Date> eDates = uniqueDayTable.keys();
		//loop through the Unique Date Table
		while (eDates.hasMoreElements()) {
			d = eDates.nextElement();
			dt = (ObjSchedule.DayType) uniqueDayTable.get(d);
			//set the day check to be 11:59 PM (so that days which have already passed are not included)
			GregorianCalendar gc = new GregorianCalendar();
			// Moving the date to 23:59:59 keeps today's unique day in the output until the day is
			// over, even though its stored time may already have passed.
			gc.setTime(d);
			gc.set(Calendar.HOUR_OF_DAY, 23);
			gc.set(Calendar.MINUTE, 59);
			gc.set(Calendar.SECOND, 59);
			d = gc.getTime();
			//if a specific day of the week has passed, continue
			if (d.before(now)) continue;
			//convert date for writing (day is not important, just the date)
			GregorianCalendar daycal = new GregorianCalendar();
			daycal.setTime(d);
			codeBuffer.append("if(sysdate() == ");
			// Calendar.MONTH counts from zero, so one is added; for example, March 5 2024 is
			// written as 3\5\2024.
			codeBuffer.append( (daycal.get(Calendar.MONTH) + 1) + "\\");
			codeBuffer.append(daycal.get(Calendar.DAY_OF_MONTH) + "\\");
			codeBuffer.append(daycal.get(Calendar.YEAR) + ")\n{\n");
			//if the day has no transitions, apply the default status (as required)
			if (dt.transitionTable.size() == 0) codeBuffer.append("status = " + defaultTransitionString + ";\n");
			else transitionCode(dt);
			codeBuffer.append("}\n");
		}
		//set the return statement for a potential function
		if (objSchedule.isLibrary) {
			codeBuffer.append("return (status);\n");
			codeBuffer.append("}\n\n");
		}
	}

	//method to write the actual code for transitions
	
	private void transitionCode(ObjSchedule.DayType dt) {
		// Hashtable keys come back in no fixed order, so they are sorted before each transition is
		// paired with the next one to form its time range.
		codeBuffer.append("switch\n{\n");
		Vector<Date> dateVect = new Vector<Date>();
		Enumeration<Date> e = dt.transitionTable.keys();
		//loop through all transitions, store each in a vector
		while (e.hasMoreElements()) {
			dateVect.add(e.nextElement());
		}
		Collections.sort(dateVect);	//sort the transitions chronologically
		for (int j = 0; j < dateVect.size(); j++) {
			Date d1 = dateVect.get(j);
			GregorianCalendar c1 = new GregorianCalendar();
			c1.setTime(d1);
			String transition = (String) dt.transitionTable.get(d1);
			//status transitions are obtained from a keyword table
			transition = ConstantTable.lookupConstantName(Integer.parseInt(transition));
			// The fields are not zero-padded, so 8:05:00 is written as 8:5:0.
			String t1 = c1.get(Calendar.HOUR_OF_DAY) + ":" + c1.get(Calendar.MINUTE) + ":" + c1.get(Calendar.SECOND);
			//if the current date in the iteration is the last, then the last transition period goes until the end of the day
			if (j == dateVect.size() - 1) {
				// The last transition always runs to the end of the day. Time before the first
				// transition is not covered by any case.
				codeBuffer.append("case (" + t1 + " -> 23:59:59)");
				codeBuffer.append("{status = " + transition + ";}\n");
			} 
			else {
				//standard transition, simply apply a transition from the current date up to the _next_ date
				Date d2 = dateVect.get(j + 1);
				GregorianCalendar c2 = new GregorianCalendar();
				c2.setTime(d2);
				String t2 = c2.get(Calendar.HOUR_OF_DAY) + ":" + c2.get(Calendar.MINUTE) + ":" + c2.get(Calendar.SECOND);
				codeBuffer.append("case (" + t1 + " -> " + t2 + ")");
				codeBuffer.append("{status = " + transition + ";}\n");
			}
		}
		codeBuffer.append("}\n");
	}

	/**
	 * This method generates compilable code for a schedule's Special Events.  The given
	 * vector of events is iterated over and code is written in order to satisfy each
	 * individual event that has not yet ended.
	 *
	 * @param  specialEventVector   A vector of Special Events to add to the schedule
	 */
	
	public void specialEventCode(Vector<ObjSchedule.SpecialEvent> specialEventVector) {
		Date now = new Date();
		String startDateString, startTimeString, endDateString, endTimeString, transitionString;
		codeBuffer.append("\n // Special Event Code Follows *************************\n");
		//if this schedule could possibly be used as an include, then we create a function so that
		//the schedule can be easily included in a main
		if (objSchedule.isLibrary) codeBuffer.append("int masterSpecialEventSchedule(int status)\n{\n");
		//if a schedule is being included, then main must call the master function; a library's own
		//master function of the same name must not call itself
		if (includeSchedule != null && !objSchedule.isLibrary) codeBuffer.append("status = masterSpecialEventSchedule(status);\n");
		for (int i = 0; i < specialEventVector.size(); i++) {
			ObjSchedule.SpecialEvent evt = specialEventVector.get(i);
			//if this event has already passed, continue
			if (evt.end.before(now)) continue;
			//set up the time boundaries (start time, end time) for each Special Event
			GregorianCalendar startCal = new GregorianCalendar();
			GregorianCalendar endCal = new GregorianCalendar();
			startCal.setTime(evt.start);
			endCal.setTime(evt.end);
			startDateString = startCal.get(Calendar.MONTH) + 1 + "\\" + startCal.get(Calendar.DAY_OF_MONTH) + "\\" + startCal.get(Calendar.YEAR);
			startTimeString = startCal.get(Calendar.HOUR_OF_DAY) + ":" + startCal.get(Calendar.MINUTE) + ":" + startCal.get(Calendar.SECOND);
			endDateString = endCal.get(Calendar.MONTH) + 1 + "\\" + endCal.get(Calendar.DAY_OF_MONTH) + "\\" + endCal.get(Calendar.YEAR);
			endTimeString = endCal.get(Calendar.HOUR_OF_DAY) + ":" + endCal.get(Calendar.MINUTE) + ":" + endCal.get(Calendar.SECOND);
			int transition = Integer.parseInt(evt.status);
			transitionString = ConstantTable.lookupConstantName(transition);
			//generate code for events whose start and end date is the same
			if (startDateString.equals(endDateString)) {
				codeBuffer.append("if ((sysdate() == " + startDateString + ") and (");
				codeBuffer.append("systime() >= " + startTimeString + ") and (");
				codeBuffer.append("systime() < " + endTimeString + "))\n{\n");
				codeBuffer.append("status = " + transitionString + ";\n");
				// The description is placed inside quotes after quotes, backslashes and line
				// breaks are replaced, so it cannot change the generated code.
				codeBuffer.append("report (0, \"" + reportText(evt.description) + "\");\n}\n");
			} 
			else {
				//this event's start and end time are unique and dependent upon each other.  As such, a "case" must be generated for both the start
				//and end time; we do this by using an inline switch statement with "start" and "end" as the cases.
				codeBuffer.append("if (" + startDateString + "->" + endDateString + ")\n{\n");
				codeBuffer.append("switch\n{\n");
				codeBuffer.append("case ((sysdate() == " + startDateString + ") and (systime() >= " + startTimeString + "))\n{\n");
				codeBuffer.append("status = " + transitionString + ";\n");
				codeBuffer.append("report (0, \"" + reportText(evt.description) + "\");\nbreak;\n}\n\n");
				codeBuffer.append("case ((sysdate() == " + endDateString + ") and (systime() < " + endTimeString + "))\n{\n");
				codeBuffer.append("status = " + transitionString + ";\n");
				codeBuffer.append("report (0, \"" + reportText(evt.description) + "\");\nbreak;\n}\n");
				//we also add a default case so that the Special Event will continue to apply *between* the unique start and end dates (see the if statement above)
				codeBuffer.append("default\n{\n");
				codeBuffer.append("status = " + transitionString + ";\n");
				codeBuffer.append("report (0, \"" + reportText(evt.description) + "\");\n}\n}\n}\n");
			}
		}
		//set the return statement for a potential function
		if (objSchedule.isLibrary) {
			codeBuffer.append("return (status);\n");
			codeBuffer.append("}\n\n");
		}
	}

	/**
	 * Upon completion of all operations on the code buffer, some final programming must be
	 * performed.  This final programming covers parameter setting for the controller and other
	 * miscellaneous statements required to make the code compilable.
	 *
	 * @param  delayTime  Controller delay time that is added to the algorithm
	 * @return StringBuffer   Returns the code buffer, once finished
	 */
	
	public StringBuffer finish(float delayTime) {
		// postProcess has to run before addIndents so that the closing braces it adds are counted
		// when levels are computed.
		postProcess(delayTime); //post-processing for inclusions
		addIndents();			//add tabs for code formatting
		return codeBuffer;
	}

	//fills in the standard first lines of the code
	
	private void preProcess() {
		// The default status is resolved once and reused for the main loop's start and for unique
		// days that have no transitions.
		defaultTransitionString = ConstantTable.lookupConstantName(objSchedule.defaultStatus);
		//get the current user name
		EmcsObjectID userID = Session.instance().userObjID;
		//adjust for user (as opposed to main object instance)
		userID.setObjIdBottom(0);
		userID.setObjIdMiddle(0);
		EmcsObject user = ObjectsTable.lookup(userID);
		//create a stamp with the date for the code
		GregorianCalendar c = new GregorianCalendar();
		//start formatting of the code
		codeBuffer.append("/*\n");
		codeBuffer.append("******************************************************************************\n");
		codeBuffer.append("*\tCB FULL NAME: " + objSchedule.getEmcsAcronym().toString() + "\n");
		// ObjectsTable.lookup can return null for a user with no profile; catching the
		// NullPointerException gives a placeholder programmer line.
		try {
			codeBuffer.append("*\tPROGRAMMER: " + user.getEmcsAcronym().toString() + "\n");
		}
		catch (NullPointerException npe) {
			codeBuffer.append("*\tPROGRAMMER: User.Not.In.Profiles\n");
		}
		codeBuffer.append("*\tCREATED DATE: " + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR) +	" @" + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE) + ":" + c.get(Calendar.SECOND));
		codeBuffer.append("\n********************************************************************************\n");
		codeBuffer.append("*/\n\n");
		//if the code isn't a potential library, we need to set up a main so that it can be indivudally applied to an SC
		if (!objSchedule.isLibrary) {
			// The include directive has to come before main() so that the included library's
			// master functions are declared before main calls them.
			if (includeSchedule != null) codeBuffer.append("#include [" + includeSchedule.getEmcsAcronym().toString() + "]\n\n");
			codeBuffer.append("main()\n{\n");
			codeBuffer.append("int status;\n\nwhile(true)\n{\n");
			codeBuffer.append("status = " + defaultTransitionString + ";\n");
			codeBuffer.append("report(0, \"\");\n");
		}
	}

	//if the schedule isn't a library, we need to perform some final parameter setting for the controller
	
	private void postProcess(float delayTime) {
		if (!objSchedule.isLibrary) {
			codeBuffer.append("input = month() + (day() / 100.0);\n");
			codeBuffer.append("output = hour() + (minute() / 100.0);\n");
			codeBuffer.append("setStatus(status);\n");
			codeBuffer.append("delay(" + delayTime + ");\n");
			codeBuffer.append("\n} // End while\n} // End main()");
		}
	}

	//this method manipulates the string in the code buffer, in order to add correct levels of indentation to the code
	
	private void addIndents() {
		//a new buffer is required, since we can't add to the buffer being read from (the algorithm requires a check of the next character)
		StringBuffer indentBuffer = new StringBuffer();
		char c = 0, nextC;
		for (int i = 0; i < codeBuffer.length(); i++) {
			c = codeBuffer.charAt(i);
			//if the brace is opening, raise the level
			if (c == '{') tabLevel++;
			//if the brace is closing, reduce the level by one
			if (c == '}') tabLevel--;
			indentBuffer.append(c);
			//if we have reached a newline, adjust indentations (as required)
			if (c == '\n') {
				//does the current line have a closing brace?  If so, we need to reduce the level now, rather than when _next_ line is proccessed
				if (i < codeBuffer.length() - 1) {
					nextC = codeBuffer.charAt(i + 1);
					// A line that begins with '}' is indented one level less by lowering the level
					// early. The brace is copied and skipped here, so it is not counted twice.
					if (nextC == '}') {
						tabLevel--;
						for (int j = 0; j < tabLevel; j++) indentBuffer.append('\t');
						indentBuffer.append(nextC);
						i++;
					}
				}
				// This indents the line that follows, using the level reached after the newline.
				for (int j = 0; j < tabLevel; j++) indentBuffer.append('\t');
			}
		}
		// tabLevel is a field and is never reset, so calling finish a second time would start from
		// the level left by the first call.
		codeBuffer = indentBuffer;
	}

	//makes a description safe to place inside a quoted report string
	
	private static String reportText(String s) {
		return String.valueOf(s).replace('"', '\'').replace('\\', '/').replace('\r', ' ').replace('\n', ' ');
	}

	private ConstantTable constTable;
	private String[] dayFunctionNames = {"sun", "mon", "tue", "wed", "thu", "fri", "sat"};	//for keyword look-ups
	private ObjSchedule objSchedule;																												//reference to the master schedule
	private ObjSchedule includeSchedule;																										//a schedule which might be included
	private StringBuffer codeBuffer;																										//code is written to this (at first without formatting, later with)
	private int tabLevel = 0;
	private String defaultTransitionString;

} // END ScheduleCodeGenerator
