/*
 * Immutable record of one pager tab: its title, the fragment class to create, that fragment's
 * arguments and the owning adapter.
 */
package com.zalrolia.minibus.adapter;

import android.os.Bundle;

class TabInfo {
    final Class fragmentClass;
    final Bundle arguments;
    final String title;
    final TabPagerAdapter mPagerAdapter;

    TabInfo(TabPagerAdapter pagerAdapter, String title, Class fragmentClass, Bundle args) {
        this.mPagerAdapter = pagerAdapter;
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.arguments = args;
    }
}
