/*
 * Wraps LocationManager to supply a current latitude and longitude, and offers a dialog that sends
 * the user to the system location settings. It extends Service but takes its Context through the
 * constructor, and onBind returns null. getLocation reads which providers are enabled, registers
 * this object for updates and takes the last known location. getLatitude and getLongitude repeat
 * that lookup with the provider flags and LocationManager stored by getLocation, so getLocation
 * must run first. onLocationChanged keeps lat and lon current between calls, and stopUsingGPS
 * unregisters the listener.
 */
package handa.health.corona.util;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import handa.health.corona.dialog.CommonAlertDialog;

public class GpsInfo extends Service implements LocationListener {
    private final Context mContext;
    /**
     * The coordinates stay 0.0 until a location arrives and keep their previous value when a later
     * lookup finds nothing. mySpeed and maxSpeed are filled only by onLocationChanged.
     */
    double lat, lon, mySpeed, maxSpeed;
    boolean isGPSEnabled = false;

    boolean isNetworkEnabled = false;

    /**
     * True only when both the GPS and network providers were enabled at the last getLocation call.
     */
    boolean isGetLocation = false;

    boolean isGet3GStatusEnable = false;

    boolean isGetWifiStatusEnable = false;

    Location location;

    /**
     * Minimum movement in meters, passed with the 30-second minimum interval to every
     * requestLocationUpdates call.
     */
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private static final long MIN_TIME_BW_UPDATES = 1000 * 30;

    protected LocationManager locationManager;
    /**
     * Static, so every instance shares it. onLocationChanged sets it and nothing here clears it.
     */
    private static boolean isLocationChange = false;


    public GpsInfo(Context context) {

        this.mContext = context;
    }

    /**
     * Returns the last known location, or null when none is available. When fewer than two
     * providers are enabled, nothing is queried and the previous value of the location field is
     * returned. Without location permission, the SecurityException thrown is caught and printed.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);


            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);


            LogUtil.v("isGPSEnabled :" + isGPSEnabled);

            LogUtil.v("isNetworkEnabled :" + isNetworkEnabled);
            // Only the both-enabled case registers for updates and queries a location. With one or
            // no provider enabled, isGetLocation is false and nothing is requested.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
                this.isGetLocation = false;

            } else if (!isGPSEnabled && isNetworkEnabled) {
                this.isGetLocation = false;

            } else if (isGPSEnabled && !isNetworkEnabled) {
                this.isGetLocation = false;

            } else {
                this.isGetLocation = true;


                // Network is tried first; GPS is queried only when the network provider has no
                // last known location.
                if (isNetworkEnabled) {

                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                    if (locationManager != null) {

                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


                        if (location != null) {

                            lat = location.getLatitude();

                            lon = location.getLongitude();

                        }

                    }

                }

                if (isGPSEnabled) {

                    if (location == null) {

                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                        if (locationManager != null) {

                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (location != null) {

                                lat = location.getLatitude();

                                lon = location.getLongitude();

                            }

                        }

                    }

                }

            }

        }

        catch (Exception e) {

            e.printStackTrace();

        }

        return location;

    }

    /**
     * Removes every update registration made for this listener by the lookup methods.
     */
    public void stopUsingGPS() {

        if (locationManager != null) {

            locationManager.removeUpdates(GpsInfo.this);

        }

    }

    /**
     * Relies on the flags and locationManager set by getLocation. Before that call both flags are
     * false, so this returns the stored lat: 0.0, or the last onLocationChanged value. Each call
     * registers this listener again.
     */
    public double getLatitude() {

        if (isNetworkEnabled) {

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

            if (locationManager != null) {

                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (location != null) {

                    lat = location.getLatitude();

                }

            }

        }


        if (isGPSEnabled) {

            if (location == null) {

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                if (locationManager != null) {

                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (location != null) {

                        lat = location.getLatitude();

                    }

                }

            }

        }

        // Example: network and GPS both have no last known location, but onLocationChanged stored
        // a latitude earlier. location stays null, so that stored value is returned.
        if (location != null) {

            lat = location.getLatitude();

        }


        Log.d("TaG", "location:" + location + ",lat:" + lat);

        return lat;

    }


    /**
     * Mirrors getLatitude for longitude, with the same dependence on getLocation.
     */
    public double getLongitude() {

        if (isNetworkEnabled) {

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

            if (locationManager != null) {

                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (location != null) {

                    lon = location.getLongitude();

                }

            }

        }

        if (isGPSEnabled) {

            if (location == null) {

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);

                if (locationManager != null) {

                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (location != null) {

                        lon = location.getLongitude();

                    }

                }

            }

        }

        if (location != null) {

            lon = location.getLongitude();

        }

        Log.d("TaG", "location:" + location + ",lat:" + lat);

        return lon;

    }

    public boolean isGetLocation() {

        return this.isGetLocation;

    }


    /**
     * Sets each flag to true when that network type is neither connected nor connecting. A null
     * NetworkInfo, returned for a type the device does not support, throws on getState and sets
     * both flags true.
     */
    private void isOnline() {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State state = nInfo.getState();

            if (state != NetworkInfo.State.CONNECTED && state != NetworkInfo.State.CONNECTING) {
                this.isGetWifiStatusEnable = true;
            } else {
                this.isGetWifiStatusEnable = false;
            }

            nInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            state = nInfo.getState();

            if (state != NetworkInfo.State.CONNECTED && state != NetworkInfo.State.CONNECTING) {
                this.isGet3GStatusEnable = true;
            } else {
                this.isGet3GStatusEnable = false;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            this.isGet3GStatusEnable = true;
            this.isGetWifiStatusEnable = true;
        }


    }

    /**
     * On dismiss, opens the system location settings only if the dialog reports isOk(). A failure
     * to start that screen is caught.
     */
    public void showSettingsAlert() {
        String title = "우리동네 백신";
        String content = "마스크 현황 정보를 확인하기 \n위해서는 위치 정보를 사용으로\n설정해주셔야 합니다.\n\n위치정보를 '사용' 하시겠습니까?";
        final CommonAlertDialog dg = new CommonAlertDialog(mContext, title, content, true);

        dg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dg.isOk()) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        mContext.startActivity(intent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }

        });

        dg.show();
    }

    public void dialogDismiss() {

    }

    @Override
    public IBinder onBind(Intent arg0) {

        return null;

    }


    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mySpeed = location.getSpeed();
            if (mySpeed > maxSpeed) {
                maxSpeed = mySpeed;
            }

            isLocationChange = true;
            this.lat = location.getLatitude();
            this.lon = location.getLongitude();
        }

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
