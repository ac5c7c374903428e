package com.privoria.sdk.backuprestore;

import android.content.Context;
import android.net.Uri;

import com.privoria.sdk.backuprestore.configuration.Configuration;
import com.privoria.sdk.backuprestore.filter.FilterManager;
import com.privoria.sdk.backuprestore.handler.ExecutorServiceManager;
import com.privoria.sdk.backuprestore.listener.EventListener;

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

    public abstract void performOperation(List<Category> categories, EventListener eventListener);

    abstract List<Future<Category>> queryCategories(Uri[] uris, CategoryType... categoryTypes);

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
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
        return operator.getEstimationByElement(categoryType, count);
    }
}
