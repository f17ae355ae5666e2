/*
 * Keeps four float margins per node as a named property and supplies them to link layouts as their
 * node box interface. Margins are stored by the setter and read back by getBox, which grows the
 * graph model's bounding box by them. A layout uses the margins only while this instance is
 * installed on it as its node box interface, which setEnabled handles for link layouts alone.
 * Every real change marks the node's layout description set out of date before the node's property
 * is written or removed.
 */
package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.composer.graphlayout.util.JComfortTextField;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvNodeBoxInterface;
import ilog.views.graphlayout.link.IlvLinkLayout;
import ilog.views.io.IlvSingleValueNamedProperty;

import javax.swing.JTextField;

public final class IlvNodeBoxProvider extends IlvProvider
    implements IlvNodeBoxInterface
{
    private static String NODE_BOX_ENABLED_PROP_NAME =
	"_Composer_nodeBox_enabled";
    private static String NODE_BOX_PROP_NAME = "_Composer_nodeBox";

    /**
     * Shared default returned for nodes with no stored margins, which leaves getBox's result
     * unchanged; callers should not write into it.
     */
    static final float[] _zeroData = {0, 0, 0, 0};

    public IlvNodeBoxProvider(IlvLayoutPanelSet panelSet) {
	super(panelSet);
    }

    public boolean isEnabled(IlvGraphLayout layout) {
	if (layout instanceof IlvLinkLayout) {
	    return ((IlvLinkLayout) layout).getNodeBoxInterface() == this;
	}
	return false;
    }

    public void setEnabled(IlvGraphLayout layout, boolean enable) {
	if (!(layout instanceof IlvLinkLayout)) {
	    return;
	}
	IlvLinkLayout llayout = (IlvLinkLayout) layout;
	if (enable) {
	    if (llayout.getNodeBoxInterface() != this) {
		llayout.setNodeBoxInterface(this);
	    }
	} else {
	    if (llayout.getNodeBoxInterface() == this) {
		llayout.setNodeBoxInterface(null);
	    }
	}
    }

    /**
     * Makes the flag name unique per layout; a layout named "Link" gives
     * "_Composer_nodeBox_enabled$Link".
     */
    protected String getEnabledPropertyName(String layoutName) {
	return NODE_BOX_ENABLED_PROP_NAME + "$" + layoutName;
    }

    public void setNodeBoxData(IlvGraphic node, float[] data) {
	if (!_panelSet.isInspectedNode(node)) {
            return;
        }
	IlvSingleValueNamedProperty prop =
	    (IlvSingleValueNamedProperty) node.getNamedProperty(NODE_BOX_PROP_NAME);

	// All-zero margins are kept by removing the property instead of storing zeros; if no property
	// exists, nothing is marked out of date.
	if (equalData(data, _zeroData)) {
	    if (prop != null) {
		setParametersOutOfDate(_panelSet.
				       getLayoutDescriptionSetOfNodeOrLink(node));
		node.removeNamedProperty(NODE_BOX_PROP_NAME);
	    }
	} else {
	    float[] aux = ((prop == null) ? new float[4] :
			   (float[]) prop.getValue());
	    // Unchanged margins return early so layouts are not marked out of date for nothing.
	    if (equalData(aux, data)) {
		return;
	    }
	    setParametersOutOfDate(_panelSet.
				   getLayoutDescriptionSetOfNodeOrLink(node));
	    for (int i = 0; i < 4; i++) {
		aux[i] = data[i];
	    }
	    node.
		setNamedProperty(new IlvSingleValueNamedProperty(NODE_BOX_PROP_NAME, aux));
	}
    }

    public float[] getNodeBoxData(IlvGraphic node) {
	if (!_panelSet.isInspectedNode(node)) {
	    return _zeroData;
	}
	IlvSingleValueNamedProperty prop = (IlvSingleValueNamedProperty) node.
	    getNamedProperty(NODE_BOX_PROP_NAME);
	if (prop == null) {
	    return _zeroData;
	} else {
	    return (float[]) prop.getValue();
	}
    }

    private boolean equalData(float[] data1, float[] data2) {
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
     * Order is left, right, top, bottom: a box at x=10, y=20, 30 by 40 with data {1, 2, 3, 4}
     * becomes x=9, y=17, 33 by 47.
     */
    public IlvRect getBox(IlvGraphModel graphModel, Object node) {
	IlvRect r = graphModel.boundingBox(node);
	float[] b = getNodeBoxData(((IlvGraphic) node));
	r.x -= b[0];
	r.y -= b[2];
	r.width += (b[0] + b[1]);
	r.height += (b[2] + b[3]);
	return r;
    }

    /**
     * Reads exactly four fields; text that is not a number makes Float.valueOf throw
     * NumberFormatException.
     */
    public float[] get(JTextField[] textfields) {
	float[] d = new float[4];
	for (int i = 0; i < 4; i++) {
            d[i] = Float.valueOf(textfields[i].getText().trim()).floatValue();
        }
	return d;
    }

    public void set(JComfortTextField[] textfields, float[] data,
                    boolean[] valid)
    {
	for (int i = 0; i < 4; i++) {
	    textfields[i].setText("" + data[i]);
	    // A null valid array marks every field uniform.
	    if ((valid != null) && (!valid[i])) {
		textfields[i].setNonUniform(true);
	    } else {
		textfields[i].setNonUniform(false);
	    }
	}
    }
}
