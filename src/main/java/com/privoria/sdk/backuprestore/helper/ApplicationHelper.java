/*
 * Builds ApplicationElement records for installed packages and, per element, either hands each one
 * to an Agent or copies its APK files into a per-package folder beside the destination. The three
 * createElements variants differ only in which packages they take: all of them, a named include or
 * exclude list, or the list from the min-SDK overload. Each checks the shared lock, pause flag and
 * resume condition before every package, then delegates to createApplicationElement, which
 * notifies the listener at start and at completion. queryFromListPackageInfo sizes a package list
 * without creating any element.
 */
package com.privoria.sdk.backuprestore.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.CategoryType;
import com.privoria.sdk.backuprestore.State;
import com.privoria.sdk.backuprestore.element.ApplicationElement;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.FilesUtils;
import com.privoria.sdk.backuprestore.utils.InstallAppUtils;
import com.privoria.sdk.backuprestore.utils.LogCategory;
import com.privoria.sdk.backuprestore.utils.Logger;
import com.privoria.sdk.backuprestore.utils.PackageInfosUtils;
import com.privoria.sdk.backuprestore.utils.ThreadLockHelper;
import com.privoria.sdk.backuprestore.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * Helper / tools for application category
 */
public class ApplicationHelper {


    /**
     * Create element to Backup
     *
     * @param context  current application
     * @param pkg      current package info
     * @param zip      destination folder
     * @param listener listener to notify
     * @return return an info app
     */
    private static ApplicationElement createApplicationElement(Long index, Context context,
                                                               PackageInfo pkg, File zip,
                                                               EventListener listener,
                                                               boolean autoDelivery, Agent agent) {
        final Logger logger = new Logger();
        //create an application element
        ApplicationElement currentApp = new ApplicationElement();
        // The listener receives the element before its id, paths or sizes are set, so at
        // onStartElement only the state and progression 0 carry meaning.
        currentApp.setState(State.ON_GOING_BACKUP);
        currentApp.setProgression(0);
        if (listener != null) {
            listener.onStartElement(currentApp);
        }
        currentApp.setId(index);
        // Split APK paths, when present, come first, and the base publicSourceDir is always
        // appended last; an app with two splits yields three paths with the base at position
        // three.
        List<String> apkPaths = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (pkg.splitNames != null) {
                apkPaths.addAll(Arrays.asList(pkg.applicationInfo.splitPublicSourceDirs));
                currentApp.setHaveSlitApk(true);
            }
        }
        apkPaths.add(pkg.applicationInfo.publicSourceDir);
        currentApp.setApkPaths(apkPaths.toArray(new String[apkPaths.size()]));
        currentApp.setPackageName(pkg.packageName);
        currentApp.setName(PackageInfosUtils.getAppName(context, pkg));
        currentApp.setMinSDKVersion(PackageInfosUtils.getMinSDK(pkg));
        // File names and sizes are parallel arrays indexed like the APK paths; names use a 1-based
        // counter, so the second path gets number 2, and the element size is the sum of all file
        // sizes.
        final String[] fileNames = new String[currentApp.getApkPaths().length];
        final long[] fileSizes = new long[currentApp.getApkPaths().length];
        long size = 0L;
        for (int i = 0; i < currentApp.getApkPaths().length; i++) {
            fileNames[i] = currentApp.getPackageName() + PackageInfosUtils.decodeString("") + (i + 1) + InstallAppUtils.decodeString("");
            fileSizes[i] = PackageInfosUtils.getSizeFromPath(currentApp.getApkPaths()[i]);
            size += fileSizes[i];
        }
        currentApp.setFileNames(fileNames);
        currentApp.setFileSizes(fileSizes);
        currentApp.setSize(size);

