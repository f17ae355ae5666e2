package ilog.views.composer.graphlayout.parameters;

import ilog.views.IlvGrapher;
import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicUtil;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvArc;
import ilog.views.graphic.IlvEllipse;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.graphic.IlvPolyPoints;
import ilog.views.graphic.IlvPolygon;
import ilog.views.graphic.IlvRectangle;
import ilog.views.graphic.IlvSpline;
import ilog.views.graphlayout.IlvGraphLayout;
import ilog.views.graphlayout.IlvGraphModel;
import ilog.views.graphlayout.IlvGrapherAdapter;
import ilog.views.graphlayout.IlvLinkClipInterface;
import ilog.views.io.IlvSingleValueNamedProperty;
import ilog.views.linkconnector.IlvClippingUtil;
import ilog.views.linkconnector.IlvShapePath;

import java.awt.geom.PathIterator;
import java.util.Vector;

/**
 * This class is a layout provider responsible for supplying a link
 * clipping interface implementation to layouts supporting the
 * {@link ilog.views.graphlayout.IlvLinkClipInterface} interface.
 */
public final class IlvLinkClipProvider extends IlvProvider implements
        IlvLinkClipInterface {

    private static String LINK_CLIP_ENABLED_PROP_NAME = "_Composer_linkClip_enabled";

    // Property associated with each node indicating whether to compute
    // the clipping for that node
    private static String LINK_CLIP_PROP_NAME = "_Composer_linkClip";

    // Property associated with each grapher; when present, link
    // clipping is not applied to all nodes
    private static String CLIP_ALL_PROP_NAME = "_Composer_linkClipAll";

    // Transformer to be used by the clipping computations to transform
    // the node points to coordinates relative to the grapher
    // or absolute screen coordinates
    private IlvTransformer _referenceTransformer;

    // Coordinates mode to be used by the clipping computations in order
    // to transform the node points with the reference transformer
    private int _coordMode = 0;

    /**
     * Constructor.
     * @param parent The layout panel set.
     */
    public IlvLinkClipProvider(IlvLayoutPanelSet parent) {
        super(parent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(IlvGraphLayout layout) {
        // Enabled means this exact provider instance is installed on the layout.
        return layout.getLinkClipInterface() == this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEnabled(IlvGraphLayout layout, boolean enable) {
        if (enable) {
            if (layout.getLinkClipInterface() != this) {
                layout.setLinkClipInterface(this);
            }
        } else {
            // Disabling removes only this provider; a different clip interface already installed
            // on the layout is left in place.
            if (layout.getLinkClipInterface() == this) {
                layout.setLinkClipInterface(null);
            }
        }
    }

    /**
     * Returns the name of the property that indicates whether the link
     * clipping interface is enabled.
     * @param layoutName The name of the selected layout.
     * @return The name of the toggle mode property.
     */
    @Override
    protected String getEnabledPropertyName(String layoutName) {
        // There is one property per layout. For a layout named Tree the name is
        // _Composer_linkClip_enabled$Tree.
        return LINK_CLIP_ENABLED_PROP_NAME + "$" + layoutName;
    }

    /**
     * Sets a value indicating whether nodes of the grapher need to
     * be clipped by the layout algorithm.
     * <p>
     * In order to activate the link clipping for all
     * nodes of the grapher, pass a value true.
     * <p>
     * When the value is false, the link clipping will be activated
     * only for the nodes that have been explicitly set to be
     * clipped.
     * @param layout The layout for which we want set the attribute.
     * @param flag The new value for the attribute.
     */
    public void setNeedsClippingAllNodes(IlvGraphLayout layout, boolean flag) {
        IlvGrapher grapher = layout.getGrapher();
        if (grapher == null) {
            return;
        }

        IlvSingleValueNamedProperty prop = (IlvSingleValueNamedProperty) grapher
            .getNamedProperty(CLIP_ALL_PROP_NAME);
        if (flag) {
            if (prop != null) {
                // Layouts are marked out of date only when the stored state actually changes, and
                // before the grapher is modified. Setting the same value twice does nothing.
                setParametersOutOfDate(_panelSet
                    .getLayoutDescriptionSetOfGrapher(grapher));
                grapher.removeNamedProperty(CLIP_ALL_PROP_NAME);
            }
        } else {
            if (prop == null) {
                setParametersOutOfDate(_panelSet
                    .getLayoutDescriptionSetOfGrapher(grapher));
                // Adding the property switches clip-all off and removing it in the branch above
                // switches it back on; the stored false is not read in this class.
                grapher
                    .setNamedProperty(new IlvSingleValueNamedProperty(
                                    CLIP_ALL_PROP_NAME,
                                    false));
            }
        }
    }

    /**
     * Returns a value indicating whether all nodes of the grapher have
     * automatically to be clipped by the layout algorithm.
     * @param layout The layout to query.
     * @return True if all nodes are link clipped, false otherwise
     */
    public boolean needsClippingAllNodes(IlvGraphLayout layout) {
        IlvGrapher grapher = layout.getGrapher();
        if (grapher == null) {
            return false;
        }

        IlvSingleValueNamedProperty prop = (IlvSingleValueNamedProperty) grapher
            .getNamedProperty(CLIP_ALL_PROP_NAME);
        // The clip-all state is stored inverted. No property means every node is clipped, and the
        // property exists only while clipping all nodes is switched off.
        return (prop == null);
    }

    /**
     * Sets a value indicating whether a node needs to be clipped by
     * the layout algorithm.
     * @param node The node for which we want set the attribute.
     * @param flag The new value for the attribute.
     */
    public void setNeedsClipping(IlvGraphic node, boolean flag) {
        // Nodes outside the inspected set are ignored, and the query below answers false for them.
        if (!_panelSet.isInspectedNode(node)) {
            return;
        }

        IlvSingleValueNamedProperty prop = (IlvSingleValueNamedProperty) node
            .getNamedProperty(LINK_CLIP_PROP_NAME);
        if (flag) {
            if (prop == null) {
                // As for clip-all, layouts are marked out of date only on an actual change.
                setParametersOutOfDate(_panelSet
                    .getLayoutDescriptionSetOfNodeOrLink(node));
                node
                    .setNamedProperty(new IlvSingleValueNamedProperty(LINK_CLIP_PROP_NAME,
                                                                      true));
            }
        } else {
            if (prop != null) {
                setParametersOutOfDate(_panelSet
                    .getLayoutDescriptionSetOfNodeOrLink(node));
                node.removeNamedProperty(LINK_CLIP_PROP_NAME);
            }
        }
    }

    /**
     * Returns a value indicating whether the specified node needs
     * to be clipped by the layout algorithm.
     * @param node The node to query.
     * @return True if given node is link clipped, false otherwise
     */
    public boolean needsClipping(IlvGraphic node) {
        if (!_panelSet.isInspectedNode(node)) {
            return false;
        }

        IlvGraphLayout layout = _panelSet.getLayoutOfNodeOrLink(node);
        // The grapher-wide setting wins; when all nodes are clipped the node's own property is not
        // consulted.
        if (needsClippingAllNodes(layout)) {
            return true;
        }

        IlvSingleValueNamedProperty prop = (IlvSingleValueNamedProperty) node
            .getNamedProperty(LINK_CLIP_PROP_NAME);
        // Only the presence of the node property counts; its stored value is not read.
        return (prop != null);
    }

    /**
     * Computes the clip point of a node shape in a given direction.
     * This method is called by layout algorithms that support link
     * clipping. It decides first if the clipping should be computed
     * only based on the node bounding box or if a more precise
     * clipping in respect with the real node shape needs to be computed.
     * @param graphModel The graph model of the graph being laid out.
     * @param currentNode The node for which we want to get the connection
     * point.
     * @param currentNodeBox The current bounding box of the node.
     * @param link The original link in the layout graph, whose one
     * of the end points will be readjusted to stick on the node shape.
     * @param srcPoint The link connection point (on the FROM node or
     * TO node shape, depending on if clipping the FROM node or TO node).
     * @param dstPoint The point the FROM node should be connected to
     * or the TO node should be connected from, in order for the link endpoint
     * to reach the precise shape of the node once the new bounding box is set.
     * @param isFrom Tells whether we want to get the connection point linked
     * to the FROM node or the TO node.
     * @return This method returns the new clipping point on node shape.
     */
    @Override
    public IlvPoint getConnectionPoint(IlvGraphModel graphModel,
                                       Object currentNode,
                                       IlvRect currentNodeBox,
                                       Object link,
                                       IlvPoint srcPoint,
                                       IlvPoint dstPoint,
                                       boolean isFrom) {
        // Nodes that are not to be clipped keep the link end unchanged; srcPoint itself is
        // returned, not a copy.
        if (!needsClipping((IlvGraphic) currentNode)) {
            return srcPoint;
        }

        IlvRect origNodeBox = graphModel.boundingBox(currentNode);

        // These fields are read later in this same call by getPolyPoint and by the spline
        // line-width code. For other models only the transformer is cleared, and _coordMode keeps
        // its last value.
        if (graphModel instanceof IlvGrapherAdapter) {
            // Store the reference transformer
            // and coordinates mode to be used
            _referenceTransformer = ((IlvGrapherAdapter) graphModel)
                .getReferenceTransformer();
            _coordMode = ((IlvGrapherAdapter) graphModel)
                .getCoordinatesMode();
        } else {
            _referenceTransformer = null;
        }

        // The checks run in this order and the first match wins, so a node exposing IlvShapePath
        // is clipped on its own path whatever its class. Anything unmatched is clipped against its
        // bounding box.
        if (currentNode instanceof IlvShapePath) {
            return getConnectionPoint(((IlvShapePath) currentNode)
                                              .getShapePath(_referenceTransformer),
                                      origNodeBox,
                                      currentNodeBox,
                                      srcPoint, dstPoint);
        } else if (currentNode instanceof IlvPolygon) {
            return getConnectionPoint((IlvPolygon) currentNode,
                                      origNodeBox, currentNodeBox,
                                      srcPoint, dstPoint);
        } else if (currentNode instanceof IlvEllipse) {
            // Ellipses and rounded rectangles are fully defined by the current box, so the
            // original box is not passed.
            return getConnectionPoint((IlvEllipse) currentNode,
                                      currentNodeBox,
                                      srcPoint, dstPoint);
        } else if (currentNode instanceof IlvRectangle) {
            return getConnectionPoint(((IlvRectangle) currentNode).getRadius(),
                                      currentNodeBox,
                                      srcPoint, dstPoint);
        } else if (currentNode instanceof IlvSpline) {
            IlvSpline spline = (IlvSpline) currentNode;
            // With the stroke off the line width is ignored; a filled or closed spline also gets
            // its closing segment tested.
            return getConnectionPoint(spline,
                                      origNodeBox, currentNodeBox,
                                      srcPoint, dstPoint,
                                      !spline.isStrokeOn(),
                                      spline.isFillOn() || spline.isClosed());
        } else if (currentNode instanceof IlvArc) {
            IlvArc arc = (IlvArc) currentNode;
            // A filled arc is clipped as a pie slice, radii included.
            return getConnectionPoint(arc, origNodeBox,
                                      currentNodeBox,
                                      srcPoint, dstPoint,
                                      arc.isFillOn());
        } else if (currentNode instanceof IlvGeneralPath) {
            return getConnectionPoint(((IlvGeneralPath) currentNode).getShape()
                                              .getPathIterator(null),
                                      origNodeBox,
                                      currentNodeBox,
                                      srcPoint, dstPoint);
        } else {
            return getConnectionPoint(currentNodeBox, srcPoint, dstPoint);
        }
    }

    // ===================================================================
    //             Methods for getting the link end point for
    //             each type of shape
    // ===================================================================

    /**
     * Compute the link end points for rectangle shapes.
     * @param boundingBox The current bounding box of the node. That box is
     * already affected by layout algorithm and by the previous link clipping
     * computations.
     * @param P The link source point. The line including this point and Q
     * is the line on which we have to find the intersection with the rectangle.
     * @param Q The link destination point. The line including this point and P
     * is the line on which we have to find the intersection with the rectangle.
     * @return The connection point
     */
    private IlvPoint getConnectionPoint (IlvRect boundingBox,
                                         IlvPoint P,
                                         IlvPoint Q) {
        // The corners are listed in order around the box, so consecutive points form its edges.
        // The intersection array has one slot per corner.
        IlvPoint[] pts = new IlvPoint[4];
        pts[0] = new IlvPoint(boundingBox.x,
                              boundingBox.y);
        pts[1] = new IlvPoint(pts[0].x + boundingBox.width,
                              pts[0].y);
        pts[2] = new IlvPoint(pts[1].x,
                              pts[1].y + boundingBox.height);
        pts[3] = new IlvPoint(boundingBox.x,
                              pts[2].y);
        IlvPoint[] intersectionPoints = new IlvPoint[pts.length];
        int numIntersections = IlvClippingUtil
            .LineIntersectsPolyPoints(P, Q, pts, true, intersectionPoints);
        return IlvClippingUtil.BestClipPointOnRay(P, Q, intersectionPoints,
                                                  numIntersections);
    }

    /**
     * Compute the link end points for polygon shapes.
     * @param polygon The node shape we deal with
     * @param orginalBoundingBox The original node bounding box before layout.
     * @param currentBoundingBox The current bounding box of the node. That box
     * is already affected by layout algorithm and by the previous link clipping
     * computations.
     * @param P The link source point. The line including this point and Q
     * is the line on which we have to find the intersection with the polygon.
     * @param Q The link destination point. The line including this point and P
     * is the line on which we have to find the intersection with the polygon.
     * @return The connection point
     */
    private IlvPoint getConnectionPoint (IlvPolygon polygon,
                                         IlvRect orginalBoundingBox,
                                         IlvRect currentBoundingBox,
                                         IlvPoint P,
                                         IlvPoint Q) {
        // The polygon points are first mapped to the current node box, and the intersection array
        // has one slot per vertex.
        IlvPoint[] pts = getPolyPoints(polygon,
                                       orginalBoundingBox, currentBoundingBox);
        IlvPoint[] intersectionPoints = new IlvPoint[pts.length];
        int numIntersections = IlvClippingUtil
            .LineIntersectsPolyPoints(P, Q, pts, true, intersectionPoints);
        return IlvClippingUtil.BestClipPointOnRay(P, Q, intersectionPoints,
                                                  numIntersections);
    }

    /**
     * Compute the link end points for ellipse shapes.
     * @param ellipse The node shape we deal with
     * @param currentBoundingBox The current bounding box of the node. That box
     * is already affected by layout algorithm and by the previous link clipping
     * computations.
     * @param P The link source point. The line including this point and Q
     * is the line on which we have to find the intersection with the ellipse.
     * @param Q The link destination point. The line including this point and P
     * is the line on which we have to find the intersection with the ellipse.
     * @return The connection point
     */
    private IlvPoint getConnectionPoint (IlvEllipse ellipse,
                                         IlvRect currentBoundingBox,
                                         IlvPoint P,
                                         IlvPoint Q) {
        IlvPoint[] intersectionPoints = new IlvPoint[2];
        int numIntersections = IlvClippingUtil
            .LineIntersectsEllipse(P, Q, currentBoundingBox,
                                   intersectionPoints);
        return IlvClippingUtil.BestClipPointOnRay(P, Q, intersectionPoints,
                                                  numIntersections);
    }

    /**
     * Compute the link end points for rounded rectangle shapes.
     * @param radius The radius of the rounding angle.
     * @param currentBoundingBox The current bounding box of the node.
     * @param P The link source point. The line including this point and Q
     * is the line on which we have to find the intersection with the
     * rounded rectangle.
     * @param Q The link destination point. The line including this point and P
     * is the line on which we have to find the intersection with the
     * rounded rectangle.
     * @return The connection point
     */
    private IlvPoint getConnectionPoint (float radius,
                                         IlvRect currentBoundingBox,
                                         IlvPoint P,
                                         IlvPoint Q) {
        float cnbx = currentBoundingBox.x;
        float cnby = currentBoundingBox.y;
        float cnbw = currentBoundingBox.width;
        float cnbh = currentBoundingBox.height;

        // Each corner ellipse is twice the radius, capped at the box size. A radius of 10 in a box
        // 15 wide gives a corner width of 15, so the left and right corner boxes coincide.
        float w = Math.min(2 * radius, cnbw);
        float h = Math.min(2 * radius, cnbh);
        IlvRect ellipseBox = new IlvRect(cnbx, cnby, w, h);

        // Compute the polygonal approximation of the node shape
        IlvPoint[] pts = new IlvPoint[16];
        // Each corner contributes four points: the end of one straight side, the two arc ends and
        // the end of the next side, going from top-left around to top-right. Together they form a
        // closed 16-point outline.
        pts[0] = new IlvPoint(cnbx + 0.5f * w,
                              cnby);
        pts[1] = IlvClippingUtil.ArcStartPoint(ellipseBox, 90.);
        pts[2] = IlvClippingUtil.ArcEndPoint(ellipseBox, 90., 90.);
        pts[3] = new IlvPoint(cnbx,
                              cnby + 0.5f * h);
        pts[4] = new IlvPoint(cnbx,
                              cnby + cnbh - 0.5f * h);
        // Shifts the corner box down to the bottom-left corner. The next steps move it to
        // bottom-right and then back up to top-right, so each pair of arc points belongs to the
        // corner the box currently sits on.
        ellipseBox.y += cnbh - h;
        pts[5] = IlvClippingUtil.ArcStartPoint(ellipseBox, 180.);
        pts[6] = IlvClippingUtil.ArcEndPoint(ellipseBox, 180., 90.);
        pts[7] = new IlvPoint(cnbx + 0.5f * w,
                              cnby + cnbh);
        pts[8] = new IlvPoint(cnbx + cnbw - 0.5f * w,
                              cnby + cnbh);
        ellipseBox.x += cnbw - w;
        pts[9] = IlvClippingUtil.ArcStartPoint(ellipseBox, 270.);
        pts[10] = IlvClippingUtil.ArcEndPoint(ellipseBox, 270., 90.);
        pts[11] = new IlvPoint(cnbx + cnbw,
                               cnby + cnbh - 0.5f * h);
        pts[12] = new IlvPoint(cnbx + cnbw,
                               cnby + 0.5f * h);
        ellipseBox.y -= cnbh - h;
        pts[13] = IlvClippingUtil.ArcStartPoint(ellipseBox, 0.0);
        pts[14] = IlvClippingUtil.ArcEndPoint(ellipseBox, 0.0, 90.);
        pts[15] = new IlvPoint(cnbx + cnbw - 0.5f * w,
                              cnby);

        // Sized for up to 16 crossings with the 16-point outline plus 2 for each of the 4 corner
        // arcs, 16 + 8 = 24.
        IlvPoint[] intersectionPoints = new IlvPoint[24];
        int numIntersections = IlvClippingUtil
            .LineIntersectsPolyPoints(P, Q, pts, true, intersectionPoints);

        // Compute intersections with elliptical corners
        IlvPoint[] auxPoints = new IlvPoint[2];
        // The polygon steps above left ellipseBox on the top-right corner, so it is reset to the
        // top-left corner before the four arcs are intersected in the same order.
        ellipseBox.reshape(cnbx, cnby, w, h);
        int i = IlvClippingUtil.LineIntersectsArc(P, Q, ellipseBox,
                                                  90., 90.,
                                                  auxPoints);
        for (int j = 0; j < i; j++) {
            intersectionPoints[numIntersections++] = auxPoints[j];
        }

        ellipseBox.y += cnbh - h;
        i = IlvClippingUtil.LineIntersectsArc(P, Q, ellipseBox,
                                              180., 90.,
                                              auxPoints);
        for (int j = 0; j < i; j++) {
            intersectionPoints[numIntersections++] = auxPoints[j];
        }

        ellipseBox.x += cnbw - w;
        i = IlvClippingUtil.LineIntersectsArc(P, Q, ellipseBox,
                                              270., 90.,
                                              auxPoints);
        for (int j = 0; j < i; j++) {
            intersectionPoints[numIntersections++] = auxPoints[j];
        }

        ellipseBox.y -= cnbh - h;
        i = IlvClippingUtil.LineIntersectsArc(P, Q, ellipseBox,
                                              0.0, 90.,
                                              auxPoints);
        for (int j = 0; j < i; j++) {
            intersectionPoints[numIntersections++] = auxPoints[j];
        }

        return IlvClippingUtil.BestClipPointOnRay(P, Q, intersectionPoints,
                                                  numIntersections);
    }

    /**
     * Compute the link end points for arc shapes.
     * @param arc The node shape we deal with
     * @param orginalBoundingBox The original node bounding box before layout.
     * @param currentBoundingBox The current bounding box of the node. That box
     * is already affected by layout algorithm and by the previous link clipping
     * computations.
     * @param P The link source point. The line including this point and Q
     * is the line on which we have to find the intersection with the arc.
     * @param Q The link destination point. The line including this point and P
     * is the line on which we have to find the intersection with the arc.
     * @param closed Tells whether the arc is closed.
     * @return The connection point
     */
    private IlvPoint getConnectionPoint (IlvArc arc,
                                         IlvRect orginalBoundingBox,
                                         IlvRect currentBoundingBox,
                                         IlvPoint P,
                                         IlvPoint Q,
                                         boolean closed) {
        // delta is brought into the range 0 to 360 before use. For example, -90 becomes 270 and
        // 450 becomes 90, and exactly 360 is kept.
        double angle = arc.getStartAngle();
        double delta = arc.getDeltaAngle();
        // Trivial normalization
        while (delta > 360.f) {
            delta -= 360.;
        }
        while (delta < 0) {
            delta += 360.;
        }

        // The definition rectangle is mapped from the original node box onto the current one, so
        // the arc follows the node as the layout moves or resizes it.
        IlvRect bbox = arc.getDefinitionRect();
        // Center and scale the arc definition rectangle
        IlvTransformer t = new IlvTransformer();
        IlvTransformer.computeTransformer(orginalBoundingBox,
                                          currentBoundingBox,
                                          t);
        t.apply(bbox);

        // A line meets the arc curve at most twice and the two radii at most once each. The center
        // is added only when no radius was hit, so 4 entries suffice.
        IlvPoint[] intersectionPoints = new IlvPoint[4];
        int numIntersections = IlvClippingUtil
            .LineIntersectsArc(P, Q, bbox,
                               angle, delta,
                               intersectionPoints);

        // A closed arc is clipped as a pie slice, so the two radii from the center to the arc ends
        // are also crossing candidates.
        if (closed) { // Try to intersect Q-P line with the arc radii
            IlvPoint c = new IlvPoint(bbox.x + 0.5f * bbox.width,
                                      bbox.y + 0.5f * bbox.height);
            IlvPoint p1 = IlvClippingUtil.ArcStartPoint(bbox, angle);
            IlvPoint p2 = IlvClippingUtil.ArcEndPoint(bbox, angle, delta);
            IlvPoint res = new IlvPoint();
            boolean linesIntersect = false;

            if (IlvClippingUtil.LineIntersectsSegment(P, Q, c, p1, res)) {
                intersectionPoints[numIntersections++] = res;
                // The first hit is already stored in the array, so a fresh point is needed before
                // res is filled again.
                res = new IlvPoint();
                linesIntersect = true;
            }

            if (IlvClippingUtil.LineIntersectsSegment(P, Q, c, p2, res)) {
                intersectionPoints[numIntersections++] = res;
                linesIntersect = true;
            }

            // Check if Q-P line passes through the center
            if (!linesIntersect) {
                // When neither radius is crossed, a crossing of the segment joining the radii
                // midpoints is taken as the line passing through the center. The center itself is
                // then recorded rather than res.
                IlvPoint p3 = new IlvPoint(0.5f * (p1.x + c.x),
                                           0.5f * (p1.y + c.y));
                IlvPoint p4 = new IlvPoint(0.5f * (p2.x + c.x),
                                           0.5f * (p2.y + c.y));
                if (IlvClippingUtil.LineIntersectsSegment(P, Q, p3, p4, res)) {
                    intersectionPoints[numIntersections++] = c;
                }
            }
        }

        return IlvClippingUtil.BestClipPointOnRay(P, Q, intersectionPoints,
                                                  numIntersections);
    }

    /**
     * Compute the link end points for spline shapes.
     * @param spline The node shape we deal with
     * @param originalBoundingBox The original node bounding box before layout.
     * @param currentBoundingBox The current bounding box of the node. That box
     * is already affected by layout algorithm and by the previous link clipping
     * computations.
     * @param P The link source point. The line including this point and Q
     * is the line on which we have to find the intersection with the spline.
     * @param Q The link destination point. The line including this point and P
     * is the line on which we have to find the intersection with the spline.
     * @param ignoreWidth Tells whether the line width of the spline is ignored.
     * @param closed Tells whether the spline is closed.
     * @return The connection point
     */
    private IlvPoint getConnectionPoint (IlvSpline spline,
                                         IlvRect originalBoundingBox,
                                         IlvRect currentBoundingBox,
                                         IlvPoint P,
                                         IlvPoint Q,
                                         boolean ignoreWidth,
                                         boolean closed) {
        float smoothness = spline.getSmoothness();
        // A smoothness of -1 skips clipping and returns a copy of P, so the link end stays where
        // it was.
        if (smoothness == -1F) {
            return new IlvPoint(P);
        }
        IlvPoint[] pts = getPolyPoints(spline,
                                       originalBoundingBox, currentBoundingBox);
        int numPoints;
        if (pts.length <= 2) {
            numPoints = pts.length;
        } else {
            // For more than two points the smoothed spline holds (n - 2) * 3 + 1 points, read as
            // cubic segments of four points that share their end points. For example, 5 input
            // points give 10 points, that is the segments starting at 0, 3 and 6. With two points
            // or fewer the count is taken as is.
            numPoints = (pts.length - 2) * 3 + 1;
        }
        IlvPoint[] spts = IlvGraphicUtil.GetSmoothSpline(pts,
                                                         pts.length,
                                                         smoothness,
                                                         false, null);
        Vector<IlvPoint> allSplineCrossings = new Vector<IlvPoint>(2, 2);
        int i = 0;
        // A line crosses one cubic segment at most three times.
        IlvPoint[] oneSplineCrossings = new IlvPoint[3];
        // When n > 2, numPoints is always one more than a multiple of 3, so this loop stops with i
        // at numPoints - 1 and the straight segment below is not used.
        for (; i < numPoints - 3; i += 3) {
            int numOneSplineCrossings = IlvClippingUtil.
                LineIntersectsCubicSpline(P, Q, spts, i,
                                          oneSplineCrossings);
            for (int j = 0; j < numOneSplineCrossings; j++) {
                allSplineCrossings.addElement(oneSplineCrossings[j]);
            }
        }

        // Try to find intersection with the last segment if any
        if (i < numPoints - 1) {
            IlvPoint auxPoint = new IlvPoint();
            if (IlvClippingUtil.LineIntersectsSegment(P, Q, spts[i],
                                                spts[numPoints - 1],
                                                auxPoint)) {
                allSplineCrossings.addElement(auxPoint);
            }
        }

        // closed is set for closed or filled splines, and then the segment from the last point
        // back to the first is also a candidate.
        if (closed) {
            // Try to intersect Q-P line with last to first point segment
            IlvPoint auxPoint = new IlvPoint();
            if (IlvClippingUtil.LineIntersectsSegment(P, Q,
                                                spts[numPoints - 1],
                                                spts[0], auxPoint)) {
                allSplineCrossings.addElement(auxPoint);
            }
        }

        // With no crossing the link end is left at a copy of P and no line width is applied.
        if (allSplineCrossings.size() == 0) {
            return new IlvPoint(P);
        }

        IlvPoint[] crossingArray = new IlvPoint[allSplineCrossings.size()];
        allSplineCrossings.copyInto((Object[])crossingArray);

        IlvPoint res = IlvClippingUtil
            .BestClipPointOnRay(P, Q, crossingArray, crossingArray.length);

        double lineWidth = 0.0;
        if (!ignoreWidth) {
            double zoomFactor;
            // An unknown mode leaves lineWidth at 0, so no offset is applied.
            switch (_coordMode) {
                case 0 :
                    // The line width should be scaled proportionally to
                    // the graphic object if we use graph relative coords
                    zoomFactor = _referenceTransformer == null ? 1.
                        : _referenceTransformer.zoomFactor();
                    // For example, a transformed width of 6 at zoom factor 2 gives 3. Without a
                    // reference transformer the zoom factor is 1.
                    lineWidth = spline.getLineWidth(_referenceTransformer)
                        / zoomFactor;
                    break;
                case 1 :
                    // Line width without any reference transformer
                    lineWidth = spline.getLineWidth(null);
                    break;
                case 2 :
                    // Line width transformed by the reference transformer
                    lineWidth = spline.getLineWidth(_referenceTransformer);
                    break;
            }

        }

        // res is moved half the line width along the unit vector from P to Q. For example, width 4
        // with P at (0,0) and Q at (3,4) gives dist 5 and an offset of (1.2, 1.6). A zero-length
        // P-Q skips the shift rather than dividing by zero.
        if (lineWidth > 0.0) {
            double dx = Q.x - P.x;
            double dy = Q.y - P.y;
            double dist = Math.sqrt(dx * dx + dy * dy);
            if (dist != 0.0) {
                res.x += (float) (0.5 * lineWidth * dx / dist);
                res.y += (float) (0.5 * lineWidth * dy / dist);
            }
        }
        return res;
    }

    /**
     * Compute the link end points for shapes with a general path.
     * @param pi The path iterator of the node shape.
     * @param orginalBoundingBox The original node bounding box before layout.
     * @param currentBoundingBox The current bounding box of the node. That box
     * is already affected by layout algorithm and by the previous link clipping
     * computations.
     * @param P The link source point. The line including this point and Q
     * is the line on which we have to find the intersection with the shape.
     * @param Q The link destination point. The line including this point and P
     * is the line on which we have to find the intersection with the shape.
     * @return The connection point
     */
    private IlvPoint getConnectionPoint (PathIterator pi,
                                         IlvRect orginalBoundingBox,
                                         IlvRect currentBoundingBox,
                                         IlvPoint P,
                                         IlvPoint Q) {

        // Center and scale the path points
        IlvTransformer t = new IlvTransformer();
        IlvTransformer.computeTransformer(orginalBoundingBox,
                                          currentBoundingBox,
                                          t);
        Vector<IlvPoint> allSplineCrossings = new Vector<IlvPoint>(2, 2);
        IlvPoint[] oneSplineCrossings = new IlvPoint[3];

        float[] data = new float[6];
        IlvPoint[] pathPoints = new IlvPoint[4];
        for (int i = 0; i < 4; i++) {
            pathPoints[i] = new IlvPoint();
        }
        IlvPoint firstPoint = new IlvPoint();
        // After every segment except SEG_CLOSE, pathPoints[0] holds the current pen position.
        // firstPoint holds the start of the current subpath for SEG_CLOSE.
        while (!pi.isDone()) {
            switch (pi.currentSegment(data)) {
                case PathIterator.SEG_MOVETO :
                    pathPoints[0].move(data[0], data[1]);
                    // Every path coordinate is mapped through t from the original box to the
                    // current one, as for the other shapes.
                    t.apply(pathPoints[0]);
                    firstPoint.move(pathPoints[0].x, pathPoints[0].y);
                    break;
                case PathIterator.SEG_LINETO :
                    pathPoints[1].move(data[0], data[1]);
                    t.apply(pathPoints[1]);
                    // A new point is allocated per hit, since the one added to the vector must not
                    // be overwritten by a later segment.
                    IlvPoint auxPoint = new IlvPoint();
                    if (IlvClippingUtil.LineIntersectsSegment(P, Q,
                                                        pathPoints[0],
                                                        pathPoints[1],
                                                        auxPoint)) {
                        allSplineCrossings.addElement(auxPoint);
                    }
                    pathPoints[0].move(pathPoints[1].x, pathPoints[1].y);
                    break;
                case PathIterator.SEG_QUADTO :
                    pathPoints[1].move(data[0], data[1]);
                    t.apply(pathPoints[1]);
                    pathPoints[2].move(data[2], data[3]);
                    t.apply(pathPoints[2]);
                    int numOneSplineCrossings = IlvClippingUtil.
                        LineIntersectsQuadSpline(P, Q, pathPoints, 0,
                                                 oneSplineCrossings);
                    for (int j = 0; j < numOneSplineCrossings; j++) {
                        allSplineCrossings.addElement(oneSplineCrossings[j]);
                    }
                    pathPoints[0].move(pathPoints[2].x, pathPoints[2].y);
                    break;
                case PathIterator.SEG_CUBICTO :
                    pathPoints[1].move(data[0], data[1]);
                    t.apply(pathPoints[1]);
                    pathPoints[2].move(data[2], data[3]);
                    t.apply(pathPoints[2]);
                    pathPoints[3].move(data[4], data[5]);
                    t.apply(pathPoints[3]);
                    numOneSplineCrossings = IlvClippingUtil.
                        LineIntersectsCubicSpline(P, Q, pathPoints, 0,
                                                  oneSplineCrossings);
                    for (int j = 0; j < numOneSplineCrossings; j++) {
                        allSplineCrossings.addElement(oneSplineCrossings[j]);
                    }
                    pathPoints[0].move(pathPoints[3].x, pathPoints[3].y);
                    break;
                case PathIterator.SEG_CLOSE :
                    IlvPoint p = new IlvPoint();
                    if (IlvClippingUtil.LineIntersectsSegment(P, Q,
                                                        pathPoints[0],
                                                        firstPoint,
                                                        p)) {
                        allSplineCrossings.addElement(p);
                    }
                    break;
            }

            pi.next();
        }

        if (allSplineCrossings.size() == 0) {
            return new IlvPoint(P);
        }

        IlvPoint[] crossingArray = new IlvPoint[allSplineCrossings.size()];
        allSplineCrossings.copyInto((Object[])crossingArray);

        return IlvClippingUtil
            .BestClipPointOnRay(P, Q, crossingArray, crossingArray.length);
    }

    /**
     * Gets the point coordinates of a PolyPoints in respect with
     * the actual node coordinate system specified with
     * _coordMode and _referenceTransformer.
     * @param pp The PolyPoints
     * @param i The index of the point to get coordinates for
     * @return The point coordinates according with the coordinate
     * system used by IlvGrapherAdapter, or null for an unknown mode.
     */
    private IlvPoint getPolyPoint(IlvPolyPoints pp, int i) {
        IlvPoint p = null;
        switch (_coordMode) {
            case 0 :
                // Mode 0 reads the transformed point and then undoes the transformer, giving
                // coordinates relative to the grapher. Mode 1 ignores the transformer and mode 2
                // keeps the transformed point.
                p = pp.getPointAt(i, _referenceTransformer);
                if (_referenceTransformer != null) {
                    _referenceTransformer.inverse(p);
                }
                break;
            case 1 :
                p = pp.getPointAt(i, null);
                break;
            case 2 :
                p = pp.getPointAt(i, _referenceTransformer);
                break;
        }
        return p;
    }

    /**
     * Gets the points polygonal approximation of arbitrary shapes.
     * @param polypoints The IlvPolyPoints object representing the node shape.
     * @param orginalBoundingBox The original node bounding box before layout.
     * @param currentBoundingBox The current bounding box of the node. That box
     * is already affected by layout algorithm and by the previous link clipping
     * computations.
     * @return The points array
     */
    private IlvPoint[] getPolyPoints(IlvPolyPoints polypoints,
                                     IlvRect orginalBoundingBox,
                                     IlvRect currentBoundingBox) {
        // One entry per point of the shape; a shape with no points gives an empty array.
        int numPoints = polypoints.getPointsCardinal();
        IlvPoint[] pts = new IlvPoint[numPoints];

        // Center and scale the polygon definition points
        IlvTransformer t = new IlvTransformer();
        // Maps the original box onto the current one. For example, with original (0,0,10,10) and
        // current (100,100,20,20), a point (5,5) becomes (110,110).
        IlvTransformer.computeTransformer(orginalBoundingBox,
                                          currentBoundingBox,
                                          t);

        for (int i = 0; i < numPoints; i++) {
            pts[i] = getPolyPoint(polypoints, i);
            t.apply(pts[i]);
        }
        return pts;
    }

}
