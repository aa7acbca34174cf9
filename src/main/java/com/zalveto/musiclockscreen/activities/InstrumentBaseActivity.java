/*
 * Builds an instrument from keys on screen, plays each key's sound and records the names of the
 * keys pressed. Subclasses supply checkPassword and initTitle. onCreate sets up the layout, the
 * audio mode and the background. A subclass then calls createInstrument, which loads sounds into
 * the static SoundPool on a background task, splits the screen height between the title and the
 * key surface, and builds either piano buttons or drawable keys. Touches on the surface go through
 * performEvent and returnKeyUp, which move each key through the NOT_CLICKED, CLICKED and PLAYED
 * states. Along the way the pressed key names are added to clicks and the password-check runnables
 * are scheduled.
 */
package com.zalveto.musiclockscreen.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.zalveto.baselockscreen.BasePinConfirmLayout;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.InterstitialManager;
import com.zalveto.musiclockscreen.MusicLockApplication;
import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.instruments.Instrument;
import com.zalveto.musiclockscreen.keys.Key;
import com.zalveto.musiclockscreen.keys.KeyDrawable;
import com.zalveto.musiclockscreen.keys.KeyView;
import com.zalveto.musiclockscreen.views.AbsorbLinearLayout;
import com.zalveto.musiclockscreen.views.DrawableLinearLayout;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public abstract class InstrumentBaseActivity extends Activity {

    /**
     * Set in onCreate from the device's 12- or 24-hour time format setting.
     */
    public DateFormat _sdfWatchTime;
    public SimpleDateFormat _month_date = new SimpleDateFormat("EEE dd MMMMMMMMM");

    protected TextView _tvDate;
    protected TextView _tvInfo;
    protected TextView _tvTime;
    protected Instrument mainInstrument;
    protected AdView adView;
    /**
     * Names of the pressed keys, added in checkKeyDown while toCheck is set and emptied on every
     * onResume.
     */
    protected String clicks = "";
    protected boolean toCheck = true;
    protected boolean toMute = false;
    /**
     * When false, createInstrument shows the confirm button, which calls checkPassword, and keeps
     * its height out of the key area.
     */
    public boolean quickUnlock = true;
    protected boolean toShowDialog = true;
    protected int startKey;
    public final int sleepTime = 1000;
    protected View mView;
    public AudioManager audio;
    /**
     * checkKeyDown removes any pending patternCheckRunnable on each new press, and checkKeyUp
     * posts fastCheckPasswordRunnable on each release. When toCheck is true, both handlers must be
     * set before touches arrive.
     */
    protected Handler patternCheckHandler;
    protected Runnable patternCheckRunnable;
    protected Handler fastCheckPasswordHandler;
    protected Runnable fastCheckPasswordRunnable;
    protected BasePinConfirmLayout pin_view;
    private View mainSurface;
    protected int windowWidth;
    protected int windowHeight;
    protected DrawerLayout mDrawerLayout;
    private ProgressDialog progressDialog;
    protected String instrument;
    /**
     * Cached wallpaper bitmap, reused by setImageViewBackground and recycled in onDestroy once the
     * activity is finishing.
     */
    private BitmapDrawable mBitmapDrawable;

    protected abstract void checkPassword();

    protected abstract void initTitle(int TitleHeight);

    /**
     * The default never stops the key-building loops. An override that returns true makes
     * createPiano and createDrawableInstrument stop after the current key.
     */
    protected boolean validateTime() {
        return false;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A subclass may assign mView before calling super.onCreate. In that case no content view
        // is set here, and findViewById searches mView instead.
        if (mView == null)
            setContentView(R.layout.main);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.transparent_white));
        }
        _sdfWatchTime = android.text.format.DateFormat.getTimeFormat(this);
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // For the life of the activity, audio is set to communication mode with the speakerphone
        // on; onDestroy gives the device its normal mode back.
        audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio.setSpeakerphoneOn(true);
        _tvTime = (TextView) findViewById(R.id.textViewClock);
        _tvDate = (TextView) findViewById(R.id.textViewDate);
        _tvInfo = (TextView) findViewById(R.id.textViewInfo);
        // Full display size in pixels. createInstrument later subtracts the status bar height from
        // windowHeight.
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        windowWidth = size.x;
        windowHeight = size.y;

        ImageView imageViewBackground = (ImageView) findViewById(R.id.imageViewBackground);
        setImageViewBackground(imageViewBackground);
    }

    /**
     * Uses the cached bitmap first, then the drawable from BackgroundSettingActivity, and last has
     * Picasso load the file at IMAGE_LOCATION, scaled to fit. Only a BitmapDrawable is cached, so
     * other drawable types are fetched again on each call.
     */
    protected void setImageViewBackground(ImageView imageViewBackground) {
        if (mBitmapDrawable != null) {
            imageViewBackground.setImageDrawable(mBitmapDrawable);
        } else {
            Drawable drawable = BackgroundSettingActivity.getWallpaperDrawable(this);

            if (drawable == null) {
                Picasso
                        .with(this)
                        .load(new File(BackgroundSettingActivity.IMAGE_LOCATION)).fit().centerInside().into(imageViewBackground);
            } else {
                imageViewBackground.setImageDrawable(drawable);

                if (drawable instanceof BitmapDrawable) {
                    mBitmapDrawable = (BitmapDrawable) drawable;
                }
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Locking the drawer closed stops the user from opening it with a swipe.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        super.onPostCreate(savedInstanceState);
    }

    @Override
    public View findViewById(int id) {
        if (mView != null)
            return mView.findViewById(id);

        return super.findViewById(id);
    }

    /**
     * Does nothing once the field is null. It is also called from the sound-load listener after
     * the last sample has loaded.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Must run after onCreate, because it needs the window size and the views. With no keys, it
     * sends an analytics event, shows a dialog whose button finishes the activity, and returns
     * false. Otherwise it builds everything and returns true.
     */
    protected boolean createInstrument(Instrument ins) {
        mainInstrument = ins;
        mainSurface = findViewById(R.id.tableRow1);

        if (mainInstrument.keys.size() == 0) {
            Tracker t = ((MusicLockApplication) getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.analytics_cat_settings))
                    .setAction(getString(R.string.analytics_value_failed_load_instrument))
                    .setLabel(instrument)
                    .build());

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.loadingError));
            builder.setMessage(getString(R.string.loadingInsErrorDesc));
            builder.setPositiveButton(getString(R.string.alert_dismiss),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            builder.show();

            return false;
        }

        // soundPool and firstKeyId are static. A pool that was already loaded is kept when the
        // first key's sound matches firstKeyId. Otherwise the old pool is released and every sound
        // is loaded again.
        if (mainInstrument.keys.get(0).keySound != Instrument.firstKeyId) {
            if (Instrument.soundPool != null) {
                Instrument.soundPool.release();
                Instrument.soundPool = null;
            }

            // The loading dialog appears only when sound is on and toShowDialog is set. It cannot
            // be cancelled and is closed by dismissProgress.
            if (!toMute && toShowDialog) {
                progressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);

                progressDialog.setTitle(getString(R.string.loadingTitle));
                progressDialog.setMessage(getString(R.string.loadingText));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            // The pool allows as many sounds at once as there are keys.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                Instrument.soundPool = new SoundPool.Builder().setMaxStreams(mainInstrument.keys.size()).setAudioAttributes(audioAttributes).build();
            } else
                Instrument.soundPool = new SoundPool(mainInstrument.keys.size(), AudioManager.STREAM_MUSIC, 0);
            // Sounds load on the thread pool; completion is reported through the listener in
            // loadSoundsTask.
            executeAsyncTask(new loadSoundsTask());
        }
        // The status bar height is looked up by resource name in the android package.
        windowHeight -= getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));
        int quickUnlockSize = 0;
        if (!quickUnlock) {
            Button button = (Button) findViewById(R.id.ButtonConfirm);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    checkPassword();
                }
            });
            // Measures the confirm button before layout to get its natural height: its width is
            // capped at the screen width and its height is left free.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(windowWidth, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            button.measure(widthMeasureSpec, heightMeasureSpec);
            quickUnlockSize = button.getMeasuredHeight();
        }
        // Example: windowHeight 1000 after removing the status bar, no confirm button, so the
        // first title height is (int)(1000 * 0.21) = 210.
        int intTitleHeight = (int) ((windowHeight - quickUnlockSize) * 0.21);

        // Divides the rest among the main sections and rounds down to a multiple of 4. With 2
        // sections: (1000 - 210) / 2 = 395, and 395 / 4 * 4 = 392.
        int keyHeight = (windowHeight - intTitleHeight - quickUnlockSize) / mainInstrument.totalMainSection / 4 * 4;

        ViewGroup.LayoutParams params = mainSurface.getLayoutParams();
        params.height = mainInstrument.totalMainSection * keyHeight;

        // The title takes back whatever the rounding cut from the key area; the confirm button
        // keeps its own height. In the example above, the surface is 2 * 392 = 784, so the title
        // becomes 1000 - 784 = 216.
        intTitleHeight = windowHeight - quickUnlockSize - params.height;

        mainSurface.setLayoutParams(params);
        // Returning true consumes the whole gesture, so later MOVE and UP events keep reaching
        // this listener.
        mainSurface.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_BUTTON_PRESS:
                        break;
                    // Down, extra-pointer down and move are handled alike: performEvent tests
                    // every current pointer against the keys again.
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        performEvent(event);
                        break;
                    case MotionEvent.ACTION_BUTTON_RELEASE:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        // With several pointers, only keys under the pointer that lifted are
                        // released. With one pointer, every key gets its release step.
                        if (event.getPointerCount() > 1)
                            returnKeyUp(event, event.getActionIndex());
                        else
                            returnKeyUp();
                        break;
                }
                return true;
            }
        });

        initTitle(intTitleHeight);

        makeReleventSectionsVisible(mainInstrument.numberOfSections);

        // setBackground returns the width the keys should use. A result of 0 is replaced by
        // windowWidth in createDrawableInstrument.
        int instrumentWidth = mainInstrument.setBackground(findViewById(R.id.mainLayout), mainSurface, params.height, windowHeight, windowWidth);

        // Only the name "Piano" builds button views. Any other instrument's keys are cast to
        // KeyDrawable and drawn into mainSurface.
        if (mainInstrument.name.equals("Piano")) {
            createPiano(keyHeight);
        } else {
            createDrawableInstrument(params.height, instrumentWidth);
        }
        return true;
    }

    /**
     * getSection maps index 1 to Section2 and every other index to Section1, so counts above 2
     * only show Section1 again.
     */
    private void makeReleventSectionsVisible(int numberOfSections) {
        for (int i = 0; i < numberOfSections; i++) {
            AbsorbLinearLayout ll = (AbsorbLinearLayout) findViewById(getSection(i));
            ll.setVisibility(View.VISIBLE);
        }
    }

    private int getSection(int x) {
        switch (x) {
            case 1:
                return R.id.ButtonLinearLayoutSection2;
            case 0:
            default:
                return R.id.ButtonLinearLayoutSection1;
        }
    }

    /**
     * Each key gets mainSurface as its parent and is sized to the instrument width and the surface
     * height.
     */
    private void createDrawableInstrument(int mainSurfaceHeight, int instrumentWidth) {
        if (instrumentWidth == 0)
            instrumentWidth = windowWidth;

        for (int i = 0; i < mainInstrument.keys.size(); i++) {
            ((KeyDrawable) mainInstrument.keys.get(i)).setParent((DrawableLinearLayout) mainSurface);
            ((KeyDrawable) mainInstrument.keys.get(i)).updateDimensions(instrumentWidth, mainSurfaceHeight);
            if (validateTime())
                break;
        }
    }

    /**
     * decreaseHeight counts the neighbours, from 0 to 2, whose name is not a digit. The first and
     * last keys have only one neighbour to test.
     */
    private void createPiano(int keyHeight) {
        for (int i = 0; i < mainInstrument.keys.size(); i++) {
            int decreaseHeight = 0;
            if (i > 0) {
                if (!Character.isDigit(((KeyView) mainInstrument.keys.get(i - 1)).name))
                    decreaseHeight++;
            }
            if (i < mainInstrument.keys.size() - 1) {
                if (!Character.isDigit(((KeyView) mainInstrument.keys.get(i + 1)).name))
                    decreaseHeight++;
            }

            createPianoKey(i, (KeyView) mainInstrument.keys.get(i), keyHeight, decreaseHeight);
            if (validateTime())
                break;
        }
    }

    @SuppressWarnings("null")
    private void createPianoKey(int i, KeyView key, int keyHeight, int decreaseHeight) {
        AbsorbLinearLayout ll;
        key.addButton(this);
        // A key named by a digit gets a second button. That button goes in Section2 at two thirds
        // of the width, and the first button goes in Section1 at one third.
        if (Character.isDigit(key.name)) {
            ll = (AbsorbLinearLayout) findViewById(R.id.ButtonLinearLayoutSection2);
            key.addButton(this);

            key.keyButtons.get(1).setId(i);
            // Each non-digit neighbour takes a quarter off the height. Example: keyHeight 392 with
            // both neighbours non-digit gives 392 - 98 * 2 = 196; with none it stays 392.
            int newKeyHeight = keyHeight - (keyHeight / 4) * decreaseHeight;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 1, 0, 0);
            key.keyButtons.get(1).setLayoutParams(lp);
            key.keyButtons.get(1).setHeight(newKeyHeight);
            key.keyButtons.get(1).setWidth(windowWidth * 2 / 3);
            key.keyButtons.get(1).setBackgroundColor(key.keyColor);

            key.keyButtons.get(0).setLayoutParams(lp);
            key.keyButtons.get(0).setMaxHeight(keyHeight);
            key.keyButtons.get(0).setHeight(keyHeight);
            key.keyButtons.get(0).setWidth(windowWidth / 3);
            ll.addView(key.keyButtons.get(1));
            ll = (AbsorbLinearLayout) findViewById(R.id.ButtonLinearLayoutSection1);
        } else {
            // A non-digit key has a single button in Section2, two thirds of the width and half
            // the key height.
            ll = (AbsorbLinearLayout) findViewById(R.id.ButtonLinearLayoutSection2);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(windowWidth * 2 / 3, keyHeight / 2);
            key.keyButtons.get(0).setLayoutParams(lp);
        }
        // The key starts unmarked before its button is added.
        key.unMark();
        ll.addView(key.keyButtons.get(0));
    }

    protected boolean shouldPlaySound() {
        return !toMute;
    }

    protected boolean shouldCheckPassword() {
        return toCheck;
    }

    protected boolean shouldMark() {
        return true;
    }

    /**
     * Returns true when the pointer lies inside the key, so performEvent stops looking for other
     * keys under that pointer. Sound, marking and recording happen only when the key leaves
     * NOT_CLICKED, so holding a key or sliding within it plays it once. The state is set back to
     * CLICKED on every event while the key is touched.
     */
    public boolean checkKeyDown(Key key, MotionEvent event, int pointerIndex) {
        if (key.containPointer(event, pointerIndex)) {
            if (key.state == Key.keyStates.NOT_CLICKED) {
                if (shouldPlaySound())
                    key.playSound();
                if (shouldMark())
                    key.mark();
                if (shouldCheckPassword()) {
                    clicks += key.name;
                    patternCheckHandler.removeCallbacks(patternCheckRunnable);
                }
            }
            key.state = Key.keyStates.CLICKED;
            return true;
        }

        return false;
    }

    /**
     * Release works in two steps. performEvent calls returnKeyUp after every event, which moves a
     * touched key from CLICKED to PLAYED, and the next touch on it sets it back to CLICKED. Once
     * no pointer is on the key, the next pass moves it from PLAYED to NOT_CLICKED and unmarks it.
     */
    public void checkKeyUp(Key key) {
        if (key.state == Key.keyStates.CLICKED)
            key.state = Key.keyStates.PLAYED;
        else if (key.state == Key.keyStates.PLAYED) {
            key.state = Key.keyStates.NOT_CLICKED;
            key.unMark();
            if (toCheck) {
                // A zero delay runs the check on the handler's looper after the current touch
                // event has been handled.
                fastCheckPasswordHandler.postDelayed(fastCheckPasswordRunnable, 0);
            }
        }
    }

    public void checkKeyUp(Key key, MotionEvent event, int pointerIndex) {
        // The bounds test keeps a stale pointer index from being used on the event.
        if (event.getPointerCount() > pointerIndex && key.containPointer(event, pointerIndex))
            checkKeyUp(key);
    }

    protected void returnKeyUp() {
        for (Key key : mainInstrument.keys) {
            checkKeyUp(key);
        }
    }

    protected void returnKeyUp(MotionEvent event, int pointerIndex) {
        // Changes the action of the event object passed in before the keys are tested.
        event.setAction(MotionEvent.ACTION_UP);
        for (Key key : mainInstrument.keys) {
            checkKeyUp(key, event, pointerIndex);
        }
    }

    /**
     * Any exception from the key handling is printed and swallowed, so the touch is dropped
     * instead of stopping the activity.
     */
    protected void performEvent(MotionEvent event) {
        try {
            for (int i = 0; i < event.getPointerCount(); i++) {
                for (Key key : mainInstrument.keys) {
                    if (checkKeyDown(key, event, i))
                        break;
                }
            }
            returnKeyUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected class loadSoundsTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            Instrument.soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Progress is sampleId scaled to a percentage. Example: with 5 keys and
                    // sampleId 2, 2 * 100 / 4 = 50.
                    publishProgress(sampleId * 100 / (mainInstrument.keys.size() - 1));
                    // firstKeyId is recorded only when the sample id equals the last key index, so
                    // a load that never reaches that id is repeated by the next createInstrument.
                    if (mainInstrument.keys.size() - 1 == sampleId) {
                        dismissProgress();
                        Instrument.firstKeyId = mainInstrument.keys.get(0).keySound;
                    }

                }
            });

            for (Key key : mainInstrument.keys) {
                Instrument.soundPool.load(InstrumentBaseActivity.this, key.keySound, 1);
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
            }
        }

        protected void onPostExecute() {
        }
    }

    @SuppressWarnings("unused")
    public <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask, T... params) {
        // THREAD_POOL_EXECUTOR lets tasks run in parallel rather than one after another on the
        // default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    @SuppressWarnings("all")
    public void onDestroy() {
        super.onDestroy();
        audio.setMode(AudioManager.MODE_NORMAL);
        audio.setSpeakerphoneOn(false);
        if (adView != null)
            adView.destroy();

        // Bitmaps are released only when the activity is finishing, not when it is destroyed to be
        // recreated.
        if (isFinishing()) {
            if (mBitmapDrawable != null) {
                Log.i("Debug", "Recycling...");
                mBitmapDrawable.getBitmap().recycle();
            }
            if (mainInstrument != null)
                mainInstrument.releaseBitmaps();
        }
    }

    @Override
    protected void onResume() {
        if (adView != null)
            adView.resume();
        super.onResume();
        // Each return to the foreground starts a new key sequence.
        clicks = "";
    }


    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    /**
     * Fills the view with a flat rectangle that has a one-pixel border.
     */
    @SuppressWarnings("deprecation")
    public void setViewColorAndBorder(int Color, int BorderColor, View myView) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setStroke(1, BorderColor);
        gradientDrawable.setColor(Color);
        myView.setBackgroundDrawable(gradientDrawable);
    }

    @SuppressWarnings({"all"})
    protected void showAlertDialog(Context context, String _title, String message, final boolean _finish) {
        if (!isFinishing()) {
            AlertDialog.Builder bldr = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Dialog);

            final AlertDialog alertDialog = bldr.create();

            alertDialog.setTitle(_title);


            // Setting Dialog Message
            alertDialog.setMessage(message);
            // Setting OK Button
            alertDialog.setButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (_finish)
                        finish();
                }
            });

            // Showing Alert Message
            alertDialog.show();
        }
    }

    /**
     * Maps each spinner id to the layout that holds it; any other id maps to the instrument
     * layout.
     */
    protected int getContainingViewId(int id) {
        switch (id) {
            case R.id.SpinnerKeys:
                return R.id.LinearLayoutBeginWith;
            case R.id.SpinnerSounds:
                return R.id.LinearLayoutSounds;
            default:
                return R.id.LinearLayouInstrument;
        }
    }

    protected void requestNewInterstitial() {
        InterstitialManager.getInstance().showAd();
    }

    /**
     * Skipped when the ad-free flag is set. Otherwise the stored counter advances modulo the
     * interval and is written back, and an ad is due when it wraps to 0. Example: interval 3 with
     * counter 2 gives 0, so the result is true. An interval of 0 leaves the counter unchanged and
     * returns false.
     */
    protected static boolean toAddAdView() {
        boolean showAd = false;

        if (!HelperClass.readBooleanFromFile(R.string.FileValueAdFree)) {
            int adCounter = HelperClass.readIntFromFile(R.string.FileValueLockInterstitialAdAdCounter);
            int adInterval = HelperClass.readIntFromFile(R.string.FileValueInterstitialAdInterval);

            if (adInterval != 0) {
                adCounter = (adCounter + 1) % adInterval;

                HelperClass.writeIntToFile(R.string.FileValueLockInterstitialAdAdCounter, adCounter);

                if (adCounter == 0)
                    showAd = true;
            }
        }

        return showAd;
    }

}
