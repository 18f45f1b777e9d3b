package handa.health.corona;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test shadow for the host's geocoder: every reverse lookup answers the addresses a test sets.
 * Robolectric's ShadowGeocoder answers per Geocoder object, and the app makes its own.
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
}
