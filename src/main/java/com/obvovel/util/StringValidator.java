package com.obvovel.util;

/**
 * Checks the text typed into a field. Each check returns null when the text is valid, otherwise a
 * short message that the caller prefixes with the field name.
 */
public final class StringValidator {

    private StringValidator() {
    }

    /**
     * The trimmed text must be a decimal integer equal to one of the allowed values.
     */
    public static String validateInt(String text, int[] allowed) {
        final StringBuilder list = new StringBuilder();
        long value;
        try {
            value = Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            // Text that does not parse, or that is too large for a long, gets MIN_VALUE. No int in
            // allowed can equal it, so such text always fails.
            value = Long.MIN_VALUE;
        }
        for (int i = 0; i < allowed.length; i++) {
            if (value == allowed[i]) {
                return null;
            }
            // The message lists every allowed value. For example, {1, 2, 3, 8} gives "must be one
            // of 1, 2, 3, 8".
            list.append(i == 0 ? "" : ", ").append(allowed[i]);
        }
        return "must be one of " + list;
    }

    /**
     * The trimmed text must be a decimal integer in min..max inclusive.
     */
    public static String validateInt(String text, long min, long max) {
        return validateInt(text, min, max, 10);
    }

    /**
     * The trimmed text must be an integer written in the given radix, in min..max inclusive; the
     * message shows the limits in that radix.
     */
    public static String validateInt(String text, long min, long max, int radix) {
        try {
            // parseLong accepts a leading sign in any radix, so "-1" parses in hex as -1 and then
            // fails the range check.
            final long value = Long.parseLong(text.trim(), radix);
            if (value >= min && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // falls through to the message below
        }
        // For example, min 0, max 0xFFFF and radix 16 give "must be an integer from 0 to FFFF
        // (hex)".
        return "must be an integer from " + Long.toString(min, radix).toUpperCase() + " to "
                + Long.toString(max, radix).toUpperCase() + (radix == 16 ? " (hex)" : "");
    }
}
