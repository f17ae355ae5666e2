/*
 * Selection drawn around an IlvArc that adds two angle handles to the inherited ones: 8 at the
 * start angle and 9 at the end of the span. It names IlvArcEdition as its default interactor.
 * getHandle(int) places each handle. In transformer mode it computes every handle from the
 * definition rectangle, then applies the arc's transformer and the view transformer. Otherwise it
 * uses the inherited handles and places the angle handles with ComputeTransformedRectAndAngle,
 * which maps the start angle through the view transformer, including mirroring and rotation. Both
 * hit-testing and drawing place handles through getHandle(int).
 */
package ilog.views.composer.util;

import ilog.views.IlvDrawSelection;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.IlvUtil;
import ilog.views.graphic.IlvArc;

import java.awt.Color;
import java.awt.Graphics;

public class IlvArcSelection extends IlvDrawSelection
{
    private static final long serialVersionUID = 7L;

    /**
     * Shared by all instances; null means the built-in IlvArcEdition class name is used.
     */
    private static String _interactor = null;

    public IlvArcSelection(IlvArc obj)
    {
        super(obj);
    }

    public IlvArc getArc()
    {
        return (IlvArc) getObject();
    }

    /**
     * Hit-tests a square of side 2*size+1 per handle. Indices are scanned from highest to lowest,
     * so the angle handles win where they overlap other handles. Returns -1 on a miss.
     */
    public int getHandle(IlvPoint p, IlvTransformer t)
    {
        int length = getHandleCardinal();
        float size = getHandlesSize() * 2 + 1;
        float x = p.x;
        float y = p.y;
        for (int loop = length - 1; loop >= 0; loop--) {
            IlvPoint handle = getHandle(loop, t);
            if (x >= (handle.x - getHandlesSize())
                && x <= (handle.x - getHandlesSize() + size)
                && y >= (handle.y - getHandlesSize())
                && y <= (handle.y - getHandlesSize() + size))
                return loop;
        }
        return -1;
    }

    public IlvPoint getHandle(int i, IlvTransformer t)
    {
        IlvArc arc = getArc();
        IlvRect rect = arc.getDefinitionRect();
        float start = arc.getStartAngle();
        float delta = arc.getDeltaAngle();

        // In transformer mode handles 0 to 7 are the corners and edge midpoints of the definition
        // rectangle, row by row from the top-left.
        if (arc.isTransformerMode()) {
            IlvPoint p = new IlvPoint();
            float x = rect.x;
            float y = rect.y;
            switch (i) {
            case 0:
                p.move(x, y);
                break;
            case 1:
                p.move(x + rect.width / 2, y);
                break;
            case 2:
                p.move(x + rect.width, y);
                break;
            case 3:
                p.move(x, y + rect.height / 2);
                break;
            case 4:
                p.move(x + rect.width, y + rect.height / 2);
                break;
            case 5:
                p.move(x, y + rect.height);
                break;
            case 6:
                p.move(x + rect.width / 2, y + rect.height);
                break;
            case 7:
                p.move(x + rect.width, y + rect.height);
                break;
            case 8:
                p = angleToPoint(rect, start);
                break;
            case 9:
                p = angleToPoint(rect, start + delta);
                break;
            }
            
            // Maps the point from definition coordinates to the view, first through the arc's own
            // transformer and then through t.
            if (arc.getTransformer() != null) {
                arc.getTransformer().apply(p);
            }
            if (t != null) {
                t.apply(p);
            }
            return p;
        }

        IlvPoint p = null;
        if (i == 8) {
            // The call transforms rect in place into view coordinates, so angleToPoint places the
            // handle on the transformed ellipse; handle 9 adds the span to the mapped start.
            float angle = ComputeTransformedRectAndAngle(rect, t, start, delta);
            p = angleToPoint(rect, angle);
        } else if (i == 9) {
            float angle = ComputeTransformedRectAndAngle(rect, t, start, delta);
            angle += arc.getDeltaAngle();
            p = angleToPoint(rect, angle);
        } else
            p = super.getHandle(i, t);
        return p;
    }
    
    /**
     * Returns the point at the given angle in degrees on the ellipse inscribed in rect,
     * counterclockwise with y subtracted. Example: rect 0,0,100,50 at 90 degrees gives (50, 0).
     */
    private static IlvPoint angleToPoint(IlvRect rect, float start) {
        double angle = IlvUtil.degreesToRadians(start);
         IlvPoint p = new IlvPoint(rect.x + rect.width / 2 +
                         rect.width * (float)Math.cos(angle) / 2,
                       rect.y + rect.height / 2 -
                         rect.height * (float)Math.sin(angle) / 2);
         return p;
    }

    public int getHandleCardinal()
    {
        return 2 + super.getHandleCardinal();
    }

    /**
     * A handle landing on the same pixel position as the one before it is not painted again.
     */
    public void draw(Graphics dst, IlvTransformer t)
    {
        int length = getHandleCardinal();
        int prevx = 0, prevy = 0, px, py;
        float handleSize = getHandlesSize();
        int handleShape = getHandlesShape();

        for (int handleIndex = 0; handleIndex < length; handleIndex++) {
            IlvPoint handle = getHandle(handleIndex, t);
            px = (int) Math.floor(handle.x - handleSize);
            py = (int) Math.floor(handle.y - handleSize);
            if (handleIndex == 0 || prevx != px || prevy != py)
                drawHandle(dst, px, py, handleSize, handleShape, handleIndex);
            prevx = px;
            prevy = py;
        }
    }

