/*
 * Stand-in of the graphics library interface ilog.views.prototypes.IlvPrototypeLibraryEditor,
 * written from the project's callers (ilog/views/composer registers its prototype palette).
 * The editor of prototype libraries.
 */
package ilog.views.prototypes;

public interface IlvPrototypeLibraryEditor {
}
