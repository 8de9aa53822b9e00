// Stand-in for Google Places SDK (com.google.android.libraries.places:places, not served by Maven
// Central): a search box fragment. The Places web service cannot be had here, so a search looks
// the typed text up with the device's Geocoder and hands the first match as the selected place
// (with the fields asked for) to the listener, or an error status when nothing is found.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AutocompleteSupportFragment extends Fragment {
    private PlaceSelectionListener listener;
    private TypeFilter typeFilter;
    private List<Place.Field> placeFields = new ArrayList<>();
    private EditText searchInput;

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public AutocompleteSupportFragment setTypeFilter(TypeFilter typeFilter) {
        this.typeFilter = typeFilter;
        return this;
    }

    public AutocompleteSupportFragment setPlaceFields(List<Place.Field> placeFields) {
        this.placeFields = new ArrayList<>(placeFields);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        searchInput = new EditText(inflater.getContext());
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString());
                return true;
            }
        });
        return searchInput;
    }

    /** Looks the query up off the main thread and reports on it. */
    public void search(final String query) {
        if (query == null || query.trim().isEmpty() || getContext() == null) {
            return;
        }
        final Geocoder geocoder = new Geocoder(getContext().getApplicationContext());
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found = null;
                String error = null;
                try {
                    found = geocoder.getFromLocationName(query.trim(), 1);
                } catch (IOException | IllegalArgumentException e) {
                    error = e.toString();
                }
                final Place place = found == null || found.isEmpty() ? null : toPlace(found.get(0));
                final String message = error != null ? error : "No place found for " + query;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (place != null) {
                            listener.onPlaceSelected(place);
                        } else {
                            listener.onError(new Status(CommonStatusCodes.ERROR, message));
                        }
                    }
                });
            }
        }).start();
    }

    private Place toPlace(Address address) {
        String line = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        String name = typeFilter == TypeFilter.ADDRESS || address.getFeatureName() == null
                ? line : address.getFeatureName();
        return new Place(
                placeFields.contains(Place.Field.ID) ? address.getLatitude() + ","
                        + address.getLongitude() : null,
                placeFields.contains(Place.Field.NAME) ? name : null,
                placeFields.contains(Place.Field.LAT_LNG)
                        ? new LatLng(address.getLatitude(), address.getLongitude()) : null);
    }
}
