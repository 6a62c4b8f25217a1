/**
 * Block cipher contract: initialise with a direction and a key, then process blocks.
 */
public interface BlockCipher {
    void init(boolean dir, CipherKey key)
        ;
    int getBlockSize();
    int processBlock(byte[] in, int inOff, byte[] out, int outOff)
        ;
    void doFinal();
}
