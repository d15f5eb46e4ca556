/* Stand-in for the platform's bill-to-file mapping records, held in memory. */
package kd.bos.attachment.util;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BillFileMappingWriter {

    private static final Set<String> RECORDS = ConcurrentHashMap.newKeySet();

    public static void addMappingRecord(String path, String fileType) {
        RECORDS.add(fileType + ":" + path);
    }

    public static boolean hasMappingRecord(String path, String fileType) {
        return RECORDS.contains(fileType + ":" + path);
    }

    public static void removeMappingRecord(String path, String fileType) {
        RECORDS.remove(fileType + ":" + path);
    }
}
