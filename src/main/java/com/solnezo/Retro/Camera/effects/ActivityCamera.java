/*
 * Runs a full-screen camera preview through a GPUImage filter, takes a timed series of shots and
 * joins them into one framed collage for a preview dialog. CameraLoader opens, configures and
 * releases the camera, while fragments call back into the activity to start a capture, pick a
 * filter, set the timer or set the number of shots. A capture runs in the Capturing task, which
 * sleeps between shots and calls takePicture; each shot's JPEG is written to a file, read back as
 * a Bitmap into the static bitmaps list with its EXIF kept in exif, and then the file is deleted.
 * When the task finishes, PicCounter and type choose an overlay method, which rotates, scales and
 * tiles the shots on one canvas with frameBitmap drawn over each tile, and the result goes to
 * PreviewFragment.
 */
package com.solnezo.Retro.Camera.effects;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.myratrica.CameraHelper;
import com.myratrica.GPUImageFilterTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * The activity is the listener for its seek bar, its switch button and the callbacks of the
 * bottom, filter, timer, multi-shot and preview fragments, so every state change goes through its
 * fields.
 */
public class ActivityCamera extends FragmentActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, MainFragment.onBottomAction, FXFragment.onFilterSelect, TimerFragment.timerChangeListener, MultiImageDialogue.OnPicModeSelectListener, PreviewFragment.onPreviewAction, MainFragment.onRandomFilter{

	private GPUImage mGPUImage;
	private CameraLoader mCamera;
	private CameraHelper mCameraHelper;
	private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
	/**
	 * The filter now applied to the preview; after a capture it is handed to the preview dialog
	 * together with mProgress.
	 */
	public static GPUImageFilter mFilter;
	/**
	 * Last seek bar value, passed to PreviewFragment so the preview can use the same adjustment.
	 */
	int mProgress;
	SeekBar seekBar;
	TextView timerText;
	/**
	 * PicCounter is the number of shots per capture and picks the layout (1, 2, 3, 4 or 9); type
	 * picks between the two three-shot layouts, 0 for overlay3 and any other value for overlay3_1.
	 */
	static int PicCounter = 1, type = 0;
	int PicCount = 0;
	/**
	 * Id of the camera that setUpCamera last opened successfully.
	 */
	public static int cameraID;
    /**
     * Milliseconds per timer unit; the pause before each shot is timer * delay.
     */
    long delay = 1200;
	boolean canCapture = true, saved;
	/**
	 * Whole seconds from the timer fragment, multiplied by delay.
	 */
	long timer = 1;
	/**
	 * EXIF of the most recent shot; every overlay reads the orientation from it and applies that
	 * angle to all tiles.
	 */
	static ExifInterface exif;
	Handler h, h1;
	long counter = 0;
	/**
	 * isCapturing is set when a capture starts and blocks camera switching; close is set on pause
	 * and back so a task that starts afterwards skips its loop.
	 */
	boolean isCapturing = false, close = false;
	private FrameLayout timerContaier;
	SharedPreferences preferences;
	Capturing capturing = new Capturing();
	/**
	 * Decoded shots in capture order; the overlays read indexes 0 to PicCounter - 1.
	 */
	static ArrayList<Bitmap> bitmaps;
	/**
	 * Each overlay replaces this with a copy scaled to its tile size, so a later call scales the
	 * already scaled copy.
	 */
	public static Bitmap frameBitmap;

	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
@SuppressWarnings("deprecation")
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			WindowManager.LayoutParams.FLAG_FULLSCREEN);
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	setContentView(R.layout.activity_main);
	// The static list and frame are made again on every creation, which onPreviewCancle relies on
	// when it restarts the activity.
	bitmaps = new ArrayList<Bitmap>();
	frameBitmap = BitmapFactory.decodeResource(getResources() , R.drawable.flame_frame);

	seekBar = (SeekBar)findViewById(R.id.seekBar);
	seekBar.setOnSeekBarChangeListener(this);
	timerContaier = (FrameLayout)findViewById(R.id.timerContainer);

	timerText = (TextView)findViewById(R.id.timerText);
	FragmentManager fm = getSupportFragmentManager();
	FragmentTransaction ft = fm.beginTransaction();
	// The bottom controls start as MainFragment; onSelectFilter later replaces it.
	MainFragment mainFragment = new MainFragment();
	ft.add(R.id.bottom_fragment_container, mainFragment);
	ft.commit();
	
	preferences = PreferenceManager.getDefaultSharedPreferences(this);

	mGPUImage = new GPUImage(this);
	mGPUImage.setGLSurfaceView((GLSurfaceView) findViewById(R.id.surfaceView));

	mCameraHelper = new CameraHelper(this);
	mCamera = new CameraLoader();

	View cameraSwitchView = findViewById(R.id.img_switch_camera);
	cameraSwitchView.setOnClickListener(this);
	// The switch button stays only when the device has both a front and a back camera.
	if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
		cameraSwitchView.setVisibility(View.GONE);
	}
	FXFragment fx = new FXFragment();
	// The stored filter name, default "MONOCHROME", is turned into a filter by FXFragment and
	// applied at the end of onCreate.
	String myDFilter = preferences.getString("MY_FILTER", "MONOCHROME");
	// Any "VIS" value containing "SHOW" shows the seek bar; anything else hides it.
	if(preferences.getString("VIS", "SHOW").contains("SHOW")){
		if(seekBar.getVisibility()==View.INVISIBLE){
			seekBar.setVisibility(View.VISIBLE);
		}
	}else{
		if(seekBar.getVisibility()==View.VISIBLE){
			seekBar.setVisibility(View.INVISIBLE);
		}
	}
	// Shot count and layout mode come back from preferences, defaulting to one shot and mode 0.
	PicCounter = preferences.getInt("PICTYPE", 1);
	type = preferences.getInt("PICMODE", 0);
	switchFilterTo(fx.getFilter(myDFilter));
}

