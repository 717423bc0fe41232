// Stand-in for Android's Geocoder, which has no backend under Robolectric: a Robolectric shadow,
// registered in src/test/resources/robolectric.properties, that answers from stubs/places.tsv.
package local;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class GeocoderShadow {

    /** The nearest place within about 50 km, or an empty list. */
    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> result = new ArrayList<>();
        Places.Place place = Places.nearest(latitude, longitude);
        if (place != null && maxResults > 0) result.add(address(place));
        return result;
    }

    /** The places whose city contains the name, ignoring case; a country's name finds its places. */
    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        List<Address> result = new ArrayList<>();
        String wanted = name.toLowerCase(Locale.ROOT);
        for (Places.Place place : Places.all()) {
            if (result.size() < maxResults && (place.city.toLowerCase(Locale.ROOT).contains(wanted) || place.country.equalsIgnoreCase(name))) {
                result.add(address(place));
            }
        }
        return result;
    }

    private static Address address(Places.Place place) {
        Address address = new Address(Locale.getDefault());
        address.setLocality(place.city);
        address.setAdminArea(place.region);
        address.setCountryCode(place.iso);
        address.setCountryName(place.country);
        address.setLatitude(place.latitude);
        address.setLongitude(place.longitude);
        return address;
    }
}
