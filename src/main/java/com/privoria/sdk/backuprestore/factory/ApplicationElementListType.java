package com.privoria.sdk.backuprestore.factory;

import com.privoria.sdk.backuprestore.element.ApplicationElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

// Gson type token for a list of application elements.
class ApplicationElementListType extends TypeToken<List<ApplicationElement>> {
    final ApplicationElementFactory factory;

    ApplicationElementListType(ApplicationElementFactory factory) {
        this.factory = factory;
    }
}
