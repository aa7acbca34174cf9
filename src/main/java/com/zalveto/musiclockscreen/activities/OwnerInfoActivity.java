/*
 * Lets the user switch the lock screen's owner line on or off and edit its text. Both are loaded
 * from the HelperClass store when the screen is created. Each change is written back at once, so
 * there is no save step. The toolbar's up arrow closes the screen.
 */
package com.zalveto.musiclockscreen.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.R;

/**
 * The owner info line of the lock screen: whether it shows and its text, each stored as it
 * changes.
 */
public class OwnerInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.owner_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CheckBox show = (CheckBox) findViewById(R.id.checkBoxShowOwnerInfo);
        // The stored value is applied before the listener is attached, so loading it does not
        // write it straight back.
        show.setChecked(HelperClass.readBooleanFromFile(R.string.FileValueShowOwnerInfo));
        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                HelperClass.writeBooleanToFile(R.string.FileValueShowOwnerInfo, isChecked);
            }
        });

        EditText info = (EditText) findViewById(R.id.editTextOwnerInfo);
        // The text is also set before the watcher is added, so the loaded value does not trigger a
        // write.
        info.setText(HelperClass.readStringFromFile(R.string.FileValueOwnerInfo));
        info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit and rewrites the whole text each time, so an emptied
                // box stores an empty string.
                HelperClass.writeStringToFile(R.string.FileValueOwnerInfo, s.toString());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity but still passes the item on to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
