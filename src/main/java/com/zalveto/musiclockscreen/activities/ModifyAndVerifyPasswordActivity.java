/*
 * Lets the user check the stored lock password by playing it on an instrument and then set a new
 * one, or, when started with the verifyPassword extra, only check it and return RESULT_OK.
 * onCreate picks the start key, instrument and stored password from intent extras or saved values,
 * and skips straight to new-password entry when there is no stored password to check. The entered
 * sequence in clicks is judged by checkPassword, which moves through two phases: match oldPass,
 * then capture newPass and require an identical repeat before saving it. The two runnables defer
 * that check by sleepTime and accept a correct old password early when quickUnlock is on. In
 * verify mode a pin drawer is also prepared, which the back key can open when the fallback setting
 * is stored.
 */
package com.zalveto.musiclockscreen.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveto.baselockscreen.BasePinConfirmLayout;
import com.zalveto.baselockscreen.PinInterface;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.instruments.InstrumentFetcher;

public class ModifyAndVerifyPasswordActivity extends InstrumentBaseActivity {
	/**
	 * newPass holds the first entry of the new password until it is repeated; oldPass is the
	 * stored password to match, left empty when nothing must be checked first.
	 */
	private String newPass = "", oldPass = "";
	/**
	 * Becomes true once the old password is accepted or skipped, switching checkPassword from
	 * matching to capturing a new password.
	 */
	private boolean newPassword = false;
	public boolean verifyPassword = false, newKeyPassword = false;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// In verify mode a correct entry ends the activity with RESULT_OK instead of moving on to
		// a new password.
		verifyPassword = getIntent().getBooleanExtra("verifyPassword", false);
		// checkPassword is only reached from the runnables below when this stored confirm-button
		// value is true.
		quickUnlock = HelperClass.readBooleanFromFile(R.string.FileValueConfirmButton);

		if (verifyPassword) {
			pin_view = (BasePinConfirmLayout) findViewById(R.id.left_drawer);
			// The pin screen here shows no time or date, so setTimeAndDate is left empty.
			PinInterface pinIntrface = new PinInterface(quickUnlock, this) {
				@Override
				public void setTimeAndDate(TextView time, TextView date) {
					// no need to implement
				}
			};
			pin_view.setPinInterface(pinIntrface);
			DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) pin_view.getLayoutParams();
			// Widening the drawer to windowWidth lets the pin pad cover the whole screen when
			// opened.
			params.width = windowWidth;
			pin_view.setLayoutParams(params);

			mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
				@Override
				public void onDrawerStateChanged(int newState) {
					// no need to check
				}
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					// no need to check
				}
				@Override
				public void onDrawerOpened(View drawerView) {
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					// Locking it closed after each close stops it being swiped open again, and the
					// half-typed pin is cleared.
					mDrawerLayout	.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
					pin_view.resetPin();
					returnKeyUp();
				}
			});
		}

		_tvDate.setVisibility(View.GONE);
		_tvInfo.setVisibility(View.GONE);

		findViewById(R.id.LinearLayoutAdView).setVisibility(View.VISIBLE);
		if (!HelperClass.readBooleanFromFile(R.string.FileValueAdFree))
			adView = BaseActivity.createAd(this, R.id.LinearLayoutAdView, getString(R.string.ad_id_black));

		int newKey = getIntent().getIntExtra("newKey", -1);
		String newInstrument = getIntent().getStringExtra("newInstrument");
		// Three sources: a newKey extra keeps the stored instrument at that key, a newInstrument
		// extra starts that instrument at key 0, otherwise all values come from storage; both
		// extra cases leave oldPass empty.
		if (newKey == -1) {
			if (newInstrument == null) {
				if(toAddAdView())
					requestNewInterstitial();
				startKey = HelperClass.readIntFromFile(R.string.FileValueStartKey);
				instrument = HelperClass.readStringFromFile(R.string.FileValueInstrument);

				// The old password is only demanded when the lock service is enabled or when
				// verifying; otherwise oldPass stays empty.
				if (HelperClass.readBooleanFromFile(R.string.FileValueStartService) || verifyPassword)
					oldPass = HelperClass.readStringFromFile(R.string.FileValuePattern);

			} else {
				startKey = 0;
				instrument = newInstrument;
				oldPass = "";
				newKeyPassword = true;
			}
		}else{
			startKey = newKey;
			instrument = HelperClass.readStringFromFile(R.string.FileValueInstrument);
			oldPass = "";
			newKeyPassword = true;
		}

		// in case of no password is set for lock screen we wish to set new password
		if (oldPass == "")
			setNewPasswordText();
		else
			_tvTime.setText(getString(R.string.insertPassword));

		setHandlers();

		// The instrument uses the stored sounds value; if it cannot be built the user is told and
		// the activity closes.
		if (!createInstrument(InstrumentFetcher.getInstrument(HelperClass.readIntFromFile(R.string.FileValueSounds),
				startKey, instrument, this))) {
			Toast.makeText(this, getString(R.string.error_loading_instrument), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void setHandlers() {
		fastCheckPasswordHandler = new Handler();
		fastCheckPasswordRunnable = new Runnable() {
			@Override
			public void run() {
				// Clearing the pending check first means at most one delayed check is queued at a
				// time.
				patternCheckHandler.removeCallbacks(patternCheckRunnable);
				// Early accept only covers a correct old password in the matching phase; anything
				// else, including any new-password entry, waits sleepTime and then goes through
				// checkPassword.
				if (quickUnlock && (clicks.length() > 1 || newPass != "") && !newPassword && oldPass.equals(clicks)) {
					clicks = "";
					if (verifyPassword) {
						Intent returnIntent = new Intent();
						setResult(RESULT_OK, returnIntent);
						finish();
					} else {
						setNewPasswordText();
					}
				} else {
					patternCheckHandler.postDelayed(patternCheckRunnable, sleepTime);
				}
			}
		};

		patternCheckHandler = new Handler();
		patternCheckRunnable = new Runnable() {
			@Override
			public void run() {
				patternCheckHandler.removeCallbacks(patternCheckRunnable);
				if (quickUnlock)
					checkPassword();
			}
		};
	}

	@Override
	protected void checkPassword() {
		// A one-note entry is rejected unless a first new entry is already held; for example
		// clicks "ab" has length 2 and is judged.
		if (clicks.length() > 1 || newPass != "") {
			if (!newPassword) {
				if (oldPass.equals(clicks)) {
					if (verifyPassword) {
						Intent returnIntent = new Intent();
						setResult(RESULT_OK, returnIntent);
						finish();
					} else
						setNewPasswordText();
				} else {
					showAlertDialog(this, getString(R.string.wrongPassword), getString(R.string.plsTryAgain), false);
				}
			} else {
				// The first entry is stored and a repeat requested; a mismatching repeat discards
				// it so both entries must be made again.
				if (newPass == "") {
					newPass = clicks;
					_tvTime.setText(getString(R.string.confirmPassword));
				} else if (newPass.equals(clicks)) {
					HelperClass.writeStringToFile(R.string.FileValuePattern, newPass);
					Toast.makeText(this, getString(R.string.success) + "\n" + getString(R.string.passwordChanged),
							Toast.LENGTH_LONG).show();
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					finish();
				} else {
					showAlertDialog(this, getString(R.string.dosntMatch), getString(R.string.plsTryAgain), false);
					newPass = "";
					_tvTime.setText(getString(R.string.insertNewPassword));
				}
			}
		} else {
			if (newPassword)
				showAlertDialog(this, getString(R.string.tooShortPassword), getString(R.string.enterNewPassword), false);
			else
				showAlertDialog(this, getString(R.string.wrongPassword), getString(R.string.plsTryAgain), false);
			newPass = "";
		}
		// Every outcome clears clicks so the next attempt starts from an empty sequence.
		clicks = "";
	}

	@Override
	protected void initTitle(int titleHeight) {
		// The title fills the space above the instrument minus any ad; for example titleHeight 200
		// with a 50-pixel ad gives a 150-pixel title.
		_tvTime.setTextSize(30);
		if (adView != null)
			_tvTime.setHeight(titleHeight - adView.getHeight());
		else
			_tvTime.setHeight(titleHeight);
		_tvTime.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		_tvTime.setPadding(0, 0, 0, 12);
	}

	private void setNewPasswordText() {
		_tvTime.setText(getString(R.string.insertNewPassword));
		newPassword = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_BACK:
			// with the fallback enabled, back opens the pin drawer instead of leaving
			if (verifyPassword && HelperClass.readBooleanFromFile(R.string.FileValueFallBack)
					&& !mDrawerLayout.isDrawerOpen(pin_view)) {
				mDrawerLayout.openDrawer(pin_view);
			} else { 
				finish();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Volume key releases are consumed to pair with the presses handled in onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			return true;
		}
		return false;
	}
	
	@Override
	protected void onStop() {
		// Dropping the queued check and finishing on stop means a hidden screen never completes a
		// check later and must be started again.
		patternCheckHandler.removeCallbacks(patternCheckRunnable);
		finish();
		super.onStop();
	}
}
