package com.privoria.sdk.backuprestore.factory;

import com.privoria.sdk.backuprestore.element.SmsElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

// Gson type token for a list of SMS elements.
class SmsElementListType extends TypeToken<List<SmsElement>> {
    final SmsElementFactory factory;

    SmsElementListType(SmsElementFactory factory) {
        this.factory = factory;
    }
}
