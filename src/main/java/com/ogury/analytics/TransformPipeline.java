package com.ogury.analytics;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class TransformPipeline {
    public LinkedList<Transform> transforms = new LinkedList();

    public TransformPipeline addTransform(int transformType) {
        LinkedList linkedList = this.transforms;
        Object transform;
        switch (transformType) {
            case 0:
                transform = new XorTransform();
                break;
            case 1:
                transform = new SecondaryTransform();
                break;
            case 2:
                transform = new TertiaryTransform();
                break;
            default:
                throw sneakyThrow(new NoSuchAlgorithmException());
        }
        linkedList.add(transform);
        return this;
    }

    public TransformPipeline setKey(byte[] bArr) {
        ((Transform) this.transforms.getLast()).setKey(bArr);
        return this;
    }

    public byte[] encrypt(byte[] bArr) {
        Iterator it = this.transforms.iterator();
        while (it.hasNext()) {
            byte[] encrypt = ((Transform) it.next()).encrypt(bArr);
            bArr = Arrays.copyOf(encrypt, encrypt.length);
        }
        return bArr;
    }

    public byte[] decrypt(byte[] bArr) {
        Iterator it = this.transforms.iterator();
        while (it.hasNext()) {
            byte[] decrypt = ((Transform) it.next()).decrypt(bArr);
            bArr = Arrays.copyOf(decrypt, decrypt.length);
        }
        return bArr;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
