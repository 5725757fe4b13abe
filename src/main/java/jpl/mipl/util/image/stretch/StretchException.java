package jpl.mipl.util.image.stretch;

/**
 * Thrown when stretch parameters are missing or ill-formed.
 */
public class StretchException extends Exception {

    /**
     * Carries a message only; there is no constructor that takes a cause.
     */
    public StretchException(String message) {
        super(message);
    }
}
