/*
 * Stand-in of the graphics library interface ilog.views.io.IlvManagerStreamFactory, written
 * from the project's callers (ilog/views/composer swaps the factory of a manager to read and
 * write other file formats). A maker of the streams a manager reads and writes with.
 */
package ilog.views.io;

public interface IlvManagerStreamFactory {
}
