/*
 * Builds the three background filters at their neutral value and turns a slider percentage into
 * each filter's own setting through FilterAdjuster, which picks the setter by the filter's class.
 */
package apps.picediting.photoeditor;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Creates the background filters and maps a 0..100 slider value onto each filter's range, with 50
 * leaving the picture as it is.
 */
public class GPUImageFilterTools {

    public enum FilterType {
        CONTRAST, BRIGHTNESS, SATURATION
    }

    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case CONTRAST:
                // Start values 1, 0 and 1 leave the picture unchanged, matching a slider at 50.
                return new GPUImageContrastFilter(1.0f);
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.0f);
            // SATURATION, the only other type, falls to default.
            default:
                return new GPUImageSaturationFilter(1.0f);
        }
    }

    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * Contrast and saturation go from 0 to 2, brightness from -1 to 1.
         */
        public void adjust(int percentage) {
            // A filter of any other class is left unchanged.
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0f, 2f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1f, 1f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0f, 2f));
            }
        }

        private static float range(int percentage, float start, float end) {
            // Linear, with no clamping: brightness at 75 gives -1 + 2 * 75 / 100 = 0.5, and
            // contrast at 150 would give 3.
            return start + (end - start) * percentage / 100f;
        }
    }
}
