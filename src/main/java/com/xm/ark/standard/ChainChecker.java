package com.xm.ark.standard;

import com.xm.ark.adcore.ad.loader.AdLoader;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * 检测广告加载链表是否成环
 */
public final class ChainChecker {

    private ChainChecker() {
    }

    /**
     * Walks the next-loader chain from head. Returns null for a chain without a cycle; otherwise
     * {the loader whose next link closes the loop, the loader that link points back to}.
     */
    public static AdLoader[] check(AdLoader head) {
        // Identity map, so only the very same object seen twice counts as a loop; loaders that are
        // merely equal() stay separate nodes.
        Map<AdLoader, Boolean> visited = new IdentityHashMap<>();
        AdLoader previous = null;
        AdLoader current = head;
        while (current != null) {
            if (visited.containsKey(current)) {
                // For example, A→B→C→B returns {C, B}, and a self-link A→A returns {A, A}. A null
                // head returns null.
                return new AdLoader[]{previous, current};
            }
            visited.put(current, Boolean.TRUE);
            previous = current;
            current = current.getNextLoader();
        }
        return null;
    }
}
