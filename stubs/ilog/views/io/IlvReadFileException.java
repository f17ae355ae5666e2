/*
 * Stand-in of the graphics library class ilog.views.io.IlvReadFileException, written from the
 * project's callers (ilog/views/composer, GraphicsViewerFrame). A graphics file could not be read.
 */
package ilog.views.io;

public class IlvReadFileException extends Exception {
    public IlvReadFileException(String message) {
        super(message);
    }
}
