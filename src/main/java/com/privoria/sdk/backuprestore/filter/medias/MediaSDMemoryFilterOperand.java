/*
 * Points the media base at the removable storage root, found from the app's external files
 * folders, and selects files by a LIKE prefix on their path.
 */
package com.privoria.sdk.backuprestore.filter.medias;

import android.content.Context;
import android.provider.MediaStore;

import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.utils.ContextUtils;

import java.io.File;

/**
 * Keeps the media files of the SD card.
 */
public class MediaSDMemoryFilterOperand extends MediaFilterOperand {

    public MediaSDMemoryFilterOperand(CategoryType categoryType) {
        super();
        this.categoryType = mediaType(categoryType);
        // NO_TYPE leaves the root null, so this operand matches nothing.
        this.rootDirPath = this.categoryType == CategoryType.NO_TYPE ? null : getSDCardPath(ContextUtils.getApplicationContext());
    }

    /**
     * @return the root of the removable storage, from the app's folder on it, or null without one
     */
    static String getSDCardPath(Context context) {
        if (context == null) {
            return null;
        }
        File[] folders = context.getExternalFilesDirs(null);
        // Index 0 is primary storage and is skipped. Null entries are volumes that are not
        // available.
        for (int i = 1; i < folders.length; i++) {
            if (folders[i] != null && folders[i].getPath().contains(File.separator + "Android" + File.separator)) {
                // Keeps the path up to and including the separator before Android, so
                // /storage/card/Android/data/pkg/files gives /storage/card/.
                return folders[i].getPath().substring(0, folders[i].getPath().indexOf(File.separator + "Android" + File.separator) + 1);
            }
        }
        return null;
    }

    @Override
    protected String getSelection() {
        return MediaStore.MediaColumns.DATA + " LIKE ?";
    }

    @Override
    protected String[] getArgs() {
        // The trailing % makes LIKE match any path that begins with the root.
        return new String[]{rootDirPath + '%'};
    }
}
