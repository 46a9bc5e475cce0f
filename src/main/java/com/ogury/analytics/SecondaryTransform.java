package com.ogury.analytics;

/**
 * Adds the key's bytes to the data on encrypt and subtracts them on decrypt.
 */
public class SecondaryTransform implements Transform {
    public byte[] key;

    @Override
    public void setKey(byte[] bArr) {
        this.key = bArr;
    }

    @Override
    public byte[] encrypt(byte[] bArr) {
        return shift(bArr, 1);
    }

    @Override
    public byte[] decrypt(byte[] bArr) {
        return shift(bArr, -1);
    }

    public final byte[] shift(byte[] bArr, int sign) {
        if (this.key == null) {
            throw sneakyThrow(new MissingKeyException());
        }
        byte[] bArr2 = new byte[bArr.length];
        for (int i = 0; i < bArr.length; i++) {
            bArr2[i] = (byte) (bArr[i] + sign * this.key[i % this.key.length]);
        }
        return bArr2;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
