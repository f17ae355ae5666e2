/*
 * Stand-in of the graphics library interface ilog.views.IlvConstants, written from the
 * project's callers (ilog/views/composer).
 */
package ilog.views;

public interface IlvConstants {
}
