/*
 * Robolectric tests of the favourite stops screen. Stop ids are stored through FavoritesStore, and
 * the screen loads their route stops from StubServer. The tests check the rows, opening a route, a
 * rotation while loading, and removing one favourite or all. The screen's stops field stays null
 * until a load has been delivered, so the tests wait on it before reading the list.
 */
package com.zalrolia.minibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalrolia.minibus.model.Route;
import com.zalrolia.minibus.model.Stop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import data.FavoritesStore;

@RunWith(RobolectricTestRunner.class)
public class FavStopTest extends AppTestSupport {

    /** Adds the route stops of the given ids to the favourites, as the near stops screen does. */
    private static void favour(int... ids) {
        for (int id : ids) {
            Stop stop = new Stop();
            stop.setSid(id);
            // Each call opens the store anew; addFavorite appends the id unless it is already
            // stored.
            FavoritesStore.getInstance(RuntimeEnvironment.getApplication()).addFavorite(stop);
        }
    }

    private static FavStopActivity favourites() {
        FavStopActivity activity = Robolectric.buildActivity(FavStopActivity.class).setup().get();
        waitFor(() -> activity.stops != null);
        return activity;
    }

    @Test
    public void favouritesListTheirStopsWithArrivals() {
        // Sai Kung Station on 1A, Central Station on 1, and Jordan on 2
        favour(59, 1, 44);
        FavStopActivity activity = favourites();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for three rows and for the third to show an arrival, whose text holds " min (".
        waitFor(() -> NearStopTest.rows(list).size() == 3 && NearStopTest.rows(list).get(2).contains(" min ("));
        // Row 0 is stop 1 although 59 was added first, so the list does not follow the stored
        // order.
        assertTrue(NearStopTest.rows(list).get(0).startsWith("1 Central - Happy Valley | Central Station"));
        assertEquals(View.GONE, activity.findViewById(R.id.noFavStopHolder).getVisibility());

        list.getChildAt(2).performClick();
        // Row 2 is stop 59, so clicking it opens route 1A.
        assertEquals("1A", ((Route) shadowOf(activity).getNextStartedActivity().getParcelableExtra("route")).getNumber());
    }

    @Test
    public void aRotationWhileLoadingShowsTheListOnce() {
        favour(59);
        ActivityController<FavStopActivity> controller = Robolectric.buildActivity(FavStopActivity.class).setup();
        // Recreated while the first load may still run; the new activity must end with one list of
        // one stop and no loading dialog left behind.
        controller.recreate();
        FavStopActivity activity = controller.get();
        waitFor(() -> activity.stops != null);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("loadingdialog") == null);
        assertEquals(1, activity.stops.size());
    }

    @Test
    public void favouritesAreRemovedOneOrAll() {
        favour(59, 1, 44);
        FavStopActivity activity = favourites();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> NearStopTest.rows(list).size() == 3);

        // The long press records row 0, stop 1, as the position the context item acts on.
        list.getChildAt(0).performLongClick();
        assertTrue(activity.onContextItemSelected(NearStopTest.favstopItem()));
        waitFor(() -> NearStopTest.rows(list).size() == 2);
        // Removing stop 1 keeps the other ids in their stored order.
        assertEquals(List.of(59, 44), FavoritesStore.getInstance(activity).getFavoriteIds());

        // Options item 1004 asks for confirmation; after the positive button the store is empty
        // and the empty placeholder shows.
        activity.onOptionsItemSelected(new RoboMenuItem(1004));
        StopMapTest.press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> activity.findViewById(R.id.noFavStopHolder).getVisibility() == View.VISIBLE);
        assertTrue(activity.stops.isEmpty());
        assertEquals(0, FavoritesStore.getInstance(activity).getCount());
    }
}
