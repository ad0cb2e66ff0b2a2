package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;

/*
 * 按 ecpm 从高到低排序的 AdLoader 包装
 */
public class EcpmSortedLoader implements Comparable<EcpmSortedLoader> {
    public final AdLoader loader;

    public EcpmSortedLoader(AdLoader loader) {
        this.loader = loader;
    }

    @Override
    public int compareTo(EcpmSortedLoader o) {
        // Identity, not equal eCPM, yields 0, so two distinct loaders never compare equal; a
        // sorted set keeps both.
        if (this.loader == o.loader) {
            return 0;
        }
        // Higher eCPM sorts first; ties fall through to 1, so the order between equal-eCPM loaders
        // is not symmetric and may break TreeSet or sort contracts.
        if (this.loader.getEcpmByProperty() > o.loader.getEcpmByProperty()) {
            return -1;
        }
        return 1;
    }

    @Override
    public String toString() {
        // Sorting uses getEcpmByProperty while this text prints getEcpm; the two may differ.
        return "{" +
                "level=" + loader.getPriorityS() +
                "，index=" + loader.getWeightL() +
                "，positionId=" + loader.getPositionId() +
                "，adSource=" + loader.getSource().getSourceType() +
                "，ecpm=" + loader.getEcpm() +
                '}';
    }

}
