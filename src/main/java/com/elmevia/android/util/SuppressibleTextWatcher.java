package com.elmevia.android.util;

import android.text.TextWatcher;

/**
 * A TextWatcher that can be switched off, so that text set by the code itself is not reported.
 * Subclasses check isEnabled before reporting a change.
 */
public abstract class SuppressibleTextWatcher implements TextWatcher {
	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
