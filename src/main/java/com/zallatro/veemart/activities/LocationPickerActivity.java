/*
 * Lets the user pick a point on a map and returns its latitude and longitude to the caller.
 * onCreate gets the fused location client and asks for the map asynchronously. onMapReady centres
 * the camera on a given or default point, wires map taps and the Select button, and turns on the
 * device location if permission is held. Otherwise the permission request or the
 * settings-resolution dialog leads back into enableMyLocationInMap through
 * onRequestPermissionsResult or onActivityResult. enableMyLocationInMap checks location settings
 * and then requests updates. The first fix selects the point and stops updates, and onDestroy
 * stops them too. Every path to enableMyLocationInMap starts after onMapReady has set mMap.
 */
package com.zallatro.veemart.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.zallatro.veemart.R;
import com.zallatro.veemart.utilities.ToastUtils;

import java.util.List;

public class LocationPickerActivity extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Request code for the permission dialog, matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;
    /**
     * Request code for the location-settings resolution dialog, matched in onActivityResult.
     */
    public static final int LOCATION_REQUEST_CODE = 100;
    /**
     * These extra keys name both the incoming start point and the returned result.
     */
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";

    private GoogleMap mMap;
    private TextInputEditText mTvLocation;
    /**
     * Stays null until a map tap or a location fix; the Select button refuses to finish while it
     * is null.
     */
    private LatLng mSelectedLocation;
    private FusedLocationProviderClient mLocationProvider;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_picker);

        mLocationProvider = LocationServices.getFusedLocationProviderClient(this);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later, so mMap stays null until then.
        mapFragment.getMapAsync(this);

        initViews();
    }

    private void initViews() {
        mTvLocation = findViewById(R.id.etLocation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Updates still running when no fix came before the screen closed stop here.
        mLocationProvider.removeLocationUpdates(locationCallback);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // The point the caller gives (an address being edited), else the default
        Intent given = getIntent();
        // The start point only positions the camera; it is not selected, so mSelectedLocation
        // stays null until a tap or a fix.
        moveMapCamera(given.hasExtra(LATITUDE) ? new LatLng(given.getDoubleExtra(LATITUDE, 0), given.getDoubleExtra(LONGITUDE, 0))
                : new LatLng(11.1200733, 76.1219288));

        // The camera starts at that point. If permission is missing, it is requested
        // here and location is enabled later from onRequestPermissionsResult.
        if (checkLocationPermission()) {
            // checkLocationPermission returns true only when the permission is already held.
            enableMyLocationInMap();
        }

        // Each tap replaces the previous selection and updates the coordinate text.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                setSelectedLatLong(latLng);
            }
        });

        //Select button click
        findViewById(R.id.btSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedLocation == null) {
                    ToastUtils.makeText(LocationPickerActivity.this, "Click on map to proceed", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The result carries the coordinates as doubles under LATITUDE and LONGITUDE with
                // RESULT_OK. Leaving by back gives the activity's default canceled result with no
                // data.
                Intent intent = new Intent();
                intent.putExtra(LATITUDE, mSelectedLocation.latitude);
                intent.putExtra(LONGITUDE, mSelectedLocation.longitude);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    private void moveMapCamera(LatLng latLng) {
        // Both the start point and the first location fix use the fixed zoom level 13.
        CameraPosition cameraPosition = new CameraPosition.
                Builder().target(latLng).zoom(13).build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    private void setSelectedLatLong(LatLng latLng) {
        mSelectedLocation = latLng;
        // Builds the text from the default Double strings, for example (12.5, 77.25) shows "12.5,
        // 77.25".
        mTvLocation.setText(latLng.latitude + ", " + latLng.longitude);
    }

    /**
     * Check for the location permission
     *
     * @return true if the permission is already granted
     */
    public boolean checkLocationPermission() {
        // Returns false while the request dialog is pending; the answer arrives later in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;

        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Checks again before enabling, since GoogleMap.setMyLocationEnabled throws
                    // SecurityException when the permission is not held.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        enableMyLocationInMap();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted settings dialog retries. enableMyLocationInMap then checks the settings
        // again, and they now pass, so updates start.
        if (requestCode == LOCATION_REQUEST_CODE && resultCode == RESULT_OK) {
            enableMyLocationInMap();
        }
    }

    /**
     * Enable current location in map
     */
    private void enableMyLocationInMap() {
        // The my-location layer is turned on before the settings check, so it stays on even when
        // that check later fails.
        mMap.setMyLocationEnabled(true);
        LocationRequest locationRequest = createLocationRequest();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // The check is asynchronous, and its outcome arrives in the listener below.
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());
        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    // getResult throws ApiException when the settings do not meet the request;
                    // otherwise updates start. A null Looper makes callbacks arrive on the calling
                    // thread's looper.
                    task.getResult(ApiException.class);
                    mLocationProvider.requestLocationUpdates(locationRequest, locationCallback, null);
                } catch (ApiException exception) {
                    switch (exception.getStatusCode()) {
                        // Shows the system dialog that asks to change settings; its outcome comes
                        // back to onActivityResult with LOCATION_REQUEST_CODE.
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(
                                        LocationPickerActivity.this,
                                        LOCATION_REQUEST_CODE);
                            } catch (Exception e) {
                            }
                            break;
                        // Settings cannot be changed from here, so only a message is shown and no
                        // updates are requested.
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            Toast.makeText(LocationPickerActivity.this, "Location unavailable", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    //Getting current location
    final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            List<Location> locations = locationResult.getLocations();
            // Only the first location of the batch is used. Updates are removed right away, so
            // later fixes cannot move the camera or replace a point the user tapped.
            if (locations.size() > 0) {
                Location location = locations.get(0);
                LatLng myLocation = new LatLng(location.getLatitude(), location.getLongitude());
                moveMapCamera(myLocation);
                setSelectedLatLong(myLocation);
                mLocationProvider.removeLocationUpdates(locationCallback);
            }
        }
    };

    private LocationRequest createLocationRequest() {
        // Asks for high accuracy with updates every 1000 ms, or as fast as 500 ms. Because updates
        // stop after the first fix, these intervals matter only until that fix.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setInterval(1000);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        return locationRequest;
    }
}
