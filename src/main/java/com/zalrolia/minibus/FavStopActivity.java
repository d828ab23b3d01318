/*
 * Shows the user's favourite stops and keeps their arrival times current while the screen is in
 * front. onCreate shows a blocking progress dialog and starts loader 0 with the favourite ids
 * under "fav". onLoadFinished stores the result in stops, hands it to the adapter and calls
 * scheduleRefresh. scheduleRefresh starts a repeating tick per stop, and each tick submits a
 * StopArrivalTask to the shared executor, which writes segments back into its stop and redraws the
 * list. onPause stops the ticks, and onResume reloads favourites, which schedules them again.
 */
package com.zalrolia.minibus;

import ads.AdHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.arch.lifecycle.Lifecycle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalrolia.minibus.fragment.ProgressDialogFragment;
import com.zalrolia.minibus.model.RouteStop;
import com.zalrolia.minibus.util.AppUtils;
import com.google.android.gms.ads.AdView;
import android.support.design.widget.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import data.FavoritesStore;
import data.StopAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import loader.StopLoader;

import eta.EtaInfo;

import tasks.EtaFetchTask;

public class FavStopActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ArrayList<RouteStop>> {

    /**
     * Null until the first load finishes; scheduleRefresh and the context menu both read it.
     */
    public ArrayList<RouteStop> stops;

    public RecyclerView recyclerView;

    public StopAdapter adapter;

    public View emptyView;
    /**
     * Runs the arrival fetches submitted by scheduler ticks; it is shut down only in onDestroy,
     * not on pause.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Replaced on every scheduleRefresh and shut down in onPause; guarded by the activity's
     * monitor through the two synchronized methods.
     */
    public ScheduledExecutorService scheduler;

