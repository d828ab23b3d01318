/*
 * Renders each Stop in a list as one row showing its street and stop name. Rows are built from the
 * stoplist layout under the app's chosen theme, and recycled rows from the list are reused.
 */
package com.zalrolia.minibus.adapter;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrolia.minibus.R;
import com.zalrolia.minibus.model.Stop;
import com.zalrolia.minibus.util.AppUtils;

import java.util.List;

public class StopListAdapter extends FilterableArrayAdapter {
    private final Context themedContext;
    private final LayoutInflater inflater;

    public StopListAdapter(AppCompatActivity activity, List stops) {
        super(activity, 0, stops);
        // Inflating through a theme wrapper makes new rows use the theme AppUtils picks for this
        // activity instead of the activity's default.
        this.themedContext = new ContextThemeWrapper(activity, AppUtils.getThemeResource(activity));
        this.inflater = LayoutInflater.from(this.themedContext);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout view;
        Stop stop = (Stop) getItem(position);
        // A recycled row already holds the inflated layout, so only fresh rows inflate it; street
        // and stop text is reset on every call.
        if (convertView == null) {
            view = new LinearLayout(this.themedContext);
            inflater.inflate(R.layout.stoplist, view, true);
        } else {
            view = (LinearLayout) convertView;
        }

        TextView street = (TextView) view.findViewById(R.id.streetField);
        TextView stopName = (TextView) view.findViewById(R.id.stopField);

        street.setText(Html.fromHtml(stop.getStreet()));
        stopName.setText(Html.fromHtml(stop.getStop()));

        return view;
    }

}
