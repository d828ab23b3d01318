package com.zalrolia.minibus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The README's start command: starts an activity of the app by name (-Dactivity, default
 * Minibus) with the extras of -Dextras (key=value,...; numbers with a dot are doubles, other
 * numbers ints), lets its loads finish, then taps each text of -Dtaps (comma-separated; "back"
 * presses back, "id=text" types the text into the field of that id) in turn, following the screens it opens and going back with their results. Prints each screen's texts and writes the last one to
 * -Dpng (default target/screen.png). -Dlocation=lat,lng sets the device's location first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        String location = System.getProperty("location", "");
        if (!location.isEmpty()) {
            setDeviceLocation(Double.parseDouble(location.split(",")[0]), Double.parseDouble(location.split(",")[1]));
        }
        String name = System.getProperty("activity", "Minibus");
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                name.contains(".") ? name : "com.zalrolia.minibus." + name);
        for (String pair : System.getProperty("extras", "").split(",")) {
            if (pair.contains("=")) {
                String key = pair.substring(0, pair.indexOf('='));
                String value = pair.substring(pair.indexOf('=') + 1);
                if (value.matches("-?\\d+\\.\\d+")) {
                    intent.putExtra(key, Double.parseDouble(value));
                } else if (value.matches("-?\\d+")) {
                    intent.putExtra(key, Integer.parseInt(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        Activity activity = show(intent);
        for (String tap : System.getProperty("taps", "").split(",")) {
            if (!tap.isEmpty()) {
                System.out.println("-- tap " + tap);
                Dialog dialog = ShadowDialog.getLatestDialog();
                boolean tapped = dialog != null && dialog.isShowing() && tap(dialog.getWindow().getDecorView(), tap.trim());
                if (tap.trim().equals("back")) {
                    activity.onBackPressed();
                } else if (tap.contains("=")) {
                    int id = activity.getResources().getIdentifier(tap.substring(0, tap.indexOf('=')).trim(), "id", activity.getPackageName());
                    ((TextView) activity.findViewById(id)).setText(tap.substring(tap.indexOf('=') + 1));
                } else if (!tapped && !tap(activity.getWindow().getDecorView(), tap.trim())) {
                    System.out.println("-- nothing to tap named " + tap);
                }
                activity = settle(activity);
            }
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("png", "target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The screens under the one on top, which get its result when it closes. */
    private static final Deque<Activity> backStack = new ArrayDeque<>();

    private static Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return settle(Robolectric.buildActivity(type, intent).setup().get());
    }

    /**
     * Lets loads finish for 2 seconds and prints what is on screen; follows a screen that this one
     * opened.
     */
    private static Activity settle(Activity activity) throws Exception {
        long end = System.currentTimeMillis() + 2000;
        waitForFrames(activity, () -> System.currentTimeMillis() > end);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        System.out.println(String.join("\n", texts(activity.getWindow().getDecorView())));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog: " + String.join(" | ", texts(dialog.getWindow().getDecorView())));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            if (!activity.isFinishing()) {
                backStack.push(activity);
            }
            return show(next);
        }
        if (activity.isFinishing() && !backStack.isEmpty()) {
            Activity previous = backStack.pop();
            shadowOf(previous).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                    shadowOf(activity).getResultIntent());
            return settle(previous);
        }
        return activity;
    }

    /**
     * Clicks the first shown view, or list row, whose text is the given one; an action bar icon
     * is named by its title.
     */
    private static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if ((view instanceof TextView && text.contentEquals(((TextView) view).getText()))
                || text.equals(String.valueOf(view.getContentDescription()))) {
            View target = view;
            while (target.getParent() instanceof View) {
                View parent = (View) target.getParent();
                if (parent instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) parent;
                    int position = list.getPositionForView(target);
                    return list.performItemClick(target, position, list.getItemIdAtPosition(position));
                }
                if (target.hasOnClickListeners()) {
                    break;
                }
                target = parent;
            }
            return (target.hasOnClickListeners() ? target : view).performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
