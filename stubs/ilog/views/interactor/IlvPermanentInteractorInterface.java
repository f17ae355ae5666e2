/*
 * Stand-in of the graphics library interface ilog.views.interactor.IlvPermanentInteractorInterface, written from the
 * project's callers (ilog/views/composer). An interactor that stays on the view after it has made an object, or is popped.
 */
package ilog.views.interactor;

public interface IlvPermanentInteractorInterface {
    boolean isPermanent();

    void setPermanent(boolean permanent);
}
