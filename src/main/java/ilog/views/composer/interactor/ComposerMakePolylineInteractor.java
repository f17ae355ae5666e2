package ilog.views.composer.interactor;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.composer.Composer;
import ilog.views.composer.undo.UndoablePolyPointsFactory;
import ilog.views.graphic.IlvGeneralPath;
import ilog.views.interactor.IlvMakePolylineInteractor;
import ilog.views.interactor.IlvPolyPointsObjectFactory;

import java.awt.Color;
import java.awt.geom.GeneralPath;

/**
 * This class is handle the creation of Polylines for IBM ILOG Views Composer.
 */
public class ComposerMakePolylineInteractor extends IlvMakePolylineInteractor {

    private static final long serialVersionUID = 7L;

    /**
     * Shared with the anonymous factory; all look-and-feel getters below read the application's
     * current state.
     */
    protected Composer.Application context = null;

    /**
     * Constructor
     */
    public ComposerMakePolylineInteractor(Composer.Application context) {
        super();
        this.context = context;

        // The undoable wrapper receives what this factory returns, so both modes get the same undo
        // handling.
        setObjectFactory(
                new UndoablePolyPointsFactory(
                        new IlvPolyPointsObjectFactory() {
                            // Reads the mode on each call, so a toggle in the application affects
                            // the next polyline without rebuilding the interactor.
                            public IlvGraphic createObject(IlvPoint[] pts) {
                                // if the GeneralPath mode is not on
                                if (!ComposerMakePolylineInteractor.this.context.isGeneralPathModeOn()) {
                                    // create classical graphic objects
                                    return ComposerMakePolylineInteractor.this.createObject(pts);
                                } else {
                                    // create objects as java.awt.geom.Shape
                                    GeneralPath path = new GeneralPath();

                                    // The path starts at the first point, so pts must hold at
                                    // least one point here or the index throws.
                                    path.moveTo(pts[0].x, pts[0].y);

                                    for (int i = 1; i < pts.length; i++)
                                        path.lineTo(pts[i].x, pts[i].y);

                                    IlvGeneralPath gp = new IlvGeneralPath(path);
                                    // A general path is filled by default; an open polyline would
                                    // otherwise be drawn as a filled region.
                                    gp.setFillOn(false);
                                    return gp;
                                }
                            }
                        }, context));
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
