/*
 * Builds an ordered chain of encoding stages, each holding byte blocks to attach before that stage
 * encodes. process runs the input through every stage in turn. The stage's blocks are appended or
 * prepended to the current bytes, the stage encodes the result to a string, and that string's
 * bytes become the next stage's input. The final bytes are turned back into a String with the
 * default charset.
 */
package com.ogury.analytics;

import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;

public class StageChain {
    public LinkedList<EncodingStage> stages = new LinkedList<>();

    /**
     * Type 0 and type 1 choose a stage. Any other value throws NoSuchAlgorithmException even
     * though it is not declared. Returns this for chaining.
     */
    public StageChain addStage(int stageType) {
        EncodingStage stage;
        switch (stageType) {
            case 0:
                stage = new PrimaryEncodingStage();
                break;
            case 1:
                stage = new SecondaryEncodingStage();
                break;
            default:
                throw sneakyThrow(new NoSuchAlgorithmException());
        }
        this.stages.add(stage);
        return this;
    }

    /**
     * Attaches the block to the most recently added stage, so addStage must come first; on an
     * empty chain getLast throws NoSuchElementException. Blocks apply in the order they are added.
     */
    public StageChain addBlock(byte[] data, int position) {
        EncodingStage stage = this.stages.getLast();
        stage.blocks.add(stage.new Block(data, position));
        return this;
    }

    public String process(String input) {
        if (input == null) {
            return null;
        }
        return process(input.getBytes());
    }

    public String process(byte[] data) {
        if (data == null) {
            return null;
        }
        Iterator<EncodingStage> stageIterator = this.stages.iterator();
        while (stageIterator.hasNext()) {
            EncodingStage stage = stageIterator.next();
            // Each stage's blocks start from the bytes produced by the previous stage, or from the
            // input for the first stage.
            byte[] result = data;
            Iterator<EncodingStage.Block> blockIterator = stage.blocks.iterator();
            while (true) {
                if (!blockIterator.hasNext()) {
                    break;
                }
                result = applyBlock(result, blockIterator.next());
                if (result == null) {
                    break;
                }
            }
            // For example, input "ab" with blocks {"X", 0} then {"Y", 1} becomes "YabX" before
            // this stage encodes it.
            data = stage.encode(result).getBytes();
        }
        // With no stages, the input bytes are returned as a String unchanged.
        return new String(data);
    }

    // Position 0 appends the block's bytes, position 1 prepends them; anything else leaves the input as is.
    private static byte[] applyBlock(byte[] data, EncodingStage.Block block) {
        if (data == null) {
            return null;
        }
        if (block == null) {
            return data;
        }
        // The combined array is allocated before the position is checked, and it is discarded for
        // unknown positions.
        byte[] result = new byte[(data.length + block.data.length)];
        switch (block.position) {
            case 0:
                System.arraycopy(data, 0, result, 0, data.length);
                System.arraycopy(block.data, 0, result, data.length, block.data.length);
                return result;
            case 1:
                System.arraycopy(block.data, 0, result, 0, block.data.length);
                System.arraycopy(data, 0, result, block.data.length, data.length);
                return result;
            default:
                return data;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
