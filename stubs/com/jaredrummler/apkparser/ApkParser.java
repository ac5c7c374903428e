// Stand-in for com.jaredrummler:apk-parser (not served on Maven Central): only the members the SDK
// calls. Reads the manifest of the APK at applicationInfo.sourceDir through the served
// net.dongliu:apk-parser.
package com.jaredrummler.apkparser;

import android.content.pm.ApplicationInfo;

import net.dongliu.apk.parser.ApkFile;

import java.io.IOException;

public final class ApkParser {
    private final String path;

    private ApkParser(String path) {
        this.path = path;
    }

    public static ApkParser create(ApplicationInfo applicationInfo) {
        return new ApkParser(applicationInfo.sourceDir);
    }

    public ApkMeta getApkMeta() throws IOException {
        try (ApkFile apk = new ApkFile(path)) {
            return new ApkMeta(apk.getApkMeta().getMinSdkVersion());
        }
    }

    public static final class ApkMeta {
        public final String minSdkVersion;

        ApkMeta(String minSdkVersion) {
            this.minSdkVersion = minSdkVersion;
        }
    }
}
