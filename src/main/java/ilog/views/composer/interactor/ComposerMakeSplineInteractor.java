/*
 * Creates splines for the Composer; when GeneralPath mode is on and _ok is set, the drawn points
 * become a smoothed cubic Bézier GeneralPath, otherwise the inherited spline object is built. _ok
 * joins the steps: doIt sets it before delegating and detach clears it, so the Bézier branch is
 * used only from the first doIt until detach.
 */
package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvGraphicUtil;
import ilog.views.IlvPoint;
import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoablePolyPointsFactory;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.interactor.IlvMakeSplineInteractor;
import ilog.views.interactor.IlvPolyPointsObjectFactory;

import java.awt.Color;
import java.awt.geom.GeneralPath;

/**
 * This class is create splines for IBM ILOG Views Composer.
 */
public class ComposerMakeSplineInteractor extends IlvMakeSplineInteractor {
    private static final long serialVersionUID = 7L;

    protected Composer.Application context = null;

    /**
     * While false, the factory always falls back to the inherited createObject.
     */
    private boolean _ok = false;

    /**
     * Passed into GetSmoothSpline and replaced with what it returns on each smoothed creation.
     */
    private IlvPoint[] _smoothBezierPoints = null;

    /**
     * Constructor
     */
    public ComposerMakeSplineInteractor(Composer.Application context) {
        super();
        this.context = context;

        // Smoothness also controls the branch below: at -1 the raw points are used without
        // smoothing.
        this.setSmoothness(0.65f);

        setObjectFactory(new UndoablePolyPointsFactory(
                new IlvPolyPointsObjectFactory() {
                    public IlvGraphic createObject(IlvPoint[] pts) {
                        // if the GeneralPath mode is not on or if it's not ok
                        if (!ComposerMakeSplineInteractor.this.context.isGeneralPathModeOn() || !_ok)
                            return ComposerMakeSplineInteractor.this
                                    .createObject(pts);
                        else {
                            // create objects as java.awt.geom.Shape
                            int length = pts.length;
                            GeneralPath path = new GeneralPath();

                            // The lock is the class object, so creations in all instances of this
                            // class are serialized while the buffer is filled and read.
                            synchronized (ComposerMakeSplineInteractor.this.getClass()) {
                                // With three or more points, n points become (n - 2) * 3 + 1
                                // control points; for example 4 points give 7, a start point
                                // followed by two cubic segments of three points each.
                                if (length > 2 && getSmoothness() != -1) {
                                    _smoothBezierPoints = IlvGraphicUtil
                                            .GetSmoothSpline(pts, length,
                                                    getSmoothness(), false,
                                                    _smoothBezierPoints);

                                    length = (length - 2) * 3 + 1;
                                    pts = _smoothBezierPoints;
                                }

                                path.moveTo(pts[0].x, pts[0].y);

                                int i = 1;
                                // stopat is the last index covered by whole segments: for 7
                                // points, (7 - 1) / 3 = 2 and stopat = 6, so the loop draws
                                // segments from indices 1-3 and 4-6; for 2 raw points, stopat = 0
                                // and the loop does nothing.
                                int stopat = 3 * ((length - 1) / 3);

                                while (i < stopat) {
                                    // Arguments are evaluated left to right, so each i++ advances
                                    // after its y is read; one pass consumes two control points
                                    // and an end point.
                                    path.curveTo(pts[i].x, pts[i++].y,
                                            pts[i].x, pts[i++].y, pts[i].x,
                                            pts[i++].y);
                                }

                                // stopat now indexes the first point that the loop did not use.
                                stopat++;

                                // Leftover points are closed off: two become a cubic whose control
                                // points are both the first leftover, and one becomes a straight
                                // line; for 3 raw points, stopat becomes 1 and 3 - 1 = 2 takes the
                                // cubic case.
                                if (length - stopat == 2) {
                                    path.curveTo(pts[stopat].x, pts[stopat].y, pts[stopat].x,
                                            pts[stopat++].y, pts[stopat].x, pts[stopat].y);
                                } else if (length - stopat == 1) {
                                    path.lineTo(pts[stopat].x, pts[stopat].y);
                                }
                            }

                            IlvGeneralPath gp = new IlvGeneralPath(path);
                            return gp;
                        }
                    }
                }, context));
    }

    /**
     * Clears the flag before detaching so later factory calls go back to the inherited spline.
     */
    protected void detach() {
        _ok = false;
        super.detach();
    }

    /**
     * Set before delegating, so the flag is already true for anything super.doIt does.
     */
    protected void doIt() {
        _ok = true;
        super.doIt();
    }

    // ********************************
    // ************* INTERACTOR ****************
    // ********************************
    /**
     * Returns the foreground color.
     */
    public Color getForeground() {
        return context.getForeground();
    }

    /**
     * Returns the background color.
     */
    public Color getBackground() {
        return context.getBackground();
    }

    /**
     * Returns whether the stroke mode is on.
     */
    public boolean isStrokeOn() {
        return context.isStrokeOn();
    }

    /**
     * Returns whether the Grapher mode is on.
     */
    public boolean isGrapherMode() {
        return context.isGrapherModeOn();
    }

    /**
     * Returns whether the Opaque Edition mode is on.
     */
    public boolean isOpaqueMode() {
        return context.isOpaqueEditionModeOn();
    }
}
