package edu.norrovo.bsm.jEMS.gui;

import static edu.norrovo.bsm.jEMS.gui.GuiTestSupport.button;
import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.norrovo.bsm.common.derby.ProfileDB;
import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.IconList;
import edu.norrovo.bsm.jEMS.util.SiteInfo;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import sitestub.TestSite;

/**
 * Session > Update Profiles > Get Now fills the Derby profile cache from GREEDO.
 */
class ProfileFrameTest {

    @Test
    void getNowFillsTheCacheAndAnOpenFrameKeepsANewSiteCacheFromThrowing() throws Exception {
        TestSite.logIn();
        ProfileFrame[] frame = new ProfileFrame[1];
        // getInstance gives null while a frame is open. Tries for up to 30 seconds.
        for (int i = 0; i < 300 && frame[0] == null; i++) {
            // null while a frame (say the refresh started by a login) is open
            SwingUtilities.invokeAndWait(() -> {
                IconList.instance();
                frame[0] = ProfileFrame.getInstance();
            });
            // Sleeps only while no frame was handed out.
            Thread.sleep(frame[0] == null ? 100 : 0);
        }
        UserSettings settings = UserSettings.instance();
        int testSite = settings.getSelectedSiteIndex();
        // The site is added and then removed in finally, so the settings keep their list and
        // selection even if reinstance throws.
        settings.addSiteInfo(new SiteInfo("Fresh_" + System.nanoTime(), "localhost", "1", "1", "localhost"));
        try {
            // a site without a cache yet makes it and reloads the profiles, while the frame is open
            settings.setSelectedSiteIndex(settings.getSiteInfos().size() - 1);
            // This makes the new site's cache while the frame is open. It must not throw.
            ProfileDB.reinstance();
        } finally {
            settings.getSiteInfos().remove(settings.getSiteInfos().size() - 1);
            settings.setSelectedSiteIndex(testSite);
            ProfileDB.reinstance();
        }
        // Cleared so the assertion proves Get Now filled the cache, not an earlier load.
        ProfileDB.instance().clearEmcsObjectsTable();

        SwingUtilities.invokeAndWait(() -> button(frame[0].getContentPane(), "Get Now").doClick());
        // The frame disposes itself when the profiles are in. Waits up to 30 seconds.
        for (int i = 0; i < 300 && frame[0].isDisplayable(); i++) {
            Thread.sleep(100);
        }
        assertEquals(List.of("LIBRARY"), ProfileDB.instance().getUniqueBuildingList("*", -1));
    }
}
