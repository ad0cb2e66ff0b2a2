package com.xm.ark.base.common;

/**
 * An event or result: what it is (a type or code) and the data it carries.
 */
public class BaseResult<T> {

    /**
     * what and data are fixed at construction, since there are no setters. The no-argument
     * constructor leaves them as 0 and null.
     */
    private int what;
    private T data;

    public BaseResult() {
    }

    public BaseResult(int what) {
        this.what = what;
    }

    public BaseResult(int what, T data) {
        this.what = what;
        this.data = data;
    }

    public int getWhat() {
        return what;
    }

    public T getData() {
        return data;
    }
}
