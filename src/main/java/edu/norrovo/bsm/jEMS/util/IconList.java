/*
 * Loads the program's toolbar and object images from the classpath into public static ImageIcon
 * fields, so any class can show an icon by reading a field. The fields start out null and are
 * filled only by the private constructor, which runs on the first successful call to instance().
 * Code must therefore call instance() once before reading any field; later calls reuse the icons
 * already loaded. The IconList object itself holds no icons: instance() exists so the loading
 * happens once, and every icon lives in a static field.
 */
package edu.norrovo.bsm.jEMS.util;

import javax.swing.ImageIcon;

/**
 *
 * This class stores all the references to the icons 
 * used by the program in one place.
 *
 * This class is a singleton.
 *
 */
public final class IconList
{

    /**
     * Each field stays null until instance() has run the constructor, so a read that happens
     * earlier, for example in a static initializer that runs before the first instance() call,
     * gets null. The fields are public and not final, so other classes can also overwrite them;
     * within this class only the constructor assigns them.
     */
    public static ImageIcon ICON_STOP_16;
    public static ImageIcon ICON_STOP_24;
    public static ImageIcon ICON_LOGO_16;

    /**
     * ICON_PORTFOLIO_LOGIN through ICON_PRINT are loaded from PNG files in the
     * toolbarIcons/mdi/new directory.
     */
    public static ImageIcon ICON_PORTFOLIO_LOGIN;
    public static ImageIcon ICON_LOGOUT;
    public static ImageIcon ICON_EXIT;

    public static ImageIcon ICON_PROFILE;

    public static ImageIcon ICON_PRINT;

    /**
     * Most of this group loads PNGs from toolbarIcons/mdi/new, but ICON_REPORT and ICON_CAMPUSMAP
     * load GIFs from toolbarIcons/mdi and ICON_ALARM_32 loads from images/objects, so a change of
     * image must be made in the directory each path names.
     */
    public static ImageIcon ICON_TABLE;
    public static ImageIcon ICON_TREE;
    public static ImageIcon ICON_CHART;
    public static ImageIcon ICON_EDITOR;
    public static ImageIcon ICON_HISTORY_LOG;
    public static ImageIcon ICON_REPORT;
    public static ImageIcon ICON_MESSAGE;
    public static ImageIcon ICON_GROUP_32;
    public static ImageIcon ICON_GRAPHIC_VIEWER;
    public static ImageIcon ICON_GRAPHIC_COMPOSER;
    public static ImageIcon ICON_CAMPUSMAP;
    public static ImageIcon ICON_ALARM_32;
    public static ImageIcon ICON_ALARM_24;
    public static ImageIcon ICON_SETTINGS_24;
    public static ImageIcon ICON_IMPORT_16;
    public static ImageIcon ICON_EXPORT_16;

    /**
     * ICON_SCHEDULE comes from toolbarIcons/mdi/new, the sort and system-activity icons from
     * toolbarIcons/mdi, ICON_SYSTEM from the images root, and the rest of this group from
     * images/objects, including the separate _OFF_ images.
     */
    public static ImageIcon ICON_SCHEDULE;
    public static ImageIcon ICON_SYSTEM_ACTIVITY;
    public static ImageIcon ICON_SORT_UP;
    public static ImageIcon ICON_SORT_DOWN;
    public static ImageIcon ICON_SYSTEM;
    public static ImageIcon ICON_FC_16;
    public static ImageIcon ICON_FC_OFF_16;
    public static ImageIcon ICON_FC_32;
    public static ImageIcon ICON_FC_OFF_32;
    public static ImageIcon ICON_PMC_16;
    public static ImageIcon ICON_PMC_OFF_16;
    public static ImageIcon ICON_SIMUX2_16;
    public static ImageIcon ICON_SIMUX2_OFF_16;
    public static ImageIcon ICON_DI_16;
    public static ImageIcon ICON_DO_16;
    public static ImageIcon ICON_AI_16;
    public static ImageIcon ICON_AO_16;
    public static ImageIcon ICON_CBK_16;
    public static ImageIcon ICON_HIST_16;
    public static ImageIcon ICON_LOOP_16;
    public static ImageIcon ICON_FHC_16;
    public static ImageIcon ICON_NANO_16;
    public static ImageIcon ICON_USER_16;
    public static ImageIcon ICON_ALARM_16;
    public static ImageIcon ICON_GRAPHIC_16;
    public static ImageIcon ICON_FHC_OFF_16;
    public static ImageIcon ICON_NANO_OFF_16;

