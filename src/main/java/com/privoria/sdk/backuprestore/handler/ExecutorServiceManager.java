package com.privoria.sdk.backuprestore.handler;

import com.privoria.sdk.backuprestore.OperationTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The thread pool the operations run on. Termination listeners are called once every operation
 * task given to the pool has ended; pause holds the running tasks at their next element, cancel
 * stops them all.
 */
public class ExecutorServiceManager {
    private static ExecutorServiceManager instance;
    /**
     * Read only when a pool is created.
     */
    private static int nbThread = 1;

    private final ExecutorService executorService;
    private final List<Runnable> terminationListeners = new ArrayList<>();
    private final List<OperationTask> tasks = new ArrayList<>();

    private ExecutorServiceManager() {
        executorService = Executors.newFixedThreadPool(nbThread);
    }

    public static synchronized ExecutorServiceManager getInstance() {
        if (instance == null) {
            instance = new ExecutorServiceManager();
        }
        return instance;
    }

    /**
     * Stops the current pool; the next getInstance starts a new one.
     */
    public static synchronized void terminate() {
        if (instance != null) {
            instance.executorService.shutdownNow();
            instance = null;
        }
    }

    /**
     * Applies to the pool started next: the current one, if idle, is replaced.
     */
    public static synchronized void setNbThread(int nbThread) {
        // Values below 1 become 1.
        ExecutorServiceManager.nbThread = Math.max(1, nbThread);
        // Only an idle pool is replaced; a busy one keeps its size until it is terminated.
        if (instance != null && instance.tasks.isEmpty()) {
            terminate();
        }
    }

    public <T> Future<T> execute(Callable<T> callable) {
        return executorService.submit(callable);
    }

    public void execute(OperationTask operationTask) {
        synchronized (this) {
            // Added before submission, so a task that ends at once still finds itself in the list.
            tasks.add(operationTask);
        }
        // Set before the task is submitted, so the callback exists before the task can run.
        operationTask.setOnComplete(() -> onTaskComplete(operationTask));
        executorService.execute(operationTask);
    }

    public synchronized void registerTerminationListener(Runnable listener) {
        terminationListeners.add(listener);
    }

    private void onTaskComplete(OperationTask operationTask) {
        // Listeners are copied under the lock and run outside it, so no listener holds this
        // manager's lock.
        List<Runnable> listeners = new ArrayList<>();
        synchronized (this) {
            tasks.remove(operationTask);
            if (tasks.isEmpty()) {
                listeners.addAll(terminationListeners);
                // Each listener runs once; it must register again for the next batch.
                terminationListeners.clear();
            }
        }
        for (Runnable listener : listeners) {
            listener.run();
        }
    }

    public synchronized void pause() {
        for (OperationTask task : tasks) {
            task.pause();
        }
    }

    public synchronized void resume() {
        for (OperationTask task : tasks) {
            task.resume();
        }
    }

    /**
     * Interrupts every task, paused ones included; their termination listeners are dropped.
     */
    public void cancel() {
        // Same lock as terminate, so getInstance can't hand out this pool while it is being shut
        // down.
        synchronized (ExecutorServiceManager.class) {
            synchronized (this) {
                terminationListeners.clear();
                // Once cleared, tasks that end later find no listeners to run.
                tasks.clear();
            }
            // A pool that is no longer the current instance is shut down without clearing
            // instance.
            if (instance == this) {
                terminate();
            } else {
                executorService.shutdownNow();
            }
        }
    }
}
