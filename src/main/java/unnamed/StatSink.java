package unnamed;

import org.json.JSONObject;

/**
 * Takes stat events: record stores one for a later batch, flush sends what is stored.
 */
public interface StatSink {

    /**
     * Storing and sending are separate, so record alone may not send.
     */
    void record(String eventName, JSONObject event);

    void flush();
}
