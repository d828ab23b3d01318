/* Stand-in for Google Play services tasks (needs Play services on a device): a finished result or failure, handed to listeners on the main thread. */
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
