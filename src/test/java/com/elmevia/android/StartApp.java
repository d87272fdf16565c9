package com.elmevia.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elmevia.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in API server, launches MainActivity as the launcher
 * intent would, opens Top Stories, prints the screen's visible texts and writes target/screenshot.png.
 * Not part of the test suite; run with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in API server: " + AppTestSupport.server().baseUrl());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		View root = activity.getWindow().getDecorView();
		AppTestSupport.waitFor("the sync to finish", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog_sync") == null);
		activity.findViewById(com.elmevia.android.alcohol.R.id.menu_stories).performClick();
		AppTestSupport.waitFor("the stories", () -> AppTestSupport.visibleTexts(root).size() > 5);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		// Picasso's images arrive over a few frames: lay out and draw for 20 frames so they can come.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			root.draw(new Canvas(bitmap));
			Thread.sleep(50);
		}
		System.out.println("Screen texts:");
		for (String text : AppTestSupport.visibleTexts(root)) {
			System.out.println("  " + text);
		}
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}
}