    /**
     * Turns the tapped row into its adapter position and opens the route detail for that stop. The
     * analytics key joins number and info with a dash, so route number "12" with info "A" logs
     * ROUTE="12-A".
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int itemPosition = recyclerView.getChildAdapterPosition(v);
            RouteStop r = adapter.getItem(itemPosition);
            Intent i = new Intent(FavStopActivity.this, RouteDetailActivity.class);
            i.putExtra("route", r.toRoute());
            i.putExtra("heading", r.getHeading());

            Bundle params = new Bundle();
            String k = r.getRouteNumber() + "-" + r.getRouteInfo();
            params.putString("ROUTE", k);
            FirebaseAnalytics.getInstance(FavStopActivity.this).logEvent("ROUTE_DETAIL", params);

            startActivity(i);
        }
    };
    public AdView adView;

    /**
     * The store is cleared only on OK; loadFavorites then reloads from the now empty id list, so
     * the empty view appears.
     */
    public final void confirmRemoveAll() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_menu_delete)
                .setTitle(R.string.fav_remove_all)
                .setMessage(R.string.fav_remove_all_confirm)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    FavoritesStore.getInstance(this).removeAll();
                    loadFavorites();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Does nothing when no dialog tagged "loadingdialog" is attached.
     */
    public void dismissLoadingDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loadingdialog");
        if(prev!=null) {
            ft.remove(prev);
            ft.commit();
        }
    }

    /**
     * Cancels every tick of the previous scheduler before building a new one, so reloads do not
     * stack duplicate timers. Cached segments are cleared so old times are not shown for a
     * reloaded list. Only stops with order above zero get a timer: favourites with orders 4, 0 and
     * 7 give two jobs. Delay 0 fetches at once, then every 30 seconds after the previous tick
     * returns; a tick only submits the task and does not wait for the fetch.
     */
    public final synchronized void scheduleRefresh() {
        if (scheduler!=null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            scheduler.shutdownNow();
        }
        scheduler = Executors.newScheduledThreadPool(5);
        if (stops != null && !stops.isEmpty()) {
            for (RouteStop stop : stops) {
                stop.setSegments(null);
                if (stop.getStopOrder()>0) {
                    scheduler.scheduleWithFixedDelay(() -> new StopArrivalTask(stop).executeOnExecutor(executor,
                            stop.getRouteId(), stop.getDirectionNumber(), stop.getStopOrder()), 0, 30, TimeUnit.SECONDS);
                }
            }
        }
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<RouteStop>> loader, ArrayList<RouteStop> data ) {
        // data is dereferenced below, so the loader must deliver a non-null list, possibly empty.
        stops = data;
        dismissLoadingDialog();
        if (data.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.setItems(data);
        scheduleRefresh();
    }

    /**
     * Skipped while any load is running. The ids are read again from the store, so a removed
     * favourite drops out; restartLoader discards the previous loader 0.
     */
    public void loadFavorites() {
        if (!LoaderManager.getInstance(this).hasRunningLoaders()) {
            Bundle bundle = new Bundle();
            ArrayList<Integer> list = FavoritesStore.getInstance(this).getFavoriteIds();
            bundle.putIntegerArrayList("fav", list);
            LoaderManager.getInstance(this).restartLoader(0, bundle, this);
        }
    }

    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Dismiss previous instance of progress dialog.
                DialogFragment prev = (DialogFragment) getSupportFragmentManager().findFragmentByTag("loadingdialog");
                if(prev!=null) {
                    ft.remove(prev);
                    ft.commit();
                }
                DialogFragment newFragment = ProgressDialogFragment.newInstance(FavStopActivity.this.getString(R.string.loading), FavStopActivity.this.getString(R.string.plswait));
                newFragment.setCancelable(false);
                // A committed transaction cannot be committed again, so show in a fresh one.
                newFragment.show(getSupportFragmentManager().beginTransaction(), "loadingdialog");
            }
        });
        // Runs on the calling thread at once, while the dialog itself is posted to the UI thread.
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The group and item both use R.string.favstop as ids. The target row comes from the
        // adapter's remembered context position and indexes into stops.
        if (item.getGroupId() == R.string.favstop) {
            int id = item.getItemId();
            int current = adapter.getContextPosition();
            RouteStop stop = stops.get(current);
            if (id == R.string.favstop) {
                // Removal only happens if the stop is still a favourite, but the item counts as
                // handled either way.
                if (FavoritesStore.getInstance(this).isFavorite(stop.toStop())) {
                    FavoritesStore.getInstance(this).removeFavorite(stop.toStop());
                    loadFavorites();
                    // A failure to show the confirmation is ignored, because the removal has
                    // already been done.
                    try {
                        Snackbar.make(findViewById(android.R.id.content),
                                getString(R.string.favstop_removed, stop.getRouteInfo() + " " + stop.getStopName()), Snackbar.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so the layout inflates with it, and the
        // window feature must also be requested before content is set.
        setTheme(AppUtils.getThemeResource(this));
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.near);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        emptyView = findViewById(R.id.noFavStopHolder);

        findViewById(R.id.address).setVisibility(View.GONE);
        showLoading();

        final Context context = this;
        recyclerView = findViewById(R.id.recyclerView);
        // The adapter starts empty and is filled by onLoadFinished.
        adapter = new StopAdapter(this, new ArrayList<>(), itemClickListener);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        );
        registerForContextMenu(recyclerView);
        Bundle bundle = new Bundle();
        ArrayList<Integer> list = FavoritesStore.getInstance(this).getFavoriteIds();
        bundle.putIntegerArrayList("fav", list);
        // initLoader reuses an existing loader 0 if one survives, so its cached result can be
        // delivered without a new query.
        LoaderManager.getInstance(this).initLoader(0, bundle, this);

        adView = findViewById(R.id.adView);
        AdHelper.loadAd(this, adView);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 1004 is what onOptionsItemSelected matches to ask for remove-all confirmation.
        menu.add(Menu.NONE, 1004, 0, R.string.fav_remove_all).setIcon(R.drawable.ic_delete_all)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Only the fetch pool is stopped here; the scheduler was already shut down in onPause.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case 1004:
                confirmRemoveAll();
                break;
            default:
                break;
        }
        // Both handled cases still fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public synchronized void onPause() {
        super.onPause();
        if (scheduler!=null && !scheduler.isShutdown()) {
            scheduler.shutdown();
            scheduler.shutdownNow();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here restarts the refresh through onLoadFinished, which undoes the scheduler
        // shutdown in onPause.
        loadFavorites();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<RouteStop>> loader) {
        dismissLoadingDialog();
    }

    @NonNull
    @Override
    public Loader<ArrayList<RouteStop>> onCreateLoader(int id, Bundle args) {
        // args carry the "fav" id list built in onCreate or loadFavorites.
        return new StopLoader(this, args);
    }

    /**
     * One fetch for one stop; a new instance is made on each tick, with route id, direction number
     * and stop order passed as execute arguments.
     */
    public class StopArrivalTask extends EtaFetchTask {

        public final RouteStop stop;

        public StopArrivalTask(RouteStop stop) {
            super();
            this.stop = stop;
        }

        @Override
        public void onPostExecute(List<EtaInfo> segments) {
            super.onPostExecute(segments);
            // The segments are stored even when the screen is not resumed. They stay on the stop
            // until the next scheduleRefresh clears them.
            stop.setSegments(segments);
            // The list is redrawn only while resumed, so results that arrive during pause or
            // teardown do not touch the views.
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
