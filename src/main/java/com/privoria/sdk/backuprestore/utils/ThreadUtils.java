/*
 * Throws InterruptedException if the current thread is interrupted; isInterrupted leaves the flag
 * set.
 */
package com.privoria.sdk.backuprestore.utils;

public class ThreadUtils {
    public static void throwInterruptedExceptionIfInterrupted() throws InterruptedException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
        }
    }
}
