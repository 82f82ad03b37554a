package com.solnezo.Retro.Camera.effects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;

@RunWith(RobolectricTestRunner.class)
public class ActivityCameraTest {

    /** Starts the manifest's launcher activity, as the host does. */
    static ActivityController<ActivityCamera> start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solnezo.Retro.Camera.effects");
        assertEquals(ActivityCamera.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityCamera.class, launch).setup();
    }

    @Test
    public void opensCameraScreen() {
        ActivityController<ActivityCamera> controller = start();
        ActivityCamera activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.bottom_fragment_container) instanceof MainFragment);
        assertTrue(ActivityCamera.mFilter instanceof GPUImageMonochromeFilter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.seekBar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_switch_camera).getVisibility());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        controller.pause();
    }
}
