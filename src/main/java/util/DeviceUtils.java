/*
 * Reads the platform's own dimension resources by name and returns their size in pixels.
 */
package util;

import android.content.Context;

/**
 * Sizes of the system bars, for screens drawn under them.
 */
public class DeviceUtils {

    private static int systemDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier gives 0 for an unknown name, which yields 0 pixels.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return systemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return systemDimension(context, "navigation_bar_height");
    }
}
