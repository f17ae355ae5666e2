package edu.norrovo.bsm.jEMS.model;

import edu.norrovo.bsm.common.entity.EmcsObject;
import edu.norrovo.bsm.jEMS.util.EmcsUtils;
import edu.norrovo.bsm.jEMS.util.IconList;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * Base class for table models of EmcsObjects. It also provides the icon lookup that subclasses
 * share.
 */
public abstract class EmcsObjectTableModel extends AbstractTableModel {

	/**
	 * Adds an EmcsObject to the model.
	 * @param sourceObject The EmcsObject to be added.
	 */
	public abstract void addEmcsObject(EmcsObject sourceObject);

	/**
	 * Returns the EmcsObject at the given row.
	 * @param row
	 * @return returns the object at row-th index
	 */
	public abstract EmcsObject getEmcsObject(int row);

	/**
	 * Sets object error flag.
	 * @param rowNumber
	 * @param flagValue The value which the errorflag has to be set too.
	 */
	public abstract void setObjectErrorFlag(int rowNumber, boolean flagValue);

	public abstract int getColumnAlignment(int colNum);
	public abstract int getColumnWidth(int colNum);

	/**
	 * Returns the respective icons for the object type.
	 * @param emcsObject
	 * @return appropriate ImageIcon
	 */
	protected ImageIcon getIcon(EmcsObject emcsObject) {
		// Every branch assigns an icon, so this blank default is always replaced before it is
		// returned.
		ImageIcon icon = new ImageIcon();

		switch (emcsObject.getEmcsObjectType()) {
		case EmcsObject.OBJECTTYPE_AI:
			icon = IconList.ICON_AI_16;
			break;

		case EmcsObject.OBJECTTYPE_AO:
			icon = IconList.ICON_AO_16;
			break;

		case EmcsObject.OBJECTTYPE_DI:
			icon = IconList.ICON_DI_16;
			break;

		case EmcsObject.OBJECTTYPE_DO:
			icon = IconList.ICON_DO_16;
			break;

		case EmcsObject.OBJECTTYPE_PID:
			icon = IconList.ICON_LOOP_16;
			break;

		case EmcsObject.OBJECTTYPE_SCHEDULE:
			// Schedule type 0 gets the CBK icon and any other schedule type gets the general
			// schedule icon. Both branches return directly instead of falling through.
			switch (emcsObject.getScheduleType()) {
			case 0:
				icon = IconList.ICON_CBK_16;
				return icon;
			default:
				icon = IconList.ICON_SCHEDULE;
				return icon;
			}
		case EmcsObject.OBJECTTYPE_HARDWARE:
			// the icon depends on the hardware type
			icon = EmcsUtils.getHardwareIcon(emcsObject);
			break;

		case EmcsObject.OBJECTTYPE_HISTORYFILE:
			icon = IconList.ICON_HIST_16;
			break;

		case EmcsObject.OBJECTTYPE_USER:
			icon = IconList.ICON_USER_16;
			break;

		case EmcsObject.OBJECTTYPE_GRAPHIC:
			icon = IconList.ICON_GRAPHIC_16;
			break;

		case EmcsObject.OBJECTTYPE_ALARM:
			icon = IconList.ICON_ALARM_16;
			break;
			
		// Types with no entry of their own get the PMC icon.
		default:
			icon = IconList.ICON_PMC_16;
		}

		return icon;
	}

}
