package edu.norrovo.bsm.jEMS.gui;

import edu.norrovo.bsm.common.comm.Session;
import edu.norrovo.bsm.common.util.AttributesTable;
import edu.norrovo.bsm.common.util.ConstantTable;
import edu.norrovo.bsm.common.util.HardwareTable;
import edu.norrovo.bsm.common.util.ObjectsTable;
import edu.norrovo.bsm.jEMS.util.IconList;
import edu.norrovo.bsm.common.derby.ProfileDB;

import java.lang.reflect.Field;

import sitestub.TestSite;

/**
 * A session as a new user has it after login: logged in to the test site, with the profile cache
 * filled by the profile frame as the login thread fills it.
 */
public final class SiteSession {

    /**
     * Guarded by the synchronized open, so the tables are made again only once per JVM.
     */
    private static boolean profilesLoaded;

    private SiteSession() {
    }

    /** Logs in (once) and fills the profile cache where it is not up to date (as the login thread does). */
    public static synchronized void open() throws Exception {
        // With no server yet in this JVM, the settings are reset, so no site from an earlier run
        // is chosen.
        if (TestSite.server == null) {
            GuiTestSupport.reloadUserSettings(true); // no site left from an earlier run, on other ports
        }
        // Logging in comes before the tables are made again, since the new cache needs the
        // logged-in session.
        TestSite.logIn();
        if (!profilesLoaded) {
            IconList.instance();
            ProfileDB.reinstance(); // a new cache starts the profile frame itself
            ConstantTable.reinstance();
            AttributesTable.reinstance();
            HardwareTable.reinstance();
            ObjectsTable.reinstance();
            profilesLoaded = true;
        }
        awaitProfileFrame(); // a refresh another test started
        Session session = Session.instance();
        // The profiles are fetched only when the cache is stale. Otherwise no frame is opened.
        if (ProfileDB.instance().isUpdateNeeded(session.getProfileUpdateDate(), session.getProfileUpdateTime(),
                session.getUserName())) {
            ProfileFrame.getInstance().getProfiles();
            awaitProfileFrame();
        }
    }

    /** Waits until no profile frame is open, as it closes itself when the profiles are in. */
    private static void awaitProfileFrame() throws Exception {
        // The field is read by reflection, because getInstance would open a new frame when none is
        // open.
        Field instance = ProfileFrame.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Waits up to 60 seconds.
        for (int i = 0; i < 600 && instance.get(null) != null; i++) {
            Thread.sleep(100);
        }
        // Throws, so no test goes on with a cache that is still loading.
        if (instance.get(null) != null) {
            throw new AssertionError("profiles not loaded");
        }
    }
}
