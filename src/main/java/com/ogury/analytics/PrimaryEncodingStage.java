/*
 * An EncodingStage built with the digest algorithm name MD5.
 */
package com.ogury.analytics;

public class PrimaryEncodingStage extends EncodingStage {
    public PrimaryEncodingStage() {
        super("MD5");
    }
}
