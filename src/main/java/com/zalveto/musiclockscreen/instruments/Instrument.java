/*
 * Builds a playable instrument: a list of keys, each tied to a raw sound resource id, plus a
 * background that setBackground applies to views. Keys come either from a caller-built list or
 * from a raw "<name>_config" JSON resource. That resource's sound names come from the set chosen
 * in the inherited sounds catalogue. setBackground sizes the key view from ratio and decodes the
 * background bitmap into mBitmapDrawable, which releaseBitmaps can recycle later.
 */
package com.zalveto.musiclockscreen.instruments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.View;

import com.zalveto.helperlib.ImageFetcher;
import com.zalveto.musiclockscreen.keys.Key;
import com.zalveto.musiclockscreen.keys.KeyDrawableCircle;
import com.zalveto.musiclockscreen.keys.KeyDrawableRectangle;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Instrument extends BaseInstrument {
    public ArrayList<Key> keys;
    public int totalMainSection;//all main keys in view
    public int numberOfSections;//number of View for get keys like: 0,1 (in Piano is 2, for piano -- two view)
    public enum Background {
        COLOR,
        SURFACE,
        ALL_SIZE
    }

    //for SoundPool
    public static SoundPool soundPool;
    public static  Integer firstKeyId = -1;

    private Background backgroundType;

    private int background;
    /**
     * Width divided by height of the key area; values of 1 or more leave the view at full window
     * width in setBackground.
     */
    private double ratio = 1;
    private BitmapDrawable mBitmapDrawable;

    public Instrument(String insName, ArrayList<Key> insKeys, int _background, Background backgroundType) {
        super(insName);
        totalMainSection = 1;
        // The given list is used as is. numberOfSections stays 0 with this constructor.
        keys = insKeys;
        background = _background;
        this.backgroundType = backgroundType;
    }

    /**
     * Used by the piano path with two sections; totalMain and _numberOfSections overwrite the
     * defaults set by the four-argument constructor.
     */
    public Instrument(String insName, ArrayList<Key> insKeys, int totalMain, int _numberOfSections, int _background, Background backgroundType) {
        this(insName, insKeys, _background, backgroundType);
        totalMainSection = totalMain;
        numberOfSections = _numberOfSections;

    }


    /**
     * indexSound picks the sound set; a negative indexOfFirstKey is clamped to 0. Errors inside
     * the try are printed and leave no keys, so the caller reports the instrument as not loaded.
     */
    public Instrument(String _name, Context context, int indexSound, int indexOfFirstKey) {
        super(_name, context);
        keys = new ArrayList<>();
        totalMainSection = 1;
        if (indexOfFirstKey < 0) indexOfFirstKey = 0;
        InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier(_name.toLowerCase() + "_config", "raw", context.getPackageName()));
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            inputStream.close();
            String json_string = writer.toString();
            JSONObject jsonObject = new JSONObject(json_string);
            // With "totalMain" absent this stays 0; only the suffixed sound lookup below needs it.
            int totalMain = 0;
            if (jsonObject.has("totalMain"))
                totalMain = jsonObject.getInt("totalMain");

            // An indexSound beyond the catalogue throws here, and the constructor ends with no
            // keys.
            ArrayList<String> sounds = this.sounds.get(indexSound).sounds;
            boolean isRectangle = jsonObject.getBoolean("isRectangle");
            // Any other code leaves backgroundType unassigned, which is null for a fresh instance.
            switch (jsonObject.getInt("background")) {
                case 0:
                    backgroundType = Background.SURFACE;
                    break;
                case 1:
                    backgroundType = Background.ALL_SIZE;
                    break;
                case 2:
                    backgroundType = Background.COLOR;
                    break;
            }
            ratio = jsonObject.getDouble("ratio");

            // -1 stands for no mark color when "markColor" is absent; otherwise parseColor takes a
            // string such as "#RRGGBB".
            int markColor = -1;
            if (jsonObject.has("markColor")) {
                markColor = Color.parseColor(jsonObject.getString("markColor"));
            }
            boolean markAllKey = jsonObject.getBoolean("markAllKey");

            JSONArray jsonArrayMain = jsonObject.getJSONArray("keys");

            // Only the presence of "overrideSoundsIds" matters; its value is never read.
            boolean needSoundsPostFix = jsonObject.has("overrideSoundsIds");

            for (int i = 0; i < jsonArrayMain.length(); i++) {
                int soundId;
                if (needSoundsPostFix) {
                    // Each group of totalMain keys shares one sound-name prefix and gets a numeric
                    // suffix offset by indexOfFirstKey. With totalMain 7 and indexOfFirstKey 2,
                    // key i=9 uses sounds[1] plus "5". A totalMain of 0 divides by zero, and the
                    // catch empties keys.
                    String prefixString = sounds.get(i / totalMain);
                    String postFix = "" + ((i % totalMain) + indexOfFirstKey + 1);
                    soundId = context.getResources().getIdentifier(prefixString + postFix, "raw", context.getPackageName());
                } else
                    soundId = context.getResources().getIdentifier(sounds.get(i + indexOfFirstKey), "raw", context.getPackageName());
                if (isRectangle)
                    keys.add(new KeyDrawableRectangle(jsonArrayMain.getJSONObject(i), soundId, i + 1, markColor, markAllKey));
                else
                    keys.add(new KeyDrawableCircle(jsonArrayMain.getJSONObject(i), soundId, i + 1, markColor, markAllKey));
            }
            // Holds an ARGB int for COLOR; otherwise it holds the drawable named after the
            // instrument, which setBackground decodes.
            if (backgroundType == Background.COLOR) {
                background = jsonObject.getInt("backgroundColor");
            } else {
                background = context.getResources().getIdentifier(_name.toLowerCase(), "drawable", context.getPackageName());
            }

        } catch (Exception e) {
            e.printStackTrace();
            keys.clear();
        }
    }

    /**
     * Returns the width given to the key view. With ratio 0.5, height 1000 and windowWidth 720,
     * width becomes 500 and only the view width changes. With ratio 0.8 the width of 800 exceeds
     * 720, so width is 720 and the view height becomes 900.
     */
    public int setBackground(View allSize, View view, int height, int windowHeight, int windowWidth) {
        int width = windowWidth;

        if (ratio < 1) {
            width = (int) (height * ratio);
            if (width > windowWidth) {
                width = windowWidth;
                height = (int) (windowWidth * (1 / ratio));
                view.getLayoutParams().height = height;
            } else {
                view.getLayoutParams().width = (int) (height * ratio);
            }
        }
        // ALL_SIZE decodes at window size onto allSize and clears the key view's own background.
        // SURFACE decodes at the computed width and height onto the key view.
        switch (backgroundType) {
            case COLOR:
                view.setBackgroundColor(background);
                break;
            case ALL_SIZE:
                mBitmapDrawable = new BitmapDrawable(ImageFetcher.decodeSampledBitmapFromResource(view.getResources(), background, windowWidth, windowHeight));
                allSize.setBackgroundDrawable(mBitmapDrawable);
                view.setBackgroundColor(Color.TRANSPARENT);
                break;
            case SURFACE:
                mBitmapDrawable = new BitmapDrawable(ImageFetcher.decodeSampledBitmapFromResource(view.getResources(), background, width, height));
                view.setBackgroundDrawable(mBitmapDrawable);
                break;
        }
        return width;
    }

    /**
     * A recycled bitmap can no longer be drawn, so call this only once the views stop showing it.
     */
    public void releaseBitmaps() {
        if (mBitmapDrawable != null && mBitmapDrawable.getBitmap() != null) {
            mBitmapDrawable.getBitmap().recycle();
        }
    }
}
