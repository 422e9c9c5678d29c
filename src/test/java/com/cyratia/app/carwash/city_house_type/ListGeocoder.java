package com.cyratia.app.carwash.city_house_type;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A Geocoder that answers every look-up from one static list (Robolectric's own keeps its answers
 * per instance, and the app makes a new Geocoder for each look-up).
 */
@Implements(Geocoder.class)
public class ListGeocoder {
    public static final List<Address> ADDRESSES = new ArrayList<>();

    /** From now on every look-up finds just this address. */
    public static void answer(String line, String city, String pin) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLocality(city);
        address.setPostalCode(pin);
        ADDRESSES.clear();
        ADDRESSES.add(address);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(ADDRESSES);
    }

    @Implementation
    protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(new ArrayList<>(ADDRESSES));
    }
}
