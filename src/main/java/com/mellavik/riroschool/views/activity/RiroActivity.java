/*
 * Shared parent activity whose subclasses inherit a disposables container, tracking as the app's
 * current activity, and keyboard hiding whenever they pause.
 */
package com.mellavik.riroschool.views.activity;

import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mellavik.riroschool.BaseApplication;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Base activity. It records itself as BaseApplication.currentActivity on create and disposes its
 * disposables once on destroy.
 */
public class RiroActivity extends AppCompatActivity {

	/**
	 * Subclasses add their subscriptions here, and all of them are disposed when the activity is
	 * destroyed.
	 */
	protected CompositeDisposable disposables = new CompositeDisposable();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.currentActivity = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!disposables.isDisposed()) {
			disposables.dispose();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the soft keyboard on every pause. When nothing has focus, getCurrentFocus returns
		// null, and the resulting exception is caught and ignored.
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception ignored) {

		}
	}
}
