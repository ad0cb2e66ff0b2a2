package unnamed;

import com.xm.ark.base.common.BaseResult;

/**
 * EventBus event carrying a message for the open web pages; what 0 forwards it to the page.
 */
public class WebMessageEvent extends BaseResult<WebMessageData> {

    /**
     * With what 0, data's value goes to the page callback named by its key.
     */
    public WebMessageEvent(int what, WebMessageData data) {
        super(what, data);
    }
}
