/*
 * Binds Review objects to review rows and lays out the same views two ways, depending on r.expert.
 * Expert reviews hide the title and the star view, show ratingValue as text, and get a medal or
 * expert avatar chosen by ratingType. User reviews show an optional title, stars scaled to a 0 to
 * 1 fraction, and a generic avatar. Each branch sets visibility explicitly, so a recycled row
 * never shows a previous review's state.
 */
package com.elmevia.android.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.model.Review;
import com.elmevia.android.ui.delegate.StarRatingView;
import com.elmevia.android.util.AppUtils;

public class ReviewAdapter extends ArrayAdapter<Review> {

	private final LayoutInflater inflater;
	private final Drawable medalIcon;
	private final Drawable expertIcon;
	private final Drawable avatarIcon;

	public ReviewAdapter(Context context, int resId) {
		super(context, resId);
		inflater = LayoutInflater.from(context);
		// The three avatar drawables are loaded once and shared across all rows.
		medalIcon = getContext().getResources().getDrawable(R.drawable.ic_review_medal);
		expertIcon = getContext().getResources().getDrawable(R.drawable.ic_review_expert);
		avatarIcon = getContext().getResources().getDrawable(R.drawable.ic_review_avatar);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReviewHolder holder;
		View v;

		if (convertView == null) {
			v = inflater.inflate(R.layout.view_review, parent, false);
			holder = new ReviewHolder();

			holder.content = (TextView) v.findViewById(R.id.review_content);
			holder.title = (TextView) v.findViewById(R.id.review_title);
			holder.author = (TextView) v.findViewById(R.id.review_author);
			holder.rating = (StarRatingView) v.findViewById(R.id.review_rating);
			holder.ratingText = (TextView) v.findViewById(R.id.review_rating_text);
			holder.avatar = (ImageView) v.findViewById(R.id.review_avatar);

			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ReviewHolder) convertView.getTag();
		}
		Review r = getItem(position);

		// ratingType must be non-null for expert reviews, since equals is called on it here and
		// again below.
		if (r.expert) {
			String type = r.ratingType;
			String val = r.ratingValue;

			holder.title.setVisibility(View.GONE);
			holder.rating.setVisibility(View.GONE);

			// For "stars", val must parse as a number or parseFloat throws NumberFormatException.
			// The number is then formatted with the shared decimal format and followed by " of 5".
			// Any other type shows ratingValue unchanged.
			if (type.equals("stars")) {
				double number = Float.parseFloat(val);
				val = AppUtils.decimalFormat.format(number) + " of 5";
			}

			holder.ratingText.setVisibility(View.VISIBLE);
			holder.ratingText.setText(val);
		} else {

			// An empty title hides the title view; title must not be null.
			if (r.title.length() > 0) {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(r.title);
			} else {
				holder.title.setVisibility(View.GONE);
			}

			holder.rating.setVisibility(View.VISIBLE);
			// Ratings are divided by 5, so a rating of 4 reaches setStars as 0.8.
			holder.rating.setStars(((float) r.rating) / 5);
			holder.ratingText.setVisibility(View.GONE);
		}

		// Empty content hides the text view entirely; content must not be null.
		if (r.content.length() > 0) {
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(r.content);
		} else {
			holder.content.setVisibility(View.GONE);
		}

		holder.author.setText(r.author);

		if (r.expert) {
			// Only the "medal" type gets the medal icon; any other expert type gets the expert
			// icon.
			if (r.ratingType.equals("medal")) {
				holder.avatar.setImageDrawable(medalIcon);
			} else {
				holder.avatar.setImageDrawable(expertIcon);
			}
		} else {
			holder.avatar.setImageDrawable(avatarIcon);
		}

		return v;
	}

	private class ReviewHolder {
		public TextView content;
		public TextView title;
		public TextView author;
		public StarRatingView rating;
		public TextView ratingText;
		public ImageView avatar;
	}

}
