/*
 * Pages a ViewPager through an array of image URLs, one full-size ImageView per page, loaded with
 * Picasso. destroyItem pushes removed views onto a stack as soft references. instantiateItem pops
 * from that stack, skipping any reference the garbage collector has cleared, and creates a new
 * ImageView only when none is left. The page object returned is the view itself, which
 * isViewFromObject relies on.
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.util.AppUtils;

import java.lang.ref.SoftReference;
import java.util.Stack;

public class ImagePagerAdapter extends PagerAdapter {

	private final String[] urls;

	private final Picasso imageLoader;
	private final ColorDrawable placeholder;
	private final int imageHeight;

	/**
	 * Holds only soft references, so pooled views may be collected at any time; get on a cleared
	 * reference returns null.
	 */
	private Stack<SoftReference<ImageView>> recycled = new Stack<SoftReference<ImageView>>();

	public ImagePagerAdapter(Context context, String[] urls) {
		this.urls = urls;

		imageLoader = Picasso.with(context);

		placeholder = new ColorDrawable(ContextCompat.getColor(context, R.color.ftb_gray));
		imageHeight = AppUtils.getDimensionInt(context, R.dimen.cmp_image_gallery_height);
	}

	@Override
	public int getCount() {
		return urls.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// True only for the same ImageView that instantiateItem returned.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// reuse a recycled view if it has not been collected yet
		ImageView view = null;
		// Pops until a live view is found or the stack is empty; cleared references are dropped
		// along the way.
		while (!recycled.isEmpty() && view == null) {
			view = recycled.pop().get();
		}

		if (view == null) {
			view = new ImageView(container.getContext());
			view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}

		// A width of 0 lets Picasso scale to imageHeight while keeping the aspect ratio, and
		// onlyScaleDown leaves images already shorter than that at their own size.
		imageLoader.load(urls[position]).resize(0, imageHeight).placeholder(placeholder).onlyScaleDown().into(view);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// The view is pooled for a later instantiateItem call.
		recycled.add(new SoftReference<ImageView>((ImageView) object));
	}

}
