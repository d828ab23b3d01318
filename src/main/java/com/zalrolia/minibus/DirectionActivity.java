/*
 * Shows one direction of a minibus route as four swipeable tabs (stops, fares, timetable,
 * remarks), and lets the user open its map or switch to the other direction. The launching intent
 * supplies the route, up to two directions and a heading, and the heading picks the current
 * direction. That direction's data goes to every tab in one shared bundle. Switching direction
 * finishes this activity and starts a fresh copy with the heading flipped, and the zero-length
 * transitions set in onCreate keep that swap from animating. A banner and an interstitial are
 * requested, and the interstitial is shown as soon as it has loaded.
 */
package com.zalrolia.minibus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.zalrolia.minibus.adapter.TabPagerAdapter;
import com.zalrolia.minibus.fragment.FareFragment;
import com.zalrolia.minibus.fragment.RemarkFragment;
import com.zalrolia.minibus.fragment.StopFragment;
import com.zalrolia.minibus.fragment.TimetableFragment;
import com.zalrolia.minibus.model.Direction;
import com.zalrolia.minibus.model.Route;
import com.zalrolia.minibus.util.AppUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener;
import com.mopub.mobileads.MoPubView;

public class DirectionActivity extends AppCompatActivity implements InterstitialAdListener {
	private ViewPager pager;
	private TabPagerAdapter adapter;
	private Route route;
	/**
	 * firstDirection and secondDirection come from the "direction0" and "direction1" extras.
	 * secondDirection is null for a one-way route, and currentDirection is always one of the two,
	 * chosen by heading.
	 */
	private Direction firstDirection, secondDirection, currentDirection;
	/**
	 * A value of 0 selects firstDirection and any other value selects secondDirection; a missing
	 * extra reads as 0.
	 */
	private int heading;
	private MoPubView adView;
	private MoPubInterstitial interstitial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(AppUtils.getThemeResource(this));
		// Zero animations for both entering and leaving, so relaunching for the other direction
		// looks like an in-place swap.
		overridePendingTransition(0, 0);
		setContentView(R.layout.direction);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setElevation(0); // no shadow effect on toolbar
		route = getIntent().getParcelableExtra("route");
		firstDirection = getIntent().getParcelableExtra("direction0");
		secondDirection = getIntent().getParcelableExtra("direction1");
		heading = getIntent().getIntExtra("heading", 0);
		if (heading == 0) {
			currentDirection = firstDirection;
		} else {
			currentDirection = secondDirection;
		}
		// One bundle is passed to all four tabs, so each fragment reads the same "direction" and
		// "route" keys.
		Bundle b = new Bundle();
		b.putParcelable("direction", currentDirection);
		b.putParcelable("route", route);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new TabPagerAdapter(this);
		adapter.addTab(getString(R.string.tab_stop), StopFragment.class, b);
		adapter.addTab(getString(R.string.tab_fare), FareFragment.class, b);
		adapter.addTab(getString(R.string.tab_timetable), TimetableFragment.class, b);
		adapter.addTab(getString(R.string.tab_remark), RemarkFragment.class, b);
		pager.setAdapter(adapter);

