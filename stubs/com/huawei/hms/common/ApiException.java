package com.huawei.hms.common;

/**
 * Stand-in for Huawei HMS's ApiException (push service, not served).
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
