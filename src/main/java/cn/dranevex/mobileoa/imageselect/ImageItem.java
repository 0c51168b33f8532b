package cn.dranevex.mobileoa.imageselect;

import android.text.TextUtils;

/**
 * One picture of the media store: its id, path, thumbnail path (null when it has none), size in
 * bytes (as text), file name, whether the user picked it and whether to send the original.
 * Two items are equal when they are the same picture (same id).
 */
public class ImageItem {

    public String imageId;
    public String imagePath;
    public String thumbnailPath;
    public String size;
    public String fileName;
    public boolean isSelected;
    public boolean is_upload_initial;

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setIs_upload_initial(boolean uploadInitial) {
        is_upload_initial = uploadInitial;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ImageItem && TextUtils.equals(imageId, ((ImageItem) o).imageId);
    }

    @Override
    public int hashCode() {
        return imageId == null ? 0 : imageId.hashCode();
    }
}
