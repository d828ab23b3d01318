/*
 * Updates the DatabaseActivityH2 screen from broadcasts about three downloads: routes, directions
 * and stops. Each action string picks one progress bar, one update button and one version label.
 * The intent's progress extra moves the bar, and at 100 that row is closed out. On completion, a
 * result of 1 stores the activity's matching version string in the MBPrefsFile preferences, so the
 * saved version only advances after a download reports success.
 */
package com.zalrolia.minibus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadProgressReceiver extends BroadcastReceiver {

    final DatabaseActivityH2 activity;

    DownloadProgressReceiver(DatabaseActivityH2 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // An editor is opened for every broadcast but committed only when a finished download
        // reports result 1.
        SharedPreferences prefs = activity.getSharedPreferences("MBPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String action = intent.getAction();
        if (action.equals("com.zalrolia.minibus.DatabaseActivity.ROUTE_UPDATED")) {
            ProgressBar progress = (ProgressBar)activity.findViewById(R.id.db_route_bar);
            progress.setProgress(intent.getIntExtra("progress", 0));
            // Progress 100 marks the end, so the bar is hidden and the button enabled again; a
            // missing progress extra reads as 0 and only moves the bar.
            if (intent.getIntExtra("progress", 0) == 100) {
                progress.setVisibility(View.GONE);
                ((Button)activity.findViewById(R.id.db_route_update)).setEnabled(true);
                // commit writes synchronously; a result other than 1, or none, leaves the stored
                // routeVersion as it was.
                if (intent.getIntExtra("result", 0) == 1) {
                    editor.putString("routeVersion", activity.routeVersion);
                    editor.commit();
                }
                // The label is refreshed from the activity's field whatever the result was.
                TextView textView = (TextView)activity.findViewById(R.id.db_route_version);
                textView.setText(activity.getString(R.string.db_current) + " " + activity.routeVersion);
            }
        }
        // Each action is tested on its own, but the three strings differ, so one intent drives at
        // most one row.
        if (action.equals("com.zalrolia.minibus.DatabaseActivity.DIRECTION_UPDATED")) {
            ProgressBar progress = (ProgressBar)activity.findViewById(R.id.db_direction_bar);
            progress.setProgress(intent.getIntExtra("progress", 0));
            if (intent.getIntExtra("progress", 0) == 100) {
                progress.setVisibility(View.GONE);
                ((Button)activity.findViewById(R.id.db_direction_update)).setEnabled(true);
                if (intent.getIntExtra("result", 0) == 1) {
                    editor.putString("directionVersion", activity.directionVersion);
                    editor.commit();
                }
                TextView textView = (TextView)activity.findViewById(R.id.db_direction_version);
                textView.setText(activity.getString(R.string.db_current) + " " + activity.directionVersion);
            }
        }
        if (action.equals("com.zalrolia.minibus.DatabaseActivity.STOP_UPDATED")) {
            ProgressBar progress = (ProgressBar)activity.findViewById(R.id.db_stop_bar);
            progress.setProgress(intent.getIntExtra("progress", 0));
            if (intent.getIntExtra("progress", 0) == 100) {
                progress.setVisibility(View.GONE);
                ((Button)activity.findViewById(R.id.db_stop_update)).setEnabled(true);
                if (intent.getIntExtra("result", 0) == 1) {
                    editor.putString("stopVersion", activity.stopVersion);
                    editor.commit();
                }
                TextView textView = (TextView)activity.findViewById(R.id.db_stop_version);
                textView.setText(activity.getString(R.string.db_current) + " " + activity.stopVersion);
            }
        }
    }
}
