/*
 * Base64 with NO_WRAP, so the output has no line breaks; decrypt reads the same form back.
 */
package com.ogury.analytics;

import android.util.Base64;

/**
 * Keyless Base64 encoding, so the encrypted payload travels as text.
 */
public class TertiaryTransform implements Transform {

    // Keyless: the key is not used.
    @Override
    public void setKey(byte[] key) {
    }

    @Override
    public byte[] encrypt(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        // Input that is not valid Base64 makes decode throw IllegalArgumentException.
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
