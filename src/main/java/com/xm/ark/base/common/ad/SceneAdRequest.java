/*
 * A SceneAdPath that carries a fixed ad product id. Path ids are copied through the inherited
 * setters, so empty ones become DEFAULT_ID.
 */
package com.xm.ark.base.common.ad;

import androidx.annotation.NonNull;

public class SceneAdRequest extends SceneAdPath {

    private final String adProductId;

    /**
     * The implicit super() leaves both ids at DEFAULT_ID.
     */
    public SceneAdRequest(String productId) {
        this.adProductId = productId;
    }

    /**
     * A null path keeps the default ids.
     */
    public SceneAdRequest(String productId, SceneAdPath sceneAdPath) {
        this.adProductId = productId;
        applyPath(sceneAdPath);
    }

    /**
     * Copies only the other request's ids; its product id is replaced by productId.
     */
    public SceneAdRequest(String productId, SceneAdRequest sceneAdRequest) {
        this(productId);
        setModuleId(sceneAdRequest.getModuleId());
        setActivityId(sceneAdRequest.getActivityId());
    }

    public String getAdProductId() {
        return adProductId;
    }

    public String getProductId(){
        return adProductId;
    }

    public void applyPath(SceneAdPath sceneAdPath) {
        if (sceneAdPath != null) {
            setModuleId(sceneAdPath.getModuleId());
            setActivityId(sceneAdPath.getActivityId());
        }
    }

    @NonNull
    @Override
    public String toString() {
        String path = super.toString();
        return "adProductId：" + adProductId + ", " + path;
    }
}
