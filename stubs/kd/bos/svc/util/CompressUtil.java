/* Stand-in for the platform's image compression: writes the image scaled by the given scale, in its own format. */
package kd.bos.svc.util;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class CompressUtil {

    public static void createThumbnailsForSmallImage(InputStream in, OutputStream out, String scale, Integer width,
            Integer height, int quality) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        createThumbnailsForBigImage(out, width, height, Double.parseDouble(scale), bytes.toByteArray());
    }

    public static void createThumbnailsForBigImage(OutputStream out, Integer width, Integer height, double scale,
            byte[] data) {
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                throw new IOException("Not an image");
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            BufferedImage image = reader.read(0);
            int w = Math.max(1, (int) (image.getWidth() * scale));
            int h = Math.max(1, (int) (image.getHeight() * scale));
            int type = image.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
            BufferedImage scaled = new BufferedImage(w, h, type);
            Graphics2D graphics = scaled.createGraphics();
            graphics.drawImage(image, 0, 0, w, h, null);
            graphics.dispose();
            ImageIO.write(scaled, reader.getFormatName(), out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
