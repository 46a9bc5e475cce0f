/*
 * Holds an ordered list of byte transforms and runs data through all of them. Both encrypt and
 * decrypt visit the transforms in insertion order, and each step's output feeds the next step.
 * With no transforms, both return the input array itself.
 */
package com.ogury.analytics;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

public class TransformPipeline {
    public LinkedList<Transform> transforms = new LinkedList<>();

    /**
     * Types 0, 1 and 2 choose a transform. Any other value throws NoSuchAlgorithmException even
     * though it is not declared. Returns this for chaining.
     */
    public TransformPipeline addTransform(int transformType) {
        Transform transform;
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
        this.transforms.add(transform);
        return this;
    }

    public TransformPipeline setKey(byte[] key) {
        // The key goes only to the most recently added transform, so call this right after its
        // addTransform. On an empty pipeline getLast throws NoSuchElementException.
        this.transforms.getLast().setKey(key);
        return this;
    }

    public byte[] encrypt(byte[] data) {
        Iterator<Transform> iterator = this.transforms.iterator();
        while (iterator.hasNext()) {
            byte[] encrypted = iterator.next().encrypt(data);
            // Each step's output is copied before it is passed to the next transform.
            data = Arrays.copyOf(encrypted, encrypted.length);
        }
        return data;
    }

    public byte[] decrypt(byte[] data) {
        Iterator<Transform> iterator = this.transforms.iterator();
        while (iterator.hasNext()) {
            byte[] decrypted = iterator.next().decrypt(data);
            data = Arrays.copyOf(decrypted, decrypted.length);
        }
        return data;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
