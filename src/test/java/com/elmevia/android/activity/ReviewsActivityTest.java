/*
 * Robolectric tests of the reviews screen. The first test reaches the screen from a listing's
 * detail page through its review button. It makes the first reviews request fail, retries through
 * the loading view's button, and checks the title and every text drawn in the list, in order. It
 * then recreates the activity and checks that the rows are still there with no loading view. The
 * second test starts the screen directly and feeds its fragment an empty reply.
 */
package com.elmevia.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elmevia.android.AppTestSupport;
import com.elmevia.android.alcohol.R;
import com.elmevia.android.fragment.ReviewsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static com.elmevia.android.AppTestSupport.visibleTexts;
import static com.elmevia.android.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReviewsActivityTest {

	@Test
	public void seeAllShowsRatingOverviewThenExpertAndUserReviewsAfterARetry() {
		// The detail page is only the way in: clicking its review button records the intent that
		// opens the reviews screen, and the test then starts that screen by hand.
		DetailActivity detail = DetailActivityTest.start(DetailActivityTest.detailIntent(1, 101));
		detail.findViewById(R.id.detail_review).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		// Queued before setup because setup starts the first load, so that load is the one that
		// fails and the retry button must appear.
		AppTestSupport.server().failNext("/reviews");
		ActivityController<ReviewsActivity> controller = Robolectric.buildActivity(ReviewsActivity.class, intent).setup();
		ReviewsActivity reviews = controller.get();
		View retry = reviews.findViewById(R.id.loading_retry);
		waitFor("the retry button", retry::isShown);
		retry.performClick();
		waitFor("the reviews", () -> !reviews.findViewById(R.id.loading_container).isShown());
		assertEquals("Belrive Rouge", reviews.getSupportActionBar().getTitle());
		View list = reviews.findViewById(android.R.id.list);
		// Gives the list a fixed 1080 by 4000 pixel size and lays it out so that it builds its
		// rows before visibleTexts reads them.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		// The rating overview comes first (average, count of user reviews, per-category percents),
		// then the reviews, each with its own texts.
		assertEquals(Arrays.asList("3.5", "(2 user reviews)", "Taste: 70%", "Value: 90%",
				"4.0 of 5", "A dependable everyday claret with ripe fruit and gentle oak.", "Cellar Notes",
				"Our house red", "Smooth and easy with pasta. Good value.", "Marta",
				"Fine", "A bit thin on its own, better with food.", "Dev"), visibleTexts(list));

		controller.recreate();
		waitFor("the rotated page", () -> true);
		assertFalse(controller.get().findViewById(R.id.loading_container).isShown());
		// Four rows are the overview plus the three reviews checked above, so the recreated page
		// shows the same data.
		assertEquals(4, ((ListView) controller.get().findViewById(android.R.id.list)).getCount());
	}

	@Test
	public void replyWithoutReviewsHidesTheSpinner() {
		// Called only for its side effect, before the activity exists and starts its request.
		AppTestSupport.server();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewsActivity.class)
				.putExtra("appId", 1).putExtra("listingId", 101).putExtra("title", "Belrive Rouge");
		ReviewsActivity reviews = Robolectric.buildActivity(ReviewsActivity.class, intent).setup().get();
		ReviewsFragment fragment = (ReviewsFragment) reviews.getFragmentManager().findFragmentById(R.id.reviews_fragment);
		// The ids are set before the reply, and the reply body "{}" carries no reviews at all.
		fragment.setIds(1, 101);
		AppTestSupport.reply(fragment, 1, "{}");
		assertFalse(reviews.findViewById(R.id.loading_container).isShown());
	}
}
