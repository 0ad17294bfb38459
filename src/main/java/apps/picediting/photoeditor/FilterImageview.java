/*
 * An ImageView that keeps a source bitmap and shows a copy of it run through contrast, brightness
 * and saturation filters on the GPU. setOrgBit stores the source and shows it unfiltered, and the
 * three setters store slider values. applyFilters builds a filter group from those values on a
 * worker thread while a non-cancelable progress dialog covers the screen. When that dialog is
 * dismissed, its listener shows the filtered bitmap, if one exists. setOrgBit has to run before
 * applyFilters, because the filtering reads orgBit.
 */
package apps.picediting.photoeditor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

public class FilterImageview extends ImageView {

    /**
     * Source for filtering; applyFilters can replace it with smaller copies when memory runs out,
     * so later runs work at the reduced size.
     */
    private Bitmap orgBit;
    /**
     * Latest filtered result, shown by the dismiss listener; it keeps its previous value when a
     * run fails.
     */
    private Bitmap tempBit;
    private GPUImage gpuImage;
    private Context ctx;
    private int coSeekVal = 50;
    private int brSeekVal = 25;
    private int saSeekVal = 50;

    public FilterImageview(Context context) {
        super(context);
        ctx = context;
        gpuImage = new GPUImage(ctx);
    }

    public FilterImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        gpuImage = new GPUImage(ctx);
    }

    public FilterImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ctx = context;
        gpuImage = new GPUImage(ctx);
    }

    public void applyFilters() {
        final ProgressDialog ringProgressDialog = ProgressDialog.show(ctx, "",
                getResources().getString(R.string.processing_image), true);
        ringProgressDialog.setCancelable(false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    GPUImageFilter contFilter = GPUImageFilterTools.createFilterForType(ctx, GPUImageFilterTools.FilterType.CONTRAST);
                    GPUImageFilter brFilter = GPUImageFilterTools.createFilterForType(ctx, GPUImageFilterTools.FilterType.BRIGHTNESS);
                    GPUImageFilter saFilter = GPUImageFilterTools.createFilterForType(ctx, GPUImageFilterTools.FilterType.SATURATION);
                    GPUImageFilterTools.FilterAdjuster contrastAdjuster = new GPUImageFilterTools.FilterAdjuster(contFilter);
                    GPUImageFilterTools.FilterAdjuster brAdjuster = new GPUImageFilterTools.FilterAdjuster(brFilter);
                    GPUImageFilterTools.FilterAdjuster saAdjuster = new GPUImageFilterTools.FilterAdjuster(saFilter);
                    contrastAdjuster.adjust(coSeekVal);
                    // Brightness is raised by 25 before adjusting, so the default of 25 reaches
                    // the adjuster as 50.
                    brAdjuster.adjust(brSeekVal + 25);
                    saAdjuster.adjust(saSeekVal);
                    // The group applies the filters in the order they are added: contrast, then
                    // brightness, then saturation.
                    GPUImageFilterGroup group = new GPUImageFilterGroup();
                    group.addFilter(contFilter);
                    group.addFilter(brFilter);
                    group.addFilter(saFilter);
                    gpuImage.setFilter(group);
                    gpuImage.requestRender();
                    // Shrink the source by 10% and retry until the filtered bitmap fits in memory
                    while (true) {
                        try {
                            tempBit = gpuImage.getBitmapWithFilterApplied(orgBit);
                            break;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            // Example: a 4000x3000 source becomes 3600x2700 after one failure,
                            // then 3240x2430 after a second.
                            orgBit = Bitmap.createScaledBitmap(orgBit, (int) (orgBit.getWidth() * 0.9), (int) (orgBit.getHeight() * 0.9), true);
                        }
                    }
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                }
                // Runs whether filtering succeeded or not, and this dismissal is what triggers the
                // listener that shows the result.
                ringProgressDialog.dismiss();
            }
        }).start();
        ringProgressDialog.setOnDismissListener(new FilterDismissListener());
    }

    class FilterDismissListener implements DialogInterface.OnDismissListener {
        public void onDismiss(DialogInterface dialog) {
            // When no filtered bitmap has been produced, the image already on screen stays.
            if (tempBit != null)
                setImageBitmap(tempBit);
        }
    }

    public Bitmap getOrgBit() {
        return orgBit;
    }

    public void setOrgBit(Bitmap orgBit) {
        // Makes a mutable copy and then recycles the argument, so the caller must not draw or read
        // the bitmap it passed in; the view owns the copy.
        Bitmap temp = orgBit.copy(orgBit.getConfig(), true);
        orgBit.recycle();
        this.orgBit = temp;
        setImageBitmap(this.orgBit);
    }

    public int getCoSeekVal() {
        return coSeekVal;
    }

    public void setCoSeekVal(int coSeekVal) {
        this.coSeekVal = coSeekVal;
    }

    public int getBrSeekVal() {
        return brSeekVal;
    }

    public void setBrSeekVal(int brSeekVal) {
        this.brSeekVal = brSeekVal;
    }

    public int getSaSeekVal() {
        return saSeekVal;
    }

    public void setSaSeekVal(int saSeekVal) {
        this.saSeekVal = saSeekVal;
    }
}
