/*
 * Stand-in of the graphics library class ilog.views.IlvUtil, written from the project's callers
 * (ilog/views/composer). Small helpers.
 */
package ilog.views;

import java.awt.Component;
import java.awt.Frame;
import javax.swing.SwingUtilities;

public class IlvUtil {
    private IlvUtil() {
    }

    /** The frame that holds component, or null. */
    public static Frame GetFrame(Component component) {
        return component instanceof Frame ? (Frame) component
                : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, component);
    }

    public static double degreesToRadians(double degrees) {
        return Math.toRadians(degrees);
    }

    public static double radiansToDegrees(double radians) {
        return Math.toDegrees(radians);
    }
}
