/*
 * Stand-in of the graphics library class ilog.views.prototypes.IlvClockValueSource, written from the
 * project's callers (ilog/views/composer). A value source driven by a clock; real-time mode is one setting for all of them.
 */
package ilog.views.prototypes;

public class IlvClockValueSource extends IlvValueSource {
    private static boolean realTimeMode;

    public IlvClockValueSource(String name) {
        super(name);
    }

    public static boolean getRealTimeMode() {
        return realTimeMode;
    }

    public static void setRealTimeMode(boolean on) {
        realTimeMode = on;
    }
}
