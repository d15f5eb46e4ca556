/* Stand-in for the platform's file servers: one attachment and one image file service, in memory. */
package kd.bos.fileservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.svc.util.CompressUtil;

public class FileServiceFactory {

    /**
     * Files live only in these two in-memory maps, for as long as the class is loaded, whereas the
     * platform's services keep files on its file servers.
     */
    private static final FileService ATTACHMENT_FILE_SERVICE = new MemoryFileService();
    private static final FileService IMAGE_FILE_SERVICE = new MemoryFileService();

    public static FileService getAttachmentFileService() {
        return ATTACHMENT_FILE_SERVICE;
    }

    public static FileService getImageFileService() {
        return IMAGE_FILE_SERVICE;
    }

    /**
     * Keeps each file's bytes under its path, and records every upload as a bos_svc_attachment
     * row (number and path: the path, name: the file name). The maximum upload size in bytes is
     * the system property fileserver.maxuploadsize, 0 when unset.
     */
    private static class MemoryFileService implements FileService {

        private final Map<String, byte[]> files = new ConcurrentHashMap<>();

        @Override
        public String upload(FileItem item) {
            return store(item, read(item.getInputStream()));
        }

        @Override
        public List<String> upload(FileItem[] items) {
            List<String> paths = new ArrayList<>();
            for (FileItem item : items) {
                paths.add(upload(item));
            }
            return paths;
        }

        @Override
        public String compressPicUpload(FileItem item, long compressPicSize) {
            byte[] original = read(item.getInputStream());
            byte[] data = original;
            for (double scale = 0.9; data.length > compressPicSize * 1024 && scale > 0.01; scale *= 0.9) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                CompressUtil.createThumbnailsForBigImage(out, null, null, scale, original);
                data = out.toByteArray();
            }
            return store(item, data);
        }

        private String store(FileItem item, byte[] data) {
            files.put(item.getPath(), data);
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject("bos_svc_attachment");
            record.set("number", item.getPath());
            record.set("path", item.getPath());
            record.set("name", item.getFileName());
            SaveServiceHelper.save(new DynamicObject[]{record});
            return item.getPath();
        }

        @Override
        public boolean exists(String path) {
            return files.containsKey(path);
        }

        @Override
        public void download(String path, OutputStream out, String userAgent) {
            try {
                out.write(files.get(path));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void delete(String path) {
            files.remove(path);
        }

        @Override
        public long maxUploadSize() {
            return Long.getLong("fileserver.maxuploadsize", 0L);
        }

        private static byte[] read(InputStream in) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
