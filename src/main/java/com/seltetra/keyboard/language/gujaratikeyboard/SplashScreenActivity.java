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

/**
 * Splash screen shown for 3000 ms before opening StartHomeActivity, unless the user backs out
 * first.
 */
public class SplashScreenActivity extends Activity {

	
	ImageView keyboardIcon, firstRing, secondRing;
	TextView splashText;
	Thread delayThread;
	/**
	 * Written by onBackPressed on the main thread and read by the delay thread.
	 */
	volatile boolean backPressed = false;

	@Override
	public void onBackPressed() {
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

		// The icon and both rings pulse to 110% and back, 1000 ms each way. The rings start 800 ms
		// and 1200 ms later, so the three pulses are staggered.
		PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX",1.1f);
		PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY",1.1f);
		

		ObjectAnimator grow1 = ObjectAnimator.ofPropertyValuesHolder(
				keyboardIcon, scaleX, scaleY);
		grow1.setDuration(1000);
		grow1.setRepeatCount(ValueAnimator.INFINITE);
		grow1.setRepeatMode(ValueAnimator.REVERSE);
		grow1.start();

		PropertyValuesHolder scaleX1 = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
		PropertyValuesHolder scaleY1 = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
		
		ObjectAnimator grow2 = ObjectAnimator.ofPropertyValuesHolder(
				firstRing, scaleX1, scaleY1);
		grow2.setDuration(1000);
		grow2.setStartDelay(800);
		grow2.setRepeatCount(ValueAnimator.INFINITE);
		grow2.setRepeatMode(ValueAnimator.REVERSE);
		grow2.start();

		PropertyValuesHolder scaleX2 = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
		PropertyValuesHolder scaleY2= PropertyValuesHolder.ofFloat("scaleY", 1.1f);
		
		ObjectAnimator grow3 = ObjectAnimator.ofPropertyValuesHolder(
				secondRing, scaleX2, scaleY2);
		grow3.setDuration(1000);
		grow3.setStartDelay(1200);
		grow3.setRepeatCount(ValueAnimator.INFINITE);
		grow3.setRepeatMode(ValueAnimator.REVERSE);
		grow3.start();

		// Waits off the main thread so the UI keeps animating. backPressed is checked after the
		// wait, so leaving early does not open the home screen afterwards.
		delayThread = new Thread() {
			
			@Override
			public void run() {
				try {
					sleep(3000);
					
					if(!backPressed){
						Intent i = new Intent(getBaseContext(), StartHomeActivity.class);
						startActivity(i);
						SplashScreenActivity.this.finish();
					}
				} catch (Exception e) {
					
				}
			}
		};

		delayThread.start();
	}

}
