/*
 * Base class for drawing one field's value. create picks a subclass from the field's visual type,
 * and setValue parses, scales, colors and formats the raw string. measure sizes a square area and
 * places the value and unit text, and draw shifts the canvas by the offset before the subclass
 * paints. Subclasses plug in through applyValue, layoutContent, updateContent and drawContent, and
 * through scaleValue and getLevelIndex, which map a number to a color level. setValue calls
 * updateContent only once width is non-zero, so size-dependent content waits for the first
 * measure.
 */
package com.elmevia.android.ui.visual;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.FieldInfo;
import com.elmevia.android.util.AppUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public abstract class Visual
{
	protected static int colorWhite;
	protected static int colorTextGray;
	protected static int colorGreenText;
	protected static int colorYellowText;
	protected static int colorRedText;
	protected static int colorGray;
	protected static int colorGreen;
	protected static int colorYellow;
	protected static int colorRed;
	protected static int colorLightGray;
	protected static int colorTextGrayDark;
	
	private static boolean colorsLoaded = false;

	protected int valueColor, valueY, unitY, subtitleY;
	protected int width, height;

	private int offsetX, offsetY;
	protected boolean subtitleBelow;
	protected String valueText = "", unitText = "", prefix, unit;
	protected float value;
	protected Paint valuePaint, unitPaint, subtitlePaint;
	protected int type = -1;

	private final int gap, minWidth, maxSize;
	private int maxWidth;
	private FieldInfo model;

	public Visual(Context context, FieldInfo fieldInfo)
	{
		// Colors are static and read once for all instances, from the first context seen.
		if (!colorsLoaded)
		{
			colorGreen  = ContextCompat.getColor(context, R.color.ftb_green);
			colorYellow = ContextCompat.getColor(context, R.color.ftb_yellow);
			colorRed    = ContextCompat.getColor(context, R.color.ftb_red);
			colorGray   = ContextCompat.getColor(context, R.color.ftb_gray);
			colorLightGray = ContextCompat.getColor(context, R.color.light_gray);
			colorTextGray = ContextCompat.getColor(context, R.color.text_gray);

			colorGreenText  = ContextCompat.getColor(context, R.color.ftb_green_text);
			colorYellowText = ContextCompat.getColor(context, R.color.ftb_yellow_text);
			colorRedText    = ContextCompat.getColor(context, R.color.ftb_red_text);

			colorTextGrayDark = ContextCompat.getColor(context, R.color.text_gray_dark);
			colorWhite = ContextCompat.getColor(context, R.color.white);
			
			colorsLoaded = true;
		}

		valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valuePaint.setColor(colorTextGrayDark);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		
		// The unit and subtitle paints copy the value paint's anti-aliasing and center alignment.
		unitPaint = new Paint(valuePaint);
		unitPaint.setColor(colorTextGray);

		subtitlePaint = new Paint(unitPaint);
		
		prefix = fieldInfo.prefix != null ? fieldInfo.prefix : "";
		setUnit(fieldInfo.unit, fieldInfo.unitPosition);

		gap = (int) AppUtils.dpToPx(context, 12);
		minWidth = AppUtils.getDimensionInt(context, R.dimen.srp_viz_width);
		maxSize = (int) AppUtils.dpToPx(context, 160);
		// maxWidth starts equal to minWidth, so graphic visuals use minWidth until setMaxWidth
		// raises the cap.
		maxWidth = minWidth;

		model = fieldInfo;
	}

	public static Visual create(Context context, FieldInfo model)
	{
		return createVisual(context, model, model.displayType.equals("text"));
	}

	public static Visual createVisual(Context context, FieldInfo model, boolean text)
	{
		String type = model.visualType;

		// When text display is requested, only user ratings keep a graphic, and any unknown visual
		// type falls back to text.
		if (!text || type.equals("user-rating"))
		{
			if (type.equals("smart-rating"))
				return new SmartRatingVisual(context, model);
			else if (type.equals("user-rating"))
				return new UserRatingVisual(context, model);
			else if (type.equals("battery"))
				return new BatteryVisual(context, model);
			else if (type.equals("area-arrows"))
				return new AreaArrowsVisual(context, model);
			else if (type.equals("quantity-stack"))
				return new QuantityStackVisual(context, model);
			else if (type.equals("horizontal-meter"))
				return new HorizontalMeterVisual(context, model);
			else if (type.equals("pie"))
				return new PieVisual(context, model);
			else if (type.equals("colored-number"))
				return new ColoredNumberVisual(context, model);
			else if (type.equals("time-circle"))
				return new TimeCircleVisual(context, model);
			else if (type.equals("speedometer"))
				return new SpeedometerVisual(context, model);
			else if (type.equals("height"))
				return new HeightVisual(context, model);
			else if (type.equals("width"))
				return new WidthVisual(context, model);
			else if (type.equals("pyramid"))
				return new PyramidVisual(context, model);
			else if (type.equals("population"))
				return new PopulationVisual(context, model);
			else if (type.equals("star-rating"))
				return new StarRatingVisual(context, model);
			else if (type.equals("area-square"))
				return new AreaSquareVisual(context, model);
			else if (type.equals("area-circle"))
				return new AreaCircleVisual(context, model);
			else if (type.equals("size-blocks"))
				return new SizeBlocksVisual(context, model);
			else if (type.equals("ratio-square"))
				return new RatioSquareVisual(context, model);
		}

		return new TextVisual(context, model);
	}

	public int getType()
	{
		return type;
	}

	public void setValue(String s)
	{
		float value;
		try
		{
			value = normalize(Float.parseFloat(s));

			// the level is computed with the "chop" scale while the value keeps "percent"
			int level;
			if(model.scaleType.equals("percent")){
				model.scaleType = "chop";
				level = getLevel(normalize(Float.parseFloat(s)));
				model.scaleType = "percent";
			}else{
				level = getLevel(value);
			}

			// Data types 2 and 5 are formatted as numbers; for example, "2500000" becomes "2.50"
			// with unitText "Million".
			if (model.getDataType() == 2 || model.getDataType() == 5)
			{
				String[] parts = formatNumber(s, model.useCommas, model.precision);
				valueText = parts[0];
				unitText = parts[1];
			}
			else
			{
				valueText = s;
				unitText = "";
			}

			this.value = value;
			valueColor = colorForLevel(level);
		}
		catch (NumberFormatException e)
		{
			// Non-numeric input is shown as typed, with value 0 and the gray level color.
			valueText = s;
			unitText = "";
			this.value = 0;
			valueColor = colorForLevel(-1);
		}

		if (valueText.length() == 0)
		{
			unitText = "";
			this.value = 0;
			valueColor = colorForLevel(-1);
		}
		else
		{
			// Prefixes longer than two characters are dropped. Text visuals (type 6) get the unit
			// and number suffix inline, while other visuals get only an inline unit.
			valueText = limitUnit(prefix) + valueText;
			if (type == 6)
			{
				if (unit != null)
					valueText += unit;
				valueText += unitText;
			}
			else if (unit != null && !subtitleBelow)
				valueText += unit;
		}
		
		// No matter if value is zero or empty, still send it to implementation classes
		applyValue(s, this.value, valueColor);

		if (width != 0)
			updateContent();
	}

	public void setMaxWidth(int maxWidth)
	{
		this.maxWidth = maxWidth;
	}

	/**
	 * Graphic visuals take half the offered width clamped between minWidth and maxWidth; for
	 * example, 600 with limits of 150 and 400 gives 300.
	 */
	public void measure(int width, int height)
	{
		// text, user rating and image visuals keep the given width
		if (type != 6 && type != 25 && type != 32)
			width = Math.min(Math.max(width / 2, minWidth), maxWidth);

		if (type == 32)
			width = Math.min(width * 4 / 5, maxSize);

		this.width = width;
		// The area is square, and a unit shown below adds gap pixels for the subtitle line.
		this.height = width;

		if (unit != null && subtitleBelow)
			this.height += gap;

		valuePaint.setTextSize(width / 4);
		unitPaint.setTextSize((valuePaint.getTextSize() * 3) / 4);
		
		layoutTexts(width / 2);

		if (unit != null && subtitleBelow)
		{
			subtitlePaint.setTextSize(width / 6);
			// Puts the subtitle's descent at the bottom edge of the area.
			subtitleY = (int) (this.height - subtitlePaint.descent());
		}

		layoutContent(width, this.height);

		// Subclasses may override getHeight, for example to return measured text height, which
		// replaces the square height.
		this.height = getHeight();

		if (width != 0)
			updateContent();
	}
	
	protected void layoutTexts(float centerY)
	{
		// compensate for top space in larger font
		int compensate = unitText.length() > 0 ? (int) ((unitPaint.descent() - unitPaint.ascent()) / 2) : 0;
		// This baseline puts the value text's vertical center at centerY; unitY sits directly
		// under the value.
		valueY = (int) (centerY - (valuePaint.descent() + valuePaint.ascent()) / 2) - compensate;
		unitY = (int) (valueY - (valuePaint.descent() + valuePaint.ascent()) / 2 - unitPaint.descent() - unitPaint.ascent());
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}

	public void setOffset(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}

	public void draw(Canvas canvas)
	{
		canvas.save();
		// Saving and restoring around drawContent lets subclasses translate the canvas freely.
		canvas.translate(offsetX, offsetY);

		drawContent(canvas);
		canvas.restore();
	}

	protected abstract void layoutContent(int w, int h);

	protected abstract void updateContent();

	protected abstract void applyValue(String value, float normalizedValue, int color);

	protected float scaleValue(float value, float[] scale, String scaleType, int precision)
	{
		return value;
	}

	public abstract void drawContent(Canvas canvas);

	/**
	 * The default of -1 maps to gray in colorForLevel, so a subclass that does not override this
	 * always gets gray.
	 */
	protected int getLevelIndex(float value, int precision)
	{
		return -1;
	}

	private float normalize(float value)
	{
		return scaleValue(value, model.scale, model.scaleType, model.scalePrecision);
	}

	public int getLevel(float value)
	{
		return getLevelIndex(value, model.scalePrecision);
	}

	private static int colorForLevel(int level)
	{
		switch (level)
		{
			case 0:
				return colorRed;
			case 1:
				return colorYellow;
			case 2:
				return colorGreen;
		}

		return colorGray;
	}

	private void setUnit(String unit, String dir)
	{
		// A null or empty unit leaves unit null, so no unit text is appended or drawn.
		if (unit == null || unit.length() == 0)
			return;

		this.unit = unit.toUpperCase();
		this.subtitleBelow = false;

		if (dir.equals("auto"))
		{
			// In auto mode, units longer than two characters go below, as does a two-character
			// unit unless it starts with a space or colon. So "KG" goes below, while " %" and "%"
			// stay inline.
			if (this.unit.length() > 2 || this.unit.length() == 2 &&
					this.unit.charAt(0) != ' ' && this.unit.charAt(0) != ':')
				this.subtitleBelow = true;
		}
		else if (dir.equals("below"))
			this.subtitleBelow = true;
	}

	protected static String limitUnit(String unit)
	{
		return unit == null || unit.length() > 2 ? "" : unit;
	}

	public static String[] formatNumber(String val, boolean comma, int precision)
	{
		String s = val, suffix = "";
		float value = Float.parseFloat(val);

		float absValue = Math.abs(value);
		// From 999500 up, a value moves to the next word: 999600 becomes 0.9996 and prints as
		// "1.00" Million. Between 1000 and that point, the value is rounded to a whole number.
		if (absValue >= 9.995E11)
		{
			suffix = "Trillion";
			value = (float) (value / 1E12);
		}
		else if (absValue >= 9.995E08)
		{
			suffix = "Billion";
			value = (float) (value / 1E09);
		}
		else if (absValue >= 999500.0)
		{
			suffix = "Million";
			value = (float) (value / 1E06);
		}
		else if (absValue >= 1000.0)
			value = Math.round(value);

		if (suffix.length() > 0)
		{
			absValue = Math.abs(value);
			// With a suffix, values of 100 or more print whole, values of 10 or more get one
			// decimal, and smaller values get two; for example, 25300000 gives "25.3" Million.
			if (absValue >= 100)
				s = String.format("%d", Math.round(value));

			else if (absValue >= 10)
				s = String.format("%.1f", value);
			else
				s = String.format("%.2f", value);
		}
		else if (precision == -1)
		{
			// Precision -1 without commas keeps the input string exactly as given, unless a suffix
			// applied.
			if (comma)
				s = NumberFormat.getInstance().format(value);
		}
		else if (precision == 0)
			s = new DecimalFormat(comma ? "#,###" : "#").format(value);
		else if (precision >= 1)
		{
			// For example, precision 2 with commas gives the pattern "#,##0.00". In an English
			// locale, 1234.5, already rounded to 1235 above, prints as "1,235.00".
			String format = comma ? "#,##0." : "#0.";
			for (int i = 0; i < precision; i++)
				format += "0";

			s = new DecimalFormat(format).format(value);
		}

		return new String[] {s, suffix};
	}

	protected void drawLabels(Canvas canvas, float centerX)
	{
		// The paints are center-aligned, so centerX is the text's horizontal middle, and the
		// subtitle is centered on the area width.
		canvas.drawText(valueText, centerX, valueY, valuePaint);
		canvas.drawText(unitText, centerX, unitY, unitPaint);

		if (unit != null && subtitleBelow)
			canvas.drawText(unit, width / 2, subtitleY, subtitlePaint);
	}
}
