/*
 * Configures Glide so that image URLs it loads as InputStreams are fetched through an OkHttpClient
 * with default settings; builder options stay at Glide's defaults.
 */
package com.mellavik.riroschool.util;

import android.content.Context;

import com.bumptech.glide.module.AppGlideModule;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import java.io.InputStream;

import okhttp3.OkHttpClient;

import com.bumptech.glide.load.model.GlideUrl;

public class MyGlideModule extends AppGlideModule {

	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		OkHttpClient okHttpClient = new OkHttpClient();
		// replace drops Glide's existing GlideUrl-to-InputStream loaders, leaving this OkHttp
		// factory as the only loader for that pair.
		registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(okHttpClient));
	}

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		super.applyOptions(context, builder);
	}
}
