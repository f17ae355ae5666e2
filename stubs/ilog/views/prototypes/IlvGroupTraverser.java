/*
 * Stand-in of the graphics library interface ilog.views.prototypes.IlvGroupTraverser, written
 * from the project's callers (ilog/views/composer). Visits the elements of a group tree; a
 * false result stops the traversal.
 */
package ilog.views.prototypes;

public interface IlvGroupTraverser {
    boolean preOrder(IlvGroupElement element);

    boolean postOrder(IlvGroupElement element);
}
