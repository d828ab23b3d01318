/*
 * Binds a list of RouteStop objects to "stoprow" rows that all share one click listener from the
 * caller. A long press records the row's adapter position in selectedPosition and lets the press
 * go on to the context menu. The menu's single favourite item is then handled elsewhere, reading
 * getSelectedPosition or getContextPosition to find the stop. setData replaces the whole list and
 * redraws every row.
 */
package data;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrolia.minibus.R;
import com.zalrolia.minibus.model.RouteStop;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import eta.EtaInfo;

/**
 * Rows of route stops: the route, the stop with its distance, and its coming arrivals. A long
 * press keeps the row's position and offers the favourite stop item.
 */
public class StopAdapter extends RecyclerView.Adapter<StopAdapter.Row> {
    private final Context context;
    private final View.OnClickListener clickListener;
    private List<RouteStop> stops;
    /**
     * -1 until a row is long-pressed; it is not reset when the data changes.
     */
    private int selectedPosition = -1;

    public StopAdapter(Context context, List<RouteStop> stops, View.OnClickListener clickListener) {
        this.context = context;
        this.stops = stops;
        this.clickListener = clickListener;
    }

    static class Row extends RecyclerView.ViewHolder {
        final TextView route;
        final TextView stop;
        final TextView eta;

        Row(View view) {
            super(view);
            route = view.findViewById(R.id.route);
            stop = view.findViewById(R.id.stop);
            eta = view.findViewById(R.id.eta);
        }
    }

    @Override
    public Row onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.stoprow, parent, false);
        view.setOnClickListener(clickListener);
        Row row = new Row(view);
        view.setOnLongClickListener(v -> {
            // Read at press time, so the position matches the row's current data even after the
            // view was recycled.
            selectedPosition = row.getAdapterPosition();
            // Returning false leaves the long click unhandled, so the view goes on to build its
            // context menu.
            return false;
        });
        view.setOnCreateContextMenuListener((menu, v, info) ->
                menu.add(R.string.favstop, R.string.favstop, 0, R.string.favstop));
        return row;
    }

    @Override
    public void onBindViewHolder(Row row, int position) {
        RouteStop stop = stops.get(position);
        row.route.setText(stop.getRouteNumber() + " " + stop.getRouteInfo());
        String name = stop.getStopName();
        // A distance of zero or less shows none; otherwise the "#" pattern rounds to a whole
        // number, so 123.6 becomes "124" followed by the meter string.
        if (stop.getDistance() > 0) {
            name += " (" + new DecimalFormat("#").format(stop.getDistance()) + context.getString(R.string.meter) + ")";
        }
        row.stop.setText(name + " · " + stop.getDescription());
        List<String> times = new ArrayList<>();
        // Null segments leave the list empty, and the empty list hides the arrivals line below.
        if (stop.getSegments() != null) {
            for (EtaInfo eta : stop.getSegments()) {
                // Minutes 5 and time "10:32" give "5", the minute string, then "(10:32)"; the
                // entries are joined with ", ".
                times.add(eta.minutes + " " + context.getString(R.string.minute) + " (" + eta.time + ")");
            }
        }
        row.eta.setText(TextUtils.join(", ", times));
        row.eta.setVisibility(times.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return stops.size();
    }

    public RouteStop getStop(int position) {
        return stops.get(position);
    }

    /**
     * Alias of getStop.
     */
    public RouteStop getItem(int position) {
        return getStop(position);
    }

    public void setData(List<RouteStop> stops) {
        this.stops = stops;
        notifyDataSetChanged();
    }

    public void setItems(List<RouteStop> stops) {
        setData(stops);
    }

    /** The position of the row last long-pressed. */
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getContextPosition() {
        return getSelectedPosition();
    }
}
