// Stand-in for GPUImage's base filter: the identity, as a colour matrix that the CPU applies.
package coolapps.cyberagent.android.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {

    public ColorMatrix getColorMatrix() {
        return new ColorMatrix();
    }
}
