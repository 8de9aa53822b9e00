/*
 * Shows a map screen with a title and a back button. onCreate sets the layout, fills the views,
 * wires the back button and then asks for the map asynchronously. When the map arrives, traffic
 * and buildings are turned on, the my-location layer is enabled when a location permission is
 * held, and taps on the my-location button log the current coordinates. If the map fragment or the
 * map is missing, a toast is shown and the activity finishes. On resume the activity registers
 * itself in shared Constants state and resets the background unread count through NoticeSender's
 * handler.
 */
package com.zallania.jalsatec.activity.myservice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.zallania.android.mobile_emergency.app.activity.R;
import com.zallania.android.mobile_emergency.app.activity.base.BaseActivity;
import com.zallania.jalsatec.handler.NoticeSender;
import com.zallania.jalsatec.utils.Constants;

import logging.Logger;

public class SubscribeMapActivity extends BaseActivity implements View.OnClickListener {

    boolean mapReady;
    ImageView backButton;
    MapFragment mapFragment;
    GoogleMap googleMap;

    public SubscribeMapActivity() {
        this.mapReady = false;
    }

    /**
     * backButton is assigned in initViews, so onCreate must call initViews before this or the call
     * throws a NullPointerException.
     */
    public void bindListeners() {
        backButton.setOnClickListener(this);
    }

    @SuppressLint({"NewApi"})
    public void initMap() {
        // The fragment is looked up in the layout, so setContentView must already have run;
        // otherwise this returns null and the else branch closes the activity.
        this.mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        MapFragment mapFragment2 = this.mapFragment;
        if (mapFragment2 != null) {
            mapFragment2.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    SubscribeMapActivity.this.googleMap = googleMap;
                    Logger.log("maptrace", "googleMap!=null");
                    // A null map is treated like missing Play services, which leads to the
                    // toast-and-finish path below.
                    if (SubscribeMapActivity.this.googleMap != null) {
                        SubscribeMapActivity.this.googleMap.setTrafficEnabled(true);
                        SubscribeMapActivity.this.googleMap.setBuildingsEnabled(true);
                        // Either fine or coarse location is enough to show the my-location layer;
                        // with neither, the map still works but shows no location dot or button.
                        if (ContextCompat.checkSelfPermission(SubscribeMapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(SubscribeMapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            SubscribeMapActivity.this.googleMap.setMyLocationEnabled(true);
                        }
                        SubscribeMapActivity.this.googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                            @Override
                            public boolean onMyLocationButtonClick() {
                                // getMyLocation is null until a location fix exists, so
                                // coordinates are logged only once a fix is available.
                                Location location = SubscribeMapActivity.this.googleMap.getMyLocation();
                                if (location != null) {
                                    Logger.log("maptrace", "getLatitude=" + location.getLatitude() + "getAltitude=" + location.getLongitude());
                                }
                                // Returning false does not consume the click, so the map still
                                // runs its default behaviour of moving the camera to the user's
                                // location.
                                return false;
                            }
                        });
                        // Returning here skips the failure toast that follows.
                        return;
                    }
                    Toast.makeText(SubscribeMapActivity.this, "You drvice do not support google play service.", Toast.LENGTH_SHORT).show();
                    SubscribeMapActivity.this.finish();
                }

            });
        } else {
            Toast.makeText(this, "You drvice do not support google play service.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void initViews() {
        ((TextView) findViewById(R.id.tv_common_title)).setText(R.string.main_str81);
        this.backButton = (ImageView) findViewById(R.id.back_btn);
        this.backButton.setVisibility(View.VISIBLE);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Both the on-screen back button and the hardware back key end up in the same
        // onBackPressed path.
        if (view.getId() == R.id.back_btn) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Constants.isChromeBook) {
            // The screen stays on while this map is shown on a Chromebook.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_subscribe_map);
        initViews();
        bindListeners();
        initMap();
        setVolumeControlStream(3);
    }


    protected void onResume() {
        // The shared context is set before super.onResume, so other code reading
        // Constants.mContext sees this activity.
        Constants.mContext = this;
        super.onResume();
        // finish() does not stop this method, so the handler message below is still sent even when
        // the activity is closing.
        if (!Constants.isActive) {
            finish();
        }
        // Reset the background unread count and notify the handler
        if (NoticeSender.handler != null) {
            Message message = new Message();
            // The count is zeroed before the message is sent, so the handler sees the reset value
            // when it processes the message.
            Constants.backgroundUnReadCount = 0;
            message.what = 5;
            NoticeSender.handler.sendMessage(message);
        }
    }

    protected void onStop() {
        this.mapReady = false;
        super.onStop();
    }
}
