package unnamed;

import com.xm.ark.adcore.ad.adsources.hudong_ad.data.HdAdData;

/**
 * Receives the interactive (hudong) ad HdAdLoader loaded for a position. Nothing is called when no
 * ad could be loaded.
 */
public interface HdAdListener {

    /**
     * Called only for an ad that has an image. Nothing is called on no data, a failed request or a
     * missing image.
     */
    void onAdLoaded(HdAdData data);
}
