package unnamed;

/**
 * A message for the web page: the key names the JS callback, the value is its payload.
 */
public class WebMessageData {

    private final String key;
    private final String value;

    public WebMessageData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * Same as getKey: the key is the callback name.
     */
    public String getCallbackName() {
        return key;
    }

    /**
     * Same as getValue: the value is the payload.
     */
    public String getMessage() {
        return value;
    }
}
