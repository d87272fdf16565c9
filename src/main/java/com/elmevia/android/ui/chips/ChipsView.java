/*
 * A single-row chip input: each chosen comparison entry becomes a chip, followed by a painted "vs"
 * label and then an autocomplete text field laid out to their right. Picks from the suggestion
 * adapter reach onListingSelected, then addListing and addChipView, which places each chip at
 * totalChipWidth and moves that value on. The same entries are mirrored into a ChipAdapter shown
 * in a drop-down popup, where they can be removed. totalChipWidth is the shared state read by
 * onMeasure, onLayout and dispatchDraw, so the add and remove paths update it and call
 * requestLayout through updateHint. chipsInput is only found on attach, so it must exist before
 * measuring, adding or clearing.
 */
package com.elmevia.android.ui.chips;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elmevia.android.adapter.ChipAdapter;
import com.elmevia.android.adapter.FilterListAdapter;
import com.elmevia.android.adapter.SearchCompareAdapter;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.CompareEntry;
import com.elmevia.android.util.Analytics;
import com.elmevia.android.util.AppUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashSet;

public class ChipsView extends FrameLayout implements ChipAdapter.ChipRemoveListener, ChipsEditTextView.Callback {

	/**
	 * Pixel width of the "vs" label at 16dp plus one chipSpacing; it is reserved only when at
	 * least one chip exists.
	 */
	private final int vsWidth;

	private final PopupWindow queuePopup;
	private final ListView queueList;
	private final Paint textPaint;
	private final int touchSlop;

	private int chipRowHeight;
	private float chipHeight;
	private int chipPaddingRight;
	private int chipPaddingLeft;
	/**
	 * Vertical offset that centres a chip in the row; for example a 48px row and a 32px chip give
	 * (48 - 32) / 2 = 8.
	 */
	private int chipTop;
	private int chipSpacing;
	private float chipTextSize;
	/**
	 * X position where the next chip starts, including the spacing after the last chip; this is
	 * also where the "vs" label is drawn.
	 */
	private int totalChipWidth = 0;
	private String hint = "";

	/**
	 * Kept in left-to-right order, so the last element is the rightmost chip, which backspace
	 * removes and touch handling tests against.
	 */
	ArrayList<Chip> chips;

	private Bitmap placeholderBitmap;

	private SearchCompareAdapter suggestionAdapter;

	private ChipsEditTextView chipsInput;
	private final ChipAdapter queueAdapter;
	private ChipsChangeListener changeListener;

	/**
	 * Set when a down event lands over the chip area, so later events of the same gesture are
	 * handled here instead of going to children.
	 */
	private boolean touchingChip = false;
	private Point touchDownPoint = new Point();
	private final Picasso imageLoader;

	private FilterListAdapter.ResultProvider<CompareEntry> listingSelectionListener = new ListingSelectionListener(this);
	private ChipTransform imageTransform = new ChipTransform();

	public ChipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Must run first, because vsWidth below adds chipSpacing, which would still be 0
		// otherwise.
		setupStyles(context);

		this.chips = new ArrayList<Chip>();
		this.suggestionAdapter = new SearchCompareAdapter(context, listingSelectionListener);
		this.queueList = new ListView(context);
		AppUtils.setBackground(this.queueList, context.getResources().getDrawable(
				R.drawable.popup_background));

		this.queueList.setDivider(null);
		this.queueList.setDividerHeight(0);
		this.queueList.setPadding(0, AppUtils.getDimensionInt(context, R.dimen.keyline), 0,
				AppUtils.getDimensionInt(context, R.dimen.keyline));
		// An empty state list draws nothing, so list rows show no selection highlight.
		this.queueList.setSelector(new StateListDrawable());

