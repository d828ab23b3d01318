/*
 * Robolectric tests for the nearby-stops screen: its RecyclerView rows with arrival times,
 * favourites toggled from the row context menu, following the device until a place is picked by
 * hand, the permission and location-failure dialogs, and the stop map. nearStops() builds the
 * screen and waits until routeStops is first set. rows() joins each laid-out row's texts with " |
 * ". Dialog buttons are pressed through StopMapTest.press, and the detail intent is turned into a
 * direction intent through RouteDetailTest.directionsOf.
 */
package com.zalrolia.minibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sucho.placepicker.AddressData;
import com.sucho.placepicker.PlacePickerActivity;
import com.zalrolia.minibus.model.Route;
import com.zalrolia.minibus.model.RouteStop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import data.FavoritesStore;

@RunWith(RobolectricTestRunner.class)
public class NearStopTest extends AppTestSupport {

    /** The rows on screen: route, stop and arrivals, once the list has them. */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only laid-out child views are read, so rows scrolled off screen are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", texts(list.getChildAt(i))));
        }
        return rows;
    }

    /** The row's context menu item, favourite stop. */
    static RoboMenuItem favstopItem() {
        RoboMenuItem item = new RoboMenuItem(R.string.favstop);
        item.setGroupId(R.string.favstop);
        return item;
    }

    static NearStopActivity nearStops() {
        NearStopActivity near = Robolectric.buildActivity(NearStopActivity.class).setup().get();
        // routeStops stays null until the first load, so a non-null value means the list data has
        // arrived.
        waitFor(() -> near.routeStops != null);
        return near;
    }

    @Test
    public void nearStopsListTheRoutesAtEachStopWithArrivals() {
        setDeviceLocation(22.3814, 114.2707);
        NearStopActivity near = nearStops();
        RecyclerView list = near.findViewById(R.id.recyclerView);
        // Rows appear before their arrival times, so the wait also needs " min (" in the first
        // row.
        waitFor(() -> rows(list).size() == 2 && rows(list).get(0).contains(" min ("));
        // A row reads as route, then stop with distance and direction, then arrivals.
        assertTrue(rows(list).get(0).startsWith("1A Sai Kung - Hang Hau | Sai Kung Station (30m) · Sai Kung to Hang Hau | "));
        waitFor(() -> "Current location: Sai Kung, Po Tung Road, Hong Kong".equals(
                ((TextView) near.findViewById(R.id.address)).getText().toString()));

        // The second row is route 1A the other way. The direction screen built from its detail
        // intent must be titled "Hang Hau to Sai Kung".
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(near).getNextStartedActivity();
        assertEquals("1A", ((Route) detail.getParcelableExtra("route")).getNumber());
        DirectionActivity direction = Robolectric.buildActivity(DirectionActivity.class, RouteDetailTest.directionsOf(detail)).setup().get();
        assertEquals("1A Hang Hau to Sai Kung", direction.getSupportActionBar().getTitle().toString());

        // times are asked for only while the screen is resumed
        near.onPause();
        // onPause shuts the scheduler down. onResume must give a running one, and onDestroy shuts
        // the executor down.
        assertTrue(near.scheduler.isShutdown());
        near.onResume();
        assertFalse(near.scheduler.isShutdown());
        near.onDestroy();
        assertTrue(near.executor.isShutdown());
    }

    @Test
    public void contextMenuAddsAndRemovesFavourites() {
        setDeviceLocation(22.3049, 114.1716);
        NearStopActivity near = nearStops();
        RecyclerView list = near.findViewById(R.id.recyclerView);
        waitFor(() -> rows(list).size() == 4);
        FavoritesStore favourites = FavoritesStore.getInstance(near);

        // A long click opens the row's context menu, and the favourite item toggles that stop. The
        // first selection stores its stop id, and the second removes it.
        list.getChildAt(1).performLongClick();
        assertTrue(near.onContextItemSelected(favstopItem()));
        RouteStop second = near.routeStops.get(1);
        assertEquals(List.of(second.getStopId()), favourites.getFavoriteIds());

        list.getChildAt(1).performLongClick();
        near.onContextItemSelected(favstopItem());
        assertTrue(favourites.getFavoriteIds().isEmpty());

        // Twenty stops, ids 1000 to 1019, fill the store. Favouriting row 0 must then leave the
        // count at 20.
        for (int id = 1000; id < 1020; id++) {
            com.zalrolia.minibus.model.Stop stop = new com.zalrolia.minibus.model.Stop();
            stop.setSid(id);
            favourites.addFavorite(stop);
        }
        list.getChildAt(0).performLongClick();
        near.onContextItemSelected(favstopItem());
        assertEquals(20, favourites.getCount());
    }

    @Test
    public void stopsFollowTheDeviceUntilAPointIsPickedByHand() {
        setDeviceLocation(22.3049, 114.1716);
        NearStopActivity near = nearStops();
        waitFor(() -> near.routeStops.size() == 4);
        // Until a manual pick, a device move reloads the list, giving two stops with 1A first.
        moveDevice(22.3814, 114.2707);
        waitFor(() -> near.routeStops.size() == 2 && near.routeStops.get(0).getRouteNumber().equals("1A"));

        // Menu item 2001 opens PlacePickerActivity for a result, seeded with the current latitude.
        near.onOptionsItemSelected(new RoboMenuItem(2001));
        Intent pick = shadowOf(near).getNextStartedActivityForResult().intent;
        assertEquals(PlacePickerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(22.3814, pick.getDoubleExtra("lat", 0), 0);
        // Returning an AddressData at the Jordan point sets manualLocation and reloads the four
        // stops there.
        shadowOf(near).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("ADDRESS_INTENT", new AddressData(22.3049, 114.1716)));
        assertTrue(near.manualLocation);
        waitFor(() -> near.routeStops.size() == 4);

        // After a manual pick, device moves no longer change currentLat.
        moveDevice(22.3814, 114.2707);
        assertEquals(22.3049, near.currentLat, 0);
    }

    @Test
    public void withoutPermissionAManualPickIsOffered() {
        NearStopActivity near = Robolectric.buildActivity(NearStopActivity.class).setup().get();
        String[] asked = shadowOf(near).getLastRequestedPermission().requestedPermissions;
        // Without a granted permission, fine location is requested first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        near.onOptionsItemSelected(new RoboMenuItem(2001));
        // A manual pick before any fix seeds the picker with latitude 22.319315.
        assertEquals(22.319315, shadowOf(near).getNextStartedActivityForResult().intent.getDoubleExtra("lat", 0), 0);
        // A denial brings up a dialog. Its positive button opens the place picker, and on the next
        // denial its negative button finishes the screen.
        near.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        StopMapTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PlacePickerActivity.class.getName(),
                shadowOf(near).getNextStartedActivityForResult().intent.getComponent().getClassName());

        near.onRequestPermissionsResult(0, asked, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        StopMapTest.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(near.isFinishing());
    }

    @Test
    public void failedLocationOffersSettingsOrAManualPick() {
        // Permissions are granted, but every provider is turned off, so location cannot be found
        // at setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, false);
        }
        NearStopActivity near = Robolectric.buildActivity(NearStopActivity.class).setup().get();
        waitFor(() -> true);
        // The dialog's positive button then opens the location source settings for a result.
        StopMapTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(near).getNextStartedActivityForResult().intent.getAction());

        // With GPS back on, a failure passed to LocationFailureListener gets a dialog whose
        // positive button opens the place picker instead.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new LocationFailureListener(near).onFailure(new Exception("no fix"));
        StopMapTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PlacePickerActivity.class.getName(),
                shadowOf(near).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void nearStopMapMarksEachStop() {
        setDeviceLocation(22.3049, 114.1716);
        NearStopActivity near = nearStops();
        waitFor(() -> near.routeStops.size() == 4);
        near.onOptionsItemSelected(new RoboMenuItem(1002));
        Intent intent = shadowOf(near).getNextStartedActivity();
        NearStopMapActivity map = Robolectric.buildActivity(NearStopMapActivity.class, intent).setup().get();
        waitFor(() -> map.googleMap != null);
        // There is one marker per stop, four in all. The title is the stop name, and the snippet
        // is the route and its direction. Route 1 is green and the other route is red.
        List<Marker> markers = map.googleMap.getMarkers();
        assertEquals(4, markers.size());
        assertEquals("Jordan (approximate)", markers.get(1).getTitle());
        assertEquals("1 Tsim Sha Tsui - Sham Shui Po\nTsim Sha Tsui to Sham Shui Po", markers.get(1).getSnippet());
        assertEquals(R.drawable.ic_green, markers.get(1).getIcon().resourceId);
        assertEquals(R.drawable.ic_red, markers.get(0).getIcon().resourceId);

        // Tapping an info window opens the detail screen for that marker's route.
        map.googleMap.tapInfoWindow(markers.get(1));
        assertEquals("1", ((Route) shadowOf(map).getNextStartedActivity().getParcelableExtra("route")).getNumber());

        // An intent without stops makes the map screen finish in onCreate with a toast.
        NearStopMapActivity none = Robolectric.buildActivity(NearStopMapActivity.class, new Intent()).create().get();
        assertTrue(none.isFinishing());
        assertEquals("Map not available", ShadowToast.getTextOfLatestToast());
    }
}
