package com.zennora.smarthome.activity;

import android.app.Activity;

/**
 * Base of the screens without the common title bar (the bottom frames, IrTitleActivity, the app
 * lock). Its only job is back(), which leaves the screen.
 */
public class BaseActivity extends Activity {

	public void back() {
		finish();
	}

}
