/*
 * Stand-in of the graphics library class ilog.views.io.IlvInputStream, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame, ButtonControlUI).
 */
package ilog.views.io;

import java.awt.Color;

public class IlvInputStream {
    public Color readColor(String str) {
        return null;
    }
    public float readFloat(String str) {
        return 0;
    }
}
