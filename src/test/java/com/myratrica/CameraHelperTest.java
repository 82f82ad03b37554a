/*
 * Checks getCameraDisplayOrientation for cameras 0 and 1 under three display rotations, which are
 * set through Robolectric's display shadow between assertions.
 */
package com.myratrica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraHelperTest {

    /** The stand-in's back camera is mounted at 90 degrees, its front one at 270. */
    @Test
    public void displayOrientationTurnsBackAndFrontCamerasOppositeWays() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraHelper helper = new CameraHelper(activity);
        // At rotation 0 the result is each camera's own mounting angle.
        assertEquals(90, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(270, helper.getCameraDisplayOrientation(activity, 1));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // At rotation 90 the back camera gives (90 - 90 + 360) % 360 = 0 and the front gives (270
        // + 90) % 360 = 0.
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(0, helper.getCameraDisplayOrientation(activity, 1));
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        // At rotation 270 both give 180: (90 - 270 + 360) % 360 and (270 + 270) % 360.
        assertEquals(180, helper.getCameraDisplayOrientation(activity, 0));
        assertEquals(180, helper.getCameraDisplayOrientation(activity, 1));
    }
}
