// Stand-in for the GPU: Robolectric has no OpenGL ES. GPUImage's check is told that OpenGL ES 2.0
// is there, and getBitmapWithFilterApplied hands back a copy of the image as it came, unfiltered.
package standin;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImage.class)
public class StandInGPU {

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        // Always true here, whereas GPUImage checks the OpenGL ES version the device reports.
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(bitmap.getConfig(), false);
    }
}
