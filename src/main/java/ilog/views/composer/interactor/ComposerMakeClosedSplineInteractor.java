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
 * A customized <code>IlvMakeSplineInteractor</code> to integrate in the Composer.
 * This interactor is a specialization of the one afforded in the JViews 
 * framework, extended with undo/redo management.  
 * If { @ Composer.Application#isGeneralPathModeOn()} is true, it will use the 
 * { @ java.awt.geom.GeneralPath}; otherwise, it will create the object of the
 * base interactor.
 * This interactor produces { @ UndoableObject} instances.
 */
public class ComposerMakeClosedSplineInteractor
    extends IlvMakeSplineInteractor
{
    private static final long serialVersionUID = 7L;

    protected Composer.Application context = null;

    /**
     * True only between doIt and detach. The factory builds a general path only while it is set.
     */
    private boolean _ok = false;
    /**
     * Passed back into GetSmoothSpline on each call and replaced by its result.
     */
    private IlvPoint[] _smoothBezierPoints = null;
    
    /**
     *         Creates a <code>ComposerMakeClosedSplineInteractor</code>object
     *   This constructor is used to create an object that allows polygon (closed spline) 
     *   to be into an undo/redo management system. It replaces the objectFactory 
     * with an instance of UndoablePolyPointsFactory class.
     */
    public ComposerMakeClosedSplineInteractor(Composer.Application context) {
        this.context = context;

        // Setting an approximate value for the smoothness, and the fact that 
        // the spline is closed.
        setSmoothness(0.65f);
        setClosed(true);
	setObjectFactory(new UndoablePolyPointsFactory(new IlvPolyPointsObjectFactory() {
		public IlvGraphic createObject(IlvPoint[] pts) {
                    
                    // the general path is only built once doIt has been
                    // called (the flag is reset in detach)
                    
                    if (context.isGeneralPathModeOn() && _ok) {
                        // Outside general path mode, or before doIt, the interactor's own
                        // createObject builds the object.
                        return createClosedSpline(pts, getSmoothness());
                    }
                    else
                        return ComposerMakeClosedSplineInteractor.this.createObject(pts);
                }
                
		private IlvGeneralPath createClosedSpline(IlvPoint[] pts, float smoothness) {
                    int nbPts = pts.length;
                    GeneralPath gp = new GeneralPath();
                    // The lock is this factory instance and guards the shared _smoothBezierPoints
                    // array.
                    synchronized(this) {
                        // in case of smooth spline
                        if (nbPts > 2 && smoothness != -1) {
                            _smoothBezierPoints = IlvGraphicUtil.GetSmoothSpline(pts,
                                                                                 nbPts,
                                                                                 smoothness,
                                                                                 false,
                                                                                 _smoothBezierPoints);
                            // Smoothing n points yields (n-2)*3+1 Bézier points, e.g. 5 points
                            // give 10: a start point plus three cubic segments.
                            nbPts = (nbPts - 2) * 3 + 1;
                            pts = _smoothBezierPoints;
                        }
                        gp.moveTo(pts[0].x, pts[0].y);
                        int n = nbPts - 1;
                        // stopat rounds n down to a multiple of 3. The loop emits n/3 full cubic
                        // segments, e.g. 10 points give n=9, stopat=9, and three curves over
                        // pts[1..9].
                        int stopat = (n/3)*3;
                        for(int i = 1; i < stopat; ){
                            // Java evaluates arguments left to right, so each x/y pair reads the
                            // same point before i advances.
                            gp.curveTo(pts[i  ].x, pts[i++].y,
                                       pts[i  ].x, pts[i++].y,
                                       pts[i  ].x, pts[i++].y);
                        }
                        // stopat now indexes the first point not used by the loop, and nbPts -
                        // stopat counts the leftover points.
                        stopat++;
                        // Smoothed output always has 3k+1 points, so it reaches closePath.
                        // Unsmoothed, 3 points leave 2 over, which become the control points of a
                        // curve back to pts[0]. 2 points leave 1 over, used as both control
                        // points.
                        switch(nbPts - stopat){
                        case 2: // last bezier over the end point
                            gp.curveTo(pts[stopat  ].x, pts[stopat++].y,
                                       pts[stopat  ].x, pts[stopat  ].y,
                                       pts[0     ].x, pts[0     ].y);
                            break;
                        case 1: // curve that never pass the last point
                            gp.curveTo(pts[stopat  ].x,pts[stopat  ].y,
                                       pts[stopat  ].x,pts[stopat  ].y,
                                       pts[0     ].x, pts[0     ].y);
                            break;
                        default:
                            // close the path
                            gp.closePath();
                        }
                    }
                    return new IlvGeneralPath(gp);		    
		}
	    }, context));
    }
    
    /**
     * Resetting here sends later creations to the base path until doIt runs again.
     */
    protected void detach() { _ok = false; super.detach(); }
    /**
     * Set before super.doIt, so any object created during that call takes the general-path branch.
     */
    protected void doIt() { _ok = true; super.doIt(); }
    
    // redirect the call of all these properties to the Composer Application object
    // in order to listen to the changes (applied on objects selected in the canvas
    // of the editor). When we are in other mode (such as creation modes), these 
    // properties are not set via an interactor (like SetObjectPropertyInteractor)
    // but must be changed in the context object.
    public Color   getForeground() {return  context.getForeground();}
    public boolean isStrokeOn()    {return  context.isStrokeOn();}
    public Color   getBackground() {return  context.getBackground();}
    public boolean isFillOn()      {return  context.isFillOn();}
    
    public boolean isGrapherMode() {return  context.isGrapherModeOn();}
    public boolean isOpaqueMode()  {return  context.isOpaqueEditionModeOn();}
}
