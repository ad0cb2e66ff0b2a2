/*
 * Builds the two login URLs and the registration URL by appending fixed service paths to the
 * commerce share base URL, which is read once when the class loads.
 */
package unnamed;

import com.xm.ark.base.net.NetParams;

/**
 * 账户API地址
 */
public class AccountApiUrls {
    private static final String baseUrl = NetParams.getCommerceShareUrl();

    /**
     * 登录
     */
    static final String loginUrl = baseUrl + "commerce_common_service/api/game/account/login";
    static final String login2Url = baseUrl + "commerce_common_service/api/game/account/login2";

    /**
     * 注册
     */
    static final String registerUrl = baseUrl + "commerce_common_service/api/game/account/register";

}
