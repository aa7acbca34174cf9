/*
 * Lets the user choose the lock-screen background, either the system wallpaper or a cropped image
 * of their own, optionally blurred, and shows a preview. getWallpaperDrawable builds the image on
 * an AsyncTask and writes it as a PNG to IMAGE_LOCATION. After that, the FileValueSavedBitmap flag
 * makes later loads return null so the preview reads that file through Picasso. Each checkbox
 * change or new crop clears the flag and reloads, so the image is rebuilt from the new settings.
 */
package com.zalveto.musiclockscreen.activities;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.helperlib.ImageFetcher;
import com.zalveto.musiclockscreen.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackgroundSettingActivity extends BaseSettingsActivity {

    public static final String IMAGE_FOLDER = Environment.getExternalStorageDirectory() + "/MusicLock";
    public static final String IMAGE_LOCATION = Environment.getExternalStorageDirectory() + "/MusicLock/blurredWallpaper.png";
    private LoadBackgroundTask TaskLoadBackground;
    AdView adView;
    /**
     * Last bitmap shown in the preview, recycled in onDestroy once the activity is finishing.
     */
    private BitmapDrawable mBitmapDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.background_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        runLoadBackground();

        setSelectBackgroundCheckBox();
        setBlurCheckBox();

        // Tapping the row opens the image picker; its result arrives in onActivityResult under
        // Crop.REQUEST_PICK.
        setLinearLayoutClickable(R.id.LinearLayoutSelectBackground, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Crop.pickImage(BackgroundSettingActivity.this);
            }
        });

        // No banner is added when the ad-free flag is set, which leaves adView null for the
        // lifecycle methods below.
        if (!HelperClass.readBooleanFromFile(R.string.FileValueAdFree))
            adView = createAd(this, R.id.LinearLayout_main_setting, getString(R.string.ad_id_white), AdSize.LARGE_BANNER);
    }

    private void changeSelectBackgroundEnable(boolean state) {
        findViewById(R.id.LinearLayoutSelectBackground).setEnabled(state);
        findViewById(R.id.TextViewSelectBackground).setEnabled(state);
    }

    /**
     * Returns null when a saved image file is present, telling the caller to show that file.
     * Otherwise it starts from the custom image when that flag is set, and falls back to the
     * system wallpaper when the flag is off or scaling fails. Only a bitmap source is blurred (if
     * the blur flag is on), stored and wrapped in a BitmapDrawable. For example, with custom off
     * and blur off, the system wallpaper drawable is returned as is and nothing is stored.
     */
    public static Drawable getWallpaperDrawable(Activity activity) {
        Drawable wallpaperDrawable = null;
        Bitmap wallpaperBitmap = null;

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);

        // Both the flag and the file are needed: every setting change clears the flag, so a file
        // left from earlier settings does not count.
        if (HelperClass.readBooleanFromFile(R.string.FileValueSavedBitmap) && doesBlurredWallpaperExist()) {
            return wallpaperDrawable;
        }

        if (HelperClass.readBooleanFromFile(R.string.FileValueCustomBackground)) {
            try {
                // Any failure leaves the bitmap null, which sends the code to the system wallpaper
                // below.
                wallpaperBitmap = ImageFetcher.scalePic(HelperClass.readStringFromFile(R.string.FileValueBackground));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (wallpaperBitmap == null) {
            try {
                // peekFastDrawable may return null. getFastDrawable is tried next, and if that
                // throws, getDrawable; a SecurityException there leaves the drawable null.
                wallpaperDrawable = wallpaperManager.peekFastDrawable();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (wallpaperDrawable == null) {
                try {
                    wallpaperDrawable = wallpaperManager.getFastDrawable();
                } catch (Exception ex) {
                    try {
                        wallpaperDrawable = wallpaperManager.getDrawable();
                    } catch (SecurityException securityException) {
                        securityException.printStackTrace();
                    }
                }
            }

            // Without blur the wallpaper stays a drawable, so the block below is skipped and
            // nothing is saved.
            if (HelperClass.readBooleanFromFile(R.string.FileValueBlur)) {
                wallpaperBitmap = ImageFetcher.drawableToBitmap(wallpaperDrawable);
            }
        }

        if (wallpaperBitmap != null) {
            if (HelperClass.readBooleanFromFile(R.string.FileValueBlur)) {
                Bitmap blurredBitmap = ImageFetcher.BlurBuilder.blur(activity, wallpaperBitmap);
                wallpaperDrawable = new BitmapDrawable(activity.getResources(), blurredBitmap);
                // The blurred bitmap, not the source, is saved, so a later load with the saved
                // flag set shows the blurred image.
                runStoreImage(blurredBitmap, activity);
            } else {
                wallpaperDrawable = new BitmapDrawable(activity.getResources(), wallpaperBitmap);
                runStoreImage(wallpaperBitmap, activity);
            }
        }

        return wallpaperDrawable;
    }

    /**
     * Checks only that a file exists at IMAGE_LOCATION; that file holds whichever image was stored
     * last, blurred or not.
     */
    public static boolean doesBlurredWallpaperExist() {
        File blurredWallpaper = new File(IMAGE_LOCATION);
        return blurredWallpaper.exists();
    }

    /**
     * Writes a copy on a separate thread, so the caller may recycle its bitmap at any time. The
     * saved flag is set only after the file has been written and closed.
     */
    public static void runStoreImage(final Bitmap image, final Activity activity) {
        // The image must not be recycled yet when this is called, as copying a recycled bitmap
        // throws.
        final Bitmap copy = image.copy(Bitmap.Config.ARGB_8888, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                storeImage(copy, activity);
            }
        }).start();
    }

    private static void storeImage(Bitmap image, Activity activity) {
        File folder = new File(IMAGE_FOLDER);
        // If the folder cannot be made, opening the stream throws FileNotFoundException. That
        // exception is logged and the saved flag stays unset.
        if (!folder.exists()) {
            folder.mkdir();
        }
        File pictureFile = new File(IMAGE_LOCATION);

        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
            // PNG is lossless, so the quality argument 90 is ignored.
            image.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();

            // update
            HelperClass.writeBooleanToFile(R.string.FileValueSavedBitmap, true);

            // refresh the cache
            Picasso.with(activity).invalidate(new File(IMAGE_LOCATION));

            Log.i("Debug", "Storing image");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The checkbox means "use the system wallpaper", the inverse of the stored custom flag. The
     * select row is enabled only while the custom flag is on.
     */
    private void setSelectBackgroundCheckBox() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxSelectBackground);
        changeSelectBackgroundEnable(HelperClass.readBooleanFromFile(R.string.FileValueCustomBackground));
        checkBox.setChecked(!HelperClass.readBooleanFromFile(R.string.FileValueCustomBackground));
        // setChecked runs before the listener is attached, so setting the initial state does not
        // trigger a reload.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // background has changed
                if (HelperClass.readBooleanFromFile(R.string.FileValueCustomBackground) != !isChecked) {
                    //update boolean
                    HelperClass.writeBooleanToFile(R.string.FileValueSavedBitmap, false);
                    // The new flag is written before runLoadBackground so that the task reads it.
                    // For example, with custom stored false and the box unchecked, true differs
                    // from false, so the saved flag is cleared and the image is rebuilt from the
                    // custom file.
                    HelperClass.writeBooleanToFile(R.string.FileValueCustomBackground, !isChecked);
                    runLoadBackground();
                }
                HelperClass.writeBooleanToFile(R.string.FileValueCustomBackground, !isChecked);
                changeSelectBackgroundEnable(!isChecked);
            }
        });
    }

    private void setBlurCheckBox() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkBoxBlurBackground);
        checkBox.setChecked(HelperClass.readBooleanFromFile(R.string.FileValueBlur));
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // background has changed
                if (HelperClass.readBooleanFromFile(R.string.FileValueBlur) != isChecked) {
                    // Only a real change of the blur setting clears the saved image and reloads.
                    // The flag is written before the task starts, so the rebuild uses the new
                    // setting.
                    HelperClass.writeBooleanToFile(R.string.FileValueSavedBitmap, false);
                    HelperClass.writeBooleanToFile(R.string.FileValueBlur, isChecked);
                    runLoadBackground();
                }
                HelperClass.writeBooleanToFile(R.string.FileValueBlur, isChecked);
            }
        });
    }

    /**
     * Cancelling means the old task's onPostExecute does not run, so a slower earlier load cannot
     * overwrite the newer preview.
     */
    private void runLoadBackground() {
        if (TaskLoadBackground != null) {
            TaskLoadBackground.cancel(true);
        }
        TaskLoadBackground = new LoadBackgroundTask();
        TaskLoadBackground.execute();
    }

    protected class LoadBackgroundTask extends AsyncTask<Void, Integer, Drawable> {

        @Override
        protected Drawable doInBackground(Void... params) {
            return getWallpaperDrawable(BackgroundSettingActivity.this);
        }

        @Override
        protected void onPostExecute(Drawable wallpaperDrawable) {
            ImageView imageViewBackground = (ImageView)
                    findViewById(R.id.imageViewBackground);
            // null comes back when the saved file is to be shown, and also when no wallpaper could
            // be read at all. Picasso then loads IMAGE_LOCATION scaled to fit inside the view.
            if (wallpaperDrawable == null) {
                File imageDIR = new File(IMAGE_LOCATION);
                Picasso.with(BackgroundSettingActivity.this)
                        .load(imageDIR)
                        .fit().centerInside()
                        .into(imageViewBackground);
            } else {
                imageViewBackground.setImageDrawable(wallpaperDrawable);
                // Keeps the bitmap-backed result so onDestroy can recycle it.
                if (wallpaperDrawable instanceof BitmapDrawable) {
                    mBitmapDrawable = (BitmapDrawable) wallpaperDrawable;
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick does nothing, while every crop outcome goes to handleCrop.
        switch (requestCode) {
            case Crop.REQUEST_PICK:
                if (resultCode == RESULT_OK) {
                    beginCrop(data.getData());
                }
                break;
            case Crop.REQUEST_CROP:
                handleCrop(resultCode, data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void beginCrop(Uri source) {
        // Each crop overwrites the same "cropped" file in the cache directory. The aspect is the
        // display size in pixels, so on a 1080 by 1920 screen the crop frame is locked to 9:16.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        Crop.of(source, destination).withAspect(size.x, size.y).start(this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            // The cropped file's path is stored and the saved flag is cleared, so the next load
            // scales this new image. The custom flag itself is not changed here.
            HelperClass.writeStringToFile(R.string.FileValueBackground,ImageFetcher.getPath(this,Crop.getOutput(result)));
            HelperClass.writeBooleanToFile(R.string.FileValueSavedBitmap, false);
            runLoadBackground();
            Toast.makeText(this, getString(R.string.backgroundChangeSuccessfully),
                    Toast.LENGTH_SHORT).show();
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null)
            adView.resume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        // A destroy that is not finishing, such as a configuration change, skips recycling; once
        // recycled, the bitmap must not be drawn again. runStoreImage saves its own copy, so a
        // save still in progress is unaffected.
        if (isFinishing() && mBitmapDrawable != null) {
            Log.i("Debug", "Recycling...");
            mBitmapDrawable.getBitmap().recycle();
        }
        super.onDestroy();
    }

}
