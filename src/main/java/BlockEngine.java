import org.bouncycastle.crypto.engines.RC6Engine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The block transform: RC6 with 16-byte blocks, which takes a key of any length from one byte up.
 */
public final class BlockEngine implements BlockCipher {

    private RC6Engine engine = new RC6Engine();

    public void init(boolean dir, CipherKey key) {
        // The key bytes go to RC6 as they are, with no derivation. The key must be a ByteData.
        this.engine.init(dir, new KeyParameter(((ByteData) key).data));
    }

    public int getBlockSize() {
        return this.engine.getBlockSize();
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        return this.engine.processBlock(in, inOff, out, outOff);
    }

    /**
     * Resets the engine between messages; the key set by init stays.
     */
    public void doFinal() {
        this.engine.reset();
    }
}
