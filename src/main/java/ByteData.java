/**
 * A CipherKey that carries the key bytes.
 */
public final class ByteData implements CipherKey {

    byte[] data;

    ByteData(byte[] data) {
        this.data = data;
    }
}
