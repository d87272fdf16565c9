package com.elmevia.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.activity.MainActivity;
import com.elmevia.android.model.SearchState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity on its default tab (the topic tab) against the stand-in server. */
final class TopicTab {

	private TopicTab() {
	}

	static Intent launcher() {
		AppTestSupport.server();
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
	}

	/** Starts the activity as a new process would (no topic in memory) and waits for the first page. */
	static ActivityController<MainActivity> start(Intent intent, int rows) {
		SearchState.getInstance().setAppId(0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		waitRows(controller.get(), rows);
		return controller;
	}

	static TopicFragment topic(MainActivity activity) {
		return (TopicFragment) activity.getSupportFragmentManager().findFragmentByTag("topic");
	}

	static SearchResultsFragment srp(MainActivity activity) {
		TopicFragment topic = topic(activity);
		return topic == null ? null : topic.srpFragment;
	}

	static void waitRows(MainActivity activity, int rows) {
		AppTestSupport.waitFor(rows + " result rows", () -> srp(activity) != null && srp(activity).adapter != null
				&& srp(activity).adapter.getCount() == rows && srp(activity).footerState != 1);
	}

	/** Runs a second of app time in frames, drawing each, so animations (drawer slides) run to their end. */
	static void settle(MainActivity activity) {
		View root = activity.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
			root.draw(canvas);
		}
	}

	/** Every view of a class under a view, in layout order. */
	static <T extends View> List<T> find(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(find(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	/** Taps the middle of a child of a list with a finger's down and up, then lets the click run. */
	static void tap(MainActivity activity, ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f;
		float y = row.getTop() + Math.min(row.getHeight(), list.getHeight() - row.getTop()) / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(activity);
	}

	/** Scrolls a list to its last row as a fling would, so its scroll listener hears of it. */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	/** The texts a view draws, caught from its draw calls. */
	static List<String> drawnTexts(View view, int width) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		List<String> texts = new ArrayList<>();
		view.draw(new Canvas(Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}

			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
				texts.add(text.subSequence(start, end).toString());
			}

			@Override
			public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
				texts.add(new String(text, index, count));
			}

			@Override
			public void drawTextRun(CharSequence text, int start, int end, int cs, int ce, float x, float y, boolean rtl, Paint paint) {
				texts.add(text.subSequence(start, end).toString());
			}

			@Override
			public void drawTextRun(char[] text, int index, int count, int cs, int cc, float x, float y, boolean rtl, Paint paint) {
				texts.add(new String(text, index, count));
			}
		});
		return texts;
	}
}
