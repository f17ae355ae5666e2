package edu.norrovo.bsm.common.derby;

import com.obvovel.util.Util;

import edu.norrovo.bsm.common.util.UserSettings;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

/**
 * Test data in the local profile database of the selected site. A missing database is made empty
 * first, with the profile tables of ProfileDB, so that ProfileDB opens it instead of asking the
 * server (which needs a login) for the profiles.
 */
public final class ProfileSeed {

	private static boolean ready = false;

	private ProfileSeed() {
	}

	private static synchronized void ready() throws Exception {
		if (!ready) {
			String site = UserSettings.instance().getSelectedSiteName();
			String dir = UserSettings.filePath + "sites" + File.separator
					+ Util.shrinkWith(site, "_") + File.separator;
			DriverManager.getConnection("jdbc:derby:" + dir + "profileDB;create=true").close();
			Method tables = ProfileDB.class.getDeclaredMethod("createProfileTables");
			tables.setAccessible(true);
			tables.invoke(ProfileDB.instance());
			ready = true;
		}
	}

	/** Stores the constant, replacing one of the same number. */
	public static void constant(int number, String name) throws Exception {
		ready();
		try (PreparedStatement delete = ProfileDB.instance().getConn().prepareStatement(
				"DELETE FROM CONSTANTS WHERE CONSTANT_NUM = ?");
				PreparedStatement insert = ProfileDB.instance().getConn().prepareStatement(
						"INSERT INTO CONSTANTS VALUES (?, ?, ?)")) {
			delete.setInt(1, number);
			delete.executeUpdate();
			insert.setInt(1, number);
			insert.setString(2, name);
			insert.setString(3, name);
			insert.executeUpdate();
		}
	}
}
