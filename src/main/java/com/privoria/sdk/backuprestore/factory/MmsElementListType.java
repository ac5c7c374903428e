package com.privoria.sdk.backuprestore.factory;

import com.privoria.sdk.backuprestore.element.MmsElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

// Gson type token for a list of MMS elements.
class MmsElementListType extends TypeToken<List<MmsElement>> {
    final MmsElementFactory factory;

    MmsElementListType(MmsElementFactory factory) {
        this.factory = factory;
    }
}
