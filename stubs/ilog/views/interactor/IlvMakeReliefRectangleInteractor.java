/*
 * Stand-in of the graphics library class ilog.views.interactor.IlvMakeReliefRectangleInteractor, written from the
 * project's callers (ilog/views/composer). Makes relief rectangles.
 */
package ilog.views.interactor;

import ilog.views.graphic.IlvReliefRectangle;

public class IlvMakeReliefRectangleInteractor extends IlvMakeRectangleInteractor {
    public IlvMakeReliefRectangleInteractor() {
        setObjectFactory(IlvReliefRectangle::new);
    }
}
