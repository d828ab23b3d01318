/*
 * Tests the theme and traffic settings. The settings fragment is reached through the main screen's
 * fourth item. One test checks the restart prompt after a theme change and the theme each screen
 * then takes. Another checks which theme AppUtils picks from the stored value and the local hour.
 * The last shows the traffic switch turning on traffic on the route map. hourIs changes the JVM
 * default time zone, and restoreZone puts the saved zone back after each test.
 */
package com.zalrolia.minibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.SwitchPreference;

import com.zalrolia.minibus.fragment.SettingFragment;
import com.zalrolia.minibus.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {
    /**
     * JUnit makes a new instance for each test, so this holds the zone from before that test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static SettingFragment openSettings(Minibus minibus) {
        minibus.openFourthItem();
        // This runs the transaction queued by openFourthItem now, so findFragmentById finds the
        // fragment in R.id.content.
        minibus.getFragmentManager().executePendingTransactions();
        return (SettingFragment) minibus.getFragmentManager().findFragmentById(R.id.content);
    }

    @Test
    public void themeChangeAsksToRestartAndEveryScreenTakesIt() {
        Minibus minibus = Robolectric.buildActivity(Minibus.class).setup().get();
        SettingFragment settings = openSettings(minibus);
        ListPreference theme = (ListPreference) settings.findPreference("theme");
        assertEquals("Auto (night from 18:00 to 06:00)", theme.getSummary());

        // ListPreference.setValue does not call the change listener, so the listener is called
        // directly. That call shows the restart dialog, and setValue then stores the value and
        // updates the summary.
        theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "night");
        theme.setValue("night");
        assertEquals("Night", theme.getSummary());
        StopMapTest.press(DialogInterface.BUTTON_POSITIVE);
        Intent restart = shadowOf(minibus).getNextStartedActivity();
        assertEquals(Minibus.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP restarts Minibus over the screens above it.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        Minibus restarted = Robolectric.buildActivity(Minibus.class, restart).setup().get();
        assertEquals(R.style.Theme_MyTheme_Night, (int) shadowOf(restarted).callGetThemeResId());
        // A screen other than Minibus also gets the night theme, since the choice is stored rather
        // than held by one activity.
        DatabaseActivity other = Robolectric.buildActivity(DatabaseActivity.class).setup().get();
        assertEquals(R.style.Theme_MyTheme_Night, (int) shadowOf(other).callGetThemeResId());
    }

    /** Sets the clock's zone so that the local hour is the given one. */
    private static void hourIs(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks the offset from UTC that gives the wanted local hour, kept in -12..11. At UTC hour
        // 3, a wanted hour of 22 gives floorMod(22-3+12, 24) = 7, and 7-12 = -5, so "GMT-05:00",
        // where 3-5 wraps to 22.
        int offset = Math.floorMod(hour - utc + 12, 24) - 12;
        // %+03d writes the sign and two digits, so -5 becomes "-05" and 8 becomes "+08".
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void themeFollowsTheValueOrTheHour() {
        Context context = RuntimeEnvironment.getApplication();
        android.content.SharedPreferences prefs = context.getSharedPreferences("MBPrefsFile", Context.MODE_PRIVATE);
        // The fixed values ignore the hour: "day" is checked at 22 and "night" at 12, where auto
        // would pick the other theme.
        hourIs(22);
        prefs.edit().putString("theme", "day").commit();
        assertEquals(R.style.Theme_MyTheme, AppUtils.getThemeResource(context));
        hourIs(12);
        prefs.edit().putString("theme", "night").commit();
        assertEquals(R.style.Theme_MyTheme_Night, AppUtils.getThemeResource(context));

        prefs.edit().putString("theme", "auto").commit();
        // These hours are the edges of auto mode: night through 05, day from 06 through 17, and
        // night again from 18.
        int[][] hours = {{5, R.style.Theme_MyTheme_Night}, {6, R.style.Theme_MyTheme}, {17, R.style.Theme_MyTheme},
                {18, R.style.Theme_MyTheme_Night}};
        for (int[] hour : hours) {
            hourIs(hour[0]);
            assertEquals("hour " + hour[0], hour[1], AppUtils.getThemeResource(context));
        }
    }

    @Test
    public void trafficSettingTurnsOnTheMapsTraffic() {
        Minibus minibus = Robolectric.buildActivity(Minibus.class).setup().get();
        SwitchPreference traffic = (SwitchPreference) openSettings(minibus).findPreference("show_traffic");
        // SwitchPreference.setChecked also writes the value to preferences, which the map screen
        // reads later.
        traffic.setChecked(true);

        Intent directions = RouteDetailTest.directionsOf(RouteDetailTest.route(1, "1", "Central - Happy Valley"));
        // The route and first direction come from the direction screen's intent, as if the map had
        // been opened from there.
        KMLMapActivity routeMap = Robolectric.buildActivity(KMLMapActivity.class, new Intent()
                .putExtra("route", (android.os.Parcelable) directions.getParcelableExtra("route"))
                .putExtra("direction", (android.os.Parcelable) directions.getParcelableExtra("direction0"))).setup().get();
        waitFor(() -> routeMap.googleMap != null);
        assertTrue(routeMap.googleMap.isTrafficEnabled());
    }
}
