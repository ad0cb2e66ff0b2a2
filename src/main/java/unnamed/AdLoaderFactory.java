/*
 * Picks the concrete AdLoader for an ad source and a position config. The source type string
 * chooses a provider branch, and the config's integer ad type chooses the loader class within that
 * branch. Only the "GDT" branch builds anything, and every loader there gets the same six
 * constructor arguments unchanged. Any unhandled source or type makes the method return null, so
 * callers must check the result before using it.
 */
package unnamed;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

public class AdLoaderFactory {

    public static AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams requestParam, String adPositionId) {
        AdLoader loader = null;
        // Null inputs become sentinel values instead of being dereferenced. A null source becomes
        // the empty string, which falls to the outer default, and a null config becomes -1, which
        // matches no inner case. Either way the method returns null rather than throwing.
        String sourceType = adSource != null ? adSource.getSourceType() : "";
        int adType = positionConfigItem != null ? positionConfigItem.getAdType() : -1;
        // A switch on a String compares with equals, so the match is case-sensitive: a source type
        // of "gdt" would not enter the first branch.
        switch (sourceType) {
            case "GDT": {
                switch (adType) {
                    case 3:
                        loader = new NativeExpressBannerLoader(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
                        break;
                    case 22:
                        loader = new GdtLoaderType22(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
                        break;
                    case 23:
                        loader = new GdtLoaderType23(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
                        break;
                    case 6:
                        loader = new GdtLoaderType6(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
                        break;
                    case 7:
                        loader = new GdtLoaderType7(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
                        break;
                    case 8:
                        loader = new GdtLoaderType8(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
                        break;
                    case 9:
                        loader = new GdtInterstitialLoader(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
                        break;
                    case 10:
                        loader = new GdtLoaderType10(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
                        break;
                    case 11:
                        loader = new GdtLoaderType11(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
                        break;
                    case 12:
                        loader = new GdtLoaderType12(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
                        break;
                    case 13:
                        loader = new GdtLoaderType13(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
                        break;
                    // Ad types not listed here, for example 4 or -1, leave loader at its initial
                    // null, so the GDT branch can also return null.
                    default:
                        break;
                }
            }
            break;
            default: {
                loader = null;
            }
        }
        return loader;
    }
}
