/*
 * Starts the editing flow: the photo picker's answer is stored in EraserActivity.selectedImageUri
 * before EraserActivity is launched, since that screen reads the field in onCreate. The gallery
 * button only opens GalleryActivity.
 */
package apps.picediting.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Home screen: picks a photo to cut out in EraserActivity, or opens the saved images.
 */
public class MainActivity extends Activity {
    /**
     * Request code checked in onActivityResult so only the photo picker's answer is used.
     */
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.btn_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, GalleryActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a Uri starts nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Must precede startActivity, as EraserActivity reads it as soon as it is created.
            EraserActivity.selectedImageUri = data.getData();
            startActivity(new Intent(this, EraserActivity.class));
        }
    }
}
