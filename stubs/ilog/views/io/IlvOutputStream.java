/*
 * Stand-in of the graphics library class ilog.views.io.IlvOutputStream, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame, ButtonControlUI).
 */
package ilog.views.io;

import java.awt.Color;

public class IlvOutputStream {
    public void write(String str, float f) {
    }
    public void write(String str, Color color) {
    }
}
