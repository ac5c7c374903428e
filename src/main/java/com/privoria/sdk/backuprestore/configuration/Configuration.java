/*
 * Holds the settings of an operation: a thread count of 1 by default, a root path that is null
 * until set, and auto delivery, which is false until set. needWaitUserAction is static, true by
 * default, and shared by every configuration in the process.
 */
package com.privoria.sdk.backuprestore.configuration;

/**
 * Settings of an operation: worker threads, root folder of the backup files, delivery of each
 * element to the agent.
 */
public class Configuration {
    private static boolean needWaitUserAction = true;

    private int nbThread = 1;
    private String rootPath;
    private boolean autoDelivery;

    public static Configuration init() {
        return new Configuration();
    }

    public static void setNeedWaitUserAction(boolean needWaitUserAction) {
        Configuration.needWaitUserAction = needWaitUserAction;
    }

    public static boolean isNeedWaitUserAction() {
        return needWaitUserAction;
    }

    public int getNbThread() {
        return nbThread;
    }

    public void setNbThread(int nbThread) {
        this.nbThread = nbThread;
    }

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public boolean isAutoDelivery() {
        return autoDelivery;
    }

    public void setAutoDelivery(boolean autoDelivery) {
        this.autoDelivery = autoDelivery;
    }
}
