/*
 * Tests the route screens under Robolectric. Each test builds a Route, starts RouteDetailActivity
 * with it, waits until that screen finishes, and reads the DirectionActivity intent it started,
 * which carries the route and its "direction0" and "direction1" extras. That intent then builds
 * the direction screen, whose menu item 1001 switches heading and 1002 opens KMLMapActivity.
 * waitFor lets queued main-thread work run until a condition holds, and texts collects the shown
 * strings; both come from AppTestSupport.
 */
package com.zalrolia.minibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.maps.model.Marker;
import com.zalrolia.minibus.model.Direction;
import com.zalrolia.minibus.model.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteDetailTest extends AppTestSupport {

    /**
     * The operator is the part of the name before " - " plus " Minibus Co.", so "Central - Happy
     * Valley" gives "Central Minibus Co.", the text the info tab check below expects. A name
     * without " - " uses the whole name.
     */
    static Route route(int id, String number, String name) {
        Route route = new Route();
        route.setRouteId(id);
        route.setNumber(number);
        route.setRouteName(name);
        route.setOperator(name.split(" - ")[0] + " Minibus Co.");
        route.setOperatorPhone("2001 1007");
        return route;
    }

    /** Opens a route as the route list does and returns the direction screen it leads to. */
    static Intent directionsOf(Route route) {
        return directionsOf(new Intent().putExtra("route", route));
    }

    /**
     * The detail screen loads the route, starts the direction screen and finishes itself, so
     * waiting for isFinishing waits for the load. Robolectric's getNextStartedActivity gives null
     * if nothing was started.
     */
    static Intent directionsOf(Intent routeIntent) {
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class, routeIntent).setup().get();
        waitFor(detail::isFinishing);
        return shadowOf(detail).getNextStartedActivity();
    }

    @Test
    public void routeDetailLoadsBothDirections() {
        Intent intent = directionsOf(route(1, "1", "Central - Happy Valley"));
        assertEquals(DirectionActivity.class.getName(), intent.getComponent().getClassName());
        // Each direction is named from the two halves of the route name, in opposite order.
        assertEquals("Central to Happy Valley", ((Direction) intent.getParcelableExtra("direction0")).getName());
        assertEquals("Happy Valley to Central", ((Direction) intent.getParcelableExtra("direction1")).getName());
        assertEquals(5, ((Direction) intent.getParcelableExtra("direction0")).getStops().size());
    }

    @Test
    public void unknownRouteOffersRetry() {
        RouteDetailActivity detail = Robolectric.buildActivity(RouteDetailActivity.class,
                new Intent().putExtra("route", route(999, "X", "Nowhere - Nowhere"))).setup().get();
        // Route 999 has no data, so the load ends in a "No data" toast followed by a retry dialog.
        waitFor(() -> "No data".equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second toast shows that the retry ran the load again and failed again.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // A failed load leaves the screen open rather than finishing it.
        assertFalse(detail.isFinishing());
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !again.isShowing());
    }

    @Test
    public void directionShowsFourTabsAndSwitchesDirections() {
        Intent intent = directionsOf(route(1, "1", "Central - Happy Valley"));
        DirectionActivity direction = Robolectric.buildActivity(DirectionActivity.class, intent).setup().get();
        ViewPager pager = direction.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        List<String> shown = new ArrayList<>();
        // Each page is made current and the looper gets a turn before its texts are read; waiting
        // on a condition that is already true still gives that turn.
        for (int page = 0; page < 4; page++) {
            pager.setCurrentItem(page);
            waitFor(() -> true);
            shown.addAll(texts(pager));
        }
        // The four texts come from the stop list, fare, hours and info tabs in that order.
        assertTrue(shown.contains("1. Central Station"));
        assertTrue(shown.contains("Full fare $9.6; from Wan Chai: $5.5"));
        assertTrue(shown.contains("Mon-Sat 06:30-23:30 every 6-10 min\nSun and holidays 07:00-23:00 every 10-15 min"));
        assertTrue(shown.contains("Route 1 stops only at the stops shown.\n\nOperator: Central Minibus Co.\nOperator phone: 2001 1007"));

        // Item 1001 finishes this screen and starts it again for the other heading.
        direction.onOptionsItemSelected(new RoboMenuItem(1001));
        assertTrue(direction.isFinishing());
        Intent other = shadowOf(direction).getNextStartedActivity();
        // The default of 0 makes this check fail if the heading extra is missing.
        assertEquals(1, other.getIntExtra("heading", 0));
        DirectionActivity back = Robolectric.buildActivity(DirectionActivity.class, other).setup().get();
        // The title joins the route number and the direction name.
        assertEquals("1 Happy Valley to Central", back.getSupportActionBar().getTitle().toString());
        back.onOptionsItemSelected(new RoboMenuItem(1001));
        // Here the default is 1, so only a heading extra of 0 passes.
        assertEquals(0, shadowOf(back).getNextStartedActivity().getIntExtra("heading", 1));
    }

    @Test
    public void oneWayRouteOffersNoOtherDirection() {
        // Route N8 has a single direction, so "direction1" is absent. The menu then drops the
        // switch item 1001 and keeps the map item 1002.
        Intent intent = directionsOf(route(3, "N8", "Central - Causeway Bay"));
        assertNull(intent.getParcelableExtra("direction1"));
        DirectionActivity direction = Robolectric.buildActivity(DirectionActivity.class, intent).setup().get();
        RoboMenu menu = new RoboMenu();
        direction.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(1001));
        assertNotNull(menu.findItem(1002));
    }

    @Test
    public void routeMapDrawsTheDirectionsKml() {
        Intent intent = directionsOf(route(1, "1", "Central - Happy Valley"));
        DirectionActivity direction = Robolectric.buildActivity(DirectionActivity.class, intent).setup().get();
        direction.onOptionsItemSelected(new RoboMenuItem(1002));
        Intent mapIntent = shadowOf(direction).getNextStartedActivity();
        KMLMapActivity map = Robolectric.buildActivity(KMLMapActivity.class, mapIntent).setup().get();
        // googleMap is set only once the map is ready, and the markers arrive after it.
        waitFor(() -> map.googleMap != null && !map.googleMap.getMarkers().isEmpty());
        List<Marker> markers = map.googleMap.getMarkers();
        assertEquals(4, markers.size());
        // Dropping the first three characters removes the "1. " prefix, so marker titles hold the
        // stop name without its number.
        assertEquals("1. Central Station".substring(3), markers.get(0).getTitle());
        // 240 and 120 are the blue and green hues of the maps library, used for the first and last
        // stops.
        assertEquals(240f, markers.get(0).getIcon().hue, 0);
        assertEquals(120f, markers.get(3).getIcon().hue, 0);
        // The line has one point per stop marker.
        assertEquals(4, map.googleMap.getPolylines().get(0).getPoints().size());
        // The camera starts on the first stop at zoom 15.
        assertEquals(markers.get(0).getPosition(), map.googleMap.getCameraPosition().target);
        assertEquals(15f, map.googleMap.getCameraPosition().zoom, 0);
    }

    @Test
    public void routeWithoutMapClosesTheMap() {
        // This msid has no map data, so the map screen shows a toast and finishes.
        Direction none = new Direction();
        none.setDirection("Nowhere");
        none.setMsid("unknown");
        KMLMapActivity map = Robolectric.buildActivity(KMLMapActivity.class, new Intent()
                .putExtra("route", route(1, "1", "Central - Happy Valley")).putExtra("direction", none)).setup().get();
        waitFor(map::isFinishing);
        assertEquals("Map not available", ShadowToast.getTextOfLatestToast());
    }
}
