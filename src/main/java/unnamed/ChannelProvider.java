package unnamed;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each loader the load channel of its ad source. CSJ, GDT, KuaiShou and baidu have a channel
 * each; every other source shares one. The caps come from the global config's channel concurrency
 * (0 or unset means no cap) and are applied on every lookup, so a new config takes effect at once.
 */
public class ChannelProvider {

    private static final String OTHER = "其他";
    private static final Map<String, SourceChannel> CHANNELS = new HashMap<>();

    /**
     * The source's cap comes from the global config at each call. Without a config, every source
     * has no cap.
     */
    public LoadLimiter getLimiter(AdLoader loader) {
        String sourceType = loader.getSource() != null ? loader.getSource().getSourceType() : null;
        GlobalConfigBean config = ConfigCache.getGlobalConfig();
        GlobalConfigBean.ChannelConcurrentConfig concurrent = config != null ? config.channelConcurrentConfig : null;
        String name;
        int max;
        if ("CSJ".equals(sourceType)) {
            name = "CSJ";
            max = concurrent != null ? concurrent.csjConcurrency : 0;
        } else if ("GDT".equals(sourceType)) {
            name = "GDT";
            max = concurrent != null ? concurrent.gdtConcurrency : 0;
        } else if ("KuaiShou".equals(sourceType)) {
            name = "KuaiShou";
            max = concurrent != null ? concurrent.ksConcurrency : 0;
        } else if ("baidu".equals(sourceType)) {
            name = "baidu";
            max = concurrent != null ? concurrent.bdConcurrency : 0;
        } else {
            name = OTHER;
            max = concurrent != null ? concurrent.totalConcurrency : 0;
        }
        SourceChannel channel;
        // Each name gets one channel for the life of the process, so loaders of the same source
        // always share its slots.
        synchronized (CHANNELS) {
            channel = CHANNELS.get(name);
            if (channel == null) {
                channel = new SourceChannel(name);
                CHANNELS.put(name, channel);
            }
        }
        // Zero or a negative setting means no cap. The value is written on every lookup, so the
        // latest config wins even for a channel already in use.
        channel.setMaxConcurrency(max > 0 ? max : Integer.MAX_VALUE);
        return channel;
    }

    private static final class SourceChannel extends AbstractLoadLimiter {
        private final String name;

        SourceChannel(String name) {
            this.name = name;
        }

        @Override
        public String getChannelName() {
            return name;
        }
    }
}
