// Stand-in for Google Places SDK (com.google.android.libraries.places:places, not served by Maven
// Central): the kinds of place an autocomplete search may return.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS,
    ESTABLISHMENT,
    GEOCODE,
    REGIONS,
    CITIES
}
