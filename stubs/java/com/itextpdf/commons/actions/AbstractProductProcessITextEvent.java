// Stand-in for iText 7 (com.itextpdf, served but ruled out by its licence): the calls the app makes,
// An event of a document process, in a sequence of events.
package com.itextpdf.commons.actions;

import com.itextpdf.commons.actions.sequence.SequenceId;

public abstract class AbstractProductProcessITextEvent {
    private final SequenceId sequenceId;
    private final EventConfirmationType confirmationType;

    protected AbstractProductProcessITextEvent(SequenceId sequenceId,
            EventConfirmationType confirmationType) {
        this.sequenceId = sequenceId;
        this.confirmationType = confirmationType;
    }

    public SequenceId getSequenceId() {
        return sequenceId;
    }

    public EventConfirmationType getConfirmationType() {
        return confirmationType;
    }
}
