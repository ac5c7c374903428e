/*
 * Backs up and restores installed applications. A backup lists them through ApplicationHelper and
 * saves the list in the archive. A restore reads that list, remembers the folder holding it, then
 * installs each package from the APK copies found there. The folder is instance state on a
 * singleton, so createElementFromFile must run before insert, and reading another backup changes
 * the folder that later inserts use. Packages already installed count as restored without anything
 * being installed.
 */
package com.privoria.sdk.backuprestore.factory;

import android.content.Context;

import com.privoria.sdk.backuprestore.Agent;
import com.privoria.sdk.backuprestore.Category;
import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.element.ApplicationElement;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.helper.ApplicationHelper;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.InstallAppUtils;
import com.privoria.sdk.backuprestore.utils.PackageInfosUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

/**
 * The user's applications: a JSON list, with the copies of each one's APK files in a folder named
 * after its package beside it. A restore installs those not installed yet.
 */
public class ApplicationElementFactory extends JsonElementFactory {
    private static ApplicationElementFactory instance;

    /**
     * Folder of the APK copies, for the elements read last.
     */
    private File apksFolder;

    private ApplicationElementFactory() {
        super(1, 5);
    }

    /**
     * Lazily creates the one shared instance; it is synchronized so two threads can't each build
     * one, which matters because apksFolder lives on it.
     */
    public static synchronized ApplicationElementFactory getInstance() {
        if (instance == null) {
            instance = new ApplicationElementFactory();
        }
        return instance;
    }

    @Override
    protected Type getListType() {
        return new ApplicationElementListType(this).getType();
    }

    @Override
    public CategoryQuery queryCategory(Context context, FilterCriteria filterCriteria) throws ElementFactoryException, InterruptedException {
        // Without criteria the count comes from the installed package list rather than from
        // building elements.
        return filterCriteria != null ? queryCriteria(context, filterCriteria) : ApplicationHelper.queryFromListPackageInfo(PackageInfosUtils.getListOfPackage(context));
    }

    @Override
    public List<Element> createElementsFromSystem(Context context, FilterCriteria filterCriteria) {
        // Returns an empty list: a backup without criteria takes its elements from
        // ApplicationHelper.createElements in createElementsAndSaveInFile instead.
        return new ArrayList<>();
    }

    @Override
    public List<Element> createElementsAndSaveInFile(Context context, FilterCriteria filterCriteria, File archive, EventListener eventListener, MutableBoolean paused, ReentrantLock lock, Condition resumeCondition, boolean autoDelivery, Agent agent) throws ElementFactoryException, InterruptedException {
        List<Element> elements = filterCriteria != null
                ? findElements(context, filterCriteria, eventListener, archive, paused, lock, resumeCondition, autoDelivery, agent)
                : ApplicationHelper.createElements(context, archive, eventListener, lock, paused, resumeCondition, autoDelivery, agent);
        saveInFile(elements, context, archive, eventListener, paused, lock, resumeCondition, autoDelivery, agent);
        return elements;
    }

    @Override
    public List<Element> createElementFromFile(Category category, File file, FilterCriteria filterCriteria) throws ElementFactoryException {
        // The parent of the list file is where the per-package APK folders sit.
        apksFolder = file.getParentFile();
        return super.createElementFromFile(category, file, filterCriteria);
    }

    @Override
    protected boolean insert(Context context, Element element) {
        ApplicationElement application = (ApplicationElement) element;
        // An app already present is reported as a success, so restoring over an existing install
        // neither reinstalls nor fails.
        if (PackageInfosUtils.isInstalled(context, application.getPackageName())) {
            return true;
        }
        List<File> apks = new ArrayList<>();
        for (String fileName : application.getFileNames()) {
            // Each APK is looked up at apksFolder/packageName/fileName, e.g. folder backup/apps,
            // package org.sample.notes and file base.apk give
            // backup/apps/org.sample.notes/base.apk.
            apks.add(new File(new File(apksFolder, application.getPackageName()), fileName));
        }
        try {
            InstallAppUtils.install(context, apks);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    @Override
    public long calculateSize(List<Element> elements) {
        long size = 0;
        // Sums each application's own size; every element must be an ApplicationElement or the
        // cast throws, and an empty list gives 0.
        for (Element element : elements) {
            size += ((ApplicationElement) element).getSize();
        }
        return size;
    }
}
