/*
 * Checked init failure, thrown either on its own or wrapping the exception that caused it.
 */
package com.ogury.analytics;

public class InitException extends Exception {
    public InitException() {
    }

    public InitException(Exception cause) {
        super(cause);
    }
}
