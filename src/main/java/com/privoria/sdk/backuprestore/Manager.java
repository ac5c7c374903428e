/*
 * Holds what both managers share: the Operator that runs one category, the agent each result is
 * given to, the Configuration and the FilterManager. Construction resets the static executor to
 * the configuration's thread count. pause and cancel act on that same static executor, so they
 * reach whatever operation it is running, not only this manager's.
 */
package com.privoria.sdk.backuprestore;

import android.content.Context;
import android.net.Uri;

import com.privoria.sdk.backuprestore.configuration.Configuration;
import com.privoria.sdk.backuprestore.filter.FilterManager;
import com.privoria.sdk.backuprestore.handler.ExecutorServiceManager;
import com.privoria.sdk.backuprestore.listener.EventListener;
import com.privoria.sdk.backuprestore.utils.ContextUtils;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Common part of the backup and restore managers: configuration, filters, delivery agent and the
 * control of the running operation.
 */
public abstract class Manager {
    Operator operator;
    Context context;
    Agent agent;
    Configuration configuration;
    FilterManager filterManager;

    /**
     * The default agent, configuration and filters, and a new thread pool for the configuration.
     */
    Manager(Context context, Operator operator) {
        // The application context is stored in ContextUtils, which is static state shared by every
        // manager.
        ContextUtils.setApplicationContext(context.getApplicationContext());
        this.operator = operator;
        this.context = context;
        this.agent = new DefaultAgent();
        this.configuration = Configuration.init();
        this.filterManager = new FilterManager();

        // The pool is static, so terminating and resizing it here also affects any manager created
        // earlier.
        ExecutorServiceManager.terminate();
        ExecutorServiceManager.setNbThread(this.configuration.getNbThread());
    }

    public abstract void performOperation(List<Category> categories, EventListener eventListener);

    abstract List<Future<Category>> queryCategories(Uri[] uris, CategoryType... categoryTypes);

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        // The pool's thread count follows the new configuration at once.
        ExecutorServiceManager.setNbThread(configuration.getNbThread());
    }

    public void setFilterManager(FilterManager filterManager) {
        this.filterManager = filterManager;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
    }

    public void pauseOperation() {
        ExecutorServiceManager.getInstance().pause();
    }

    public void cancelOperation() {
        ExecutorServiceManager.getInstance().cancel();
    }

    public double getEstimation(CategoryType categoryType, int count) {
        // Goes through the operator, whose shown implementation returns the save estimation for
        // the type and count.
        return operator.getEstimationByElement(categoryType, count);
    }
}
