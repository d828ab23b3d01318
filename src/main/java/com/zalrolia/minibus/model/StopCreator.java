/*
 * Rebuilds Stop objects from a Parcel through Stop's Parcel constructor, and makes empty Stop
 * arrays of a given length, acting as a Parcelable.Creator for that class.
 */
package com.zalrolia.minibus.model;

import android.os.Parcel;
import android.os.Parcelable;

final class StopCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createStop(parcel);
    }

    public Stop createStop(Parcel parcel) {
        return new Stop(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newStopArray(i);
    }

    public Stop[] newStopArray(int i) {
        return new Stop[i];
    }

}
