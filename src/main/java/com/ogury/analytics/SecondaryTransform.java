/*
 * Reversible byte shift. Each data byte is shifted by the key byte at the same index modulo key
 * length, so decrypt with the same key restores the input.
 */
package com.ogury.analytics;

/**
 * Adds the key's bytes to the data on encrypt and subtracts them on decrypt.
 */
public class SecondaryTransform implements Transform {
    public byte[] key;

    @Override
    public void setKey(byte[] key) {
        this.key = key;
    }

    @Override
    public byte[] encrypt(byte[] data) {
        return shift(data, 1);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return shift(data, -1);
    }

    /**
     * Example: data {10, 20, 30} with key {1, 2} encrypts to {11, 22, 31}. The byte cast wraps
     * around, so 127 + 1 gives -128, and -128 - 1 gives back 127.
     */
    public final byte[] shift(byte[] data, int sign) {
        // A null key raises MissingKeyException unchecked; sneakyThrow throws before it returns,
        // so the outer throw is never reached. An empty key fails on the modulo with
        // ArithmeticException.
        if (this.key == null) {
            throw sneakyThrow(new MissingKeyException());
        }
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] + sign * this.key[i % this.key.length]);
        }
        return result;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
