/*
 * Stand-in for the platform's file security checks. An upload is refused when its extension lies
 * outside a non-empty white list or on the blacklist (system property attachment.blacklist, a
 * comma-separated list of extensions). No watermark is configured.
 */
package kd.bos.file.security;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class FileChecker {

    public static FileCheckResult isForbidUpload(InputStream in, List<String> whiteList, String fileName, boolean isImage) {
        String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
        List<String> blackList = Arrays.asList(System.getProperty("attachment.blacklist", "").toLowerCase().split(","));
        boolean allowed = (whiteList.isEmpty() || whiteList.stream().anyMatch(ext::equalsIgnoreCase))
                && !blackList.contains(ext);
        return new FileCheckResult(allowed);
    }

    public static InputStream addSecurityWaterMark(String fileName, InputStream in) {
        return in;
    }
}
