/*
 * Checks the image helpers that the editing screens rely on. It covers resampling a photo to a
 * size limit from either a file Uri or a plain path. It covers masking one bitmap by another's
 * alpha. It also covers the background-type-to-tile mapping that the eraser and feather screens
 * must agree on.
 */
package apps.picediting.photoeditor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The rules that the editing screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resamplingKeepsAspectAndNeverEnlarges() throws Exception {
        File jpeg = Photos.write(context.getCacheDir(), "wide.jpg", 300, 200, Bitmap.CompressFormat.JPEG);
        // 300 x 200 with a limit of 150 comes out as 150 x 100: the long side is capped and the
        // short side is scaled by the same half.
        Bitmap small = ImageUtils.getResampleImageBitmap(Uri.fromFile(jpeg), context, 150);
        assertEquals(150, small.getWidth());
        assertEquals(100, small.getHeight());

        File png = Photos.write(context.getCacheDir(), "tall.png", 200, 300, Bitmap.CompressFormat.PNG);
        // ShareActivity hands a plain path, with no scheme.
        Bitmap same = ImageUtils.getResampleImageBitmap(Uri.parse(png.getPath()), context, 1000);
        assertEquals(200, same.getWidth());
        assertEquals(300, same.getHeight());
        // Reading only the bounds from the same plain path still gives the full height of 300.
        assertEquals(300, ImageUtils.getBitmapDims(Uri.parse(png.getPath()), context).outHeight);
    }

    @Test
    public void maskingKeepsSourceOnlyWhereMaskIsOpaque() {
        Bitmap source = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap mask = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        // Only mask pixels 0 and 1 are opaque, and 2 and 3 stay transparent because a new bitmap
        // starts cleared; pixel 0 takes the source's red, not the mask's blue.
        mask.setPixel(0, 0, Color.BLUE);
        mask.setPixel(1, 0, Color.BLUE);
        Bitmap result = ImageUtils.bitmapmasking(source, mask);
        assertEquals(Color.RED, result.getPixel(0, 0));
        assertEquals(0, Color.alpha(result.getPixel(3, 0)));
    }

    @Test
    public void backgroundTypeChoosesTheTileAsFeatherDoes() throws Exception {
        // Index type - 1 gives the tile for each type, so types 1 and 7 both map to tbg.
        int[] tiles = {R.drawable.tbg, R.drawable.tbg1, R.drawable.tbg2, R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5, R.drawable.tbg};
        EraserActivity.selectedImageUri = Uri.fromFile(Photos.write(context.getCacheDir(), "p.jpg", 30, 20, Bitmap.CompressFormat.JPEG));
        for (int type = 1; type <= 7; type++) {
            EraserActivity.curBgType = type;
            // Both screens are created fresh for each type, because curBgType is set before each
            // one is built.
            int expected = ImageUtils.getTiledBitmap(context, tiles[type - 1], 1, 1).getPixel(0, 0);
            ImageView eraserTile = Robolectric.setupActivity(EraserActivity.class).findViewById(R.id.tbg_img);
            ImageView featherTile = Robolectric.setupActivity(FeatherActivity.class).findViewById(R.id.tbg_img);
            assertEquals(expected, ((BitmapDrawable) eraserTile.getDrawable()).getBitmap().getPixel(0, 0));
            assertEquals(expected, ((BitmapDrawable) featherTile.getDrawable()).getBitmap().getPixel(0, 0));
        }
    }
}
