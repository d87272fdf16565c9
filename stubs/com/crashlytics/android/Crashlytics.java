/*
 * Stand-in for com.crashlytics.android.Crashlytics (Crashlytics kit), not the real library: no network, reports nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static class Builder {

        public Builder disabled(boolean isDisabled) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
