/*
 * Shows a map that either pins coordinates passed in the intent or tracks the device through the
 * network and GPS location providers, and hands the tracked position back to the caller. onCreate
 * reads the extras, looks up the action bar views and requests the map asynchronously.
 * initLocation runs twice: from onCreate, where the map is still null and only the action bar is
 * set up, and again from onMapReady, where it configures the map for fixed or tracking mode. In
 * tracking mode, network fixes move the marker until the first GPS fix locks it, and
 * isBetterLocation decides which GPS fix replaces currentLocation. Tapping the Send text returns
 * transformed coordinates with result code 1, and the exit paths clear
 * ChatActivity.isShowingLocation.
 */
package com.zallania.jalsatec.activity.noticegroup;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.jalsatec.activity.main.BaseFragmentActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.dialog.AlertDialog2;
import com.zallania.jalsatec.utils.Constants;
import com.zallania.support.CoordinateTransform;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class PanicLocation extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Read from the "address" extra. setupInfoText shows it only when it is non-null and
     * non-empty.
     */
    String address = "";
    /**
     * In fixed mode these hold the intent coordinates. In tracking mode the my-location listener
     * overwrites them, but the returned result is built from currentLocation instead.
     */
    double latitude = 0;
    double longitude = 0;
    /**
     * Becomes true only when the intent carries a "latitude" extra.
     */
    boolean fixedLocation = false;
    private GoogleMap map;
    private MarkerOptions markerOptions;
    TextView infoText;

    ImageView backImage;

    private RelativeLayout actionBar;

    private LinearLayout rightLayout;

    private LocationManager locationManager;


    /**
     * Best fix so far, read by animateToCurrentLocation and onClick. It stays null until a
     * provider delivers a fix or a last-known network location exists.
     */
    private Location currentLocation;

    private LocationListener networkListener, gpsListener;

    /**
     * Set after the first non-null GPS fix. While it is set, network fixes are ignored. It is
     * cleared when GPS reports out of service or temporarily unavailable.
     */
    private boolean locationLocked;

    /**
     * Thirty seconds. In isBetterLocation, fixes further apart than this are judged by age alone.
     */
    private static final int LOCATION_TIMEOUT_MS = 30 * 1000;
    private TextView rightText;
    private ImageButton rightImageButton;
    private Button rightButton;

    /**
     * Cleared when the map fragment is missing. onCreate then shows a dialog
     * that finishes with result 2.
     */
    boolean mapAvailable = true;

    @Override
    public void onBackPressed() {
        ChatActivity.isShowingLocation = false;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The screen is kept on only when the shared ChromeBook flag is set.
        if (Constants.isChromeBook)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_location);
        Intent intent = getIntent();
        // May be null when the caller passes no address. setupInfoText checks for both null and
        // empty.
        address = intent.getStringExtra("address");
        // Must come first: besides the info text, it runs initActionBar and initMap, which set the
        // action bar fields that initLocation and bindClickListeners dereference, and which set
        // mapAvailable, tested just below.
        setupInfoText();
        initLocation();
        bindClickListeners();
        if (!mapAvailable) {
            AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
            builder.setPositiveButton(R.string.ok,
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Result code 2 reports to the caller that no map could be shown.
                            PanicLocation.this.setResult(2);
                            ChatActivity.isShowingLocation = false;
                            finish();
                        }
                    });
            builder.setCancelable(true);
            builder.setMessage(R.string.notice_str138);
            builder.setTitle(R.string.dialog_title);
            AlertDialog2 alertDialog = builder.create();
            // Calling this on the built dialog overrides the builder's cancelable setting, so the
            // only way out is the OK button, which finishes with result 2.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
        isPlayServicesUnavailable();

    }

    /**
     * Returns true for any Play services status other than SUCCESS.
     */
    boolean isPlayServicesUnavailable() {
        //Check for error code
        int errorCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        return errorCode != ConnectionResult.SUCCESS;
    }

    private void setupInfoText() {
        infoText = (TextView) findViewById(R.id.tv_location_info);
        // The null check comes first, so a missing extra hides the view instead of calling equals
        // on null.
        if (address != null && !address.equals("")) {
            infoText.setVisibility(View.VISIBLE);
            infoText.setText(address);
        } else {
            infoText.setVisibility(View.GONE);
        }
        initActionBar();
        initMap();
    }

    protected void onResume() {
        Constants.mContext = this;
        // Cleared here and set again in onStop, so it is true only while the screen is stopped.
        Constants.isStop = false;
        super.onResume();
        // The activity closes as soon as it resumes while the shared active flag is off.
        if (!Constants.isActive) {
            ChatActivity.isShowingLocation = false;
            finish();
        }

        // Runs only when the handler exists: it resets the background unread count and posts a
        // message with what set to 5.
        if (NoticeSender.handler != null) {
            Message message = new Message();
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.handler.sendMessage(message);
        }

    }

    protected void onStop() {
        Constants.isStop = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // locationManager is assigned only in tracking mode once the map is ready, so in fixed
        // mode or before onMapReady there is nothing to unregister.
        if (locationManager != null) {
            if (networkListener != null)
                locationManager.removeUpdates(networkListener);
            if (gpsListener != null)
                locationManager.removeUpdates(gpsListener);
        }
        super.onDestroy();
    }

    private void initActionBar() {
        actionBar = (RelativeLayout) findViewById(R.id.common_actionbar);
        backImage = (ImageView) actionBar.findViewById(R.id.img_back);
        rightLayout = (LinearLayout) actionBar.findViewById(R.id.lay_common_right);
        rightImageButton = (ImageButton) actionBar.findViewById(R.id.ib_common_right);
        rightText = (TextView) actionBar.findViewById(R.id.tv_common_right);
        rightButton = (Button) actionBar.findViewById(R.id.btn_common_right);
    }

    private void initLocation() {
        // Reads the keys "latitude" and "longtitude" exactly as spelled. The -1 defaults matter
        // only if "latitude" is present without the other key.
        double lat = getIntent().getDoubleExtra("latitude", -1);
        double lon = getIntent().getDoubleExtra("longtitude", -1);
        fixedLocation = false;
        // Only the presence of "latitude" selects fixed mode. For example, an intent with only
        // latitude 10.0 pins the map at 10.0 and -1.
        if (getIntent().hasExtra("latitude")) {
            latitude = lat;
            longitude = lon;
            fixedLocation = true;
        }
        // Runs on both calls, before the map check, so the title and Send text appear even if the
        // map never becomes ready.
        TextView titleText = (TextView) actionBar.findViewById(R.id.tv_common_title);
        titleText.setText(R.string.TipTypeActivity_str3);
        rightLayout.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(R.string.Send);
        rightImageButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);

        // map is assigned only in the async onMapReady callback, which runs this method again
        // once the map is ready. Until then the map setup below is skipped.
        if (map == null) {
            return;
        } else {

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Tracking mode: the device position drives the marker and the Send text stays
            // visible.
            if (!fixedLocation) {
                map

                        .setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                            @Override
                            public boolean onMyLocationButtonClick() {

                                // Returning false leaves the map's default behavior of moving the
                                // camera to the user's location.
                                return false;
                            }

                        });


                map

                        .setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {

                            @Override
                            public void onMyLocationChange(Location location) {
                                // Only these fields are updated here. The marker and the returned
                                // result come from currentLocation.
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();

                            }

                        });


                map.getUiSettings().setTiltGesturesEnabled(false);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.getUiSettings().setAllGesturesEnabled(true);
                markerOptions = new MarkerOptions();
                // The only place the field is assigned; onDestroy relies on it being null in every
                // other case.
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                networkListener = new LocationListener() {

                    public void onLocationChanged(Location location) {
                        // Network fixes move the marker only until GPS locks. A null fix is
                        // skipped.
                        if (!PanicLocation.this.locationLocked) {
                            if (location != null) {
                                currentLocation = location;
                                animateToCurrentLocation();
                            }
                        }
                    }

                    public void onProviderDisabled(String provider) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onStatusChanged(String provider, int status,
                                                Bundle extras) {
                    }
                };

                gpsListener = new LocationListener() {

                    public void onLocationChanged(Location location) {
                        // The first GPS fix always wins when currentLocation is still null,
                        // because isBetterLocation returns true for a null second argument.
                        if (isBetterLocation(location, PanicLocation.this.currentLocation)) {
                            PanicLocation.this.currentLocation = location;
                            if (currentLocation != null)
                                animateToCurrentLocation();
                        }
                        // The first non-null GPS fix unregisters the network listener and locks.
                        // Later GPS fixes still pass through isBetterLocation.
                        if (location != null && !PanicLocation.this.locationLocked) {
                            PanicLocation.this.locationManager.removeUpdates(PanicLocation.this.networkListener);
                            PanicLocation.this.locationLocked = true;
                        }
                    }

                    public void onProviderDisabled(String provider) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onStatusChanged(String provider,
                                                int status, Bundle extras) {
                        // On either loss status the lock is cleared and the network listener is
                        // registered again, so network fixes can move the marker until GPS
                        // delivers again. AVAILABLE changes nothing.
                        switch (status) {
                            case LocationProvider.OUT_OF_SERVICE:
                                PanicLocation.this.locationLocked = false;
                                PanicLocation.this.locationManager.requestLocationUpdates(
                                        LocationManager.NETWORK_PROVIDER, 0, 0, PanicLocation.this.networkListener);
                                break;
                            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                                PanicLocation.this.locationLocked = false;
                                PanicLocation.this.locationManager.requestLocationUpdates(
                                        LocationManager.NETWORK_PROVIDER, 0, 0, PanicLocation.this.networkListener);
                                break;
                            case LocationProvider.AVAILABLE:
                                break;
                        }
                    }
                };

                // A failure here, such as a SecurityException when location permission is missing,
                // is ignored and tracking relies on whatever else is registered.
                try {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 0, 0f, networkListener);
                } catch (Exception e) {

                }

                // isGpsSupported probes by registering and at once removing a throwaway GPS
                // listener. Any exception means the answer is false.
                boolean isGpsAvailable = isGpsSupported();
                if (!isGpsAvailable) {
                    AlertDialog2.Builder builder = new AlertDialog2.Builder(
                            PanicLocation.this);
                    builder.setMessage(R.string.notsupportgps);
                    builder.setTitle(R.string.dialog_title);
                    builder.setPositiveButton(R.string.ok,
                            new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.setCancelable(true);
                    builder.create().show();
                }
                // GPS updates arrive at most every 5000 ms and 5 m of movement.
                if (isGpsAvailable) {
                    try {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, 5000, 5f, gpsListener);
                    } catch (Exception e) {

                    }
                }


                // Seeds the marker from the last known network fix so something shows before a
                // fresh fix arrives. This may still be null, in which case the camera keeps its
                // initial position.
                if (currentLocation == null)
                    currentLocation = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (currentLocation != null) {
                    animateToCurrentLocation();
                }
            } else {
                // Fixed mode hides the Send text, so the action bar offers only back. The
                // coordinates are shown without tracking and with the my-location button off.
                rightLayout.setVisibility(View.GONE);
                rightText.setVisibility(View.GONE);

                map.getUiSettings().setTiltGesturesEnabled(false);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(false);
                markerOptions = new MarkerOptions();
                // Fixed coordinates are plotted as given, without the CoordinateTransform step
                // used for device fixes.
                animateToLatLng(latitude, longitude);
            }
        }

    }

    private void bindClickListeners() {
        // Only the back image and the Send text get this activity as their click listener.
        backImage.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }


    private void initMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        if (mapFragment == null) {
            // With the flag false, onCreate shows the finishing dialog, and initLocation never
            // gets past its null map check.
            mapAvailable = false;
        } else {
            // The callback arrives later on the main thread. It stores the map and then calls
            // initLocation again to do the map setup that was skipped earlier.
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    // Initial camera target at zoom 4. initLocation then moves the camera once a
                    // position is known.
                    LatLng mapCenter = new LatLng(39, -100);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(mapCenter)
                            .zoom(4)
                            .bearing(90).tilt(30).build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                    initLocation();

                }
            });
        }

    }

    /**
     * Needs map, markerOptions and currentLocation to be non-null, which holds on every call path
     * inside the tracking-mode setup. It clears the map so only one marker is shown, transforms
     * the fix (index 0 is latitude, index 1 longitude) and zooms to level 15.
     */
    public void animateToCurrentLocation() {
        logMessage("animateLatLng");
        map.clear();
        markerOptions.draggable(false);
        List<Double> latlon = CoordinateTransform.transformCoordinates(currentLocation.getLatitude(), currentLocation.getLongitude());
        double lat = latlon.get(0);
        double lon = latlon.get(1);
        LatLng latLng = new LatLng(lat, lon);
        markerOptions.position(latLng);
        map.addMarker(markerOptions);

        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newLatLngZoom(latLng, 15);
        map.animateCamera(cameraUpdate);

    }

    /**
     * Same as animateToCurrentLocation, but it plots the given coordinates without any transform.
     */
    public void animateToLatLng(double lat, double lon) {
        logMessage("animateLatLng la=" + lat + "lon=" + lon);
        map.clear();
        markerOptions.draggable(false);
        LatLng latLng = new LatLng(lat, lon);
        markerOptions.position(latLng);
        map.addMarker(markerOptions);

        CameraUpdate cameraUpdate = CameraUpdateFactory
                .newLatLngZoom(latLng, 15);
        map.animateCamera(cameraUpdate);

    }

    /**
     * Example: a fix 40 s newer returns true on age alone. A fix 10 s newer with accuracy 20 m
     * against 10 m has accuracyDelta 10, so it is less accurate but not by more than 200, and it
     * wins only if both came from the same provider.
     */
    protected boolean isBetterLocation(Location location1, Location location2) {

        if (location2 == null) {
            return true;
        }

        long timeDelta = location1.getTime() - location2.getTime();
        boolean isSignificantlyNewer = timeDelta > LOCATION_TIMEOUT_MS;
        boolean isSignificantlyOlder = timeDelta < -LOCATION_TIMEOUT_MS;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // The int cast truncates. For example, 10.9 minus 10.0 gives 0, so neither fix counts as
        // more or less accurate.
        int accuracyDelta = (int) (location1.getAccuracy() - location2
                .getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location1.getProvider(),
                location2.getProvider());

        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate
                && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Null-safe equality: two null providers count as the same, and one null provider does not
     * match a named one.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Writes at info level under a fixed tag.
     */
    private void logMessage(String msg) {
        Log.i("jsmith", msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Returns RESULT_OK with the transformed coordinates and an empty address.
            case R.id.btn_common_right:
                Intent locIntent = new Intent();
                // With no fix yet, the result intent carries no extras at all.
                if (currentLocation != null) {
                    List<Double> latlon = CoordinateTransform.transformCoordinates(currentLocation.getLatitude(), currentLocation.getLongitude());
                    double lat = latlon.get(0);
                    double lon = latlon.get(1);
                    locIntent.putExtra("latitude", lat);
                    locIntent.putExtra("longitude", lon);
                    locIntent.putExtra("address", "");
                }
                setResult(RESULT_OK, locIntent);
                ChatActivity.isShowingLocation = false;
                finish();
                break;
            // No result is set here, so the caller receives the default canceled result.
            case R.id.img_back:
                finish();
                ChatActivity.isShowingLocation = false;
                break;
            // The Send text returns result code 1, not RESULT_OK, with the transformed current
            // position. Without a fix the intent carries no extras.
            case R.id.tv_common_right:
                Intent locIntent2 = new Intent();
                if (currentLocation != null) {
                    List<Double> latlon = CoordinateTransform.transformCoordinates(currentLocation.getLatitude(), currentLocation.getLongitude());
                    double lat = latlon.get(0);
                    double lon = latlon.get(1);
                    locIntent2.putExtra("latitude", lat);
                    locIntent2.putExtra("longitude", lon);
                    locIntent2.putExtra("address", "");
                }
                setResult(1, locIntent2);
                ChatActivity.isShowingLocation = false;
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reverse-geocodes currentLocation into at most one address and toasts its first three address
     * lines joined together. An IOException is shown as a toast of its message.
     */
    private void showAddressFromLocation() {
        final Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        try {
            double lat = currentLocation.getLatitude();
            double lon = currentLocation.getLongitude();
            Log.i("Location", "parse latitude:" + lat + "longitude:" + lon);
            List<Address> list = geocoder.getFromLocation(lat, lon, 1);
            Log.i("Location", "list size:" + list.size());
            if (list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    Address address = list.get(i);
                    Toast.makeText(
                            this,
                            address.getAddressLine(0)
                                    + address.getAddressLine(1)
                                    + address.getAddressLine(2),
                            Toast.LENGTH_LONG
                    ).show();
                }
            }
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true when GPS updates can be requested at all. The probe listener is removed right
     * after registering, so it never receives fixes.
     */
    private boolean isGpsSupported() {
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            LocationListener locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                }

                public void onProviderDisabled(String provider) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onStatusChanged(String provider, int status,
                                            Bundle extras) {
                }
            };
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 2000, 1, locationListener);
            locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
