/* Stand-in for the platform's image helpers: content type by extension, decoding check, thumbnail paths. */
package kd.bos.web.actions.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class ImageActionUtils {

    public static String getImageContentType(String fileName) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        return "jpg".equals(ext) ? "image/jpeg" : "image/" + ext;
    }

    public static boolean isImage(InputStream in, AtomicInteger counter) throws IOException {
        return ImageIO.read(in) != null;
    }

    /** The path of a thumbnail: prefix_thumbnails_TAG.ext beside the original. */
    public static String processThumbnailsPath(String path, String thumbnailsTag, String fileName) {
        int dot = path.lastIndexOf('.');
        return path.substring(0, dot) + "_thumbnails_" + thumbnailsTag + path.substring(dot);
    }
}
