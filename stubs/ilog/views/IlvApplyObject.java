/*
 * Stand-in of the graphics library interface ilog.views.IlvApplyObject, written from the
 * project's callers (ilog/views/composer).
 */
package ilog.views;

public interface IlvApplyObject {
    void apply(IlvGraphic graphic, Object arg);
}
