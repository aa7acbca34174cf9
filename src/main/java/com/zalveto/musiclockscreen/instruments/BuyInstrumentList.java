/*
 * Holds BuyInstrument entries and round-trips them through a JSON array string. toString writes
 * each entry's toJSON, and the String constructor reads such an array back. Parsing stops at the
 * first bad element and keeps the entries read before it.
 */
package com.zalveto.musiclockscreen.instruments;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyInstrumentList extends ArrayList<BuyInstrument> {
    public BuyInstrumentList() {
    }

    public BuyInstrumentList(String jsonKeyList) {
        try {
            JSONArray jsonArray = new JSONArray(jsonKeyList);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                this.add(new BuyInstrument(jsonObject));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < this.size(); i++) {
            jsonArray.put(this.get(i).toJSON());
        }
        return jsonArray.toString();
    }
}
