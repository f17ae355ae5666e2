/*
 * Stand-in of the graphics library interface ilog.views.IlvManagerFrame, written from the
 * project's callers (ilog/views/composer).
 */
package ilog.views;

public interface IlvManagerFrame {
    IlvManagerFrame copy();
}
