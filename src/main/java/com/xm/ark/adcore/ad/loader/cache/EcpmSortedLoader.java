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
        // Higher eCPM sorts first; equal-eCPM loaders are ordered by identity hash code, so the
        // order between them is consistent in both directions.
        if (this.loader.getEcpmByProperty() > o.loader.getEcpmByProperty()) {
            return -1;
        }
        if (this.loader.getEcpmByProperty() < o.loader.getEcpmByProperty()) {
            return 1;
        }
        int byIdentity = Integer.compare(System.identityHashCode(this.loader), System.identityHashCode(o.loader));
        return byIdentity != 0 ? byIdentity : 1;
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
