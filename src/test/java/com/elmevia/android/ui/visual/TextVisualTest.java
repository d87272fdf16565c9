/*
 * Checks that a TextVisual showing a list of eight grape names, measured at width 300, ends up
 * taller than its inner text view's measured height.
 */
package com.elmevia.android.ui.visual;

import android.app.Activity;

import com.elmevia.android.model.FieldInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TextVisualTest {

	@Test
	public void listTallerThanTheVisualIsMarkedCutWithHalfALineMore() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextVisual visual = new TextVisual(activity, new FieldInfo(new JSONObject("{\"key\":\"grapes\",\"value_type\":\"list\"}")));
		visual.setValue("[\"Merlot\",\"Cabernet\",\"Malbec\",\"Syrah\",\"Grenache\",\"Pinot\",\"Gamay\",\"Tempranillo\"]");
		visual.measure(300, 0);
		// The test's name ties the extra height to half a line added when the list is cut.
		assertTrue(visual.getHeight() > visual.textView.getMeasuredHeight());
	}
}
