/*
 * Tests the background screen reached from Settings: picking, cropping, storing and blurring an
 * image, and how a cancelled pick or a failed crop keeps the old background. Before each test,
 * openPicker deletes the cached image, owns the ad-free product and sets a red-striped wallpaper.
 * It then opens the screen, unticks the wallpaper box and clicks the pick row. The Wallpaper
 * shadow returns the set bitmap as a drawable so the preview can show it. settle waits for the
 * AsyncTask serial queue and for new threads named Thread-N, then idles the main looper.
 */
package com.zalveto.musiclockscreen.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.vending.billing.InAppBillingStandIn;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.picasso.Picasso;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.TestApp;
import com.zalveto.musiclockscreen.receiver.LockScreenReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BackgroundSettingTest.Wallpaper.class)
public class BackgroundSettingTest {
    /**
     * The screen caches its stored image in this file. It is deleted before each test so the
     * existence checks start from nothing.
     */
    private static final File CACHED = new File(BackgroundSettingActivity.IMAGE_LOCATION);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the threads alive when the test object is created. settle joins only threads
     * started after this point.
     */
    private final Set<Thread> before = Thread.getAllStackTraces().keySet();
    private BackgroundSettingActivity bg;

    /** The device's wallpaper: Robolectric keeps a set bitmap but gives no drawable back. */
    @Implements(WallpaperManager.class)
    public static class Wallpaper extends ShadowWallpaperManager {
        @Implementation
        protected Drawable peekFastDrawable() {
            Bitmap b = getBitmap(WallpaperManager.FLAG_SYSTEM);
            // With no wallpaper set, this returns null, so the preview then has nothing to show.
            return b == null ? null : new BitmapDrawable(b);
        }
    }

    /** Settings with ad-free from the store, its background row, the wallpaper box unticked, the pick row. */
    @Before
    public void openPicker() throws Exception {
        CACHED.delete();
        TestApp.registerBilling();
        InAppBillingStandIn.ownForTest("general_support");
        BaseSettingsActivity.instruments = null;
        Bitmap wallpaper = stripes(Color.RED);
        WallpaperManager.getInstance(app).setBitmap(wallpaper);
        SettingActivity settings = SettingsTest.open();
        settings.findViewById(R.id.LinearLayoutCustomizationBackground).performClick();
        bg = Robolectric.buildActivity(BackgroundSettingActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        settle();
        ImageView preview = (ImageView) bg.findViewById(R.id.imageViewBackground);
        // Before any pick, the preview shows the red-striped wallpaper.
        assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap().sameAs(wallpaper));
        bg.findViewById(R.id.checkBoxSelectBackground).performClick();
        bg.findViewById(R.id.LinearLayoutSelectBackground).performClick();
    }

    /** The picked PNG, delivered as the system would; answers the crop screen's intent. */
    private Intent pickAndCrop(Bitmap image) throws Exception {
        // The pick request is answered with a file URI to a PNG written in the app's cache
        // directory.
        Intent pick = shadowOf(bg).getNextStartedActivityForResult().intent;
        shadowOf(bg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(image, "picked.png"))));
        // A successful pick leads straight to the crop screen.
        Intent crop = shadowOf(bg).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        return crop;
    }

    @Test
    public void pickedCroppedBlurredImageShowsBehindTheLock() throws Exception {
        Bitmap image = stripes(Color.BLUE);
        Intent crop = pickAndCrop(image);
        // The crop intent carries the output URI. The test writes the same image there, as the
        // crop screen would on success.
        Uri out = Crop.getOutput(crop);
        png(image, out.getLastPathSegment());
        shadowOf(bg).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        settle();
        assertEquals(out.getPath(), HelperClass.readStringFromFile(R.string.FileValueBackground));
        assertEquals(bg.getString(R.string.backgroundChangeSuccessfully), ShadowToast.getTextOfLatestToast());
        // Without blur, the cached file matches the picked image pixel for pixel.
        assertTrue(cached().sameAs(image));

        bg.findViewById(R.id.checkBoxBlurBackground).performClick();
        settle();
        // Pixel (0,0) of the source is blue, with red 0, and the source stays unchanged. In the
        // blurred cache, the white stripes at x 2 and 3 mix in, so red rises above 60.
        assertEquals(0, Color.red(image.getPixel(0, 0)));
        assertTrue(Color.red(cached().getPixel(0, 0)) > 60);

        // Picasso decodes on its own pool threads, which a test cannot wait for: the request is checked.
        Picasso.with(app).setLoggingEnabled(true);
        new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.idle();
        // Picasso loads off the main thread, so right after setup the view is still empty.
        assertNull(((ImageView) lock.findViewById(R.id.imageViewBackground)).getDrawable());
        String uri = Uri.fromFile(CACHED).toString();
        // The check passes on a Picasso log line for a created request that names the cached
        // file's URI.
        assertTrue(ShadowLog.getLogsForTag("Picasso").stream().anyMatch(l -> l.msg.contains("created") && l.msg.contains(uri)));
    }

    @Test
    public void theImageIsStoredEvenWhenTheScreenRecyclesItsBitmapAtOnce() throws Exception {
        Bitmap image = stripes(Color.BLUE);
        // The bitmap is recycled right after being handed over. The stored file is then compared
        // with freshly drawn stripes, since the original can no longer be read.
        BackgroundSettingActivity.runStoreImage(image, bg);
        image.recycle();
        settle();
        assertTrue(cached().sameAs(stripes(Color.BLUE)));
    }

    @Test
    public void cancelledPickOrFailedCropKeepsTheBackground() throws Exception {
        // Cancelling the pick starts no crop screen.
        shadowOf(bg).receiveResult(shadowOf(bg).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(bg).getNextStartedActivityForResult());
        bg.findViewById(R.id.LinearLayoutSelectBackground).performClick();
        // Crop.RESULT_ERROR comes with an exception extra, and the screen shows that exception's
        // message as a toast.
        shadowOf(bg).receiveResult(pickAndCrop(stripes(Color.BLUE)), Crop.RESULT_ERROR,
                new Intent().putExtra("error", new RuntimeException("bad image")));
        settle();
        assertEquals("bad image", ShadowToast.getTextOfLatestToast());
        // The stored background stays empty, and no cached image is written.
        assertEquals("", HelperClass.readStringFromFile(R.string.FileValueBackground));
        assertFalse(CACHED.exists());
    }

    /** Waits for the background task (AsyncTask, serial) and the image store threads it started. */
    private void settle() throws Exception {
        // A no-op task queued on the serial executor finishes only after every AsyncTask queued
        // before it, so get() waits for them all.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
        // Only default-named threads that were not alive at the start are joined.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("Thread-") && !before.contains(t))
                t.join();
        // Main-thread work posted by the finished tasks and threads runs here.
        TestApp.idle();
    }

    private static Bitmap cached() throws Exception {
        try (FileInputStream in = new FileInputStream(CACHED)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private File png(Bitmap b, String name) throws Exception {
        // The file name is either picked.png or the last path segment of the crop's output URI.
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    /** 2-pixel stripes of the colour and white: blurring mixes them. */
    private static Bitmap stripes(int color) {
        // The bitmap is 40 by 40. Columns 0 and 1 take the colour and columns 2 and 3 are white,
        // repeating every four columns.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 40; y++)
                b.setPixel(x, y, x % 4 < 2 ? color : Color.WHITE);
        return b;
    }
}
