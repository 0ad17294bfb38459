/*
 * Shows the cutout handed over by EraserActivity on a tiled background, lets the user drag and
 * rotate it, blurs its edge from a seek bar and saves it as PNG or JPEG. State is shared through
 * static fields read from EraserActivity (selectedImageUri, bitmap, orgBitWidth, orgBitHeight,
 * curBgType) and this class's static bitmap, which holds the cutout now on screen. A save runs
 * saveBitmap, whose worker thread calls savePNGImage or saveJPGImage; their finally blocks rebuild
 * bitmap from EraserActivity.bitmap and the slider. The progress dialog's dismiss listener then
 * opens the next screen or an error dialog, based on showDialog and gotoShare. rflag1, rflag2 and
 * rflag3 decide which resolution buttons stay active and whether a save that runs out of memory
 * retries at a smaller size.
 */
package apps.picediting.photoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Edits the cutout passed on from EraserActivity and offers a blur slider that softens its edges.
 * Saves write to DCIM/Pic Editing, shrinking the size step by step when a save runs out of memory.
 */
public class FeatherActivity extends Activity implements OnClickListener {
	PreferenceHelper preferenceHelper;
	private StartAppAd startAppAd;
	Typeface ttf;

	/**
	 * The cutout shown in main_img and used as the mask input when saving; it is either the same
	 * object as EraserActivity.bitmap (slider at 0) or a blurred copy of it.
	 */
	public static Bitmap bitmap = null;
	private RelativeLayout main_rel;
	private ImageView main_img, tbg_img;
	/**
	 * Full-colour source image, resampled in onCreate so its longer side is the larger stored
	 * EraserActivity dimension; processBlurEffect replaces it with a copy at the cutout's size and
	 * takes edge colours from it.
	 */
	private Bitmap orgBit;
	private SeekBar seekBar;
	/**
	 * Size of the tiled background: the screen width, and the screen height less 105 dp.
	 */
	private int width, height;
	/**
	 * While true, the matching resolution button in showResolutionOptDialog is clickable.
	 * showSaveOptDialog sets all three back to true. rflag3 also controls retries: when it is
	 * false, a save that runs out of memory tries again smaller.
	 */
	private boolean rflag1, rflag2, rflag3;
	/**
	 * On success, true leads to ShareActivity and false leads to AddBackgroundActivity; it also
	 * picks the progress text in saveBitmap.
	 */
	private boolean gotoShare = true;
	private boolean inPNG = true;
	/**
	 * Set to true only after a file has been written and a media scan has been broadcast; the
	 * dismiss listener reads it to tell success from failure.
	 */
	private boolean showDialog = false;
	private String filename;
	/**
	 * Longer side last requested for a save; onCreate starts it at the screen width.
	 */
	public static int dimension = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_feather);

		preferenceHelper = new PreferenceHelper(FeatherActivity.this);

		startAppAd = new StartAppAd(this.getApplicationContext());

		startAppAd.loadAd();

		ttf = Typeface.createFromAsset(getAssets(), "Eras_Demi_ITC.ttf");

		tbg_img = findViewById(R.id.tbg_img);
		main_img = findViewById(R.id.main_img);
		main_rel = findViewById(R.id.main_rel);

		// The resample target is the larger of the two stored sizes, e.g. 3000x2000 gives 3000. If
		// this throws, the failure is only printed and the fields keep their previous values.
		try {
			orgBit = ImageUtils.getResampleImageBitmap(
					EraserActivity.selectedImageUri, FeatherActivity.this,
					EraserActivity.orgBitWidth > EraserActivity.orgBitHeight ? EraserActivity.orgBitWidth
							: EraserActivity.orgBitHeight);
			bitmap = EraserActivity.bitmap;
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		// 105 dp is subtracted, so the tiled background is shorter than the screen.
		height -= ImageUtils.dpToPx(this, 105);
		dimension = width;

		// curBgType 1 to 6 selects one of six tile drawables; any other value keeps tbg.
		int drawable = R.drawable.tbg;

		if (EraserActivity.curBgType == 1) {
			drawable = R.drawable.tbg;
		} else if (EraserActivity.curBgType == 2) {
			drawable = R.drawable.tbg1;
		} else if (EraserActivity.curBgType == 3) {
			drawable = R.drawable.tbg2;
		} else if (EraserActivity.curBgType == 4) {
			drawable = R.drawable.tbg3;
		} else if (EraserActivity.curBgType == 5) {
			drawable = R.drawable.tbg4;
		} else if (EraserActivity.curBgType == 6) {
			drawable = R.drawable.tbg5;
		}

		final int finalDrawableId = drawable;

		// Posted so it runs on the UI thread after the first layout pass; the tile size comes from
		// the display metrics above, not from the view.
		main_rel.post(new Runnable() {

			public void run() {
				tbg_img
						.setImageBitmap(ImageUtils.getTiledBitmap(
								FeatherActivity.this, finalDrawableId, width,
								height));

				main_img.setImageBitmap(bitmap);
			}
		});

		main_img.setOnTouchListener(new MultiTouchListener()
				.enableRotation(true));

		seekBar = findViewById(R.id.seekbar);
		// Progress 0 means no blur, matching bitmap being EraserActivity.bitmap at this point.
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SeekBarListener());

		TextView txt_header = findViewById(R.id.headertext);
		txt_header.setTypeface(ttf);

		TextView txt_smooth = findViewById(R.id.txt_smooth);
		txt_smooth.setTypeface(ttf);

	}

	/**
	 * The save button path uses PNG with rflag3 and gotoShare false. So a successful save opens
	 * AddBackgroundActivity, and running out of memory retries at 90% size.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.save_image_btn:
			inPNG = true;
			rflag3 = false;
			gotoShare = false;

			try {

				// The save size is the longer side of the source image, e.g. 4000x3000 gives 4000.
				BitmapFactory.Options optionsTmp = ImageUtils.getBitmapDims(
						EraserActivity.selectedImageUri, FeatherActivity.this);

				int d;
				int w = optionsTmp.outWidth;
				int h = optionsTmp.outHeight;
				if (w > h) {
					d = w;
				} else {
					d = h;
				}
				saveBitmap(d);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Before the choice is shown, all three resolution flags and gotoShare are reset to true, so
	 * every resolution button starts enabled. The three buttons in layout_save act here as
	 * add-background, PNG and JPEG.
	 */
	private void showSaveOptDialog() {
		rflag1 = true;
		rflag2 = true;
		rflag3 = true;
		gotoShare = true;

		final Dialog saveOptDialog = new Dialog(FeatherActivity.this);

		saveOptDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		saveOptDialog.setContentView(R.layout.layout_save);

		TextView btnAddBg = saveOptDialog
				.findViewById(R.id.btn_add_bg);
		btnAddBg.setTypeface(ttf);
		btnAddBg.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				saveOptDialog.dismiss();

				// Same settings as save_image_btn: PNG at the source's longer side, with retry on
				// out-of-memory, ending in AddBackgroundActivity.
				inPNG = true;
				rflag3 = false;
				gotoShare = false;

				try {
					BitmapFactory.Options optionsTmp = ImageUtils
							.getBitmapDims(EraserActivity.selectedImageUri,
									FeatherActivity.this);

					int d;
					int w = optionsTmp.outWidth;
					int h = optionsTmp.outHeight;
					if (w > h) {
						d = w;
					} else {
						d = h;
					}
					saveBitmap(d);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		TextView btnSavePNG = saveOptDialog
				.findViewById(R.id.btn_save_png);
		btnSavePNG.setTypeface(ttf);
		btnSavePNG.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				saveOptDialog.dismiss();
				showResolutionOptDialog();
				// inPNG is read only once a resolution is picked, so setting it after the dialog
				// opens still takes effect.
				inPNG = true;
			}
		});

		TextView btnSaveJPG = saveOptDialog
				.findViewById(R.id.btn_save_jpg);
		btnSaveJPG.setTypeface(ttf);
		btnSaveJPG.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				saveOptDialog.dismiss();
				showResolutionOptDialog();
				inPNG = false;
			}
		});

		saveOptDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
		saveOptDialog.show();
	}

	/**
	 * Reuses layout_save and relabels its three buttons as max, high and normal resolution. A
	 * button whose flag is false gets no listener and is drawn grey. A failed save that leads here
	 * through the retry alert therefore shows the sizes already tried as disabled.
	 */
	private void showResolutionOptDialog() {
		try {
			BitmapFactory.Options optionsTmp = ImageUtils.getBitmapDims(
					EraserActivity.selectedImageUri, FeatherActivity.this);

			final int MAX_ResolutionWidth = optionsTmp.outWidth;
			final int MAX_ResolutionHeight = optionsTmp.outHeight;
			// High resolution is 60% of each side, truncated, e.g. 4000x3000 becomes 2400x1800.
			final int MEDIUM_ResolutionWidth = (int) (optionsTmp.outWidth * 0.6f);
			final int MEDIUM_ResolutionHeight = (int) (optionsTmp.outHeight * 0.6f);
			final int NORMAL_ResolutionWidth = optionsTmp.outWidth;
			final int NORMAL_ResolutionHeight = optionsTmp.outHeight;

			final Dialog saveOptDialog = new Dialog(this);

			saveOptDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			saveOptDialog.setContentView(R.layout.layout_save);

			TextView btnAddBg = saveOptDialog
					.findViewById(R.id.btn_add_bg);
			btnAddBg.setText(getResources().getString(R.string.max_resol)
					+ "\n" + MAX_ResolutionWidth + " x "
					+ MAX_ResolutionHeight);
			btnAddBg.setTypeface(ttf);

			if (rflag1) {
				btnAddBg.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						saveOptDialog.dismiss();

						int d;
						int w = MAX_ResolutionWidth;
						int h = MAX_ResolutionHeight;

						if (w > h) {
							d = w;
						} else {
							d = h;
						}

						// saveBitmap only starts the worker thread, so rflag1 is cleared while the
						// save may still be running.
						saveBitmap(d);

						// Once cleared, this button appears grey the next time this dialog opens,
						// unless showSaveOptDialog runs again first.
						rflag1 = false;

					}
				});
				btnAddBg.setBackgroundColor(Color.parseColor("#3b584d"));
				btnAddBg.setTextColor(Color.WHITE);
			} else {
				btnAddBg.setBackgroundColor(Color.GRAY);
				btnAddBg.setTextColor(Color.parseColor("#3c000000"));
			}

			TextView btnSaveJPG = saveOptDialog
					.findViewById(R.id.btn_save_png);
			btnSaveJPG.setText(getResources().getString(R.string.high_resol)
					+ "\n" + MEDIUM_ResolutionWidth + " x "
					+ MEDIUM_ResolutionHeight);
			btnSaveJPG.setTypeface(ttf);

			if (rflag2) {
				btnSaveJPG.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						saveOptDialog.dismiss();

						int d;
						int w = MEDIUM_ResolutionWidth;
						int h = MEDIUM_ResolutionHeight;

						if (w > h) {
							d = w;
						} else {
							d = h;
						}

						saveBitmap(d);

						rflag2 = false;

					}
				});
				btnSaveJPG.setBackgroundColor(Color.parseColor("#3b584d"));
				btnSaveJPG.setTextColor(Color.WHITE);
			} else {
				btnSaveJPG.setBackgroundColor(Color.GRAY);
				btnSaveJPG.setTextColor(Color.parseColor("#3c000000"));
			}

			TextView btnSaveSelected = saveOptDialog
					.findViewById(R.id.btn_save_jpg);
			btnSaveSelected.setText(getResources().getString(
					R.string.normal_resol));
			btnSaveSelected.setTypeface(ttf);

			// When rflag3 is true its save does not retry after running out of memory; the click
			// then clears rflag3 for later dialogs.
			if (rflag3) {
				btnSaveSelected.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						saveOptDialog.dismiss();

						int d;
						int w = MEDIUM_ResolutionWidth;
						int h = MEDIUM_ResolutionHeight;

						if (w > h) {
							d = w;
						} else {
							d = h;
						}

						saveBitmap(d);

						rflag3 = false;

					}
				});
				btnSaveSelected.setBackgroundColor(Color.parseColor("#3b584d"));
				btnSaveSelected.setTextColor(Color.WHITE);
			} else {
				btnSaveSelected.setBackgroundColor(Color.GRAY);
				btnSaveSelected.setTextColor(Color.parseColor("#3c000000"));
			}

			saveOptDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
			saveOptDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a progress dialog that can't be cancelled, writes the file on a new thread and leaves
	 * the outcome to the dismiss listener. showDialog is reset first, so only a successful write
	 * during this call turns it true.
	 */
	private void saveBitmap(int d) {
		dimension = d;
		showDialog = false;
		final ProgressDialog ringProgressDialog = ProgressDialog
				.show(FeatherActivity.this, "",
						getString(gotoShare ? R.string.save_image_
								: R.string.processing_image), true);
		ringProgressDialog.setCancelable(false);

		new Thread(new Runnable() {
			public void run() {
				try {
					final File myDir = new File(Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
							"/Pic Editing");
					// The file name depends only on the format, so each save overwrites the
					// previous PNG or JPEG in DCIM/Pic Editing.
					if (myDir.exists() || myDir.mkdirs()) {
						String fname = "Photo_Crop"
								+ (inPNG ? ".png" : ".jpg");

						filename = myDir.getPath() + File.separator + fname;

						final File mypath = new File(filename);

						// Dismissing right after the write fires the listener at once; the later
						// dismiss after the one-second pause meets a dialog already closed.
						if (inPNG) {
							savePNGImage(mypath, d);
							ringProgressDialog.dismiss();
						} else {
							saveJPGImage(mypath, d);
							ringProgressDialog.dismiss();
						}
						Thread.sleep(1000);

						ringProgressDialog.dismiss();
					} else {
						// showDialog stays false, so with gotoShare true the listener shows the
						// resolution error alert.
						Log.d("", "Can't create directory to save image.");
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),
										"Can't create directory to save image.",
										Toast.LENGTH_SHORT).show();
							}
						});
						ringProgressDialog.dismiss();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

		// Runs on the UI thread once the worker dismisses the dialog. Success with gotoShare
		// toasts the path, opens ShareActivity with the path and showTbg (true for PNG), and shows
		// the ad if it is ready and loads the next one. Failure with gotoShare shows an alert
		// whose OK button reopens the resolution dialog.
		ringProgressDialog.setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {

				if (showDialog) {

					if (gotoShare) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.saved) + " "
										+ filename, Toast.LENGTH_SHORT).show();

						Intent intent = new Intent(FeatherActivity.this,
								ShareActivity.class);
						intent.putExtra("path", filename);
						intent.putExtra("showTbg", inPNG);

						startActivity(intent);

						/* Show StartApp ad */
						if (startAppAd.isReady()) {
							startAppAd.showAd(new AdDisplayListener() {

								@Override
								public void adNotDisplayed(Ad ad) {
								}

								@Override
								public void adHidden(Ad ad) {
								}

								@Override
								public void adDisplayed(Ad ad) {
								}

								@Override
								public void adClicked(Ad ad) {
								}
							});
							startAppAd.loadAd();
						}
						/* End StartApp ad */

					} else {
						Intent i = new Intent(FeatherActivity.this,
								AddBackgroundActivity.class);
						startActivity(i);
					}
				} else {

					if (gotoShare) {
						// Picks the device default dialog theme on ICE_CREAM_SANDWICH and newer,
						// and the plain dialog theme before that.
						int alertDialogTheme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_DeviceDefault_Dialog
								: android.R.style.Theme_Dialog;

						AlertDialog alertDialog = new AlertDialog.Builder(
								FeatherActivity.this, alertDialogTheme)
								.setTitle(
										getResources()
												.getString(
														R.string.resolution_error_title))
								.setMessage(
										getResources().getString(
												R.string.rsolution_error_msg))
								.setCancelable(false)
								.setPositiveButton(
										getResources().getString(R.string.ok),
										new OnResolutionRetryListener())
								.create();

						alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
						alertDialog.show();
					}
				}
			}

			class OnResolutionRetryListener implements
					DialogInterface.OnClickListener {

				public void onClick(DialogInterface dialog, int which) {
					showResolutionOptDialog();

				}

			}
		});
	}

	/**
	 * Runs on the saveBitmap worker thread. It loads the source at longer side d, scales the
	 * cutout to that size, combines the two with ImageUtils.bitmapmasking, writes a PNG at quality
	 * 100 and broadcasts a media scan.
	 */
	private void savePNGImage(File mypath, int d) {

		dimension = d;

		Log.i("texting", "In savePNGImage " + d);

		Bitmap bitmap1 = null;
		boolean outOfMemory = false;
		try {
			bitmap1 = ImageUtils.getResampleImageBitmap(
					EraserActivity.selectedImageUri, FeatherActivity.this, d);

			// Scaling the cutout to bitmap1's exact size gives bitmapmasking two inputs of the
			// same size.
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap1.getWidth(),
					bitmap1.getHeight(), true);

			bitmap = ImageUtils.bitmapmasking(bitmap1, bitmap);

			bitmap1.recycle();

			if (!mypath.exists())
				mypath.createNewFile();

			try (FileOutputStream fos = new FileOutputStream(mypath)) {

				bitmap.compress(CompressFormat.PNG, 100, fos);

				fos.flush();
			}

			// Reached only when every step above returned without throwing.
			showDialog = true;

			// now tell everyone we have an image to see in the gallery
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(mypath);
			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.i("texting", "In OutOfMemoryError " + e.getMessage());
			outOfMemory = true;

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {

			try {
				Log.i("texting", "In Finally");

				if (bitmap1 != null)
					bitmap1.recycle();

				// Whatever the outcome, bitmap goes back to preview size: the plain cutout, or a
				// new blur when the slider is above 0. The full-size masked copy is not kept, and
				// later saves start from this preview again.
				if (seekBar.getProgress() == 0)
					bitmap = EraserActivity.bitmap;
				else
					bitmap = processBlurEffect(EraserActivity.bitmap,
							seekBar.getProgress());

				// retry at a smaller size while the save runs out of memory
				if (!rflag3 && !showDialog && outOfMemory) {
					// Each retry cuts the size by 10% and truncates, e.g. 4000, 3600, 3240. The
					// recursion stops once a write succeeds or an error other than
					// OutOfMemoryError is thrown.
					savePNGImage(mypath, (int) (d * 0.9f));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Follows the same steps as savePNGImage, but flattens onto white and writes a JPEG at quality
	 * 100; unlike the PNG path it leaves dimension untouched.
	 */
	private void saveJPGImage(File mypath, int d) {
		Log.i("texting", "In saveJPGImage " + d);

		Bitmap bitmap1 = null;
		boolean outOfMemory = false;
		try {
			bitmap1 = ImageUtils.getResampleImageBitmap(
					EraserActivity.selectedImageUri, FeatherActivity.this, d);

			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap1.getWidth(),
					bitmap1.getHeight(), true);

			bitmap = ImageUtils.bitmapmasking(bitmap1, bitmap);

			bitmap1.recycle();

			// JPEG has no alpha, so draw the image over a white background
			final Bitmap bmpWithBorder = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), bitmap.getConfig());
			final Canvas canvas = new Canvas(bmpWithBorder);
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(bitmap, 0, 0, null);

			if (!mypath.exists())
				mypath.createNewFile();

			try (FileOutputStream fos = new FileOutputStream(mypath)) {

				bmpWithBorder.compress(CompressFormat.JPEG, 100, fos);

				fos.flush();
			}
			bmpWithBorder.recycle();

			showDialog = true;

			// now tell everyone we have an image to see in the gallery
			Intent mediaScanIntent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri contentUri = Uri.fromFile(mypath);

			mediaScanIntent.setData(contentUri);
			sendBroadcast(mediaScanIntent);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			Log.i("texting", "In OutOfMemoryError " + e.getMessage());
			outOfMemory = true;

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				Log.i("texting", "In Finally");

				if (bitmap1 != null)
					bitmap1.recycle();

				if (seekBar.getProgress() == 0)
					bitmap = EraserActivity.bitmap;
				else
					bitmap = processBlurEffect(EraserActivity.bitmap,
							seekBar.getProgress());

				// retry at a smaller size while the save runs out of memory
				if (!rflag3 && !showDialog && outOfMemory) {
					// Same 10% shrinking retry as the PNG path, gated by rflag3, showDialog and
					// outOfMemory.
					saveJPGImage(mypath, (int) (d * 0.9f));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Only the end of a drag does any work, so each gesture runs one blur rather than one per
	 * progress step.
	 */
	class SeekBarListener implements OnSeekBarChangeListener {

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {

		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Zero skips the worker thread and shows EraserActivity.bitmap directly.
			if (seekBar.getProgress() == 0) {
				bitmap = EraserActivity.bitmap;

				main_img.setImageBitmap(bitmap);
			} else {
				processingBitmap_Blur(EraserActivity.bitmap,
						seekBar.getProgress());
			}

		}

	}

	/**
	 * Blurs off the UI thread behind a progress dialog that can't be cancelled. The worker hands
	 * its result back through a one-element array, and the dismiss listener, on the UI thread,
	 * puts it into the static bitmap and main_img.
	 */
	void processingBitmap_Blur(final Bitmap bitmap, final int progress) {
		final ProgressDialog ringProgressDialog = ProgressDialog.show(
				FeatherActivity.this, "",
				getString(R.string.processing_image), true);
		ringProgressDialog.setCancelable(false);

		// An array is used because the anonymous Runnable can only capture final locals; the loop
		// runs exactly once.
		final Bitmap[] holder = new Bitmap[1];

		new Thread(new Runnable() {

			public void run() {
				for (int i = 0; i < holder.length; i++) {
					holder[i] = processBlurEffect(bitmap, progress);
				}
				ringProgressDialog.dismiss();

			}
		}).start();

		ringProgressDialog.setOnDismissListener(new OnDismissListener() {

			public void onDismiss(DialogInterface dialog) {
				// If processBlurEffect returned null, bitmap becomes null and main_img is cleared.
				FeatherActivity.bitmap = holder[0];
				main_img.setImageBitmap(FeatherActivity.bitmap);
			}
		});

	}

	/**
	 * Feathers the edge. The colours come from orgBit, and the alpha comes from the source alpha
	 * blurred by progress. First the enlarged blurred alpha clips orgBit, then the shrunk blurred
	 * alpha clips that result. Returns null if any step throws or runs out of memory.
	 */
	private Bitmap processBlurEffect(Bitmap cutout, int progress) {
		Bitmap blurredBitmap = null;

		try {
			Bitmap original = Bitmap.createBitmap(cutout.getWidth(),
					cutout.getHeight(), cutout.getConfig());

			// The field itself is overwritten, so each later blur and save works from this copy at
			// the cutout's size, scaled without filtering.
			orgBit = Bitmap.createScaledBitmap(orgBit, cutout.getWidth(),
					cutout.getHeight(), false);

			// result[0] is the shrunk blurred alpha and result[1] the enlarged one, both at the
			// cutout's size.
			Bitmap[] result = getBlurAlpha(cutout, progress);

			Canvas canvas = new Canvas();
			canvas.setBitmap(original);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// With SRC_IN, orgBit's colour survives only where the enlarged mask has alpha, scaled
			// by that alpha.
			canvas.drawBitmap(result[1], 0, 0, paint);

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(orgBit, 0, 0, paint);

			final Bitmap blurredBitmap1 = Bitmap.createBitmap(
					cutout.getWidth(), cutout.getHeight(), cutout.getConfig());

			Canvas canvas1 = new Canvas();
			canvas1.setBitmap(blurredBitmap1);
			Paint paint1 = new Paint();
			paint1.setAntiAlias(true);
			// The shrunk mask clips that result again. For progress 10 on a 500x400 cutout, the
			// masks are 480x380 drawn at (10,10) and 520x420 drawn at (-10,-10).
			canvas1.drawBitmap(result[0], 0, 0, paint1);

			paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas1.drawBitmap(original, 0, 0, paint1);

			result[0].recycle();
			result[1].recycle();
			blurredBitmap = blurredBitmap1;

		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
		}

		return blurredBitmap;
	}

	/**
	 * extractAlpha gives an alpha-only copy. Drawing it through a NORMAL BlurMaskFilter with
	 * radius progress, into an empty bitmap the size of the source, gives the softened mask; blur
	 * that spreads past the edges is cut off by the canvas. Callers pass only progress above 0.
	 */
	public Bitmap[] getBlurAlpha(Bitmap sentBitmap, int progress) {
		final Bitmap bitmap2 = Bitmap.createBitmap(sentBitmap.getWidth(),
				sentBitmap.getHeight(), sentBitmap.getConfig());

		Bitmap alpha = sentBitmap.extractAlpha();

		// Draw the blurred alpha into the new image.
		final Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap2); // set canvas to the new image.

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		BlurMaskFilter blur = new BlurMaskFilter(progress, BlurMaskFilter.Blur.NORMAL);
		paint.setMaskFilter(blur);

		canvas.drawBitmap(alpha, 0, 0, paint);

		// Both resized masks come from the same blurred mask, returned in the order shrunk, then
		// enlarged.
		alpha = getresizedAlpha(bitmap2, progress);
		Bitmap alpha1 = getresizedAlphaInc(bitmap2, progress);
		return new Bitmap[] { alpha, alpha1 };
	}

	/**
	 * Shrinks the mask by datascale on every side: the scaled size is width - 2*datascale, e.g.
	 * 500x400 with 10 gives 480x380 drawn at (10,10), leaving a 10 px empty border. If datascale
	 * is half the width or height or more, the size reaches zero or below and createScaledBitmap
	 * throws, which processBlurEffect catches.
	 */
	public Bitmap getresizedAlpha(Bitmap alpha, int datascale) {
		final Bitmap data = Bitmap.createBitmap(alpha.getWidth(),
				alpha.getHeight(), alpha.getConfig());
		final int width = alpha.getWidth();
		final int height = alpha.getHeight();
		final float two = datascale * 2;
		Bitmap resized = Bitmap.createScaledBitmap(alpha,
				(int) (width - two), (int) (height - two), true);
		final Canvas canvas = new Canvas();
		canvas.setBitmap(data);
		// Draw the shrunk alpha centered on a transparent bitmap of the
		// original size
		canvas.drawBitmap(resized, datascale, datascale, null);
		return data;
	}

	/**
	 * Grows the mask by datascale on every side, e.g. 500x400 with 10 gives 520x420 drawn at
	 * (-10,-10); the outer 10 px ring falls outside the canvas and is cut off.
	 */
	public Bitmap getresizedAlphaInc(Bitmap alpha, int datascale) {
		final Bitmap data = Bitmap.createBitmap(alpha.getWidth(),
				alpha.getHeight(), alpha.getConfig());
		final int width = alpha.getWidth();
		final int height = alpha.getHeight();
		final float two = datascale * 2;
		Bitmap resized = Bitmap.createScaledBitmap(alpha,
				(int) (width + two), (int) (height + two), true);
		final Canvas canvas = new Canvas();
		canvas.setBitmap(data);
		// Draw the enlarged alpha centered on a transparent bitmap of the
		// original size
		canvas.drawBitmap(resized, -datascale, -datascale, null);
		return data;
	}

	/**
	 * Both fields are nulled after recycling, so later code sees null rather than a recycled
	 * bitmap.
	 */
	@Override
	protected void onDestroy() {
		if (orgBit != null) {
			orgBit.recycle();
			orgBit = null;
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}
