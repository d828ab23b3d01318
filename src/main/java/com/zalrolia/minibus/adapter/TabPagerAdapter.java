/*
 * Backs a view pager with a growing list of tabs, each built as a fragment from the class and
 * arguments recorded by addTab; positions index that list in insertion order.
 */
package com.zalrolia.minibus.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final Context context;
    private final ArrayList tabs = new ArrayList();

    public TabPagerAdapter(AppCompatActivity activity) {
        super(activity.getSupportFragmentManager());
        context = activity;
    }

    public void addTab(String title, Class fragmentClass, Bundle args)
    {
        TabInfo info = new TabInfo(this, title, fragmentClass, args);
        tabs.add(info);
        // Without this the pager keeps its old page count and never shows the new tab.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = (TabInfo) tabs.get(position);
        // Creates a fresh fragment by class name; a position outside 0 to getCount() minus one
        // throws from the list.
        return Fragment.instantiate(context, info.fragmentClass.getName(), info.arguments);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((TabInfo) tabs.get(position)).title;
    }

    public String getTabClassName(int position) {
        return ((TabInfo) tabs.get(position)).fragmentClass.getName();
    }

}
