/*
 * Base activity that records itself in ApplicationLoader.currentActivity on create and on each
 * resume. It clears the action bar title and gives the bar a fully transparent background.
 */
package com.alrivo.instafollower.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.alrivo.instafollower.R;
import com.alrivo.instafollower.core.ApplicationLoader;

public class ActivityEnhanced extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationLoader.currentActivity = this;
		ActionBar actionbar = getActionBar();
		actionbar.setTitle("");
		actionbar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Each time this activity pauses, it applies the activity_in enter and exit animations.
		overridePendingTransition(R.anim.activity_in_in, R.anim.activity_in_out);
	}

	@Override
	protected void onResume() {
		ApplicationLoader.currentActivity = this;
		super.onResume();
	}

}
