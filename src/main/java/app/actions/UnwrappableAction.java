package app.actions;

import com.itextpdf.commons.actions.c_2;
import com.itextpdf.commons.actions.g_2;
import com.itextpdf.commons.actions.sequence.b;

/**
 * Unconfirmable wrapper around another event that can be unwrapped to the innermost event.
 */
public class UnwrappableAction extends c_2 {

    /**
     * Creates a wrapper with the given sequence.
     *
     * @param actionSequence the sequence passed to the superclass
     * @param origin         the wrapped event
     */
    public UnwrappableAction(b actionSequence, g_2 origin) {
        super(actionSequence, origin, ConfirmationMode.UNCONFIRMABLE);
    }

    /**
     * Creates a wrapper that takes over the sequence of the wrapped event.
     *
     * @param origin the wrapped event
     */
    public UnwrappableAction(g_2 origin) {
        this(origin.i(), origin);
    }

    public g_2 unwrap() {
        g_2 unwrapped = j();
        if (unwrapped instanceof UnwrappableAction) {
            return ((UnwrappableAction) unwrapped).unwrap();
        } else {
            return unwrapped;
        }
    }
}
