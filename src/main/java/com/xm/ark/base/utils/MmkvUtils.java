package com.xm.ark.base.utils;

import com.tencent.mmkv.MMKV;

/**
 * Named MMKV stores (one per name).
 */
public class MmkvUtils {

    private MmkvUtils() {
    }

    public static MMKV getMmkv(String name) {
        // The same name always reaches the same store.
        return MMKV.mmkvWithID(name);
    }
}
