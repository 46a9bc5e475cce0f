/*
 * Base for one digest stage of a StageChain. blocks hold the extra bytes, each marked for one side
 * of the input, and algorithm names the MessageDigest used.
 */
package com.ogury.analytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * A StageChain stage: its blocks are added to the input, which is then digested into hex.
 */
public abstract class EncodingStage {
    public List<Block> blocks = new ArrayList<>();
    public String algorithm;

    public EncodingStage(String algorithm) {
        this.algorithm = algorithm;
    }

    public class Block {
        public byte[] data;
        // 0 appends the data, 1 prepends it
        public int position;

        public Block(byte[] data, int position) {
            this.data = data;
            this.position = position;
        }
    }

    /**
     * encode digests only the bytes it is given and does not apply blocks itself. Each digest byte
     * becomes two lowercase hex digits, so a 32-byte digest gives 64 characters.
     */
    public String encode(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // An algorithm name the platform lacks surfaces as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