		// Converts 13 sp to pixels using the display's scaled density, and the cast truncates any
		// fraction; for example, a scaled density of 2.0 gives 26.
		final int chineseTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());

		final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setIndicatorColor(0xFFC62828);
		// Tab text uses alpha 0xBF (191 of 255, about 75%).
		tabs.setTextColor(0xBFF3F3F3);
		// Alpha 0x00 makes the underline and dividers fully transparent, and the zero underline
		// height below removes the underline as well.
		tabs.setUnderlineColor(0x00B71C1C);
		tabs.setDividerColor(0x00B71C1C);
		tabs.setBackgroundResource(R.color.toolbar_color);
		tabs.setAllCaps(false);
		tabs.setUnderlineHeight(0);
		tabs.setIndicatorHeight(7);
		tabs.setDividerPadding(0);
		tabs.setTabPaddingLeftRight(24);
		tabs.setTextSize(chineseTextSize);
		tabs.setViewPager(pager);
		String title = route.getNumber() + " " + currentDirection.getName();
		// Names are parsed as HTML, so tags or entities in the route number or direction name are
		// rendered rather than shown literally.
		getSupportActionBar().setTitle(Html.fromHtml(title));
		// setup ads
		adView = (MoPubView) findViewById(R.id.adview);
		// The check is made against a literal package string that does not contain "pro", so this
		// branch runs and both ads are requested.
		if (!"com.zalrolia.minibus".contains("pro")) {
			adView.setAdUnitId(getString(R.string.mopub_adunit));
			adView.loadAd();

			interstitial = new MoPubInterstitial(this, getString(R.string.mopub_adunit_interstitial));
			// The listener is attached before load so that onInterstitialLoaded receives the
			// result.
			interstitial.setInterstitialAdListener(this);
			interstitial.load();
		} 
	}

	@Override
	public void onStart() {
		super.onStart();
		((MinibusApp) getApplication()).getTracker();
		// getTracker above creates the app's tracker on first use, so it exists before the start
		// is reported.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Destroy the AdView.
		if (adView != null) {
			adView.destroy();
		}

		// Either ad object may be missing: the null checks cover an absent adView and an
		// interstitial that onCreate did not create.
		if (interstitial != null) {
			interstitial.setInterstitialAdListener(null);
			interstitial.destroy();
		}

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The map action appears only when the direction has a non-empty map id, because
		// KMLMapActivity builds its download address from that id.
		if (currentDirection.getMapId() != null && !currentDirection.getMapId().equals("")) {
			MenuItem goMapItem = menu.add(Menu.NONE, MENU_GOMAP, 0, R.string.tab_map).setIcon(android.R.drawable.ic_menu_mapmode);
			MenuItemCompat.setShowAsAction(goMapItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		// The switch action appears only when a second direction exists.
		if (secondDirection != null) {
			MenuItem item = menu.add(Menu.NONE, MENU_CHANGE_DIR, 1, R.string.other_direction);
			MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}

	static final private int MENU_CHANGE_DIR = 1001;
	static final private int MENU_GOMAP = 1002;

	@Override
	public boolean onOptionsItemSelected(MenuItem aItem) {
		Intent i;
		switch (aItem.getItemId()) {
		case MENU_GOMAP:
			i = new Intent().setClass(this, KMLMapActivity.class);
			i.putExtra("route", route);
			// This is the same choice onCreate made, so the map shows currentDirection.
			if (heading == 0) {
				i.putExtra("direction", firstDirection);
			} else {
				i.putExtra("direction", secondDirection);
			}
			startActivity(i);
			break;
		case MENU_CHANGE_DIR:
			// From heading 0 the new copy gets heading 1, and from any other heading it gets
			// heading 0. Both directions are passed along so the new copy can switch back. The
			// toast covers heading 0 with no second direction, which the menu built above does not
			// offer.
			if (heading == 0) {
				if (secondDirection == null) {
					Toast.makeText(this, R.string.one_heading_only, Toast.LENGTH_SHORT).show();
				} else {
					i = new Intent().setClass(this, DirectionActivity.class);
					i.putExtra("route", route);
					i.putExtra("heading", 1);
					i.putExtra("direction0", firstDirection);
					if (secondDirection != null)
						i.putExtra("direction1", secondDirection);
					// finish runs before startActivity, so the old copy leaves the back stack and
					// Back does not return to the previous direction.
					finish();
					startActivity(i);
				}
			} else {
				i = new Intent().setClass(this, DirectionActivity.class);
				i.putExtra("route", route);
				i.putExtra("heading", 0);
				i.putExtra("direction0", firstDirection);
				if (secondDirection != null)
					i.putExtra("direction1", secondDirection);
				finish();
				startActivity(i);
			}
			break;
		case android.R.id.home:
			finish();
			break;
		}
		// Handled items still fall through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(aItem);
	}

	@Override
	public void onInterstitialClicked(MoPubInterstitial ad) {

	}

	@Override
	public void onInterstitialDismissed(MoPubInterstitial ad) {
		
	}

	@Override
	public void onInterstitialFailed(MoPubInterstitial ad, MoPubErrorCode errorCode) {
		
	}

	@Override
	public void onInterstitialLoaded(MoPubInterstitial ad) {
		// The interstitial is shown as soon as it has loaded, without waiting for any user action.
		// The ready check skips a load callback for an ad that cannot be shown.
		if (interstitial != null && interstitial.isReady()) {
			interstitial.show();
		}
	}

	@Override
	public void onInterstitialShown(MoPubInterstitial ad) {
		
	}
}
