package loader;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import tasks.NearStopLoader;

/**
 * Loads the route stops whose ids the args hold ("fav") from the route service.
 */
public class StopLoader extends NearStopLoader {

    public StopLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected void appendQuery(Uri.Builder query) {
        query.appendQueryParameter("action", "stops");
        query.appendQueryParameter("sid", TextUtils.join(",", args.getIntegerArrayList("fav")));
    }
}
