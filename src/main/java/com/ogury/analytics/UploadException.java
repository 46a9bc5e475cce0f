/*
 * A checked exception with no message or cause of its own.
 */
package com.ogury.analytics;

public class UploadException extends Exception {
}
