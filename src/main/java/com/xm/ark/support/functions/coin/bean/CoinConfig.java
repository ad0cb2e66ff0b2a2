package com.xm.ark.support.functions.coin.bean;

import java.io.Serializable;

/**
 * Config of one coin (credit) type.
 */
public class CoinConfig implements Serializable {

    /**
     * fastjson fills these through the setters, so the names must match the server keys.
     */
    private String creditType;

    private String name;

    public String getCreditType() {
        return creditType;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
