package com.tencent.ysdk.framework.dynamic.exception;

/**
 * Thrown by Reflect when a class, method or field can't be found or a call fails; the cause is
 * the underlying reflection error (or the exception thrown by the called method).
 */
public class ReflectException extends RuntimeException {

    public ReflectException(String message) {
        super(message);
    }

    public ReflectException(String message, Throwable cause) {
        super(message, cause);
    }
}
