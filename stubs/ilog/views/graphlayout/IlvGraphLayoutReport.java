// Stand-in of the graphics library class ilog.views.graphlayout.IlvGraphLayoutReport, written from the project's callers.
package ilog.views.graphlayout;

/**
 * The outcome of a layout run: a code, the time it took and how far it got. The code values are
 * those the project's layout performer translates.
 */
public class IlvGraphLayoutReport {

    public static final int INITIAL_CODE = 0;
    public static final int EMPTY_GRAPH = 1;
    public static final int NOT_NEEDED = 4;
    public static final int LAYOUT_DONE = 5;
    public static final int STOPPED_AND_VALID = 6;
    public static final int STOPPED_AND_INVALID = 7;
    public static final int LAYOUT_STARTED = 8;
    public static final int LAYOUT_FINISHED = 9;
    public static final int EXCEPTION_DURING_LAYOUT = 10;

    private int code = INITIAL_CODE;
    private long layoutTime;
    private int percentageComplete;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /** Returns the duration of the run in milliseconds. */
    public long getLayoutTime() {
        return layoutTime;
    }

    public void setLayoutTime(long milliseconds) {
        layoutTime = milliseconds;
    }

    public int getPercentageComplete() {
        return percentageComplete;
    }

    public void setPercentageComplete(int percent) {
        percentageComplete = percent;
    }

    /** Returns the name of a report code. */
    public String codeToString(int code) {
        switch (code) {
            case INITIAL_CODE: return "INITIAL_CODE";
            case EMPTY_GRAPH: return "EMPTY_GRAPH";
            case NOT_NEEDED: return "NOT_NEEDED";
            case LAYOUT_DONE: return "LAYOUT_DONE";
            case STOPPED_AND_VALID: return "STOPPED_AND_VALID";
            case STOPPED_AND_INVALID: return "STOPPED_AND_INVALID";
            case LAYOUT_STARTED: return "LAYOUT_STARTED";
            case LAYOUT_FINISHED: return "LAYOUT_FINISHED";
            case EXCEPTION_DURING_LAYOUT: return "EXCEPTION_DURING_LAYOUT";
            default: return "UNKNOWN_CODE " + code;
        }
    }
}
