/*
 * Callbacks reporting backup progress at run, category and element level, plus waits for user
 * action and errors.
 */
package com.privoria.sdk.backuprestore.listener;

import com.privoria.sdk.backuprestore.Category;
import com.privoria.sdk.backuprestore.element.Element;

/**
 * simple listener event of category
 */
public interface EventListener {
    void onStart();

    void onStartCategory(Category category);

    void onCompleteCategory(Category category);

    /**
     * ApplicationHelper sends each element here first, then to onCompleteElement once its state is
     * final.
     */
    void onStartElement(Element element);

    void onWaitActionUser(ActionUserType actionUserType);

    void onCompleteElement(Element element);

    void onComplete();

    void onError(Exception e);
}
