/*
 * Returns 1 when the whole of src matches the regex pattern, otherwise 0.
 */
package edu.norrovo.bsm.common.derby;

public class DerbyRegex {

	public static int tutMatchRegexp(String src, String pattern) {
		int retval = 0;
		if( src.matches(pattern)) {
			retval = 1;
		}
		return retval;
	}

}