    /**
     * Every field from here to ICON_COLLAPSE is loaded from toolbarIcons/dclEditor; all are GIFs
     * except ICON_SELECTALL, which is a PNG.
     */
    public static ImageIcon ICON_OPEN;
    public static ImageIcon ICON_SAVE;
    public static ImageIcon ICON_SAVE_AND_COMPILE;
    public static ImageIcon ICON_REVERT;
    public static ImageIcon ICON_PRINT_CODE;
    public static ImageIcon ICON_UNDO;
    public static ImageIcon ICON_REDO;
    public static ImageIcon ICON_CUT;
    public static ImageIcon ICON_COPY;
    public static ImageIcon ICON_PASTE;
    public static ImageIcon ICON_SELECTALL;
    public static ImageIcon ICON_FIND;
    public static ImageIcon ICON_REPLACE;
    public static ImageIcon ICON_DEPENDENCY_CHECK;

    /**
     * ICON_PC_AND_BREAKPOINT is loaded from its own combined image file, not composed at run time
     * from ICON_PC and ICON_BREAKPOINT.
     */
    public static ImageIcon ICON_START_DEBUG;
    public static ImageIcon ICON_STOP_DEBUG;
    public static ImageIcon ICON_PAUSE_DEBUG;
    public static ImageIcon ICON_CONTINUE_DEBUG;
    public static ImageIcon ICON_STEP_OVER;
    public static ImageIcon ICON_STEP_INTO;
    public static ImageIcon ICON_BREAKPOINT;
    public static ImageIcon ICON_PC;
    public static ImageIcon ICON_PC_AND_BREAKPOINT;
    public static ImageIcon ICON_EXPAND;
    public static ImageIcon ICON_COLLAPSE;

    /**
     * ICON_ZOOM through ICON_IDENTITY come from toolbarIcons/graphicsViewer; ICON_CHAIN_16 is
     * declared with them but is loaded from toolbarIcons/mdi.
     */
    public static ImageIcon ICON_ZOOM;
    public static ImageIcon ICON_UNZOOM;
    public static ImageIcon ICON_ZOOMBOX;
    public static ImageIcon ICON_FIT;
    public static ImageIcon ICON_IDENTITY;
    public static ImageIcon ICON_CHAIN_16;

