package unnamed;

import com.xm.ark.adcore.ad.loader.AdLoader;

import java.util.Comparator;

/**
 * Orders cached loaders best first: higher ecpm first; null entries go last.
 */
public class PriorityComparator implements Comparator<AdLoader> {

    @Override
    public int compare(AdLoader first, AdLoader second) {
        if (first == second) {
            return 0;
        }
        if (first == null) {
            return 1;
        }
        if (second == null) {
            return -1;
        }
        // The arguments are swapped so higher ecpm sorts first. Double.compare ranks NaN highest,
        // so a NaN ecpm sorts first.
        return Double.compare(second.getEcpmByProperty(), first.getEcpmByProperty());
    }
}
