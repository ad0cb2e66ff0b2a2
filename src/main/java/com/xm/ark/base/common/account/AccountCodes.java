/*
 * Integer status codes for account results, grouped as 1–4, 11–13 and 21–23.
 */
package com.xm.ark.base.common.account;

/**
 * @Description 业务状态码
 */
public interface AccountCodes {

    int CODE_BASE = 1;

    int CODE_SECOND = 2;

    int CODE_THIRD = 3;

    int CODE_FOURTH = 4;


    int CODE_ELEVEN = 11;

    int CODE_TWELVE = 12;

    int CODE_THIRTEEN = 13;


    int CODE_TWENTY_ONE = 21;

    int CODE_TWENTY_TWO = 22;

    int CODE_TWENTY_THREE = 23;


}
