/*
 * Route list fragment for the KL region. It only supplies RouteBaseFragment's loader, and inherits
 * display, search and retry handling from that class.
 */
package com.zalrolia.minibus.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.zalrolia.minibus.task.LocalRegion;
import com.zalrolia.minibus.task.LocalRouteLoader;
import com.zalrolia.minibus.task.RouteListLoader;
import com.zalrolia.minibus.task.ServerRegion;

public class KLFragment extends RouteBaseFragment {

    /**
     * Chooses the loader by whether the package string contains "pro". Either loader gets the args
     * unchanged, so it sees the "query" entry set by RouteBaseFragment.
     */
    public Loader onCreateLoader(int loaderID, Bundle args) {

        super.beforeLoad();

        if ("com.zalrolia.minibus".contains("pro")) {
            return new LocalRouteLoader(getActivity(), LocalRegion.KL, args);
        } else {
            return new RouteListLoader(getActivity(), ServerRegion.KL, args);
        }
    }

}
