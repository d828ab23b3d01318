package com.zalrolia.minibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MinibusTest extends AppTestSupport {

    @Test
    public void startShowsEachRegionsRoutes() {
        ActivityController<Minibus> controller = Robolectric.buildActivity(Minibus.class).setup();
        Minibus activity = controller.get();
        waitFor(() -> texts(activity.getWindow().getDecorView()).contains("Central - Happy Valley"));
        System.out.println(texts(activity.getWindow().getDecorView()));
    }
}
