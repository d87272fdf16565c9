/*
 * Shows a block of narrative content with an optional title. Content that is null or contains an
 * HTML block goes into a WebView with a progress spinner, and any other text goes into an
 * HtmlTextView. The WebView client shows the spinner when a page starts and hides it when the page
 * finishes. The layout indents everything by keyline and centres the spinner over the content
 * band.
 */
package com.elmevia.android.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmevia.android.alcohol.R;
import com.elmevia.android.application.FtbApplication;
import com.elmevia.android.ui.widget.HtmlTextView;
import com.elmevia.android.util.AppUtils;

public class NarrativeComponent extends BaseComponent {

	final ProgressBar progressBar;

	private final TextView titleView;
	private final View contentView;

	/**
	 * Stays null until setTitle gets a non-null value; while it is null, the title view is a child
	 * but is neither measured nor laid out.
	 */
	private String title = null;

	public NarrativeComponent(Context context, String html_text) {
		super(context);

		progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);

        titleView = new TextView(context);
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray_dark));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimensionDp(context, R.dimen.text_size_headline));
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(0, AppUtils.getDimensionInt(context, R.dimen.keyline), 0, AppUtils.getDimensionInt(context, R.dimen.keyline));
        addView(titleView);

        if(html_text == null || AppUtils.containsHtmlBlock(html_text)) {
			WebView webView = new WebView(context);
			webView.setWebChromeClient(new WebChromeClient());
			webView.getSettings().setJavaScriptEnabled(true);
			// webViewClient is set by a field initializer before this constructor body runs; its
			// callbacks read progressBar only later, after it has been assigned.
			webView.setWebViewClient(webViewClient);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			contentView = webView;
			addView(contentView);
			// The spinner becomes a child only in the WebView branch, yet onMeasure and onLayout
			// size and place it in both branches.
			addView(progressBar);
			loadHtml(html_text);
		} else {
			HtmlTextView textView = new HtmlTextView(context);
			textView.setHtmlText(html_text);
			contentView = textView;
			addView(contentView);
		}

		CookieManager cm = CookieManager.getInstance();
		// Only in debug builds, this sets a cookie for the host that loadHtml uses as its base
		// URL.
		if(FtbApplication.isDebug) {
			cm.setCookie("http://www.site.example", "ftb_emp=1");
		}
	}

	public void setTitle(String title) {
		if(title != null) {
			this.title = title;
			titleView.setText(this.title);
		}
	}

	protected void loadHtml(String html_text) {
		if(html_text != null && contentView != null && contentView instanceof WebView) {
			WebView view = (WebView) contentView;
			// The base URL lets relative links and resources in the HTML resolve against that
			// host; nothing loads for null text or for a text-view body.
			view.loadDataWithBaseURL("http://www.site.example", html_text, "text/html", "UTF-8", "about:blank");
		}
	}

	private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Followed links load in this same WebView, and returning true marks the URL as
			// handled here.
			view.loadUrl(url);
			return true;
		}

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }
    };

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = 0;

		h+= 2 * keyline;
		// The content width is w minus one keyline on each side, for example 400 - 2 * 16 = 368;
		// the height also reserves one keyline above and one below.
		int width = w - (2 * keyline);

		if(title != null) {
			titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			h += titleView.getMeasuredHeight();
		}

		contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        progressBar.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		h+=Math.max(progressBar.getMeasuredHeight(), contentView.getMeasuredHeight());
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int y = keyline;
		int x = keyline;

		if(title != null) {
			titleView.layout(x, y, x+titleView.getMeasuredWidth(), y+titleView.getMeasuredHeight());
			y+=titleView.getMeasuredHeight();
		}

        contentView.layout(x, y, x+contentView.getMeasuredWidth(), y+contentView.getMeasuredHeight());

        x = (getMeasuredWidth() - progressBar.getMeasuredWidth()) / 2;
        // Centres the spinner vertically within the taller of itself and the content: content 200
        // and spinner 48 give an offset of 76, and shorter content gives 0.
        int offset = (Math.max(progressBar.getMeasuredHeight(), contentView.getMeasuredHeight()) - progressBar.getMeasuredHeight()) / 2;
        progressBar.layout(x, y + offset,
                x + progressBar.getMeasuredWidth(), y + offset + progressBar.getMeasuredHeight());
	}

}
