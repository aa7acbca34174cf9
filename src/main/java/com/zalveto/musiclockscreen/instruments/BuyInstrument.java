/*
 * Describes one purchasable instrument by display name, drawable id and a state flag, and converts
 * between display names and store SKUs. toJSON and the JSONObject constructor store and restore
 * name and imageId as they are, without applying the prefix rules.
 */
package com.zalveto.musiclockscreen.instruments;

import android.content.Context;

import com.zalveto.musiclockscreen.R;

import org.json.JSONObject;

public class BuyInstrument {
    public static final String SKU_PREFIX = "instrument_";
    public String name;
    public int imageId;
    /**
     * Starts true; of the constructors, only the three-argument context one sets it.
     */
    public boolean state = true;


    public BuyInstrument(String _name, int _imageId) {
        name = _name;
        imageId = _imageId;
    }

    /**
     * The display name drops the prefix, but the drawable is looked up by the full lowercased
     * _name. An unknown name (getIdentifier returns 0) or a failed lookup gets ic_launcher.
     */
    public BuyInstrument(String _name, Context context) {
        name = getInstrumentName(_name);
        try {
            imageId = context.getResources().getIdentifier(_name.toLowerCase(), "drawable", context.getPackageName());
            if (imageId == 0)
                imageId = R.drawable.ic_launcher;
        } catch (Exception e) {
            e.printStackTrace();
            imageId = R.drawable.ic_launcher;
        }
    }

    public BuyInstrument(String _name, Context context, boolean _state) {
        this(_name, context);
        state = _state;
    }

    /**
     * Removes every match of the prefix, read as a regex, then upper-cases the first character, so
     * "instrument_guitar" gives "Guitar". An empty result throws on charAt(0).
     */
    public static String getInstrumentName(String name) {
        name = name.replaceAll(SKU_PREFIX, "");
        return Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    /**
     * Accepts either a display name or a SKU: both "Guitar" and "instrument_guitar" yield
     * "instrument_guitar".
     */
    public static String getSKU(String name) {
        return SKU_PREFIX + getInstrumentName(name).toLowerCase();
    }

    public BuyInstrument(JSONObject key) throws Exception {
        this(key.getString("name"), key.getInt("imageId"));
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("imageId", imageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean equals(Object lhs) {
        boolean result = false;
        if (lhs != null) {
            if (lhs instanceof String) {
                result = this.name.equals(lhs.toString());
            } else if (lhs instanceof BuyInstrument) {
                result = name.equals(((BuyInstrument) lhs).name);
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
