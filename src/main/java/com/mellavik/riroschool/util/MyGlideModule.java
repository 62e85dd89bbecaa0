package com.mellavik.riroschool.util;

import android.content.Context;

import c2.a_2;

import com.bumptech.glide.Registry;
import com.bumptech.glide.c_2;
import com.bumptech.glide.d_2;
import com.bumptech.glide.integration.okhttp3.b_2;

import java.io.InputStream;

import m6.w_2;

import t1.g_2;

public class MyGlideModule extends a_2 {

	@Override
	public void a(Context context, c_2 builder, Registry registry) {
		w_2 okHttpClient = new w_2();
		registry.r(g_2.class, InputStream.class, new b_2.a_2(okHttpClient));
	}

	@Override
	public void b(Context context, d_2 builder) {
		super.b(context, builder);
	}
}
