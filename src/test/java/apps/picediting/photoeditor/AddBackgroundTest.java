/*
 * Robolectric tests of the background screen end to end, of FilterAdjuster's mapping from percent
 * to filter setting, and of MultiTouchListener's two-finger gesture on a plain view.
 */
package apps.picediting.photoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** The cutout over a filtered background photo, with text, saved as a JPEG. */
@RunWith(RobolectricTestRunner.class)
public class AddBackgroundTest {

    /**
     * The bitmap an ImageView shows, or null when it has no drawable; a BitmapDrawable is assumed.
     */
    private static Bitmap shown(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * setProgress alone does not call onStopTrackingTouch, and the screen only reacts there, so
     * the test calls it on the registered listener.
     */
    private static void stopDrag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void composesFiltersAndSaves() throws Exception {
        // The cutout must be in place before the activity is created, since onCreate reads it.
        FeatherActivity.bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        FeatherActivity.bitmap.eraseColor(Color.GREEN);
        AddBackgroundActivity activity = Robolectric.setupActivity(AddBackgroundActivity.class);
        FilterImageview background = activity.findViewById(R.id.bg_img);
        SeekBar saturation = activity.findViewById(R.id.seek_saturation);
        assertEquals(background.getSaSeekVal(), saturation.getProgress());

        // Filters before any background leave the screen as it was.
        stopDrag(activity.findViewById(R.id.seek_contrast), 70);
        // Filtering with no background picked yet: the test waits for the latest dialog to close,
        // then expects bg_img to be still empty.
        Photos.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(background.getDrawable());

        ImageView cutout = activity.findViewById(R.id.cutout_img);
        // The cutout shows the very bitmap FeatherActivity left, not a copy.
        assertSame(FeatherActivity.bitmap, shown(cutout));
        View frame = activity.findViewById(R.id.main_frame);
        float x = cutout.getLeft() + 30, y = cutout.getTop() + 20;
        // Each move adds its step from the previous point, so the translation is the last point
        // minus the first, 40 by 20; the repeated last point adds nothing.
        Photos.drag(frame, x, y, x + 20, y + 10, x + 40, y + 20, x + 40, y + 20);
        assertEquals(40, cutout.getTranslationX(), 0.01);
        assertEquals(20, cutout.getTranslationY(), 0.01);

        activity.findViewById(R.id.btn_background).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals("image/*", pick.getType());
        Uri photo = Uri.fromFile(Photos.write(activity.getCacheDir(), "bg.jpg", 320, 320, Bitmap.CompressFormat.JPEG));
        // Feeds a 320 by 320 JPEG back as the picker's answer, then expects the shown background
        // to be strongly red at 10,10.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Bitmap picked = shown(background);
        assertTrue(Color.red(picked.getPixel(10, 10)) > 200);

        // Contrast 50 is the neutral point; with saturation at 0 the pixel is expected to turn
        // grey, with red and green within 3 of each other and red below 200.
        stopDrag(activity.findViewById(R.id.seek_contrast), 50);
        stopDrag(saturation, 0);
        // Filtering is not finished when stopDrag returns, so the test waits for a new bitmap and
        // for the dialog to close.
        Photos.await(() -> shown(background) != picked && !ShadowDialog.getLatestDialog().isShowing());
        int grey = shown(background).getPixel(10, 10);
        assertTrue(Math.abs(Color.red(grey) - Color.green(grey)) < 3 && Color.red(grey) < 200);

        ((EditText) activity.findViewById(R.id.edit_text)).setText("Hello");
        TextView text = activity.findViewById(R.id.txt_overlay);
        assertEquals("Hello", text.getText().toString());
        ViewPager pager = activity.findViewById(R.id.font_pager);
        Class<?>[] pages = {ImageOneFragment.class, ImageTwoFragment.class, ImageThreeFragment.class};
        int tapped = 0;
        // For each page, finds its fragment by class and taps the last font in its grid, expecting
        // the overlay's typeface to change; tapped reaching 3 proves every page was found.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            Photos.await(() -> true);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.getClass() == pages[page]) {
                    Typeface before = text.getTypeface();
                    GridView grid = fragment.getView().findViewById(R.id.grid);
                    grid.performItemClick(null, grid.getCount() - 1, 0);
                    assertNotSame(before, text.getTypeface());
                    tapped++;
                }
            }
        }
        assertEquals(3, tapped);

        // The saved file must match resultBitmap's width, show the green cutout where it was moved
        // and keep the background grey.
        activity.findViewById(R.id.btn_save).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("fromAddBackground", false));
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("path"));
        assertEquals(AddBackgroundActivity.resultBitmap.getWidth(), saved.getWidth());
        // getX includes the translation, so this samples the point 30,20 inside the moved cutout.
        int center = saved.getPixel((int) (cutout.getX() + 30), (int) (cutout.getY() + 20));
        assertTrue(Color.green(center) > 200 && Color.red(center) < 60);
        // Grey here means red and blue within 10 of each other.
        assertTrue(Math.abs(Color.red(saved.getPixel(10, 10)) - Color.blue(saved.getPixel(10, 10))) < 10);

        activity.findViewById(R.id.btn_save).performClick();
        // A second save must write a new file rather than reuse the first path.
        assertNotEquals(share.getStringExtra("path"), shadowOf(activity).getNextStartedActivity().getStringExtra("path"));
    }

    @Test
    public void adjusterMapsPercentOntoEachRangeWithFiftyNeutral() {
        GPUImageFilterTools.FilterType[] types = GPUImageFilterTools.FilterType.values();
        // The colour matrix entry that each filter's value shows in, at 0 and at 100.
        int[] entry = {0, 4, 1};
        float[][] ends = {{0, 2}, {-255, 255}, {0.715f, -0.715f}};
        for (int i = 0; i < types.length; i++) {
            GPUImageFilter filter = GPUImageFilterTools.createFilterForType(RuntimeEnvironment.getApplication(), types[i]);
            GPUImageFilterTools.FilterAdjuster adjuster = new GPUImageFilterTools.FilterAdjuster(filter);
            adjuster.adjust(50);
            // At 50 every filter must give the identity matrix, since range(50, 0, 2) is 1 and
            // range(50, -1, 1) is 0.
            assertArrayEquals(new ColorMatrix().getArray(), filter.getColorMatrix().getArray(), 0.001f);
            adjuster.adjust(0);
            assertEquals(ends[i][0], filter.getColorMatrix().getArray()[entry[i]], 0.001f);
            adjuster.adjust(100);
            assertEquals(ends[i][1], filter.getColorMatrix().getArray()[entry[i]], 0.001f);
        }
    }

    /**
     * Builds an event with one pointer per x,y pair, with ids counting from 0.
     */
    private static MotionEvent touch(int action, float... xy) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, properties.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void twoFingersScaleAndRotateOnlyWhenEnabled() {
        for (boolean rotation : new boolean[] {true, false}) {
            View view = new View(RuntimeEnvironment.getApplication());
            MultiTouchListener listener = new MultiTouchListener().enableRotation(rotation);
            listener.onTouch(view, touch(MotionEvent.ACTION_DOWN, 0, 0));
            // The action carries pointer index 1, which getActionMasked strips; the start span is
            // 10 and the start angle 0.
            listener.onTouch(view, touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 0, 10, 0));
            // The second finger moves to 0,20: span 20 gives scale 2 and the angle becomes 90
            // degrees, applied only when rotation is on; two-finger moves never translate.
            listener.onTouch(view, touch(MotionEvent.ACTION_MOVE, 0, 0, 0, 20));
            assertEquals(2, view.getScaleX(), 0.001);
            assertEquals(rotation ? 90 : 0, view.getRotation(), 0.001);
            assertEquals(0, view.getTranslationX(), 0.001);
        }
    }
}
