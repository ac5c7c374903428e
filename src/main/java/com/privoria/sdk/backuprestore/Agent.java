/*
 * Delivers backup output for one category, one element or a list of categories, and returns
 * whether delivery succeeded.
 */
package com.privoria.sdk.backuprestore;

import com.privoria.sdk.backuprestore.element.Element;

import java.util.List;

public interface Agent {

    boolean perform(Category category);

    boolean perform(Element element);

    boolean perform(List<Category> categories);
}
