package edu.norrovo.bsm.common.comm;

import java.util.Vector;

/**
 * This object parses response packets from the SQLProxy object and
 * provides access to the data items in the rows and columns of
 * a database response.
 */
public class SQLParse {
		/**
		 * Exception thrown in the event of a parsing error
		 */
		public static class SQLParseException extends Exception{
            protected static final long serialVersionUID = 100L;
			SQLParseException(){}
			SQLParseException(String s){
					super(s);
			}
		}
		/**
		 * Parses an SQL read response packet and returns its rows as strings.
		 * Any other packet is treated as an error response.
		 */
		public static Vector<String> parseSqlResponse(Packet inPacket) throws SQLParseException {
			Vector<String> v = new Vector<String> ();
			// the reply to an SQL read request carries the next (odd) command number
			if (inPacket.cmd != Protocol.SQL_READ + 1) {
				throw new SQLParseException("Error packet returned");
			}

			new String();
			// The response must open with attribute tag 65, and the byte after it is the first row
			// tag.
			short aTag = inPacket.getINT8U();
			if(aTag == 65) {
				aTag = inPacket.getINT8U();
            }else{
                throw new SQLParseException("Bad attribute tag");
            }
			// Rows repeat until tag 65 appears again or the packet is exhausted. A 65 right after
			// the opening tag gives an empty vector.
			while(aTag != 65 && inPacket.position() < inPacket.length) {
				aTag = AttributeTags.readTriple(aTag);
				// Each row tag must map to 66 through AttributeTags.readTriple, and each row value
				// must be a string.
				if(aTag != 66 ) {
                    throw new SQLParseException("Bad attribute tag");
                }
				//While it seems like we could easily avoid this statement
				//complete with side-effects, we keep it to insure that
				//everything is in its proper place. A NZ dTag will cause
				//an exception.
				short dTag = inPacket.getINT8U();
				if(dTag != Protocol.dSTRING) {
                    throw new SQLParseException("Bad data tag");
                }
				String temp =inPacket. getSTRING();
				v.add(temp);
				aTag = inPacket.getINT8U();//shift to next row
			}

			return v;
		}
		/**
		* Returns a Vector of Strings containing every element
		* in the passed-in string which was separated by commas
		* in the string passed in.
		**/
		public static Vector<String> parseSqlRow(String row) throws SQLParseException {
			// No quoting is recognised, so a comma inside a value splits it. For example, "a, ,b"
			// gives "a", "", "b". A trailing comma adds no empty field, and an empty row gives an
			// empty vector.
			Vector<String> v = new Vector<String> ();
			int i = 0;
			while(i < row.length()) {
				char a = ' ';
				StringBuffer b = new StringBuffer();
				do {
					a = row.charAt(i);
					i++;
					if(a != ',') {
						b.append(a);
					}
				} while(a != ',' && i < row.length());
				v.add(b.toString().trim());
			}
			return v;
		}
}
