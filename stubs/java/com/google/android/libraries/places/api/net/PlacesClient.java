// Stand-in for Google Places SDK (com.google.android.libraries.places:places, not served by Maven
// Central): a client of the places service, made by Places.createClient.
package com.google.android.libraries.places.api.net;

import android.content.Context;

public class PlacesClient {
    private final Context context;

    public PlacesClient(Context context) {
        this.context = context;
    }
}
