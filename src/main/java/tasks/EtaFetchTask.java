package tasks;

import android.os.AsyncTask;

import com.zalrolia.util.HttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import eta.EtaInfo;

/**
 * Fetches the coming arrivals at a route stop, named by route id, direction and stop order.
 * Override onPostExecute to show them; the list is empty when none can be had.
 */
public class EtaFetchTask extends AsyncTask<Integer, Void, List<EtaInfo>> {

    @Override
    protected List<EtaInfo> doInBackground(Integer... stop) {
        List<EtaInfo> arrivals = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(HttpHelper.httpGet("http://api.transit.example/eta",
                    "route_id=" + stop[0] + "&route_seq=" + stop[1] + "&stop_seq=" + stop[2])).getJSONArray("eta");
            for (int i = 0; i < array.length(); i++) {
                arrivals.add(new EtaInfo(array.getJSONObject(i).getString("time"), array.getJSONObject(i).getInt("diff")));
            }
        } catch (Exception e) {
            // no arrivals
        }
        return arrivals;
    }
}
