package unnamed;

import org.json.JSONObject;

/**
 * Where a batch of stored stat events is sent.
 */
public interface StatConfig {

    /**
     * Posts one batch; the body is the one StatUploader built.
     */
    void upload(JSONObject requestData);
}
