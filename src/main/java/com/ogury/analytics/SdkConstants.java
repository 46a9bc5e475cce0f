/*
 * Holds the package prefix that tells the SDK's classes from the host's.
 */
package com.ogury.analytics;

public class SdkConstants {
    /**
     * Classes whose name contains this are the SDK's.
     */
    public static final String PACKAGE_NAME = "com.ogury";
}
