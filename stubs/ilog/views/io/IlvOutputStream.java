/*
 * Stand-in of the graphics library class ilog.views.io.IlvOutputStream, written from the
 * project's callers (ilog/views/composer, graphics that write their fields). Writes named
 * values as "name=value" lines (colors as their RGB number).
 */
package ilog.views.io;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class IlvOutputStream {
    private final Writer out;

    public IlvOutputStream(OutputStream out) {
        this.out = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    }

    private void line(String name, String value) throws IOException {
        out.write(name + "=" + value + "\n");
        out.flush();
    }

    public void write(String name, float value) throws IOException {
        line(name, Float.toString(value));
    }

    public void write(String name, Color value) throws IOException {
        line(name, Integer.toString(value.getRGB()));
    }
}
