package handa.health.corona;

import android.Manifest;
import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test shadow for the host's geocoder: every reverse lookup answers the addresses a test sets.
 * Robolectric's ShadowGeocoder answers per Geocoder object, and the app makes its own.
 * deviceAt puts the device at a place with that place's address.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
    static List<Address> answer = Collections.emptyList();

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(answer.subList(0, Math.min(maxResults, answer.size())));
    }

    /** Location granted, GPS and network on with a fix at lat/lng, and the geocoder's address for it. */
    static void deviceAt(double lat, double lng, String country, String sido, String sigungu, String dong) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(locationManager).setProviderEnabled(provider, true);
            shadowOf(locationManager).setLastKnownLocation(provider, fix);
        }
        Address address = new Address(Locale.KOREA);
        address.setCountryName(country);
        address.setAdminArea(sido);
        address.setLocality(sigungu);
        address.setThoroughfare(dong);
        address.setLatitude(lat);
        address.setLongitude(lng);
        answer = Collections.singletonList(address);
    }
}
