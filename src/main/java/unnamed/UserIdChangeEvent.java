package unnamed;

import com.xm.ark.base.common.BaseResult;

/**
 * EventBus event posted when the user identity changes; what 1 means a new identity was set.
 */
public class UserIdChangeEvent extends BaseResult<String> {

    /**
     * With what 1, userId is the new identity.
     */
    public UserIdChangeEvent(int what, String userId) {
        super(what, userId);
    }
}
