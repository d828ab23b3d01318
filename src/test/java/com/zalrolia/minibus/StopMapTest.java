/*
 * Tests the stop map, street view and stop report screens for route 1's first direction. Before
 * each test, openStopList reaches the direction screen and taps a stop row to get the
 * StopLocationActivity intent. Tests build that screen from the intent and wait for its public
 * googleMap to be drawn. They then step between stops, tap markers and info windows, and run the
 * report flow, whose submitted position is read back from StubServer. press and askToReport drive
 * the dialogs and are shared, and SettingsTest also uses press.
 */
package com.zalrolia.minibus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalrolia.minibus.fragment.StopFragment;
import com.zalrolia.minibus.model.Stop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StopMapTest extends AppTestSupport {
    /**
     * Holds the intent set by openStopList. Its "stops" and "current" extras are edited by the
     * unknown-stop test before stopMap uses them.
     */
    private Intent stopMapIntent;

    /** Taps the stop at a row of route 1's stop list, as a person would. */
    @Before
    public void openStopList() {
        Intent intent = RouteDetailTest.directionsOf(RouteDetailTest.route(1, "1", "Central - Happy Valley"));
        DirectionActivity direction = Robolectric.buildActivity(DirectionActivity.class, intent).setup().get();
        ListView stops = ((ViewPager) direction.findViewById(R.id.pager)).findViewById(android.R.id.list);
        // The row listener uses only the position, so a null view works here. Row 1 is a stop
        // without a position.
        stops.performItemClick(null, 1, 1);
        assertNull("a stop without a position opens nothing", shadowOf(direction).getNextStartedActivity());
        // Row 2 is the stop "2. Wan Chai", which becomes the current stop on the map.
        stops.performItemClick(null, 2, 2);
        stopMapIntent = shadowOf(direction).getNextStartedActivity();
    }

    private StopLocationActivity stopMap() {
        StopLocationActivity map = Robolectric.buildActivity(StopLocationActivity.class, stopMapIntent).setup().get();
        // A drawn polyline means the map is set up and the direction's line is on it.
        waitFor(() -> map.googleMap != null && !map.googleMap.getPolylines().isEmpty());
        return map;
    }

    /** Picks a dialog button, as a person would; the dialog acts once the main looper runs. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // The click only queues the dialog's action, and this wait gives the looper a turn to run
        // it.
        waitFor(() -> true);
    }

    /** Asks to report the current stop and returns the report screen's intent. */
    private static Intent askToReport(StopLocationActivity map) {
        // Item 1001 asks to confirm a report. After the positive button, the report screen is
        // started for a result, and the intent is taken from Robolectric's record of it.
        map.onOptionsItemSelected(new RoboMenuItem(1001));
        press(DialogInterface.BUTTON_POSITIVE);
        return shadowOf(map).getNextStartedActivityForResult().intent;
    }

    private static String stopName(Activity activity) {
        return ((TextView) activity.findViewById(R.id.stop_name)).getText().toString();
    }

    @Test
    public void stopMapShowsTheDirectionsStopsAndSteps() {
        StopLocationActivity map = stopMap();
        assertEquals("1 Central to Happy Valley", map.getSupportActionBar().getTitle());
        // the map is asked for on create and on resume, and only the first answer sets it up
        ArrayList<Marker> markers = new ArrayList<>(map.googleMap.getMarkers());
        assertEquals(4, markers.size());
        // The first stop is blue (240), the current stop red (0) and the last stop green (120).
        assertEquals(240f, markers.get(0).getIcon().hue, 0);
        assertEquals(0f, markers.get(1).getIcon().hue, 0);
        assertEquals(120f, markers.get(3).getIcon().hue, 0);
        // The current stop is marked approximate, and the snippet and the stop name both carry
        // that text.
        assertEquals(" (approximate)", markers.get(1).getSnippet());
        assertEquals("2. Wan Chai (approximate)", stopName(map));
        assertTrue(markers.get(1).isInfoWindowShown());
        assertEquals(4, map.googleMap.getPolylines().get(0).getPoints().size());

        map.findViewById(R.id.previous_stop).performClick();
        assertEquals("1. Central Station", stopName(map));
        // A second "previous" from the first stop stays there, so stepping stops at the first
        // stop.
        map.findViewById(R.id.previous_stop).performClick();
        assertEquals("1. Central Station", stopName(map));
        // Four steps from the first stop would pass the end of a four-stop list, yet it stays on
        // the last stop, and the camera follows it.
        for (int i = 0; i < 4; i++) {
            map.findViewById(R.id.next_stop).performClick();
        }
        assertEquals("4. Happy Valley", stopName(map));
        assertEquals(markers.get(3).getPosition(), map.googleMap.getCameraPosition().target);

        // Tapping a marker makes that stop the current one.
        map.googleMap.tapMarker(markers.get(2));
        assertEquals("3. Causeway Bay", stopName(map));
    }

    @Test
    public void infoWindowOpensStreetView() {
        StopLocationActivity map = stopMap();
        Marker marker = map.googleMap.getMarkers().get(2);
        // The info window opens street view titled with that stop's name.
        map.googleMap.tapInfoWindow(marker);
        Intent intent = shadowOf(map).getNextStartedActivity();
        assertEquals("3. Causeway Bay", intent.getStringExtra("title"));

        StreetViewActivity street = Robolectric.buildActivity(StreetViewActivity.class, intent).setup().get();
        assertEquals("3. Causeway Bay", street.getSupportActionBar().getTitle());
        SupportStreetViewPanoramaFragment fragment = (SupportStreetViewPanoramaFragment)
                street.getSupportFragmentManager().findFragmentById(R.id.streetviewpanorama);
        LatLng[] shown = new LatLng[1];
        // The panorama is placed at the stop's marker position.
        fragment.getStreetViewPanoramaAsync(panorama -> shown[0] = panorama.getPosition());
        waitFor(() -> shown[0] != null);
        assertEquals(marker.getPosition(), shown[0]);
    }

    @Test
    public void reportedPositionIsSubmitted() {
        StopLocationActivity map = stopMap();
        Intent reportIntent = askToReport(map);

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, reportIntent).setup().get();
        assertEquals("Hennessy Road 2. Wan Chai", report.getSupportActionBar().getTitle());
        com.google.android.gms.maps.GoogleMap[] reportMap = new com.google.android.gms.maps.GoogleMap[1];
        ((com.google.android.gms.maps.MapView) report.findViewById(R.id.map_view)).getMapAsync(m -> reportMap[0] = m);
        waitFor(() -> reportMap[0] != null && !reportMap[0].getPolylines().isEmpty());

        LatLng moved = new LatLng(22.2785, 114.1740);
        // A tap puts one marker at that point and shows the looked-up address as a toast.
        reportMap[0].tap(moved);
        waitFor(() -> "Wan Chai, Hennessy Road, Hong Kong".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, reportMap[0].getMarkers().size());
        LatLng dragged = new LatLng(22.2790, 114.1745);
        // The dragged point, not the tapped one, is the one submitted, as the check at the end
        // shows.
        reportMap[0].dragMarker(reportMap[0].getMarkers().get(0), dragged);
        report.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());

        // Robolectric does not hand the result back by itself, so it is passed to the map. The map
        // then asks to confirm the submit.
        shadowOf(map).receiveResult(reportIntent, Activity.RESULT_OK, shadowOf(report).getResultIntent());
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Report submitted, thank you".equals(ShadowToast.getTextOfLatestToast()));
        // StubServer keeps the reported latitude and longitude by stop id, and delta 0 demands the
        // exact dragged values.
        assertArrayEquals(new double[] {22.2790, 114.1745}, StubServer.reportOf(map.currentStop.getStopId()), 0);
    }

    @Test
    public void reportOfAnUnknownStopIsRefused() {
        ArrayList<Stop> stops = stopMapIntent.getParcelableArrayListExtra("stops");
        // Stop id 9999 is set on the third stop and picked as the current one, so the map opens on
        // a stop the server refuses.
        stops.get(2).setSid(9999);
        stopMapIntent.putParcelableArrayListExtra("stops", stops).putExtra("current", 9999);
        StopLocationActivity map = stopMap();
        // The result is built by hand with the "lat" and "lng" extras rather than by running the
        // report screen.
        Intent result = new Intent().putExtra("lat", 22.28).putExtra("lng", 114.17);
        shadowOf(map).receiveResult(askToReport(map), Activity.RESULT_OK, result);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Report not submitted".equals(ShadowToast.getTextOfLatestToast()));
    }
}
