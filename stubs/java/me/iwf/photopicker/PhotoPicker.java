/*
 * Stand-in for the photo picker library me.iwf.photopicker, which can't be had here: only the
 * members this app calls. startCode() opens PhotoPickerActivity, which returns the chosen files'
 * paths under "SELECTED_PHOTOS".
 */
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class PhotoPicker {
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";
    static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    static final String EXTRA_GRID_COLUMN = "column";
    static final String EXTRA_PREVIEW_ENABLED = "PREVIEW_ENABLED";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private final Intent extras = new Intent();

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            extras.putExtra(EXTRA_MAX_COUNT, photoCount);
            return this;
        }

        public PhotoPickerBuilder setGridColumnCount(int columnCount) {
            extras.putExtra(EXTRA_GRID_COLUMN, columnCount);
            return this;
        }

        /**
         * The picker screen here reads only the maximum count, so preselected photos, the column
         * count and preview have no effect, while the library's picker uses all of them.
         */
        public PhotoPickerBuilder setSelected(ArrayList<String> selected) {
            extras.putStringArrayListExtra(KEY_SELECTED_PHOTOS, selected);
            return this;
        }

        public PhotoPickerBuilder setPreviewEnabled(boolean previewEnabled) {
            extras.putExtra(EXTRA_PREVIEW_ENABLED, previewEnabled);
            return this;
        }

        public void startCode(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class);
            intent.putExtras(extras);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
