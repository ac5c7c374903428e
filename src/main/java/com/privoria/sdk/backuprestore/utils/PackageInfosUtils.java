package com.privoria.sdk.backuprestore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jaredrummler.apkparser.ApkParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A util class for getting {@link PackageInfo} object
 *
 * {@hide}
 */
public class PackageInfosUtils {

    /**
     * Returns whether the target package is marked as being debuggable.
     *
     * @return true if the target package is determined to be debuggable.
     */
    public static boolean isDebuggableApp(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Get a list of packages matching the given maxSdk version.
     *
     * @param context Context to retrieve the
     *                {@link android.content.pm.PackageManager }.
     * @param maxSdk the maxSdk to use for filtering the package list
     * @return a list of {@link PackageInfo} which are user app packages
     */

    public static ArrayList<PackageInfo> getListOfPackage(Context context, int maxSdk) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        ArrayList<PackageInfo> packagesFiltered = new ArrayList<>();
        for (PackageInfo p : packages) {
            if (isUserPackageEligible(context, p) && getMinSDK(p) <= maxSdk) {
                packagesFiltered.add(p);
            }
        }
        return packagesFiltered;
    }

    /**
     * Get a string array containing all paths to the publicSourceDir and splitsourcedir of an APK
     *
     * @param packageInfo PackageInfo
     * @return string array containing all the paths
     */

    public static String[] getListPathsApk(PackageInfo packageInfo) {
        List<String> paths = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && packageInfo.applicationInfo.splitPublicSourceDirs != null) {
            paths.addAll(Arrays.asList(packageInfo.applicationInfo.splitPublicSourceDirs));
        }
        paths.add(packageInfo.applicationInfo.publicSourceDir);
        String[] arrPaths = new String[paths.size()];
        paths.toArray(arrPaths);
        return arrPaths;
    }

    /**
     * getMinSDK
     *
     * @param packageInfo PackageInfo
     * @return minSDK of the package
     */

    public static int getMinSDK(PackageInfo packageInfo) {
        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return applicationInfo.minSdkVersion;
        } else {
            try {
                return Integer.parseInt(ApkParser.create(applicationInfo).getApkMeta().minSdkVersion);
            } catch (Exception | StackOverflowError e) {
                return 100;
            }
        }
    }

    public static Boolean isInPreloadFolder(PackageInfo p) {
        return p.applicationInfo.publicSourceDir.startsWith(decodeString("")) ||
                p.applicationInfo.publicSourceDir.startsWith(ContextUtils.decodeString(""));
    }

    /**
     * Check if a package is valid to be included in the backup list
     *
     * @param p packageInfo
     * @return True if package valid, False otherwise
     */

    private static Boolean isUserPackageEligible(Context context, PackageInfo p) {
        return !isPackageSystem(p) && !isDebuggableApp(p) && !isInPreloadFolder(p) && isFromTrustedInstaller(context, p) && !p.packageName.equals(ContextUtils.decodeString(""));
    }

    /**
     * Check that an app is present on the device.
     *
     * @param  context	       Application context.
     * @param  packageName Name of package to be checked.
     * @return             True if package is present, false otherwise.
     */
    public static boolean isInstalled(Context context, String packageName) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
        for (PackageInfo packageInfo : packages) {
            if (packageInfo.packageName != null
                    && packageInfo.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

     /**
     * Checks if an app has been installed by one of the accepted installers
     *
     * @param p packageInfo
     * @return True if the installer is accepted
     */

    private static Boolean isFromTrustedInstaller(Context context, PackageInfo p) {
        String installer = context.getPackageManager().getInstallerPackageName(p.packageName);
        if (installer == null) {
            return false;
        }
        return installer.equals(ContextUtils.decodeString(""))
                || installer.equals(ContextUtils.decodeString(""))
                || installer.equals(decodeString(""))
                || installer.equals(decodeString(""))
                || installer.equals(ContextUtils.decodeString(""))
                || installer.equals(decodeString(""));
    }

    /**
     * Returns a list of PackageInfo based on the packagesExceptions array maintaining the flag
     * `isBlacklist`
     *
     * @param context            Context
     * @param packagesExceptions ArrayList<String>
     * @param isBlacklist        boolean
     * @return List<PackageInfo>
     */

    public static ArrayList<PackageInfo> getListOfPackage(Context context, ArrayList<String> packagesExceptions, boolean isBlacklist) throws InterruptedException {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        ArrayList<PackageInfo> packagesFiltered = new ArrayList<>();
        for (PackageInfo p : packages) {
            ThreadUtils.throwInterruptedExceptionIfInterrupted();
            if (isUserPackageEligible(context, p)) {
                if (packagesExceptions.contains(p.packageName) && !isBlacklist) {
                    packagesFiltered.add(p);
                } else if (isBlacklist && !packagesExceptions.contains(p.packageName)) {
                    packagesFiltered.add(p);
                }
            }
        }
        return packagesFiltered;
    }

    /**
     * Get a list of all packages matching the requirements on isUserPackageEligible
     *
     * @param context Context to retrieve the {@link android.content.pm.PackageManager }
     * @return a list of PackageInfo which are user app packages
     */
    public static ArrayList<PackageInfo> getListOfPackage(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        ArrayList<PackageInfo> packagesFiltered = new ArrayList<>();
        for (PackageInfo p : packages) {
            if (isUserPackageEligible(context, p)) {
                packagesFiltered.add(p);
            }
        }
        return packagesFiltered;
    }

    /**
     * @param packageInfo PackageInfo
     * @return true if package is system
     */

    public static Boolean isPackageSystem(PackageInfo packageInfo) {
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
    }

    /**
     * getAppName
     *
     * @param context     Context
     * @param packageInfo PackageInfo
     * @return name of the package
     */

    public static String getAppName(Context context, PackageInfo packageInfo) {
        return context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
    }

    /**
     * @param path path
     * @return the size of the file
     */
    public static long getSizeFromPath(String path) {
        File file = new File(path);
        return file.length();
    }

    public static String decodeString(String paramString) {
        char[] arrayOfChar = new char[paramString.length()];
        int j;
        for (int i = j = arrayOfChar.length - 1; i >= 0; i = j) {
            char ch = paramString.charAt(j);
            arrayOfChar[j] = (char)(ch ^ 0xB);
            if (--i < 0)
                break;
            arrayOfChar[i] = (char)(paramString.charAt(i) ^ 0x6);
            j = --i;
        }
        return new String(arrayOfChar);

    }

}