    private void drawHandle(Graphics dst,
                            int px,
                            int py,
                            float handleSize,
                            int handleShape,
                            int handleIndex)
    {
        // Handle shapes below 2 are filled squares; 1 also gets an outline in the handle color.
        // Shape 3 is a circle outlined in the foreground color.
        int size = (int) Math.floor(2 * handleSize + 1);
        // shapes 0 and 1 are squares, 2 and 3 circles; 0 and 2 are filled
        if (handleShape == 0
            || handleShape == 2)
            dst.setColor(getForeground(handleIndex));
        else
            dst.setColor(defaultHandleBackgroundColor);
        if (handleShape < 2) {
            dst.fillRect(px, py, size, size);
            if (handleShape == 1) {
                dst.setColor(getHandlesColor());
                dst.drawRect(px, py, size - 1, size - 1);
            }
        } else {
            dst.fillArc(px, py, size - 1, size - 1, 0, 360);
            if (handleShape == 3) {
                dst.setColor(getForeground(handleIndex));
                dst.drawArc(px, py, size - 1, size - 1, 0, 360);
            }
        }
    }

    private Color getForeground(int index)
    {
        // the start (8) and delta (9) angle handles are drawn in blue
        if (index == 8 ||
            index == 9)
            return Color.blue;
        return getHandlesColor();
    }

    public String getDefaultInteractor()
    {
        if (_interactor == null)
            return "ilog.views.composer.util.IlvArcEdition";
        return _interactor;
    }
    
    /**
     * Static, so the choice applies to every arc selection; passing null restores the default.
     */
    public static void SetDefaultInteractor(String interactor) {
        _interactor = interactor;
    }

    /**
     * Static method that compute transformed rectangle and starting angle
     * associated to a IlvArc.
     * @param bbox the definition rectangle of the arc, transformed in place.
     * @param t the transformation.
     * @param angle the starting angle.
     * @param delta_angle the arc's span.
     * @return the transformed starting angle.
     */
    static float ComputeTransformedRectAndAngle(IlvRect bbox,
                                                IlvTransformer t,
                                                float angle,
                                                float delta_angle)
    {
        IlvPoint p1 = new IlvPoint();
        IlvPoint p2 = new IlvPoint();

        // With a null transformer both bbox and the angle are left unchanged.
        if (t != null) {
            p1.move((float) (bbox.x + bbox.width / 2.0F +
                             bbox.width * Math.cos((angle) * Math.PI/180)/2.0),
                    (float) (bbox.y + bbox.height / 2.0F -
                            bbox.height * Math.sin((angle) * Math.PI/180) /2.0));
            p2.move((float)(bbox.x + bbox.width / 2.0F +
                            bbox.width * Math.cos((delta_angle + angle)* Math.PI/180) / 2.0),
                    (float)(bbox.y + bbox.height / 2.0F -
                            bbox.height * Math.sin((delta_angle + angle)* Math.PI/180)/2.0));
			// The sign of the cross product of the center-to-start and center-to-end vectors
			// records which way the arc turns before the transform.
			boolean signe = (((p1.x - (bbox.x + bbox.width/2))*(p2.y - (bbox.y + bbox.height/2)) - 
			                 (p1.y - (bbox.y + bbox.height/2))*(p2.x - (bbox.x + bbox.width/2))) > 0);
            t.apply(p1);
            t.apply(p2);
            t.apply(bbox);
            double x11 = t.getx11();
            double x12 = t.getx12();
            double x21 = t.getx21();
            double x22 = t.getx22();
            if (t.isTranslation() || t.isIdentity()) {}
            else if ((x12 == 0) && (x21 == 0)) {
                if (x11 < 0) {
                    angle = 180 - angle - delta_angle;
                    if (angle < 0)
                        angle = angle + 360;
                    if (angle > 360)
                        angle = angle - 360;
                }
                if (x22 < 0) {
                    angle = 360 - angle - delta_angle;
                    if (angle < 0)
                        angle = angle + 360;
                    if (angle > 360)
                        angle = angle - 360;
                }
            } else {
                // In the general case the start is the angle of the transformed start point about
                // the center of the transformed bbox. If the turning direction flipped, that point
                // now ends the span, so the span is subtracted.
                angle = (float) (Math.atan2(bbox.y + bbox.height/2 - p1.y, 
						        		   p1.x - (bbox.x + bbox.width/2)) * 180 / Math.PI);

                if (angle < 0)
                    angle += 360;
                if (angle > 360 )
                    angle -= 360;

                boolean signeRotated = (((p1.x - (bbox.x + bbox.width/2))*(p2.y - (bbox.y + bbox.height/2)) - 
			                             (p1.y - (bbox.y + bbox.height/2))*(p2.x - (bbox.x + bbox.width/2))) > 0);

                if (signeRotated != signe) 
                    angle = angle - delta_angle;					
			}
        }
        return angle;
    }
}
