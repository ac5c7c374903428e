package com.privoria.sdk.backuprestore.factory;

import com.privoria.sdk.backuprestore.element.CallLogElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

// Gson type token for a list of call log elements.
class CallLogElementListType extends TypeToken<List<CallLogElement>> {
    final CallLogElementFactory factory;

    CallLogElementListType(CallLogElementFactory factory) {
        this.factory = factory;
    }
}
