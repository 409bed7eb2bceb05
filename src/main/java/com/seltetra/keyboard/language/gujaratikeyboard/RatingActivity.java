package com.seltetra.keyboard.language.gujaratikeyboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Rating screen opened by the home screen's rate button: the home screen's rate layout, whose
 * buttons rate the app in the store, share it, or close this screen.
 */
public class RatingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_dialog_withads);
		findViewById(R.id.btnrate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartHomeActivity.rateApp(RatingActivity.this);
			}
		});
		findViewById(R.id.btnshare).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StartHomeActivity.shareApp(RatingActivity.this);
			}
		});
		findViewById(R.id.btnexit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
