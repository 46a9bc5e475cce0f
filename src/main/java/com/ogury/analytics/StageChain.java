package com.ogury.analytics;

import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.LinkedList;

public class StageChain {
    public LinkedList<EncodingStage> stages = new LinkedList();

    public StageChain addStage(int stageType) {
        LinkedList linkedList = this.stages;
        Object stage;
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
        linkedList.add(stage);
        return this;
    }

    public StageChain addBlock(byte[] bArr, int position) {
        EncodingStage stage = (EncodingStage) this.stages.getLast();
        stage.blocks.add(stage.new Block(bArr, position));
        return this;
    }

    public String process(String input) {
        if (input == null) {
            return null;
        }
        return process(input.getBytes());
    }

    public String process(byte[] bArr) {
        if (bArr == null) {
            return null;
        }
        Iterator it = this.stages.iterator();
        while (it.hasNext()) {
            EncodingStage stage = (EncodingStage) it.next();
            byte[] bArr2 = bArr;
            Iterator it2 = stage.blocks.iterator();
            while (true) {
                byte[] bArr3 = bArr2;
                if (!it2.hasNext()) {
                    break;
                }
                bArr2 = applyBlock(bArr3, (EncodingStage.Block) it2.next());
                if (bArr2 == null) {
                    break;
                }
            }
            bArr = stage.encode(bArr2).getBytes();
        }
        return new String(bArr);
    }

    // Position 0 appends the block's bytes, position 1 prepends them; anything else leaves the input as is.
    private static byte[] applyBlock(byte[] bArr, EncodingStage.Block block) {
        if (bArr == null) {
            return null;
        }
        if (block == null) {
            return bArr;
        }
        byte[] bArr2 = new byte[(bArr.length + block.data.length)];
        switch (block.position) {
            case 0:
                System.arraycopy(bArr, 0, bArr2, 0, bArr.length);
                System.arraycopy(block.data, 0, bArr2, bArr.length, block.data.length);
                return bArr2;
            case 1:
                System.arraycopy(block.data, 0, bArr2, 0, block.data.length);
                System.arraycopy(bArr, 0, bArr2, block.data.length, bArr.length);
                return bArr2;
            default:
                return bArr;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
