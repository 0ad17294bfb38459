/*
 * Composes the final picture in main_frame from three layers: a picked background that bg_img
 * filters, the cutout left in FeatherActivity.bitmap, and a text overlay fed by the edit box and
 * the font pages. The cutout and the text move by touch, and only the cutout also rotates. Sliders
 * store values in bg_img and filter when a drag ends. Save renders main_frame, writes a JPEG to
 * DCIM, has it scanned and hands its path to ShareActivity.
 */
package apps.picediting.photoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Puts the cutout from FeatherActivity and a line of text over a background photo whose contrast,
 * brightness and saturation can be changed, and saves the whole as a JPEG.
 */
public class AddBackgroundActivity extends AppCompatActivity implements OnFontSelection {
    /**
     * Request code that onActivityResult matches, so only the background picker's answer is used.
     */
    private static final int PICK_BACKGROUND = 1;

    /** The last saved picture, which ShareActivity reads when it is opened from here. */
    public static Bitmap resultBitmap;

    private View main_frame;
    private FilterImageview bg_img;
    private TextView txt_overlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_background);

        main_frame = findViewById(R.id.main_frame);
        bg_img = findViewById(R.id.bg_img);
        txt_overlay = findViewById(R.id.txt_overlay);

        ImageView cutout = findViewById(R.id.cutout_img);
        // Shows whatever FeatherActivity.bitmap holds when this screen is created.
        cutout.setImageBitmap(FeatherActivity.bitmap);
        cutout.setOnTouchListener(new MultiTouchListener().enableRotation(true));
        // The text gets a listener without enableRotation, so it can be moved and scaled but not
        // turned.
        txt_overlay.setOnTouchListener(new MultiTouchListener());

        ((EditText) findViewById(R.id.edit_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Copies every edit into the overlay at once; the other two callbacks stay empty.
                txt_overlay.setText(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Each slider starts at the background's default value.
        int[][] bars = {{R.id.seek_contrast, bg_img.getCoSeekVal()},
                {R.id.seek_brightness, bg_img.getBrSeekVal()},
                {R.id.seek_saturation, bg_img.getSaSeekVal()}};
        // One listener serves all three sliders and tells them apart by view id.
        FilterSeekBarListener seekBarListener = new FilterSeekBarListener();
        for (int[] bar : bars) {
            SeekBar seekBar = findViewById(bar[0]);
            seekBar.setProgress(bar[1]);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        ViewPager pager = findViewById(R.id.font_pager);
        // Passing this activity registers it as the receiver of font taps, which come back through
        // onFontSelected.
        pager.setAdapter(new ImageViewPagerAdapter(getSupportFragmentManager(), this));

        findViewById(R.id.btn_background).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_BACKGROUND);
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void onFontSelected(String fontName) {
        // fontName is a path inside the app's assets; a new Typeface is built on each tap.
        txt_overlay.setTypeface(Typeface.createFromAsset(getAssets(), fontName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick and a result without a Uri.
        if (requestCode == PICK_BACKGROUND && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                // Decoded so the longer side is at most the screen width: a 4000 by 3000 photo on
                // a 1080 pixel wide screen is sampled to 2000 by 1500, then scaled to 1080 by 810.
                bg_img.setOrgBit(ImageUtils.getResampleImageBitmap(data.getData(), this,
                        getResources().getDisplayMetrics().widthPixels));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the frame over white, writes it under a name of its own and opens ShareActivity.
     */
    private void save() {
        // Renders at main_frame's current size, so the frame must already be laid out.
        resultBitmap = Bitmap.createBitmap(main_frame.getWidth(), main_frame.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        // White first, so any transparent area comes out white in the JPEG, which has no alpha
        // channel.
        canvas.drawColor(Color.WHITE);
        main_frame.draw(canvas);

        File myDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "/Pic Editing");
        File file;
        try {
            myDir.mkdirs();
            // createTempFile puts a random part between prefix and suffix, so each save gets a new
            // file and none is overwritten.
            file = File.createTempFile("Photo_", ".jpg", myDir);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error_on_save, Toast.LENGTH_SHORT).show();
            return;
        }

        // Asks the media scanner to index the new file so gallery apps list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        sendBroadcast(mediaScanIntent);

        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("path", file.getPath());
        intent.putExtra("fromAddBackground", true);
        startActivity(intent);
    }

    /**
     * Stores the slider's value and filters the background when a drag ends.
     */
    class FilterSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        /**
         * Values reach bg_img only when the finger lifts, so dragging runs no filter; any slider
         * that is neither contrast nor brightness counts as saturation.
         */
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.seek_contrast) {
                bg_img.setCoSeekVal(seekBar.getProgress());
            } else if (seekBar.getId() == R.id.seek_brightness) {
                bg_img.setBrSeekVal(seekBar.getProgress());
            } else {
                bg_img.setSaSeekVal(seekBar.getProgress());
            }
            bg_img.applyFilters();
        }
    }
}
