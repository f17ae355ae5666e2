/*
 * Stand-in of the graphics library class ilog.views.graphic.IlvIcon, written from the
 * project's callers (ilog/views/composer). An image read from a location, drawn in a rectangle.
 */
package ilog.views.graphic;

import ilog.views.IlvRect;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class IlvIcon extends RectGraphic {
    private String imageLocation;
    private transient Image image;

    public IlvIcon(URL location, IlvRect rect) {
        super(rect);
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

    /** An icon read from a file loads its image again. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        setImageLocation(imageLocation);
    }

    public Image getImage() {
        return image;
    }
}
