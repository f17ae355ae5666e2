package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoablePolyPointsFactory;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.interactor.IlvMakeLineInteractor;
import ilog.views.interactor.IlvPolyPointsObjectFactory;

import java.awt.Color;

/**
 * A customized <code>IlvMakeLineInteractor</code> to integrate in the Composer.
 * This interactor is a specialization of the one afforded in the JViews 
 * framework, extended with undo/redo management.
 * Since lines are not closed, objects produced by this interactor are drawn
 * with no fill color.
 */
public class ComposerMakeLineInteractor
    extends IlvMakeLineInteractor
{
    private static final long serialVersionUID = 7L;

    protected Composer.Application context = null;

    /**
     *         Creates a <code>ComposerMakeLineInteractor</code>object
     *   This constructor is used to create an object that allows line to be into
     *   an undo/redo management system. It replaces the objectFactory with an
     * instance of UndoablePolyPointsFactory class.
     */
    public ComposerMakeLineInteractor(Composer.Application context) {
        this.context = context;
	setObjectFactory(new UndoablePolyPointsFactory(new IlvPolyPointsObjectFactory() {
		public IlvGraphic createObject(IlvPoint[] pts) {
		    if (context.isGeneralPathModeOn())
		      {
			IlvGeneralPath gp = null;
			// With a single point the path holds only a moveTo and has no segment. At least one
			// point is assumed.
			if (pts.length < 2) {
                            java.awt.geom.GeneralPath gp2d =
                                new java.awt.geom.GeneralPath();
                            gp2d.moveTo((float)pts[0].x, (float)pts[0].y);
                            gp = new IlvGeneralPath(gp2d);
			}
			else 
			    gp = new IlvGeneralPath(new java.awt.geom.Line2D.Float(pts[0].x, pts[0].y,
                                                                                   pts[1].x, pts[1].y));
			// Default settings for the general path:
			gp.setFillOn(false);
			gp.setStrokeOn(isStrokeOn());
			return gp;
		      }
		    else
			return ComposerMakeLineInteractor.this.createObject(pts);
		}
	    }, context));
    }
    
    // redirect the call of all these properties to the Composer Application object
    // in order to listen to the changes (applied on objects selected in the canvas
    // of the editor). When we are in other mode (such as creation modes), these 
    // properties are not set via an interactor (like SetObjectPropertyInteractor)
    // but must be changed in the context object.
    public Color   getForeground() {return  context.getForeground();}
    public boolean isStrokeOn()    {return  context.isStrokeOn();}
    public boolean isGrapherMode() {return  context.isGrapherModeOn();}
    public boolean isOpaqueMode()  {return  context.isOpaqueEditionModeOn();}
}
