/*
 * Entry screen that gates launch on network connectivity. When online it hands a fixed developer
 * id to PreferenceHelper, initialises the StartApp SDK, opens MainActivity and finishes. When
 * offline it shows a dialog whose Retry relaunches this screen to re-run the check and whose Exit
 * ends the process.
 */
package apps.picediting.photoeditor;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.startapp.sdk.adsbase.StartAppSDK;

public class SplashActivity extends AppCompatActivity {
    public PreferenceHelper preferenceHelper;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    private int[] layouts;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceHelper=new PreferenceHelper(this);

        setContentView(R.layout.activity_splash);
        if (this.isNetworkConnected()) {
            // ShareActivity's More button reads this id back through getMore to build its store
            // link.
            preferenceHelper.putMore("sample+studio");
            StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            // Finishing keeps the splash screen out of the back stack.
            finish();

        } else {
            exitdialog();
        }


    }


    private boolean isNetworkConnected() {

        boolean networkavailable = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        // Null means no active network, so the method returns false.
        if (cm.getActiveNetworkInfo() != null) {
            if (cm.getActiveNetworkInfo().isAvailable()
                    && cm.getActiveNetworkInfo().isConnected())
                networkavailable = true;

        }
        return networkavailable;
    }

    public void exitdialog() {

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.
                            BUTTON_POSITIVE:
                        finish();
                        // The relaunch repeats onCreate, so a connection that has come back lets
                        // the app continue.
                        startActivity(getIntent());
                        break;
                    case DialogInterface.
                            BUTTON_NEGATIVE:
                        System.exit(0);
                        break;
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setMessage("Weak Internet Connection !!").setPositiveButton("Retry", dialogClickListener)
                .setNegativeButton("Exit", dialogClickListener).show();
    }
}
