/*
 * Checked exception with no message, signalling a missing key through its type alone.
 */
package com.ogury.analytics;

public class MissingKeyException extends Exception {
}
