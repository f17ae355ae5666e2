/*
 * Stand-in of the graphics library class ilog.views.io.IlvInputStream, written from the
 * project's callers (ilog/views/composer, graphics that read their fields). Reads the
 * "name=value" lines an IlvOutputStream wrote and gives the values by name.
 */
package ilog.views.io;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class IlvInputStream {
    private final Map<String, String> values = new HashMap<>();

    public IlvInputStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
    }

    private String value(String name) throws IlvReadFileException {
        String v = values.get(name);
        if (v == null) {
            throw new IlvReadFileException("No value " + name + " in the stream");
        }
        return v;
    }

    public float readFloat(String name) throws IlvReadFileException {
        try {
            return Float.parseFloat(value(name));
        } catch (NumberFormatException e) {
            throw new IlvReadFileException(name + " is not a number");
        }
    }

    public Color readColor(String name) throws IlvReadFileException {
        try {
            return new Color(Integer.parseInt(value(name)), true);
        } catch (NumberFormatException e) {
            throw new IlvReadFileException(name + " is not a color");
        }
    }
}
