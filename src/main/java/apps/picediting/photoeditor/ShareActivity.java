/*
 * Shows an edited image whose location arrives in the "path" extra and offers sharing, a return to
 * MainActivity, a store developer page and a back action that may first show an interstitial ad.
 * The image is loaded in a runnable posted on main_rel. It is resampled to screen width, with a
 * full decode of the file as fallback, and a tiled backdrop goes behind it unless the "showTbg"
 * extra is set. Saving reads the static result bitmaps of AddBackgroundActivity or FeatherActivity
 * and writes them back to path as PNG on a worker thread. imageBit is shared by loading, saving
 * and onDestroy, which recycles it.
 */
package apps.picediting.photoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareActivity extends Activity implements OnClickListener{
	RelativeLayout main_rel,tbg;
	/**
	 * Resampled copy of the image at path, or null until a load succeeds; onDestroy recycles it.
	 */
	Bitmap imageBit;
	Typeface ttf;
	TextView headertext;
	ImageView image;
	/**
	 * Uri string from the intent: parsed as a Uri for resampling and sharing, used as a plain file
	 * path for decoding and saving.
	 */
	String path;
	private static final int OPEN_HELP_ACITIVITY = 100;
	ImageButton home, share, more;
	private LinearLayout adView;
	LinearLayout lay_instructions;
	TextView[] TextArr = new TextView[3];
	RelativeLayout[] LayArr = new RelativeLayout[3]; 
	PreferenceHelper preferenceHelper;
	/**
	 * Picks which activity's static bitmap saveWithoutWatermark writes out.
	 */
	private boolean fromAddBackground = false;
	/**
	 * Set from the "showTbg" extra; when false the tiled backdrop is drawn behind the image.
	 */
	private boolean isPNG = false;
	/**
	 * Written by the save worker thread and read by the dismiss listener on the UI thread.
	 */
	private boolean isSaved = false;
	SharedPreferences sharedpreferences;
	private static final String MyPREFERENCES = "WatermarkPrefs" ;
	Editor editor;
	/**
	 * Interstitial loaded in onCreate and shown by the back button and by onBackPressed.
	 */
	private StartAppAd startAppAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_share);
		this.sharedpreferences =this.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		this.editor=sharedpreferences.edit();
		this.preferenceHelper=new PreferenceHelper(this);
		//find views
		Mrec mrec = findViewById(R.id.startAppMrec);
		mrec.loadAd();

		// Loading here gives the interstitial time to become ready before the user presses back.
		startAppAd = new StartAppAd(getApplicationContext());
		startAppAd.loadAd();

		image = findViewById(R.id.image);
		tbg = findViewById(R.id.tbg);


		// initialize buttons
		findViewById(R.id.btn_back).setOnClickListener(new BackButtonListener());
		home = findViewById(R.id.btn_home);
		home.setOnClickListener(new HomeButtonListener());
		share = findViewById(R.id.btn_share);
		more = findViewById(R.id.btn_more);
		more.setOnClickListener(new MoreButtonListener());


		headertext = findViewById(R.id.headertext);
		//set typeface
		ttf = Typeface.createFromAsset(this.getAssets(),"Eras_Demi_ITC.ttf");
		TextView txt_toolbar = findViewById(R.id.txt_toolbar);
		txt_toolbar.setTypeface(ttf);
		// geting image path
		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		isPNG=intent.getBooleanExtra("showTbg", false);
		intent.getBooleanExtra("shareOnly", false);
		fromAddBackground = intent.getBooleanExtra("fromAddBackground", false);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Screen width in pixels, the target size passed to getResampleImageBitmap.
		final int sw = metrics.widthPixels;

		main_rel=findViewById(R.id.main_rel);

		// Posting queues the load on the UI thread so it runs after onCreate returns, with the
		// layout already inflated.
		main_rel.post(new Runnable() {
			@Override
			public void run() {
				try 
				{
					// Success falls through to the check after the catch blocks, which shows
					// imageBit plus the backdrop, or decodes the file if imageBit is still null.
					imageBit=ImageUtils.getResampleImageBitmap(Uri.parse(path), ShareActivity.this,sw);
				} 
				catch (IOException e) {
					e.printStackTrace();
					// On the first load imageBit is still null here, so the full-size ARGB_8888
					// decode is shown with no backdrop, and any error or out-of-memory just stops
					// the load.
					if(imageBit==null){
						try
						{		
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;

							Bitmap bitmap = BitmapFactory.decodeFile(path, options);
							image.setImageBitmap(bitmap);	
							return;
						}catch(Exception e1){
							e1.printStackTrace();
							return;
						}
						catch(OutOfMemoryError e1){
							e1.printStackTrace();
							return;
						}
					}
					image.setImageBitmap(imageBit);
					if(!isPNG){ 		
						ImageView tile = findViewById(R.id.tbg_img);
						// The checkerboard tile is sized to the bitmap, for example 1080x720 for a
						// 1080x720 image, so it sits exactly behind it.
						tile.setImageBitmap(ImageUtils.getTiledBitmap(ShareActivity.this, R.drawable.tbg1,imageBit.getWidth(), imageBit.getHeight()));
					}
					return;
				} catch (NullPointerException e) {
					e.printStackTrace();
					if(imageBit!=null){
						image.setImageBitmap(imageBit);
						if(!isPNG){ 	
							ImageView tile = findViewById(R.id.tbg_img);
							tile.setImageBitmap(ImageUtils.getTiledBitmap(ShareActivity.this, R.drawable.tbg1,imageBit.getWidth(), imageBit.getHeight()));
						}
						return;
					}
					// With no resampled bitmap, a direct decode of path is shown instead and no
					// backdrop is drawn.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;

					Bitmap bitmap = BitmapFactory.decodeFile(path, options);
					image.setImageBitmap(bitmap);	
				}
				if(imageBit!=null){
					image.setImageBitmap(imageBit);
					if(!isPNG){ 
						ImageView tile = findViewById(R.id.tbg_img);
						tile.setImageBitmap(ImageUtils.getTiledBitmap(ShareActivity.this, R.drawable.tbg1,imageBit.getWidth(), imageBit.getHeight()));
					}
					return;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				Bitmap bitmap = BitmapFactory.decodeFile(path, options);
				image.setImageBitmap(bitmap);	
			}
		});

		share.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Uri picUri = null;

				try
				{
					picUri=Uri.parse(path);
					Intent shareintent = new Intent(Intent.ACTION_SEND);
					File imagefile = new File(picUri.getPath());
					// The authority must match the FileProvider declared for the app; the content
					// Uri lets the receiving app read the file without file-system access.
					Uri uri = FileProvider.getUriForFile(ShareActivity.this, "apps.picediting.photoeditor.fileprovider", imagefile);
					shareintent.setType("image/*");
					shareintent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
					shareintent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name) + ". " + getResources().getString(R.string.sharetext1) + "\n\n" +"https://play.google.com/store/apps/details?id=" + getPackageName());
					shareintent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivity(Intent.createChooser(shareintent, "Choose one"));
				}catch (Exception e) {
					Log.e("error", e.toString());
				}
			}
		});

	}

	class BackButtonListener implements OnClickListener
	{

		@Override
		public void onClick(View v) {

			// When an interstitial is ready, finish waits for adHidden or adNotDisplayed. With no
			// ad ready, the screen finishes at once.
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
				// Loading again right after showAd queues a fresh interstitial for the next back
				// press.
				startAppAd.loadAd();
			} else {
				finish();
			}
		}
	}



	@Override
	public void onClick(View v) {
		v.getId();

	}

	public void setTextSelected(int ind)
	{


		for(int i=0;i<TextArr.length;i++){
			// ind is compared with view ids, not array positions: the matching view turns green
			// and every other one black.
			if(TextArr[i].getId() == ind)
				TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.green1));
			else
				TextArr[i].setTextColor(ContextCompat.getColor(this, R.color.black1));
		}
	}

	public void setLayoutSelected(int ind)
	{
		//Setting visible to selected layout
		for(int i=0;i<LayArr.length;i++){
			// Exactly the layouts whose id equals ind stay visible; the rest are GONE, so they
			// take no space.
			if(LayArr[i].getId() == ind)
				LayArr[i].setVisibility(View.VISIBLE);
			else
				LayArr[i].setVisibility(View.GONE);
		}
	}

	class HomeButtonListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), MainActivity.class);
			// Together with CLEAR_TOP this reuses an existing MainActivity and removes the
			// activities above it instead of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(intent);
			finish();
		}
	}

	class MoreButtonListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The developer id comes from preferenceHelper.getMore and is appended to the store's
			// developer-page address.
			intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id="+preferenceHelper.getMore()));
			startActivity(intent);
		}
	}

	private void shownointernetDialog() {

		final Dialog alertDialog=new Dialog(this,R.style.AppTheme);
		alertDialog.setContentView(R.layout.back_dialog);
		// Back or an outside touch dismisses it, just like the OK button.
		alertDialog.setCancelable(true);

		final TextView txtapp=alertDialog.findViewById(R.id.txtapp);
		txtapp.setTypeface(ttf);
		final TextView txt2=alertDialog.findViewById(R.id.txt2);
		final TextView btn_yes=alertDialog.findViewById(R.id.btn_yes);
		final TextView btn_no=alertDialog.findViewById(R.id.btn_no);

		Resources res = getResources();

		txtapp.setText(res.getString(R.string.no_internet));
		txt2.setText(getResources().getString(R.string.check_internet));
		btn_no.setText(res.getString(R.string.ok));
		// Only the OK button remains, and it just dismisses the dialog.
		btn_yes.setVisibility(View.GONE);

		btn_no.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		alertDialog.show();
	}

	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// A null active network, as in airplane mode, counts as offline.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	//saving the file
	private void saveImageWithProgress() {
		// Modal progress dialog that stays up until the worker thread dismisses it.
		final ProgressDialog ringProgressDialog = ProgressDialog.show(ShareActivity.this, "", getString(R.string.save_image_), true);
		ringProgressDialog.setCancelable(false);
		// Reset before the thread starts, so the dismiss listener never sees the result of an
		// earlier save.
		isSaved=false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					isSaved = saveWithoutWatermark();			

					// Keeps the progress dialog visible for at least one second after the write.
					Thread.sleep(1000);

				} catch (Exception e) {
				}

				// Runs even when the save throws, because the dismiss listener reports the outcome
				// through isSaved.
				ringProgressDialog.dismiss();

			}
		}).start();

		ringProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(isSaved){

					Toast.makeText(getApplicationContext(), getResources().getString(R.string.saved)+" "+path, Toast.LENGTH_SHORT).show();
					try 
					{
						// Reloads the saved file at the width of the bitmap shown now, so this
						// step needs imageBit to be loaded already.
						imageBit=ImageUtils.getResampleImageBitmap(Uri.parse(path), ShareActivity.this,imageBit.getWidth());
					}
					catch (IOException e1) {
						e1.printStackTrace();
					}
					if(imageBit!=null){
						image.setImageBitmap(imageBit);
					}else
					{
						try{
							image.setImageURI(Uri.parse(path));
						}catch(Exception e){
							e.printStackTrace();
						}
					}	

				}else
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_on_save), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Builds the final bitmap and writes it to path as PNG. On the feather route the original
	 * image is resampled to FeatherActivity.dimension and the feathered bitmap is scaled to match
	 * it (for example 400x300 up to 800x600), then masked and painted over white. An IOException
	 * there keeps the unmasked copy and still saves it. Out of memory or any failure while writing
	 * returns false.
	 */
	private boolean saveWithoutWatermark() {
		Bitmap tmp = null;
		File tmpFile = new File(this.path);

		if(fromAddBackground){
			// A mutable copy, so the recycle after compressing never touches the shared static
			// bitmap.
			tmp = AddBackgroundActivity.resultBitmap.copy(AddBackgroundActivity.resultBitmap.getConfig(), true);

		}else{		
			tmp = FeatherActivity.bitmap.copy(FeatherActivity.bitmap.getConfig(),true);

			try {
				Bitmap bitmap1=ImageUtils.getResampleImageBitmap(EraserActivity.selectedImageUri, ShareActivity.this,FeatherActivity.dimension);
				Bitmap aligned = Bitmap.createScaledBitmap(tmp,bitmap1.getWidth(), bitmap1.getHeight(), true);	
				tmp = ImageUtils.bitmapmasking(bitmap1,aligned);
				// The source is no longer needed once masking has produced a new bitmap.
				bitmap1.recycle();

				// draw the masked image onto a white background
				Bitmap bitmap = Bitmap.createBitmap(tmp.getWidth(), tmp.getHeight(), tmp.getConfig());
				Canvas c = new Canvas(bitmap);
				// Filling the canvas with white first turns transparent pixels left by the mask
				// white in the saved PNG.
				c.drawColor(Color.WHITE);
				c.drawBitmap(tmp, 0, 0, null);
				tmp = bitmap;
			}catch (OutOfMemoryError e) {
				try {
					e.printStackTrace();
					Log.i("texting", "In OutOfMemoryError "+e.getMessage());
					return false;
				} catch (Exception e1) {
					e1.printStackTrace();
					return false;
				}
			}catch (IOException e) {
				e.printStackTrace();
			}
		}

		//saving the file to phone gallery
		try{ 
			if (!tmpFile.exists()) {
				tmpFile.createNewFile(); 
			} 
			try (FileOutputStream fos = new FileOutputStream(tmpFile)) {

				// PNG is lossless, so the quality value of 100 has no effect on the output.
				tmp.compress(Bitmap.CompressFormat.PNG,100, fos);
				fos.flush();
			}
			tmp.recycle();

			// The scan broadcast makes the gallery index the new or overwritten file.
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(tmpFile); 
			mediaScanIntent.setData(contentUri);
			ShareActivity.this.sendBroadcast(mediaScanIntent);

		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Recycling frees the pixel memory at once, and the null keeps later checks from using a
		// recycled bitmap.
		if(imageBit!=null){
			imageBit.recycle();
			imageBit = null;
		}

		super.onDestroy();	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Same flow as the back button: finish after the ad closes or fails to show, otherwise
		// default back handling.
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
			// A fresh ad is queued for the next back press.
			startAppAd.loadAd();
		} else {
			super.onBackPressed();
		}
	}
}
