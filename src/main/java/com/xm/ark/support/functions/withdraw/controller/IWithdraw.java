package com.xm.ark.support.functions.withdraw.controller;

import com.xm.ark.adcore.core.ResultCallback;
import com.xm.ark.support.functions.withdraw.data.WithdrawError;

import org.json.JSONObject;

/**
 * Outside withdraw requests: newRequest, then success / fail, then one send method.
 */
public interface IWithdraw {

    /**
     * Call first; listeners given after it belong to the request the next send method makes.
     */
    IWithdraw newRequest();

    /**
     * Returns an IWithdraw so the setup calls chain up to the send method.
     */
    IWithdraw success(ResultCallback<JSONObject> listener);

    IWithdraw fail(ResultCallback<WithdrawError> listener);

    /**
     * 外部提现-提现
     */
    void withdraw();

    /**
     * 外部提现-任务列表
     */
    void withdrawTasks();

    /**
     * 自定义提现申请
     */
    void customizeWithdrawApply(int accountType, double withdrawMoney, int withdrawType);

    void customizeWithdrawApply(String sysCode, int accountType, double withdrawMoney, int withdrawType);
}
