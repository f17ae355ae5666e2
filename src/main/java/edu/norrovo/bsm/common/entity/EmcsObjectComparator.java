package edu.norrovo.bsm.common.entity;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Comparator of EmcsObject.
 * 
 * Compares by building, system, display sequence, subsystem and object name, ascending.
 *
 */
public class EmcsObjectComparator implements Comparator<EmcsObject> {

	/**
	 * 判断字符串是否以数字结尾的正则（数字前为非数字字符）
	 */
	private static final String PATTERN_WHOLE_STRING =
			"^.*\\D\\d+$";

	/**
	 * 提取结尾数字的正则（数字前为非数字字符）
	 */
	private static final String PATTERN_PART_STRING = 
			"\\D\\d+$";

	/**
	 * Matches the last non-digit together with the trailing digits.
	 */
	private static final Pattern pattern = Pattern.compile(PATTERN_PART_STRING);

	/**
	 * 
	 * @param o1 
	 * @param o2
	 * @return 
	 * 		<ul><li>An integer > 0 if o1 is greater than o2</li>
	 * 				<li>An integer < 0 if o1 is less than o2</li>
	 * 		</ul>
	 */
	@Override
	public int compare(final EmcsObject o1, final EmcsObject o2) {
		int retBuilding = o1.getEmcsAcronym().getBuildingName().compareTo(o2.getEmcsAcronym().getBuildingName());
		int result;

		if(retBuilding == 0) {

			int retSystem  = o1.getEmcsAcronym().getSystemName().compareTo(o2.getEmcsAcronym().getSystemName());			
			if(retSystem == 0) {

				if(o1.getDisplaySequence() == o2.getDisplaySequence()) {

					int retSubSystem  = o1.getEmcsAcronym().getSubsystemName().compareTo(o2.getEmcsAcronym().getSubsystemName());

					if (retSubSystem == 0) {
						// Object names use the numeric-suffix comparison, so "TLS9" sorts before
						// "TLS101".
						int retObject  = compare(o1.getEmcsAcronym().getObjectName(), o2.getEmcsAcronym().getObjectName());
						if (retObject > 0) {
							result = 1;
						} else if (retObject < 0) {
							result = -1;
						} else {
							result = 0;
						}
					} else if (retSubSystem > 0) { 
						result = 1;
					} else { 
						result = -1;
					}

				} else if (o1.getDisplaySequence() > o2.getDisplaySequence()) {
					result = 1;
				} else { 
					result = -1;
				}
			} else if(retSystem > 0) { 
				result = 1;
			} else { 
				result = -1;
			}
		} else if (retBuilding > 0) { 
			result = 1;
		} else {
			result = -1;
		}

		return result;

	}

	/**
	 * If string does not end in a number, compare in ascending order.
	 * If end with number, compare both string and number of them.
	 * 
	 * Example, "TLS101" < "TLS110"
	 * 			"TLS101" >  "TLS9"
	 * 			"TLS100" > "TLS99"
	 * 			"TLS100" <  "TLS999"
	 * 			"TLS999" >  "TLS100"
	 * 			"TLS888" == "TLS888"
	 * 
	 * @param s1
	 * @param s2
	 * @return
	 * 		<ul><li>An integer > 0 if s1 is greater than s2</li>
	 * 				<li>An integer < 0 if s1 is less than s2</li>
	 * 		</ul>
	 */
	private int compare(final String s1, final String s2) {
		if (s1.equals(s2)) {
			return 0;
		}

		int result;
		// Split each string into a prefix and a trailing number and compare those parts.
		if (s1.matches(PATTERN_WHOLE_STRING)) {

			int l1 = indexOfLastNum(s1);
			String sub1 = s1.substring(0, l1);
			
			if (s2.matches(PATTERN_WHOLE_STRING)) {

				int l2 = indexOfLastNum(s2);
				String sub2 = s2.substring(0, l2);

				// Prefixes of different length are ordered by length first, for example "AB1"
				// comes before "ABC1".
				if (l1 == l2) {

					if (sub1.equals(sub2)) {

						// Integer.valueOf throws NumberFormatException when the trailing digits
						// exceed the int range.
						int num1 = Integer.valueOf(s1.substring(l1));
						int num2 = Integer.valueOf(s2.substring(l2));

						// Example: "TLS100" against "TLS99" gives 100 - 99 = 1, so "TLS100" comes
						// after.
						result = num1 - num2;
					} else {
						result = sub1.compareTo(sub2);
					}
				} else {
					result = l1 - l2;
				}
			} else {
				// If only s1 has a numeric suffix, its prefix is compared with the whole of s2.
				result = sub1.compareTo(s2);
			}
		} else {

			if (s2.matches(PATTERN_WHOLE_STRING)) {
				int l2 = indexOfLastNum(s2);
				String sub2 = s2.substring(0, l2);
				
				result = s1.compareTo(sub2);
			} else {
				result = s1.compareTo(s2);
			}
		}
		if (result == 0) {
			result = s1.compareTo(s2);
		}
		// The result is reduced to 1 or -1.
		return result > 0 ? 1 : -1;
	}

	/**
	 * @return index of the first digit of the trailing number, or -1 if none
	 */
	private int indexOfLastNum(final String str) {
		int result = -1;
		Matcher m = pattern.matcher(str);
		String tmp = null;
		int start = -1;

		// Keeps the last match, so the index refers to the trailing number. Example: "A1B23"
		// matches "B23" at index 2, giving 3.
		while(m.find()) {
			tmp = m.group();
			start = m.start();
		}

		if (tmp != null) {
			// The match starts at the non-digit, so add 1 to reach the first digit.
			result = start + 1;
		}

		return result;
	}
	
}
