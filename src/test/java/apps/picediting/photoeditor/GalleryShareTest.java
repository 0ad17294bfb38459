/*
 * Checks the gallery, share and signal-tracking behaviour through Robolectric. Photos are written
 * as 640 x 480 JPEGs into the Pic Editing folder under the public DCIM directory, each with a set
 * modification time, so the gallery's filter and newest-first order can be checked. The gallery is
 * opened through Home's button, as a user would open it. The share test follows a file path to the
 * preview, then to the send chooser with a content Uri, then to the links out of the screen. The
 * last test checks that starting the splash screen begins signal tracking and that stop freezes
 * the recorded state.
 */
package apps.picediting.photoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.startapp.common.PhoneStateTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** Gallery, Share and signal tracking. */
@RunWith(RobolectricTestRunner.class)
public class GalleryShareTest {
    /**
     * The modification time is set after writing because the gallery orders by it.
     */
    private File photo(String name, long modified) throws Exception {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Pic Editing");
        File file = Photos.write(folder, name, 640, 480, Bitmap.CompressFormat.JPEG);
        file.setLastModified(modified);
        return file;
    }

    /**
     * The gallery is built from the intent that Home's gallery button started, so it gets whatever
     * Home puts in that intent.
     */
    private GalleryActivity openGallery() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_gallery).performClick();
        return Robolectric.buildActivity(GalleryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void galleryListsJpegsNewestFirstAndOpensShare() throws Exception {
        File oldest = photo("a.jpg", 1_000_000L);
        File newest = photo("b.JPEG", 3_000_000L);
        File middle = photo("c.jpeg", 2_000_000L);
        File twin = photo("e.jpg", 2_000_000L);
        // The PNG is the newest file of all, yet it must not be listed.
        photo("d.png", 4_000_000L);
        GalleryActivity gallery = openGallery();
        assertEquals(View.GONE, gallery.findViewById(R.id.txt_no_image).getVisibility());
        GridView grid = gallery.findViewById(R.id.gallery_grid);
        // Four entries: .jpg, .JPEG and .jpeg pass, .png does not, and the next test shows .Jpg
        // does not either.
        assertEquals(4, grid.getCount());
        assertEquals(Uri.fromFile(newest), grid.getItemAtPosition(0));
        // middle and twin share a time, so their order is free and they are compared as a set.
        assertEquals(new HashSet<>(Arrays.asList(Uri.fromFile(middle), Uri.fromFile(twin))),
                new HashSet<>(Arrays.asList(grid.getItemAtPosition(1), grid.getItemAtPosition(2))));
        assertEquals(Uri.fromFile(oldest), grid.getItemAtPosition(3));

        // Item 1 is one of the two tied photos; its file path goes to ShareActivity as the path
        // extra, with shareOnly set.
        grid.performItemClick(null, 1, 1);
        Intent share = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(((Uri) grid.getItemAtPosition(1)).getPath(), share.getStringExtra("path"));
        assertTrue(share.getBooleanExtra("shareOnly", false));
        gallery.findViewById(R.id.btn_back).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void galleryShowsNoImageTextWithoutJpegs() throws Exception {
        // The empty-state text shows both with no photos and with only a .Jpg file, since that
        // casing is not listed.
        assertEquals(View.VISIBLE, openGallery().findViewById(R.id.txt_no_image).getVisibility());
        photo("x.Jpg", 1_000_000L);
        assertEquals(View.VISIBLE, openGallery().findViewById(R.id.txt_no_image).getVisibility());
    }

    @Test
    public void shareShowsSharesAndLinksOn() throws Exception {
        // Puts the public folders inside external storage, so the photo's path lies there when the
        // share screen turns it into a content Uri.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Running the splash stores the id that the More link is built from, as StartTest checks;
        // its started intent is taken here so the share screen's intents come next.
        shadowOf(Robolectric.setupActivity(SplashActivity.class)).getNextStartedActivity();
        File file = photo("s.jpg", 1_000_000L);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("path", file.getPath()).putExtra("shareOnly", true)).setup().get();
        ImageView image = activity.findViewById(R.id.image);
        // The 640 x 480 photo is shown at 320 x 240: half size, with its aspect kept.
        assertEquals(240, image.getHeight());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(320, shown.getWidth());
        assertEquals(240, shown.getHeight());

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps an ACTION_SEND in a chooser, and its stream is a content Uri from the app's
        // file provider rather than the raw file path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("apps.picediting.photoeditor.fileprovider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/Pic Editing/s.jpg"));

        activity.findViewById(R.id.btn_more).performClick();
        // More opens the store's developer page, built from the id the splash stored.
        assertEquals("https://play.google.com/store/apps/developer?id=sample+studio",
                shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home returns to MainActivity with exactly these two flags, and the share screen
        // finishes.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
        assertTrue(activity.isFinishing());

        // Without shareOnly, Back still finishes the screen.
        ShareActivity other = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("path", file.getPath())).setup().get();
        other.findViewById(R.id.btn_back).performClick();
        assertTrue(other.isFinishing());

        // A name that Uri.parse cuts at '#' still shows, through the full-size decode.
        File hash = photo("t#1.jpg", 1_000_000L);
        ImageView full = Robolectric.buildActivity(ShareActivity.class, new Intent().putExtra("path", hash.getPath())).setup().get().findViewById(R.id.image);
        assertEquals(640, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void adSdkStartsSignalTrackingUntilStopped() throws Exception {
        // Clears PhoneStateTracker's private static instance field before the splash runs, so a
        // tracker left by an earlier test in this JVM does not carry over.
        Field instance = PhoneStateTracker.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupActivity(SplashActivity.class);
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateTracker tracker = PhoneStateTracker.getInstance();
        // The listener may be registered after setup returns, so the test waits until the
        // telephony manager holds one before reporting a signal.
        Photos.await(() -> shadowOf(telephony).getListener() != null);
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-70).build())).build());
        // A GSM reading at RSSI -70 must show up in the tracker's state text.
        Photos.await(() -> tracker.getState().contains("-70"));

        // After stop, a new reading at -90 must leave the state unchanged; the 100 ms sleep gives
        // any late update time to land.
        tracker.stop(context);
        String stopped = tracker.getState();
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                Collections.singletonList(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-90).build())).build());
        Thread.sleep(100);
        assertEquals(stopped, tracker.getState());
        assertNotEquals("e106", stopped);
    }
}
