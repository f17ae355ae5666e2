/*
 * Lets the user drag the two angle handles of a selected arc to change its start angle or its
 * angular span, and passes presses on any other handle to the inherited reshape behavior.
 * processEvent sends press, drag and release events of an IlvArcSelection to the handler methods.
 * A press on handle 8 or 9 stores the arc's definition rectangle, its angles and a view-angle
 * offset in fields, and each drag recomputes one angle from the pointer position. In opaque mode
 * every drag writes the angle to the arc at once. Otherwise an XOR ghost is erased and redrawn
 * around each change, and the arc is updated only on release, which then resets the drag state.
 */
package ilog.views.composer.util;

import ilog.views.IlvApplyObject;
import ilog.views.IlvDefinitionRectInterface;
import ilog.views.IlvGraphic;
import ilog.views.IlvObjectInteractorContext;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvReshapeSelection;
import ilog.views.IlvTransformer;
import ilog.views.IlvUtil;
import ilog.views.graphic.IlvArc;

import java.awt.AWTEvent;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;

public class IlvArcEdition extends IlvReshapeSelection
{
    private static final long serialVersionUID = 7L;
    /**
     * Start angle in degrees during a drag: recomputed from the pointer while handle 8 moves, and
     * reset to 0 on release.
     */
    private double _startAngle;
    /**
     * Offset in degrees between the start angle as seen in the view and the arc's stored start
     * angle, captured on press so pointer angles can be turned back into stored angles.
     */
    private double _diffTAngle;
    /**
     * Span in degrees during a drag; it may be negative until updateAngles normalizes it.
     */
    private double _deltaAngle;
    /**
     * Index of the handle grabbed on press, 8 or 9 while an angle drag runs, -1 otherwise.
     */
    private int _index = -1;
    private boolean _dragging = false;
    private Cursor _cursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    /**
     * Rectangle whose inscribed ellipse is used to turn the pointer into an angle; in
     * non-transformer mode it is held in view coordinates.
     */
    private IlvRect _defrect;
    /**
     * Pointer position, converted to definition coordinates in transformer mode; null outside a
     * drag.
     */
    private IlvPoint _handle;

    /**
     * Sets either the start angle or the span of an arc, so the change can be run through the
     * graphic bag's applyToObject rather than on the arc directly.
     */
    public static class ChangeAngleObject implements IlvApplyObject
    {
        boolean _start;
        float _angle;

        public ChangeAngleObject(boolean start, float angle)
        {
            _start = start;
            _angle = angle;
        }

        public void apply(IlvGraphic graphic, Object arg)
        {
            if (_start)
                ((IlvArc) graphic).setStartAngle(_angle);
            else
                ((IlvArc) graphic).setDeltaAngle(_angle);
        }
    }

    public Cursor getCursor()
    {
        return _cursor;
    }

    public void setCursor(Cursor cursor)
    {
        _cursor = cursor;
    }

    /**
     * In transformer mode the untransformed definition rectangle is returned and t is ignored.
     */
    protected IlvRect getBoundingBox(IlvGraphic obj, IlvTransformer t)
    {
        IlvArc arc = (IlvArc) obj;
        if (arc.isTransformerMode()) {
            return arc.getDefinitionRect();
        }
        return super.getBoundingBox(obj, t);
    }

    /**
     * Normalizes _handle into the ellipse of _defrect so that each offset from the center lies in
     * -0.5..0.5. The y offset is negated because view y grows downward, which makes angles run
     * counterclockwise. Example: a pointer at the right middle gives normX 0.5 and normY 0, so the
     * angle is 0; at the top middle normY is -0.5, so the angle is 90 degrees.
     */
    private double computeAngleFromPoint()
    {
        double normX = (_handle.x - _defrect.x) / _defrect.width - 0.5;
        double normY = (_handle.y - _defrect.y) / _defrect.height - 0.5;

        double angle = Math.atan2(-normY, normX);
        if (angle < 0)
            angle += 2 * Math.PI;
        // For the span handle the angle is taken relative to the start as seen in the view. When
        // its sign opposes the current span, it is wrapped by a full turn unless it lies within 2
        // degrees of the start. Example: with span 90, a pointer at -1 degree stays -1, but a
        // pointer at -10 degrees becomes 350.
        if (_index == 9) {
            double deltaRadians = IlvUtil.degreesToRadians(_deltaAngle);
            angle -= IlvUtil.degreesToRadians(_startAngle + _diffTAngle);
            if (deltaRadians * angle < 0.) {
                if (deltaRadians > 0 && angle < -0.03490658503988659) // 2 degrees
                    angle += 2 * Math.PI;
                if (deltaRadians < 0 && angle > 0.03490658503988659)
                    angle -= 2 * Math.PI;
            }
        } else
            angle -= IlvUtil.degreesToRadians(_diffTAngle);
        return IlvUtil.radiansToDegrees(angle);
    }

