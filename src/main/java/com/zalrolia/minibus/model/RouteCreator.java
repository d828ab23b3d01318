/*
 * Serves as Route's CREATOR: createFromParcel builds a Route with its Parcel constructor, and
 * newArray makes an empty Route array of the given length.
 */
package com.zalrolia.minibus.model;

import android.os.Parcel;
import android.os.Parcelable;

final class RouteCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createRoute(parcel);
    }

    public Route createRoute(Parcel parcel) {
        return new Route(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newRouteArray(i);
    }

    public Route[] newRouteArray(int i) {
        return new Route[i];
    }
}