@Override
protected void onResume() {
	super.onResume();
	// Clears close so a capture started after resuming runs its loop; the camera reopens with the
	// id used before the pause.
	close = false;
	mCamera.onResume();
}

@Override
protected void onPause() {
	// Stops a running capture and releases the camera on pause so other apps can open it; onResume
	// opens it again with the current id, and a new capture can start.
	capturing.cancel(true);
	mCamera.onPause();
	close = true;
	super.onPause();
}

@Override
public void onClick(View v) {
	// Switching is refused during a capture because the shot loop uses mCamera.mCameraInstance,
	// which switchCamera releases and replaces.
	switch (v.getId()) {
	case R.id.img_switch_camera:
		if(isCapturing == false)
			mCamera.switchCamera();
		break;
        }
}

/**
 * Asks the current camera for one JPEG; the callback writes it to a file so ExifInterface can read
 * it, decodes it into bitmaps, restarts the preview and deletes the file. pictureIndex only feeds
 * the counter text.
 */
private void takePicture(int pictureIndex) {
	saved = false;
	Camera.Parameters params = mCamera.mCameraInstance.getParameters();
	// Sets 640x480, where the camera offers it, with rotation 90 before every shot, since switching
	// cameras opens a new instance with fresh parameters.
	if (params.getSupportedPictureSizes().contains(mCamera.mCameraInstance.new Size(640, 480))) {
		params.setPictureSize(640, 480);
	}
	params.setRotation(90);
	mCamera.mCameraInstance.setParameters(params);
	mCamera.mCameraInstance.takePicture(null, null,	new Camera.PictureCallback() {
	public void onPictureTaken(byte[] data, Camera camera) {
		// A null file, returned when the picture folder can't be made, ends the activity.
		File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE);
		
		if (pictureFile == null) {
			Toast.makeText(ActivityCamera.this,R.string.not_avlble, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		// The stream is closed by try-with-resources before ExifInterface and the decoder read the
		// file back.
		try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
			fos.write(data);
		} catch (IOException e) {
			Toast.makeText(ActivityCamera.this,R.string.not_avlble, Toast.LENGTH_SHORT).show();
		}
		
		try {
			// exif is replaced on every shot, so after a capture it holds the last shot's tags.
			exif = new ExifInterface(pictureFile.getAbsolutePath());
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		Bitmap picture = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
		
		// A shot that fails to decode adds nothing, so bitmaps can end up shorter than PicCounter.
		if (picture != null) {
			bitmaps.add(picture);
			// Shows the index of the shot, 0 to PicCounter - 1.
			if(pictureIndex <=PicCounter){
				timerText.setText("" +pictureIndex);
			}
			
		}
		timerText.setVisibility(View.VISIBLE);
		GLSurfaceView g= (GLSurfaceView)findViewById(R.id.surfaceView);
		// The preview stops after takePicture, so startPreview is needed for the live view and the
		// next shot.
		g.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		camera.startPreview();
		g.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		// Once the data is in memory the file is deleted, so nothing from the shot stays on
		// storage.
		pictureFile.delete();
		}
	});
}

/**
 * Builds a 3x3 grid on 480x640, with columns at x 0, 160 and 320 and rows at y 0, 213 and 426,
 * each tile 160x213; it needs nine shots in bitmaps and a set exif, or the get or getAttribute
 * call throws.
 */
public static Bitmap overlay9(){
	// The orientation tag maps to degrees: ROTATE_90, 180 and 270 give those angles, and a missing
	// tag or any other value, mirrored ones included, gives 0.
	String orientationTag = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	int or = ExifInterface.ORIENTATION_NORMAL;
	if(orientationTag!=null){
		or = Integer.parseInt(orientationTag);
	}
	int angl = 0;
	if(or==ExifInterface.ORIENTATION_ROTATE_90){
		
		angl = 90;
	}
	if(or==ExifInterface.ORIENTATION_ROTATE_180){
		angl = 180;
	}
	if(or==ExifInterface.ORIENTATION_ROTATE_270){
		angl = 270;
	}
	// Each shot is rotated first and then stretched to its tile; a rotated 480x640 shot becomes
	// 160x213 by scales of 1/3 and about 0.333.
	Bitmap bmp1 = RotateBitmap(bitmaps.get(0), angl);
	bmp1 = getResizedBitmap(bmp1, 160,213);
	Bitmap bmp2 = RotateBitmap(bitmaps.get(1), angl);
	bmp2 = getResizedBitmap(bmp2, 160,213);
	Bitmap bmp3 = RotateBitmap(bitmaps.get(2), angl);
	bmp3 = getResizedBitmap(bmp3, 160,213);
	Bitmap bmp4 = RotateBitmap(bitmaps.get(3), angl);
	bmp4 = getResizedBitmap(bmp4, 160,213);
	Bitmap bmp5 = RotateBitmap(bitmaps.get(4), angl);
	bmp5 = getResizedBitmap(bmp5, 160,213);
	
	Bitmap bmp6 = RotateBitmap(bitmaps.get(5), angl);
	bmp6 = getResizedBitmap(bmp6, 160,213);
	Bitmap bmp7 = RotateBitmap(bitmaps.get(6), angl);
	bmp7 = getResizedBitmap(bmp7, 160,213);
	Bitmap bmp8 = RotateBitmap(bitmaps.get(7), angl);
	bmp8 = getResizedBitmap(bmp8, 160,213);
	Bitmap bmp9 = RotateBitmap(bitmaps.get(8), angl);
	bmp9 = getResizedBitmap(bmp9, 160,213);

	
	Bitmap bmOverlay = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
	frameBitmap = getResizedBitmap(frameBitmap,160, 213);
	Canvas canvas = new Canvas(bmOverlay);
	// Each tile is drawn before its frame so the frame lies on top; tiles fill left to right, top
	// to bottom in capture order.
	canvas.drawBitmap(bmp1, 0, 0, null);
	canvas.drawBitmap(frameBitmap, 0, 0, null);
	canvas.drawBitmap(bmp2, 160, 0, null);
	canvas.drawBitmap(frameBitmap, 160, 0, null);
	canvas.drawBitmap(bmp3, 320, 0, null);
	canvas.drawBitmap(frameBitmap, 320, 0, null);
	canvas.drawBitmap(bmp4, 0, 213, null);
	canvas.drawBitmap(frameBitmap, 0, 213, null);
	canvas.drawBitmap(bmp5, 160, 213, null);
	canvas.drawBitmap(frameBitmap, 160, 213, null);
	canvas.drawBitmap(bmp6, 320, 213, null);
	canvas.drawBitmap(frameBitmap, 320, 213, null);
	canvas.drawBitmap(bmp7, 0, 426, null);
	canvas.drawBitmap(frameBitmap, 0, 426, null);
	canvas.drawBitmap(bmp8, 160, 426, null);
	canvas.drawBitmap(frameBitmap, 160, 426, null);
	canvas.drawBitmap(bmp9, 320, 426, null);
	canvas.drawBitmap(frameBitmap, 320, 426, null);
	
	return bmOverlay;
}

/**
 * Builds a 2x2 grid of 240x320 tiles on 480x640, at (0,0), (240,0), (0,320) and (240,320) in
 * capture order.
 */
public static Bitmap overlay4(){
	String orientationTag = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	int or = ExifInterface.ORIENTATION_NORMAL;
	if(orientationTag!=null){
		or = Integer.parseInt(orientationTag);
	}
	int angl = 0;
	if(or==ExifInterface.ORIENTATION_ROTATE_90){
		angl = 90;
	}
	if(or==ExifInterface.ORIENTATION_ROTATE_180){
		angl = 180;
	}
	if(or==ExifInterface.ORIENTATION_ROTATE_270){
		angl = 270;
	}
	Bitmap bmp1 = RotateBitmap(bitmaps.get(0), angl);
	bmp1 = getResizedBitmap(bmp1, 240,320);
	Bitmap bmp2 = RotateBitmap(bitmaps.get(1), angl);
	bmp2 = getResizedBitmap(bmp2, 240,320);
	Bitmap bmp3 = RotateBitmap(bitmaps.get(2), angl);
	bmp3 = getResizedBitmap(bmp3, 240,320);
	Bitmap bmp4 = RotateBitmap(bitmaps.get(3), angl);
	bmp4 = getResizedBitmap(bmp4, 240,320);
	Bitmap bmOverlay = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
	frameBitmap = getResizedBitmap(frameBitmap,240, 320);
	Canvas canvas = new Canvas(bmOverlay);
	canvas.drawBitmap(bmp1, 0, 0, null);
	canvas.drawBitmap(frameBitmap, 0, 0, null);
	canvas.drawBitmap(bmp2, 240, 0, null);
	canvas.drawBitmap(frameBitmap, 240, 0, null);
	canvas.drawBitmap(bmp3, 0, 320, null);
	canvas.drawBitmap(frameBitmap, 0, 320, null);
	canvas.drawBitmap(bmp4, 240, 320, null);
	canvas.drawBitmap(frameBitmap, 240, 320, null);
	return bmOverlay;
}

/**
 * Builds one column 160 wide and 640 tall with three 160x214 tiles at y 0, 214 and 428; the third
 * runs to 642, so its last two rows fall outside the canvas.
 */
public static Bitmap overlay3_1(){
	String orientationTag = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	int or = ExifInterface.ORIENTATION_NORMAL;
	if(orientationTag!=null){
		or = Integer.parseInt(orientationTag);
	}
	int angl = 0;
	if(or==ExifInterface.ORIENTATION_ROTATE_90){
		angl = 90;
	}
	if(or==ExifInterface.ORIENTATION_ROTATE_180){
		angl = 180;
	}
	if(or==ExifInterface.ORIENTATION_ROTATE_270){
		angl = 270;
	}
	Bitmap bmp1 = RotateBitmap(bitmaps.get(0), angl);
	bmp1 = getResizedBitmap(bmp1, 160, 214);
	Bitmap bmp2 = RotateBitmap(bitmaps.get(1), angl);
	bmp2 = getResizedBitmap(bmp2, 160, 214);
	Bitmap bmp3 = RotateBitmap(bitmaps.get(2), angl);
	bmp3 = getResizedBitmap(bmp3, 160, 214);
	Bitmap bmOverlay = Bitmap.createBitmap(160, 640, Bitmap.Config.ARGB_8888);
	frameBitmap = getResizedBitmap(frameBitmap,160, 214);
	Canvas canvas = new Canvas(bmOverlay);
	canvas.drawBitmap(bmp1, 0, 0, null);
	canvas.drawBitmap(frameBitmap, 0, 0, null);
	canvas.drawBitmap(bmp2, 0, 214, null);
	canvas.drawBitmap(frameBitmap, 0, 214, null);
	canvas.drawBitmap(bmp3, 0, 428, null);
	canvas.drawBitmap(frameBitmap, 0, 428, null);
	return bmOverlay;
}

/**
 * Puts two 240x320 shots side by side in the top half and the third across the whole 480x320
 * bottom half.
 */
public static Bitmap overlay3(){
	String orientationTag = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	int or = ExifInterface.ORIENTATION_NORMAL;
	if(orientationTag!=null){
		or = Integer.parseInt(orientationTag);
	}
	int angl = 0;
	if(or==ExifInterface.ORIENTATION_ROTATE_90){
		angl = 90;
	}
	if(or==ExifInterface.ORIENTATION_ROTATE_180){
		angl = 180;
	}
	if(or==ExifInterface.ORIENTATION_ROTATE_270){
		angl = 270;
	}
	Bitmap bmp1 = RotateBitmap(bitmaps.get(0), angl);
	bmp1 = getResizedBitmap(bmp1, 240,320);
	Bitmap bmp2 = RotateBitmap(bitmaps.get(1), angl);
	bmp2 = getResizedBitmap(bmp2, 240,320);
	// The third shot loses its first 160 rows before rotation, e.g. a 640x480 picture becomes
	// 640x320.
	Bitmap bmp3 = Bitmap.createBitmap(bitmaps.get(2), 0, 160, bitmaps.get(2).getWidth(), bitmaps.get(2).getHeight()-160);
	bmp3  = RotateBitmap(bmp3, angl);
	bmp3 = getResizedBitmap(bmp3, 480,320);
	Bitmap bmOverlay = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
	frameBitmap = getResizedBitmap(frameBitmap,240, 320);
	// frm stretches the 240x320 frame copy to 480x320 to cover the wide bottom tile, while
	// frameBitmap stays 240x320 for the top tiles.
	Bitmap frm = getResizedBitmap(frameBitmap, 480, 320);
	Canvas canvas = new Canvas(bmOverlay);
	canvas.drawBitmap(bmp1, 0, 0, null);
	canvas.drawBitmap(frameBitmap, 0, 0, null);
	canvas.drawBitmap(bmp2, 240, 0, null);
	canvas.drawBitmap(frameBitmap, 240, 0, null);
	canvas.drawBitmap(bmp3, 0, 320, null);
	canvas.drawBitmap(frm, 0, 320, null);
	return bmOverlay;
}

/**
 * Puts two 240x320 tiles side by side on a 480x320 RGB_565 canvas, which stores no alpha; the
 * frame still blends over each tile when drawn.
 */
public static Bitmap overlay2(){
	String orientationTag = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	int or = ExifInterface.ORIENTATION_NORMAL;
	if(orientationTag!=null){
		or = Integer.parseInt(orientationTag);
	}
	int angl = 0;
	if(or==ExifInterface.ORIENTATION_ROTATE_90){
		angl = 90;
	}
	if(or==ExifInterface.ORIENTATION_ROTATE_180){
		angl = 180;
	}
	if(or==ExifInterface.ORIENTATION_ROTATE_270){
		angl = 270;
	}
	Bitmap bmp1 = RotateBitmap(bitmaps.get(0), angl);
	bmp1 = getResizedBitmap(bmp1,240,320);
	Bitmap bmp2 = RotateBitmap(bitmaps.get(1), angl);
	bmp2 = getResizedBitmap(bmp2, 240,320);

	Bitmap bmOverlay = Bitmap.createBitmap(480, 320, Bitmap.Config.RGB_565);
	frameBitmap = getResizedBitmap(frameBitmap,240, 320);
	Canvas canvas = new Canvas(bmOverlay);
	canvas.drawBitmap(bmp1, 0, 0, null);
	canvas.drawBitmap(frameBitmap, 0, 0, null);
	canvas.drawBitmap(bmp2, 240, 0, null);
	canvas.drawBitmap(frameBitmap, 240, 0, null);
	return bmOverlay;
}

/**
 * Stretches one shot to the full 480x640 and lays the frame, scaled to the same size, over it.
 */
public static Bitmap overlay1(){
	String orientationTag = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
	int or = ExifInterface.ORIENTATION_NORMAL;
	if(orientationTag!=null){
		or = Integer.parseInt(orientationTag);
	}
	int angl = 0;
	if(or==ExifInterface.ORIENTATION_ROTATE_90){
		angl = 90;
	}
	if(or==ExifInterface.ORIENTATION_ROTATE_180){
		angl = 180;
	}
	if(or==ExifInterface.ORIENTATION_ROTATE_270){
		angl = 270;
	}
	Bitmap bmp1 = RotateBitmap(bitmaps.get(0), angl);
	bmp1 = getResizedBitmap(bmp1, 480, 640);
	Bitmap bmOverlay = Bitmap.createBitmap(480, 640, Bitmap.Config.RGB_565);
	frameBitmap = getResizedBitmap(frameBitmap, 480, 640);
	Canvas canvas = new Canvas(bmOverlay);
	canvas.drawBitmap(bmp1, 0, 0, null);
	canvas.drawBitmap(frameBitmap, 0, 0, null);
	return bmOverlay;
}

/**
 * Returns a new filtered bitmap rotated by angle and leaves source as it is; 90 or 270 swaps the
 * sides, e.g. 640x480 becomes 480x640.
 */
public static Bitmap RotateBitmap(Bitmap source, float angle)
{
	Matrix matrix = new Matrix();
	matrix.postRotate(angle);
	return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}


/**
 * Builds a timestamped path under Pictures/MyCameraApp, making the folder when needed; it returns
 * null if the folder can't be made or type is neither constant, and the name only goes down to
 * seconds, so two calls in one second give the same path.
 */
static File getOutputMediaFile(int type) {
	File mediaStorageDir =  new File(Environment.
		    getExternalStoragePublicDirectory(
		            Environment.DIRECTORY_PICTURES), "MyCameraApp");
	

	if (!mediaStorageDir.exists()) {
		if (!mediaStorageDir.mkdirs()) {
			return null;
		}
	}

	String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	File mediaFile = null;
	if (type == MEDIA_TYPE_IMAGE) {
		mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "IMG_" + timeStamp + ".jpg");
	} else if (type == MEDIA_TYPE_VIDEO) {
		mediaFile = new File(mediaStorageDir.getPath() + File.separator
				+ "VID_" + timeStamp + ".mp4");
	} else {
		return null;
	}

	return mediaFile;
}

