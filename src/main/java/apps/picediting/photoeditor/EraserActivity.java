/*
 * Makes a mutable, alpha-capable copy of the photo that MainActivity left in selectedImageUri,
 * sized to the screen width, and records the photo's own size. The copy is shown over a tile
 * chosen from a horizontal list, and touch strokes clear it through a Canvas bound to the same
 * bitmap. Results stay in static fields, so FeatherActivity, started by Done, can read them after
 * this screen finishes.
 */
package apps.picediting.photoeditor;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the picked photo over a tiled background and erases it to transparent under the finger.
 * Done hands the result on to FeatherActivity through the static fields.
 */
public class EraserActivity extends Activity {
    /**
     * Set by MainActivity before this screen starts; onCreate reads it at once.
     */
    public static Uri selectedImageUri;
    public static int orgBitWidth, orgBitHeight;
    /**
     * Tile index, 1 to 6, read by setTile; being static, the choice outlives this screen.
     */
    public static int curBgType = 1;
    public static Bitmap bitmap;

    private static final int[] TILES = {R.drawable.tbg, R.drawable.tbg1, R.drawable.tbg2,
            R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5};

    private ImageView tbg_img, main_img;
    private Canvas eraseCanvas;
    private final Paint erasePaint = new Paint();
    private float lastX, lastY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);

        tbg_img = findViewById(R.id.tbg_img);
        main_img = findViewById(R.id.main_img);

        try {
            // Bounds are read first, so orgBitWidth and orgBitHeight hold the full size even
            // though the shown copy is scaled down.
            BitmapFactory.Options dims = ImageUtils.getBitmapDims(selectedImageUri, this);
            orgBitWidth = dims.outWidth;
            orgBitHeight = dims.outHeight;
            Bitmap source = ImageUtils.getResampleImageBitmap(selectedImageUri, this,
                    getResources().getDisplayMetrics().widthPixels);
            // Drawing through a Canvas needs a mutable bitmap, and clearing needs an alpha
            // channel; this ARGB_8888 copy gives both.
            bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
            bitmap.setHasAlpha(true);
        } catch (Exception e) {
            e.printStackTrace();
            // A Uri that cannot be read or decoded closes the screen at once.
            finish();
            return;
        }
        main_img.setImageBitmap(bitmap);
        setTile();

        eraseCanvas = new Canvas(bitmap);
        erasePaint.setAntiAlias(true);
        // CLEAR makes every pixel under the stroke fully transparent, so the tile behind main_img
        // shows through.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        // 20 dp converted to screen pixels but drawn in bitmap coordinates, so the stroke's size
        // on screen scales with how main_img scales the bitmap.
        erasePaint.setStrokeWidth(ImageUtils.dpToPx(this, 20));
        main_img.setOnTouchListener(new EraseTouchListener());

        List<Uri> tiles = new ArrayList<>();
        for (int tile : TILES) {
            // Each tile becomes an android.resource Uri built from the package name and the
            // drawable id.
            tiles.add(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + tile));
        }
        CutoutResAdapter adapter = new CutoutResAdapter(this, tiles);
        adapter.setListner(new CutoutResAdapter.OnItemClickListener() {
            @Override
            public void onImageClick(int position, Uri uri) {
                // Stores the adapter position as the tile index; setTile falls back to the first
                // tile for values outside 1 to 6.
                curBgType = position;
                setTile();
            }
        });
        RecyclerView tileList = findViewById(R.id.tile_list);
        tileList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tileList.setAdapter(adapter);

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(EraserActivity.this, FeatherActivity.class));
                finish();
            }
        });
    }

    /**
     * Tiles the background with the tile of curBgType, 1 to 6, as FeatherActivity does.
     */
    private void setTile() {
        // Example: curBgType 3 picks TILES[2]; 0 or 7 picks R.drawable.tbg.
        int drawable = curBgType >= 1 && curBgType <= TILES.length ? TILES[curBgType - 1] : R.drawable.tbg;
        tbg_img.setImageBitmap(ImageUtils.getTiledBitmap(this, drawable, bitmap.getWidth(), bitmap.getHeight()));
    }

    /**
     * Clears a round brush along the finger's path, in the bitmap's own coordinates.
     */
    class EraseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Matrix inverse = new Matrix();
            // The inverse of the image matrix maps the touch from view coordinates into the
            // bitmap, whatever scaling or offset main_img applies.
            main_img.getImageMatrix().invert(inverse);
            float[] point = {event.getX(), event.getY()};
            inverse.mapPoints(point);
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // On a new touch the line starts at the finger, not where the previous stroke
                // ended.
                lastX = point[0];
                lastY = point[1];
            }
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                    || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                eraseCanvas.drawLine(lastX, lastY, point[0], point[1], erasePaint);
                lastX = point[0];
                lastY = point[1];
                main_img.invalidate();
            }
            // Returning true keeps the rest of the gesture coming to this listener.
            return true;
        }
    }
}
