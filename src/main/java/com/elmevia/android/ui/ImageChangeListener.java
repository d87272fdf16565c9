/*
 * Sends an analytics event each time the gallery shows another image.
 */
package com.elmevia.android.ui;

import com.elmevia.android.ui.component.ImageGalleryComponent;
import com.elmevia.android.util.Analytics;

/**
 * Records swipes through the detail header's image gallery.
 */
class ImageChangeListener implements ImageGalleryComponent.ImageChangeListener {

    ImageChangeListener(MainHeaderView owner) {
    }

    @Override
    public void onImageSelected(int imageIndex) {
        // The index is zero-based, so the first image is logged as "Swiped to image 1".
        Analytics.trackEvent("Detail", "Main Header", "Swiped to image " + (imageIndex + 1));
    }
}