/**
 * Holds the open camera and its id; setUpCamera and releaseCamera keep at most one instance open,
 * and takePicture and Capturing read mCameraInstance directly.
 */
private class CameraLoader {

	/**
	 * Kept across pause and resume, so the camera last chosen is the one reopened.
	 */
	private int mCurrentCameraId = 0;
	private Camera mCameraInstance;

	public void onResume() {
		setUpCamera(mCurrentCameraId);
	}
	

	public void onPause() {
		releaseCamera();
	}

	public void switchCamera() {
		releaseCamera();
		// Ids cycle modulo the camera count, e.g. with two cameras 0 → 1 → 0.
		mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
		setUpCamera(mCurrentCameraId);
	}

	private void setUpCamera(final int id) {
		mCameraInstance = getCameraInstance(id);
		// A camera that another app holds, or that fails to open, leaves nothing to show.
		if (mCameraInstance == null) {
			Toast.makeText(ActivityCamera.this, R.string.no_camera, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Camera.Parameters parameters = mCameraInstance.getParameters();
		cameraID = mCurrentCameraId;
		parameters.setPreviewSize(640, 480);
		// Continuous picture focus is used when offered; Capturing checks this mode to decide
		// whether to autofocus before each shot.
		if (parameters.getSupportedFocusModes().contains(
				Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		}
		mCameraInstance.setParameters(parameters);
		// Display orientation and a mirror flag for a front camera go to GPUImage so the rendered
		// preview appears upright and mirrored for selfies.
		int orientation = mCameraHelper.getCameraDisplayOrientation(ActivityCamera.this, mCurrentCameraId);
		CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
		mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
		boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		mGPUImage.setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
	}

	/**
	 * Any exception from opening, such as a camera in use, comes back as null, which setUpCamera
	 * handles.
	 */
	private Camera getCameraInstance(final int id) {
		Camera c = null;
		try {
			c = mCameraHelper.openCamera(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	private void releaseCamera() {
		if (mCameraInstance == null) {
			return;
		}
		// The preview callback is cleared before release, and the field nulled so a second release
		// returns early.
		mCameraInstance.setPreviewCallback(null);
		mCameraInstance.release();
		mCameraInstance = null;
	}
}


/**
 * Replaces the filter unless the new one is null while one is already set, and rebuilds the
 * adjuster so the seek bar drives the new filter; exceptions are dropped, keeping whatever state
 * was reached.
 */
private void switchFilterTo(final GPUImageFilter filter) {
	try {
		if (mFilter == null || (filter != null )) {
			mFilter = filter;
			mGPUImage.setFilter(mFilter);
			mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);

		}
	} catch (Exception e) {
		
	}

}

@Override
public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	// Until an adjuster exists only mProgress changes.
	if (mFilterAdjuster != null) {
		mFilterAdjuster.adjust(progress);
	}
	mProgress = progress;
}

@Override
public void onStartTrackingTouch(SeekBar seekBar) {
}

@Override
public void onStopTrackingTouch(SeekBar seekBar) {
}


@Override
public void onCapture() {
	// An AsyncTask instance can be executed only once, so each capture gets a new one; a click while
	// one runs is ignored.
	if (capturing.getStatus() == AsyncTask.Status.RUNNING) {
		return;
	}
	capturing = new Capturing();
	capturing.execute("");
	isCapturing = true;
}

@Override
public void onSelectFilter() {
	// Swaps the bottom controls for the filter picker.
	FragmentManager fm = getSupportFragmentManager();
	FragmentTransaction ft = fm.beginTransaction();
	FXFragment fx	= new FXFragment();
	ft.replace(R.id.bottom_fragment_container, fx);
	ft.commit();
}

@Override
public void GpuImageFilterChosenListener(GPUImageFilter filter) {
	switchFilterTo(filter);
}

@Override
public void onTimerClick() {
	// Works as a toggle: a filled timer container is cleared, an empty one gets a TimerFragment.
	if(timerContaier.getChildCount() > 0 ){
		timerContaier.removeAllViews();
	}else{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		TimerFragment tf = new TimerFragment();
		ft.replace(R.id.timerContainer, tf);
		ft.commit();
	}
}

@Override
public void onTimerChange(float itimer) {
	// The cast truncates: 2.5 gives timer 2 and a 2400 ms pause while the text reads "2.5 Sec.".
	timer = (long)itimer;
	timerText.setText(itimer+" Sec.");
}

@Override
public void onTouchStart() {
	// The timer text is visible only between the touch start and touch end callbacks.
	timerText.setVisibility(View.VISIBLE);
}

@Override
public void onTouchEnd() {
	timerText.setVisibility(View.INVISIBLE);
}


/**
 * Runs the shot loop off the main thread; onPostExecute and onCancelled then run on the main
 * thread to build the collage or drop the shots.
 */
public class Capturing extends AsyncTask<String,Void,String> implements Runnable{

	// index of the shot in progress
	int i;

	@Override
	protected String doInBackground(String... arg0) {
		// close is checked when the task starts; a loop already running is stopped by cancel(true),
		// whose interrupt ends the pause.
		if(close == false){
			i = 0;
			// The loop pauses PicCounter + 1 times, for timer * delay ms each, e.g. timer 3 gives
			// 3 * 1200 = 3600 ms, and takes a shot after each pause but the last, which leaves the
			// last shot time to arrive before the overlays run.
			while (i<PicCounter+1) {
				try {
					Thread.sleep(timer*delay);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
				if (i < PicCounter) {
					// The pass index is copied to a final local so the autofocus callback gets its
					// own pass, not a later value of i.
					final int shot = i;
					// Under continuous focus the shot is taken at once; otherwise autoFocus runs
					// first and takePicture fires in its callback whether focus succeeded or not,
					// and the loop does not wait for either.
					if(mCamera.mCameraInstance.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){
						takePicture(shot);
					}else{
					mCamera.mCameraInstance.autoFocus(new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							takePicture(shot);
						}
					});
					}
				}
				i++;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Bitmap bitmap =null;
		try {
		// Values of PicCounter other than 1, 2, 3, 4 and 9 leave bitmap null, and so does any
		// exception from an overlay, e.g. when bitmaps holds too few shots.
		switch (PicCounter) {
		case 1:
			bitmap = overlay1();

			break;
		case 2:
			bitmap = overlay2();
			break;

		case 3:
			if(type == 0){
				// horizontal
				bitmap = overlay3();


			}else{
				// vertical
				bitmap = overlay3_1();
			}
			break;

		case 4:
			bitmap = overlay4();
			break;

		case 9:
			bitmap = overlay9();
			break;


		default:
			break;
		}
		} catch (Exception e) {
		}
		FragmentManager fm = getSupportFragmentManager();
		
		// The dialog gets the collage with the current filter, seek value, shot count and mode.
		PreviewFragment preview = new PreviewFragment(bitmap, mProgress, mFilter, PicCounter, type);
		preview.show(fm, null);		
		 
		// Emptying the list readies it for the next capture; the shots aren't recycled here.
		bitmaps.clear();
	}

	@Override
	protected void onCancelled() {
		// A stopped capture drops the shots it took, and a new one can start.
		bitmaps.clear();
		isCapturing = false;
	}

	@Override
	public void run() {
		
	}

	
}


@Override
public void onPicModeSelected(int picCount, int mode) {
	// Sets count and mode for the next capture only; nothing is written back to preferences here.
	PicCounter = picCount;
	type = mode;
	}

/**
 * Scales each axis separately to the exact size, without keeping the aspect ratio and without
 * filtering, e.g. 1440x1920 to 240x320 uses 1/6 on both; it returns a new bitmap.
 */
public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
    int width = bm.getWidth();
    int height = bm.getHeight();
    float scaleWidth = ((float) newWidth) / width;
    float scaleHeight = ((float) newHeight) / height;
    Matrix matrix = new Matrix();
    matrix.postScale(scaleWidth, scaleHeight);
    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    return resizedBitmap;
}

@Override
public void onPreviewCancle() {
	// The intent is saved before finish; frame and shots are recycled, then the activity restarts
	// and onCreate decodes a fresh frame and list.
	Intent i = getIntent();
	frameBitmap.recycle();
	frameBitmap = null;
	for (int j = 0;j<bitmaps.size();j++) {
		bitmaps.get(j).recycle();
	}
	bitmaps.clear();
	finish();
	startActivity(i);
	isCapturing = false;
}

@Override
public void onRandomFilterSelct(GPUImageFilter filter) {
	// Random picks go through the same switchFilterTo as the picker, so a null one is ignored once
	// a filter is set.
	switchFilterTo(filter);
}

@Override
public void ShowSeekBar() {
	// The bar only toggles between VISIBLE and INVISIBLE; a GONE bar is left alone.
	if(seekBar.getVisibility()==View.INVISIBLE){
		seekBar.setVisibility(View.VISIBLE);
	}
}

@Override
public void hideSkeekBar() {
	if (seekBar.getVisibility() ==View.VISIBLE ) {
		seekBar.setVisibility(View.INVISIBLE);
	}
}

@Override
public void randHide() {
	// randHide and randShow do the same as hideSkeekBar and ShowSeekBar for the random-filter
	// callbacks.
	if (seekBar.getVisibility() ==View.VISIBLE ) {
		seekBar.setVisibility(View.INVISIBLE);
	}
}

@Override
public void randShow() {
	if(seekBar.getVisibility()==View.INVISIBLE){
		seekBar.setVisibility(View.VISIBLE);
	}
}

@Override
public void onBackPressed() {
	// cancel(true) interrupts the sleep, which breaks the loop, and onCancelled then drops the
	// shots before the activity leaves.
	close = true;
	capturing.cancel(true);
	super.onBackPressed();
}
}
