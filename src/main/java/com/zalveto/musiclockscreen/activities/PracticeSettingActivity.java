/*
 * A settings screen where the user picks an instrument, start key and sound set for practice, each
 * remembered under its own stored value. The settings base class fills the spinners; the overrides
 * here supply the practice storage keys and decide what is written when a spinner changes. The
 * Start button reads the three current spinner selections and launches PracticeModeActivity with
 * them as extras, which that activity reads back in onCreate. An ad is added unless the ad-free
 * value is stored.
 */
package com.zalveto.musiclockscreen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.google.android.gms.ads.AdSize;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.R;

public class PracticeSettingActivity extends BaseSettingsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practice_setting);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		setInstrumentSpinner(R.string.FileValuePracticeInstrument);

		Button btn = (Button) findViewById(R.id.ButtonStart);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent startPractice = new Intent(PracticeSettingActivity.this, PracticeModeActivity.class);
				Spinner spinner = (Spinner) findViewById(R.id.SpinnerInstruments);
				// The instrument is passed by its displayed name, while key and sounds are passed
				// as spinner positions that PracticeModeActivity treats as numbers.
				startPractice.putExtra("instrument", spinner.getSelectedItem().toString());
				spinner = (Spinner) findViewById(R.id.SpinnerKeys);
				startPractice.putExtra("startKey", spinner.getSelectedItemPosition());
				spinner = (Spinner) findViewById(R.id.SpinnerSounds);
				startPractice.putExtra("sounds", spinner.getSelectedItemPosition());
				startActivity(startPractice);
			}
		});

		if (!HelperClass.readBooleanFromFile(R.string.FileValueAdFree))
			adView = createAd(this, R.id.LinearLayout_main_setting, getString(R.string.ad_id_white),
	                AdSize.LARGE_BANNER);
	}

	@Override
	protected void instrumentSpinnerAction(AdapterView<?> view, int position) {
		// The key choices are refreshed only when the picked instrument differs from the stored
		// one, and the new name is then stored so the next pick compares against it.
		if (!HelperClass.readStringFromFile(R.string.FileValuePracticeInstrument)
				.equals(view.getItemAtPosition(position).toString()))
			setKeysAndStartWithVisibility(view.getSelectedItem().toString());

		HelperClass.writeStringToFile(R.string.FileValuePracticeInstrument, view.getItemAtPosition(position).toString());
	}

	@Override
	protected int getStartKeyValueId() {
		return R.string.FileValuePracticeStartKey;
	}

	@Override
	protected int getSoundsValueId() {
		return R.string.FileValuePracticeSounds;
	}

	@Override
	protected void spinnerAction(int valueId, int viewId, int pos, AdapterView<?> parent) {
		// The chosen position itself is stored as the value, so the stored number is a spinner
		// index.
		HelperClass.writeIntToFile(valueId, pos);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes this screen and returns to the previous one.
		if (item.getItemId() == android.R.id.home)
			finish();

		return super.onOptionsItemSelected(item);
	}
}
