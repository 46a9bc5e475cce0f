package com.ogury.analytics;

import android.util.Base64;

/**
 * Keyless Base64 encoding, so the encrypted payload travels as text.
 */
public class TertiaryTransform implements Transform {

    // Keyless: the key is not used.
    @Override
    public void setKey(byte[] bArr) {
    }

    @Override
    public byte[] encrypt(byte[] bArr) {
        return Base64.encode(bArr, Base64.NO_WRAP);
    }

    @Override
    public byte[] decrypt(byte[] bArr) {
        return Base64.decode(bArr, Base64.NO_WRAP);
    }
}
