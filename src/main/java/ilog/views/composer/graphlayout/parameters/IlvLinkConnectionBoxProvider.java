package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.composer.graphlayout.util.JComfortTextField;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvLinkConnectionBoxInterface;
import ilog.views.io.IlvSingleValueNamedProperty;

import javax.swing.JTextField;

/**
 * A provider for the link connection box.
 */
public final class IlvLinkConnectionBoxProvider extends IlvProvider
    implements IlvLinkConnectionBoxInterface
{

    /**
     * The name of the property to store the link connection box data
     * flag in.
     */
    private static String CONN_BOX_ENABLED_PROP_NAME =
        "_Composer_linkConnectionBox_enabled";

    /**
     * The name of the property to store the link connection box data
     * in.
     */
    private static String CONN_BOX_PROP_NAME = "_Composer_linkConnectionBox";

    public IlvLinkConnectionBoxProvider(IlvLayoutPanelSet panelSet) {
        super(panelSet);
    }

    public boolean isEnabled(IlvGraphLayout layout) {
        return (layout.getLinkConnectionBoxInterface() == this);
    }

    public void setEnabled(IlvGraphLayout layout, boolean enable) {
        if (enable) {
            if (layout.getLinkConnectionBoxInterface() != this)
                layout.setLinkConnectionBoxInterface(this);
        } else {
            if (layout.getLinkConnectionBoxInterface() == this)
                layout.setLinkConnectionBoxInterface(null);
        }
    }

    protected String getEnabledPropertyName(String layoutName) {
        return CONN_BOX_ENABLED_PROP_NAME + "$" + layoutName;
    }

    /** The default connection box. */
    static final float _zeroData[] = new float[]
        { 0f, 0f, 0f, 0f,  0f, 0f, 0f, 0f };

    /**
     * Sets the link connection box for a given node.
     * @param node the node
     * @param data the connection box, consisting of <code>float[8]</code>
     * containing [spaceW,spaceE,spaceN,spaceS,tanOffW,tanOffE,tanOffN,tanOffS]
     */
    public void setConnectionBoxData(IlvGraphic node, float[] data) {
        if (!_panelSet.isInspectedNode(node))
            return;
        IlvSingleValueNamedProperty prop =
            (IlvSingleValueNamedProperty)node.getNamedProperty(CONN_BOX_PROP_NAME);
        // An all-zero box is the default and is never stored; an existing property is removed so
        // that a missing property and a zero box read the same.
        if (equalData(data, _zeroData)) {
            // do not save default information
            if (prop != null) {
                setParametersOutOfDate(_panelSet.getLayoutDescriptionSetOfNodeOrLink(node));
                node.removeNamedProperty(CONN_BOX_PROP_NAME);
            }
        } else {
            // The stored array is reused and overwritten in place, so arrays handed out earlier by
            // getConnectionBoxData see the new values too.
            float[] aux = (prop==null) ? new float[8] : (float[])prop.getValue();
            // Unchanged data returns early, so the parameters are not marked out of date and the
            // property is not replaced.
            if (equalData(aux,data))
                // no change!
                return;
            // the data has changed
            setParametersOutOfDate(_panelSet.getLayoutDescriptionSetOfNodeOrLink(node));
            // Exactly eight values are copied; a shorter data array throws
            // ArrayIndexOutOfBoundsException, and extra entries are ignored.
            for(int i=0; i<8; i++)
                aux[i] = data[i];
            node.setNamedProperty(new IlvSingleValueNamedProperty(CONN_BOX_PROP_NAME,
                                                                   aux));
        }
    }

    /**
     * Gets the link connection box assigned to a specified node.
     * @param node the node
     * @return the connection box. This is a <code>float[8]</code> consisting
     * of <code>[spaceW,spaceE,spaceN,spaceS,tanOffW,tanOffE,tanOffN,tanOffS]</code>.
     */
    public float[] getConnectionBoxData(IlvGraphic node) {
        // Nodes not inspected by this panel set always get the shared zero box, so the layout sees
        // no extra space or offset for them.
        if (!_panelSet.isInspectedNode(node))
            return _zeroData;
        IlvSingleValueNamedProperty prop =
            (IlvSingleValueNamedProperty)node.getNamedProperty(CONN_BOX_PROP_NAME);
        if (prop == null)
            return _zeroData;
        // The stored array is returned itself, not a copy, and the shared _zeroData is returned
        // likewise; callers must not write into either.
        return (float[])prop.getValue();
    }

    /**
     * Compares only the first eight entries, and both arrays must hold at least eight. Float !=
     * means NaN never equals itself, so NaN data always counts as changed.
     */
    private boolean equalData(float[] data1, float[] data2) {
        if (data1 == data2)
            return true;
        for(int i=0; i<8; i++)
            if (data1[i] != data2[i])
              return false;
        return true;
    }

    /**
     * Computes the new rectangle for a node.
     * The rectangle is computed by adding the values of the
     * link connection box to the bounding box of the node.
     * @param graphModel the graph model
     * @param node the node
     * @return the new rectangle
     */
    public IlvRect getBox(IlvGraphModel graphModel, Object node) {
        // The box grows by the west and north spaces to the left and up, and by all four in size.
        // With bounds (10,10,20,20) and spaces W=2, E=3, N=4, S=5 the result is (8,6,25,29).
        IlvRect rect = graphModel.boundingBox(node);
        float[] data = getConnectionBoxData((IlvGraphic)node);
        rect.x -= data[0];
        rect.y -= data[2];
        rect.width += data[0]+data[1];
        rect.height += data[2]+data[3];
        return rect;
    }

    /**
     * Computes the exact displacement depending on the specified border
     * of the node,
     * @see ilog.views.graphlayout.IlvLinkConnectionBoxInterface#getTangentialOffset
     */
    public float getTangentialOffset(IlvGraphModel graphModel,
                                     Object node,
                                     int nodeSide) {
        float[] data = getConnectionBoxData((IlvGraphic)node);
        // The sides are tested as the bit values 1, 2, 4 and 8. A combined or other value throws
        // IllegalArgumentException, not a default offset.
        switch(nodeSide) {
        case 1: // left
            return data[4];
        case 2: // right
            return data[5];
        case 4: // top
            return data[6];
        case 8: // bottom
            return data[7];
        }
        throw new IllegalArgumentException("unsupported side"+nodeSide);
    }

    /**
     *  Converts a Array of TextField in float[]
     */
    public float[] get(JTextField[] textfields) {
        float[] f = new float[8];
        for(int i=0; i<8; i++)
            f[i] = Float.valueOf(textfields[i].getText().trim()).floatValue();
        return f;
    }

    /**
     *  Sets the values in textfields
     */
    public void set(JComfortTextField[] textfields,
                    float[] data,
                    boolean[] valid) {
        for(int i=0; i<8; i++) {
            textfields[i].setText(""+data[i]);
            // A null valid array marks every field as uniform; otherwise false at index i shows
            // field i as non-uniform.
            if ((valid != null) && !valid[i]) {
                textfields[i].setNonUniform(true);
            } else {
                textfields[i].setNonUniform(false);
            }
        }
    }
}
