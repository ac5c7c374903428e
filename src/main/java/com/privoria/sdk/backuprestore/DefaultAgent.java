package com.privoria.sdk.backuprestore;

import com.privoria.sdk.backuprestore.element.Element;

import java.util.List;

/**
 * Agent used until the application sets its own: delivers nothing further and accepts every result.
 */
public class DefaultAgent implements Agent {
    /**
     * Every perform returns true and does nothing, so no category, element or list is ever
     * refused.
     */
    @Override
    public boolean perform(Category category) {
        return true;
    }

    @Override
    public boolean perform(Element element) {
        return true;
    }

    @Override
    public boolean perform(List<Category> categories) {
        return true;
    }
}
