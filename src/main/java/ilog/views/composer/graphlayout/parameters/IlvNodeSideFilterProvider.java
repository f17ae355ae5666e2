/*
 * Keeps, per node, four flags that say which sides links may attach to, and serves them to link
 * layouts as their node side filter. The setter stores the flags in a named property, and accept
 * reads them back whenever a layout asks about one side of one node. A layout consults the flags
 * only while setEnabled has installed this instance on it as its node side filter, and only link
 * layouts are affected. All sides allowed is the default, so that state removes the property, and
 * every real change first marks the node's layout description set out of date.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.composer.graphlayout.util.JThreeStateCheckBox;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvNodeSideFilter;
import ilog.views.graphlayout.link.IlvLinkLayout;
import ilog.views.io.IlvSingleValueNamedProperty;

import javax.swing.JCheckBox;

public final class IlvNodeSideFilterProvider
    extends IlvProvider
    implements IlvNodeSideFilter
{
    private static String NODE_SIDE_FILTER_ENABLED_PROP_NAME =
	"_Composer_nodeSideFilter_enabled";
    private static String NODE_SIDE_FILTER_PROP_NAME =
	"_Composer_nodeSideFilter";

    /**
     * Shared default returned when a node is not inspected or has no stored flags, so all four
     * sides are allowed; callers should not write into it.
     */
    static final boolean[] _trueData = {true, true, true, true};

    public IlvNodeSideFilterProvider(IlvLayoutPanelSet panelSet) {
	super(panelSet);
    }

    /**
     * True only when the link layout's node side filter is this very instance, so another filter
     * counts as disabled.
     */
    public boolean isEnabled(IlvGraphLayout layout) {
	if (layout instanceof IlvLinkLayout) {
	    return ((IlvLinkLayout) layout).getNodeSideFilter() == this;
	} else {
	    return false;
	}
    }

    public void setEnabled(IlvGraphLayout layout, boolean enable) {
	if (!(layout instanceof IlvLinkLayout)) {
	    return;
	}
	IlvLinkLayout llayout = (IlvLinkLayout) layout;
	if (enable) {
	    if (llayout.getNodeSideFilter() != this) {
		llayout.setNodeSideFilter(this);
	    }
	} else if (llayout.getNodeSideFilter() == this) {
	    llayout.setNodeSideFilter(null);
	}
    }

    /**
     * A layout named "Link" gives "_Composer_nodeSideFilter_enabled$Link", keeping one flag per
     * layout.
     */
    protected String getEnabledPropertyName(String layoutName) {
	return NODE_SIDE_FILTER_ENABLED_PROP_NAME + "$" + layoutName;
    }

    public void setNodeSideFilterData(IlvGraphic node, boolean[] data) {
	if (!_panelSet.isInspectedNode(node)) {
	    return;
	}
	IlvSingleValueNamedProperty prop = (IlvSingleValueNamedProperty)
	    node.getNamedProperty(NODE_SIDE_FILTER_PROP_NAME);

	// Allowing all sides is stored as no property at all; if none exists, nothing is marked out of
	// date.
	if (equalData(data, _trueData)) {
	    if (prop != null) {
		setParametersOutOfDate(_panelSet.getLayoutDescriptionSetOfNodeOrLink(node));
		node.removeNamedProperty(NODE_SIDE_FILTER_PROP_NAME);
	    }
	} else {
	    boolean[] aux;
	    // With no property yet, the comparison starts from all true, so all-true data returns
	    // early without storing anything.
	    if (prop == null) {
		aux = new boolean[4];
		for (int i = 0; i < 4; i++) {
                    aux[i] = true;
                }
	    } else {
                aux = (boolean[]) prop.getValue();
            }
	    // Unchanged flags return early so layouts are not marked out of date needlessly.
	    if (equalData(aux, data)) {
		return;
	    }
	    setParametersOutOfDate(
                _panelSet.
                getLayoutDescriptionSetOfNodeOrLink(node));
	    for (int i = 0; i < 4; i++) {
                aux[i] = data[i];
            }
	    node.
		setNamedProperty(new IlvSingleValueNamedProperty(NODE_SIDE_FILTER_PROP_NAME, aux));
	}
    }

    public boolean[] getNodeSideFilterData(IlvGraphic node) {
	if (!_panelSet.isInspectedNode(node)) {
	    return _trueData;
	}
	IlvSingleValueNamedProperty prop = (IlvSingleValueNamedProperty)
	    node.getNamedProperty(NODE_SIDE_FILTER_PROP_NAME);
	if (prop == null) {
	    return _trueData;
	} else {
	    return (boolean[]) prop.getValue();
	}
    }

    private boolean equalData(boolean[] data1, boolean[] data2) {
	if (data1 == data2) {
            return true;
        }
	for (int i = 0; i < 4; i++) {
            if (data1[i] != data2[i]) {
                return false;
            }
        }
	return true;
    }

    /**
     * Any side value other than 1, 2, 4 or 8 is accepted; with data {false, true, true, true},
     * side 1 is refused and side 2 accepted.
     */
    public boolean accept(IlvGraphModel graphModel, Object link,
                          boolean isFromNode, Object node, int side)
    {
	boolean[] data = getNodeSideFilterData(((IlvGraphic) node));
	// the side flags 1, 2, 4 and 8 map to the four data entries in order
	switch(side) {
	    case 1 :
		return data[0];
	    case 2 :
		return data[1];
	    case 4 :
		return data[2];
	    case 8 :
		return data[3];
	    default:
		return true;
	}
    }

    /**
     * Reads the selected state of exactly four check boxes, in the same order as the stored flags.
     */
    public boolean[] get(JCheckBox[] checkboxes) {
	boolean[] d = new boolean[4];
	for (int i = 0; i < 4; i++) {
            d[i] = checkboxes[i].isSelected();
        }
	return d;
    }

    public void set(JThreeStateCheckBox[] checkboxes,
                    boolean[] data, boolean[] valid) {
	for (int i = 0; i < 4; i++) {
	    // A non-uniform entry gets true for the first flag and false for the second, the same pair
	    // the mixed check box receives when some but not all layouts are mixed; a null valid array
	    // treats every entry as uniform.
	    if ((valid != null) && (!valid[i])) {
		checkboxes[i].setSelected(true, false);
	    } else {
		checkboxes[i].setSelected(data[i], data[i]);
	    }
	}
    }
}
