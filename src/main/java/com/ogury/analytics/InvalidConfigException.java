/*
 * Checked exception with no message, marking a config as invalid through its type alone.
 */
package com.ogury.analytics;

public class InvalidConfigException extends Exception {
}
