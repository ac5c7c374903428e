/*
 * Describes one media file in a backup or restore: a path used for equality, an optional root and
 * resolved real path, size and name, a fixed category type, and a mutable progress counter. Only
 * mediaPath decides equality, so elements with the same media path are interchangeable in sets and
 * maps whatever their other fields hold.
 */
package com.privoria.sdk.backuprestore.element;

import com.privoria.sdk.backuprestore.CategoryType;

import org.apache.commons.lang.mutable.MutableLong;

public class MediaElement extends Element {
    /**
     * The holder object is final, but its value starts at 0 and changes through
     * setProgressionData.
     */
    private final MutableLong progressionData;
    private final CategoryType categoryType;
    private String realPath;
    private String mediaPath;
    private String root;
    private long size;
    private String name;

    /**
     * This constructor leaves root null, while the other one sets it.
     */
    public MediaElement(String mediaPath, CategoryType categoryTypeForCategoryMedia) {
        this.mediaPath = mediaPath;
        categoryType = categoryTypeForCategoryMedia;
        progressionData = new MutableLong(0L);
    }

    public MediaElement(String root, String mediaPath, CategoryType categoryTypeForCategoryMedia) {
        this.root = root;
        this.mediaPath = mediaPath;
        categoryType = categoryTypeForCategoryMedia;
        progressionData = new MutableLong(0L);
    }


    @Override
    public boolean equals(Object obj) {
        // mediaPath is read through the getter on both sides, and null equals only null.
        return this == obj || obj instanceof MediaElement && (mediaPath != null ? getMediaPath().equals(((MediaElement) obj).getMediaPath()) : ((MediaElement) obj).getMediaPath() == null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // The result is the inherited hash times 31 plus the path hash, and a null path adds 0.
        result *= 31;
        result += mediaPath != null ? mediaPath.hashCode() : 0;
        return result;
    }


    public long getProgressionData() {
        // Returns -1 when reading the holder throws, such as on a failed cast to Long.
        long result = -1L;
        try {
            result = (Long) progressionData.getValue();
        } catch (Exception ignored) {
        }
        return result;
    }

    public void setProgressionData(long progressionData) {
        this.progressionData.setValue(progressionData);
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public CategoryType getCategoryType() {
        return categoryType;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
