package com.elmevia.android.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Lets the window draw the status bar background itself (API 21+), so its colour can be set.
 */
public class StatusBarHelper {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static void setup(Activity activity) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	}
}
