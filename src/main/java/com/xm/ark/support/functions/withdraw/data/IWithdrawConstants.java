/*
 * Holds the relative paths of the withdrawal endpoints in a nested interface, where each field is
 * implicitly public static final. WithdrawNetController and WithdrawOutsideController combine
 * these paths with a service base URL to form request URLs.
 */
package com.xm.ark.support.functions.withdraw.data;

public interface IWithdrawConstants {

    interface INetPath {

        /**
         * 提现申请
         */
        String WITHDRAW = "/api/withDrawal";

        /**
         * 积分提现申请
         */
        String POINTS_WITHDRAW_WITH_DRAW_APPLY = "/api/pointsWithdraw/withdrawApply";

        /**
         * 提现列表
         */
        String POINTS_WITHDRAW_PAGE = "/api/pointsWithdraw/page";

        /**
         * 提现列表V2
         */
        String POINTS_WITHDRAW_PAGE2 = "/api/pointsWithdraw/pageV2";


        /**
         * 自定义提现申请
         */
        String WITHDRAW_CUSTOMIZE_WITH_DRAW_APPLY = "/api/withdraw/customizeWithdrawApply";

        /**
         * 外部提现-提现
         */
        String WITHDRAW_OUTSIDE = "/api/taskWithdraw/withdraw";

        /**
         * 外部提现-任务列表
         */
        String WITHDRAW_OUTSIDE_TASKS = "/api/taskWithdraw/page";
    }
}
