package com.elmevia.android;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's ResultReceiver shadow, which answers on the sender's thread, so that the
 * framework's own send posts replies to the receiver's handler as a device does.
 */
@Implements(ResultReceiver.class)
public class RealResultReceiver {
}
