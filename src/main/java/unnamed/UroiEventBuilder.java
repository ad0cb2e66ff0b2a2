package unnamed;

import com.bytedance.uroi.sdk.stats.sdk.ad.enums.UROIAdEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One UROI ad event (request, fill, show, click) with its position, network and price.
 */
public class UroiEventBuilder {

    private final String adPositionId;
    private final UROIAdEnum.Operate operate;
    private final UROIAdEnum.ADN adn;
    private final boolean isAdShow;
    private final String pageSource;
    private final String sdkVersion;
    private final String priceInfo;
    private final UROIAdEnum.UnionType unionType;
    private final String price;

    /**
     * Copies the builder's values, so later builder changes don't reach this event.
     */
    private UroiEventBuilder(Builder builder) {
        this.adPositionId = builder.adPositionId;
        this.operate = builder.operate;
        this.adn = builder.adn;
        this.isAdShow = builder.isAdShow;
        this.pageSource = builder.pageSource;
        this.sdkVersion = builder.sdkVersion;
        this.priceInfo = builder.priceInfo;
        this.unionType = builder.unionType;
        this.price = builder.price;
    }

    /**
     * Keys are the wire names, and enums go by name. org.json's put with a null value removes the
     * key, so unset fields are left out rather than sent as null.
     */
    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("ad_position_id", adPositionId);
        json.put("operate", operate != null ? operate.name() : null);
        json.put("adn", adn != null ? adn.name() : null);
        // Always present, and false when isAdShow was never set.
        json.put("is_ad_show", isAdShow);
        json.put("page_source", pageSource);
        json.put("sdk_version", sdkVersion);
        json.put("price_info", priceInfo);
        json.put("union_type", unionType != null ? unionType.name() : null);
        json.put("price", price);
        return json;
    }

    /**
     * Every setter is optional and build() checks nothing, so an event may lack its position,
     * operate or network.
     */
    public static class Builder {
        private String adPositionId;
        private UROIAdEnum.Operate operate;
        private UROIAdEnum.ADN adn;
        private boolean isAdShow;
        private String pageSource;
        private String sdkVersion;
        private String priceInfo;
        private UROIAdEnum.UnionType unionType;
        private String price;

        public Builder adPositionId(String adPositionId) {
            this.adPositionId = adPositionId;
            return this;
        }

        public Builder operate(UROIAdEnum.Operate operate) {
            this.operate = operate;
            return this;
        }

        public Builder adn(UROIAdEnum.ADN adn) {
            this.adn = adn;
            return this;
        }

        public Builder isAdShow(boolean isAdShow) {
            this.isAdShow = isAdShow;
            return this;
        }

        public Builder pageSource(String pageSource) {
            this.pageSource = pageSource;
            return this;
        }

        public Builder sdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder priceInfo(String priceInfo) {
            this.priceInfo = priceInfo;
            return this;
        }

        public Builder unionType(UROIAdEnum.UnionType unionType) {
            this.unionType = unionType;
            return this;
        }

        public Builder price(String price) {
            this.price = price;
            return this;
        }

        /**
         * Each call makes a new event from the current values, so one builder can yield several
         * events.
         */
        public UroiEventBuilder build() {
            return new UroiEventBuilder(this);
        }
    }
}
