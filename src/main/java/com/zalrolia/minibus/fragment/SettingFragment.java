/*
 * Settings screen stored in the "MBPrefsFile" shared preferences and built from R.xml.setting.
 * Only the "theme" list preference is watched: when it changes, its summary shows the chosen entry
 * and a dialog offers to restart the app.
 */
package com.zalrolia.minibus.fragment;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;

import com.zalrolia.minibus.R;

public class SettingFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before addPreferencesFromResource so preferences are read from and saved to
        // this file.
        getPreferenceManager().setSharedPreferencesName("MBPrefsFile");

        addPreferencesFromResource(R.xml.setting);

        ListPreference listPreference = (ListPreference) findPreference("theme");
        listPreference.setOnPreferenceChangeListener(this);
        // Shows the saved choice's label at start, because ListPreference does not update its
        // summary by itself.
        listPreference.setSummary(listPreference.getEntry());
    }

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        if (pref.getKey().equals("theme")) {
            // newValue is an entry value, and its index selects the matching display label from
            // getEntries().
            int index = ((ListPreference)pref).findIndexOfValue((String)newValue);

            pref.setSummary(((ListPreference)pref).getEntries()[index]);

            new AlertDialog.Builder(getActivity()).setTitle(R.string.restart).setMessage(R.string.restart_confirm)
                    .setPositiveButton(R.string.ok, new RestartAppClickListener(this))
                    .setNegativeButton(R.string.cancel, null).show();
        }
        // Returning true saves the new value whether or not the user restarts.
        return true;
    }
}
