/*
 * Callbacks for location results: a fetched fix, a failure message, or a provider being disabled
 * or enabled.
 */
package com.cyratia.app.carwash.location;

import android.location.Location;

public interface LocationListener {
    void OnLocationFetch(Location location);

    void OnLocationFailure(String msg);

    void OnProviderDisabled(String provider);

    void OnProviderEnabled(String provider);
}
