/*
 * Configures the media factory for images: the query targets external MediaStore images, returns
 * path, display name and size, and keeps only rows whose path starts with LOCAL_PATH.
 */
package com.privoria.sdk.backuprestore.factory;

import android.provider.MediaStore;

import com.privoria.sdk.backuprestore.CategoryType;

/**
 * Images of the phone's memory, from MediaStore.Images.
 */
public class ImagesElementFactory extends MediaElementFactory {
    private static ImagesElementFactory instance;

    private ImagesElementFactory() {
        this.uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        this.projection = new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE};
        this.selection = MediaStore.MediaColumns.DATA + " LIKE ?";
        // The % after LOCAL_PATH makes the LIKE a prefix match on the file path.
        this.args = new String[]{LOCAL_PATH + '%'};
        this.categoryType = CategoryType.IMAGES;
    }

    public static synchronized ImagesElementFactory getInstance() {
        if (instance == null) {
            instance = new ImagesElementFactory();
        }
        return instance;
    }
}
