package app.messages;

/**
 * Exception message templates.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    /**
     * Message for an invalid token at the beginning of a selector string; the parameter is the offending selector part.
     */
    public static final String invalidSelectorMessage =
            "Invalid token detected at the beginning of the selector string: \"{0}\"";


    /**
     * Message for a negative reading byte limit argument.
     */
    public static final String negativeReadLimitMessage =
            "The reading byte limit argument must not be less than zero.";

}
