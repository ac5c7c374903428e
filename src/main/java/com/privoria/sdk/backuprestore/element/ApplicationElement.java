/*
 * Describes an installed application for Gson: every field is exposed under its own JSON name, so
 * a backup can write the package, its APK paths, file names and sizes, and a restore can read them
 * back. Element's own fields are transient, so only these fields reach the JSON.
 */
package com.privoria.sdk.backuprestore.element;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An installed application and the copies of its APK files.
 */
public class ApplicationElement extends Element {
    @Expose
    @SerializedName("size")
    private long size;
    @Expose
    @SerializedName("minSDKVersion")
    private int minSDKVersion;
    @Expose
    @SerializedName("apkPaths")
    private String[] apkPaths;
    /**
     * The JSON key is filesSizes, not the field name. Renaming the field keeps the key, but
     * changing the annotation would stop files already written from matching.
     */
    @Expose
    @SerializedName("filesSizes")
    private long[] fileSizes;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("haveSplitApk")
    private boolean haveSplitApk;
    @Expose
    @SerializedName("fileNames")
    private String[] fileNames;
    @Expose
    @SerializedName("packageName")
    private String packageName;

    /**
     * Sets haveSplitApk, whatever the method name says.
     */
    public void setHaveSlitApk(boolean haveSplitApk) {
        this.haveSplitApk = haveSplitApk;
    }

    public String[] getApkPaths() {
        return apkPaths;
    }

    public void setApkPaths(String[] apkPaths) {
        this.apkPaths = apkPaths;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMinVersion() {
        return minSDKVersion;
    }

    public void setMinSDKVersion(int minSDKVersion) {
        this.minSDKVersion = minSDKVersion;
    }

    public String[] getFileNames() {
        return fileNames;
    }

    public void setFileNames(String[] fileNames) {
        this.fileNames = fileNames;
    }

    public void setFileSizes(long[] fileSizes) {
        this.fileSizes = fileSizes;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
