/*
 * Plays an instrument chosen by intent extras as free practice, with no password involved. The
 * extras arrive from the practice settings screen; a failed instrument load shows a message and
 * closes. Password checking is switched off by clearing toCheck, leaving checkPassword empty and
 * installing a runnable that does nothing, so any check the base class schedules has no effect.
 * onStart reports a screen view named after the instrument to the analytics tracker, and onStop
 * closes the activity.
 */
package com.zalveto.musiclockscreen.activities;

import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.MusicLockApplication;
import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.instruments.InstrumentFetcher;

public class PracticeModeActivity extends InstrumentBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(toAddAdView())
			requestNewInterstitial();
		
		_tvDate.setVisibility(View.GONE);
		_tvInfo.setVisibility(View.GONE);

		findViewById(R.id.LinearLayoutAdView).setVisibility(View.VISIBLE);
		if (!HelperClass.readBooleanFromFile(R.string.FileValueAdFree))
			adView = BaseActivity.createAd(this, R.id.LinearLayoutAdView, getString(R.string.ad_id_black));

		// Missing extras fall back to key 0 and sounds 0; instrument has no default and may be
		// null.
		startKey = getIntent().getIntExtra("startKey", 0);
		instrument = getIntent().getStringExtra("instrument");
		_tvTime.setText(getString(R.string.practiceMode));

		if (!createInstrument(InstrumentFetcher.getInstrument(getIntent().getIntExtra("sounds", 0), startKey,
				instrument, this))) {
			Toast.makeText(this, getString(R.string.error_loading_instrument), Toast.LENGTH_LONG).show();
			finish();
		}

		// The empty runnable still has to exist because onStop removes it from
		// patternCheckHandler.
		toCheck = false;
		patternCheckHandler = new Handler();
		patternCheckRunnable = new Runnable() {
			@Override
			public void run() {
			}
		};
	}

	@Override
	protected void checkPassword() {}

	@Override
	protected void initTitle(int titleHeight) {
		_tvTime.setTextSize(30);
		if (adView != null)
			_tvTime.setHeight(titleHeight - adView.getHeight());
		else
			_tvTime.setHeight(titleHeight);
		_tvTime.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		_tvTime.setPadding(0, 0, 0, 12);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		// Back closes the activity, then leaves the switch and returns false.
		case KeyEvent.KEYCODE_BACK:
			finish();
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return true;
		}
		return false;
	}


	@Override
	public void onStart() {
		super.onStart();
		Tracker t = ((MusicLockApplication) getApplication()).getTracker();
		// The instrument name is part of the screen name so practice on each instrument is counted
		// separately.
		t.setScreenName("practice - " + instrument);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	@Override
	protected void onStop() {
		// Leaving the screen always ends practice rather than keeping the activity around.
		patternCheckHandler.removeCallbacks(patternCheckRunnable);
		finish();
		super.onStop();
	}
}
