/*
 * Robolectric tests for the nearby-routes list, its map screen, the point-to-point search screen
 * and the location chooser, each driven through its views, menu items and activity results. Each
 * test builds a screen with Robolectric, sets the device location through the support class where
 * needed, passes conditions to waitFor for list, map and toast updates that arrive later, and
 * checks the intents the screen starts by reading the "route" extra back as a Route. routes()
 * turns a ListView adapter into "number name" strings so whole lists can be compared by value.
 * mapOf() gets the GoogleMap from a screen's MapView. p2p() and search() build the search screen
 * and submit two addresses.
 */
package com.zalrolia.minibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalrolia.minibus.model.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NearAndP2PTest extends AppTestSupport {

    /**
     * Rows are read from the adapter, not from laid-out child views, so rows off screen still
     * count. A null adapter gives an empty list, so waitFor conditions can be checked before the
     * first load has set one. Every item is cast to Route, so an adapter of any other type throws
     * ClassCastException.
     */
    private static List<String> routes(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Route route = (Route) list.getAdapter().getItem(i);
            rows.add(route.getNumber() + " " + route.getRouteName());
        }
        return rows;
    }

    /**
     * getMapAsync hands the map to a callback. The one-element array is a holder the lambda can
     * write to, since a captured local must be effectively final. waitFor is given the holder
     * becoming non-null, so a null map is not returned while the callback is pending.
     */
    private static GoogleMap mapOf(Activity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.findViewById(R.id.map_view)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    @Test
    public void nearRoutesFollowTheDeviceLocation() {
        // The fix is set before the screen is built, so the first list load and the address line
        // both use Central.
        setDeviceLocation(22.2819, 114.158);
        NearRouteActivity near = Robolectric.buildActivity(NearRouteActivity.class).setup().get();
        ListView list = near.findViewById(R.id.list);
        waitFor(() -> routes(list).size() == 2);
        assertTrue(routes(list).contains("1 Central - Happy Valley"));
        // The address line comes from a separate lookup and fills in after the routes, so it gets
        // its own waitFor.
        waitFor(() -> "Current location: Central, Des Voeux Road Central, Hong Kong (Accuracy: 20m)"
                .equals(((TextView) near.findViewById(R.id.address)).getText().toString()));

        // Moving the device after setup checks that the list follows later updates and not just
        // the first fix. The three rows are compared in order, not just as a set.
        moveDevice(22.3193, 114.1694);
        waitFor(() -> routes(list).equals(List.of("2 Mong Kok - Tsim Sha Tsui", "1 Tsim Sha Tsui - Sham Shui Po", "23M Kwun Tong - Mong Kok")));

        // Clicking position 2 must open the detail screen for the third row, 23M, passed as the
        // "route" extra.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Intent detail = shadowOf(near).getNextStartedActivity();
        assertEquals("23M", ((Route) detail.getParcelableExtra("route")).getNumber());
    }

    @Test
    public void withoutALocationNearRoutesClose() {
        // With no device location set, the screen finishes itself and shows a toast instead of a
        // list.
        NearRouteActivity near = Robolectric.buildActivity(NearRouteActivity.class).setup().get();
        waitFor(near::isFinishing);
        assertEquals("Current location not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nearMapMarksEachRouteAtItsStop() {
        setDeviceLocation(22.3049, 114.1716);
        NearRouteActivity near = Robolectric.buildActivity(NearRouteActivity.class).setup().get();
        waitFor(() -> routes(near.findViewById(R.id.list)).size() == 2);
        // Menu item 1002 starts the map screen, and its intent is replayed into
        // CurrentLocationActivity so the routes reach the map only through the intent.
        near.onOptionsItemSelected(new RoboMenuItem(1002));
        Intent mapIntent = shadowOf(near).getNextStartedActivity();
        CurrentLocationActivity current = Robolectric.buildActivity(CurrentLocationActivity.class, mapIntent).setup().get();
        GoogleMap map = mapOf(current);
        // the map is asked for on create and on resume, and only the first answer draws the routes
        waitFor(() -> !map.getMarkers().isEmpty());
        List<Marker> markers = map.getMarkers();
        assertEquals(2, markers.size());
        // Marker order is not fixed, so the green marker is found by a title starting with "1 "
        // and the red one is whichever is left. Route 1 uses ic_green and route 2 uses ic_red. The
        // snippet is the stop name, and the camera centres on the device fix.
        Marker green = markers.get(0).getTitle().startsWith("1 ") ? markers.get(0) : markers.get(1);
        Marker red = markers.get(0) == green ? markers.get(1) : markers.get(0);
        assertEquals("1 Tsim Sha Tsui - Sham Shui Po", green.getTitle());
        assertEquals(R.drawable.ic_green, green.getIcon().resourceId);
        assertEquals(R.drawable.ic_red, red.getIcon().resourceId);
        assertEquals("Jordan (approximate)", green.getSnippet());
        assertEquals(new LatLng(22.3049, 114.1716), map.getCameraPosition().target);

        // Tapping the red marker's info window opens the detail screen for route 2.
        map.tapInfoWindow(red);
        assertEquals("2", ((Route) shadowOf(current).getNextStartedActivity().getParcelableExtra("route")).getNumber());

        // finishing in onCreate, the screen goes no further than created
        CurrentLocationActivity none = Robolectric.buildActivity(CurrentLocationActivity.class, new Intent()).create().get();
        assertTrue(none.isFinishing());
        assertEquals("Map not available", ShadowToast.getTextOfLatestToast());
    }

    private static P2PActivity p2p() {
        return Robolectric.buildActivity(P2PActivity.class).setup().get();
    }

    /**
     * The text is set directly rather than typed, then the search button is clicked, so each call
     * starts one search with exactly these two strings.
     */
    private static void search(P2PActivity p2p, String start, String end) {
        ((TextView) p2p.findViewById(R.id.startaddress)).setText(start);
        ((TextView) p2p.findViewById(R.id.endaddress)).setText(end);
        p2p.findViewById(R.id.searchbtn).performClick();
    }

    @Test
    public void pointToPointFindsRoutesBetweenTypedAddresses() {
        P2PActivity p2p = p2p();
        ListView list = p2p.findViewById(R.id.list);
        search(p2p, "Central", "Happy Valley");
        // The result list must be exactly one route. Once it shows, the fragment tagged
        // "loadingdialog" must be gone.
        waitFor(() -> routes(list).equals(List.of("1 Central - Happy Valley")));
        assertNull(p2p.getSupportFragmentManager().findFragmentByTag("loadingdialog"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("1", ((Route) shadowOf(p2p).getNextStartedActivity().getParcelableExtra("route")).getNumber());
        // The map menu item sends the found routes as the "routes" parcelable list; its size, 1,
        // matches the single row.
        p2p.onOptionsItemSelected(new RoboMenuItem(1002));
        Intent map = shadowOf(p2p).getNextStartedActivity();
        assertEquals(CurrentLocationActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, map.getParcelableArrayListExtra("routes").size());

        // the swap turns the trip round: no route runs from Happy Valley to Central by Central's stop
        p2p.findViewById(R.id.oppositebtn).performClick();
        // The swap exchanges both the texts and the coordinates. endLat now holds Central's
        // latitude, within 0.001 of 22.282.
        assertEquals("Happy Valley", ((TextView) p2p.findViewById(R.id.startaddress)).getText().toString());
        assertEquals("Central", ((TextView) p2p.findViewById(R.id.endaddress)).getText().toString());
        assertEquals(22.282, p2p.endLat, 0.001);
    }

    @Test
    public void pointToPointRefusesEmptyAndOutsideAddresses() {
        P2PActivity p2p = p2p();
        // A blank " " end address is rejected at once with a toast, so no waitFor is needed.
        search(p2p, "Central", " ");
        assertEquals("Please enter both addresses", ShadowToast.getTextOfLatestToast());

        // "Macau" resolves outside Hong Kong. The loading dialog must be dismissed, and the list
        // must get no adapter at all.
        search(p2p, "Central", "Macau");
        waitFor(() -> "The address is outside Hong Kong".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(p2p.getSupportFragmentManager().findFragmentByTag("loadingdialog"));
        assertEquals(null, ((ListView) p2p.findViewById(R.id.list)).getAdapter());
    }

    @Test
    public void pointToPointFieldsTakeSuggestionsVoiceAndMapPicks() {
        P2PActivity p2p = p2p();
        // No speech recognizer is registered yet, so the voice button is hidden.
        assertEquals(View.GONE, p2p.findViewById(R.id.startvoicebtn).getVisibility());
        AutoCompleteTextView start = p2p.findViewById(R.id.startaddress);
        ((android.widget.Filterable) start.getAdapter()).getFilter().filter("tai");
        waitFor(() -> start.getAdapter().getCount() == 2);
        assertEquals("Tai Wai", start.getAdapter().getItem(0));
        assertEquals("Tai Po", start.getAdapter().getItem(1));

        // A fake activity is registered for ACTION_RECOGNIZE_SPEECH, and then a second screen is
        // built. The first screen is not checked again, because the voice buttons' visibility is
        // tested only on a screen created after the registration.
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new android.content.pm.ActivityInfo();
        recognizer.activityInfo.packageName = "speech";
        recognizer.activityInfo.name = "Recognizer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        P2PActivity voice = p2p();
        assertEquals(View.VISIBLE, voice.findViewById(R.id.endvoicebtn).getVisibility());
        voice.findViewById(R.id.endvoicebtn).performClick();
        Intent asked = shadowOf(voice).getNextStartedActivityForResult().intent;
        // The recogniser returns two candidates, and only the first fills the end field.
        ArrayList<String> heard = new ArrayList<>(List.of("Sha Tin", "Shatin"));
        shadowOf(voice).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals("Sha Tin", ((TextView) voice.findViewById(R.id.endaddress)).getText().toString());

        // The start map button starts ChooseLocationActivity for a result. The returned lat, lng
        // and address fill the start field and startLat.
        voice.findViewById(R.id.startmapbtn).performClick();
        Intent pick = shadowOf(voice).getNextStartedActivityForResult().intent;
        assertEquals(ChooseLocationActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(voice).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("lat", 22.3727).putExtra("lng", 114.1786).putExtra("address", "Tai Wai, Tai Wai Road, Hong Kong"));
        assertEquals("Tai Wai, Tai Wai Road, Hong Kong", ((TextView) voice.findViewById(R.id.startaddress)).getText().toString());
        assertEquals(22.3727, voice.startLat, 0);
        // The picked start and the spoken end together must find both Sha Tin routes.
        search(voice, "Tai Wai, Tai Wai Road, Hong Kong", "Sha Tin");
        waitFor(() -> routes(voice.findViewById(R.id.list)).size() == 2);
        assertTrue(routes(voice.findViewById(R.id.list)).containsAll(List.of("96 Tsuen Wan - Sha Tin", "65K Sha Tin - Tai Po")));
    }

    private static ChooseLocationActivity choose(Intent intent) {
        ChooseLocationActivity choose = Robolectric.buildActivity(ChooseLocationActivity.class, intent).setup().get();
        // choose() returns only once the screen's googleMap field is set, so callers can read the
        // camera straight away.
        waitFor(() -> choose.googleMap != null);
        return choose;
    }

    @Test
    public void chooseLocationOpensAtTheBestKnownPlace() {
        // lat and lng extras centre the camera on that point at zoom 17 with one marker.
        ChooseLocationActivity atPoint = choose(new Intent().putExtra("lat", 22.2819).putExtra("lng", 114.158));
        assertEquals(new LatLng(22.2819, 114.158), atPoint.googleMap.getCameraPosition().target);
        assertEquals(17f, atPoint.googleMap.getCameraPosition().zoom, 0);
        assertEquals(1, atPoint.googleMap.getMarkers().size());

        // An address extra is looked up after the map is ready, so selectedPosition is waited for.
        // Its latitude must be within 0.001 of 22.3814.
        ChooseLocationActivity atAddress = choose(new Intent().putExtra("address", "Sai Kung"));
        waitFor(() -> atAddress.selectedPosition != null);
        assertEquals(22.3814, atAddress.googleMap.getCameraPosition().target.latitude, 0.001);

        // An address outside Hong Kong leaves selectedPosition null and the camera at zoom 11.
        ChooseLocationActivity outside = choose(new Intent().putExtra("address", "Guangzhou"));
        waitFor(() -> outside.googleMap.getCameraPosition() != null);
        assertNull(outside.selectedPosition);
        assertEquals(11f, outside.googleMap.getCameraPosition().zoom, 0);

        // With no extras but a device fix, the camera opens on the fix at zoom 16.
        setDeviceLocation(22.45, 114.17);
        ChooseLocationActivity atDevice = choose(new Intent());
        assertEquals(new LatLng(22.45, 114.17), atDevice.googleMap.getCameraPosition().target);
        assertEquals(16f, atDevice.googleMap.getCameraPosition().zoom, 0);
    }

    @Test
    public void chooseLocationReturnsThePickedPoint() {
        // With no extras and no fix, the camera opens at the fixed centre 22.396428, 114.109497.
        ChooseLocationActivity choose = choose(new Intent());
        assertEquals(new LatLng(22.396428, 114.109497), choose.googleMap.getCameraPosition().target);
        // Tapping the map sets a point, and the action bar title becomes its looked-up address.
        // Dragging the marker replaces both.
        choose.googleMap.tap(new LatLng(22.3817, 114.1877));
        waitFor(() -> "Sha Tin, Sha Tin Centre Street, Hong Kong".equals(String.valueOf(choose.getSupportActionBar().getTitle())));
        choose.googleMap.dragMarker(choose.googleMap.getMarkers().get(0), new LatLng(22.3727, 114.1786));
        waitFor(() -> "Tai Wai, Tai Wai Road, Hong Kong".equals(String.valueOf(choose.getSupportActionBar().getTitle())));
        // Menu item 1 returns RESULT_OK with the last point and address, which are the dragged
        // ones and not the tapped ones.
        choose.onOptionsItemSelected(new RoboMenuItem(1));
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(22.3727, result.getDoubleExtra("lat", 0), 0);
        assertEquals("Tai Wai, Tai Wai Road, Hong Kong", result.getStringExtra("address"));
    }
}
