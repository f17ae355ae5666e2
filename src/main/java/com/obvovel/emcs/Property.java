package com.obvovel.emcs;

import java.util.EnumSet;

public enum Property {

    INPUT,
    EU,
    ;

    /**
     * Matches the trimmed string exactly against constant names, so case matters; a null string
     * throws, and no match returns null.
     */
    public static Property getProperty(String s) {
        Property returnValue = null;
        // loop thru the Property enums to find 
        // one that matches the string passed in.
        for (Property p : EnumSet.allOf(Property.class)) {
            if (s.trim().equals(p.toString())) {
                returnValue = p;
                break;
            }
        }
        return returnValue;
    }
}
