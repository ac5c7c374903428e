/*
 * Stores four strings, decoded at class load, under keys 0 to 3 for
 * DataBinderMapperImpl.convertBrIdToString; any other key reads as null.
 */
package com.privoria.phone2phone;

import android.util.SparseArray;

class StatusMessages {

    static final SparseArray<String> messages = new SparseArray<>(5);

    static {
        messages.put(0, StringDecoder.decode(""));
        messages.put(1, StringDecoder.decode(""));
        messages.put(2, StringDecoder.decode(""));
        messages.put(3, StringDecoder.decode(""));
    }

    private StatusMessages() {}
}
