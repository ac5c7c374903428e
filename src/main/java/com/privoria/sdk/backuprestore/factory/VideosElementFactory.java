/*
 * Sets up MediaElementFactory for videos: the external MediaStore video table, the data, name and
 * size columns, and a selection covering every file under external storage. The shared singleton
 * is created on first use.
 */
package com.privoria.sdk.backuprestore.factory;

import android.provider.MediaStore;

import com.privoria.sdk.backuprestore.CategoryType;

/**
 * Videos of the phone's memory, from MediaStore.Video.
 */
public class VideosElementFactory extends MediaElementFactory {
    private static VideosElementFactory instance;

    private VideosElementFactory() {
        this.uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        this.projection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
        // The same LIKE selection that setRootPath builds, with external storage as the root.
        this.selection = MediaStore.MediaColumns.DATA + " LIKE ?";
        this.args = new String[]{LOCAL_PATH + '%'};
        this.categoryType = CategoryType.VIDEOS;
    }

    public static synchronized VideosElementFactory getInstance() {
        if (instance == null) {
            instance = new VideosElementFactory();
        }
        return instance;
    }
}
