/*
 * Checked exception with no message or cause, carrying meaning only through its type.
 */
package com.ogury.analytics;

public class ConfigException extends Exception {
}
