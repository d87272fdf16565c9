/*
 * Shows a swipeable image pager with a dot indicator, both inflated from one layout into this
 * view. The JSON constructor passes the "images" array to setImages, which collects each entry's
 * "src" into a URL list for the pager adapter. It hides the pager when the list is empty, and
 * hides the indicator unless there are at least two images. onMeasure and onLayout stack the
 * inflated children vertically inside the padding.
 */
package com.elmevia.android.ui.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.elmevia.android.adapter.ImagePagerAdapter;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.ui.widget.CirclePageIndicator;
import com.elmevia.android.util.GalleryPageTransformer;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageGalleryComponent extends BaseComponent {

	private ViewPager pager;
	private CirclePageIndicator indicator;

	public ImageGalleryComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageGalleryComponent(Context context, JSONObject compData) {
		super(context);
		init();
		setImages(compData.optJSONArray("images"));
	}

	/**
	 * This method is private, so it does not override BaseComponent's init; the base version runs
	 * first, in the super constructor, and then this one.
	 */
	private void init() {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_image_gallery, this);
		pager = (ViewPager) rootView.findViewById(R.id.image_gallery_pager);
		indicator = (CirclePageIndicator) rootView.findViewById(R.id.image_gallery_indicator);
		pager.setPageTransformer(true, new GalleryPageTransformer());
		// pageChangeListener is set by a field initializer, which runs before the constructor
		// body, so it already holds a value when it is registered here.
		pager.addOnPageChangeListener(pageChangeListener);
	}

	public void setImages(JSONArray images) {
		String[] image_urls;
		if(images != null) {
			image_urls = new String[images.length()];
			for(int i=0; i<images.length(); i++) {
				image_urls[i] = images.optJSONObject(i).optString("src");
			}
		} else {
			image_urls = new String[0];
		}

		ImagePagerAdapter adapter = new ImagePagerAdapter(getContext(), image_urls);
		pager.setAdapter(adapter);
		pager.setCurrentItem(0);
		if(image_urls.length == 0) {
			pager.setVisibility(View.GONE);
		}
		// The indicator is bound to the pager only when there are at least two pages; with zero or
		// one image it is hidden.
		if(image_urls.length > 1) {
			indicator.setViewPager(pager);
		} else {
			indicator.setVisibility(View.GONE);
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new GalleryPageChangeListener(this);

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);

		// Children get the width inside the horizontal padding and unlimited height; the measured
		// height is their sum plus the top and bottom padding.
		int innerWidth = w - getPaddingLeft() - getPaddingRight();
		int h = 0+getPaddingTop()+getPaddingBottom();

		for(int i=0; i<getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
			        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			h+=getChildAt(i).getMeasuredHeight();
		}

		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int y = getPaddingTop();
		int x = getPaddingLeft();
		for(int i=0; i<getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x+child.getMeasuredWidth(), y+child.getMeasuredHeight());
			y+=child.getMeasuredHeight();
		}
	}

	ImageChangeListener imageChangeListener;

	public void setImageChangeListener(ImageChangeListener listener) {
		imageChangeListener = listener;
	}

	public interface ImageChangeListener {
		void onImageSelected(int imageIndex);
	}
}
