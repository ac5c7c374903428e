/*
 * Base for Callable tasks that another thread can pause and resume. The paused flag, lock and
 * condition work as one unit: pause and resume change the flag while holding the lock, and resume
 * wakes every thread awaiting the condition. Passing the same three objects to several tasks lets
 * one pause or resume act on all of them.
 */
package com.privoria.sdk.backuprestore.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

public abstract class PausableCallable<T> implements Callable<T> {

    private MutableBoolean paused;
    private ReentrantLock lock;
    private Condition resumeTriggerCondition;

    public PausableCallable() {
        this.paused = new MutableBoolean(false);
        this.lock = new ReentrantLock();
        this.resumeTriggerCondition = lock.newCondition();
    }

    /**
     * The condition must come from this lock, because resume signals it while holding only this
     * lock.
     */
    public PausableCallable(MutableBoolean paused, ReentrantLock lock, Condition resumeTriggerCondition) {
        this.paused = paused;
        this.lock = lock;
        this.resumeTriggerCondition = resumeTriggerCondition;
    }

    public final Condition getResumeTriggerCondition() {
        return resumeTriggerCondition;
    }

    public final MutableBoolean isPaused() {
        return paused;
    }

    public final ReentrantLock getLock() {
        return lock;
    }

    public void setLock(ReentrantLock lock) {
        this.lock = lock;
    }

    public void setPaused(MutableBoolean paused) {
        this.paused = paused;
    }

    public void setResumeTriggerCondition(Condition resumeTriggerCondition) {
        this.resumeTriggerCondition = resumeTriggerCondition;
    }

    public final void pause() {
        lock.lock();
        try {
            paused.setValue(true);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Uses signalAll rather than signal, so every waiter sharing this condition rechecks the flag.
     */
    public final void resume() {
        lock.lock();
        try {
            paused.setValue(false);
            resumeTriggerCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

}
