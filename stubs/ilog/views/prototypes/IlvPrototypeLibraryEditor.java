/*
 * Stand-in of the graphics library interface ilog.views.prototypes.IlvPrototypeLibraryEditor,
 * written from the project's callers (ilog/views/composer registers its prototype palette).
 * The editor of prototype libraries, told of each library read from a file.
 */
package ilog.views.prototypes;

public interface IlvPrototypeLibraryEditor {
    /** The library was read; groupBag holds what the file held besides it. */
    void libraryLoaded(IlvPrototypeLibrary library, IlvGroupBag groupBag);
}
