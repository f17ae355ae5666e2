package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoablePolyPointsFactory;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.interactor.IlvMakePolygonInteractor;
import ilog.views.interactor.IlvPolyPointsObjectFactory;

import java.awt.Color;

/**
 * A customized <code>IlvMakePolygonInteractor</code> to integrate in the Composer.
 * This interactor is a specialization of the one afforded in the JViews 
 * framework, extended with undo/redo management. 
 * If { @ Composer.Application#isGeneralPathModeOn()} is true, it will use the 
 * { @ java.awt.geom.GeneralPath}; otherwise, it will create the object of the
 * base interactor.
 * This interactor produces { @ UndoableObject} instances.
 */
public class ComposerMakePolygonInteractor
    extends IlvMakePolygonInteractor
{
    private static final long serialVersionUID = 7L;

    protected Composer.Application context = null;

    /**
     *         Creates a <code>ComposerMakePolygonInteractor</code>object
     *   This constructor is used to create an object that allows polygon to be into
     *   an undo/redo management system. It replaces the objectFactory with an
     * instance of UndoablePolyPointsFactory class.
     */
    public ComposerMakePolygonInteractor(Composer.Application context) {
        this.context = context;
	setObjectFactory(new UndoablePolyPointsFactory(new IlvPolyPointsObjectFactory() {
		public IlvGraphic createObject(IlvPoint[] pts) {
		    if (context.isGeneralPathModeOn()) {
                        java.awt.geom.GeneralPath gp =
                            new java.awt.geom.GeneralPath();
			// Assumes at least one point. A single point gives a closed path with no area.
			gp.moveTo((float)pts[0].x, (float)pts[0].y);
			for( int i = 1; i<pts.length; i++ )
			    gp.lineTo((float)pts[i].x, (float)pts[i].y);
			// closePath joins the last point to the first.
			gp.closePath();
                        // Even-odd winding leaves a region unfilled where a self-crossing outline
                        // covers it an even number of times.
                        gp.setWindingRule(java.awt.geom.GeneralPath.WIND_EVEN_ODD);
			IlvGeneralPath gp2d = new IlvGeneralPath(gp);
			return gp2d;
		    } 
		    else
			return ComposerMakePolygonInteractor.this.createObject(pts);
		}
	    }, context));
    }
    
    // redirect the call of all these properties to the Composer Application object
    // in order to listen to the changes (applied on objects selected in the canvas
    // of the editor). When we are in other mode (such as creation modes), these 
    // properties are not set via an interactor (like SetObjectPropertyInteractor)
    // but must be changed in the context object.
    // Outside general path mode, foreground and background are swapped.

    public Color   getForeground() {
	// This getter and getBackground must stay mirror images, or the colours no longer swap as a
	// pair.
	if (!context.isGeneralPathModeOn())
	    return context.getBackground();
	else
	    return context.getForeground();
    }
    
    public Color   getBackground() {
	if (!context.isGeneralPathModeOn())
	    return context.getForeground();
	else
	    return context.getBackground();
    }

    public boolean isStrokeOn()    { return  context.isStrokeOn();}
    public boolean isFillOn()      { return  context.isFillOn();}
    public boolean isGrapherMode() { return  context.isGrapherModeOn();}
    public boolean isOpaqueMode()  { return  context.isOpaqueEditionModeOn();}
}
