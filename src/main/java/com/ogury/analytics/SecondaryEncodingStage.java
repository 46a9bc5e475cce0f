/*
 * An EncodingStage built with the digest algorithm name SHA-256.
 */
package com.ogury.analytics;

public class SecondaryEncodingStage extends EncodingStage {
    public SecondaryEncodingStage() {
        super("SHA-256");
    }
}
