/*
 * Builds the main screen: a pager of three route-list tabs, one per region, under a sliding tab
 * strip, plus a side drawer whose menu opens the other screens or a settings fragment. setLoading
 * is keyed by fragment class name and drives one shared progress bar for whichever tab is on
 * screen. The settings fragment is the only thing this class puts on the fragment back stack.
 * While it is there, a back-stack listener hides the tabs, and onBackPressed pops it before
 * leaving the activity.
 */
package com.zalrolia.minibus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.StrictPolicy;
import com.zalrolia.minibus.adapter.TabPagerAdapter;
import com.zalrolia.minibus.fragment.HKFragment;
import com.zalrolia.minibus.fragment.KLFragment;
import com.zalrolia.minibus.fragment.NTFragment;
import com.zalrolia.minibus.fragment.SettingFragment;
import com.zalrolia.minibus.util.AppUtils;

import java.util.HashMap;

/**
 * The launcher: route lists of the three regions in tabs, and a drawer with the other screens.
 */
public class Minibus extends AppCompatActivity {
	/**
	 * The Play Console's licence key of the pro package.
	 */
	private static final String LICENSE_KEY = "";

	/**
	 * Opened from the action bar's home button in onOptionsItemSelected.
	 */
	DrawerLayout drawer;
	private ViewPager pager;
	private TabPagerAdapter adapter;
	private LicenseChecker licenseChecker;
	/**
	 * Last reported loading state per tab fragment class name; a class with no entry yet counts as
	 * not loading.
	 */
	private final HashMap<String, Boolean> loading = new HashMap<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme has to be applied before setContentView inflates the layout, or the views
		// would be built with the previous theme.
		setTheme(AppUtils.getThemeResource(this));
		setContentView(R.layout.main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0);

		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new TabPagerAdapter(this);
		adapter.addTab(getString(R.string.tab_hk), HKFragment.class, null);
		adapter.addTab(getString(R.string.tab_kl), KLFragment.class, null);
		adapter.addTab(getString(R.string.tab_nt), NTFragment.class, null);
		pager.setAdapter(adapter);
		// With three pages, a limit of two keeps every tab's fragment alive whichever page is
		// shown, so switching tabs does not rebuild a list.
		pager.setOffscreenPageLimit(2);

		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setIndicatorColor(0xFFC62828);
		tabs.setTextColor(0xFFF3F3F3);
		tabs.setUnderlineColor(0x00B71C1C);
		tabs.setDividerColor(0x00B71C1C);
		tabs.setBackgroundResource(R.color.toolbar_color);
		tabs.setShouldExpand(true);
		tabs.setIndicatorHeight(7);
		// 15sp converted to pixels with the display's scaled density and truncated to int; at a
		// scaled density of 2.0 this passes 30.
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getResources().getDisplayMetrics()));
		tabs.setViewPager(pager);

		drawer = (DrawerLayout) findViewById(R.id.drawer);
		ListView menu = (ListView) findViewById(R.id.list);
		menu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.menu_items)));
		menu.setOnItemClickListener(new MinibusMenuClickListener(this));

		// The settings fragment covers the tabs while it is on the back stack.
		getFragmentManager().addOnBackStackChangedListener(() -> findViewById(R.id.tabs_holder)
				.setVisibility(getFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));

		if ("com.zalrolia.minibus".contains("pro")) {
			licenseChecker = new LicenseChecker(this, new StrictPolicy(), LICENSE_KEY);
			licenseChecker.checkAccess(new LicenseCallback(this));
		}
	}

	@Override
	protected void onDestroy() {
		if (licenseChecker != null) {
			licenseChecker.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Back leaves the settings first.
	 */
	@Override
	public void onBackPressed() {
		// Only the settings fragment is added to the back stack in this class, so a non-empty
		// stack means it is open; popping it lets the back-stack listener show the tabs again.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The home button, made visible by setDisplayHomeAsUpEnabled in onCreate, opens the
			// drawer instead of navigating up.
			drawer.openDrawer(GravityCompat.START);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Keeps whether the tab of the given fragment class is loading; the progress bar shows it for
	 * the tab on screen.
	 */
	public void setLoading(String className, boolean isLoading) {
		loading.put(className, isLoading);
		// The bar follows only the tab on screen: a call for another tab stores that tab's state
		// but shows the current tab's. Boolean.TRUE.equals turns a missing entry into false.
		boolean current = Boolean.TRUE.equals(loading.get(adapter.getTabClassName(pager.getCurrentItem())));
		findViewById(R.id.progress).setVisibility(current ? View.VISIBLE : View.GONE);
	}

	void openFirstItem() {
		startActivity(new Intent(this, NearRouteActivity.class));
	}

	void openSecondItem() {
		startActivity(new Intent(this, P2PActivity.class));
	}

	void openThirdItem() {
		if ("com.zalrolia.minibus".contains("pro")) {
			startActivity(new Intent(this, DatabaseActivityH2.class));
		} else {
			startActivity(new Intent(this, DatabaseActivity.class));
		}
	}

	void openFourthItem() {
		// Replaces the content area and records the change on the back stack, which lets back
		// close the settings and makes the listener hide the tabs.
		getFragmentManager().beginTransaction().replace(R.id.content, new SettingFragment())
				.addToBackStack(null).commit();
	}

	void openFifthItem() {
		startActivity(new Intent(this, NoticeActivity.class));
	}
}
