/**
 * Checked exception that the open command turns into an alert.
 */
public final class EmptyFileException extends Exception {
}
