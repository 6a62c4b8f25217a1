/**
 * Chains the blocks of the wrapped cipher (CBC), starting from an all-zero IV.
 */
public final class Cipher implements BlockCipher {

    private BlockCipher cipher;
    private boolean encrypting;
    // chain holds the previous cipher block; next keeps the incoming one while decrypting, so in
    // and out may be the same array.
    private byte[] chain;
    private byte[] next;

    Cipher(BlockCipher cipher) {
        this.cipher = cipher;
        this.chain = new byte[cipher.getBlockSize()];
        this.next = new byte[this.chain.length];
    }

    public void init(boolean dir, CipherKey key) {
        this.encrypting = dir;
        this.cipher.init(dir, key);
        // Zeroes the chain, so every init starts again from the zero IV.
        this.doFinal();
    }

    public int getBlockSize() {
        return this.chain.length;
    }

    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        int n = this.chain.length;
        if (this.encrypting) {
            // Encrypt: chain = E(chain xor plain), and that result is the chain for the next
            // block.
            for (int i = 0; i < n; i++) this.chain[i] ^= in[inOff + i];
            this.cipher.processBlock(this.chain, 0, this.chain, 0);
            System.arraycopy(this.chain, 0, out, outOff, n);
        } else {
            System.arraycopy(in, inOff, this.next, 0, n);
            // Decrypt: plain = D(block) xor the previous cipher block. The swap below makes this
            // block the new chain.
            this.cipher.processBlock(this.next, 0, out, outOff);
            for (int i = 0; i < n; i++) out[outOff + i] ^= this.chain[i];
            byte[] t = this.chain;
            this.chain = this.next;
            this.next = t;
        }
        return n;
    }

    public void doFinal() {
        for (int i = 0; i < this.chain.length; i++) this.chain[i] = 0;
        this.cipher.doFinal();
    }
}
