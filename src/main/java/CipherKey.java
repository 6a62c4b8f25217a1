/**
 * Key handed to BlockCipher.init.
 */
public interface CipherKey {
}
