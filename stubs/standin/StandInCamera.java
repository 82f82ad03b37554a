// Stand-in for the camera device: Robolectric's Camera has no cameras and shoots empty pictures.
// Here a back camera (id 0) and a front one (id 1) shoot the images of the folder that the system
// property standin.camera.frames names, in name order and then again from the first.
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {
    @RealObject
    private Camera camera;
    private int shot;

    @Implementation
    protected static int getNumberOfCameras() {
        // Fixed at two cameras, whereas Android's getNumberOfCameras reports the device's actual
        // count.
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int id, Camera.CameraInfo info) {
        info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Fixed angles per id, whereas on a device they come from the hardware.
        info.orientation = id == 0 ? 90 : 270;
    }

    @Override
    @Implementation
    protected Camera.Parameters getParameters() {
        // Robolectric's parameters hold focus mode auto, and auto alone
        Camera.Parameters parameters = super.getParameters();
        parameters.set("focus-mode-values", "auto,continuous-picture");
        return parameters;
    }

    /** Shoots the next image at the picture size of the parameters, as a JPEG on the main looper. */
    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        // shutter and raw are never called here, whereas Android's takePicture calls them when
        // they are given.
        File[] frames = new File(System.getProperty("standin.camera.frames")).listFiles();
        Arrays.sort(frames);
        Bitmap image = BitmapFactory.decodeFile(frames[shot++ % frames.length].getPath());
        Camera.Size size = getParameters().getPictureSize();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(image, size.width, size.height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(out.toByteArray(), camera));
    }
}
