package app.actions;

import com.itextpdf.commons.actions.AbstractITextConfirmationEvent;
import com.itextpdf.commons.actions.AbstractProductProcessITextEvent;
import com.itextpdf.commons.actions.EventConfirmationType;
import com.itextpdf.commons.actions.sequence.SequenceId;

/**
 * Unconfirmable wrapper around another event that can be unwrapped to the innermost event.
 */
public class UnwrappableAction extends AbstractITextConfirmationEvent {

    /**
     * Creates a wrapper with the given sequence.
     *
     * @param actionSequence the sequence passed to the superclass
     * @param origin         the wrapped event
     */
    public UnwrappableAction(SequenceId actionSequence, AbstractProductProcessITextEvent origin) {
        super(actionSequence, origin, EventConfirmationType.UNCONFIRMABLE);
    }

    /**
     * Creates a wrapper that takes over the sequence of the wrapped event.
     *
     * @param origin the wrapped event
     */
    public UnwrappableAction(AbstractProductProcessITextEvent origin) {
        this(origin.getSequenceId(), origin);
    }

    public AbstractProductProcessITextEvent unwrap() {
        AbstractProductProcessITextEvent unwrapped = getConfirmedEvent();
        if (unwrapped instanceof UnwrappableAction) {
            return ((UnwrappableAction) unwrapped).unwrap();
        } else {
            return unwrapped;
        }
    }
}
