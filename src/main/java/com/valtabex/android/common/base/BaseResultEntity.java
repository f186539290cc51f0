package com.valtabex.android.common.base;

/**
 * The server's answer to every call: code 200 with data, or a failure code with its message.
 */
public class BaseResultEntity<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
