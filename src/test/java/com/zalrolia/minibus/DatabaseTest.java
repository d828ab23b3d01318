/*
 * Robolectric tests of the offline database screens against StubServer. They cover the version
 * display with its retry dialog, downloading each table, and the versions saved in "MBPrefsFile".
 * They also cover a download that keeps going through a stop and restart, a failed download, and
 * what the local loaders read from the downloaded tables. StubServer.down is a static flag, so
 * tests that set it rely on the @After method to clear it. downloadAll is package-private and
 * fills every table before returning the screen.
 */
package com.zalrolia.minibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrolia.minibus.model.Direction;
import com.zalrolia.minibus.model.Route;
import com.zalrolia.minibus.task.CachedDirectionLoader;
import com.zalrolia.minibus.task.LocalRegion;
import com.zalrolia.minibus.task.LocalRouteLoader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest extends AppTestSupport {

    @After
    public void serviceUp() {
        // Runs after every test, even a failing one, so a later test never starts with the service
        // down.
        StubServer.down = false;
    }

    private static String text(DatabaseActivityH2 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String stored(String key) {
        // Null means the key was never saved, which the failed download test asserts.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MBPrefsFile", Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void databaseScreenShowsTheServiceVersionsOrOffersRetry() {
        DatabaseActivity activity = Robolectric.buildActivity(DatabaseActivity.class).setup().get();
        TextView route = activity.findViewById(R.id.db_route_version);
        // The stop version is asserted right after the route version appears, so both must be
        // shown by the same update.
        waitFor(() -> "Current version: 2026-12-01".equals(route.getText().toString()));
        assertEquals("Current version: 2026-12-02", ((TextView) activity.findViewById(R.id.db_stop_version)).getText().toString());

        // A null first argument with an empty map brings up the retry dialog, which is first
        // answered with the negative button.
        activity.displayVersions(null, new HashMap());
        StopMapTest.press(DialogInterface.BUTTON_NEGATIVE);
        activity.displayVersions(null, new HashMap());
        // Clearing the text makes sure the wait below sees the version written again by the retry,
        // not the old one.
        route.setText("");
        StopMapTest.press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Current version: 2026-12-01".equals(route.getText().toString()));
    }

    /** Downloads each table from the offline database screen and waits for it to finish. */
    static DatabaseActivityH2 downloadAll() {
        DatabaseActivityH2 activity = Robolectric.buildActivity(DatabaseActivityH2.class).setup().get();
        Button routeButton = activity.findViewById(R.id.db_route_update);
        waitFor(routeButton::isEnabled);
        // Each pair is an update button and its progress bar: the button is disabled while its
        // table downloads and enabled again when it ends, by which time the bar must be gone.
        int[][] tables = {{R.id.db_route_update, R.id.db_route_bar}, {R.id.db_direction_update, R.id.db_direction_bar},
                {R.id.db_stop_update, R.id.db_stop_bar}};
        for (int[] table : tables) {
            activity.findViewById(table[0]).performClick();
            // Checked right after the click, before the looper runs, so the button must be
            // disabled within the click itself.
            assertFalse(activity.findViewById(table[0]).isEnabled());
            waitFor(() -> activity.findViewById(table[0]).isEnabled());
            assertEquals(View.GONE, activity.findViewById(table[1]).getVisibility());
        }
        return activity;
    }

    @Test
    public void offlineDatabaseDownloadsEachTableAndSavesItsVersion() {
        DatabaseActivityH2 activity = Robolectric.buildActivity(DatabaseActivityH2.class).setup().get();
        assertEquals("Current version: empty", text(activity, R.id.db_route_version));
        // The line first shows only the stored state, then gains a second line once the service
        // reports a version to download.
        waitFor(() -> text(activity, R.id.db_route_version).equals("Current version: empty\nUpdate available"));

        downloadAll();
        // The route and direction tables get the same version from the service; the stop table has
        // its own.
        assertEquals("2026-12-01", stored("routeVersion"));
        assertEquals("2026-12-01", stored("directionVersion"));
        assertEquals("2026-12-02", stored("stopVersion"));

        DatabaseActivityH2 again = Robolectric.buildActivity(DatabaseActivityH2.class).setup().get();
        // A second screen reads the saved version and, compared with the service, reports it up to
        // date.
        waitFor(() -> text(again, R.id.db_stop_version).equals("Current version: 2026-12-02\nUp to date"));

        again.findViewById(R.id.db_restart).performClick();
        Intent restart = shadowOf(again).getNextStartedActivity();
        assertEquals(Minibus.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void downloadGoesOnWhileTheScreenIsStopped() {
        ActivityController<DatabaseActivityH2> controller = Robolectric.buildActivity(DatabaseActivityH2.class).setup();
        DatabaseActivityH2 activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.db_route_update).isEnabled());
        activity.findViewById(R.id.db_route_update).performClick();
        // A full pause, stop, restart cycle while the download runs; the download must still
        // finish and save its version.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> activity.findViewById(R.id.db_route_bar).getVisibility() == View.GONE);
        assertEquals("2026-12-01", stored("routeVersion"));
    }

    @Test
    public void failedDownloadSavesNoVersion() {
        DatabaseActivityH2 activity = Robolectric.buildActivity(DatabaseActivityH2.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.db_stop_update).isEnabled());
        // Set only after the button is enabled, so the version check has already succeeded and
        // only the download fails.
        StubServer.down = true;
        activity.findViewById(R.id.db_stop_update).performClick();
        waitFor(() -> activity.findViewById(R.id.db_stop_update).isEnabled());
        assertNull(stored("stopVersion"));
    }

    private static <T> T load(android.support.v4.content.AsyncTaskLoader<T> loader) {
        // Runs the load synchronously on the test thread, without the loader manager or its
        // callbacks.
        return loader.loadInBackground();
    }

    @Test
    public void offlineLoadersReadTheDownloadedTables() {
        DatabaseActivityH2 activity = downloadAll();
        Context context = RuntimeEnvironment.getApplication();
        List<Route> hk = load(new LocalRouteLoader(context, LocalRegion.HK, new Bundle()));
        // The offline table lists three HK routes, the first being route 1.
        assertEquals(3, hk.size());
        assertEquals("Central - Happy Valley", hk.get(0).getRouteName());

        Bundle search = new Bundle();
        search.putString("query", "Tai");
        // "Tai" matches only 65K Sha Tin - Tai Po among the NT routes.
        List<Route> found = load(new LocalRouteLoader(context, LocalRegion.NT, search));
        assertEquals(List.of("65K"), List.of(found.get(0).getNumber()));
        assertEquals(1, found.size());

        Bundle near = new Bundle();
        near.putDouble("lat", 22.3049);
        near.putDouble("lng", 114.1716);
        // With "lat" and "lng", the KL loader returns the two routes passing near the point; the
        // first row's stop is Jordan and its source "geocode".
        List<Route> nearby = load(new LocalRouteLoader(context, LocalRegion.KL, near));
        assertEquals(2, nearby.size());
        assertEquals("Jordan", nearby.get(0).getStopName());
        assertEquals("geocode", nearby.get(0).getSource());

        Bundle p2p = new Bundle();
        p2p.putDouble("startlat", 22.28);
        p2p.putDouble("startlng", 114.15);
        p2p.putDouble("endlat", 22.27);
        p2p.putDouble("endlng", 114.18);
        // Start and end points, as a point-to-point search, give null from the offline loader.
        assertNull(load(new LocalRouteLoader(context, LocalRegion.HK, p2p)));

        List<Direction> directions = load(new CachedDirectionLoader(context, 1, new Bundle()));
        assertEquals(2, directions.size());
        assertEquals("Central to Happy Valley", directions.get(0).getName());
        // Stop numbers count only named stops: the unnamed second stop gets "" and the third is
        // numbered 2.
        assertEquals("1. Central Station", directions.get(0).getStops().get(0).getStop());
        assertEquals("", directions.get(0).getStops().get(1).getStop());
        assertEquals("2. Wan Chai", directions.get(0).getStops().get(2).getStop());

        // a failed update keeps the rows it would have replaced
        StubServer.down = true;
        // Each failed update must leave the rows already downloaded readable.
        for (int update : new int[] {R.id.db_route_update, R.id.db_stop_update}) {
            activity.findViewById(update).performClick();
            waitFor(() -> activity.findViewById(update).isEnabled());
        }
        assertEquals(3, load(new LocalRouteLoader(context, LocalRegion.HK, new Bundle())).size());
        assertEquals(2, load(new LocalRouteLoader(context, LocalRegion.KL, near)).size());
    }
}
