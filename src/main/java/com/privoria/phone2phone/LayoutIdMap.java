/*
 * Maps six tag strings, each decoded through StringDecoder at class load, to layout resource IDs.
 * DataBinderMapperImpl.getLayoutId reads the map, and the private constructor prevents instances.
 */
package com.privoria.phone2phone;

import java.util.HashMap;

class LayoutIdMap {

    static final HashMap<String, Integer> layoutIds = new HashMap<>(6);

    static {
        layoutIds.put(StringDecoder.decode(""), R.layout.footer);
        layoutIds.put(StringDecoder.decode(""), R.layout.header_explain);
        layoutIds.put(StringDecoder.decode(""), R.layout.layout_fragment_emitter);
        layoutIds.put(StringDecoder.decode(""), R.layout.layout_fragment_receiver);
        layoutIds.put(StringDecoder.decode(""), R.layout.layout_result);
        layoutIds.put(StringDecoder.decode(""), R.layout.layout_transfer);
    }

    private LayoutIdMap() {}
}
