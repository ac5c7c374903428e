/*
 * Checkpoint for pausable work. It throws at once if the current thread is interrupted, then
 * blocks while the shared paused flag is set until the condition is signalled. It takes the same
 * lock, flag and condition that PausableRunnable and PausableCallable expose.
 */
package com.privoria.sdk.backuprestore.utils;

import com.privoria.sdk.backuprestore.exception.ElementFactoryException;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

public final class ThreadLockHelper {
    public static void checkThreadLock(ReentrantLock lock, MutableBoolean paused, Condition resumeTriggerCondition) throws InterruptedException{

        if(Thread.currentThread().isInterrupted()){
            Logger.trace(4, InstallAppUtils.decodeString( "") + Thread.currentThread().getName() + ElementFactoryException.decodeString( ""));
            throw new InterruptedException(InstallAppUtils.decodeString( ""));
        }

        lock.lock();
        try {
            // This is a loop rather than an if, because await can wake spuriously or after the
            // flag was set again.
            while (paused.booleanValue()){
                Logger.trace(4, ElementFactoryException.decodeString( "")+Thread.currentThread().getName()+InstallAppUtils.decodeString( ""));

                resumeTriggerCondition.await();
            }
        } catch (InterruptedException ie){
            // await clears the interrupt status when it throws, so the status is restored before
            // rethrowing.
            Thread.currentThread().interrupt();

            throw new InterruptedException(ElementFactoryException.decodeString( ""));
        } finally {
            lock.unlock();
        }

    }

    /**
     * XORs each character with a key chosen by its distance from the end: 0x20 for the last, 0x6
     * for the one before, and so on alternately.
     */
    public static String decodeString(String paramString) {
        char[] arrayOfChar = new char[paramString.length()];
        int j;
        for (int i = j = arrayOfChar.length - 1; i >= 0; i = j) {
            char ch = paramString.charAt(j);
            arrayOfChar[j] = (char)(ch ^ 0x20);
            if (--i < 0)
                break;
            arrayOfChar[i] = (char)(paramString.charAt(i) ^ 0x6);
            j = --i;
        }
        return new String(arrayOfChar);

    }
}
