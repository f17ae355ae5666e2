/*
 * Stand-in of the graphics library interface ilog.views.IlvPersistentObject, written from the
 * project's callers (ilog/views/composer).
 */
package ilog.views;

import java.io.Serializable;

/** An object a manager writes to its files (the stand-in's own form: Java serialization). */
public interface IlvPersistentObject extends Serializable {
}
