/**
 * A CipherKey with no fields or methods, so it carries no key data.
 */
public final class EmptyCipherKey implements CipherKey {
}