    protected boolean handleButtonDown(IlvArcSelection sel,
                                       MouseEvent event,
                                       IlvObjectInteractorContext context)
    {
        // Presses of the right or middle button are consumed without action.
        if ((event.getModifiers() & InputEvent.BUTTON3_MASK) != 0 ||
            (event.getModifiers() & InputEvent.BUTTON2_MASK) != 0)
            return true;
        if (_dragging)
            return true;

        // When the selection does not allow resizing, the press is consumed and no drag starts.
        if (!sel.supportsResize()) {
            // Just disable dragging.
            _dragging = false;
            return true;
        }

        IlvTransformer t = context.getTransformer();
        IlvPoint p = new IlvPoint(event.getX(), event.getY());
        if (sel == null)
            return false;
        _index = sel.getHandle(p, t);
        // 8 is the start angle handle, 9 the delta angle handle
        if (_index != 8
            && _index != 9)
            return super.handleButtonDown(sel, event, context);
        // In transformer mode the angle math runs in definition coordinates, so the view
        // transformer is dropped; with a null transformer ComputeTransformedRectAndAngle returns
        // the start unchanged, which makes _diffTAngle 0.
        if (sel.getArc().isTransformerMode())
            t = null;
        _defrect = sel.getArc().getDefinitionRect();
        _startAngle = sel.getArc().getStartAngle();
        _deltaAngle = sel.getArc().getDeltaAngle();
        // The call transforms _defrect in place into view coordinates when t is set, matching
        // _handle, which then stays in view coordinates.
        _diffTAngle =
            IlvArcSelection.ComputeTransformedRectAndAngle(_defrect, t,
                 (float)_startAngle, sel.getArc().getDeltaAngle()) -
            _startAngle;
        _handle = new IlvPoint(event.getX(), event.getY());
        if (sel.getArc().isTransformerMode())
            viewPointToDefPoint(_handle, sel.getArc(), context);
        _dragging = true;
        // The angle is computed already on press, so a release without any drag still applies the
        // angle of the press point.
        if (_index == 8) {
            _startAngle = computeAngleFromPoint();
        } else {
            _deltaAngle = computeAngleFromPoint();
        }
        // Draws the first ghost; each later XOR redraw of the same shape erases it.
        if (!isOpaqueMode()) {
            drawGhost(sel, context);
        }
        context.setCursor(getCursor());
        return true;
    }


    protected boolean handleButtonDragged(IlvArcSelection sel,
                                          MouseEvent event,
                                          IlvObjectInteractorContext context)
    {
        // Drags that did not start on an angle handle go to the inherited reshape behavior.
        if (!_dragging) {
            return super.handleButtonDragged(sel, event, context);
        }
        _handle.move(event.getX(), event.getY());
        if (sel.getArc().isTransformerMode())
            viewPointToDefPoint(_handle, sel.getArc(), context);
        boolean isOpaque = isOpaqueMode();
        // The old ghost is erased before the angle changes and redrawn after it, so exactly one
        // ghost stays on screen.
        if (!isOpaque)
            drawGhost(sel, context);
        if (_index == 8) {
            _startAngle = computeAngleFromPoint();
        } else {
            _deltaAngle = computeAngleFromPoint();
        }
        if (isOpaque)
            updateAngles(sel.getArc(), context);
        else
            drawGhost(sel, context);
        return true;
    }

    /**
     * Routes the new start angle through the arc's graphic bag.
     */
    protected void changeStartAngle(IlvArc obj,
                                    IlvObjectInteractorContext context,
                                    float angle)
    {
        obj.getGraphicBag().applyToObject(obj,
                                          new ChangeAngleObject(true, angle),
                                          null,
                                          true);
    }

    protected void changeDeltaAngle(IlvArc obj,
                                    IlvObjectInteractorContext context,
                                    float angle)
    {
        obj.getGraphicBag().applyToObject(obj,
                                          new ChangeAngleObject(false, angle),
                                          null, true);
    }

    /**
     * Erases the last ghost, restores the default cursor, commits the angles, then clears all drag
     * state.
     */
    protected boolean handleButtonUp(IlvArcSelection sel,
                                     MouseEvent event,
                                     IlvObjectInteractorContext context)
    {
        if (!_dragging)
            return super.handleButtonUp(sel, event, context);
        if (!isOpaqueMode())
            drawGhost(sel, context);
        context.setCursor(Cursor.getDefaultCursor());
        updateAngles(sel.getArc(), context);
        _dragging = false;
        _index = -1;
        _deltaAngle = 0;
        _startAngle = 0;
        _handle = null;
        return true;
    }

