/*
 * Robolectric tests of the main screen. They cover the three region tabs and their route lists,
 * opening a route, search with its suggestions, failed and empty answers with their retry dialogs,
 * the navigation drawer, and a refused licence. A fresh Minibus activity is built before each test
 * and loads its lists from StubServer. The @After method brings the service back up for tests that
 * take it down. Lists are read through each tab's ListAdapter and compared in full, order
 * included.
 */
package com.zalrolia.minibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.analytics.Tracker;
import com.zalrolia.minibus.fragment.HKFragment;
import com.zalrolia.minibus.fragment.KLFragment;
import com.zalrolia.minibus.fragment.NTFragment;
import com.zalrolia.minibus.fragment.RouteBaseFragment;
import com.zalrolia.minibus.fragment.SettingFragment;
import com.zalrolia.minibus.model.Route;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MinibusTest extends AppTestSupport {
    private Minibus activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Minibus.class).setup().get();
    }

    private RouteBaseFragment fragment(Class<? extends RouteBaseFragment> type) {
        // Searches the fragments the support manager currently holds; a tab that is not there
        // fails the test.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (RouteBaseFragment) fragment;
            }
        }
        throw new AssertionError(type + " not shown");
    }

    /** The route numbers and names in a tab's list. */
    private List<String> rows(RouteBaseFragment fragment) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = fragment.getListAdapter();
        // A tab with no adapter yet counts as empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Route route = (Route) adapter.getItem(i);
            rows.add(route.getNumber() + " " + route.getRouteName());
        }
        return rows;
    }

    private void waitForRows(RouteBaseFragment fragment, String... expected) {
        // Exact list equality, so count and order both matter; with no expected rows it waits for
        // an empty list.
        waitFor(() -> rows(fragment).equals(List.of(expected)));
    }

    @Test
    public void eachTabListsItsRegionsRoutes() {
        waitForRows(fragment(HKFragment.class), "1 Central - Happy Valley", "4A Aberdeen - Causeway Bay", "N8 Central - Causeway Bay");
        waitForRows(fragment(KLFragment.class), "1 Tsim Sha Tsui - Sham Shui Po", "23M Kwun Tong - Mong Kok", "2 Mong Kok - Tsim Sha Tsui");
        waitForRows(fragment(NTFragment.class), "65K Sha Tin - Tai Po", "1A Sai Kung - Hang Hau", "96 Tsuen Wan - Sha Tin");
        // The tab titles must appear among the visible texts of the whole window.
        assertTrue(texts(activity.getWindow().getDecorView()).containsAll(List.of("HK", "KL", "NT")));
    }

    @Test
    public void tappingARouteOpensItsDetailAndIsTracked() {
        RouteBaseFragment hk = fragment(HKFragment.class);
        waitFor(() -> rows(hk).size() == 3);
        ListView list = hk.getListView();
        // Clicks position 1, which in the HK order checked above is route 4A.
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("4A", ((Route) started.getParcelableExtra("route")).getNumber());
        Tracker tracker = ((MinibusApp) activity.getApplication()).getTracker();
        // The last hit sent to the tracker must carry ROUTE_DETAIL as its event action, the "&ea"
        // field.
        assertEquals("ROUTE_DETAIL", tracker.getHits().get(tracker.getHits().size() - 1).get("&ea"));
    }

    @Test
    public void searchSuggestsSubmitsAndClosesBackToTheFullList() {
        RouteBaseFragment hk = fragment(HKFragment.class);
        waitFor(() -> rows(hk).size() == 3);

        // Submitting "1" keeps only route 1; 4A and N8 do not match.
        hk.onQueryTextSubmit("1");
        waitForRows(hk, "1 Central - Happy Valley");

        // a picked suggestion is submitted as the query
        com.zalrolia.minibus.util.ArrayAdapterSearchView search = searchView();
        android.widget.Filter filter = ((android.widget.Filterable) search.getSearchAutoComplete().getAdapter()).getFilter();
        filter.filter("cau");
        // Filtering "cau" yields a single suggestion, and clicking it submits that suggestion as
        // the query.
        waitFor(() -> search.getSearchAutoComplete().getAdapter().getCount() == 1);
        search.getSearchAutoComplete().getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The submitted suggestion keeps the two routes ending at Causeway Bay.
        waitForRows(hk, "4A Aberdeen - Causeway Bay", "N8 Central - Causeway Bay");

        // the query outlives a menu rebuild
        activity.invalidateOptionsMenu();
        // After the menu is rebuilt, the new search view must still hold the query Causeway Bay.
        waitFor(() -> "Causeway Bay".contentEquals(searchView().getQuery()));

        // Closing the search brings back all three routes.
        hk.onClose();
        waitFor(() -> rows(hk).size() == 3);
    }

    private com.zalrolia.minibus.util.ArrayAdapterSearchView searchView() {
        // Idles the main looper first so that a pending menu rebuild has run before the menu is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        // Item 1002 is the search item; its action view is an ArrayAdapterSearchView.
        return (com.zalrolia.minibus.util.ArrayAdapterSearchView) menu.findItem(1002).getActionView();
    }

    @After
    public void serviceUp() {
        StubServer.down = false;
    }

    @Test
    public void emptyAnswersTellWhyAndOfferARetry() {
        // The first activity's tabs all finish loading before the service goes down.
        for (Class<? extends RouteBaseFragment> tab : List.of(HKFragment.class, KLFragment.class, NTFragment.class)) {
            waitFor(() -> rows(fragment(tab)).size() == 3);
        }
        // started while the service is down, each tab offers a retry that lists its routes
        StubServer.down = true;
        activity = Robolectric.buildActivity(Minibus.class).setup().get();
        // Each of the three tabs of the new activity shows its own retry dialog, along with a "No
        // data" toast.
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 3);
        assertEquals("No data", ShadowToast.getTextOfLatestToast());
        StubServer.down = false;
        // The service is back before the retries, so each retry lists its routes again.
        for (android.app.Dialog retry : ShadowDialog.getShownDialogs()) {
            ((AlertDialog) retry).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        RouteBaseFragment hk = fragment(HKFragment.class);
        waitForRows(hk, "1 Central - Happy Valley", "4A Aberdeen - Causeway Bay", "N8 Central - Causeway Bay");

        // Kept to show later that a retry made without a network puts a new loader in slot 0.
        Loader loader = hk.getLoaderManager().getLoader(0);

        hk.onQueryTextSubmit("nowhere");
        // A search with no match shows "No result" and empties the list.
        waitFor(() -> "No result".equals(ShadowToast.getTextOfLatestToast()));
        waitForRows(hk);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network, an empty result is reported as a missing connection instead of
        // missing data.
        hk.onLoadFinished(hk.getLoaderManager().getLoader(0), new ArrayList<Route>());
        assertEquals("This needs an internet connection", ShadowToast.getTextOfLatestToast());
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(retry.isShowing());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry starts a loader that is a different instance from the one kept above, while
        // the list stays empty.
        waitFor(() -> rows(hk).isEmpty() && hk.getLoaderManager().getLoader(0) != loader);
    }

    @Test
    public void drawerOpensEachScreenAndCloses() {
        ListView menu = (ListView) activity.findViewById(R.id.list);
        // Five drawer entries: three screens at 0 to 2, settings at 3 and the notice screen at 4.
        assertEquals(5, menu.getCount());
        Class<?>[] screens = {NearRouteActivity.class, P2PActivity.class, DatabaseActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // The home item opens the drawer; frames are drawn so that its animation runs to the
            // end.
            activity.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(android.R.id.home));
            waitForFrames(activity, () -> activity.drawer.isDrawerOpen(GravityCompat.START));
            menu.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Picking an entry starts its screen and closes the drawer again.
            waitForFrames(activity, () -> !activity.drawer.isDrawerVisible(GravityCompat.START));
        }
        menu.performItemClick(null, 4, 4);
        assertEquals(NoticeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        menu.performItemClick(null, 3, 3);
        // Settings is a platform fragment; running the pending transactions commits it at once so
        // it can be found.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content) instanceof SettingFragment);
        // While settings show, the tabs are hidden; pressing back shows them again.
        waitFor(() -> activity.findViewById(R.id.tabs_holder).getVisibility() == View.GONE);
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.tabs_holder).getVisibility() == View.VISIBLE);
    }

    @Test
    public void refusedLicenceClosesTheApp() {
        // A refused licence shows a toast and finishes the activity.
        new LicenseCallback(activity).dontAllow(0);
        assertEquals("This copy of the app is not licensed.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
