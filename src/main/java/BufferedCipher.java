/**
 * Feeds bytes to a block cipher a block at a time and pads the last block (PKCS#7).
 */
public final class BufferedCipher {

    private BlockCipher cipher;
    private boolean encrypting;
    private byte[] buf;
    private int bufOff;

    BufferedCipher(BlockCipher cipher) {
        this.cipher = cipher;
        // One block of buffer, 16 bytes with BlockEngine.
        this.buf = new byte[cipher.getBlockSize()];
    }

    void init(boolean encrypt, CipherKey key) {
        this.encrypting = encrypt;
        this.cipher.init(encrypt, key);
        this.bufOff = 0;
    }

    /**
     * Bytes that processBytes can write for len more input bytes.
     */
    int getOutputSize(int len) {
        // An upper bound. With 5 buffered and len 20, 25 is returned, but 16 are written now and 9
        // stay held.
        return this.bufOff + len;
    }

    /**
     * A full block is passed on only when a further byte comes, so the last block always waits
     * for doFinal (which needs it to check or add the padding).
     */
    int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) {
        int written = 0;
        for (int i = 0; i < len; i++) {
            if (this.bufOff == this.buf.length) {
                written += this.cipher.processBlock(this.buf, 0, out, outOff + written);
                this.bufOff = 0;
            }
            this.buf[this.bufOff++] = in[inOff + i];
        }
        return written;
    }

    /**
     * Writes the last block(s): when encrypting the padded end (16 to 32 bytes), when decrypting
     * the last block less its padding. Resets the cipher either way.
     */
    int doFinal(byte[] out, int outOff) throws CipherException {
        int n = this.buf.length, written = 0;
        try {
            if (this.encrypting) {
                // A full held block is written unchanged, so the padding then takes a whole block
                // of its own.
                if (this.bufOff == n) {
                    written = this.cipher.processBlock(this.buf, 0, out, outOff);
                    this.bufOff = 0;
                }
                // The pad value is the count of pad bytes, from 1 to 16. With 5 bytes held it adds
                // eleven bytes of 11; after a full block it adds sixteen bytes of 16.
                byte pad = (byte) (n - this.bufOff);
                while (this.bufOff < n) this.buf[this.bufOff++] = pad;
                return written + this.cipher.processBlock(this.buf, 0, out, outOff + written);
            }
            // Ciphertext must fill whole blocks. Empty input leaves bufOff at 0 and throws here.
            if (this.bufOff != n) throw new CipherException();
            // Decrypts in place; Cipher copies the incoming block first, so the same array is
            // allowed.
            this.cipher.processBlock(this.buf, 0, this.buf, 0);
            int pad = this.buf[n - 1] & 0xff;
            // A pad of 0 or over a block can never come from the encrypt branch above.
            if (pad == 0 || pad > n) throw new CipherException();
            for (int i = n - pad; i < n; i++)
                if (this.buf[i] != (byte) pad) throw new CipherException();
            System.arraycopy(this.buf, 0, out, outOff, n - pad);
            return n - pad;
        } finally {
            // Runs on success and on a throw alike, so the next message starts with an empty
            // buffer and a zero chain.
            this.doFinal();
        }
    }

    /**
     * Drops the buffered bytes and resets the chain; the key and direction stay.
     */
    void doFinal() {
        this.bufOff = 0;
        this.cipher.doFinal();
    }
}
