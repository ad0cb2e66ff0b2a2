/*
 * Holds a shared business constant: the string key naming the page route used on return.
 */
package com.xm.ark.model;

public interface IBusinessConsts {
    // 返回时唤起页面的路由键
    String KEY_BACK_ROUTE = "back_route";
}
