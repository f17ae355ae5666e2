package ilog.views.composer.prototypes;

import edu.norrovo.bsm.common.util.UserSettings;

import ilog.views.composer.Composer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class I18N {
	private static final Logger log = Logger.getLogger(I18N.class.getName());
	static {
        Level logLevel = Level.toLevel(UserSettings.instance().getUserSetting(UserSettings.SettingItem.LOGGING_LEVEL));
        log.setLevel( logLevel );
    }

	/**
	 * Returns the string indexed by key in the Composer context, or null if
	 * the key is missing.
	 */
	public static String Get(String key) {
		String msg = Composer.CONTEXT.getString(key);
		if ( msg == null ) {
			String errMsg = "Error: I18N returns: '" + msg + "' for key: '" + key + "'.";
			PrototypesExtension.Get().message(errMsg, true);
			log.debug(errMsg);
		}
		return msg;
	}
}
