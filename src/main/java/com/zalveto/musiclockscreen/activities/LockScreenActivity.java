/*
 * Runs a lock screen that unlocks when the sequence of notes the user plays on an instrument
 * matches the stored pattern. onCreate reads its settings through HelperClass, builds the
 * BaseLockScreen, registers receivers for the clock, battery and ringer mode, and loads the
 * instrument. Input collects in the inherited clicks string, and a pair of handlers set up in
 * setHandlers leads it into checkPassword. Attempt counters are static, so a suspension started
 * after too many wrong patterns carries over to a new instance in the same process. A proximity
 * sensor drives a pocket mode that blocks input, and a phone state listener mutes the instrument
 * during calls.
 */
package com.zalveto.musiclockscreen.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveto.baselockscreen.BaseLockScreen;
import com.zalveto.baselockscreen.BasePinConfirmLayout;
import com.zalveto.baselockscreen.PinInterface;
import com.zalveto.baselockscreen.SlideToUnlockView;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.LockService;
import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.instruments.InstrumentFetcher;

import java.util.Calendar;
import java.util.Date;

/**
 * Listens for keys on the root view through onKey, and for the proximity sensor to switch pocket
 * mode on and off.
 */
@SuppressWarnings("deprecation")
public class LockScreenActivity extends InstrumentBaseActivity implements
		View.OnKeyListener, SensorEventListener {
	/**
	 * Number of back key presses that leave pocket mode. The same value is formatted into the
	 * pocket mode description toast.
	 */
	private static final int POCKET_MODE_LIMIT = 3;
	private static final String TAG = "LockActivity";
	/**
	 * With tries starting at 1 and a limit of 5, four wrong patterns raise tries to 5, and the
	 * fifth wrong pattern starts the suspension.
	 */
	private static int numberOfTriesAllowed = 5;
	private static int numberOfTries = 1;
	/**
	 * Suspension length in seconds, compared with getElapesTime, which also works in whole
	 * seconds.
	 */
	private static int timeSuspend = 30;
	/**
	 * Wall-clock millis of the last check. A value of 0 makes the elapsed time huge, so no
	 * suspension is in force.
	 */
	private static long lastWrongPassword = 0;
	/**
	 * A value of -1 means no start time was passed in, and validateTime then never finishes the
	 * activity.
	 */
	public static long startTime = -1;
	public static int taskId = -1;
	public BaseLockScreen mBaseLockScreen;
	/**
	 * Prefix of the info line, rebuilt on each battery broadcast by getBatteryState.
	 */
	private String BatteryState = "";
	private BroadcastReceiver mBroadcastReceiverTime;
	private BroadcastReceiver mBroadcastReceiverBattery;
	private BroadcastReceiver mBroadcastReceiverRingerMode;
	private boolean mForceMute = false;
	private ImageButton mImageButtonMute;

	/**
	 * Proximity readings from -4 to 4 inclusive count as covered and trigger pocket mode.
	 */
	private static final int SENSOR_SENSITIVITY = 4;
	private SlideToUnlockView mSlideToUnlockView;
	private SensorManager mSensorManager;
	private Sensor mProximity;
	private boolean mPocketMode = false;
	/**
	 * Cleared once the user escapes pocket mode with the back key, and set again only by a new
	 * instance.
	 */
	private boolean mAllowPocketMode = true;
	private int mBackCounter = 0;

	/**
	 * ON and OFF follow the automatic mute rules in changeMuteState. The FORCED values are set by
	 * the mute button and override those rules.
	 */
	private SoundsState mForceSounds = SoundsState.ON;

	// restores the info line after a wrong pattern message
	Handler WrongPatternHandler = new Handler();
	/**
	 * Posted 5000 ms after a wrong pattern. It copies the date view's colours back onto the info
	 * line, undoing the red.
	 */
	Runnable wrongPatternRunnable = new Runnable() {
		@Override
		public void run() {
			_tvInfo.setTextColor(_tvDate.getTextColors());
			_tvInfo.setText(BatteryState + getOwnerInfo());
		}
	};

	// counts down the suspension after too many wrong patterns
	Handler TryAgainHandler = new Handler();
	/**
	 * Reposts itself every second while the suspension lasts. Because elapsed time is rounded down
	 * to whole seconds, with timeSuspend 30 it ends once 31 seconds have passed, then resets tries
	 * and re-enables checking.
	 */
	Runnable TryAgainRunnable = new Runnable() {
		@Override
		public void run() {
			if (getElapesTime() > timeSuspend) {
				_tvInfo.setText(BatteryState + getOwnerInfo());
				numberOfTries = 1;
				toCheck = true;
			} else {
				_tvInfo.setText(BatteryState + getTryAgainString());
				TryAgainHandler.postDelayed(TryAgainRunnable, 1000);
			}
		}
	};

	/**
	 * Releases any held key through returnKeyUp when focus is lost, then forwards the change to
	 * the base lock screen.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (!hasFocus) {
			returnKeyUp();
		}
		mBaseLockScreen.onWindowsFocusChange(hasFocus);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// mView is set before super.onCreate runs, so the base activity's onCreate already sees
		// it.
		mView = getLayoutInflater().inflate(R.layout.main, null);

		super.onCreate(savedInstanceState);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		final RelativeLayout mLayout = (RelativeLayout) this
				.findViewById(R.id.mainLayout);

		// Initiate BaseLockscreen
		if (HelperClass.readBooleanFromFile(R.string.FileValueShowToolbar))
			mBaseLockScreen = new BaseLockScreen(this, mView,
					new StateListener(), mLayout,
					HelperClass
							.readBooleanFromFile(R.string.FileValueAdFree));
		else
			mBaseLockScreen = new BaseLockScreen(this, mView,
					new StateListener());

		mImageButtonMute = (ImageButton) this
				.findViewById(R.id.imageButtonMute);

		// Swipe to Unlock initiation
		mSlideToUnlockView = (SlideToUnlockView) this
				.findViewById(R.id.slideToUnlock);

		// The slide view's visibility is checked later to decide whether the clock, date, battery
		// info and ads are mirrored into it.
		if (HelperClass
				.readBooleanFromFile(R.string.FileValueShowSlideView)) {
			mSlideToUnlockView.setVisibility(View.VISIBLE);
			mSlideToUnlockView
					.setToolbarVisibility(
							HelperClass
									.readBooleanFromFile(R.string.FileValueShowToolbar),
							HelperClass
									.readBooleanFromFile(R.string.FileValueAdFree));

			setImageViewBackground(mSlideToUnlockView.getImageViewBackground());

		}

		mDrawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
		// The pin view

		pin_view = (BasePinConfirmLayout) this
				.findViewById(R.id.left_drawer);

		// The clock becomes a tap target for recovery only while no recovery value is stored.
		if (!HelperClass.isFileContainsValue(R.string.FileValueRecovery)) {
			View clickableViewClock = this
					.findViewById(R.id.ClickableViewClock);
			clickableViewClock.setOnClickListener(new BaseLockScreen.RecoveryHandler(
					_tvTime, clickableViewClock, mDrawerLayout, pin_view) {
				@Override
				public void initExtra() {
				}
			});
		}
		mView.setOnKeyListener(this);
		// change pattern type
		quickUnlock = HelperClass
				.readBooleanFromFile(R.string.FileValueConfirmButton);
		// if a start time is given
		startTime = getIntent().getLongExtra("startTime", -1);
		// The first result is ignored. The check before createInstrument below skips instrument
		// setup when the activity is already finishing.
		validateTime();

		initBroadcastReceiver();
		mForceMute = HelperClass
				.readBooleanFromFile(R.string.FileValueMuteLock);

		changeMuteState(BaseLockScreen.callState);

		startKey = HelperClass.readIntFromFile(R.string.FileValueStartKey);
		instrument = HelperClass
				.readStringFromFile(R.string.FileValueInstrument);

		// An extra "kill" equal to 1 restarts LockService.
		if (getIntent() != null) {
			if (getIntent().hasExtra("kill")
					&& getIntent().getExtras().getInt("kill") == 1)
				startService(new Intent(this, LockService.class));
		}

		// Reuses the static try counter. A new instance created during a suspension starts the
		// countdown at once, and the countdown ends right away if the time has already run out.
		toCheck = numberOfTries < numberOfTriesAllowed;
		if (!toCheck) {
			TryAgainHandler.removeCallbacks(TryAgainRunnable);
			_tvInfo.setTextColor(_tvDate.getTextColors());
			TryAgainHandler.postDelayed(TryAgainRunnable, 0);
		}

		setHandlers();

		toShowDialog = false;

		// A true result means validateTime has already called finish, so no instrument or pin view
		// is set up.
		if (!validateTime()) {

			if (!createInstrument(InstrumentFetcher.getInstrument(
					HelperClass.readIntFromFile(R.string.FileValueSounds),
					startKey, instrument, this))) {
				Toast.makeText(this, this.getString(R.string.error_loading_instrument), Toast.LENGTH_LONG)
						.show();
				finish();
			} else {

				// initiate my Pin view
				PinInterface pinInterface = new PinInterface(quickUnlock, this) {
					@Override
					public void setTimeAndDate(TextView _tvDate,
							TextView _tvTime) {
					}
				};
				pin_view.setPinInterface(pinInterface);

				// The pin drawer is stretched to the full window width.
				DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) pin_view
						.getLayoutParams();
				params.width = windowWidth;
				pin_view.setLayoutParams(params);

				// on Sliding
				mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

					@Override
					public void onDrawerStateChanged(int stauts) {

					}

					@Override
					public void onDrawerSlide(View drawerView, float slideArg) {
					}

					@Override
					public void onDrawerOpened(View drawerView) {
						// An open drawer is unlocked so it can be swiped shut. On close it is
						// locked shut again so it can't be swiped open, and the partly typed pin
						// and any held key are cleared.
						mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
					}

					@Override
					public void onDrawerClosed(View drawerView) {

						mDrawerLayout
								.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
						pin_view.resetPin();
						returnKeyUp();
					}
				});

				taskId = this.getTaskId();

				// toggle sounds
				if (HelperClass
						.readBooleanFromFile(R.string.FileValueShowToolbar)) {
					mImageButtonMute.setVisibility(View.VISIBLE);
					toggleButtonSounds();
					mImageButtonMute.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only ad-free users can toggle. Either ON state becomes OFF_FORCED
							// and either OFF state becomes ON_FORCED. For example, ON becomes
							// OFF_FORCED, and changeMuteState then sets toMute to true.
							if (HelperClass
									.readBooleanFromFile(R.string.FileValueAdFree)) {
								switch (mForceSounds) {
								case OFF:
								case OFF_FORCED:
									mForceSounds = SoundsState.ON_FORCED;
									break;
								case ON:
								case ON_FORCED:
									mForceSounds = SoundsState.OFF_FORCED;
									break;

								}

								toggleButtonSounds();

								changeMuteState(false);
							} else {
								mBaseLockScreen
										.showCustomToast(getString(R.string.toolbarNoAdFreePopup));
							}
						}
					});

				}

				// draw ads
				if (showAdsOnLockScreen()) {
					// The ad is placed only in the slide view, so no ad is shown when that view is
					// hidden.
					if (mSlideToUnlockView.getVisibility() == View.VISIBLE)
						adView = BaseActivity.createAd(this,
								mSlideToUnlockView
										.getLinearLayoutAdView(),
								this.getString(R.string.ad_id_black));

				}
			}
		}
	}

	/**
	 * Keeps a persistent counter modulo the interval. With an interval of 3, the counter goes 0→1
	 * (no ad), 1→2 (no ad), 2→0 (ad), so every third lock screen shows an ad. Ad-free users and an
	 * interval of 0 never get ads, and the counter is left unwritten in those cases.
	 */
	protected boolean showAdsOnLockScreen() {
		if (!HelperClass
				.readBooleanFromFile(R.string.FileValueAdFree)) {
			int adsCounter = HelperClass.readIntFromFile(R.string.FileValueLockAdCounter);
			int adsInterval = HelperClass.readIntFromFile(R.string.FileValueLockAdInterval);
			if (adsInterval != 0) {

				adsCounter = (adsCounter + 1) % adsInterval;
				HelperClass.writeIntToFile(R.string.FileValueLockAdCounter, adsCounter);
				if (adsCounter == 0)
					return true;
			}
		}
		return false;
	}

	/**
	 * Sets the mute icon from the current sound state: sounds-off for either OFF value and
	 * sounds-on for either ON value.
	 */
	private void toggleButtonSounds() {

		switch (mForceSounds) {
		case OFF:
		case OFF_FORCED:
			mImageButtonMute.setBackgroundResource(R.drawable.ic_sounds_off);
			break;
		case ON:
		case ON_FORCED:
			mImageButtonMute.setBackgroundResource(R.drawable.ic_sounds_on);
			break;

		}

	}

	private void setHandlers() {
		/**
		 * When quick unlock is enabled, unlocks right away if the typed
		 * pattern already matches; otherwise schedules the delayed check.
		 */

		fastCheckPasswordHandler = new Handler();
		// Cancels any pending delayed check first, so each new input restarts the wait. A mismatch
		// here neither counts a try nor clears clicks; both are left to the delayed check.
		fastCheckPasswordRunnable = new Runnable() {

			@Override
			public void run() {

				patternCheckHandler.removeCallbacks(patternCheckRunnable);

				if (quickUnlock && toCheck && clicks.length() > 1) {
					String pattern = HelperClass.readStringFromFile(R.string.FileValuePattern);
					if (pattern.equals(clicks)) {
						mBaseLockScreen.setToRestart(false);
						lastWrongPassword = 0;
						HelperClass
								.deleteStringFromFile(R.string.FileValueRecovery);
						finish();
						return;
					}
				}
				patternCheckHandler.postDelayed(patternCheckRunnable, sleepTime);
			}
		};

		/**
		 * delay for to check the password after limited time to make sure
		 * they finished typing the password.
		 */
		patternCheckHandler = new Handler();
		// Does nothing when quickUnlock is false.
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
		if (toCheck && clicks.length() > 1) {
			lastWrongPassword = System.currentTimeMillis();
			String pattern = HelperClass.readStringFromFile(R.string.FileValuePattern);

			if (pattern.equals(clicks)) {

				mBaseLockScreen.setToRestart(false);
				lastWrongPassword = 0;
				HelperClass
						.deleteStringFromFile(R.string.FileValueRecovery);
				finish();

			} else {
				// At the limit, the countdown starts, the 5-second restore is cancelled so it
				// can't overwrite the countdown text, and checking stays off until
				// TryAgainRunnable ends.
				if (numberOfTries >= numberOfTriesAllowed) {
					TryAgainHandler.removeCallbacks(TryAgainRunnable);
					_tvInfo.setTextColor(_tvDate.getTextColors());
					TryAgainHandler.postDelayed(TryAgainRunnable, 0);
					// make handler to reset it back to normal after finish
					// waiting
					WrongPatternHandler.removeCallbacks(wrongPatternRunnable);
					lastWrongPassword = System.currentTimeMillis();
					Toast.makeText(this,
							getString(R.string.wrongPassword) + "\n" + getWrongPatternString(),
							Toast.LENGTH_LONG).show();
					toCheck = false;
				} else {
					numberOfTries++;
					_tvInfo.setTextColor(Color.RED);
					_tvInfo.setText(getString(R.string.WrongPattern));
					// make handler to reset it back to normal after 5 seconds
					WrongPatternHandler.removeCallbacks(wrongPatternRunnable);
					WrongPatternHandler.postDelayed(wrongPatternRunnable, 5000);
				}

			}

		}
		clicks = "";
	}

	/**
	 * Updates the mute state from the forced sound setting, the call state
	 * and the ringer mode
	 */
	private void changeMuteState(boolean isCallingOrDialing) {

		switch (mForceSounds) {
		case OFF_FORCED:
			toMute = true;
			break;
		case ON_FORCED:
			toMute = false;
			break;
		case ON:
		case OFF:
			toMute = isCallingOrDialing || getMuteStatus() || mForceMute;
			if (toMute)
				mForceSounds = SoundsState.OFF;
			else
				mForceSounds = SoundsState.ON;
			break;

		}

		toggleButtonSounds();

		setDateAndMutedText();
	}

	/*
	 * Sets the clock the first time the title is initialised
	 */
	@Override
	protected void initTitle(int titleHeight) {
		// Clears the clock area's colour and border and shows the current time, mirrored into the
		// slide view's clock when it is visible.
		final RelativeLayout dr = (RelativeLayout) this
				.findViewById(R.id.RelativeLayoutClock);
		setViewColorAndBorder(Color.TRANSPARENT, Color.TRANSPARENT, dr);

		String clock = _sdfWatchTime.format(new Date());
		_tvTime.setText(clock);
		if (mSlideToUnlockView.getVisibility() == View.VISIBLE) {
			mSlideToUnlockView.getLockClockView().setClock(clock);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the slide view is showing or pocket mode is on, every key is swallowed by
		// returning true without acting on it.
		boolean result = true;

		if (mSlideToUnlockView.getVisibility() != View.VISIBLE && !mPocketMode) {
			switch (keyCode) {
			// Volume control
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Volume keys change the music stream only when the instrument isn't muted.
				if (!toMute)
					audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_RAISE,
							AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				if (!toMute)
					audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_LOWER,
							AudioManager.FLAG_SHOW_UI);
				break;
			case KeyEvent.KEYCODE_BACK:
				// With the fallback setting on, back locks the pin drawer open.
				if (HelperClass.readBooleanFromFile(R.string.FileValueFallBack))
					mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
				break;
			default:
				result = mBaseLockScreen.onKeyDown(keyCode);
			}
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mBaseLockScreen.onKeyUp(keyCode);
	}

	/**
	 * Receive when the time, the battery or the ringer mode has changed
	 * 
	 */
	private void initBroadcastReceiver() {

		// Fires once a minute. While a recovery value is stored it replaces the main clock, but
		// the slide view still gets the real time.
		mBroadcastReceiverTime = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
					String clock = _sdfWatchTime.format(new Date());
					if (!HelperClass
							.isFileContainsValue(R.string.FileValueRecovery))
						_tvTime.setText(clock);
					else
						_tvTime.setText(HelperClass.readStringFromFile(R.string.FileValueRecovery));

					if (mSlideToUnlockView.getVisibility() == View.VISIBLE)
						mSlideToUnlockView.getLockClockView().setClock(clock);

					setDateAndMutedText();
				}
			}
		};
		mBroadcastReceiverBattery = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				getBatteryState(intent);

				// A shown wrong-pattern message is left in place for wrongPatternRunnable to
				// restore. During a suspension the countdown text is refreshed instead.
				if (toCheck) {

					if (!_tvInfo.getText()
							.equals(getString(R.string.WrongPattern))) {
						_tvInfo.setText(BatteryState + getOwnerInfo());
					}

				} else {
					_tvInfo.setText(BatteryState + getTryAgainString());
				}

				if (mSlideToUnlockView.getVisibility() == View.VISIBLE) {
					mSlideToUnlockView.getLockClockView().setInfo(
							BatteryState + getOwnerInfo());
				}
			}
		};

		// Recomputes muting with the current call flag whenever the ringer mode changes.
		mBroadcastReceiverRingerMode = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				changeMuteState(BaseLockScreen.callState);
			}
		};

		registerAllReceivers();

	}

	private void setDateAndMutedText() {
		// Adds the muted suffix only to the main date. The slide view always gets the plain date.
		String date = _month_date.format(new Date());
		if (toMute) {
			_tvDate.setText(date + " - " + getString(R.string.InstrumentMuted));
		} else {
			_tvDate.setText(date);
		}
		if (mSlideToUnlockView.getVisibility() == View.VISIBLE)
			mSlideToUnlockView.getLockClockView().setDate(date);
	}

	/**
	 * Called from onDestroy. The null checks cover receivers that were never created.
	 */
	private void unregisterAllReceivers() {
		if (mBroadcastReceiverTime != null)
			unregisterReceiver(mBroadcastReceiverTime);

		if (mBroadcastReceiverBattery != null)
			unregisterReceiver(mBroadcastReceiverBattery);

		if (mBroadcastReceiverRingerMode != null)
			unregisterReceiver(mBroadcastReceiverRingerMode);

	}

	private void registerAllReceivers() {
		registerReceiver(mBroadcastReceiverTime, new IntentFilter(
				Intent.ACTION_TIME_TICK));
		// Battery changes are a sticky broadcast, so registering delivers the current level and
		// status right away.
		registerReceiver(mBroadcastReceiverBattery, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		IntentFilter filter = new IntentFilter(
				AudioManager.RINGER_MODE_CHANGED_ACTION);
		registerReceiver(mBroadcastReceiverRingerMode, filter);

	}

	/**
	 * get teh battery state and write it to the BatteryState
	 * 
	 * @param intent
	 */
	private void getBatteryState(Intent intent) {
		String updateString = "";
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
			updateString = "Charging" + ", ";
		}

		else if (status == BatteryManager.BATTERY_STATUS_FULL) {
			updateString = "Charged" + ", ";
		} else if (level < 15) {
			updateString = "Low Battery" + ", ";

		}

		updateString += String.valueOf(level) + "%";

		BatteryState = updateString;
	}

	private String getWrongPatternString() {
		// Builds the toast text from the attempt limit and the suspension length.
		return getString(R.string.PatternError) + " "
				+ numberOfTriesAllowed + " "
				+ getString(R.string.PatternError2) + " " + timeSuspend + " "
				+ getString(R.string.Seconds);
	}

	private final String getTryAgainString() {
		// Shows the seconds left. For example, a wrong check 12 seconds ago with a 30-second
		// suspension gives 18.
		return " - " + getString(R.string.TryAgain) + " "
				+ (timeSuspend - getElapesTime()) + " "
				+ getString(R.string.Seconds);

	}

	private final String getOwnerInfo() {
		// Newlines in the owner text are turned into spaces to keep the info line on one line.
		if (HelperClass.readBooleanFromFile(R.string.FileValueShowOwnerInfo))
			return " - " + HelperClass.readStringFromFile(R.string.FileValueOwnerInfo)
					.replaceAll("\n", " ");
		return "";
	}

	private long getElapesTime() {
		// Whole seconds since the last check, using integer division.
		return (System.currentTimeMillis() - lastWrongPassword) / 1000;

	}

	/*
	 * returns if teh mobile is in a specific profile and the profile is muted
	 */
	public boolean getMuteStatus() {
		// Only vibrate and silent ringer modes consult the mute setting. The normal mode never
		// mutes.
		boolean muteState = false;
		int ringerMode = audio.getRingerMode();
		switch (ringerMode) {
		case (AudioManager.RINGER_MODE_VIBRATE):
		case (AudioManager.RINGER_MODE_SILENT):
			muteState = HelperClass.readBooleanFromFile(R.string.FileValueMute);
		}

		return muteState;
	}

	/**
	 * Back is ignored on the lock screen
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		mBaseLockScreen.onPause();
		mSlideToUnlockView.onPause();

		// The proximity listener is registered again in onResume.
		mSensorManager.unregisterListener(this);

	}

	@Override
	protected void onUserLeaveHint() {
		mBaseLockScreen.onUserLeaveHint();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		mBaseLockScreen.onUserInteraction();
	}

	@Override
	@SuppressLint("Recycle")
	protected void onStop() {
		super.onStop();

		// Drops any pending check and partial input, so a pattern can't be finished after the
		// screen returns.
		patternCheckHandler.removeCallbacks(patternCheckRunnable);

		clicks = "";

		if (mDrawerLayout != null && pin_view != null
				&& mDrawerLayout.isDrawerOpen(pin_view)) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			mDrawerLayout.closeDrawers();
		}

		// The slide view is shown again, so the next time the screen appears it starts on the
		// slide view.
		if (HelperClass.readBooleanFromFile(R.string.FileValueShowSlideView)) {
			mSlideToUnlockView.setVisibility(View.VISIBLE);
		}

		returnKeyUp();

		mBaseLockScreen.onStop();
	}

	/**
	 * call the methods onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped entirely when validateTime has finished the activity. The communication audio
		// mode and speakerphone set here are undone in onDestroy.
		if (!validateTime()) {

			mBaseLockScreen.onResume();
			mSlideToUnlockView.onResume();

			audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

			audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audio.setSpeakerphoneOn(true);
			// An expired suspension restores the full number of tries.
			if (getElapesTime() > timeSuspend)
				numberOfTries = 1;
			
			
			mSensorManager.registerListener(this, mProximity,
					SensorManager.SENSOR_DELAY_NORMAL);

			mBackCounter = 0;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rechecks the start time, so a restarted screen closes if the time hasn't come yet.
		validateTime();

	}

	/**
	 * Verify if time is applicable
	 */
	@Override
	public boolean validateTime() {
		// Finishes and returns true only when a start time is set, it lies in the future, and the
		// screen is on. For example, with a start 60 seconds away and the screen on, the activity
		// closes. With the screen off, it stays.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (startTime != -1) {
			Calendar now = Calendar.getInstance();
			if (now.getTimeInMillis() < startTime && pm.isScreenOn()) {
				finish();
				return true;
			}

		}
		return false;
	}

	@Override
	public void finish() {

		// The base lock screen is told first, before the activity finishes.
		mBaseLockScreen.finish();
		super.finish();
	}

	/**
	 * Release the views, receivers and handlers when the activity is
	 * destroyed
	 */
	@Override
	public void onDestroy() {
		// Hands the base lock screen the pattern key and the service class, stops the countdown,
		// restores the normal audio mode, then releases views, receivers and the key listener.
		mBaseLockScreen.onDestroy(R.string.FileValuePattern, LockService.class);

		TryAgainHandler.removeCallbacks(TryAgainRunnable);
		audio.setMode(AudioManager.MODE_NORMAL);
		mBaseLockScreen.removeViews();
		unregisterAllReceivers();
		taskId = -1;

		mView.setOnKeyListener(null);
		mView = null;

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		mBaseLockScreen.onStart();
		// Reattaches the key listener, which onDestroy removes.
		mView.setOnKeyListener(this);
	}

	/**
	 * Forced values are set only by the mute button. changeMuteState switches only between ON and
	 * OFF.
	 */
	private enum SoundsState {
		ON_FORCED, ON, OFF, OFF_FORCED
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean result = false;

		if (mSlideToUnlockView.getVisibility() != View.VISIBLE) {
			if (mPocketMode) {
				// pressing back repeatedly leaves pocket mode
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_DOWN)
						mBackCounter++;
					if (mBackCounter >= POCKET_MODE_LIMIT) {
						mAllowPocketMode = false;
						setPocketMode(false);
					}
				}
				result = true;
			} else if (keyCode == KeyEvent.KEYCODE_BACK) {

				if (HelperClass.readBooleanFromFile(R.string.FileValueFallBack)) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {

						if (mDrawerLayout.isDrawerOpen(pin_view)) {
							mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
							mDrawerLayout.closeDrawers();
						} else
							mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
					}
				}
			} else {
				if (event.getAction() == KeyEvent.ACTION_DOWN)
					result = onKeyDown(keyCode, event);
				else
					result = onKeyUp(keyCode, event);
			}
		}
		return result;
	}

	@Override
	protected boolean shouldCheckPassword() {
		// Pocket mode suppresses checking, sound and marking of input.
		return super.shouldCheckPassword() && !mPocketMode;
	}

	@Override
	protected boolean shouldPlaySound() {
		return super.shouldPlaySound() && !mPocketMode;
	}

	@Override
	protected boolean shouldMark() {
		return !mPocketMode;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A covered sensor enters pocket mode only while it is allowed. An uncovered sensor always
		// leaves pocket mode.
		if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

			if (event.values[0] >= -SENSOR_SENSITIVITY
					&& event.values[0] <= SENSOR_SENSITIVITY) {
				if (mAllowPocketMode)
					setPocketMode(true);
			} else {
				setPocketMode(false);
			}
		}
	}

	private void setPocketMode(boolean val) {
		// The back counter restarts only when the mode actually changes, so repeated sensor events
		// don't wipe progress.
		if (mPocketMode != val)
			mBackCounter = 0;

		mPocketMode = val;
		if (mPocketMode) {
			mBaseLockScreen.showCustomToast(getString(R.string.PocketMode),
					String.format(getString(R.string.PocketModeDesc),
							POCKET_MODE_LIMIT), -1);

		} else {
			mBaseLockScreen.cancelCustomToast();
		}
		mBaseLockScreen.setPocketMode(val);

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * IDLE acts only after a tracked call, bringing the screen to front and unmuting. RINGING and
	 * OFFHOOK mute and set the shared call flag, and OFFHOOK also cancels a pending pattern check.
	 */
	class StateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {

			case TelephonyManager.CALL_STATE_IDLE:
				if (BaseLockScreen.callState) {
					BaseLockScreen.callState = false;
					mBaseLockScreen.bringToFront();

					changeMuteState(false);

				}
				break;
			// Incoming call.
			case TelephonyManager.CALL_STATE_RINGING:
				changeMuteState(true);
				BaseLockScreen.callState = true;
				mBaseLockScreen.onCallRinging();
				break;
			// Call in progress.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				patternCheckHandler.removeCallbacks(patternCheckRunnable);
				BaseLockScreen.callState = true;
				changeMuteState(true);
				mBaseLockScreen.onCallOffHook();
				break;
			}
		}
	}

}
