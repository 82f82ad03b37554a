/*
 * Drives FilterAdjuster at the ends of its range and reads the changed filter field back by
 * reflection. Each case therefore checks both the range end and which parameter adjust touches.
 */
package com.myratrica;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class GPUImageFilterToolsTest {

    /**
     * Fails first if canAdjust rejects the filter, then returns the named field's value after
     * adjust.
     */
    static Object adjusted(GPUImageFilter filter, String field, int percentage) {
        GPUImageFilterTools.FilterAdjuster adjuster = new GPUImageFilterTools.FilterAdjuster(filter);
        assertTrue(adjuster.canAdjust());
        adjuster.adjust(percentage);
        return ReflectionHelpers.getField(filter, field);
    }

    @Test
    public void adjustMovesEachFiltersOwnParameterOverItsRange() {
        // 0 percent lands on start and 100 on end, so these pairs pin both ends of each range.
        assertEquals(0f, adjusted(new GPUImageMonochromeFilter(), "mIntensity", 0));
        assertEquals(1f, adjusted(new GPUImageMonochromeFilter(), "mIntensity", 100));
        assertEquals(2f, adjusted(new GPUImageSepiaFilter(), "mIntensity", 100));
        assertEquals(0.75f, adjusted(new GPUImageVignetteFilter(), "mVignetteStart", 0));
        assertEquals(0f, adjusted(new GPUImageVignetteFilter(), "mVignetteStart", 100));
        // Posterize runs from 50 levels down to 1, since fewer levels give the stronger effect.
        // Its values are rounded ints, hence the int expectations.
        assertEquals(50, adjusted(new GPUImagePosterizeFilter(), "mColorLevels", 0));
        assertEquals(1, adjusted(new GPUImagePosterizeFilter(), "mColorLevels", 100));
    }
}
