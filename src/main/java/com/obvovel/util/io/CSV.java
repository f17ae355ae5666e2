/*
 * Keeps a grid of text cells, addressed as column x and row y, in a vector of row vectors and
 * renders it as quoted, comma-separated lines ending in CRLF. Writes through setItem grow the grid
 * as needed, filling new rows with null and new cells with empty strings, and getRow replaces a
 * null row with an empty one the first time it is touched. Reads never grow the grid, so they need
 * indexes that have already been written.
 */
package com.obvovel.util.io;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Vector;

public class CSV {

    private final Vector<Vector<String>> data = new Vector<>();

    /**
     * Example: on an empty grid, setItem(2, 3, "a") sizes data to four rows. Rows 0 to 2 stay
     * null, and row 3 becomes ["", "", "a"]. A null value is stored as an empty string.
     */
    public int setItem(int x, int y, String value) {

        int result = 0;
        if (value == null) {
            value = "";
        }
        if (data.size() <= y) {
            data.setSize(y + 1);
        }
        Vector<String> row = getRow(y);
        while (row.size() <= x) {
            row.add("");
        }
        row.set(x, value);
        return result;
    }

    public String getItem(int x, int y) {

        // Throws ArrayIndexOutOfBoundsException when y or x lies past what has been written.
        Vector<String> row = getRow(y);
        String result = row.get(x);
        if (result == null) {
            result = "";
            row.set(x, result);
        }
        return result;
    }

    public int getLineCount() {

        return data.size();
    }

    private Vector<String> getRow(int y) {

        Vector<String> result = data.get(y);
        if (result == null) {
            result = new Vector<>();
            data.set(y, result);
        }
        return result;
    }

    public int getLinesItemCount(int y) {

        return getRow(y).size();
    }

    public void removeRow(int index) {

        if (data.size() > index) {
            data.remove(index);
        }
    }

    /**
     * Renders one row the same way as toString(). An index past the end or a null row gives a bare
     * CRLF, and a row that exists but has no cells gives an empty string.
     */
    public String toString(int index) {

        String result = "";
        Vector<String> yValue = null;
        if (data.size() > index) {
            yValue = data.get(index);
        }
        if (yValue != null) {
            Iterator<String> x = yValue.iterator();
            while (x.hasNext()) {
                String value = x.next();
                result = result + "\"";
                if (result != null) {
                    result = result + value;
                }
                if (x.hasNext()) {
                    result = result + "\",";
                } else {
                    result = result + "\"\r\n";
                }
            }
        } else {
            result = result + "\r\n";
        }
        return result;
    }

    @Override
    public String toString() {

        String result = "";
        Iterator<Vector<String>> y = data.iterator();
        while (y.hasNext()) {
            Vector<String> yValue = y.next();
            if (yValue != null) {
                Iterator<String> x = yValue.iterator();
                while (x.hasNext()) {
                    String value = x.next();
                    result = result + "\"";
                    if (result != null) {
                        result = result + value;
                    }
                    if (x.hasNext()) {
                        result = result + "\",";
                    } else {
                        result = result + "\"\r\n";
                    }
                }
            } else {
                result = result + "\r\n";
            }
        }
        return result;
    }

    public void setItem(int x, int y, Timestamp stamp) {

        // Keeps the first 16 characters of the timestamp text, the date plus hours and minutes,
        // and drops seconds and fractions.
        setItem(x, y, stamp.toString().trim().substring(0, 16));
    }

    public void setItem(int x, int y, double value) {

        setItem(x, y, Double.toString(value));
    }
}
