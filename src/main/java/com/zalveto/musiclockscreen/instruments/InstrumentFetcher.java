/*
 * Returns an Instrument for a name, a sound set index and a starting key index. Piano keys are
 * built in code from a fixed pattern in which digits are main keys and letters are the keys
 * between them. Every other name goes through the config-reading Instrument constructor.
 */
package com.zalveto.musiclockscreen.instruments;

import android.content.Context;
import android.graphics.Color;

import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.activities.BaseActivity;
import com.zalveto.musiclockscreen.keys.Key;
import com.zalveto.musiclockscreen.keys.KeyView;

import java.util.ArrayList;

public class InstrumentFetcher extends BaseActivity {
    public static Instrument getInstrument(int indexSound, int indexKey, String instrumentName, Context context) {

        BaseInstrument baseInstrument = new BaseInstrument(instrumentName, context);
        Instrument instrument;
        if (instrumentName.equals("Piano")) {
            ArrayList<Key> keys = new ArrayList<>();

            final String displayChar = "1a2b34c5d6e71a2b34c5d6e7";
            // An indexKey from 0 to 6 finds its digit in the first half: indexKey 2 gives pos 4
            // and the keys "34c5d6e71a2b". Any other value gives -1, and charAt throws. Sound
            // names are read at the same positions, so the chosen set needs pos+13 entries.
            int pos = displayChar.indexOf("" + (indexKey + 1));
            int totalMain = 0;
            int k = 0;

            for (; k < 12; k++) {
                KeyView tempKey;
                if (Character.isDigit(displayChar.charAt(k + pos))) {
                    totalMain++;
                    tempKey = new KeyView(displayChar.charAt(k + pos), -1, Color.rgb(135, 135, 135), context.getResources().getIdentifier(baseInstrument.sounds.get(indexSound).sounds.get(k + pos), "raw", context.getPackageName()), k + 1);
                } else
                    tempKey = new KeyView(displayChar.charAt(k + pos), R.drawable.key, R.drawable.keyclicked, context.getResources().getIdentifier(baseInstrument.sounds.get(indexSound).sounds.get(k + pos), "raw", context.getPackageName()), k + 1);
                keys.add(tempKey);
            }
            // Any twelve consecutive pattern characters hold seven digits, so with the closing '8'
            // key totalMain is 8.
            totalMain++;
            keys.add(new KeyView('8', -1, Color.rgb(135, 135, 135), context.getResources().getIdentifier(baseInstrument.sounds.get(indexSound).sounds.get(k + pos), "raw", context.getPackageName()), k + 1));
            instrument = new Instrument(instrumentName, keys, totalMain, 2, Color.BLACK, Instrument.Background.COLOR);
        } else {
            instrument = new Instrument(instrumentName, context, indexSound, indexKey);
        }
        return instrument;
    }
}
