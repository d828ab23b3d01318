/*
 * Rebuilds Direction objects from a Parcel through Direction's Parcel constructor, and makes
 * Direction arrays of a requested size, acting as a Parcelable.Creator for that class.
 */
package com.zalrolia.minibus.model;

import android.os.Parcel;
import android.os.Parcelable;

final class DirectionCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createDirection(parcel);
    }

    public Direction createDirection(Parcel parcel) {
        return new Direction(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newDirectionArray(i);
    }

    public Direction[] newDirectionArray(int i) {
        return new Direction[i];
    }

}
