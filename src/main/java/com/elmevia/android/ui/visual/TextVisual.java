/*
 * Renders a field's value as text in a TextView that this class measures, lays out and draws by
 * hand onto the given canvas. Plain values go through Html.fromHtml with trailing whitespace
 * removed. List and entity fields parse valueText as a JSON array and show one bulleted line per
 * item. A list's height is capped to the whole lines that fit in the visualization width, and a "
 * ..." marker is drawn under text that was cut off.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BulletSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.FieldInfo;
import com.elmevia.android.util.AppUtils;
import com.elmevia.android.util.HtmlTagHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TextVisual extends Visual
{
	private int lineCount;

	private final int titleTextSize, textSize, vizWidth;
	private final boolean isList, isEntity;
	private boolean centered = true;
	private HtmlTagHandler tagHandler = new HtmlTagHandler();

	protected TextView textView;

	private boolean truncated;

	public TextVisual(Context context, FieldInfo model, int level)
	{
		super(context, model);
		// Type 6 makes Visual.measure keep the given width, and makes setValue append the unit and
		// number suffix to valueText.
		type = 6;

		titleTextSize = AppUtils.getDimensionInt(context, R.dimen.srp_text_size_title);
		textSize = AppUtils.getDimensionInt(context, R.dimen.srp_text_size);
		vizWidth = AppUtils.getDimensionInt(context, R.dimen.srp_viz_width);

		isEntity = model.displayType.equals("entity");
		isList = model.valueType.equals("list") || isEntity;

		textView = new TextView(context);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// This runs after the base constructor, so the shared static text colors are already
		// loaded.
		setTextStyle(level);
	}

	public TextVisual(Context context, FieldInfo model)
	{
		this(context, model, 1);
	}

	@Override
	protected void applyValue(String text, float value, int color)
	{
		lineCount = 0;
		// The arguments are ignored; valueText already carries the prefix and suffixes that
		// setValue added.
		if (isList)
			textView.setText(buildBullets(valueText));
		else if (valueText.length() > 0)
		{
			textView.setText(trimTrailing(Html.fromHtml(valueText, null, tagHandler)));
		}
		else
			textView.setText("");
	}

	@Override
	protected void layoutContent(int width, int height)
	{
		truncated = false;
		if (isList)
		{
			// Keeps only the whole lines that fit in vizWidth, plus one descent. For example, a
			// vizWidth of 200 and a line height of 45 give 4 lines, which is 180 px plus the
			// descent.
			int maxHeight = vizWidth / textView.getLineHeight() * textView.getLineHeight() + (int) textView.getPaint().descent();
			textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
			
			if (!AppUtils.apiAtLeast21)
				textView.measure(View.MeasureSpec.makeMeasureSpec(textView.getMeasuredWidth() + 30, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));

			// The layout holds every line, so a layout taller than the capped measured height
			// means lines were cut.
			if (textView.getLayout().getHeight() > textView.getMeasuredHeight())
				truncated = true;
		}
		else
			textView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		if (centered)
			if (isList) {
				// Centers the shrink-wrapped list: a width of 300 and a measured width of 200 give
				// an offset of 50 and bounds from 50 to 250.
				int offset = (width - textView.getMeasuredWidth()) / 2;
				textView.layout(offset, 0, width - offset, textView.getMeasuredHeight());
			} else {
				textView.layout(0, 0, width, textView.getMeasuredHeight());
				textView.setGravity(Gravity.CENTER);
			}
		else
			textView.layout(0, 0, width, textView.getMeasuredHeight());
	}

	@Override
	protected void updateContent() {}

	@Override
	public void drawContent(Canvas canvas)
	{
		// TextView.draw paints at the canvas origin, so the left offset from layout is applied
		// here. Visual.draw restores the canvas afterwards.
		canvas.translate(textView.getLeft(), 0);
		textView.draw(canvas);

		// The marker sits at x 15, half a line below the text, in the extra half line that
		// getHeight reserves.
		if (truncated)
			canvas.drawText(" ...", 15, textView.getMeasuredHeight() + textView.getLineHeight() / 2, textView.getPaint());
	}

	@Override
	public int getHeight()
	{
		// Empty text takes no vertical space.
		if (textView.length() == 0)
			return 0;

		int height = textView.getMeasuredHeight();
		if (truncated)
			height = height + textView.getLineHeight() / 2;

		return height;
	}

	public void setTextStyle(int level)
	{
		// Levels other than 1 and 2 leave the TextView's default size and color.
		switch (level)
		{
			case 1:
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				textView.setTextColor(colorTextGray);
				break;
			case 2:
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
				textView.setTextColor(colorTextGrayDark);
				break;
		}
	}

	private SpannableStringBuilder buildBullets(String text)
	{
		SpannableStringBuilder b = new SpannableStringBuilder();
		try
		{
			JSONArray json = new JSONArray(text);
			lineCount = json.length();
			// A single item is shown without a bullet.
			if (lineCount == 1)
				b.append(extractTitle(json.getString(0)));
			else
			{
				int position = 0;
				for (int i = 0; i < json.length(); i++)
				{
					String s = extractTitle(json.getString(i)) + (i + 1 < json.length() ? "\n" : "");
					b.append(s);
					// Each bullet spans the first character of its line, and position moves past
					// the item and its newline, so ["a","bc"] puts spans at 0 and 2.
					b.setSpan(new BulletSpan(15), position, position + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					position += s.length();
				}
			}
		}
		catch (JSONException e)
		{
			// On a parse error, the items built so far (possibly none) are still returned.
			e.printStackTrace();
		}
		return b;
	}

	private String extractTitle(String value)
	{
		if (isEntity)
			try
			{
				// optString yields an empty string when there is no title; a value that is not a
				// JSON object is returned unchanged.
				value = new JSONObject(value).optString("title");
			} catch (Exception e)
			{
				e.printStackTrace();
			}

		return value;
	}

	public void setCentered(boolean centered)
	{
		this.centered = centered;
	}

	private static CharSequence trimTrailing(CharSequence s)
	{
		if (s == null)
			return "";

		int length = s.length();
		// Walking back over trailing whitespace keeps it from adding height under the
		// unspecified-height measure. Null or all-whitespace input gives an empty result.
		while (--length >= 0 && Character.isWhitespace(s.charAt(length)))
			;
		return s.subSequence(0, length + 1);
	}
}
