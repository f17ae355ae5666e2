// Stand-in of the graphics library interface ilog.views.linkconnector.IlvShapePath, written from the project's callers.
package ilog.views.linkconnector;

import ilog.views.IlvTransformer;

import java.awt.geom.PathIterator;

/** A node whose outline is a path, so links can be clipped on it. */
public interface IlvShapePath {

    /** Returns the outline of the node, transformed by t. */
    PathIterator getShapePath(IlvTransformer t);
}
