/*
 * Keeps a Swing list of user infos in step with UserSettings: it is filled from the stored list,
 * each added item is also added to the settings, and updates or removals write the whole current
 * list back.
 */
package edu.norrovo.bsm.jEMS.model;

import com.obvovel.util.Util;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.UserInfo;

import java.util.Arrays;

import javax.swing.DefaultListModel;

/**
 * List model of the user infos kept in the user settings.
 */
public class UserInfoListModel extends DefaultListModel<UserInfo>
{
	/**
	 * serial version id
	 */
	private static final long serialVersionUID = 341523542465245L;

	public UserInfoListModel()
	{
		// Uses super.addElement so loaded entries are not added to the settings again.
		UserSettings.instance().getUserInfos().forEach(ui -> super.addElement(ui));
	}

	public void updateElement(UserInfo userInfo)
	{
		// The index serves only the assertion that the element is present.
		int index = this.indexOf(userInfo);
		assert (index != -1);
		flushToSetting();
	}

	@Override
	public boolean removeElement(Object obj)
	{
		boolean ret = super.removeElement(obj);
		// The settings are rewritten even when obj was not in the list.
		flushToSetting();
		return ret;
	}

	@Override
	public void addElement(UserInfo element)
	{
		super.addElement(element);
		UserSettings.instance().addUserInfo(element);
	}

	private void flushToSetting()
	{
		UserSettings.instance().userInfoListReload(Util.cast(Arrays.asList(this.toArray())));
	}
}
