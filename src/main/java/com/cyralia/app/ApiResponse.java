/*
 * Envelope for every server reply; it has no setters, and Gson fills its fields when NetworkUtils
 * converts a reply.
 */
package com.cyralia.app;

/**
 * 服务器的统一返回：code 为 0 表示成功，否则 msg 说明原因
 */
public class ApiResponse<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
