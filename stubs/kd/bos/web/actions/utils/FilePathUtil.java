/* Stand-in for the platform's path normaliser: trims a path and collapses doubled slashes. */
package kd.bos.web.actions.utils;

public class FilePathUtil {

    public static String dealPathParam(String path) {
        String result = path.trim();
        while (result.contains("//")) {
            result = result.replace("//", "/");
        }
        return result;
    }
}
