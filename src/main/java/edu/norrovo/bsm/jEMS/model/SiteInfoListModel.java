/*
 * Keeps a Swing list of site infos in step with UserSettings: it is filled from the stored list,
 * each added item is also added to the settings, and replacements or removals write the whole
 * current list back.
 */
package edu.norrovo.bsm.jEMS.model;

import com.obvovel.util.Util;

import edu.norrovo.bsm.common.util.UserSettings;
import edu.norrovo.bsm.jEMS.util.SiteInfo;

import java.util.Arrays;

import javax.swing.DefaultListModel;

/**
 * List model of the site infos kept in the user settings.
 */
public class SiteInfoListModel extends DefaultListModel<SiteInfo>
{
	public SiteInfoListModel()
	{
		// Uses super.addElement so loaded entries are not added to the settings a second time.
		UserSettings.instance().getSiteInfos().forEach(si -> super.addElement(si));
	}
	
	public void fireReplaceElement(SiteInfo siteInfo)
	{
		// siteInfo must already be in the list; removing and reinserting it at the same index lets
		// list listeners see the change.
		int index = this.indexOf(siteInfo);
		assert(index != -1);
		this.removeElementAt(index);
		this.insertElementAt(siteInfo, index);
		this.reloadSetting();
	}
	
	@Override
	public void addElement(SiteInfo element)
	{
		super.addElement(element);
		UserSettings.instance().addSiteInfo(element);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public SiteInfo remove(int index)
	{
		SiteInfo removed = super.remove(index);
		reloadSetting();
		return removed;
	}
	
	private void reloadSetting()
	{
		UserSettings.instance().siteInfoListReload(Util.cast(Arrays.asList(this.toArray())));
	}	
}