        // With autoDelivery the Agent decides the outcome and no file is copied here; a false
        // return and any exception both end in ERROR_DELIVERY_BACKUP, and an exception is also
        // recorded under the APPLICATIONS category.
        if (autoDelivery) {
            if (agent != null) {
                try {
                    if (agent.perform(currentApp)) {
                        currentApp.setState(State.BACKED_UP);
                    } else {
                        currentApp.setState(State.ERROR_DELIVERY_BACKUP);
                    }
                } catch (Exception e) {
                    currentApp.setState(State.ERROR_DELIVERY_BACKUP);
                    LogCategory.addError(CategoryType.APPLICATIONS, PackageInfosUtils.decodeString("") + e.getMessage());
                    logger.e(e.getMessage());
                }
            }
        } else {
            // Each APK goes to the parent directory of zip, then a folder named after the package,
            // then its file name, so every package gets its own folder next to zip rather than
            // inside it.
            for (int i = 0; i < currentApp.getApkPaths().length; i++) {
                File f = new File(currentApp.getApkPaths()[i]);
                String newPath = zip.getParent() + File.separator + currentApp.getPackageName() + File.separator + currentApp.getFileNames()[i];
                // Copy the apk into the package folder next to the destination
                if (f.exists()) {
                    try {
                        FilesUtils.copyFile(f.getPath(), newPath);
                        // A file that failed before keeps the application in error.
                        if (currentApp.getState() != State.ERROR_BACKUP) {
                            currentApp.setState(State.BACKED_UP);
                        }
                    } catch (IOException e) {
                        currentApp.setState(State.ERROR_BACKUP);
                        logger.e(InstallAppUtils.decodeString("") + e.getMessage());
                        LogCategory.addError(CategoryType.APPLICATIONS, e.getMessage());
                    }
                } else {
                    // A missing source file counts as a failure just like a copy error; with paths
                    // [present, missing] the state goes BACKED_UP and then ERROR_BACKUP.
                    currentApp.setState(State.ERROR_BACKUP);
                }
            }
        }
        // Progression jumps from 0 to 1 with no intermediate values, and onCompleteElement fires
        // whatever the final state is, error states included.
        currentApp.setProgression(1);
        if (listener != null) {
            listener.onCompleteElement(currentApp);
        }
        logger.end();
        return currentApp;
    }


    /**
     * get count elements and total size from a list
     *
     * @param packages list of app
     * @return return a query
     */
    public static CategoryQuery queryFromListPackageInfo(List<PackageInfo> packages) throws InterruptedException {
        final CategoryQuery categoryQuery = new CategoryQuery();
        // count comes from the list length up front, so it includes packages whose paths add
        // nothing to the size.
        categoryQuery.count = packages.size();
        for (PackageInfo packageInfo : packages) {
            // Checked once per package, so an interrupted thread stops between packages with
            // InterruptedException and no partial query is returned.
            ThreadUtils.throwInterruptedExceptionIfInterrupted();
            long tmpSize = 0;
            // A package's size is the sum over all paths getListPathsApk returns for it.
            for (String pathFile : PackageInfosUtils.getListPathsApk(packageInfo)) {
                tmpSize += PackageInfosUtils.getSizeFromPath(pathFile);
            }
            categoryQuery.size += tmpSize;
            // biggestElementSize tracks the largest single package: with sizes 10, 30 and 20 it
            // ends at 30 while size ends at 60. On an empty list the size fields keep their
            // initial values.
            if (tmpSize >= categoryQuery.biggestElementSize) {
                categoryQuery.biggestElementSize = tmpSize;
            }
        }
        return categoryQuery;
    }


    /**
     * Get the list of application elements.
     *
     * @param context  current application
     * @param zip      destination folder
     * @param listener listener to notify
     * @return return a list of elements
     */
    public static List<Element> createElements(final Context context, final File zip, final EventListener listener,
                                               ReentrantLock lock, MutableBoolean paused, Condition resumeCondition, boolean autoDelivery, Agent agent) throws InterruptedException {
        final List<Element> returns = new ArrayList<>();
        final List<PackageInfo> packages = PackageInfosUtils.getListOfPackage(context);
        // index starts at 0 and rises by one per created element, becoming each element's id in
        // list order.
        Long index = 0L;
        for (PackageInfo pkg : packages) {
            // The lock, pause flag and resume condition are checked before every package, so
            // whatever that check does happens between elements, never inside
            // createApplicationElement.
            ThreadLockHelper.checkThreadLock(lock, paused, resumeCondition);
            returns.add(createApplicationElement(index, context, pkg, zip, listener, autoDelivery, agent));
            index++;
        }
        return returns;
    }


    /**
     * Get the list of application elements.
     *
     * @param context  current application
     * @param zip      zip folder
     * @param listener listener to notify
     * @return return a list of elements
     */
    public static List<Element> createElementsWithList(final Context context, ArrayList<String> packagesName, boolean include,
                                                       final File zip, final EventListener listener,
                                                       ReentrantLock lock, MutableBoolean paused, Condition resumeCondition,
                                                       boolean autoDelivery, Agent agent) throws InterruptedException {
        final List<Element> returns = new ArrayList<>();
        final List<PackageInfo> packages = PackageInfosUtils.getListOfPackage(context);
        Long index = 0L;
        for (PackageInfo pkg : packages) {
            ThreadLockHelper.checkThreadLock(lock, paused, resumeCondition);
            // include true keeps only listed packages; include false keeps every package not
            // listed. For packagesName [a] over installed [a, b], true yields a and false yields
            // b.
            if ((packagesName.contains(pkg.packageName) && include) || (!include && !packagesName.contains(pkg.packageName))) {
                returns.add(createApplicationElement(index, context, pkg, zip, listener, autoDelivery, agent));
                // index grows only for kept packages, so ids stay consecutive from 0 among the
                // returned elements even when installed packages are skipped.
                index++;
            }
        }
        return returns;
    }

    /**
     * Get the list of application elements
     *
     * @param context  current context application
     * @param version  min SDK version
     * @param zip      zip file
     * @param listener listener to notify
     * @return return a list of elements
     */
    public static List<Element> createElementsWithMinSDK(final Context context, int version, final File zip,
                                                         final EventListener listener, ReentrantLock lock,
                                                         MutableBoolean paused, Condition resumeCondition, boolean autoDelivery, Agent agent) throws InterruptedException {
        final List<Element> returns = new ArrayList<>();
        // The version goes only to the package-list overload; the loop, ids and lock checks are
        // the same as in createElements.
        final List<PackageInfo> packages = PackageInfosUtils.getListOfPackage(context, version);
        Long index = 0L;
        for (PackageInfo pkg : packages) {
            ThreadLockHelper.checkThreadLock(lock, paused, resumeCondition);
            returns.add(createApplicationElement(index, context, pkg, zip, listener, autoDelivery, agent));
            index++;
        }
        return returns;
    }


}
