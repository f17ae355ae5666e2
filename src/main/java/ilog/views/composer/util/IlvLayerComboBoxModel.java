/*
 * Layer list model that also keeps a combo box selection; each setSelectedItem notifies listeners
 * that the contents from index 0 to getSize() changed.
 */
package ilog.views.composer.util;

import ilog.views.IlvManager;

import javax.swing.ComboBoxModel;

class IlvLayerComboBoxModel extends IlvLayerListModel implements ComboBoxModel<String> {

	private static final long serialVersionUID = 7L;
	private Object _selectedItem;

	public IlvLayerComboBoxModel(IlvManager manager) {
		super(manager);
	}

	@Override
	public void setSelectedItem(Object anItem) {
		_selectedItem = anItem;
		fireContentsChanged(this, 0, getSize());
	}

	@Override
	public Object getSelectedItem() {
		return _selectedItem;
	}

}
