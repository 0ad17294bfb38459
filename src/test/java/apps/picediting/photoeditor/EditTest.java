/*
 * Drives the app's editing path through Robolectric: Home's pick and gallery buttons, the eraser
 * on a generated photo, and the feather screen that blurs and saves the cutout. Screens pass data
 * through static fields of EraserActivity and FeatherActivity as well as through intents. So each
 * test sets those statics before creating a screen and reads them afterwards. Work on the app's
 * other threads is waited for with Photos.await, which keeps running the main looper until a
 * condition holds. The generated photos are red on the left half and blue on the right, and the
 * colour checks depend on that.
 */
package apps.picediting.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Home, Erase and Feather, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

    /**
     * Takes the next intent this activity started, or null if it started none, so each call sees
     * only launches that came after the previous call.
     */
    private Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homePicksPhotoOrOpensGallery() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_pick).performClick();
        Intent pick = next(main);
        assertEquals("image/*", pick.getType());
        // A cancelled pick carries no data and must not open the eraser, so no further screen is
        // started.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(next(main));

        // Only the Uri matters here, so a 30 x 20 photo is enough; the picked Uri is kept in a
        // static field of EraserActivity for the eraser to load.
        Uri photo = Uri.fromFile(Photos.write(RuntimeEnvironment.getApplication().getCacheDir(), "a.jpg", 30, 20, Bitmap.CompressFormat.JPEG));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo, EraserActivity.selectedImageUri);
        assertEquals(EraserActivity.class.getName(), next(main).getComponent().getClassName());

        main.findViewById(R.id.btn_gallery).performClick();
        assertEquals(GalleryActivity.class.getName(), next(main).getComponent().getClassName());
    }

    /** Opens the eraser on a 300 x 200 photo, as Home does after a pick. */
    private EraserActivity openEraser() throws Exception {
        // The eraser takes its photo and background type from these statics when it is created, so
        // both are set before setupActivity; type 1 is the first tile.
        File photo = Photos.write(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg", 300, 200, Bitmap.CompressFormat.JPEG);
        EraserActivity.selectedImageUri = Uri.fromFile(photo);
        EraserActivity.curBgType = 1;
        return Robolectric.setupActivity(EraserActivity.class);
    }

    @Test
    public void eraseClearsTheDraggedPathAndPicksTiles() throws Exception {
        EraserActivity eraser = openEraser();
        assertEquals(300, EraserActivity.orgBitWidth);
        assertEquals(200, EraserActivity.orgBitHeight);
        // The working copy must be mutable and carry alpha, because a JPEG has no alpha and
        // erasing writes alpha 0 into its pixels.
        Bitmap bitmap = EraserActivity.bitmap;
        assertEquals(300, bitmap.getWidth());
        assertTrue(bitmap.isMutable());
        assertTrue(bitmap.hasAlpha());

        ImageView image = eraser.findViewById(R.id.main_img);
        // Points are bitmap pixels along row 100, and the image matrix maps them into the view
        // coordinates that drag takes. The last point is repeated because drag sends the final
        // pair as ACTION_UP, so the stroke still reaches x = 250 as a move.
        float[] path = {50, 100, 150, 100, 250, 100, 250, 100};
        image.getImageMatrix().mapPoints(path);
        Photos.drag(image, path);
        assertEquals(0, Color.alpha(bitmap.getPixel(150, 100)));
        assertEquals(0, Color.alpha(bitmap.getPixel(250, 100)));
        // (150, 20) lies 80 pixels above the stroke, so it stays fully opaque.
        assertEquals(255, Color.alpha(bitmap.getPixel(150, 20)));

        ImageView tile = eraser.findViewById(R.id.tbg_img);
        int before = ((BitmapDrawable) tile.getDrawable()).getBitmap().getPixel(0, 0);
        RecyclerView tiles = eraser.findViewById(R.id.tile_list);
        assertEquals(6, tiles.getAdapter().getItemCount());
        // Adapter position 2 is the third tile, which the eraser records as background type 3.
        tiles.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageView1).performClick();
        assertEquals(3, EraserActivity.curBgType);
        assertNotSame(before, ((BitmapDrawable) tile.getDrawable()).getBitmap().getPixel(0, 0));

        eraser.findViewById(R.id.btn_done).performClick();
        assertEquals(FeatherActivity.class.getName(), next(eraser).getComponent().getClassName());
        assertTrue(eraser.isFinishing());
    }

    @Test
    public void featherBlursEdgesAndSavesTheCutout() throws Exception {
        EraserActivity eraser = openEraser();
        ImageView image = eraser.findViewById(R.id.main_img);
        // A vertical stroke down column 150, where the red and blue halves meet, leaves a
        // transparent seam from top to bottom.
        float[] path = {150, 0, 150, 199, 150, 199};
        image.getImageMatrix().mapPoints(path);
        Photos.drag(image, path);
        eraser.findViewById(R.id.btn_done).performClick();

        // The feather screen is built from the intent the eraser started, and its bitmap is ready
        // only after the looper has run, hence the wait.
        FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class, next(eraser)).setup().get();
        Photos.await(() -> FeatherActivity.bitmap != null);
        SeekBar seekBar = feather.findViewById(R.id.seekbar);
        // setProgress alone does not call onStopTrackingTouch, which is when the feather is
        // applied, so the listener is called by hand after each change.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        seekBar.setProgress(5);
        listener.onStopTrackingTouch(seekBar);
        // Feathering yields a new bitmap, so the wait ends once FeatherActivity.bitmap is no
        // longer the eraser's object.
        Photos.await(() -> FeatherActivity.bitmap != EraserActivity.bitmap);
        // Pixel (1, 100) sits beside the image border and is softened. (60, 100) is 59 pixels from
        // the border and 90 from the seam, so progress 5 leaves it opaque.
        int edge = Color.alpha(FeatherActivity.bitmap.getPixel(1, 100));
        assertTrue(edge < 255);
        assertEquals(255, Color.alpha(FeatherActivity.bitmap.getPixel(60, 100)));
        // At progress 0 the eraser's bitmap is used as it is, with no wait, so the same object
        // comes back.
        seekBar.setProgress(0);
        listener.onStopTrackingTouch(seekBar);
        assertSame(EraserActivity.bitmap, FeatherActivity.bitmap);

        feather.findViewById(R.id.save_image_btn).performClick();
        Photos.await(() -> shadowOf(feather).peekNextStartedActivity() != null);
        assertEquals(AddBackgroundActivity.class.getName(), next(feather).getComponent().getClassName());
        // The cutout is saved as a PNG, which keeps the erased seam transparent, at the photo's
        // full 300 x 200. Colours are checked as above 200 rather than exactly 255 to allow for
        // JPEG drift in the source.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Pic Editing/Photo_Crop.png");
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(300, png.getWidth());
        assertEquals(200, png.getHeight());
        assertEquals(0, Color.alpha(png.getPixel(150, 100)));
        assertTrue(Color.red(png.getPixel(40, 100)) > 200 && Color.blue(png.getPixel(260, 100)) > 200);

        feather.findViewById(R.id.btn_back).performClick();
        assertTrue(feather.isFinishing());
        assertFalse(png.isRecycled());
    }

    @Test
    public void featherSaveFailureIsNotRetriedWithoutEnd() throws Exception {
        EraserActivity eraser = openEraser();
        eraser.findViewById(R.id.btn_done).performClick();
        FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class, next(eraser)).setup().get();
        // A folder in the file's place fails at every size.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Pic Editing/Photo_Crop.png").mkdirs();
        // With a folder where the file should be, saving fails; the wait ends when the latest
        // dialog closes, and no next screen may be started after the failure.
        feather.findViewById(R.id.save_image_btn).performClick();
        Photos.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(next(feather));
    }
}
