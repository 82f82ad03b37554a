/*
 * Runs ActivityCamera under Robolectric and checks each job a user sees: opening and switching
 * cameras, picking filters, the strength and timer sliders, the layout dialog, timed capture into
 * a collage, and saving or cancelling the preview. Helpers start the activity from the launcher
 * intent and idle the main looper after clicks. They also poll in real time for the preview
 * dialog, because capture waits out the shot timer. Many assertions read ActivityCamera's static
 * fields.
 */
package com.solnezo.Retro.Camera.effects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.myratrica.GPUImageFilterTools;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

/** The jobs of the camera screen, each from the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCameraTest {
    /**
     * Kept static so tests can pause and resume whichever activity start() built last.
     */
    static ActivityController<ActivityCamera> controller;

    /**
     * This is the store FXFragment writes MY_FILTER and VIS to, and where tests put PICTYPE and
     * PICMODE before start.
     */
    static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Starts the manifest's launcher activity, as the host does. */
    static ActivityCamera start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solnezo.Retro.Camera.effects");
        // Checks that the manifest's launcher is ActivityCamera; setup then runs the activity up
        // to resumed and visible.
        assertEquals(ActivityCamera.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(ActivityCamera.class, launch).setup();
        return controller.get();
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // Fragment transactions committed with commit() run later on the main looper, so idling
        // lets the next assertion see the swapped fragment.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Captures, waits for the timed shots, and gives back the preview's window. */
    static View capture(ActivityCamera activity) throws InterruptedException {
        click(activity.getWindow().getDecorView(), R.id.capture);
        // Up to 300 rounds of 50 ms, about 15 seconds, wait for the timed shots. Idling each round
        // delivers the picture callbacks the camera posts to the main looper.
        for (int i = 0; i < 300; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog could be another one, so only a dialog holding preview_image
            // counts.
            if (dialog != null && dialog.findViewById(R.id.preview_image) != null) {
                return dialog.getWindow().getDecorView();
            }
        }
        throw new AssertionError("no preview");
    }

    /**
     * The 24-per-channel tolerance allows for shots passing through JPEG compression and scaling,
     * which shift colours slightly.
     */
    static void assertColor(int expected, int actual) {
        assertEquals(Color.red(expected), Color.red(actual), 24);
        assertEquals(Color.green(expected), Color.green(actual), 24);
        assertEquals(Color.blue(expected), Color.blue(actual), 24);
    }

    @Test
    public void opensCameraScreen() {
        ActivityCamera activity = start();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.bottom_fragment_container) instanceof MainFragment);
        // These are the expected defaults with nothing stored. Monochrome is adjustable, so the
        // strength bar shows.
        assertTrue(ActivityCamera.mFilter instanceof GPUImageMonochromeFilter);
        assertEquals(View.VISIBLE, activity.seekBar.getVisibility());
        // Camera 0, the back one, is expected to open first, and PicCounter 1 is the layout count
        // when no PICTYPE is stored.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1, ActivityCamera.PicCounter);
        // Reaches the Camera through the private mCamera field and its mCameraInstance. Pause must
        // release it.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mCamera"), "mCameraInstance");
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void switchesBetweenBackAndFrontCamera() {
        ActivityCamera activity = start();
        View root = activity.getWindow().getDecorView();
        // The switch button is expected to be visible because two cameras are reported.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_switch_camera).getVisibility());
        click(root, R.id.img_switch_camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // While isCapturing is true, a switch click must do nothing, so the last opened id stays
        // 1.
        activity.isCapturing = true;
        click(root, R.id.img_switch_camera);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        activity.isCapturing = false;
        click(root, R.id.img_switch_camera);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void choosesFilterFromListAndKeepsIt() {
        ActivityCamera activity = start();
        View root = activity.getWindow().getDecorView();
        click(root, R.id.effects);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.bottom_fragment_container) instanceof FXFragment);
        // No looper idle is needed here, because FXFragment's click calls straight into the
        // activity.
        root.findViewWithTag("SEPIA").performClick();
        assertTrue(ActivityCamera.mFilter instanceof GPUImageSepiaFilter);
        assertEquals(View.VISIBLE, activity.seekBar.getVisibility());
        root.findViewWithTag("GRAYSCALE").performClick();
        assertTrue(ActivityCamera.mFilter instanceof GPUImageGrayscaleFilter);
        // Grayscale fails canAdjust, so the bar is hidden with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, activity.seekBar.getVisibility());
        click(root, R.id.back);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.bottom_fragment_container) instanceof MainFragment);

        // the choice the list kept comes back at the next start
        ActivityCamera restarted = start();
        // start() replaces the static controller with one for the new activity, which must restore
        // GRAYSCALE and HIDE from preferences.
        assertTrue(ActivityCamera.mFilter instanceof GPUImageGrayscaleFilter);
        assertEquals(View.INVISIBLE, restarted.seekBar.getVisibility());
    }

    @Test
    public void randomButtonSetsAFilterAndTheStrengthBar() {
        ActivityCamera activity = start();
        // Twelve draws from six names. assertNotSame holds even when a name repeats, because
        // getFilter makes a new object each time.
        for (int i = 0; i < 12; i++) {
            Object before = ActivityCamera.mFilter;
            click(activity.getWindow().getDecorView(), R.id.random);
            assertNotSame(before, ActivityCamera.mFilter);
            boolean adjustable = new GPUImageFilterTools.FilterAdjuster(ActivityCamera.mFilter).canAdjust();
            assertEquals(adjustable ? View.VISIBLE : View.INVISIBLE, activity.seekBar.getVisibility());
        }
    }

    @Test
    public void strengthBarAdjustsTheLiveFilter() {
        ActivityCamera activity = start();
        activity.seekBar.setProgress(30);
        // With monochrome's 0 to 1 range, bar value 30 gives 0 + (1 - 0) * 30 / 100 = 0.3, set on
        // the live filter without any click or idle.
        assertEquals(0.3f, (float) ReflectionHelpers.getField(ActivityCamera.mFilter, "mIntensity"), 0.001f);
        assertEquals(30, activity.mProgress);
    }

    @Test
    public void timerSliderSetsSecondsBetweenShots() {
        ActivityCamera activity = start();
        View root = activity.getWindow().getDecorView();
        click(root, R.id.timer);
        SeekBar slider = (SeekBar) root.findViewById(R.id.timer_seek);
        // The listener is taken from the shadow so touch start and end can be fired directly;
        // setProgress alone triggers only onProgressChanged.
        SeekBar.OnSeekBarChangeListener touch = shadowOf(slider).getOnSeekBarChangeListener();
        touch.onStartTrackingTouch(slider);
        assertEquals(View.VISIBLE, activity.timerText.getVisibility());
        slider.setProgress(2);
        // Progress 2 plus TimerFragment's 1 gives 3 seconds, shown as the float 3.0.
        assertEquals(3, activity.timer);
        assertEquals("3.0 Sec.", activity.timerText.getText().toString());
        touch.onStopTrackingTouch(slider);
        assertEquals(View.INVISIBLE, activity.timerText.getVisibility());
        click(root, R.id.timer);
        // A second timer click is expected to remove the slider.
        assertNull(root.findViewById(R.id.timer_seek));
    }

    @Test
    public void layoutDialogShowsStoredChoiceAndKeepsANewOne() {
        // Both values are stored before start so they are there when the activity reads them.
        preferences().edit().putInt("PICTYPE", 3).putInt("PICMODE", 1).commit();
        ActivityCamera activity = start();
        assertEquals(3, ActivityCamera.PicCounter);
        assertEquals(1, ActivityCamera.type);
        click(activity.getWindow().getDecorView(), R.id.photo_layout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageButton strip = (ImageButton) dialog.findViewById(R.id.pic_six);
        ImageButton three = (ImageButton) dialog.findViewById(R.id.pic_three);
        // For the stored choice, pic_six must show its selected image and pic_three its plain one;
        // getCreatedFromResId tells which resource each drawable came from.
        assertEquals(R.drawable.arrange_04_select, shadowOf(strip.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.arrange_10, shadowOf(three.getDrawable()).getCreatedFromResId());
        // Choosing four shots must set PicCounter 4 and type 0, store PICTYPE 4 and close the
        // dialog.
        click(dialog.getWindow().getDecorView(), R.id.pic_four);
        assertEquals(4, ActivityCamera.PicCounter);
        assertEquals(0, ActivityCamera.type);
        assertEquals(4, preferences().getInt("PICTYPE", 0));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void captureComposesFourShotsUnderTheFrame() throws Exception {
        preferences().edit().putInt("PICTYPE", 4).commit();
        View preview = capture(start());
        Bitmap collage = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
        // At 480 by 640, four shots fill 240 by 320 quadrants, and the checked points are the
        // quadrant centres. (244, 324) sits just off the centre (240, 320) where the quadrants
        // meet, on the frame.
        assertEquals(480, collage.getWidth());
        assertEquals(640, collage.getHeight());
        // the stand-in camera's frames, in name order: red, green, blue, yellow
        assertColor(Color.RED, collage.getPixel(120, 160));
        assertColor(Color.rgb(0, 200, 0), collage.getPixel(360, 160));
        assertColor(Color.BLUE, collage.getPixel(120, 480));
        assertColor(Color.YELLOW, collage.getPixel(360, 480));
        // flame_frame's border
        assertColor(Color.rgb(0x8b, 0x45, 0x13), collage.getPixel(244, 324));
    }

    @Test
    public void overlaysTurnShotsByTheirExifOrientation() throws Exception {
        start();
        // A 640 by 480 shot is painted red on the left half and blue on the right, then written as
        // JPEG so EXIF can be attached to a real file.
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(shot).drawRect(320, 0, 640, 480, blue);
        File file = File.createTempFile("shot", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // EXIF orientation 6 means the image must turn 90 degrees clockwise to stand upright.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        // overlay2 reads the static exif and bitmaps directly, so the test fills them without
        // capturing.
        ActivityCamera.exif = new ExifInterface(file.getPath());
        ActivityCamera.bitmaps.add(shot);
        ActivityCamera.bitmaps.add(shot);
        Bitmap collage = ActivityCamera.overlay2();
        // 480 by 320 fits two turned 480 by 640 shots, each halved to 240 by 320, side by side. In
        // the left one, y 80 lies in the top half and y 240 in the bottom.
        assertEquals(480, collage.getWidth());
        assertEquals(320, collage.getHeight());
        // a quarter turn clockwise brings the left, red half on top
        assertColor(Color.RED, collage.getPixel(120, 80));
        assertColor(Color.BLUE, collage.getPixel(120, 240));
    }

    @Test
    public void backDuringCaptureStopsItAndLeaves() {
        ActivityCamera activity = start();
        click(activity.getWindow().getDecorView(), R.id.capture);
        activity.onBackPressed();
        // A back press right after the capture click must cancel the pending capture and finish
        // the activity.
        assertTrue(activity.capturing.isCancelled());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseDuringCaptureStopsItAndAfterResumeCaptureWorks() throws Exception {
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on other threads, such as a shot firing after pause, are recorded
        // instead of lost. The old handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            ActivityCamera activity = start();
            click(activity.getWindow().getDecorView(), R.id.capture);
            controller.pause();
            // Sleeps past the whole timed span, timer times delay plus 500, so any shot still
            // scheduled would have fired before the check.
            Thread.sleep(activity.timer * activity.delay + 500);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(crash[0]);
            controller.resume();
            // After resume a full capture must still reach the preview, with the first frame, red,
            // at the centre.
            View preview = capture(activity);
            Bitmap collage = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.preview_image)).getDrawable()).getBitmap();
            assertColor(Color.RED, collage.getPixel(240, 320));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void previewSavesTheCollageAndCancelRestarts() throws Exception {
        ActivityCamera activity = start();
        View preview = capture(activity);
        click(preview, R.id.save);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        // Exactly one file is expected under Pictures/MyCameraApp: the collage, 480 wide.
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp").listFiles();
        assertEquals(1, saved.length);
        assertEquals(480, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        click(preview, R.id.cancel);
        // Cancel is expected to finish this activity and start a fresh ActivityCamera.
        assertTrue(activity.isFinishing());
        assertEquals(ActivityCamera.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewOfNoCollageSavesNothing() {
        ActivityCamera activity = start();
        new PreviewFragment(null, 0, ActivityCamera.mFilter, 5, 0).show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.save);
        assertEquals(activity.getString(R.string.not_avlble), ShadowToast.getTextOfLatestToast());
        // With a null bitmap, save must toast not_avlble and create no folder; listFiles on a
        // missing directory returns null.
        assertNull(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp").listFiles());
    }
}
