// Stand-in for iText 7 (com.itextpdf, served but ruled out by its licence): the calls the app makes,
// Identifies one sequence of document events.
package com.itextpdf.commons.actions.sequence;

import java.util.concurrent.atomic.AtomicLong;

public final class SequenceId {
    private static final AtomicLong ID_GENERATOR = new AtomicLong();
    private final long id = ID_GENERATOR.incrementAndGet();

    public long getId() {
        return id;
    }
}
