// Stand-in for iText 7 (com.itextpdf, served but ruled out by its licence): the calls the app makes,
// An event that stands for (wraps) another event of a sequence.
package com.itextpdf.commons.actions;

import com.itextpdf.commons.actions.sequence.SequenceId;

public abstract class AbstractITextConfirmationEvent extends AbstractProductProcessITextEvent {
    private final AbstractProductProcessITextEvent confirmedEvent;

    protected AbstractITextConfirmationEvent(SequenceId sequenceId,
            AbstractProductProcessITextEvent confirmedEvent,
            EventConfirmationType confirmationType) {
        super(sequenceId, confirmationType);
        this.confirmedEvent = confirmedEvent;
    }

    protected AbstractITextConfirmationEvent(AbstractProductProcessITextEvent confirmedEvent,
            EventConfirmationType confirmationType) {
        this(confirmedEvent.getSequenceId(), confirmedEvent, confirmationType);
    }

    public AbstractProductProcessITextEvent getConfirmedEvent() {
        return confirmedEvent;
    }
}
