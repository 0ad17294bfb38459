/*
 * Lists the JPEG images in the Pic Editing folder under the public DCIM directory in a grid,
 * newest first. Tapping one opens ShareActivity in share-only mode. onCreate also loads a banner
 * ad and an interstitial ad. The on-screen back button and the system back key both show the
 * interstitial when it is ready and close the screen only after it is hidden or fails to display.
 * The "no image" text is hidden only when at least one image was found.
 */
package apps.picediting.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryActivity extends Activity {
    PreferenceHelper preferenceHelper;
    private StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        preferenceHelper = new PreferenceHelper(this);
        BannerStandard banner = findViewById(R.id.adView);
        banner.loadAd();
        banner.showBanner();
        // Loaded during creation so it can be ready when the user leaves; both back handlers check
        // isReady before showing it.
        startAppAd = new StartAppAd(getApplicationContext());
        startAppAd.loadAd();
        Typeface font = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");
        TextView textView = findViewById(R.id.headertext);
        textView.setTypeface(font);
        TextView textViewNoImage = findViewById(R.id.txt_no_image);
        textViewNoImage.setTypeface(font, Typeface.BOLD);
        findViewById(R.id.btn_back).setOnClickListener(new BackButtonClickListener());
        // The folder is read once, at creation, so images saved later show up only when the
        // activity is created again.
        List<Uri> imagePaths = loadAllImages(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString());

        if (imagePaths.size() > 0) {
            findViewById(R.id.txt_no_image).setVisibility(View.GONE);
        }

        GridView gridView = findViewById(R.id.gallery_grid);
        final ImageGalleryAdapter adapter = new ImageGalleryAdapter(this, imagePaths);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Uri image = (Uri) adapter.getItem(position);
                Intent intent = new Intent(GalleryActivity.this, ShareActivity.class);
                // The list holds file URIs made by Uri.fromFile, so getPath gives the file system
                // path that ShareActivity receives.
                intent.putExtra("path", image.getPath());
                intent.putExtra("shareOnly", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Collects JPEG files from dir plus "/Pic Editing", groups them by last-modified time and
     * returns them newest first. A missing folder, a null listing or no matching files each give
     * an empty list.
     */
    private List<Uri> loadAllImages(String dir) {
        File mydir;
        Map<Long, List<Uri>> map = new HashMap<>();
        mydir = new File(dir, "/Pic Editing");
        if (mydir.isDirectory()) {
            File[] files = mydir.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    if (!file.isDirectory()) {
                        // Plain suffix test on the full path, in two letter cases only: a.jpg and
                        // b.JPEG match, but c.Jpg does not.
                        if (file.getAbsolutePath().endsWith("jpeg") || file.getAbsolutePath().endsWith("JPEG") ||
                                file.getAbsolutePath().endsWith("jpg") || file.getAbsolutePath().endsWith("JPG")) {
                            long modified = file.lastModified();
                            // Files that share a timestamp go into one bucket together, so none
                            // are dropped when keys collide.
                            if (!map.containsKey(modified))
                                map.put(modified, new ArrayList<Uri>());
                            map.get(modified).add(Uri.fromFile(file));
                        }
                    }
                }
            }
        }
        if (map.size() == 0) {
            return new ArrayList<Uri>();
        } else {
            List<Long> list = new ArrayList<>(map.keySet());
            Collections.sort(list);
            List<Uri> uris = new ArrayList<>();
            // Keys are sorted ascending and walked backwards, so times 100, 300, 200 come out as
            // 300, 200, 100; files in one bucket keep the order listFiles returned.
            for (int i = list.size() - 1; i >= 0; i--) {
                uris.addAll(map.get(list.get(i)));
            }
            return uris;
        }

    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    class BackButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // If an ad is ready, the screen closes only after the ad is hidden or fails to show. If
            // none is ready, it closes at once.
            if (startAppAd.isReady()) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        finish();
                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        finish();
                    }
                });
                // Starts loading the next interstitial as soon as this one is shown.
                startAppAd.loadAd();
            } else
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Same flow as the back button: when an ad is shown, the default back handling is skipped
        // and finish runs once the ad is hidden or fails to show.
        if (startAppAd.isReady()) {
            startAppAd.showAd(new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                    finish();
                }

                @Override
                public void adDisplayed(Ad ad) {

                }

                @Override
                public void adClicked(Ad ad) {

                }

                @Override
                public void adNotDisplayed(Ad ad) {
                    finish();
                }
            });
            startAppAd.loadAd();
        } else
            super.onBackPressed();
    }
}
