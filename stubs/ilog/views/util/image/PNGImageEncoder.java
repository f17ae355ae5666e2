/*
 * Stand-in of the graphics library class ilog.views.util.image.PNGImageEncoder, written from the
 * project's callers (ilog/views/composer exports views to PNG). Writes an image as PNG.
 */
package ilog.views.util.image;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;

public class PNGImageEncoder {
    private final OutputStream out;
    private final ImageWriteParam param;

    /** An encoder writing to out with the given parameters (the defaults when null). */
    public PNGImageEncoder(OutputStream out, ImageWriteParam param) {
        this.out = out;
        this.param = param;
    }

    public void encode(BufferedImage image) throws IOException {
        ImageIO.write(image, "png", out);
    }
}
