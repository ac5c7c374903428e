/*
 * Backs up and restores the call log as a JSON list, leaving the reading, counting and writing of
 * call rows to CallLogsHelper; with filter criteria, counting goes through queryCriteria instead.
 */
package com.privoria.sdk.backuprestore.factory;

import android.content.Context;

import com.privoria.sdk.backuprestore.CategoryQuery;
import com.privoria.sdk.backuprestore.element.CallLogElement;
import com.privoria.sdk.backuprestore.element.Element;
import com.privoria.sdk.backuprestore.exception.ElementFactoryException;
import com.privoria.sdk.backuprestore.filter.FilterCriteria;
import com.privoria.sdk.backuprestore.helper.CallLogsHelper;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Calls of the call log, kept as a JSON list.
 */
public class CallLogElementFactory extends JsonElementFactory {
    private static CallLogElementFactory instance;

    private CallLogElementFactory() {
        super(0.01, 0.02);
    }

    public static synchronized CallLogElementFactory getInstance() {
        if (instance == null) {
            instance = new CallLogElementFactory();
        }
        return instance;
    }

    @Override
    protected Type getListType() {
        return new CallLogElementListType(this).getType();
    }

    @Override
    public CategoryQuery queryCategory(Context context, FilterCriteria filterCriteria) throws ElementFactoryException, InterruptedException {
        if (filterCriteria != null) {
            return queryCriteria(context, filterCriteria);
        }
        CategoryQuery categoryQuery = new CategoryQuery();
        // Without criteria the helper returns the count directly, with null passed for each
        // selection argument.
        categoryQuery.count = CallLogsHelper.queryElementsFromSystemWithSelections(context, null, null, null);
        return categoryQuery;
    }

    @Override
    public List<Element> createElementsFromSystem(Context context, FilterCriteria filterCriteria) throws ElementFactoryException {
        // The criteria are not passed on: the helper is called with null selections.
        return CallLogsHelper.createElementsFromSystemWithSelections(context, null, null, null);
    }

    @Override
    protected boolean insert(Context context, Element element) {
        // Every element restored here must be a CallLogElement; the helper's boolean is returned
        // as it is.
        return CallLogsHelper.insert(context, (CallLogElement) element);
    }
}
