/*
 * Unchecked exception whose constructors each hand their arguments straight to RuntimeException,
 * so methods can throw it without declaring it.
 */
package com.zalridor.practice.supercalculatorjava.entity;

public class BizMsgException extends RuntimeException {

    public BizMsgException() {
        super();
    }

    public BizMsgException(String message) {
        super(message);
    }

    public BizMsgException(String message, Throwable cause) {
        super(message, cause);
    }

    public BizMsgException(Throwable cause) {
        super(cause);
    }

    /**
     * Passing false for writableStackTrace skips capturing the stack trace, and false for
     * enableSuppression makes suppressed exceptions get dropped.
     */
    public BizMsgException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
