/*
 * The file service for images: every call is handed on to the platform's image file service,
 * so image upload and removal read and write the same storage as the rest of the platform.
 */
package kd.bos.service.image;

import java.io.OutputStream;
import java.util.List;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;

/**
 * 图片文件服务
 */
public class ImgFileService implements FileService {

    private final FileService fileService = FileServiceFactory.getImageFileService();

    @Override
    public String upload(FileItem item) {
        return fileService.upload(item);
    }

    @Override
    public List<String> upload(FileItem[] items) {
        return fileService.upload(items);
    }

    @Override
    public String compressPicUpload(FileItem item, long compressPicSize) {
        return fileService.compressPicUpload(item, compressPicSize);
    }

    @Override
    public boolean exists(String path) {
        return fileService.exists(path);
    }

    @Override
    public void download(String path, OutputStream out, String userAgent) {
        fileService.download(path, out, userAgent);
    }

    @Override
    public void delete(String path) {
        fileService.delete(path);
    }

    @Override
    public long maxUploadSize() {
        return fileService.maxUploadSize();
    }
}
