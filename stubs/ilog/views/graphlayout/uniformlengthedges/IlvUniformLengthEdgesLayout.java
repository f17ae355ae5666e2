// Stand-in of the graphics library class ilog.views.graphlayout.uniformlengthedges.IlvUniformLengthEdgesLayout, written from the project's callers.
package ilog.views.graphlayout.uniformlengthedges;

import ilog.views.IlvGraphic;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphLayoutReport;

/**
 * Places the nodes so that links get about the same length. This stand-in keeps the parameters
 * and leaves the nodes where they are.
 */
public class IlvUniformLengthEdgesLayout extends IlvGraphLayout {

    public IlvUniformLengthEdgesLayout() {
    }

    public float getPreferredLength(IlvGraphic graphic) {
        return floatParameter(intParameter(60, "PreferredLinksLength"), "PreferredLength", graphic);
    }

    public void setPreferredLength(IlvGraphic graphic, float value) {
        setParameter(value, "PreferredLength", graphic);
    }

    public void setPreferredLinksLength(int value) {
        setParameter(value, "PreferredLinksLength");
    }

    public void setRespectNodeSizes(boolean flag) {
        setParameter(flag, "RespectNodeSizes");
    }

    @Override
    protected IlvGraphLayoutReport createLayoutReport() {
        return new IlvUniformLengthEdgesLayoutReport();
    }
}
