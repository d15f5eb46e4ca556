/*
 * Where an uploaded file comes from, carried on a FileItemExt to the file service.
 */
package kd.bos.service.attachment;

public enum FileSource {
    OPEN_API,
    PICTURE_FIELD
}
