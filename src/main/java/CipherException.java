/**
 * Thrown when the data to decrypt does not end on a whole block or its padding is wrong, which is
 * what a wrong key gives.
 */
public final class CipherException extends Exception {
}
