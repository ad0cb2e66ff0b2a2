package com.xm.ark.base.beans.ali;

import java.io.Serializable;

import lombok.Data;

/**
 * The Alipay account an authorization returned.
 */
@Data
public class AliLoginInfo implements Serializable {
    /**
     * This is the only account field the bean keeps from an authorization.
     */
    private String aliUserId;
}
