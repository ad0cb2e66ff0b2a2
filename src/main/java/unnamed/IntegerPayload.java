/*
 * Wraps an Integer result in a BaseResult tagged with type code TYPE.
 */
package unnamed;

import com.xm.ark.base.common.BaseResult;

public class IntegerPayload extends BaseResult<Integer> {
    public static final int TYPE = 1;

    public IntegerPayload(Integer result) {
        super(TYPE, result);
    }
}
