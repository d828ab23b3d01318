/*
 * Cancels the dialog it is attached to. RouteBaseFragment uses it as the negative button of the
 * retry prompt, so the route list stays as it is.
 */
package com.zalrolia.minibus.fragment;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final RouteBaseFragment fragment;

    CancelClickListener(RouteBaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
