// Stand-in for iText 7 (com.itextpdf, served but ruled out by its licence): the calls the app makes,
// When an event counts as confirmed.
package com.itextpdf.commons.actions;

public enum EventConfirmationType {
    ON_DEMAND,
    ON_CLOSE,
    UNCONFIRMABLE
}
