/*
 * Unchecked exception that adds nothing to IllegalArgumentException; each constructor forwards to
 * the matching superclass constructor, so handlers for IllegalArgumentException also catch it.
 */
package com.torvinia.dehu.util;

public class MyCalcException extends IllegalArgumentException {
    public MyCalcException() {
    }

    public MyCalcException(String message, Throwable cause) {
        super(message, cause);
    }

    public MyCalcException(String s) {
        super(s);
    }

    public MyCalcException(Throwable cause) {
        super(cause);
    }
}
