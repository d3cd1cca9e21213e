/*
 * Generic reply envelope of status code, message and typed payload; from outside, code and data
 * can only be read.
 */
package com.example.zhongqi.http;

public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }
}
