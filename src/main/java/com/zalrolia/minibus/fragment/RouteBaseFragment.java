/*
 * Base list fragment for a region's routes. Subclasses only create the loader; this class runs it
 * on loader id 0, shows the routes and drives search. Loader args carry an optional "query", and
 * an empty Bundle is used for the full list. Every result goes through showResults, which swaps or
 * refreshes the RouteListAdapter and, on an empty result, shows a toast and may offer a retry.
 * Search state is split between fields here (searchPending, awaitingResults, currentQuery) and the
 * searching flag and query kept in MinibusApp, which setupSearchMenu reads back each time the menu
 * is built.
 */
package com.zalrolia.minibus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zalrolia.minibus.Minibus;
import com.zalrolia.minibus.MinibusApp;
import com.zalrolia.minibus.R;
import com.zalrolia.minibus.RouteDetailActivity;
import com.zalrolia.minibus.adapter.RouteListAdapter;
import com.zalrolia.minibus.adapter.SuggestAdapter;
import com.zalrolia.minibus.model.Route;
import com.zalrolia.minibus.task.ArgsHolder;
import com.zalrolia.minibus.util.ArrayAdapterSearchView;
import com.zalrolia.util.HttpHelper;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

public abstract class RouteBaseFragment extends ListFragment implements LoaderManager.LoaderCallbacks, SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Args of the load whose results the current adapter shows. Each new load's args are compared
     * with them to decide whether the list must be replaced.
     */
    private Bundle lastArgs;

    /**
     * Null until the first results arrive, then replaced whenever the query changes.
     */
    private RouteListAdapter adapter;
    /**
     * Last query passed to startSearch, even a blank one. setupSearchMenu compares it with the
     * saved query so it does not rerun a search already done.
     */
    private String currentQuery;

    /**
     * Hook that each subclass calls at the start of onCreateLoader. It is empty here.
     */
    protected void beforeLoad() {

    }

    /**
     * Results arrive untyped because this class implements raw LoaderCallbacks, so they are cast
     * to a route list.
     */
    public void onLoadFinished(Loader loader, Object dataLoaded) {
        ArrayList data = (ArrayList<Route>) dataLoaded;
        showResults(loader, data);
    }

    public void showResults(Loader loader, ArrayList data) {
        // Each loader the subclasses create must implement ArgsHolder, or this cast throws. It
        // returns the args the load was started with.
        ArgsHolder argsHolder = (ArgsHolder) loader;

        // Changing between full list and a query, or between two queries, replaces the adapter.
        // Otherwise the rows are only updated while a requested search or retry is pending.
        if (adapter == null || argsChanged(argsHolder.getArgs(), lastArgs)) {
            // For example, if the full list is shown and a load with query "12" arrives,
            // argsChanged is true, so a fresh adapter holds the search results.
            adapter = new RouteListAdapter((AppCompatActivity) getActivity(), data);
            setListAdapter(adapter);
            lastArgs = argsHolder.getArgs();
        } else {
            if (awaitingResults) {
                adapter.updateRoutes(data);
            }
        }

        // Undoes the setListShown(false) done by startSearch or onClose. awaitingResults is
        // cleared only after the update decision above.
        setListShown(true);
        awaitingResults = false;

        // For an empty result, the message depends first on the package string check, then on
        // network, then on whether a search is pending. A retry is offered only when there is no
        // network or a full-list load came back empty; an empty search just reports no result.
        if (data.size() == 0) {
            if ("com.zalrolia.minibus".contains("pro")) {
                Toast.makeText(getActivity(), getString(R.string.db_update_required), Toast.LENGTH_SHORT).show();
            } else if (!HttpHelper.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.require_internet), Toast.LENGTH_SHORT).show();
                showRetryDialog(argsHolder.getArgs());
            } else {
                if (searchPending) {
                    Toast.makeText(getActivity(), getString(R.string.noresult), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                    showRetryDialog(argsHolder.getArgs());
                }
            }
        } else {
            registerForContextMenu(getListView());
        }
    }

    /**
     * Clears the pending flag and tells the Minibus activity, keyed by this fragment's class name,
     * that loading stopped. The host activity must be a Minibus or the cast throws.
     */
    public void onLoaderReset(Loader loader) {
	    awaitingResults = false;

        Minibus minibus = (Minibus)getActivity();
        minibus.setLoading(this.getClass().getName(), false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true); //for search view

        // Created before the menu exists, because setupSearchMenu and SuggestionClickListener both
        // use this same instance.
        suggestionAdapter = new SuggestAdapter(getActivity(), R.layout.autocomplete_list_item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load uses an empty Bundle, so it is the full list. initLoader reuses an
        // existing loader 0 and its data instead of starting again.
        Bundle args = new Bundle();
        getLoaderManager().initLoader(0, args, this);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        setupSearchMenu(menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Route route = (Route) l.getItemAtPosition(position);

		// Opens the detail screen with the Route as the "route" extra, after an analytics event
		// labelled with type, number and route name joined by hyphens.
		Intent it = new Intent().setClass(getActivity(), RouteDetailActivity.class);
		it.putExtra("route", route);

        ((MinibusApp)getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("UI_ACTION")
                .setAction("ROUTE_DETAIL")
                .setLabel(route.getType() + "-" + route.getNumber() + "-" + route.getRouteName())
                .build());

		startActivity(it);
	}

    //Search Menu
    ArrayAdapterSearchView searchView;
    /**
     * Package-private and read by SuggestionClickListener to get the tapped suggestion.
     */
    SuggestAdapter suggestionAdapter;

    protected void setupSearchMenu(Menu menu) {
        // onOptionsItemSelected matches item id 1002 to open the search box.
        MenuItem searchItem = menu.add(0, 1002, 0, R.string.search)
                .setIcon(R.drawable.ic_menu_search);

        MenuItemCompat.setShowAsAction(searchItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        // A new search view is made each time the menu is built, so searchView always refers to
        // the current menu's view.
        MenuItemCompat.setActionView(searchItem, new ArrayAdapterSearchView(getActivity()));
        searchView = (ArrayAdapterSearchView) MenuItemCompat.getActionView(searchItem);

        // Configure the search info and add any event listeners
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        searchView.setSubmitButtonEnabled(true);

        // Suggestions appear only once two characters are typed.
        searchView.getSearchAutoComplete().setThreshold(2);
        searchView.getSearchAutoComplete().setAdapter(suggestionAdapter);
        searchView.getSearchAutoComplete().setOnItemClickListener(new SuggestionClickListener(this));

        // A pending search whose search box was closed goes back to the full list when the menu is
        // rebuilt.
        if (searchPending && ! ((MinibusApp)getActivity().getApplication()).isSearching()) {
            // Drops the pending search: loader 0 restarts with no query, and searchPending is
            // cleared so this runs once.
            Bundle args = new Bundle();
            getLoaderManager().restartLoader(0, args, this);
            searchPending = false;
        }

        // Puts the query that onQueryTextChange saved back into the new box without submitting it.
        // onClose sets the saved query to null, which skips this block.
        String query = ((MinibusApp)getActivity().getApplication()).getSearchQuery();
        if (query != null){
            searchView.setIconified(false);
            searchView.setQuery(query, false);

            // For example, a saved query of "12" with currentQuery null or "1" reruns the search;
            // if both are "12", nothing is reloaded.
            if (((MinibusApp)getActivity().getApplication()).isSearching() && ! query.equals(currentQuery)) {
                startSearch(query);
            }
            searchView.clearFocus();
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case 1002:
			Log.d("minibus","onOptionsItemSelected");
			searchView.setIconified(false);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

    /**
     * Set by startSearch and cleared when the box closes or setupSearchMenu drops the search. It
     * lets an empty result say "no result" instead of "no data", and tells onClose to reload the
     * full list.
     */
    private boolean searchPending = false;

    /**
     * Marks searching and records the query even when it is blank. A blank or whitespace query
     * such as "  " starts no load and leaves the list visible.
     */
    private void startSearch(String query) {
        ((MinibusApp)getActivity().getApplication()).setSearching(true);
        searchPending = true;

        currentQuery = query;

        if (!query.trim().equals("")) {
            awaitingResults = true;
            Bundle args = new Bundle();
            args.putString("query", query);
            // restartLoader discards loader 0's old data so the new args take effect. The list
            // stays hidden until showResults runs.
            getLoaderManager().restartLoader(0, args, this);

            setListShown(false);

            ((MinibusApp) getActivity().getApplication()).getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("UI_ACTION")
                    .setAction("SEARCH")
                    .setLabel(query)
                    .build());
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user must choose. Retry reloads
     * with the args that produced the empty result.
     */
    protected void showRetryDialog(Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.retry)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new RetryClickListener(this, args))
                .setNegativeButton(R.string.cancel, new CancelClickListener(this));

        builder.show();
    }

    /**
     * Set just before a requested reload, and cleared when results arrive or the loader resets.
     */
    boolean awaitingResults = false;
    /**
     * True only when the "query" values differ, with null counted as a value. For example, "12" vs
     * "12" gives false, null vs null gives false, and "12" vs null gives true. Both Bundles must
     * be non-null; showResults only reaches this once adapter, and so lastArgs, is set.
     */
    protected boolean argsChanged(Bundle args1, Bundle args2) {

        return (args1.getString("query") != null && args2.getString("query") != null && ! args1.getString("query").equals(args2.getString("query")))
                || (args1.getString("query") != null && ! args1.getString("query").equals(args2.getString("query")))
                || (args2.getString("query") != null && ! args2.getString("query").equals(args1.getString("query")));
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Saves each non-blank text to MinibusApp for the next menu rebuild; clearing the box
        // keeps the old saved query. Returning false lets SearchView handle suggestions as usual.
        if (newText != null && !newText.trim().equals("")) {
            ((MinibusApp) getActivity().getApplication()).setSearchQuery(newText);
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true tells SearchView the submit is handled, so it launches no search intent
        // of its own.
        searchView.clearFocus();
        startSearch(query);
        return true;
    }

    /**
     * Clears the search state in MinibusApp. If a search had run, the full list is loaded again
     * and hidden until it arrives. Returning false lets SearchView collapse as usual.
     */
    @Override
    public boolean onClose() {
        ((MinibusApp) getActivity().getApplication()).setSearching(false);
        ((MinibusApp)getActivity().getApplication()).setSearchQuery(null);

        if (searchPending) {
            Bundle args = new Bundle();
            getLoaderManager().restartLoader(0, args, this);
            setListShown(false);
            searchPending = false;
        }
        return false;
    }

}
