/*
 * Reads a PIN from a text box and stores it through HelperClass when the save button is pressed,
 * then finishes with RESULT_OK. An empty entry only shows a toast, and the screen stays open.
 */
package com.zalveto.musiclockscreen.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.R;

/**
 * Stores the PIN that the lock's PIN pad accepts as a fallback to the pattern.
 */
public class SetPinActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_pin);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final EditText pin = (EditText) findViewById(R.id.editTextPin);
        Button save = (Button) findViewById(R.id.buttonSavePin);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = pin.getText().toString();
                // The early return means an empty entry never replaces the stored PIN, and the
                // caller gets no RESULT_OK.
                if (value.isEmpty()) {
                    Toast.makeText(SetPinActivity.this, getString(R.string.pinEmpty), Toast.LENGTH_SHORT).show();
                    return;
                }
                HelperClass.writeStringToFile(R.string.FileValuePIN, value);
                // RESULT_OK tells the starting activity that a PIN was saved. Leaving by the up
                // arrow instead leaves the default cancelled result.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes without saving, whatever the text box holds.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