    /**
     * Private, and the class is final, so a call to instance() is the only way the icons get
     * loaded. Each assignment looks its file up with Class.getResource and passes the URL to
     * ImageIcon, which reads the image and waits for it to finish, so all of the file loading is
     * done inside this one call. If a path is not on the classpath, getResource returns null and
     * the ImageIcon constructor throws a NullPointerException out of this constructor.
     */
    private IconList()
    {
        // Every path starts with a slash, so getResource resolves it from the classpath root
        // rather than from this class's package directory; moving or renaming an image means
        // editing its path string here.
        ICON_STOP_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/STOP_16.gif"));
        ICON_STOP_24 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/STOP_24.gif"));
        ICON_LOGO_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/logo.png"));
        ICON_PORTFOLIO_LOGIN = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/login.png"));
        ICON_LOGOUT = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/logout.png"));
        ICON_EXIT = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/exit.png"));
        ICON_PROFILE = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/profile.png"));
        ICON_PRINT = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/print.png"));
        ICON_TABLE = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/table.png"));
        ICON_TREE = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/tree.png"));
        ICON_CHART = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/chart.png"));
        ICON_EDITOR = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/editor.png"));
        ICON_HISTORY_LOG = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/history.png"));
        ICON_REPORT = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/report.gif"));
        ICON_MESSAGE = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/message.png"));
        ICON_GROUP_32 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/group.png"));
        ICON_GRAPHIC_VIEWER = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/graphicViewer.png"));
        ICON_GRAPHIC_COMPOSER = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/graphicComposer.png"));
        ICON_CAMPUSMAP = new ImageIcon(this.getClass().getResource(
                 "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/n.gif"));
        ICON_ALARM_32 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/ALARM_32.gif"));
        ICON_ALARM_24 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/alarm.png"));
        ICON_SETTINGS_24 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/setting.png"));
        ICON_IMPORT_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/import.png"));
        ICON_EXPORT_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/export.png"));
        ICON_SCHEDULE = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/new/schedule.png"));

        // These three GIFs sit directly in toolbarIcons/mdi, not in its new subdirectory like the
        // icons assigned just above.
        ICON_SORT_UP = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/SortUp.gif"));
        ICON_SORT_DOWN = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/SortDown.gif"));
        ICON_SYSTEM_ACTIVITY = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/LookBack_16.gif"));

        ICON_CHAIN_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/mdi/chain_16.gif"));

        // ICON_SYSTEM is, with the two STOP icons, one of only three images loaded straight from
        // the images root.
        ICON_SYSTEM = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/System.gif"));
        // From here to ICON_SIMUX2_OFF_16 every file comes from images/objects; FC, PMC, SIMUX2,
        // FHC and NANO each also get an _OFF_ field assigned further down.
        ICON_FC_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/FC_16.gif"));
        ICON_FC_32 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/FC_24.gif"));
        ICON_PMC_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/PMC_16.gif"));
        // ICON_SIMUX2_16 is built from the same PMC_16.gif as ICON_PMC_16, and ICON_SIMUX2_OFF_16
        // likewise reuses PMC_OFF_16.gif, so replacing either file changes both icons of the pair,
        // though each field holds its own ImageIcon object.
        ICON_SIMUX2_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/PMC_16.gif"));
        ICON_DI_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/DI16.gif"));
        ICON_DO_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/DO16.gif"));
        ICON_AI_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/AI16.gif"));
        ICON_AO_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/AO16.gif"));
        ICON_CBK_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/CBK16.gif"));
        ICON_HIST_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/HIST16.png"));
        ICON_LOOP_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/LOOP16.gif"));
        ICON_FHC_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/FHC_16.gif"));
        ICON_NANO_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/NANO_16.gif"));
        ICON_USER_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/USER_16.png"));
        ICON_ALARM_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/ALARM_16.png"));
        ICON_GRAPHIC_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/GRAPHIC_16.png"));
        ICON_FHC_OFF_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/FHC_OFF_16.gif"));
        ICON_NANO_OFF_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/NANO_OFF_16.gif"));
        ICON_FC_OFF_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/FC_OFF_16.gif"));
        ICON_FC_OFF_32 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/FC_OFF_16.gif"));
        ICON_PMC_OFF_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/PMC_OFF_16.gif"));
        ICON_SIMUX2_OFF_16 = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/objects/PMC_OFF_16.gif"));

        // The order of assignments here does not follow the order of the declarations; it matters
        // only when a load throws, since fields assigned before the failing line keep their icons
        // and all later ones stay null.
        ICON_OPEN = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Open16.gif"));
        ICON_SAVE = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Save16.gif"));
        ICON_SAVE_AND_COMPILE = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/compile.gif"));
        ICON_REVERT = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Refresh16.gif"));
        ICON_PRINT_CODE = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Print16.gif"));
        ICON_UNDO = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Undo16.gif"));
        ICON_REDO = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Redo16.gif"));
        ICON_CUT = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Cut16.gif"));
        ICON_COPY = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Copy16.gif"));
        ICON_PASTE = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Paste16.gif"));
        ICON_SELECTALL = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/SelectAll16.png"));
        ICON_FIND = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Find16.gif"));
        ICON_REPLACE = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Replace16.gif"));
        ICON_DEPENDENCY_CHECK = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/IncludeDepChk16.gif"));
        // The debugger-control icons come from the same dclEditor directory as the edit commands
        // above them.
        ICON_START_DEBUG = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Start.gif"));
        ICON_STOP_DEBUG = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Finish.gif"));
        ICON_PAUSE_DEBUG = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Pause.gif"));
        ICON_CONTINUE_DEBUG = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Continue.gif"));
        ICON_STEP_OVER = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/StepOver.gif"));
        ICON_STEP_INTO = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/StepInto.gif"));
        ICON_BREAKPOINT = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Breakpoint.gif"));
        ICON_PC = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/PC.gif"));
        ICON_PC_AND_BREAKPOINT = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Breakpoint+PC.gif"));
        ICON_EXPAND = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Expand.gif"));
        ICON_COLLAPSE = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/dclEditor/Collapse.gif"));
        ICON_ZOOM = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/graphicsViewer/zoom.gif"));
        ICON_UNZOOM = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/graphicsViewer/unzoom.gif"));
        ICON_ZOOMBOX = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/graphicsViewer/zoombox.gif"));
        ICON_FIT = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/graphicsViewer/fit.gif"));
        ICON_IDENTITY = new ImageIcon(this.getClass().getResource(
                "/edu/norrovo/bsm/jEMS/images/toolbarIcons/graphicsViewer/identity.gif"));
    }
    /**
     * Set only in instance(), and only after the constructor has returned, so once it is non-null
     * the run that built it assigned every icon field.
     */
    private static IconList instance = null;

    /**
     * Creates the object on the first call and returns that same object on every later call; a
     * caller that only wants the icons can ignore the result and read the static fields
     * afterwards.
     */
    public static IconList instance()
    {
        // This test keeps the images from being loaded again: after a successful first call it is
        // false and the constructor does not run a second time.
        if (instance == null)
        {
            // If the constructor throws, this assignment never happens and instance stays null, so
            // the exception reaches the caller and the next call to instance() tries the whole
            // list of files again, reloading even the icons that had loaded before the failure.
            instance = new IconList();
        }
        // Every caller after the first successful one gets this same reference, so nothing is
        // reloaded however often instance() is called.
        return instance;
    }
}
