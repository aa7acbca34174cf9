/*
 * Loads an instrument's sound catalogue from a raw JSON resource named after the lowercased
 * instrument name. The context constructor reads the whole resource as UTF-8 and copies the
 * optional "keys_name" strings. It then turns each entry of the required "sounds" array into a
 * Sound that holds a name and its "keys" list. Subclasses and callers pick a set from sounds by
 * index and use its strings as raw resource names.
 */
package com.zalveto.musiclockscreen.instruments;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseInstrument {
    public String name;
    public Sounds sounds;
    public ArrayList<String> keys_name;

    public BaseInstrument(String _name) {
        keys_name = new ArrayList<>();
        sounds = new Sounds();
        name = _name;
    }

    /**
     * Any parse error is printed and swallowed, so the lists keep whatever was added before it. A
     * bad third sound entry, for example, leaves two sounds.
     */
    public BaseInstrument(String _name, Context context) {
        this(_name);
        InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier(_name.toLowerCase(), "raw", context.getPackageName()));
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
            if (jsonObject.has("keys_name")) {
                JSONArray jsonArrayKeysName = jsonObject.getJSONArray("keys_name");
                for (int i = 0; i < jsonArrayKeysName.length(); i++) {
                    keys_name.add(jsonArrayKeysName.getString(i));
                }
            }
            JSONArray jsonArraySounds = jsonObject.getJSONArray("sounds");
            for (int i = 0; i < jsonArraySounds.length(); i++) {
                sounds.add(new Sound((JSONObject) jsonArraySounds.get(i)));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class Sounds extends ArrayList<Sound> {
        /**
         * Returns the sound names in list order, one per Sound, so index i here matches
         * sounds.get(i).
         */
        public ArrayList<String> toArrayListString() {
            ArrayList<String> sounds_name = new ArrayList<>();
            for (int i = 0; i < this.size(); i++) {
                sounds_name.add(this.get(i).name);
            }
            return sounds_name;
        }
    }

    public static class Sound {
        String name;
        ArrayList<String> sounds = new ArrayList<>();

        /**
         * Throws when "name" or "keys" is missing, which ends the loading loop in the context
         * constructor.
         */
        public Sound(JSONObject sound) throws Exception {
            this.name = sound.getString("name");
            JSONArray jsonArrayKeysName = sound.getJSONArray("keys");
            for (int i = 0; i < jsonArrayKeysName.length(); i++) {
                sounds.add(jsonArrayKeysName.getString(i));
            }
        }
    }
}
