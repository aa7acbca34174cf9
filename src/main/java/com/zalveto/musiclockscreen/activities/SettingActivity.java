/*
 * Builds the lock-screen settings screen: each checkbox, spinner and row is loaded from
 * HelperClass storage, and user changes are written back, usually with an analytics event when the
 * value really changes. Sensitive changes (start key, instrument, turning the lock off) first
 * launch ModifyAndVerifyPasswordActivity, and onActivityResult then commits or rolls back the
 * widget by request code. Enabling the lock passes through overlay permission, runtime permissions
 * and password setup before LockService is restarted. A bound billing service checks owned
 * purchases on connect and runs the ad-free purchase, which unlocks the customization rows and
 * hides ads.
 */
package com.zalveto.musiclockscreen.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalveto.baselockscreen.BaseLockScreen;
import com.zalveto.helperlib.AboutPopupWindow;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.helperlib.RateMyApp;
import com.zalveto.helperlib.util.PermissionsUtil;
import com.zalveto.musiclockscreen.LockService;
import com.zalveto.musiclockscreen.MusicLockApplication;
import com.zalveto.musiclockscreen.R;
import com.zalveto.musiclockscreen.instruments.BuyInstrument;
import com.zalveto.musiclockscreen.instruments.BuyInstrumentList;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseSettingsActivity {


    /**
     * Kept as a field because the permission callbacks, the posted startup check and several
     * activity results all toggle the same start-service checkbox after onCreate.
     */
    private CheckBox mCbStartService;

    /**
     * One-shot flag telling the start-service listener to ignore the next change it sees. It is
     * set just before a programmatic setChecked, so that change neither writes state nor opens
     * another verification screen.
     */
    private boolean fromDisable = false;

    /**
     * Runtime permissions requested once the lock is being enabled and overlay permission is
     * already held.
     */
    private static final String[] PERMISSIONS = {android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE};
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_RESULT_CODE = 0;
    /**
     * Request code for the overlay-permission screen; its only job is to stay distinct from the
     * other request codes handled in onActivityResult.
     */
    private static final int ON_ACTIVITY_RESULT_PERMISSION_SYSTEM_OVERLAY = 60000;
    /**
     * False after the overlay permission had to be requested; requestPermissions then passes null
     * title and description instead of the explanatory strings.
     */
    private boolean wasSystemAlertPermission = true;

    /**
     * Null until the billing service connects and again after it disconnects.
     */
    IInAppBillingService mService;
    /**
     * Bound in onCreate; on connect it wraps the binder and immediately reconciles owned purchases
     * with local storage.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            checkBoughtItems();
        }
    };

    /**
     * Request code under which the purchase flow's result comes back to onActivityResult.
     */
    private static final int INAPP_BILLING = 1001;
    /**
     * Product id of the ad-free purchase; every other owned product id is treated as an
     * instrument.
     */
    static final String AD_FREE_SKU = "general_support";

    /**
     * Passed to getBuyIntent with each ad-free purchase request.
     */
    private String developerPayload = "DEVELOPER_PAYLOAD_PLACEHOLDER";

    private static final String KEY_INTERSTITIAL_AD = "InterstitialAd";
    private static final String  KEY_LOCK_AD_INTERVAL = "lockAdInterval";

    /**
     * Created near the end of onCreate; the About row only uses it on click, which can only happen
     * after onCreate has returned.
     */
    AboutPopupWindow aboutPopupWindow;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be set before any findViewById in the setup helpers below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        ((MusicLockApplication) getApplication()).refreshTagContainer();

        // The toolbar is kept in mToolbar because onStart reads its title as the analytics screen
        // name.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Set up first so mCbStartService is assigned before anything else, such as the posted
        // runnable below, can toggle it.
        setStartServiceCheckBox();

        setMuteCheckBox();

        // Plain boolean checkboxes: the stored value (no default is written) is shown, and each
        // change is saved with an analytics event.
        setcheckBox(R.string.FileValueMuteLock, R.id.checkBoxMuteLock, R.string.analytics_value_mute_lock);

        setcheckBox(R.string.FileValueLowSecurity, R.id.checkBoxLowSecurity, R.string.analytics_value_low_security);

        setLauncherCheckBox();

        setInstrumentSpinner();

        gotPassword();

        // Both customization checkboxes default to true when unset, and are made unclickable with
        // their rows routed to buyAdFree when ad-free is not bought.
        setCustomizationCheckBox(R.id.checkBoxCustomizationShowToolbar, R.string.FileValueShowToolbar, R.id.LinearLayoutCustomizationShowToolbar, R.string.analytics_value_show_toolbar);

        setCustomizationCheckBox(R.id.checkBoxCustomizationShowSlide, R.string.FileValueShowSlideView, R.id.LinearLayoutCustomizationShowSlide, R.string.analytics_value_show_slide);

        setStartOnBootCheckBox();

        setConfirmButtonCheckBox();


        // Must run after the PIN has been stored, because it forces fallback off when no PIN
        // exists.
        setFallBackCheckBox();

        gotPIN();

        // Opens practice mode with the currently saved instrument, start key and sounds, so
        // practice matches the live lock.
        Button practiceCurrent = (Button) findViewById(R.id.ButtonPracticeModeCurrent) ;
        practiceCurrent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PracticeModeActivity.class);
                int startKey = HelperClass.readIntFromFile(R.string.FileValueStartKey);
                String instrument = HelperClass.readStringFromFile(R.string.FileValueInstrument);
                // An empty stored instrument, for example before one has ever been picked, falls
                // back to "Piano".
                if(instrument.equals(""))
                    instrument = "Piano";
                intent.putExtra("instrument", instrument);
                intent.putExtra("startKey", startKey);
                intent.putExtra("sounds",HelperClass.readIntFromFile(R.string.FileValueSounds));
                startActivity(intent);
            }
        });
        Button practiceCustom = (Button) findViewById(R.id.ButtonPracticeModeCustom) ;
        practiceCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PracticeSettingActivity.class);
                startActivity(intent);
            }
        });

        setLinearLayoutClickable(R.id.LinearLayoutChangePassword, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, ModifyAndVerifyPasswordActivity.class);
                startActivity(intent);
            }
        });

        setLinearLayoutClickable(R.id.LinearLayoutSetPin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, SetPinActivity.class);
                startActivity(intent);
            }
        });


        setLinearLayoutClickable(R.id.LinearLayoutOwnerInfo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, OwnerInfoActivity.class);
                startActivity(i);
            }
        });

        setLinearLayoutClickable(R.id.LinearLayoutAbout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aboutPopupWindow.startPopup(findViewById(R.id.LinearLayoutAbout));
            }
        });

        // The handler opens a single-choice dialog and writes the chosen delay; the text below
        // shows the current choice at startup.
        setLinearLayoutClickable(R.id.LinearLayoutAutomatically, new setAutomaticallyLock());

        String[] automatically = getAutomatically();

        // The stored value is a delay, not an index; it is mapped back to its position in the
        // array, e.g. 300 gives index 6.
        int selectedIndex = getSelectedAutomatically(HelperClass.readIntFromFile(R.string.FileValueAutomaticallyDelayLock));

        TextView tv = (TextView) findViewById(R.id.TextBoxAutomatically);
        tv.setText(automatically[selectedIndex] + " " + getString(R.string.automaticallyLockDesc));


        aboutPopupWindow = new AboutPopupWindow(this);

        //in-app-billing
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The package is set so the bind intent resolves only to the Play Store billing service;
        // the connection callback then calls checkBoughtItems.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);


        // Without the ad-free purchase an ad is created in the main layout; with it, the buy row
        // is hidden instead.
        if (!HelperClass.readBooleanFromFile(R.string.FileValueAdFree)) {
            adView = createAd(this, R.id.LinearLayout_main_setting, getString(R.string.ad_id_white));
        } else {
            findViewById(R.id.LinearLayoutAdFree).setVisibility(View.GONE);
        }


        // The row still gets a click listener when hidden; buyAdFree re-applies the bought state
        // if it is ever clicked.
        View adFree = findViewById(R.id.LinearLayoutAdFree);
        adFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyAdFree();
            }
        });

        setLinearLayoutClickable(R.id.LinearLayoutCustomizationBackground, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The background setting is gated behind the ad-free purchase; without it the tap
                // starts the purchase. The event label records which case applied.
                if (HelperClass.readBooleanFromFile(R.string.FileValueAdFree)) {
                    Intent i = new Intent(SettingActivity.this, BackgroundSettingActivity.class);
                    startActivity(i);
                } else
                    buyAdFree();
                Tracker t = ((MusicLockApplication) getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.analytics_cat_settings))
                        .setAction(getString(R.string.analytics_value_background))
                        .setLabel(HelperClass.readBooleanFromFile(R.string.FileValueAdFree) + "").build());
            }
        });

        // Posted so it runs after onCreate returns and the listeners are attached. If the lock is
        // enabled but overlay permission was revoked, the checkbox is unchecked instead, which
        // runs its listener.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (HelperClass.readBooleanFromFile(R.string.FileValueStartService)) {
                    if(PermissionsUtil.hasSystemAlertPermission(SettingActivity.this)){
                        Intent i = new Intent(SettingActivity.this, LockService.class);
                        i.putExtra("fromSettings", true);
                        startService(i);
                    }
                    else{
                        mCbStartService.setChecked(false);
                    }
                }
            }
        });
    }

    /**
     * Reconciles Play Store purchases with the stored instrument list. Stored list parse errors
     * fall back to an empty list; any billing error, including a failed remote call, is printed
     * and ignored.
     */
    public void checkBoughtItems(){//check if items bought
        BuyInstrumentList boughtInstruments;
        try {
            boughtInstruments = new BuyInstrumentList(HelperClass.readStringFromFile(R.string.FileValuePurchasedInstruments));
        } catch (Exception ex) {
            boughtInstruments = new BuyInstrumentList();
            ex.printStackTrace();
        }
        try {
            // Billing API version 3 for one-time "inapp" products; a null continuation token asks
            // for the first page.
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            // Response code 0 is success; any other code leaves local state untouched.
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                boolean isChanged = false;
                // The item list and the data list are indexed in parallel, so index i refers to
                // the same purchase in both.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String sku = ownedSkus.get(i);
                    Log.i("debug", sku + " already bought");

                    // The ad-free product only flips the ad-free state; it is never added to the
                    // instrument list.
                    if (sku.equals(AD_FREE_SKU))
                        setUpAlreadyBought();
                    else {
                        String instrumentName = BuyInstrument.getInstrumentName(sku);
                        // Only instruments not yet recorded mark the list as changed, so a repeat
                        // sync with nothing new writes nothing.
                        if (!boughtInstruments.contains(new BuyInstrument(instrumentName, 0))) {
                            isChanged = true;
                            boughtInstruments.add(new BuyInstrument(sku, this));
                        }
                    }
                }
                // The list is saved, reloaded into the spinner data and the adapter refreshed only
                // when something was added.
                if (isChanged) {
                    HelperClass.writeStringToFile(R.string.FileValuePurchasedInstruments, boughtInstruments.toString());
                    loadPurchasedInstruments(boughtInstruments);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When enabling, the rows' buy-ad-free click listeners are removed so tapping a row no longer
     * starts a purchase; in both cases the two customization checkboxes become clickable or not.
     */
    private void setShowToolbarEnable(boolean enable){
        if(enable){
            findViewById(R.id.LinearLayoutCustomizationShowToolbar).setOnClickListener(null);
            findViewById(R.id.LinearLayoutCustomizationShowSlide).setOnClickListener(null);
        }
        findViewById(R.id.checkBoxCustomizationShowToolbar).setClickable(enable);
        findViewById(R.id.checkBoxCustomizationShowSlide).setClickable(enable);
    }



    /**
     * Applied after a purchase is confirmed or found: stores the ad-free flag, hides the buy row
     * and any ad, and unlocks the customization checkboxes.
     */
    public void setUpAlreadyBought(){

        HelperClass.writeBooleanToFile(R.string.FileValueAdFree, true);

        findViewById(R.id.LinearLayoutAdFree).setVisibility(View.GONE);

        setShowToolbarEnable(true);
        // adView is only created when the app was not ad-free at startup.
        if(adView != null)
            adView.setVisibility(View.GONE);

    }

    /**
     * If already ad-free it just re-applies the bought state. Otherwise it asks the billing
     * service for a buy intent and starts it for an INAPP_BILLING result.
     */
    public void buyAdFree() {
        if (HelperClass.readBooleanFromFile(R.string.FileValueAdFree))
            setUpAlreadyBought();
        else {
            try {
                Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), AD_FREE_SKU, "inapp", developerPayload);
                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                // Any non-zero response, such as the item already being owned, or an exception
                // shows the network error toast instead of the purchase flow.
                if (response == 0) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            INAPP_BILLING, new Intent(), 0, 0, 0);
                } else
                    Toast.makeText(SettingActivity.this, getString(R.string.error_network), Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                Toast.makeText(SettingActivity.this, getString(R.string.error_network), Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        }
    }


    /**
     * The launcher option is only acted on when the checked state differs from what is stored, so
     * restoring it during setup does nothing extra.
     */
    private void setLauncherCheckBox() {

        CheckBox cbLauncher = (CheckBox) findViewById(R.id.checkBoxLauncher);
        cbLauncher.setChecked(HelperClass.readBooleanFromFile(R.string.FileValueEnableLauncher));

        cbLauncher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (HelperClass.readBooleanFromFile(R.string.FileValueEnableLauncher) != isChecked) {
                    if (isChecked) {
                        // Turning the launcher on only prompts for the default launcher if the
                        // lock itself is enabled; otherwise the choice is just stored for later.
                        if (HelperClass.readBooleanFromFile(R.string.FileValueStartService)) {
                            BaseLockScreen.popupLauncher(SettingActivity.this);
                        }
                    } else
                        BaseLockScreen.disableLauncher(SettingActivity.this);
                }
                // Written on every callback, whether or not the value changed.
                HelperClass.writeBooleanToFile(R.string.FileValueEnableLauncher, isChecked);
            }
        });
    }
    /**
     * Fallback depends on a PIN: with none stored it is forced off, and a missing value also
     * defaults to off.
     */
    private void setFallBackCheckBox(){

        boolean fallBack;
        if(!gotPIN()){
            HelperClass.writeBooleanToFile(R.string.FileValueFallBack, false);
        }
        if(HelperClass.isFileContainsValue(R.string.FileValueFallBack))
            fallBack = HelperClass.readBooleanFromFile(R.string.FileValueFallBack);
        else {
            HelperClass.writeBooleanToFile(R.string.FileValueFallBack, false);
            fallBack = false;
        }

        CheckBox cbFallBack = (CheckBox) findViewById(R.id.checkBoxFallback);
        cbFallBack.setChecked(fallBack);
        cbFallBack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (HelperClass.readBooleanFromFile(R.string.FileValueFallBack) != isChecked){

                    // Checking fallback without a PIN opens SetPinActivity, and the
                    // REQUEST_SET_PIN result decides whether fallback stays on; the value is not
                    // written here.
                    if (isChecked && HelperClass.readStringFromFile(R.string.FileValuePIN).equals("")) {
                        startActivityForResult(new Intent(SettingActivity.this, SetPinActivity.class), REQUEST_SET_PIN);
                    } else {
                        Tracker t = ((MusicLockApplication) getApplication()).getTracker();
                        t.send(new HitBuilders.EventBuilder()
                                .setCategory(getString(R.string.analytics_cat_settings))
                                .setAction(getString(R.string.analytics_value_fallback))
                                .setLabel(isChecked + "").build());
                        HelperClass.writeBooleanToFile(R.string.FileValueFallBack, isChecked);
                    }
                }
            }
        });

    }

    /**
     * Maps a stored delay to its index in the automatically-lock array, the inverse of the switch
     * in setAutomaticallyLock. An unknown delay, say 45, shows as index 0.
     */
    public int getSelectedAutomatically(int selected) {
        int i;
        switch (selected) {
            case 0:
                i = 0;
                break;
            case 5:
                i = 1;
                break;
            case 15:
                i = 2;
                break;
            case 30:
                i = 3;
                break;
            case 60:
                i = 4;
                break;
            case 120:
                i = 5;
                break;
            case 300:
                i = 6;
                break;
            case 600:
                i = 7;
                break;
            case 1800:
                i = 8;
                break;
            default:
                i = 0;
                break;
        }

        return i;
    }

    /**
     * Loads the string-array resource through ArrayAdapter only to copy its items out as strings;
     * the layout argument 0 is never used to draw views.
     */
    public String[] getAutomatically() {
        ArrayAdapter<CharSequence> array = ArrayAdapter.createFromResource(this, R.array.automatically_lock_array, 0);

        String[] types = new String[array.getCount()];
        for (int i = 0; i < array.getCount(); i++) {
            types[i] = array.getItem(i).toString();
        }
        return types;
    }



    @Override
    protected void spinnerAction(int valueId, int viewId, int pos, AdapterView<?> parent) {

        // Changing the start key while a pattern exists must be verified first. The flow continues
        // in onActivityResult under REQUEST_VERIFY, and the new position is not written here.
        if (viewId == R.id.SpinnerKeys && pos != HelperClass.readIntFromFile(valueId) && (HelperClass.readStringFromFile(R.string.FileValuePattern) != "")) {
            Intent intent = new Intent(this, ModifyAndVerifyPasswordActivity.class);
            intent.putExtra("verifyPassword", true);
            startActivityForResult(intent, REQUEST_VERIFY);
        } else {
            // The event is only sent on a real change, and its action is always the sound label
            // whichever spinner fired.
            if (HelperClass.readIntFromFile(valueId) != pos) {
                Tracker t = ((MusicLockApplication) getApplication()).getTracker();
                t.send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.analytics_cat_settings))
                        .setAction(getString(R.string.analytics_value_sound))
                        .setLabel(parent.getSelectedItem().toString()).build());
            }
            HelperClass.writeIntToFile(valueId, pos);
        }
    }



    @Override
    protected int getStartKeyValueId() {
        return R.string.FileValueStartKey;
    }

    @Override
    protected int getSoundsValueId() {
        return R.string.FileValueSounds;
    }


    @Override
    protected void instrumentSpinnerAction(AdapterView<?> parent, int pos) {
        // Without a password the instrument is saved and applied at once. Otherwise a change
        // starts verification, and REQUEST_CHANGED_INSTRUMENT later saves it and resets key and
        // sounds.
        if (HelperClass.readStringFromFile(R.string.FileValuePattern) == "") {//no password set
            HelperClass.writeStringToFile(R.string.FileValueInstrument, parent.getSelectedItem().toString());
            setKeysAndStartWithVisibility(parent.getSelectedItem().toString());

            Tracker t = ((MusicLockApplication) getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.analytics_cat_settings))
                    .setAction(getString(R.string.analytics_value_instrument))
                    .setLabel(parent.getSelectedItem().toString()).build());
        } else {
            // Reselecting the stored instrument, e.g. when the spinner is restored after a cancel,
            // does not trigger another verification.
            if (!HelperClass.readStringFromFile(R.string.FileValueInstrument).equals(parent.getSelectedItem())) {
                Intent intent = new Intent(this, ModifyAndVerifyPasswordActivity.class);
                intent.putExtra("verifyPassword", true);
                startActivityForResult(intent, REQUEST_VERIFY_FOR_INSTRUMENT);
            }
        }
    }

    private void setInstrumentSpinner() {
        setInstrumentSpinner(R.string.FileValueInstrument);
    }

    /**
     * Mute defaults to true and that default is written on first run, so later reads agree with
     * the checkbox.
     */
    private void setMuteCheckBox() {
        boolean toMute;

        if (HelperClass.isFileContainsValue(R.string.FileValueMute))
            toMute = HelperClass.readBooleanFromFile(R.string.FileValueMute);

        else {
            HelperClass.writeBooleanToFile(R.string.FileValueMute, true);
            toMute = true;
        }

        CheckBox cbMute = (CheckBox) findViewById(R.id.checkBoxMute);
        cbMute.setChecked(toMute);
        cbMute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (HelperClass.readBooleanFromFile(R.string.FileValueMute) != isChecked) {
                    Tracker t = ((MusicLockApplication) getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.analytics_cat_settings))
                            .setAction(getString(R.string.analytics_value_mute))
                            .setLabel(isChecked + "").build());
                }
                HelperClass.writeBooleanToFile(R.string.FileValueMute, isChecked);
            }
        });
    }

    /**
     * Unlike the other helpers, no default is written: the checkbox shows whatever
     * readBooleanFromFile returns for an unset value.
     */
    private void setcheckBox(final int stringId, int viewId, final int analyticId) {
        boolean checked = HelperClass.readBooleanFromFile(stringId);
        final CheckBox checkBox = (CheckBox) findViewById(viewId);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (HelperClass.readBooleanFromFile(stringId) != isChecked) {
                    Tracker t = ((MusicLockApplication) getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.analytics_cat_settings))
                            .setAction(getString(analyticId))
                            .setLabel(isChecked + "").build());
                }
                HelperClass.writeBooleanToFile(stringId, isChecked);
            }
        });
    }

    /**
     * Customization options default to true. Without the ad-free purchase the parent row starts a
     * purchase on tap and setShowToolbarEnable(false) makes both customization checkboxes
     * unclickable.
     */
    private void setCustomizationCheckBox(final int checkboxId, final int fileValueId, int parentId, final int analyticsId) {
        final boolean checked;
        if (HelperClass.isFileContainsValue(fileValueId))
            checked = HelperClass.readBooleanFromFile(fileValueId);
        else {
            HelperClass.writeBooleanToFile(fileValueId, true);
            checked = true;
        }
        CheckBox checkBox = (CheckBox) findViewById(checkboxId);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (HelperClass.readBooleanFromFile(fileValueId) != isChecked) {
                    Tracker t = ((MusicLockApplication) getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.analytics_cat_settings))
                            .setAction(getString(analyticsId))
                            .setLabel(isChecked + "").build());
                }
                HelperClass.writeBooleanToFile(fileValueId, isChecked);
            }
        });

        if(!HelperClass.readBooleanFromFile(R.string.FileValueAdFree)){
            findViewById(parentId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    buyAdFree();
                }
            });
            setShowToolbarEnable(false);
        }
    }

    /**
     * The listener is the central path for enabling or disabling the lock, and several request
     * codes in onActivityResult feed back into it by setting the checkbox.
     */
    private void setStartServiceCheckBox() {
        boolean startService = HelperClass.readBooleanFromFile(R.string.FileValueStartService);

        mCbStartService = (CheckBox) findViewById(R.id.checkBoxStartService);
        mCbStartService.setChecked(startService);
        mCbStartService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Consumes the flag so the programmatic change from a cancelled disable or a
                // recovery is not treated as user input.
                if (fromDisable) {
                    fromDisable = false;
                } else if (isChecked && !PermissionsUtil.hasSystemAlertPermission(SettingActivity.this)){
                    wasSystemAlertPermission = false;
                    mCbStartService.setChecked(false);
                    PermissionsUtil.requestSystemAlertPermission(SettingActivity.this, ON_ACTIVITY_RESULT_PERMISSION_SYSTEM_OVERLAY, getString(R.string.permissions_request_title), getString(R.string.permissions_request_desc));
                }
                else {
                    if(isChecked){
                        requestPermissions();
                        wasSystemAlertPermission = true;
                    }
                    // With no password the box is reverted and the password-setup screen opens;
                    // REQUEST_SET_PASSWORD re-checks it on success, which runs this listener
                    // again.
                    if (!gotPassword()) {
                        mCbStartService.setChecked(false);

                        Intent intent = new Intent(SettingActivity.this, ModifyAndVerifyPasswordActivity.class);
                        startActivityForResult(intent, REQUEST_SET_PASSWORD);
                    } else {

                        // The stored flag is written before the service is started or the disable
                        // is verified, and the event is only sent when it changes.
                        if (HelperClass.readBooleanFromFile(R.string.FileValueStartService) != isChecked) {
                            Tracker t = ((MusicLockApplication) getApplication()).getTracker();
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.analytics_cat_settings))
                                    .setAction(getString(R.string.analytics_value_enable_loc))
                                    .setLabel(isChecked + "").build());

                            HelperClass.writeBooleanToFile(R.string.FileValueStartService, isChecked);
                        }
                        if (isChecked) {
                            // If this app's launcher is not default, the explanation dialog runs
                            // first and restarts the service when confirmed.
                            if (!BaseLockScreen.isMyLauncherDefault(SettingActivity.this))
                                setLockDesc();
                            else {
                                restartService(true);
                            }
                        } else {
                            // Disabling requires verification; on cancel,
                            // REQUEST_VERIFY_FOR_DISABLE re-checks the box through fromDisable and
                            // restores the stored flag.
                            Intent intent = new Intent(SettingActivity.this, ModifyAndVerifyPasswordActivity.class);
                            intent.putExtra("verifyPassword", true);
                            startActivityForResult(intent, REQUEST_VERIFY_FOR_DISABLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Non-cancellable, so the service is only restarted through its OK button, which also offers
     * the launcher picker if the launcher option is on.
     */
    public void setLockDesc() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);
        builder.setMessage(getString(R.string.setLockDesc))
                .setCancelable(false)
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        restartService(true);

                        if (HelperClass.readBooleanFromFile(R.string.FileValueEnableLauncher) && !BaseLockScreen.isMyLauncherDefault(SettingActivity.this)) {
                            BaseLockScreen.popupLauncher(SettingActivity.this);
                        }
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Stops and then starts LockService with the same intent, so a running instance is replaced
     * rather than left running, and the "fromSettings" extra reaches the new start.
     */
    public void restartService(boolean toStartActivity){
        Intent i = new Intent(SettingActivity.this, LockService.class);
        i.putExtra("fromSettings", toStartActivity);
        stopService(i);

        startService(i);

        Toast.makeText(SettingActivity.this, getString(R.string.activated), Toast.LENGTH_SHORT).show();

    }

    /**
     * Defaults to true, and unlike most checkboxes here it only writes when the value actually
     * changed.
     */
    private void setConfirmButtonCheckBox() {
        boolean quickUnlock;
        if (HelperClass.isFileContainsValue(R.string.FileValueConfirmButton))
            quickUnlock = HelperClass.readBooleanFromFile(R.string.FileValueConfirmButton);
        else {
            HelperClass.writeBooleanToFile(R.string.FileValueConfirmButton, true);
            quickUnlock = true;
        }

        CheckBox cbQuickUnlock = (CheckBox) findViewById(R.id.checkBoxCheckPassword);
        cbQuickUnlock.setChecked(quickUnlock);
        cbQuickUnlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (HelperClass.readBooleanFromFile(R.string.FileValueConfirmButton) != isChecked) {
                    Tracker t = ((MusicLockApplication) getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.analytics_cat_settings))
                            .setAction(getString(R.string.analytics_value_quick_unlock))
                            .setLabel(isChecked + "").build());
                    HelperClass.writeBooleanToFile(R.string.FileValueConfirmButton, isChecked);
                }
            }
        });
    }

    /**
     * Start-on-boot defaults to false, and that default is written on first run.
     */
    private void setStartOnBootCheckBox() {
        boolean startOnBoot;
        if (HelperClass.isFileContainsValue(R.string.FileValueStartOnBoot))
            startOnBoot = HelperClass.readBooleanFromFile(R.string.FileValueStartOnBoot);
        else {
            HelperClass.writeBooleanToFile(R.string.FileValueStartOnBoot, false);
            startOnBoot = false;
        }
        CheckBox cbStartOnBoot = (CheckBox) findViewById(R.id.checkBoxStartOnBoot);
        cbStartOnBoot.setChecked(startOnBoot);
        cbStartOnBoot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (HelperClass.readBooleanFromFile(R.string.FileValueStartOnBoot) != isChecked) {

                    Tracker t = ((MusicLockApplication) getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.analytics_cat_settings))
                            .setAction(getString(R.string.analytics_value_start_on_boot))
                            .setLabel(isChecked + "").build());
                }
                HelperClass.writeBooleanToFile(R.string.FileValueStartOnBoot, isChecked);
            }
        });
    }


    /**
     * Used by the start-service flow and onCreate to tell whether a password has been set.
     */
    private boolean gotPassword(){
        return HelperClass.readStringFromFile(R.string.FileValuePattern) != "" ;
    }

    /**
     * Used by the fallback setup and REQUEST_SET_PIN to tell whether a PIN exists.
     */
    private boolean gotPIN(){
        return HelperClass.readStringFromFile(R.string.FileValuePIN) != "" ;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Several request codes form two-step chains: verify first, then
        // ModifyAndVerifyPasswordActivity applies the change. A failure at either step puts the
        // widget back to the stored value.
        switch (requestCode) {
            case REQUEST_VERIFY:
                if (resultCode == RESULT_OK) {
                    Spinner spinner = (Spinner) findViewById(R.id.SpinnerKeys);

                    Intent intent = new Intent(this, ModifyAndVerifyPasswordActivity.class);
                    // The new start key is passed as the spinner position, and it is only stored
                    // once REQUEST_CHANGED returns OK.
                    intent.putExtra("newKey", spinner.getSelectedItemPosition());
                    startActivityForResult(intent, REQUEST_CHANGED);
                } else {
                    Spinner spinner = (Spinner) findViewById(R.id.SpinnerKeys);
                    // Resetting the spinner to the stored position keeps the UI in line with
                    // storage when verification is cancelled.
                    spinner.setSelection(HelperClass.readIntFromFile(R.string.FileValueStartKey));
                }
                break;
            case REQUEST_CHANGED:
                if (resultCode == RESULT_OK)
                    HelperClass.writeIntToFile(R.string.FileValueStartKey, ((Spinner) findViewById(R.id.SpinnerKeys)).getSelectedItemPosition());
                else {
                    Spinner spinner = (Spinner) findViewById(R.id.SpinnerKeys);
                    spinner.setSelection(HelperClass.readIntFromFile(R.string.FileValueStartKey));
                }
                break;
            case REQUEST_VERIFY_FOR_INSTRUMENT:
                if (resultCode == RESULT_OK) {
                    Spinner spinner = (Spinner) findViewById(R.id.SpinnerInstruments);

                    Intent intent = new Intent(this, ModifyAndVerifyPasswordActivity.class);
                    intent.putExtra("newInstrument", spinner.getSelectedItem().toString());
                    startActivityForResult(intent, REQUEST_CHANGED_INSTRUMENT);
                } else {
                    Spinner spinner = (Spinner) findViewById(R.id.SpinnerInstruments);
                    spinner.setSelection(getSelectedInstrument());
                }
                break;
            case REQUEST_CHANGED_INSTRUMENT:
                if (resultCode == RESULT_OK) {
                    Spinner spinner = (Spinner) findViewById(R.id.SpinnerInstruments);

                    HelperClass.writeStringToFile(R.string.FileValueInstrument, spinner.getSelectedItem().toString());
                    // Start key and sounds are reset to 0 with the new instrument, and the
                    // spinners below are moved to match.
                    HelperClass.writeIntToFile(R.string.FileValueStartKey, 0);
                    HelperClass.writeIntToFile(R.string.FileValueSounds, 0);
                    setKeysAndStartWithVisibility(spinner.getSelectedItem().toString());

                    Tracker t = ((MusicLockApplication) getApplication()).getTracker();
                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.analytics_cat_settings))
                            .setAction(getString(R.string.analytics_value_instrument))
                            .setLabel(spinner.getSelectedItem().toString()).build());

                    Spinner spinnerKeys = (Spinner) findViewById(R.id.SpinnerKeys);
                    spinnerKeys.setSelection(0);
                    Spinner spinnerSounds = (Spinner) findViewById(R.id.SpinnerSounds);
                    spinnerSounds.setSelection(0);
                } else {
                    Spinner spinner = (Spinner) findViewById(R.id.SpinnerInstruments);
                    spinner.setSelection(getSelectedInstrument());
                }
                break;
            case REQUEST_SET_PASSWORD:
                if (resultCode == RESULT_OK)
                    ((CheckBox) findViewById(R.id.checkBoxStartService)).setChecked(true);
                break;
            case REQUEST_SET_PIN:
                // The result code is ignored; whether a PIN now exists decides if fallback is
                // stored as on or the checkbox is unchecked.
                if (gotPIN()) {
                    HelperClass.writeBooleanToFile(R.string.FileValueFallBack, true);
                } else {
                    CheckBox ckb = (CheckBox) findViewById(R.id.checkBoxFallback);
                    ckb.setChecked(false);
                }
                break;
            case REQUEST_VERIFY_FOR_DISABLE:
                if (resultCode == RESULT_OK) {
                    // The stored flag was already set to false in the listener; this completes the
                    // disable by stopping the service and turning the launcher off.
                    Intent i = new Intent(this, LockService.class);

                    stopService(i);
                    BaseLockScreen.disableLauncher(this);

                } else {
                    // Set before setChecked so the listener skips this programmatic re-check
                    // instead of starting another verification.
                    fromDisable = true;
                    mCbStartService.setChecked(true);
                    HelperClass.writeBooleanToFile(R.string.FileValueStartService, true);
                }
                break;
            case INAPP_BILLING:

                if (resultCode == RESULT_OK) {
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    // A missing response code reads as 1, so it counts as an error rather than
                    // success.
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 1);
                    if(responseCode != 0){
                        Toast.makeText(SettingActivity.this, getString(R.string.errorNetwork), Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        // Only the ad-free product is handled here; other product ids are ignored
                        // by this result.
                        if(sku.equals(AD_FREE_SKU)){
                            setUpAlreadyBought();
                            Toast.makeText(SettingActivity.this, getString(R.string.adFreeBought), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ON_ACTIVITY_RESULT_PERMISSION_SYSTEM_OVERLAY:
                // Once overlay permission is granted, the flow continues with the runtime
                // permissions. Otherwise a dialog offers to open the overlay settings again under
                // the same request code.
                if (PermissionsUtil.hasSystemAlertPermission(this)) {
                    requestPermissions();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
                    builder.setMessage(R.string.system_permissions_desc)
                            .setTitle(R.string.system_permissions_title)
                            .setCancelable(false)
                            .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    PermissionsUtil.requestSystemAlertPermission(SettingActivity.this, ON_ACTIVITY_RESULT_PERMISSION_SYSTEM_OVERLAY, null, null);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            default:
                break;

        }
        // Called after the switch for every request code, including the early return path being
        // skipped only for a failed purchase.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private int getSelectedInstrument() {
        return getSelectedInstrument(R.string.FileValueInstrument);
    }

    /**
     * Sends a screen view named after the toolbar title, then lets RateMyApp count the start and
     * maybe show its dialog.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        Tracker t = ((MusicLockApplication) getApplication()).getTracker();
        t.setScreenName(mToolbar.getTitle().toString());
        t.send(new HitBuilders.AppViewBuilder().build());

        RateMyApp.onStart(this);
        RateMyApp.showRateDialogIfNeeded(this, ((MusicLockApplication) getApplication()).getTracker());

    }

    @Override
    protected void onResume() {
        // The presence of the recovery value forces the lock off: the stored flag is cleared, the
        // service stopped and both lock checkboxes unchecked.
        if (HelperClass.isFileContainsValue(R.string.FileValueRecovery)) {
            CheckBox cbStartService = (CheckBox) findViewById(R.id.checkBoxStartService);
            // The flag equals the old checked state. If the box was checked, setChecked(false)
            // fires the listener, which consumes the flag; if it was not, no callback fires and
            // the flag stays false.
            fromDisable = cbStartService.isChecked();
            cbStartService.setChecked(false);
            HelperClass.writeBooleanToFile(R.string.FileValueStartService, false);
            stopService(new Intent(this, LockService.class));
            CheckBox cb = (CheckBox) findViewById(R.id.checkBoxFallback);
            cb.setChecked(false);
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Only unbinds once the service has connected.
        if (mService != null) {
            unbindService(mServiceConn);
        }
        super.onDestroy();

    }

    /**
     * The explanatory title and description are shown only when overlay permission was already
     * held; right after the overlay request nulls are passed.
     */
    private void requestPermissions(){
        if(wasSystemAlertPermission)
            PermissionsUtil.requestPermission(this, PERMISSIONS, PERMISSION_RESULT_CODE, getString(R.string.permissions_request_title), getString(R.string.permissions_request_desc));
        else
            PermissionsUtil.requestPermission(this, PERMISSIONS, PERMISSION_RESULT_CODE, null, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_RESULT_CODE: {
                // If request is cancelled, the result arrays are empty.
                boolean allowedPermissions = grantResults.length > 0;
                for(int grantResult : grantResults){
                    if(grantResult == PackageManager.PERMISSION_DENIED){
                        allowedPermissions = false;
                        break;
                    }
                }
                if (!allowedPermissions) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog);
                    builder.setMessage(R.string.permissions_not_granted)
                            .setTitle(R.string.permissions_not_granted_title)
                            .setCancelable(false)
                            .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Dismissing still checks the box, so the lock is enabled even
                                    // with these permissions denied.
                                    mCbStartService.setChecked(true);
                                }
                            })
                            .setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    requestPermissions();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    // Checking the box runs the start-service listener again now that permissions
                    // are granted.
                    mCbStartService.setChecked(true);
                }
            }
        }
    }


    /**
     * Click handler for the automatically-lock row. It shows the options from getAutomatically
     * with the stored delay preselected, then stores the chosen delay and updates the summary
     * text.
     */
    public class setAutomaticallyLock implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String[] array = getAutomatically();
            int selectedIndex = getSelectedAutomatically(HelperClass.readIntFromFile(R.string.FileValueAutomaticallyDelayLock));

            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
            builder.setTitle(R.string.automaticallyLock);
            builder.setSingleChoiceItems(array, selectedIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Maps the chosen index back to a delay, the inverse of
                    // getSelectedAutomatically; index 4 stores 60, and an index outside 0 to 8
                    // stores 0.
                    int delayTime = 0;
                    switch (item) {
                        case 0:
                            delayTime = 0;
                            break;
                        case 1:
                            delayTime = 5;
                            break;
                        case 2:
                            delayTime = 15;
                            break;
                        case 3:
                            delayTime = 30;
                            break;
                        case 4:
                            delayTime = 60;
                            break;
                        case 5:
                            delayTime = 120;
                            break;
                        case 6:
                            delayTime = 300;
                            break;
                        case 7:
                            delayTime = 600;
                            break;
                        case 8:
                            delayTime = 1800;
                            break;
                        default:
                            break;
                    }

                    TextView tv = (TextView) findViewById(R.id.TextBoxAutomatically);
                    tv.setText(array[item] + " " + getString(R.string.automaticallyLockDesc));
                    HelperClass.writeIntToFile(R.string.FileValueAutomaticallyDelayLock, delayTime);

                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            // The cancel button only closes the dialog and leaves the stored delay unchanged.
            alert.setButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();
        }
    }
}
