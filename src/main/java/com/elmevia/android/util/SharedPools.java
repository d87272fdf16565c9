package com.elmevia.android.util;

import android.support.v7.widget.RecyclerView;

/**
 * View pools shared by all lists of the same kind, so nested lists reuse each other's rows.
 */
public class SharedPools {
	public static final RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
	public static final RecyclerView.RecycledViewPool reviewPool = new RecyclerView.RecycledViewPool();
	public static final RecyclerView.RecycledViewPool listingPool = new RecyclerView.RecycledViewPool();
	public static final RecyclerView.RecycledViewPool topicPool = new RecyclerView.RecycledViewPool();
}
