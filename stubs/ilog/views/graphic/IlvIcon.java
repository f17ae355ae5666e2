/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvIcon, written from the
 * project's callers (ilog/views/composer). An image read from a location, drawn in a rectangle.
 */
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

public class IlvIcon extends IlvGraphic {
    private IlvRect rect;
    private String imageLocation;
    private Image image;

    public IlvIcon(URL location, IlvRect rect) {
        this.rect = new IlvRect(rect);
        setImageLocation(location.toString());
    }

    public String getImageLocation() {
        return imageLocation;
    }

    /** Sets the location (a URL) of the image and loads it. */
    public void setImageLocation(String location) {
        imageLocation = location;
        try {
            image = Toolkit.getDefaultToolkit().createImage(new URL(location));
        } catch (MalformedURLException e) {
            image = null;
        }
    }

    public Image getImage() {
        return image;
    }

    @Override
    public IlvRect boundingBox(IlvTransformer t) {
        return Shapes.transformed(rect, t);
    }

    @Override
    public void applyTransform(IlvTransformer t) {
        t.apply(rect);
    }

    @Override
    public IlvGraphic copy() {
        IlvIcon c = (IlvIcon) super.copy();
        c.rect = new IlvRect(rect);
        return c;
    }
}
