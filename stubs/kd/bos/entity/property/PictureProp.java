/* Stand-in for the platform's picture field: the stored path, a size limit in MB (0: none) and thumbnail settings. */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ThumbnailsParameter;

public class PictureProp extends DynamicProperty {

    private final int maxImgSize;
    private final List<ThumbnailsParameter> thumbnailsParams;

    public PictureProp(String name, String alias, IDataEntityType parent, int maxImgSize,
            List<ThumbnailsParameter> thumbnailsParams) {
        super(name, alias, parent);
        this.maxImgSize = maxImgSize;
        this.thumbnailsParams = thumbnailsParams;
    }

    public int getMaxImgSize() {
        return maxImgSize;
    }

    public List<ThumbnailsParameter> getThumbnailsParams() {
        return thumbnailsParams;
    }
}
