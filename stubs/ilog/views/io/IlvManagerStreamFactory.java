/*
 * Stand-in of the graphics library class ilog.views.io.IlvManagerStreamFactory, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame, ButtonControlUI).
 */
package ilog.views.io;

public interface IlvManagerStreamFactory {
}
