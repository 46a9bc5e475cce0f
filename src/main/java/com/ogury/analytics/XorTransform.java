package com.ogury.analytics;

public class XorTransform implements Transform {
    public byte[] key;

    @Override
    public void setKey(byte[] bArr) {
        this.key = bArr;
    }

    @Override
    public byte[] encrypt(byte[] bArr) {
        return xor(bArr);
    }

    @Override
    public byte[] decrypt(byte[] bArr) {
        return xor(bArr);
    }

    public final byte[] xor(byte[] bArr) {
        if (this.key != null) {
            byte[] bArr2 = new byte[bArr.length];
            for (int i = 0; i < bArr.length; i++) {
                bArr2[i] = (byte) (bArr[i] ^ this.key[i % this.key.length]);
            }
            return bArr2;
        }
        throw sneakyThrow(new MissingKeyException());
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
