package unnamed;

import com.xm.ark.base.common.BaseResult;

/**
 * EventBus event that names (by its unique flag) the web view that may receive web messages.
 */
public class WebNotifyEvent extends BaseResult<String> {

    /**
     * data is the unique flag of the web view allowed to receive messages.
     */
    public WebNotifyEvent(int what, String data) {
        super(what, data);
    }
}
