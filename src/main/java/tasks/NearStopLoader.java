/*
 * Runs a service query off the main thread and caches its result. loadInBackground builds the
 * query and parses the reply; deliverResult keeps the list and passes it on only while the loader
 * is started. onStartLoading hands back the cached list before deciding whether to load again.
 * Subclasses change only appendQuery, which runs first, so the shared version, key and token
 * follow their values.
 */
package tasks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.zalrolia.minibus.model.RouteStop;
import com.zalrolia.minibus.util.AppUtils;
import com.zalrolia.util.HttpHelper;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Loads the route stops near the point of the args ("lat", "lng") from the route service.
 */
public class NearStopLoader extends AsyncTaskLoader<ArrayList<RouteStop>> {
    private static final String API_URL = "http://api.transit.example/";
    protected final Bundle args;
    /**
     * The last delivered list; null until the first load ends and again after a reset.
     */
    private ArrayList<RouteStop> stops;

    public NearStopLoader(Context context, Bundle args) {
        super(context);
        this.args = args;
    }

    /** The action of this load and its values. */
    protected void appendQuery(Uri.Builder query) {
        query.appendQueryParameter("action", "nearstop");
        query.appendQueryParameter("lat", Double.toString(args.getDouble("lat")));
        query.appendQueryParameter("lng", Double.toString(args.getDouble("lng")));
    }

    /** The route stops of the answer; none when it is empty or can't be had. */
    @Override
    public ArrayList<RouteStop> loadInBackground() {
        ArrayList<RouteStop> result = new ArrayList<>();
        Uri.Builder query = new Uri.Builder();
        appendQuery(query);
        query.appendQueryParameter("version", "2.2.3");
        // The current time in milliseconds, sent as text.
        query.appendQueryParameter("key", System.currentTimeMillis() + "");
        query.appendQueryParameter("token", HttpHelper.getToken(API_URL));
        Uri.Builder post = new Uri.Builder();
        post.appendQueryParameter("s", "minibus");
        // The plain query is passed through AppUtils.encryptWithPublicKey and sent as the "q" form
        // value beside s=minibus.
        post.appendQueryParameter("q", AppUtils.encryptWithPublicKey(getContext(), query.build().getEncodedQuery()));
        try {
            JSONArray array = new JSONArray(HttpHelper.httpPost(API_URL, post.build().getEncodedQuery()));
            // A first object with a non-null "MESS" marks an answer without stops. An empty array,
            // a null body or unparsable JSON throws into the catch, so each of these yields an
            // empty list.
            if (array.getJSONObject(0).isNull("MESS")) {
                for (int i = 0; i < array.length(); i++) {
                    result.add(new RouteStop(array.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            // no stops
        }
        return result;
    }

    @Override
    public void deliverResult(ArrayList<RouteStop> stops) {
        this.stops = stops;
        if (isStarted()) {
            super.deliverResult(stops);
        }
    }

    @Override
    protected void onStartLoading() {
        if (stops != null) {
            deliverResult(stops);
        }
        // A cached list is shown at once; a new load runs only when the content changed or nothing
        // is cached.
        if (takeContentChanged() || stops == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Dropping the cache makes the next start load again.
        stops = null;
    }
}
