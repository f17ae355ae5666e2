/*
 * Part of the graphics-library stand-in (package ilog.views), not a class of the library: the
 * union of bounding boxes that the stand-in's managers, graphic sets, groups and rotate
 * interactor each take over their graphics.
 */
package ilog.views;

public final class GraphicBoxes {
    private GraphicBoxes() {
    }

    /** box grown to contain r, or a copy of r when box is null (the first box of a union). */
    public static IlvRect union(IlvRect box, IlvRect r) {
        if (box == null) {
            return new IlvRect(r);
        }
        box.add(r);
        return box;
    }
}
