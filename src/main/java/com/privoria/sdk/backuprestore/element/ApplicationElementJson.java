/*
 * Pairs an application element with the JSON key names for its fields, such as size, minimum SDK
 * version, APK paths and the split-APK flag.
 */
package com.privoria.sdk.backuprestore.element;

class ApplicationElementJson
{
    private static final String SIZE = "size";
    private static final String MIN_SDK_VERSION = "minSDKVersion";
    private static final String APK_PATHS = "apkPaths";
    private static final String FILES_SIZES = "filesSizes";
    private static final String NAME = "name";
    private static final String HAVE_SPLIT_APK = "haveSplitApk";
    private static final String FILE_NAMES = "fileNames";
    private static final String PACKAGE_NAME = "packageName";
    /**
     * Set once by the constructor to the element passed in.
     */
    final ApplicationElement element;
    
    ApplicationElementJson(final ApplicationElement element) {
        this.element = element;
    }
}
