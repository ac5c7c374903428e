/*
 * Base for Runnable tasks that have the same pause and resume mechanism as PausableCallable, plus
 * a terminated flag and a completion callback. The three-argument constructor lets tasks share
 * pause state, but both constructors create a new terminated flag, so marking one task terminated
 * does not mark another. The callback is only stored and returned here.
 */
package com.privoria.sdk.backuprestore.utils;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.mutable.MutableBoolean;

public abstract class PausableRunnable implements Runnable {
    private OnComplete onComplete;
    private MutableBoolean paused;
    private ReentrantLock lock;
    private Condition resumeTriggerCondition;
    private MutableBoolean terminated;

    /**
     * Shares the given pause state, so the condition must be bound to the given lock.
     */
    public PausableRunnable(MutableBoolean paused, ReentrantLock lock, Condition resumeTriggerCondition) {
        this.paused = paused;
        this.lock = lock;
        this.resumeTriggerCondition = resumeTriggerCondition;
        this.terminated = new MutableBoolean(false);
    }

    public PausableRunnable() {
        this.paused = new MutableBoolean(false);
        this.lock = new ReentrantLock();
        this.resumeTriggerCondition = lock.newCondition();
        this.terminated = new MutableBoolean(false);
    }

    public final Condition getResumeTriggerCondition() {
        return resumeTriggerCondition;
    }

    public void setPaused(MutableBoolean paused) {
        this.paused = paused;
    }

    public OnComplete getOnComplete() {
        return onComplete;
    }

    public final MutableBoolean isPaused() {
        return paused;
    }

    public void setLock(ReentrantLock lock) {
        this.lock = lock;
    }

    public void setResumeTriggerCondition(Condition resumeTriggerCondition) {
        this.resumeTriggerCondition = resumeTriggerCondition;
    }

    public final ReentrantLock getLock() {
        return lock;
    }

    public boolean isTerminated() {
        return terminated.booleanValue();
    }

    public final void setOnComplete(OnComplete onComplete) {
        this.onComplete = onComplete;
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
     * Clears the flag and wakes all waiters under the lock; signalAll throws
     * IllegalMonitorStateException if the condition belongs to a different lock.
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

    /**
     * Writes the flag without taking the lock, unlike pause and resume.
     */
    public void setIsTerminated(boolean terminated) {
        this.terminated.setValue(terminated);
    }

    public interface OnComplete {
        void onComplete();
    }
}
