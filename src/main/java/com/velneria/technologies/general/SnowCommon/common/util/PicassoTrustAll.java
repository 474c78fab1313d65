/*
 * Creates one Picasso instance on first use and hands that same instance to every caller.
 */
package com.velneria.technologies.general.SnowCommon.common.util;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The one Picasso instance that loads ad icons.
 */
public class PicassoTrustAll {
	private static Picasso instance;

	public static synchronized Picasso getInstance(Context context) {
		if (instance == null) {
			// Built from the application context, so the shared instance holds no activity.
			instance = new Picasso.Builder(context.getApplicationContext()).build();
		}
		return instance;
	}
}