    /**
     * A negative span is normalized: the start moves back by the span and the span becomes
     * positive, so the same arc is stored. Example: start 30 with span -50 becomes start -20 with
     * span 50.
     */
    private void updateAngles(IlvArc object, IlvObjectInteractorContext context)
    {
        if (_index == 8)
            changeStartAngle(object, context, (float)_startAngle);
        else {
            if (_deltaAngle < 0) {
                _startAngle += _deltaAngle;
                _deltaAngle = -_deltaAngle;
                changeStartAngle(object, context, (float)_startAngle);
            }
            changeDeltaAngle(object, context, (float)_deltaAngle);
        }
    }

    /**
     * Handles only IlvArcSelection objects; any other event ID returns false, so it is not
     * consumed.
     */
    public boolean processEvent(IlvGraphic obj,
                                AWTEvent event,
                                IlvObjectInteractorContext context)
    {
        if (!(obj instanceof IlvArcSelection))
            return false;
        IlvArcSelection sel = (IlvArcSelection) obj;
        switch (event.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            return handleButtonDown(sel, (MouseEvent) event, context);
        case MouseEvent.MOUSE_RELEASED:
            return handleButtonUp(sel, (MouseEvent) event, context);
        case MouseEvent.MOUSE_DRAGGED:
            return handleButtonDragged(sel, (MouseEvent) event, context);
        }
        return false;
    }

    /**
     * Draws or erases the XOR ghost of the arc being edited; outside an angle drag it delegates to
     * the inherited ghost.
     */
    protected void drawGhost(IlvArcSelection sel,
                             IlvObjectInteractorContext context)
    {
        if (isOpaqueMode())
            return;
        if (!_dragging) {
            super.drawGhost(sel, context.getGraphics(), context);
            return;
        }
        IlvTransformer t = context.getTransformer();
        IlvArc arc = sel.getArc();
        Graphics g = context.getGraphics();
        g.setColor(context.getDefaultGhostColor());
        g.setXORMode(context.getDefaultXORColor());
        IlvRect tbbox = new IlvRect(arc.getDefinitionRect());
        float start = (float)_startAngle;
        float delta = (float)_deltaAngle;

        // In transformer mode the arc is built in definition coordinates, then mapped through the
        // definition transformer and after it through the view transformer.
        if (arc.isTransformerMode()) {
            Shape arc2d = new Arc2D.Float(tbbox.x,
                                          tbbox.y,
                                          tbbox.width,
                                          tbbox.height,
                                          start,
                                          delta,
                                          Arc2D.OPEN);
            IlvTransformer dt = arc.getDefinitionTransformer();
            if (dt != null && !dt.isIdentity()) {
                AffineTransform at = dt.getAffineTransform(null);
                arc2d = at.createTransformedShape(arc2d);
            }
            if (t != null && !t.isIdentity()) {
                AffineTransform at = t.getAffineTransform(null);
                arc2d = at.createTransformedShape(arc2d);
            }
            ((Graphics2D) g).draw(arc2d);
        } else {
            // The view rectangle and start angle are computed here, with tbbox transformed in
            // place. drawArc takes whole degrees, so the start is floored and the span rounded up
            // plus one degree.
            start = IlvArcSelection.ComputeTransformedRectAndAngle(tbbox,
                                                                   t,
                                                                   start,
                                                                   delta);
            g.drawArc(tbbox.xFloor(), tbbox.yFloor(), tbbox.widthFloor(),
                      tbbox.heightFloor(), (int) Math.floor(start),
                      (int) Math.ceil(delta) + 1);
        }
        g.dispose();
    }

    /**
     * Converts a Point in the view into the Point in the definition rectangle.
     * @param p the point in the view, converted in place.
     * @param obj the graphic object.
     * @param context the interactor context providing the view transformer.
     */
    private static void viewPointToDefPoint(IlvPoint p,
                                            IlvGraphic obj,
                                            IlvObjectInteractorContext context)
    {
        // The view transform is undone first and then the definition transform, the reverse of the
        // order in which handles are mapped to the view.
        if (obj instanceof IlvDefinitionRectInterface) {
            IlvTransformer t = context.getTransformer();
            if (t != null && !t.isIdentity())
                t.inverse(p);
            t = ((IlvDefinitionRectInterface) obj).getDefinitionTransformer();
            if (t != null && !t.isIdentity())
                t.inverse(p);
        }
    }
}
