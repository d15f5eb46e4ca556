/*
 * Stand-in for the platform's attachment helper: forbidden file name characters, the picture
 * compression threshold in KB (system property compresspicsize, 0 when unset), and the binding of
 * a bill's temporary panel attachments as bos_attachment rows.
 */
package kd.bos.servicehelper;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AttachmentServiceHelper {

    private static final String FORBIDDEN_SYMBOLS = "\\/:*?\"<>|";

    public static String checkSpeSymbol(String fileName) {
        StringBuilder found = new StringBuilder();
        for (char symbol : FORBIDDEN_SYMBOLS.toCharArray()) {
            if (fileName.indexOf(symbol) >= 0) {
                found.append(symbol);
            }
        }
        return found.toString();
    }

    public static long getCompressPicSize() {
        return Long.getLong("compresspicsize", 0L);
    }

    /** Writes one bos_attachment row per file (url, name, size) listed under each panel key. */
    @SuppressWarnings("unchecked")
    public static void saveTempAttachments(String billNo, String formId, Object pkId, String appId,
            Map<String, Object> attachmentInfo) {
        for (Map.Entry<String, Object> panel : attachmentInfo.entrySet()) {
            for (Map<String, Object> file : (List<Map<String, Object>>) panel.getValue()) {
                String name = String.valueOf(file.get("name"));
                DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
                row.set("FBillType", formId);
                row.set("FInterID", pkId);
                row.set("fattachmentpanel", panel.getKey());
                row.set("FFileId", file.get("url"));
                row.set("FAttachmentName", name);
                row.set("FaliasFileName", name);
                row.set("FExtName", name.substring(name.lastIndexOf('.') + 1));
                row.set("FATTACHMENTSIZE", file.get("size"));
                row.set("fcreatetime", new Date());
                SaveServiceHelper.save(new DynamicObject[]{row});
            }
        }
    }
}
