// Stand-in for Google Places SDK (com.google.android.libraries.places:places, not served by Maven
// Central): told which place the user picked, or why the search failed.
package com.google.android.libraries.places.widget.listener;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
