/*
 * Runs one category on the shared pool, giving the operator the manager's configuration and agent
 * along with the task's pause flag, lock and resume condition. An OperationFailureException is
 * logged and not rethrown. In every case the task is then marked terminated, and its completion
 * callback is called if one is set.
 */
package com.privoria.sdk.backuprestore;

import com.privoria.sdk.backuprestore.exception.OperationFailureException;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.Logger;
import com.privoria.sdk.backuprestore.utils.PausableRunnable;

/**
 * Task running the operation of one category on the manager's thread pool.
 */
public class OperationTask extends PausableRunnable {
    private final Manager manager;
    private final Category category;
    private final EventListener eventListener;

    OperationTask(Manager manager, Category category, EventListener eventListener) {
        super();
        this.manager = manager;
        this.category = category;
        this.eventListener = eventListener;
    }

    @Override
    public void run() {
        try {
            manager.operator.performOperationForCategories(category, manager.configuration, eventListener, isPaused(), getLock(), getResumeTriggerCondition(), manager.agent);
        } catch (OperationFailureException e) {
            new Logger().e(e.getMessage());
        } finally {
            setIsTerminated(true);
            if (getOnComplete() != null) {
                getOnComplete().onComplete();
            }
        }
    }
}
