/*
 * Keyed byte transform; keyed implementations need setKey called before encrypt or decrypt.
 */
package com.ogury.analytics;

/**
 * A reversible byte transform of TransformPipeline: decrypt undoes encrypt with the same key.
 */
public interface Transform {
    void setKey(byte[] key);

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
