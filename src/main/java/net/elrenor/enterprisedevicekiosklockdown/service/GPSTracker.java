/*
 * Reads the device's last known location from the network or GPS provider for a caller that builds
 * this class directly with a Context. That constructor calls getLocation, which records which
 * providers are enabled, registers this object for updates and copies the provider's last known
 * fix into lastLocation, latitude and longitude. The getters re-read from lastLocation when it is
 * set and otherwise return the cached coordinates. onLocationChanged unregisters the listener
 * after the first update arrives.
 */
package net.elrenor.enterprisedevicekiosklockdown.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

public class GPSTracker extends Service implements LocationListener {

    /**
     * Set only by the Context constructor; with the no-argument constructor it stays null,
     * getLocation fails inside its outer catch and returns null.
     */
    private Context context = null;
    protected LocationManager locationManager;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * True when either provider was enabled at the last getLocation call, even if no fix was
     * found.
     */
    boolean canGetLocation = false;
    double latitude;
    double longitude;
    Location lastLocation;

    public GPSTracker() {

    }

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }


    public boolean isCanGetLocation() {
        return this.canGetLocation;
    }

    public double getLatitude() {
        // Falls back to the cached field, which stays 0.0 when no fix was ever found.
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }
        return latitude;
    }

    /**
     * Registers for updates every 60,000 ms or 100 m on the main looper until the first update
     * arrives. Provider or permission failures are caught here, and null is returned when no last
     * location exists.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Service.LOCATION_SERVICE);
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled || networkEnabled) {

                this.canGetLocation = true;

                // The network provider is tried first; GPS is consulted only when the network
                // provider left lastLocation null.
                if (networkEnabled) {

                    try {
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                60000L /* Time Interval*/, 100.0F /* Distance*/, this,
                                Looper.getMainLooper());

                        if (locationManager != null) {

                            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            // A null last known fix leaves the earlier latitude and longitude as
                            // they were.
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                                Log.i("Lac", "latitude [" + latitude + "]" + " longitude [" + longitude + "]");
                            }
                        }
                    } catch (SecurityException e) {
                        // A missing location permission lands here and leaves lastLocation
                        // unchanged.
                        e.printStackTrace();
                    }
                }
                if (gpsEnabled) {
                    // GPS is skipped when the network provider already produced a fix, so only one
                    // provider is registered in that case.
                    if (lastLocation == null) {
                        try {
                            locationManager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    60000L /* Time Interval*/, 100.0F /* Distance*/, this, Looper.getMainLooper());

                            Log.i("GPS Enabled", "GPS Enabled");
                            if (locationManager != null) {
                                lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                if (lastLocation != null) {
                                    latitude = lastLocation.getLatitude();
                                    longitude = lastLocation.getLongitude();

                                }
                            }
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastLocation;
    }

    public double getLongitude() {
        // Like getLatitude: fresh from lastLocation when it is set, otherwise the cached value,
        // which is 0.0 if no fix was ever read.
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Updates are not stored here, so lastLocation changes only through getLocation. The first
     * update has refreshed the provider's last known location, so the registration ends here.
     */
    @Override
    public void onLocationChanged(Location location) {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }


}
