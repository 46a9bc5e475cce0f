/*
 * Applies repeating-key XOR to bytes. Encrypt and decrypt are the same operation, because XOR with
 * the same key twice restores the input.
 */
package com.ogury.analytics;

public class XorTransform implements Transform {
    public byte[] key;

    @Override
    public void setKey(byte[] key) {
        this.key = key;
    }

    @Override
    public byte[] encrypt(byte[] data) {
        return xor(data);
    }

    @Override
    public byte[] decrypt(byte[] data) {
        return xor(data);
    }

    public final byte[] xor(byte[] data) {
        if (this.key != null) {
            byte[] result = new byte[data.length];
            for (int i = 0; i < data.length; i++) {
                // The key repeats by index modulo its length. For example, key {0x0F, 0xF0} with
                // data {0x01, 0x02, 0x03} gives {0x0E, 0xF2, 0x0C}. An empty key throws
                // ArithmeticException for non-empty data.
                result[i] = (byte) (data[i] ^ this.key[i % this.key.length]);
            }
            return result;
        }
        // A null key raises MissingKeyException without declaring it, because setKey was never
        // called or was given null.
        throw sneakyThrow(new MissingKeyException());
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
