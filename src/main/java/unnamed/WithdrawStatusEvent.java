package unnamed;

import com.xm.ark.base.common.BaseResult;
import com.xm.ark.support.functions.withdraw.data.WithdrawBean;

/**
 * EventBus event of a withdraw request: 1 started, 2 succeeded (with the result), 3 failed.
 */
public class WithdrawStatusEvent extends BaseResult<WithdrawBean> {

    public WithdrawStatusEvent(int what) {
        super(what);
    }

    public WithdrawStatusEvent(int what, WithdrawBean data) {
        super(what, data);
    }
}
