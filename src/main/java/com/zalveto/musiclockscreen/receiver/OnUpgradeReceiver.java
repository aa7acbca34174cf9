/*
 * On upgrade, names the service to restart and fills in default view settings that are missing.
 */
package com.zalveto.musiclockscreen.receiver;

import android.content.Context;

import com.zalveto.baselockscreen.BaseOnUpgradeReceiver;
import com.zalveto.helperlib.HelperClass;
import com.zalveto.musiclockscreen.LockService;
import com.zalveto.musiclockscreen.R;

public class OnUpgradeReceiver extends BaseOnUpgradeReceiver {

	@Override
	public Class<?> getServiceClass() {
		return LockService.class;
	}

	@Override
	public void doExtraStuff(Context c) {
		// Only when the toolbar setting was never stored: show the toolbar and hide the slide
		// view. Values the user already saved stay as they are.
		if (!HelperClass.isFileContainsValue(R.string.FileValueShowToolbar)) {
			HelperClass.writeBooleanToFile(R.string.FileValueShowToolbar, true);
			HelperClass.writeBooleanToFile(R.string.FileValueShowSlideView,
					false);
		}
	}

}
