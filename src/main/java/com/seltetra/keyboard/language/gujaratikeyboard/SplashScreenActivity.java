/*
 * Shows a splash screen with three pulsing images. After 3 seconds it opens StartHomeActivity and
 * closes itself, unless back was pressed first. A background thread does the wait, and the
 * volatile backPressed flag carries the back press from the main thread to it.
 */
package com.seltetra.keyboard.language.gujaratikeyboard;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class SplashScreenActivity extends Activity {

	
	ImageView keyboardIcon, firstRing, secondRing;
	TextView splashText;
	Thread delayThread;
	volatile boolean backPressed = false;

	@Override
	public void onBackPressed() {
		// Set before super runs, so the delay thread sees it even though super.onBackPressed
		// finishes the activity.
		backPressed = true;
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen_green);

		keyboardIcon = (ImageView) findViewById(R.id.iv_keyboard_icon);

		firstRing = (ImageView) findViewById(R.id.iv_ring1);

		secondRing = (ImageView) findViewById(R.id.iv_ring2);
		
		splashText = (TextView)findViewById(R.id.splashtext);
		
		Typeface bold = Typeface.createFromAsset(getAssets(), "heavy.otf");
		splashText.setTypeface(bold);

		// Each pulse scales its view to 1.1 times over 1000 ms and reverses without end. The icon
		// starts at once and the rings after 800 ms and 1200 ms, which staggers the three.
		PropertyValuesHolder iconScaleX = PropertyValuesHolder.ofFloat("scaleX",1.1f);
		PropertyValuesHolder iconScaleY = PropertyValuesHolder.ofFloat("scaleY",1.1f);
		

		ObjectAnimator iconGrow = ObjectAnimator.ofPropertyValuesHolder(
				keyboardIcon, iconScaleX, iconScaleY);
		iconGrow.setDuration(1000);
		iconGrow.setRepeatCount(ValueAnimator.INFINITE);
		iconGrow.setRepeatMode(ValueAnimator.REVERSE);
		iconGrow.start();

		PropertyValuesHolder firstRingScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
		PropertyValuesHolder firstRingScaleY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
		
		ObjectAnimator firstRingGrow = ObjectAnimator.ofPropertyValuesHolder(
				firstRing, firstRingScaleX, firstRingScaleY);
		firstRingGrow.setDuration(1000);
		firstRingGrow.setStartDelay(800);
		firstRingGrow.setRepeatCount(ValueAnimator.INFINITE);
		firstRingGrow.setRepeatMode(ValueAnimator.REVERSE);
		firstRingGrow.start();

		PropertyValuesHolder secondRingScaleX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
		PropertyValuesHolder secondRingScaleY= PropertyValuesHolder.ofFloat("scaleY", 1.1f);
		
		ObjectAnimator secondRingGrow = ObjectAnimator.ofPropertyValuesHolder(
				secondRing, secondRingScaleX, secondRingScaleY);
		secondRingGrow.setDuration(1000);
		secondRingGrow.setStartDelay(1200);
		secondRingGrow.setRepeatCount(ValueAnimator.INFINITE);
		secondRingGrow.setRepeatMode(ValueAnimator.REVERSE);
		secondRingGrow.start();

		// Sleeps 3000 ms, then starts the home screen and finishes this one only if back was not
		// pressed during the wait. An interrupt or any other exception is swallowed, and then
		// nothing opens.
		delayThread = new Thread() {
			
			@Override
			public void run() {
				try {
					sleep(3000);
					
					if(!backPressed){
						Intent intent = new Intent(getBaseContext(), StartHomeActivity.class);
						startActivity(intent);
						SplashScreenActivity.this.finish();
					}
				} catch (Exception e) {
					
				}
			}
		};

		delayThread.start();
	}

}
