// Stand-in of the graphics library class ilog.views.graphlayout.recursive.IlvSubgraphCorrectionBarycenterFixed, written from the project's callers.
package ilog.views.graphlayout.recursive;

/**
 * The correction applied to a subgraph after its layout: it keeps the centre of the subgraph
 * where it was. The recursive layout of this stand-in moves nodes only inside their own
 * subgraph, which keeps the subgraph where it was, so there is nothing more to do.
 */
public class IlvSubgraphCorrectionBarycenterFixed {

    public IlvSubgraphCorrectionBarycenterFixed() {
    }
}
