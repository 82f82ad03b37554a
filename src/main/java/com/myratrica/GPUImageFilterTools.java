/*
 * Maps one 0 to 100 strength value onto whichever parameter carries a GPUImage filter's strength,
 * so a single slider can drive several filter kinds. Callers use canAdjust to decide whether the
 * slider means anything for a filter, and adjust to set the parameter by linear interpolation
 * through range.
 */
package com.myratrica;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

public class GPUImageFilterTools {

    /**
     * Moves the one parameter that gives a filter its strength, from 0 to 100 percent over a range
     * that shows; a filter without such a parameter is left alone.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        public boolean canAdjust() {
            return filter instanceof GPUImageMonochromeFilter || filter instanceof GPUImageSepiaFilter
                    || filter instanceof GPUImageVignetteFilter || filter instanceof GPUImagePosterizeFilter;
        }

        /**
         * Percentages outside 0 to 100 are not clamped and run past the range ends. A filter of
         * none of the four kinds is left untouched.
         */
        public void adjust(int percentage) {
            if (filter instanceof GPUImageMonochromeFilter) {
                ((GPUImageMonochromeFilter) filter).setIntensity(range(percentage, 0f, 1f));
            } else if (filter instanceof GPUImageSepiaFilter) {
                ((GPUImageSepiaFilter) filter).setIntensity(range(percentage, 0f, 2f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                // the vignette closes in as the strength grows
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.75f, 0f));
            } else if (filter instanceof GPUImagePosterizeFilter) {
                // fewer colour levels give a stronger effect
                ((GPUImagePosterizeFilter) filter).setColorLevels(Math.round(range(percentage, 50f, 1f)));
            }
        }

        /**
         * Computes start + (end - start) * p / 100 in float. For posterize at 30 percent this is
         * 50 + (-49 * 30) / 100 = 35.3, which adjust rounds to 35 colour levels.
         */
        private static float range(int percentage, float start, float end) {
            return start + (end - start) * percentage / 100f;
        }
    }
}