		// The last argument makes the popup non-focusable. The transparent background together
		// with setOutsideTouchable lets a touch outside the popup dismiss it.
		this.queuePopup = new PopupWindow(this.queueList,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		this.queuePopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		this.queuePopup.setOutsideTouchable(true);
		this.queueAdapter = new ChipAdapter(context);
		this.queueList.setAdapter(this.queueAdapter);
		this.queueAdapter.setListener(this);

		this.textPaint = new Paint();
		this.textPaint.setAntiAlias(true);
		this.textPaint.setColor(context.getResources().getColor(R.color.text_translucent_white));
		this.textPaint.setTextSize(AppUtils.dpToPx(context, 16.0F));

		this.vsWidth = (int) this.textPaint.measureText("vs") + this.chipSpacing;

		imageLoader = Picasso.with(context);
		getViewTreeObserver().addOnGlobalLayoutListener(new ChipsLayoutListener(this));
		getViewTreeObserver().addOnGlobalLayoutListener(new ChipsMeasureListener(this));
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private void setupStyles(final Context context) {
		this.chipRowHeight = AppUtils.getDimensionInt(context, R.dimen.chip_row_height);
		Resources resources = getResources();
		this.chipHeight = resources.getDimension(R.dimen.chip_height);
		this.chipPaddingRight = (int) resources.getDimension(R.dimen.chip_padding_right);
		this.chipPaddingLeft = (int) resources.getDimension(R.dimen.chip_padding_left);
		this.chipTop = (int) ((this.chipRowHeight - this.chipHeight) / 2);
		// The gap between chips reuses the left padding value.
		this.chipSpacing = this.chipPaddingLeft;

		this.placeholderBitmap = BitmapFactory
				.decodeResource(resources, R.drawable.chips_placeholder);

		this.chipTextSize = resources.getDimension(R.dimen.chip_text_size);
	}

	/**
	 * The input is a child found by id, so chipsInput stays null until the view is attached; a
	 * hint stored earlier through setHint is applied here.
	 */
	private void bindInput() {
		this.chipsInput = (ChipsEditTextView) findViewById(R.id.chips_input);
		this.chipsInput.setDropDownAnchor(R.id.compare_container);
		this.chipsInput.setCallback(this);
		if (this.suggestionAdapter != null) {
			this.chipsInput.setAdapter(this.suggestionAdapter);
		}
		this.chipsInput.setHint(hint);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		bindInput();
	}

	/**
	 * Does nothing before attach, when chipsInput is still null.
	 */
	public void showKeyboard() {
		if (this.chipsInput != null) {
			this.chipsInput.requestFocus();
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(this.chipsInput, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Ignores the given specs and sizes from the parent's current width. The input gets the
	 * leftover width but never less than half. With parent 400, chips 300 and vs 20: max(80, 200)
	 * = 200, so the measured width is 520, wider than the parent.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int outputHeight = this.chipRowHeight;
		int width = ((View) getParent()).getWidth();

		int vsWidth = this.chips.size() > 0 ? this.vsWidth : 0;
		int autoCompleteWidth = Math.max(width - this.totalChipWidth - vsWidth, width / 2);
		this.chipsInput.measure(
				MeasureSpec.makeMeasureSpec(autoCompleteWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(this.chipRowHeight, MeasureSpec.EXACTLY));

		int outputWidth = totalChipWidth + vsWidth + autoCompleteWidth;

		setMeasuredDimension(outputWidth, outputHeight);
	}

	/**
	 * Only the input is positioned here, just after the chips and the "vs" label; chips are
	 * painted in dispatchDraw rather than laid out as children.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int vsWidth = this.chips.size() > 0 ? this.vsWidth : 0;
		int rowWidth = this.totalChipWidth + vsWidth;

		this.chipsInput.layout(rowWidth, 0,
				rowWidth + this.chipsInput.getMeasuredWidth(), this.chipRowHeight);

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Chips and the label are drawn after the children, so they sit on top. The text y value
		// centres the glyphs, since ascent is negative.
		super.dispatchDraw(canvas);
		for (int i = 0; i < this.chips.size(); i++) {
			this.chips.get(i).draw(canvas);
		}
		if (this.chips.size() > 0) {
			canvas.drawText("vs", this.totalChipWidth,
					(this.chipRowHeight - this.textPaint.descent() - this.textPaint.ascent()) / 2,
					this.textPaint);
		}
	}

	@Override
	public void onListingSelected(CompareEntry entry) {
		addListing(entry);
		Analytics.trackEvent("Srp", "Added listings to queue", "Searched");
	}

	public void setHint(String hint) {
		this.hint = hint;
		if (this.chipsInput != null) {
			this.chipsInput.setHint(this.hint);
		}
	}

	public void clearChips() {
		for (Chip chip : this.chips) {
			removeView(chip.getView());
		}

		this.queueAdapter.clear();
		this.chips.clear();
		this.totalChipWidth = 0;
		this.chipsInput.setText("");

		updateHint();
		if (this.changeListener != null) {
			this.changeListener.onChipsChanged();
		}
	}

	/**
	 * A down event left of the last chip's right edge claims the gesture. Moves within touchSlop
	 * of the down point stay claimed, and an up while claimed opens the queue popup. Any other
	 * event clears the flag and goes to the children. With slop 8, a move of 6,8 gives a distance
	 * of 10, so the gesture is released.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (!this.touchingChip && event.getAction() != MotionEvent.ACTION_DOWN) {
			return super.dispatchTouchEvent(event);

		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (this.chips.size() > 0) {
				Chip lastChip = this.chips.get(this.chips.size() - 1);
				if (event.getX() < lastChip.getRight()) {
					this.touchingChip = true;
					this.touchDownPoint.set((int) event.getX(), (int) event.getY());
					return true;
				}
			}
			break;
		
		case MotionEvent.ACTION_UP:
			showQueue();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.sqrt(Math.pow(this.touchDownPoint.x - event.getX(), 2)
					+ Math.pow(this.touchDownPoint.y - event.getY(), 2)) < this.touchSlop) {
				return true;
			}
			break;

		default:
			break;
		}
		this.touchingChip = false;
		return super.dispatchTouchEvent(event);
	}

	private void showQueue() {
		// Shown as a drop-down anchored under the parent view.
		this.queuePopup.showAsDropDown((View) getParent());
		Analytics.trackEvent("Srp", "Minor queue interactions", "Clicked queue");
	}

	/**
	 * totalChipWidth is set to the last chip's left edge before it is removed, so the next chip
	 * takes its place; no full relayout is needed because only the end of the row changes.
	 */
	@Override
	public void onBackspace() {
		if (this.chips.size() > 0) {
			this.totalChipWidth = this.chips.get(this.chips.size() - 1).getLeft();
			removeChipAt(this.chips.size() - 1);
			updateHint();
			if (this.changeListener != null) {
				this.changeListener.onChipsChanged();
			}
			Analytics.trackEvent("Srp", "Minor queue interactions", "Removed listings by backspace");
		}
	}

	/**
	 * Linear scan that compares entry ids and stops at the first match.
	 */
	public boolean containsId(int id) {
		boolean contains = false;
		for (int i = 0; i < this.chips.size(); i++) {
			if (this.chips.get(i).getEntry().id == id) {
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * A duplicate id adds nothing, but the suggestions and typed text are still cleared and the
	 * listener is still notified.
	 */
	public void addListing(CompareEntry entry) {
		if (!containsId(entry.id)) {
			addChipView(entry);
			this.queueAdapter.add(entry);
		}
		if (this.suggestionAdapter != null) {
			this.suggestionAdapter.clear();
		}
		this.chipsInput.setText("");
		if (this.changeListener != null) {
			this.changeListener.onChipsChanged();
		}
	}

	public State addChip(String name, CompareEntry entry) {
		if (containsId(entry.id)) {
			return State.ALREADY_ADDED;
		}
		addListing(entry);
		return State.ADDED;
	}

	/**
	 * An entry with an image URL becomes an ImageView chip; otherwise a text pill bitmap is
	 * rendered. renderChipBitmap changes the text size and colour of the input's own paint, so the
	 * saved values are restored afterwards to keep the typed text unchanged.
	 */
	private void addChipView(CompareEntry entry) {
		TextPaint textPaint = this.chipsInput.getPaint();
		float textSize = textPaint.getTextSize();
		int color = textPaint.getColor();

		Chip chip;
		if (entry.imageUrl != null) {
			ImageView imageView = createImageChip(entry);
			chip = new Chip(imageView, entry);
		} else {
			Bitmap bitmap = renderChipBitmap(entry, textPaint);
			BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
			chip = new Chip(drawable, entry);
		}

		chip.setPosition(this.totalChipWidth, this.chipTop);
		this.chips.add(chip);
		textPaint.setTextSize(textSize);
		textPaint.setColor(color);

		this.totalChipWidth += chip.getWidth() + this.chipSpacing;
		updateHint();
	}

	private void updateHint() {
		if (this.chips.size() > 0) {
			this.chipsInput.setHint("");
		} else {
			this.chipsInput.setHint(this.hint);
		}
		requestLayout();
	}

	/**
	 * Recomputes every position from 0 after a chip leaves the middle of the row. With widths 100
	 * and 80 and spacing 8, the lefts are 0 and 108 and the total is 196.
	 */
	final void relayoutChips() {
		int left = 0;
		for (int i = 0; i < this.chips.size(); i++) {
			this.chips.get(i).setPosition(left, this.chipTop);
			left += this.chips.get(i).getWidth() + this.chipSpacing;
		}
		this.totalChipWidth = left;
		updateHint();
	}

	/**
	 * A square ImageView of chipHeight is added as a child. Picasso resizes and centre-crops the
	 * image to that square, shows the placeholder meanwhile and applies ChipTransform.
	 */
	private ImageView createImageChip(CompareEntry entry) {

		ImageView chip = new ImageView(getContext());
		chip.measure(MeasureSpec.makeMeasureSpec((int) this.chipHeight, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec((int) this.chipHeight, MeasureSpec.EXACTLY));

		addView(chip);

		this.imageLoader.load(entry.imageUrl).resize((int) this.chipHeight, (int) this.chipHeight)
				.centerCrop().placeholder(R.drawable.chips_placeholder)
				.transform(this.imageTransform).into(chip);

		return chip;
	}

	/**
	 * The bitmap width is the ellipsized text width plus left padding on both sides. The text is
	 * limited to the view's inner width minus one space. A corner radius of half the height gives
	 * a pill shape.
	 */
	private Bitmap renderChipBitmap(CompareEntry entry, TextPaint textPaint) {
		int width;
		int height = (int) this.chipHeight;

		float space[] = new float[1];
		textPaint.getTextWidths(" ", space);
		CharSequence mBitmapText = ellipsize(entry.name, textPaint, textAreaWidth() - space[0]);
		int textWidth = (int) Math.floor(textPaint.measureText(mBitmapText,
				0,
				mBitmapText.length()));

		width = textWidth + this.chipPaddingLeft * 2;

		Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(mBitmap);
		/*
		 * set background color
		 */
		textPaint.setColor(ContextCompat.getColor(getContext(), R.color.selectable_overlay));
		c.drawRoundRect(new RectF(0, 0, width, height), height / 2, height / 2, textPaint);
		/*
		 * adding names
		 */
		textPaint.setColor(ContextCompat.getColor(getContext(), R.color.white));

		c.drawText(mBitmapText,
				0,
				mBitmapText.length(),
				this.chipPaddingLeft,
				baselineOffset(textPaint, height),
				textPaint);

		return mBitmap;
	}

	public CompareEntry[] getCompareEntries() {
		CompareEntry[] entries = new CompareEntry[this.chips.size()];
		for (int i = 0; i < this.chips.size(); i++) {
			entries[i] = this.chips.get(i).getEntry();
		}
		return entries;
	}

	/**
	 * Sets the chip text size before measuring, so the truncation matches the size the text is
	 * drawn at.
	 */
	private CharSequence ellipsize(CharSequence text, TextPaint chipTextPaint, float targetWidth) {
		chipTextPaint.setTextSize(this.chipTextSize);
		return TextUtils.ellipsize(text, chipTextPaint, targetWidth, TextUtils.TruncateAt.END);
	}

	private float textAreaWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight() - this.chipPaddingLeft
				- this.chipPaddingRight;
	}

	/**
	 * Centres text vertically: with height 32, ascent -12 and descent 4, the baseline is (32 -
	 * (-8)) / 2 = 20.
	 */
	private static float baselineOffset(TextPaint chipTextPaint, int chipHeight) {
		return (chipHeight - (int) (chipTextPaint.descent() + chipTextPaint.ascent())) / 2;
	}

	public void setCallback(ChipsChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	/**
	 * Called from the queue list. Removal can come from the middle of the row, so positions are
	 * rebuilt with relayoutChips, and the popup closes once no chips remain.
	 */
	@Override
	public void onRemove(int id) {
		for (int i = 0; i < this.chips.size(); i++) {
			if (this.chips.get(i).getEntry().id == id) {
				removeChipAt(i);
			}
		}
		this.chipsInput.setText("");
		relayoutChips();

		if (this.chips.size() == 0) {
			this.queuePopup.dismiss();
		}
		if (this.changeListener != null) {
			this.changeListener.onChipsChanged();
		}
	}

	/**
	 * Removes the chip from the children, the queue adapter and the list together; totalChipWidth
	 * is left for the caller to fix.
	 */
	private void removeChipAt(int index) {
		removeView(this.chips.get(index).getView());
		this.queueAdapter.remove(this.chips.get(index).getEntry());
		this.chips.remove(index);
	}

	public HashSet<Integer> getChipsId() {
		HashSet<Integer> ids = new HashSet<Integer>();

		for (int i = 0; i < this.chips.size(); i++) {
			ids.add(this.chips.get(i).getEntry().id);
		}

		return ids;
	}

	public ArrayList<Chip> getChips() {
		return this.chips;
	}

	public int getChipsCount() {
		return this.chips.size();
	}

	/**
	 * The given list becomes the backing list itself; each entry is appended to the queue adapter,
	 * and chips that have a view are added as children.
	 */
	public void setChips(ArrayList<Chip> chips) {
		this.chips = chips;
		for (Chip chip : this.chips) {
			this.queueAdapter.add(chip.getEntry());
			if (chip.getView() != null) {
				addView(chip.getView());
			}
		}
		if (this.changeListener != null) {
			this.changeListener.onChipsChanged();
		}
	}

	/**
	 * Sever strong references, remove stored resources
	 */
	public void release() {
		if (this.chipsInput != null) {
			this.chipsInput.setAdapter(null);
		}
		setCallback(null);
		this.queuePopup.dismiss();

		removeAllViews();
	}

	public enum State {
		ADDED, ALREADY_ADDED
	}

	public interface ChipsChangeListener {
		public void onChipsChanged();
	}

	/**
	 * Makes a circular chip image. It draws a white circle on a square canvas whose side is the
	 * larger image side, then draws the image with SRC_IN so it shows only inside the circle.
	 * DST_OVER then fills white behind any transparent pixels, and a stroke outlines the edge. The
	 * input's paint is borrowed, so its xfermode and style are reset before returning, and the
	 * source bitmap is recycled.
	 */
	private class ChipTransform implements Transformation {

		@Override
		public Bitmap transform(Bitmap bitmap) {
			int l = Math.max(bitmap.getWidth(), bitmap.getHeight());

			Bitmap mBitmap = Bitmap.createBitmap(l, l, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(mBitmap);
			RectF srcRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF dstRect = new RectF(0, 0, l, l);
			Matrix m = new Matrix();
			m.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);

			Paint p = ChipsView.this.chipsInput.getPaint();

			p.setColor(getContext().getResources().getColor(R.color.white));
			c.drawRoundRect(dstRect, l / 2, l / 2, p);
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

			c.drawBitmap(bitmap, m, p);

			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

			c.drawRoundRect(new RectF(0, 0, l, l), l / 2, l / 2, p);
			p.setXfermode(null);
			p.setStyle(Paint.Style.STROKE);
			c.drawRoundRect(dstRect, l / 2, l / 2, p);
			p.setStyle(Paint.Style.FILL);

			bitmap.recycle();
			return mBitmap;
		}

		/**
		 * Picasso uses this constant string as the transformation's cache key.
		 */
		@Override
		public String key() {
			return "chips()";
		}
	}
}
