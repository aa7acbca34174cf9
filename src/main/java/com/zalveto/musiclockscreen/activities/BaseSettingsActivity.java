/*
 * Base for settings screens that build an instrument spinner and two dependent spinners, one for
 * keys and one for sounds. The instrument list comes from a raw resource plus purchased names read
 * from a stored string. Key and sound choices come from a BaseInstrument cached per instrument
 * name. The instrument list and that cache are static, so every activity instance built on this
 * class shares them. Subclasses supply the value ids and react to selections by overriding the
 * empty hooks, and any AdView they set is paused, resumed and destroyed along with the activity.
 */
package com.zalveto.musiclockscreen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdView;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.instruments.BaseInstrument;
import com.zalveto.musiclockscreen.instruments.BuyInstrumentList;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseSettingsActivity extends BaseActivity {

    /**
     * Request codes, passed to startActivityForResult and matched in onActivityResult.
     */
    static final int REQUEST_BOUGHT=1;
    static final int REQUEST_VERIFY=2;
    static final int REQUEST_CHANGED=3;
    static final int REQUEST_VERIFY_FOR_INSTRUMENT = 4;
    static final int REQUEST_CHANGED_INSTRUMENT=5;
    static final int REQUEST_SET_PASSWORD=6;
    static final int REQUEST_SET_PIN=7;
    static final int REQUEST_VERIFY_FOR_DISABLE=8;
    /**
     * Stays null until the first setInstrumentSpinner call fills it. Later activity instances
     * reuse the filled list instead of reading the resource again.
     */
    public static ArrayList<String> instruments;
    /**
     * Maps an instrument name to its loaded BaseInstrument. Entries are only added here and never
     * removed, so each name is built at most once.
     */
    protected static HashMap<String,BaseInstrument> baseInstrumentHashMap = new HashMap<>();
    protected AdView adView;
    ArrayAdapter<String> mAdapter;
    protected Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Appends each purchased name that is not already listed and keeps the existing order, so
     * repeated loads add no duplicates. For example, [A, B] with purchases [B, C] becomes [A, B,
     * C].
     */
    protected void loadPurchasedInstruments(BuyInstrumentList buyInstrumentArrayList) {
        for (int i = 0; i < buyInstrumentArrayList.size(); i++) {
            if (!instruments.contains(buyInstrumentArrayList.get(i).name))
                instruments.add(buyInstrumentArrayList.get(i).name);
        }
    }

    protected void loadPurchasedInstruments()
    {
        try
        {
            loadPurchasedInstruments(new BuyInstrumentList(HelperClass.readStringFromFile(R.string.FileValuePurchasedInstruments)));
        }
        catch (Exception ex)
        {
            // A failed read or parse is only printed, and the list keeps whatever it held before.
            ex.printStackTrace();
        }
    }

    protected void setInstrumentSpinner(final int valueId)
    {
        Spinner spinner=(Spinner)findViewById(R.id.SpinnerInstruments);
        if (instruments==null) {
            instruments = getInstrumentsArrayList(R.raw.instruments);
            loadPurchasedInstruments();
        }
        // The adapter wraps the shared list itself, so names added later appear once
        // notifyDataSetChanged is called.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, instruments);
        mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(mAdapter);

        String instrument = HelperClass.readStringFromFile(valueId);

        // No instrument stored yet: default to the first one and persist it
        if ("".equals(instrument))
        {
            instrument=mAdapter.getItem(0);
            HelperClass.writeStringToFile(valueId,instrument);
        }

        // The position is found by looking up the stored name in the shared list.
        int i=getSelectedInstrument(valueId);
        spinner.setSelection(i);
        addBaseInstrument(instrument);
        // Passing -1 as the position makes setSpinner restore each saved index instead of forcing
        // one.
        setSpinner(R.id.SpinnerKeys,true,getStartKeyValueId(),-1,instrument);
        setSpinner(R.id.SpinnerSounds,false,getSoundsValueId(),-1,instrument);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // The new instrument is cached before the hook runs, so an override can call
                // setSpinner for it because setSpinner reads the cache.
                addBaseInstrument(parent.getSelectedItem().toString());
                instrumentSpinnerAction(parent,pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void addBaseInstrument(String instrument) {
        if (!baseInstrumentHashMap.containsKey(instrument))
        {
            baseInstrumentHashMap.put(instrument,new BaseInstrument(instrument,this));
        }
    }

    protected int getSelectedInstrument(int valueId)
    {
        String instrument = HelperClass.readStringFromFile(valueId);
        return instruments.indexOf(instrument);
    }

    protected void setKeysAndStartWithVisibility(String instrument)
    {
        // Passing 0 forces the first key and the first sound rather than the saved indices.
        setSpinner(R.id.SpinnerKeys,true, getStartKeyValueId(),0,instrument);
        setSpinner(R.id.SpinnerSounds,false,getSoundsValueId(),0,instrument);
    }

    /**
     * setSpinner fills the spinner from the cached instrument: its key names when hasKeys is true,
     * otherwise its sound names. The instrument must already be in baseInstrumentHashMap.
     */
    protected void setSpinner(final int viewId,boolean hasKeys,final int valueId,int pos,String instrument)
    {
        ArrayAdapter<String> adapter;
        Spinner spinner=(Spinner)findViewById(viewId);
        if (hasKeys)
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, baseInstrumentHashMap.get(instrument).keys_name);
        else {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, baseInstrumentHashMap.get(instrument).sounds.toArrayListString());
        }

        // Disable the spinner's row when there is nothing to choose from
        ViewGroup vg=(ViewGroup)spinner.getParent();
        // Every child of the spinner's parent, not just the spinner, is enabled or disabled, so
        // the whole row greys out when the list is empty.
        int vgChildCount=vg.getChildCount();
        boolean setEnable = adapter.getCount() != 0;
        for (int i=0;i<vgChildCount;i++)
            vg.getChildAt(i).setEnabled(setEnable);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        if (pos!=-1)
        {
            spinner.setSelection(pos);
        }
        else {
            // This restores the index saved under valueId.
            spinner.setSelection(HelperClass.readIntFromFile(valueId));
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                spinnerAction(valueId,viewId,pos,parent);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * This is an empty hook, called after a new instrument has been cached. Subclasses override it
     * to persist the choice or refresh dependent spinners.
     */
    protected void instrumentSpinnerAction(AdapterView<?> parent, int pos)
    {}

    protected void spinnerAction(int valueId,int viewId,int pos,AdapterView<?> parent)
    {}

    /**
     * The default -1 stands for no stored value. Subclasses return their own file value ids.
     */
    protected int getStartKeyValueId()
    {
        return -1;
    }

    protected int getSoundsValueId()
    {
        return -1;
    }

    protected void setLinearLayoutClickable(int linearLayoutId,View.OnClickListener onClickListener)
    {
        LinearLayout ll=(LinearLayout)findViewById(linearLayoutId);
        ll.setClickable(true);
        ll.setOnClickListener(onClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_BOUGHT is handled here. Purchases are reloaded into the shared list, and
        // the instrument adapter that wraps it is told to redraw.
        switch (requestCode) {
            case REQUEST_BOUGHT:
                loadPurchasedInstruments();
                mAdapter.notifyDataSetChanged();
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // adView stays null unless a subclass assigns one, so each lifecycle call checks for null
        // first.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
