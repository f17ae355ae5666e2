package ilog.views.composer.prototypes;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.graphic.IlvRectangle;
import ilog.views.graphic.IlvShadowLabel;
import ilog.views.prototypes.IlvGroupFrame;
import ilog.views.prototypes.IlvPrototype;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

// +----------------------------------------------------------------------------
// | PrototypeFrame
// +----------------------------------------------------------------------------

/**
 * A frame for a prototype in the palette.
 * This frame displays the graphic representation of the prototype with a label with its name
 * underneath it.
 */
class PrototypeFrame
  extends IlvGroupFrame
{

  private static final long serialVersionUID = 7L;

  IlvShadowLabel _label;
  IlvRectangle _rectangle;
  final int _frameMargin = 5;
  final int _labelMargin = 2;
  final boolean _labelsAbove = false;

  // +-------------------------------------------------------------------------
  // | Construction
  // +-------------------------------------------------------------------------

  /**
   * Creates a frame for the specified prototype.
   * @param prototype the prototype for which the frame is being created
   * @param wFixed the desired frame width
   * @param hFixed the desired frame height
   * Builds the label and the frame around the prototype's graphic.
   */
  PrototypeFrame(IlvPrototype prototype, float wFixed, float hFixed) {
    super(prototype);
    String name = prototype.getName();

    PrototypesExtension ext = PrototypesExtension.Get();
    PrototypePalette palette = ext.getPrototypePalette();
    // Text is measured with the current pane's render context when there is one, otherwise with a
    // default unhinted context.
    Graphics2D g = null;
    Component currentPane = (Component) palette.getCurrentPane();
    if (currentPane != null) {
      g = (Graphics2D) currentPane.getGraphics();
    }
    FontRenderContext frc;
    if (g != null) {
      frc = g.getFontRenderContext();
    } else {
      frc = new FontRenderContext(null, false, false);
    }
    Font font = new Font("Dialog", Font.PLAIN, 12);
    // The label box is the text height plus 4 and the text width plus 8.
    int height = (int) font.getLineMetrics(name, frc).getHeight()+4;
    int width  = (int) font.getStringBounds(name, frc).getWidth()+8;
    
    // Get the bounding box
    IlvRect r = prototype.boundingBox(null, false);

    // Pad the rectangle and center the prototype graphic in it
    r.translate(-(_frameMargin + (wFixed-r.width)/2f), 
                -(_frameMargin + (hFixed-r.height)/2f));
    // The frame is wFixed×hFixed plus a 5 margin on each side, plus half the label height, so the
    // label straddles the bottom edge.
    r.resize(wFixed+2*_frameMargin, hFixed+2*_frameMargin+height/2);
    _rectangle = new IlvRectangle(r);
    _rectangle.setRadius(5);
    _rectangle.setForeground(Color.white);
    _label = 
      new IlvShadowLabel(
        new IlvRect(r.x+r.width/2-width/2, r.y+r.height-height/2, width, height),
        name,
        2f,
        10
      );
    _label.setForeground(Color.black);
    _label.setBackground(Color.white);
  }

  // +-------------------------------------------------------------------------
  // | Drawing and positionning
  // +-------------------------------------------------------------------------

  public void draw(Graphics dst, IlvTransformer t) {
    _rectangle.draw(dst, t);
    _label.draw(dst, t);
  }

  public IlvRect boundingBox(IlvTransformer t) {
    // The bounds join the group, the frame and the label, because the label can extend past the
    // frame.
    IlvRect r = getGroup().boundingBox(t, false); 
    r.add(_rectangle.boundingBox(t));
    r.add(_label.boundingBox(t));
    return r;
  }

  public void applyTransform(IlvTransformer t) {
    // The decorations are transformed together with the group so that they stay aligned.
    super.applyTransform(t);
    _rectangle.applyTransform(t);
    _label.applyTransform(t);
  }
}
